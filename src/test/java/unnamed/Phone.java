package unnamed;

import org.microemu.app.Headless;

// starts MicroEmulator once for all tests: no window, record stores in memory, and the game
// loaded by the tests' own class loader
final class Phone {
	private static boolean started = false;

	static synchronized void start() {
		if (!started) Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "unnamed.GameMidlet"});
		started = true;
	}

	// a game screen on the given level, as the start builds it, with no loop running
	static GameScreen level(int id) {
		start();
		AssetLoader.levelId = id;
		return new GameScreen(new AssetLoader());
	}
}
