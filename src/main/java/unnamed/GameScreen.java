package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// the game canvas: a level's flight through its airports and along its path, then the replay
public final class GameScreen extends GameCanvas implements Runnable {
	public AssetLoader assets;						// resource manager
	public Tracker tracker;							// the flight recorder
	public GestureRecognizer[] airports;			// the level's airports, null on a level without any
	public int[][][] pathPoints;					// path, point, then x and z
	public int[][] airportIndex;					// drop, then airport indices
	public boolean tracking = false;				// true while the replay runs
	public String levelName;
	BoardRenderer renderer;
	int drop;										// the drop flown now
	private boolean entered;						// whether the plane has entered the current airport
	private boolean running = true;

	public GameScreen(AssetLoader assets) {
		super(false);
		this.assets = assets;
		// This must be set before any getWidth or getHeight call on the loader, since both read
		// this screen.
		assets.screen = this;
		loadLevel();
	}

	// read the level file: its name, then a line for each airport (a kind x y z radius angle code
	// direction) and each path (p x z x z ...)
	private void loadLevel() {
		Vector rows = assets.readRows("level" + AssetLoader.levelId);
		Vector found = new Vector();
		Vector paths = new Vector();
		// The level name is the first word of the first row; an empty file throws here.
		levelName = ((String[]) rows.elementAt(0))[0];
		for (int row = 1; row < rows.size(); row++) {
			String[] words = (String[]) rows.elementAt(row);
			// Every word after the first must be a number, or NumberFormatException is thrown.
			int[] values = new int[words.length - 1];
			for (int index = 0; index < values.length; index++) values[index] = Integer.parseInt(words[index + 1]);
			// Any first word other than "a" is read as a path.
			if (words[0].equals("a")) {
				GestureRecognizer airport = new GestureRecognizer((byte) values[0], new int[] {values[1], values[2], values[3]});
				airport.buildLayout(values[4], values[5]);
				airport.setGesture((byte) values[6]);
				airport.direction = (byte) values[7];
				found.addElement(airport);
			} else {
				// An odd count of values drops the last one.
				int[][] points = new int[values.length/2][];
				for (int index = 0; index < points.length; index++) points[index] = new int[] {values[2*index], values[2*index + 1]};
				paths.addElement(points);
			}
		}
		// A level without airports leaves this null and airportIndex empty.
		airports = null;
		airportIndex = new int[found.size()][];
		if (found.size() > 0) {
			airports = new GestureRecognizer[found.size()];
			found.copyInto(airports);
			// Each drop has one airport, in file order.
			for (int index = 0; index < airportIndex.length; index++) airportIndex[index] = new int[] {index};
		}
		pathPoints = new int[paths.size()][][];
		paths.copyInto(pathPoints);
		tracker = new Tracker();
		tracking = false;
		drop = 0;
		entered = false;
		// The board is made last, so the fields of the new level are set before it is built.
		renderer = new BoardRenderer(this);
	}

	public void run() {
		while (running) {
			tick();
			repaint();
			serviceRepaints();
			try {
				// This gives about 20 ticks a second, plus the time the tick and paint take.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	// one tick: steer, fly, record, mark the path and check the airport; in replay play back
	synchronized void tick() {
		// The renderer is null after stop.
		if (renderer == null) return;
		if (tracking && tracker.finished()) {
			nextLevel();
			return;
		}
		PlaneModel plane = renderer.plane;
		if (tracking == false) {
			int keys = getKeyStates();
			// Each tick turns the heading by 6 degrees and the roll by 10 degrees.
			if ((keys & LEFT_PRESSED) != 0) plane.setHeading(1, plane.readAngle(1) - 6);
			if ((keys & RIGHT_PRESSED) != 0) plane.setHeading(1, plane.readAngle(1) + 6);
			if ((keys & UP_PRESSED) != 0) plane.setHeading(2, plane.readAngle(2) + 10);
			if ((keys & DOWN_PRESSED) != 0) plane.setHeading(2, plane.readAngle(2) - 10);
		}
		renderer.update();
		// During replay no recording, path marks or airport checks happen.
		if (tracking) return;
		tracker.record(plane);
		int[][] path = pathPoints[renderer.currentPath];
		boolean visited = true;
		for (int index = 0; index < path.length; index++) {
			// inRange compares x and z only; the angle is ignored.
			if (Trig.inRange(new int[] {path[index][0], 0, path[index][1]}, GestureRecognizer.reachRadius, plane.positions[0], plane.headings[0])) renderer.setPathVisited(renderer.currentPath, index, true);
			// visited stays true only if every point of the path is marked, including marks from
			// earlier ticks.
			visited &= renderer.pathVisited[renderer.currentPath][index];
		}
		// Without airports, the replay starts once the whole path is visited.
		if (airports == null) tracking = visited;
		else checkAirport(plane);
		if (tracking) plane.speed = 0;				// in replay the tracker alone moves the plane
	}

	// feed the plane to the current airport, and judge it when the gesture completes or the plane leaves
	private void checkAirport(PlaneModel plane) {
		// drop is always below airportIndex.length here, because the replay starts after the last
		// drop and skips this check.
		int current = airportIndex[drop][0];
		GestureRecognizer airport = airports[current];
		if (airport.containsPoint(plane)) {
			entered = true;
			int gate = airport.findZone(plane);
			if (gate >= 0) renderer.setGateState(gate, current);
			int result = airport.advance(plane);
			airport.tickHold();
			// A completed gesture is judged at once; otherwise it is judged when the plane leaves
			// after entering.
			if (result == 4) judge(airport, plane);
		} else if (entered) judge(airport, plane);
	}

	// a pass moves on to the next drop, or after the last to the replay; else the airport stays
	private void judge(GestureRecognizer airport, PlaneModel plane) {
		entered = false;
		int result = airport.evaluate(plane);
		// Results 4 and 0 pass. Any other result keeps the same airport, retried from cleared
		// records.
		if (result == 4 || result == 0) {
			if (++drop < airportIndex.length) renderer.selectAirport(renderer.currentPath, drop);
			else tracking = true;
		}
		airport.clearRecords();
		airport.resetProgress();
	}

	// release the level and load the next, back to the first after the last
	private void nextLevel() {
		release();
		// The next level is used only if its file exists; otherwise play goes back to level 1.
		AssetLoader.levelId = getClass().getResourceAsStream("/level" + (AssetLoader.levelId + 1) + ".txt") != null ? AssetLoader.levelId + 1 : 1;
		loadLevel();
	}

	// release the board and the airports
	private void release() {
		renderer.release();
		renderer = null;
		// airports is null on a level without any.
		if (airports != null) for (int index = 0; index < airports.length; index++) airports[index].release();
		airports = null;
	}

	// end the loop and release the level
	synchronized void stop() {
		// Being synchronized with tick and paint, release never runs during either. The loop ends
		// after its current sleep.
		running = false;
		release();
	}

	public synchronized void paint(Graphics g) {
		if (renderer == null) return;
		renderer.paint(g);
		// The current airport is drawn only outside replay.
		if (airports != null && tracking == false) airports[airportIndex[drop][0]].draw(g, renderer.camera.offset(0), renderer.camera.offset(1));
	}
}
