package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMidletTest {

	@Test
	public void startsOnLevelOneAndReleasesTheLevelWhenDestroyed() {
		GameScreen screen = Phone.start();
		PlaneModel plane;
		GestureRecognizer first;
		// Holding the screen's lock keeps the game thread's tick from running during the checks.
		synchronized (screen) {
			assertEquals("level1", screen.levelName);
			assertEquals(3, screen.airports.length);
			int[] kinds = {GestureRecognizer.SWAY_KIND, GestureRecognizer.PATROL_KIND, GestureRecognizer.CROSSROAD_KIND};
			int[] points = {2, 3, 4};
			for (int index = 0; index < 3; index++) {
				assertEquals(kinds[index], screen.airports[index].kind);
				assertEquals(points[index], screen.airports[index].points.length);
			}
			// the first airport turns its layout 45 degrees: its points lie on that diagonal
			int[][] sway = screen.airports[0].points;
			// Equal steps in x and z put the points on a 45 degree line.
			assertEquals(sway[1][0] - sway[0][0], sway[1][2] - sway[0][2]);
			// code 0 starts the plane on the far side of the airport, heading away from it
			first = screen.airports[0];
			plane = screen.renderer.plane;
			assertEquals(225, plane.readAngle(1));
			int[] centre = plane.positions[0];
			assertTrue(300 - centre[0] >= 70 && 300 - centre[2] >= 70);
		}
		((GameMidlet) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
		assertNull(screen.renderer);
		assertNull(screen.airports);
		assertNull(first.points);
		assertNull(plane.sprite);
	}
}
