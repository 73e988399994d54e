/*
 * Presses keys through MainCanvas on a paused engine with the aim at (50, 50), then ticks by hand
 * to see the aim move one 4-pixel step per tick held.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Keys through MainCanvas; the test that ends the game comes last by name.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeysTest {

	private MainCanvas canvas;

	@Before
	public void boot() throws Exception {
		canvas = GameTest.bootPaused();
		GameEngine.aimX = 50 << 10;
		GameEngine.aimY = 50 << 10;
	}

	private void assertAim(int x, int y) {
		assertEquals(x, GameEngine.aimX >> 10);
		assertEquals(y, GameEngine.aimY >> 10);
	}

	@Test
	public void aGameKeyMovesTheAim() {
		canvas.keyPressed(-3);
		GameEngine.tick();
		canvas.keyReleased(-3);
		// One tick with the key held moves the aim 4 pixels left.
		assertAim(46, 50);
	}

	@Test
	public void aLetterMovesTheAimItsWayWhileHeld() {
		canvas.keyPressed('y');
		GameEngine.tick();
		GameEngine.tick();
		// Each held tick steps by (4, -4), so two ticks reach (58, 42); after release the aim
		// stays.
		assertAim(58, 42);
		canvas.keyReleased('y');
		GameEngine.tick();
		assertAim(58, 42);
	}

	@Test
	public void theSoftKeysPauseAndEndTheGame() {
		// bootPaused left the game paused, so the first press resumes and the second pauses again;
		// the release alone changes nothing.
		canvas.keyPressed(-6);
		canvas.keyReleased(-6);
		assertFalse(GameEngine.paused);
		canvas.keyPressed(-6);
		assertTrue(GameEngine.paused);
		canvas.keyPressed(-7);
		assertFalse(GameEngine.isRunning());
	}
}
