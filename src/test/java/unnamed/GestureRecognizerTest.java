/*
 * Tests GestureRecognizer apart from the game, each airport at the origin with layout angle 0, by
 * setting the plane's place and roll by hand instead of flying it. fly reports evaluate's answer
 * once advance returns 4, or -1 if the leg ends first; an airport keeps its progress between legs
 * until clearRecords and resetProgress.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GestureRecognizerTest {

	private static GestureRecognizer airport(byte kind, int radius, int code, int direction) {
		GestureRecognizer airport = new GestureRecognizer(kind, new int[] {0, 0, 0});
		airport.buildLayout(radius, 0);
		airport.setGesture((byte) code);
		airport.direction = (byte) direction;
		return airport;
	}

	private static PlaneModel plane() {
		Phone.start();
		// PlaneModel's constructor does not use the loader; with nothing registered under test0,
		// the sprite's frames come from the cloud image.
		return new PlaneModel(null, new Sprite("test", "cloud", (byte) 0, true, 1));
	}

	// move the plane in steps of 2 along x = x, from z0 to z1, at the roll; the gesture's answer if it completes
	private static int fly(GestureRecognizer airport, PlaneModel plane, int x, int z0, int z1, int roll) {
		plane.setHeading(2, roll);
		// z1 - z0 must be even, or the loop steps past z1 and never ends.
		for (int z = z0; z != z1; z += z1 > z0 ? 2 : -2) {
			plane.position = new int[] {x, 0, z};
			// Both are set: refresh rebuilds positions, headings and the frame from the anchor and
			// the angles.
			plane.anchor = new int[][] {{x, 0, z}};
			plane.refresh();
			if (airport.advance(plane) == 4) return airport.evaluate(plane);
		}
		return -1;
	}

	@Test
	public void gesturesFlownInOrderAtTheRightRollPass() {
		GestureRecognizer sway = airport(GestureRecognizer.SWAY_KIND, 40, 0, 3);
		assertEquals(4, fly(sway, plane(), 0, -30, 30, 0));
		// the patrol: left of its first half, across to the right, then down the right of the second
		GestureRecognizer patrol = airport(GestureRecognizer.PATROL_KIND, 70, 6, 3);
		PlaneModel plane = plane();
		assertEquals(-1, fly(patrol, plane, -8, -50, -20, 0));
		assertEquals(4, fly(patrol, plane, 10, -20, 50, 0));
		// back over a zone already passed, which does not count again
		patrol = airport(GestureRecognizer.PATROL_KIND, 70, 6, 3);
		assertEquals(-1, fly(patrol, plane, -8, -50, -20, 0));
		assertEquals(-1, fly(patrol, plane, 10, -20, -16, 0));
		assertEquals(-1, fly(patrol, plane, -8, -20, -16, 0));
		assertEquals(4, fly(patrol, plane, 10, -16, 50, 0));
		GestureRecognizer crossroad = airport(GestureRecognizer.CROSSROAD_KIND, 40, 2, 1);
		assertEquals(4, fly(crossroad, plane(), 0, -40, 40, 70));
	}

	@Test
	public void theWrongOrderIsIncompleteAndTheWrongRollFails() {
		GestureRecognizer sway = airport(GestureRecognizer.SWAY_KIND, 40, 0, 3);
		PlaneModel plane = plane();
		assertEquals(-1, fly(sway, plane, 0, 30, -30, 0));
		// evaluate also judges an airport that never completed, here flown backwards.
		assertEquals(5, sway.evaluate(plane));
		assertEquals(8, fly(airport(GestureRecognizer.SWAY_KIND, 40, 0, 3), plane(), 0, -30, 30, 90));
		assertEquals(9, fly(airport(GestureRecognizer.CROSSROAD_KIND, 40, 2, 1), plane(), 0, -40, 40, 0));
		assertEquals(9, fly(airport(GestureRecognizer.CROSSROAD_KIND, 40, 2, 2), plane(), 0, -40, 40, 70));
		// Roll 290 draws frame 2, rolled left, where 70 draws frame 1; direction 2 passes only the
		// former here.
		assertEquals(4, fly(airport(GestureRecognizer.CROSSROAD_KIND, 40, 2, 2), plane(), 0, -40, 40, 290));
	}

	@Test
	public void aCircleChecksOnlyItsLastAngle() {
		GestureRecognizer circle = airport(GestureRecognizer.CIRCLE_KIND, 40, 0, 1);
		PlaneModel plane = plane();
		fly(circle, plane, 0, 30, 6, 0);
		fly(circle, plane, 0, 6, -30, 80);
		assertEquals(4, circle.evaluate(plane));
		circle.clearRecords();
		// Reset as GameScreen.judge does, so the same circle is flown afresh.
		circle.resetProgress();
		fly(circle, plane, 0, 30, 6, 80);
		fly(circle, plane, 0, 6, -30, 0);
		assertEquals(9, circle.evaluate(plane));
	}

	@Test
	public void aUselessAirportPassesAsItIs() {
		GestureRecognizer useless = airport(GestureRecognizer.USELESS_KIND, 40, 12, 3);
		PlaneModel plane = plane();
		// It answers without any flight, and GameScreen.judge counts 0 as a pass like 4.
		assertEquals(0, useless.advance(plane));
		assertEquals(0, useless.evaluate(plane));
	}

	@Test
	public void findZoneReportsEachPointOnce() {
		GestureRecognizer sway = airport(GestureRecognizer.SWAY_KIND, 40, 0, 3);
		PlaneModel plane = plane();
		plane.position = new int[] {-20, 0, 0};
		assertEquals(0, sway.findZone(plane));
		// A second call at the same place gives -1; the other point still reports once.
		assertEquals(-1, sway.findZone(plane));
		plane.position = new int[] {20, 0, 0};
		assertEquals(1, sway.findZone(plane));
	}
}
