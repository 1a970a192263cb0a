/*
 * Starts the game: the first startApp builds a GameScreen over a new AssetLoader, adds an Exit
 * command handled here and starts the screen's loop; later calls only show the screen again. Exit
 * runs destroyApp, then notifyDestroyed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// the start: the resource manager, the game screen and its loop
public final class GameMidlet extends MIDlet implements CommandListener {
	private GameScreen screen;

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(new AssetLoader());
			screen.addCommand(new Command("Exit", Command.EXIT, 1));
			screen.setCommandListener(this);
			// The loop thread runs until stop clears running.
			new Thread(screen).start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	// release the board and the airports
	protected void destroyApp(boolean unconditional) {
		screen.stop();
	}

	public void commandAction(Command command, Displayable displayable) {
		destroyApp(true);
		notifyDestroyed();
	}
}
