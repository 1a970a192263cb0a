/*
 * Checks Trig's integer rotation about a centre and its distance test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TrigTest {

	@Test
	public void rotateTurnsAboutTheCentreInTheXzPlaneKeepingY() {
		int[] centre = {100, 5, 200};
		assertArrayEquals(new int[] {100, 7, 250}, Trig.rotate(centre, new int[] {150, 7, 200}, 90));
		assertArrayEquals(new int[] {50, 7, 200}, Trig.rotate(centre, new int[] {150, 7, 200}, -180));
		// 405 degrees acts as 45, so the 50-unit x offset becomes about 35.36 on each axis, kept
		// as 35.
		assertArrayEquals(new int[] {135, 7, 235}, Trig.rotate(centre, new int[] {150, 7, 200}, 405));
		assertEquals(-1000, Trig.cos(540));
	}

	@Test
	public void inRangeMeasuresOnXAndZOnly() {
		int[] centre = {0, 0, 0};
		// 6² + 8² = 100 equals 10², so the edge counts as in range, while 7² + 8² = 113 is out; y
		// is ignored.
		assertTrue(Trig.inRange(centre, 10, new int[] {6, 99, 8}, 0));
		assertFalse(Trig.inRange(centre, 10, new int[] {7, 0, 8}, 0));
	}
}
