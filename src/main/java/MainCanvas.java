import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable, CommandListener {

	public final void hideNotify() {
		if (!GameEngine.paused) {
			GameEngine.setPaused(true);
		}
	}

	/**
	 * resume() runs only while the engine is not paused, so a pause set by hideNotify is still in
	 * force when the canvas is shown again.
	 */
	public final void showNotify() {
		if (!GameEngine.paused) {
			GameEngine.resume();
		}
	}

	/**
	 * Negative codes (device game and soft keys) pass straight through. The letters r t y / f g h
	 * / v b n map to keypad digits 1–9 in the same 3×3 layout, and u and j map to * and #. Any
	 * other code is ignored.
	 */
	public final void keyPressed(int key) {
		// One flag shared by all keys: releasing any key clears it, even while another key is
		// still down.
		keyHeld = true;
		if (key < 0) {
			GameEngine.setKey(key, true);
		} else if (key == 114) {
			GameEngine.setKey(49, true);
		} else if (key == 116) {
			GameEngine.setKey(50, true);
		} else if (key == 121) {
			GameEngine.setKey(51, true);
		} else if (key == 102) {
			GameEngine.setKey(52, true);
		} else if (key == 103) {
			GameEngine.setKey(53, true);
		} else if (key == 104) {
			GameEngine.setKey(54, true);
		} else if (key == 118) {
			GameEngine.setKey(55, true);
		} else if (key == 98) {
			GameEngine.setKey(56, true);
		} else if (key == 110) {
			GameEngine.setKey(57, true);
		} else if (key == 117) {
			GameEngine.setKey(42, true);
		} else if (key == 106) {
			GameEngine.setKey(35, true);
		}
	}

	public final void keyReleased(int key) {
		keyHeld = false;
		if (key < 0) {
			GameEngine.setKey(key, false);
		} else if (key == 114) {
			GameEngine.setKey(49, false);
		} else if (key == 116) {
			GameEngine.setKey(50, false);
		} else if (key == 121) {
			GameEngine.setKey(51, false);
		} else if (key == 102) {
			GameEngine.setKey(52, false);
		} else if (key == 103) {
			GameEngine.setKey(53, false);
		} else if (key == 104) {
			GameEngine.setKey(54, false);
		} else if (key == 118) {
			GameEngine.setKey(55, false);
		} else if (key == 98) {
			GameEngine.setKey(56, false);
		} else if (key == 110) {
			GameEngine.setKey(57, false);
		} else if (key == 117) {
			GameEngine.setKey(42, false);
		} else if (key == 106) {
			GameEngine.setKey(35, false);
		}
	}

	public final void run() {
		GameEngine.gameLoop();
	}

	public final void paint(Graphics g) {
		GameEngine.renderFrame(g);
	}

	public final void commandAction(Command cmd, Displayable s) {
		GameEngine.handleCommand(cmd);
	}

	public final void pointerDragged(int x, int y) {
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void sizeChanged(int w, int h) {
		GameEngine.resize(w, h);
	}

	public MainCanvas() {
		// Full-screen mode can change the canvas size, and sizeChanged passes the new size on to
		// the engine.
		setFullScreenMode(true);
	}

	public static boolean keyHeld;
}
