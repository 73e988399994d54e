/*
 * Boots the real GameMIDlet headless in MicroEmulator once per JVM and checks the start, pausing
 * when hidden, the commands and resizing. boot starts the emulator only while GameEngine.canvas is
 * unset and then waits for the loop; bootPaused also pauses and empties the mob list so that tests
 * drive tick themselves. waitUntil polls up to 100 times at 50 ms and fails after about five
 * seconds.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The start, the pause, the commands and the view's size, on the MIDlet booted in MicroEmulator.
// Each test class runs in a JVM of its own; the test that ends the game comes last by name.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	static void boot() throws Exception {
		if (GameEngine.canvas == null) {
			// The MIDlet is loaded through the system class loader so that it shares GameEngine's
			// statics with the tests.
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		}
		waitUntil(GameEngine::isRunning);
	}

	// The loop keeps running but stops ticking, so that the test ticks the engine itself.
	static MainCanvas bootPaused() throws Exception {
		boot();
		GameEngine.setPaused(true);
		// 200 ms spans more than two 80 ms passes, so the loop sees paused before the list is
		// cleared and no later tick refills it.
		Thread.sleep(200);
		GameEngine.mobs.removeAllElements();
		return GameEngine.canvas;
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void hidingPausesAndShowingKeepsThePause() throws Exception {
		boot();
		GameEngine.setPaused(false);
		Display display = Display.getDisplay(GameEngine.midlet);
		// Showing a Form hides the canvas; the test waits for paused to turn on.
		display.setCurrent(new Form("Other"));
		waitUntil(() -> GameEngine.paused);
		display.setCurrent(GameEngine.canvas);
		waitUntil(GameEngine.canvas::isShown);
		int ticks = GameEngine.tickCount;
		// 300 ms spans more than three frames, and no tick may run in them.
		Thread.sleep(300);
		assertTrue(GameEngine.paused);
		assertEquals(ticks, GameEngine.tickCount);
	}

	@Test
	public void resizeSetsTheViewThatIsDrawnAndHoldsTheAim() throws Exception {
		bootPaused();
		GameEngine.canvas.sizeChanged(100, 80);
		GameEngine.aimX = GameEngine.aimY = 500 << 10;
		GameEngine.tick();
		// 500 pixels clamps to the last column and row, 99 and 79.
		assertEquals(99, GameEngine.aimX >> 10);
		assertEquals(79, GameEngine.aimY >> 10);
		Image image = Image.createImage(120, 100);
		GameEngine.renderFrame(image.getGraphics());
		// Inside the 100x80 view the background is drawn; (110, 90) lies outside it, where the
		// mutable image's white fill is left.
		assertEquals(0x203040, pixel(image, 2, 78));
		assertEquals(0xffffff, pixel(image, 110, 90));
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so plain RGB values compare.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void startShowsTheCanvasAndRunsTheLoop() throws Exception {
		boot();
		assertSame(GameEngine.canvas, Display.getDisplay(GameEngine.midlet).getCurrent());
		GameEngine.setPaused(false);
		int ticks = GameEngine.tickCount;
		// More than two ticks and a spawned mob show that the loop runs unpaused.
		waitUntil(() -> GameEngine.tickCount > ticks + 2 && !GameEngine.mobs.isEmpty());
	}

	@Test
	public void theCommandsPauseAndExit() throws Exception {
		boot();
		MainCanvas canvas = GameEngine.canvas;
		GameEngine.setPaused(false);
		canvas.commandAction(GameEngine.pauseCommand, canvas);
		assertTrue(GameEngine.paused);
		canvas.commandAction(GameEngine.pauseCommand, canvas);
		assertFalse(GameEngine.paused);
		// Exit stops the loop and the emulator drops the MIDlet, which is why this test sorts
		// last.
		canvas.commandAction(GameEngine.exitCommand, canvas);
		assertFalse(GameEngine.isRunning());
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != GameEngine.midlet);
	}
}
