package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts MicroEmulator once for all tests: no window, record stores in memory, and the game
// loaded by the tests' own class loader
final class Phone {
	/**
	 * Every test class calls start, but the emulator is launched only on the first call.
	 */
	private static boolean started = false;

	// the running game's screen, once it shows
	static synchronized GameScreen start() {
		if (!started) Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.GameMidlet"});
		started = true;
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		try {
			// Polls at most 100 times 50 ms, about five seconds, for the first screen; if none
			// shows, null is returned.
			for (int wait = 0; wait < 100 && display.getCurrent() == null; wait++) Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		return (GameScreen) display.getCurrent();
	}

	// a game screen on the given level, as the start builds it, with no loop running
	static GameScreen level(int id) {
		start();
		AssetLoader.levelId = id;
		return new GameScreen(new AssetLoader());
	}
}
