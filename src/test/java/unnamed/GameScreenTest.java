/*
 * Drives GameScreen.tick by hand on levels that Phone.level loads: visiting every path point
 * starts the replay, which must give back each recorded tick before the next level loads, and an
 * airport passes or stays by the plane's roll.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class GameScreenTest {

	@Test
	public void visitingThePathStartsTheReplayWhichPlaysTheFlightBackThenTheNextLevelLoads() {
		GameScreen screen = Phone.level(2);
		Vector flown = new Vector();
		int[][] path = screen.pathPoints[0];
		for (int index = 0; index < path.length; index++) {
			assertFalse(screen.tracking);
			screen.renderer.positionPlane(new int[] {path[index][0], 0, path[index][1]}, 30*index);
			screen.tick();
			int[] position = screen.renderer.plane.position;
			// Copied, because the plane's position array is changed in place on later ticks.
			flown.addElement(new int[] {position[0], position[1], position[2], screen.renderer.plane.sprite.frame});
			assertTrue(screen.renderer.pathVisited[0][index]);
		}
		assertTrue(screen.tracking);
		for (int index = 0; index < flown.size(); index++) {
			screen.tick();
			int[] position = screen.renderer.plane.position;
			// Each replay tick must show the entry recorded at the same step.
			assertArrayEquals((int[]) flown.elementAt(index), new int[] {position[0], position[1], position[2], screen.renderer.plane.sprite.frame});
		}
		screen.tick();
		// The wrap to level 1 holds only when nextLevel finds no level3 file.
		assertEquals(1, AssetLoader.levelId);
		assertEquals("level1", screen.levelName);
		assertFalse(screen.tracking);
	}

	// fly across the first airport of level 1 (a sway turned 45 degrees, code 0, level roll)
	private static GameScreen flySway(int roll) {
		GameScreen screen = Phone.level(1);
		screen.renderer.positionPlane(new int[] {370, 0, 230}, 135);
		screen.renderer.plane.setHeading(2, roll);
		for (int tick = 0; tick < 50; tick++) screen.tick();
		return screen;
	}

	@Test
	public void anAirportFlownInOrderAtTheRollItAsksIsPassed() {
		// judge moves drop on only for results 4 or 0, so a level roll passes and roll 90 leaves
		// drop at 0.
		assertEquals(1, flySway(0).drop);
		assertEquals(0, flySway(90).drop);
	}

	@Test
	public void afterTheLastAirportTheReplayRunsThenLevelTwoLoads() {
		GameScreen screen = Phone.level(1);
		screen.drop = 2;
		// Start at the last of the three drops, so a pass makes ++drop reach airportIndex.length
		// and starts the replay.
		screen.renderer.selectAirport(0, 2);
		// down through the crossroad (code 2: top, then bottom) on a knife edge, as direction 1 asks
		screen.renderer.positionPlane(new int[] {900, 0, 430}, 90);
		screen.renderer.plane.setHeading(2, 70);
		for (int tick = 0; tick < 40 && screen.tracking == false; tick++) screen.tick();
		assertTrue(screen.tracking);
		for (int tick = 0; tick < 100 && screen.tracking; tick++) screen.tick();
		assertEquals("mini1", screen.levelName);
	}
}
