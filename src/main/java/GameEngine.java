/*
 * Holds the whole game as static state: the mob list, the aim, the held keys and the sprite tables
 * that loadTables reads once. gameLoop runs on the canvas's thread once resume starts it, calls
 * tick about every 80 ms unless paused and asks for a repaint, and renderFrame then draws the
 * background, every mob and the aim cross. Keys and commands arrive through setKey and
 * handleCommand, which set flags that the next tick reads. tick and renderFrame both lock mobs, so
 * the list never changes while it is drawn.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The game's state and loop. Positions are fixed point, 1024 units a pixel.

public final class GameEngine {

	public static boolean paused;
	static boolean running;
	static MIDlet midlet;
	static MainCanvas canvas;
	static Command pauseCommand, exitCommand;
	static int width, height;							// the view's size
	static final Vector mobs = new Vector();
	static int tickCount;
	static int aimX, aimY;
	private static final boolean[] keys = new boolean[9];	// keypad '1'-'9' held
	private static boolean firePressed;

	static final Random random = new Random();

	static int[][][] sequences;							// [group][sequence] frame durations
	static short[][][] frameRefs;						// [group][sequence][i] frame
	static int[][] partCounts;							// [group][frame]
	static short[][][] partIds;							// [group][frame][j] image
	static int[][][] partOffsets;						// [group][frame][j] x << 16 | y & 0xffff
	private static int[] imageSizes;					// [image] width << 16 | height
	private static int[] imageFlags;					// [image] Sprite.TRANS_* of its own
	private static SpriteImage[] images;				// [image] cached, or null

	public static final void setPaused(boolean p) {
		paused = p;
		canvas.repaint();
	}

	// Starts the game loop on the canvas unless it runs already.
	public static final void resume() {
		if (!running) {
			running = true;
			new Thread(canvas).start();
		}
	}

	public static final boolean isRunning() {
		return running;
	}

	/**
	 * Runs until running is cleared; paused only skips tick, so the screen still repaints and can
	 * show "Paused".
	 */
	public static final void gameLoop() {
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				tick();
			}
			canvas.repaint();
			// Sleeps for what is left of an 80 ms frame; a pass that takes longer goes straight on
			// with no sleep.
			long rest = 80 - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	static final void tick() {
		synchronized (mobs) {
			tickCount++;
			// The world always holds a mob: once the last is removed, a new Creature appears on
			// the next tick at the view's centre, since width << 9 is width / 2 pixels in 1024
			// units, e.g. 176 gives 88 << 10.
			if (mobs.isEmpty()) {
				Mob m = new Creature();
				m.init(width << 9, height << 9);
				mobs.addElement(m);
			}
			// Keypad i moves the aim (i % 3 - 1, i / 3 - 1) steps of 4 pixels.
			for (int i = 0; i < 9; i++) {
				if (keys[i]) {
					// 4096 is 4 pixels; key '7' (i = 6) gives the step (-1, +1), left and down the
					// screen.
					aimX += (i % 3 - 1) * 4096;
					aimY += (i / 3 - 1) * 4096;
				}
			}
			// Shift binds looser than minus, so the bound is (width - 1) << 10; in a 100 pixel
			// view the aim stops at pixel 99.
			aimX = Math.max(0, Math.min(aimX, width - 1 << 10));
			aimY = Math.max(0, Math.min(aimY, height - 1 << 10));
			// Clearing the flag first makes each press fire once however long '5' is held; the
			// hold itself is keys[4], whose step is (0, 0).
			if (firePressed) {
				firePressed = false;
				for (int i = 0; i < mobs.size(); i++) {
					Mob m = (Mob) mobs.elementAt(i);
					// Every collidable mob under the aim with hit points left loses 4 and gets
					// state 22; mobs at 0 are passed over.
					if (m.collidable && m.hitPoints > 0 && m.checkHit(aimX, aimY)) {
						m.hitPoints -= 4;
						m.setState(22);
					}
				}
			}
			// Each mob gets the tick count, a step of 1024 and the aim as its target.
			for (int i = 0; i < mobs.size(); i++) {
				((Mob) mobs.elementAt(i)).update(tickCount, 1024, aimX, aimY);
			}
			// Walks backwards so removing element i does not shift the mobs not yet seen; release
			// runs after the removal, so anything it reads from mobs no longer finds this mob.
			for (int i = mobs.size() - 1; i >= 0; i--) {
				Mob m = (Mob) mobs.elementAt(i);
				if (m.removed) {
					mobs.removeElementAt(i);
					m.release();
				}
			}
		}
	}

	public static final void renderFrame(Graphics g) {
		g.setColor(0x203040);
		g.fillRect(0, 0, width, height);
		synchronized (mobs) {
			for (int i = 0; i < mobs.size(); i++) {
				((Mob) mobs.elementAt(i)).render(g);
			}
		}
		// The aim cross reaches 3 pixels each way and is drawn after the mobs so it stays on top.
		int x = aimX >> 10;
		int y = aimY >> 10;
		g.setColor(0xffffff);
		g.drawLine(x - 3, y, x + 3, y);
		g.drawLine(x, y - 3, x, y + 3);
		if (paused) {
			g.drawString("Paused", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public static final void handleCommand(Command cmd) {
		if (cmd == exitCommand) {
			// Clearing running ends gameLoop after its current pass; notifyDestroyed tells the
			// host the MIDlet is done.
			running = false;
			midlet.notifyDestroyed();
		} else if (cmd == pauseCommand) {
			setPaused(!paused);
		}
	}

	/**
	 * The soft keys stand for the Pause (-6) and Exit (-7) commands. Keypad '1'-'9' is a 3x3 pad
	 * that moves the aim while held, and '5' fires. Other codes count by their game action.
	 */
	public static final void setKey(int key, boolean down) {
		// The soft keys act on press only; their release is dropped.
		if (key == -6 || key == -7) {
			if (down) {
				handleCommand(key == -6 ? pauseCommand : exitCommand);
			}
			return;
		}
		// Anything outside '1'..'9' becomes the keypad key of its game action, e.g. LEFT becomes
		// '4' (i = 3, step (-1, 0)); a code with none of these actions is ignored.
		if (key < Canvas.KEY_NUM1 || key > Canvas.KEY_NUM9) {
			switch (canvas.getGameAction(key)) {
				case Canvas.UP:
					key = Canvas.KEY_NUM2;
					break;
				case Canvas.DOWN:
					key = Canvas.KEY_NUM8;
					break;
				case Canvas.LEFT:
					key = Canvas.KEY_NUM4;
					break;
				case Canvas.RIGHT:
					key = Canvas.KEY_NUM6;
					break;
				case Canvas.FIRE:
					key = Canvas.KEY_NUM5;
					break;
				default:
					return;
			}
		}
		// KEY_NUM1 to KEY_NUM9 are consecutive codes, so this indexes 0..8.
		keys[key - Canvas.KEY_NUM1] = down;
		if (down && key == Canvas.KEY_NUM5) {
			firePressed = true;
		}
	}

	public static final void resize(int w, int h) {
		// Only stores the size; the aim is clamped to it on the next tick.
		width = w;
		height = h;
	}

	// The fixed-point fraction, 0..1023.
	static final int fraction(int a) {
		return a & 1023;
	}

	// The fixed-point product: 1024 stands for 1.0.
	static final int multiply(int a, int b) {
		// e.g. multiply(1536, 2048) = 3072, 1.5 times 2.0 is 3.0; a * b is formed in int before
		// the shift, so it overflows past 2^31 - 1, e.g. with both factors above 46340.
		return a * b >> 10;
	}

	// Once no mob of the type is left, the images of the group's frames are dropped.
	static final void releaseObject(int type, int group) {
		// Returns at the first mob of this type still listed; only when none is left are the
		// group's images cleared.
		for (int i = mobs.size() - 1; i >= 0; i--) {
			if (((Mob) mobs.elementAt(i)).typeId == type) {
				return;
			}
		}
		// Clears the cache entry of every part of every frame, so the next loadImage of those ids
		// reads the PNG again; an id that another group also uses is cleared as well.
		for (int f = partCounts[group].length - 1; f >= 0; f--) {
			for (int j = partCounts[group][f] - 1; j >= 0; j--) {
				images[partIds[group][f][j]] = null;
			}
		}
	}

	/**
	 * Reads the sprite tables from /sprites.txt, whitespace-separated integers:
	 * groups; for each group: sequences, for each sequence: frames, then frame and duration for
	 * each frame; then frames, for each frame: parts, then image, x and y for each part.
	 * Last: images, for each image: width, height and flags.
	 */
	static final void loadTables() {
		// Every array is sized by the count read just before it, so each count in the file must
		// match the numbers that follow.
		try {
			InputStream in = GameEngine.class.getResourceAsStream("/sprites.txt");
			int groups = readInt(in);
			sequences = new int[groups][][];
			frameRefs = new short[groups][][];
			partCounts = new int[groups][];
			partIds = new short[groups][][];
			partOffsets = new int[groups][][];
			for (int g = 0; g < groups; g++) {
				int n = readInt(in);
				sequences[g] = new int[n][];
				frameRefs[g] = new short[n][];
				for (int s = 0; s < n; s++) {
					int frames = readInt(in);
					sequences[g][s] = new int[frames];
					frameRefs[g][s] = new short[frames];
					for (int i = 0; i < frames; i++) {
						frameRefs[g][s][i] = (short) readInt(in);
						sequences[g][s][i] = readInt(in);
					}
				}
				n = readInt(in);
				partCounts[g] = new int[n];
				partIds[g] = new short[n][];
				partOffsets[g] = new int[n][];
				for (int f = 0; f < n; f++) {
					int parts = partCounts[g][f] = readInt(in);
					partIds[g][f] = new short[parts];
					partOffsets[g][f] = new int[parts];
					for (int j = 0; j < parts; j++) {
						partIds[g][f][j] = (short) readInt(in);
						// Java evaluates the left readInt first, so x is read before y, as in the
						// file; the mask keeps a negative y out of x, e.g. x 5 and y -2 give
						// 0x0005FFFE.
						partOffsets[g][f][j] = readInt(in) << 16 | readInt(in) & 0xffff;
					}
				}
			}
			int n = readInt(in);
			imageSizes = new int[n];
			imageFlags = new int[n];
			images = new SpriteImage[n];
			for (int i = 0; i < n; i++) {
				// Height is not masked, so it must lie in 0..65535 to keep width intact.
				imageSizes[i] = readInt(in) << 16 | readInt(in);
				imageFlags[i] = readInt(in);
			}
			in.close();
		} catch (IOException e) {
			// Any read failure becomes an unchecked error carrying only the message text.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Skips spaces and control bytes, takes an optional '-', then reads digits, e.g. "  -12 "
	 * gives -12; the byte that ends the number is consumed, and at end of stream the result is 0.
	 */
	private static int readInt(InputStream in) throws IOException {
		int c = in.read();
		while (c >= 0 && c <= ' ') {
			c = in.read();
		}
		boolean negative = c == '-';
		if (negative) {
			c = in.read();
		}
		int n = 0;
		for (; c >= '0' && c <= '9'; c = in.read()) {
			n = n * 10 + c - '0';
		}
		return negative ? -n : n;
	}

	static final int imageSize(int id) {
		return imageSizes[id];
	}

	static final int getImageFlags(int id) {
		return imageFlags[id];
	}

	// The image from its PNG resource, loaded when not cached or when reload is set.
	static final SpriteImage loadImage(int id, boolean reload) {
		// reload forces a fresh read even when cached; id 7 reads /7.png.
		if (reload || images[id] == null) {
			try {
				images[id] = new SpriteImage(Image.createImage("/" + id + ".png"));
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
		}
		return images[id];
	}

	/**
	 * Both are Sprite.TRANS_* values: 2 mirrors x, 1 mirrors y, then 4 swaps the axes. The
	 * image's own transform comes first; when it swaps the axes, the later mirrors act on the
	 * other axis.
	 */
	static final int transformFlags(int flags, int imageFlags) {
		if ((imageFlags & 4) != 0) {
			// With the image's axes swapped, mirror x (2) and mirror y (1) trade places and bit 4
			// stays; flags 2 become 1.
			flags = flags & 4 | (flags & 2) >> 1 | (flags & 1) << 1;
		}
		// XOR combines the two: image 5 with flags 2 gives 1 ^ 5 = 4.
		return flags ^ imageFlags;
	}

	static final boolean inView(int group, int y) {
		// False before loadTables has run, for a group past the tables and for a y outside the
		// view's rows; x is not checked.
		return sequences != null && group < sequences.length && y >= 0 && y < height;
	}
}
