/*
 * Starts the game: the first startApp loads the sprite tables, builds the canvas and its Pause and
 * Exit commands and stores them in GameEngine, and every startApp shows the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: the host loads this MIDlet.

public final class GameMIDlet extends MIDlet {

	protected final void startApp() {
		// canvas stays set after a pause, so a later startApp only shows it again without
		// reloading.
		if (GameEngine.canvas == null) {
			GameEngine.loadTables();
			MainCanvas canvas = new MainCanvas();
			GameEngine.midlet = this;
			GameEngine.canvas = canvas;
			GameEngine.resize(canvas.getWidth(), canvas.getHeight());
			GameEngine.pauseCommand = new Command("Pause", Command.SCREEN, 1);
			GameEngine.exitCommand = new Command("Exit", Command.EXIT, 1);
			canvas.addCommand(GameEngine.pauseCommand);
			canvas.addCommand(GameEngine.exitCommand);
			canvas.setCommandListener(canvas);
		}
		// showNotify starts the game loop.
		Display.getDisplay(this).setCurrent(GameEngine.canvas);
	}

	protected final void pauseApp() {
		GameEngine.setPaused(true);
	}

	protected final void destroyApp(boolean unconditional) {
		// Only clears running; the loop ends after its current pass.
		GameEngine.running = false;
	}
}
