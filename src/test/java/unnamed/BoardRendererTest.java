/*
 * Tests the board that Phone.level loads: the plane's start on levels 1 and 2, the map bounds,
 * painting at the screen's centre, and updates that fly the plane with the camera following.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BoardRendererTest {

	@Test
	public void levelsLoadPlaceThePlaneAndPaint() {
		GameScreen screen = Phone.level(1);
		BoardRenderer board = screen.renderer;
		// 100 units from the first airport along its 45 degree turn, on the side code 0 asks
		assertArrayEquals(new int[] {230, 0, 230}, board.plane.positions[0]);
		// Read as x, z, width and height, as Camera clamps with them.
		assertArrayEquals(new int[] {-88, -88, 40*32, 30*32}, board.mapBounds);
		assertPaints(screen);
		screen = Phone.level(2);
		// without airports: 100 units left of the path's first point
		assertArrayEquals(new int[] {100, 0, 200}, screen.renderer.plane.positions[0]);
		assertEquals("mini1", screen.levelName);
		assertPaints(screen);
	}

	private static void assertPaints(GameScreen screen) {
		// A fresh mutable image is white, and 88, 88 is the centre of this 176 by 176 one.
		Image image = Image.createImage(176, 176);
		screen.paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 88, 88, 1, 1);
		assertNotEquals(0xffffffff, pixel[0]);
	}

	@Test
	public void updateFliesAlongTheHeadingAndTheCameraFollows() {
		BoardRenderer board = Phone.level(1).renderer;
		PlaneModel plane = board.plane;
		plane.setHeading(1, 90);
		int[] start = plane.position.clone();
		int cameraZ = board.camera.offset(1);
		for (int tick = 0; tick < 10; tick++) board.update();
		// At heading 90 Trig.cos is 0 and Trig.sin 1000, so at speed 4 each update adds 4 to z;
		// ten give 40.
		assertArrayEquals(new int[] {start[0], 0, start[2] + 40}, plane.position);
		assertTrue(board.camera.offset(1) > cameraZ);
		plane.setHeading(1, 0);
		board.update();
		assertEquals(start[0] + 4, plane.position[0]);
	}

	@Test
	public void theMapBoundsHoldThePlane() {
		BoardRenderer board = Phone.level(1).renderer;
		board.plane.setHeading(1, 180);
		// 200 updates at 4 cover 800 units, past the left bound, so plane and camera offset both
		// stop on it.
		for (int tick = 0; tick < 200; tick++) board.update();
		assertEquals(board.mapBounds[0], board.plane.position[0]);
		assertEquals(board.mapBounds[0], board.camera.offset(0));
	}
}
