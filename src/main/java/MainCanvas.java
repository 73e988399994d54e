/*
 * Full-screen LCDUI canvas that hands painting, commands, size changes, visibility changes and its
 * run thread to static GameEngine methods, and translates key events for it. keyPressed and
 * keyReleased share one mapping: negative codes pass through unchanged, a fixed set of positive
 * codes become KEY_NUM1..9, KEY_STAR and KEY_POUND, and any other code is ignored. The two tables
 * must therefore change together.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable, CommandListener {

	public final void hideNotify() {
		// Pauses only if the engine isn't already paused; showNotify resumes only while
		// GameEngine.paused is false.
		if (!GameEngine.paused) {
			GameEngine.setPaused(true);
		}
	}

	public final void showNotify() {
		if (!GameEngine.paused) {
			GameEngine.resume();
		}
	}

	public final void keyPressed(int key) {
		keyHeld = true;
		if (key < 0) {
			GameEngine.setKey(key, true);
		} else if (key == 114) {
			GameEngine.setKey(KEY_NUM1, true);
		} else if (key == 116) {
			GameEngine.setKey(KEY_NUM2, true);
		} else if (key == 121) {
			GameEngine.setKey(KEY_NUM3, true);
		} else if (key == 102) {
			GameEngine.setKey(KEY_NUM4, true);
		} else if (key == 103) {
			GameEngine.setKey(KEY_NUM5, true);
		} else if (key == 104) {
			GameEngine.setKey(KEY_NUM6, true);
		} else if (key == 118) {
			GameEngine.setKey(KEY_NUM7, true);
		} else if (key == 98) {
			GameEngine.setKey(KEY_NUM8, true);
		} else if (key == 110) {
			GameEngine.setKey(KEY_NUM9, true);
		} else if (key == 117) {
			GameEngine.setKey(KEY_STAR, true);
		} else if (key == 106) {
			GameEngine.setKey(KEY_POUND, true);
		}
	}

	public final void keyReleased(int key) {
		// keyHeld is one shared static flag, so releasing any key clears it even if another key
		// remains down.
		keyHeld = false;
		if (key < 0) {
			GameEngine.setKey(key, false);
		} else if (key == 114) {
			GameEngine.setKey(KEY_NUM1, false);
		} else if (key == 116) {
			GameEngine.setKey(KEY_NUM2, false);
		} else if (key == 121) {
			GameEngine.setKey(KEY_NUM3, false);
		} else if (key == 102) {
			GameEngine.setKey(KEY_NUM4, false);
		} else if (key == 103) {
			GameEngine.setKey(KEY_NUM5, false);
		} else if (key == 104) {
			GameEngine.setKey(KEY_NUM6, false);
		} else if (key == 118) {
			GameEngine.setKey(KEY_NUM7, false);
		} else if (key == 98) {
			GameEngine.setKey(KEY_NUM8, false);
		} else if (key == 110) {
			GameEngine.setKey(KEY_NUM9, false);
		} else if (key == 117) {
			GameEngine.setKey(KEY_STAR, false);
		} else if (key == 106) {
			GameEngine.setKey(KEY_POUND, false);
		}
	}

	/**
	 * Runs GameEngine.gameLoop on whatever thread starts this Runnable.
	 */
	public final void run() {
		GameEngine.gameLoop();
	}

	public final void paint(Graphics g) {
		GameEngine.renderFrame(g);
	}

	public final void commandAction(Command cmd, Displayable s) {
		GameEngine.handleCommand(cmd);
	}

	/**
	 * Pointer input is ignored.
	 */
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
		setFullScreenMode(true);
	}

	public static boolean keyHeld;
}
