/*
 * Drives a Creature by calling GameEngine.tick by hand on a paused engine, checking its stop at
 * the view's edge, its timed shot, and its death and replacement.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The creature's life, through the engine's ticks.
public class CreatureTest {

	private MainCanvas canvas;

	@Before
	public void boot() throws Exception {
		canvas = GameTest.bootPaused();
	}

	private Mob spawn(int width, int aimX, int aimY) {
		// The view is set before the tick that spawns the first creature at its centre, since
		// bootPaused emptied the list.
		canvas.sizeChanged(width, 220);
		GameEngine.aimX = aimX << 10;
		GameEngine.aimY = aimY << 10;
		GameEngine.tick();
		return (Mob) GameEngine.mobs.elementAt(0);
	}

	@Test
	public void atTheViewsEdgeItStandsThenWalksBack() {
		Mob creature = spawn(176, 0, 0);
		for (int i = 0; i < 100 && creature.state != 4; i++) {
			GameEngine.tick();
		}
		int edge = creature.posX;
		// It stops with its pixel x within radius of the 176 edge, as the edge check in step
		// requires.
		assertTrue(edge >> 10 >= 176 - creature.radius);
		for (int i = 0; i < 10; i++) {
			GameEngine.tick();
			assertEquals(4, creature.state);
			assertEquals(edge, creature.posX);
		}
		// 8192 is 8 pixels; within 40 ticks it must walk that far back while staying inside the
		// view.
		for (int i = 0; i < 40 && creature.posX > edge - 8192; i++) {
			GameEngine.tick();
			assertTrue(creature.posX >> 10 < 176);
		}
		assertTrue(creature.posX <= edge - 8192);
	}

	@Test
	public void inState9ItShootsAfter63TicksAndTheShotLands() {
		// A wide view keeps it walking; the aim is ahead of it and out of its reach.
		Mob creature = spawn(1000, 900, 10);
		for (int i = 1; i < 63; i++) {
			assertEquals(9, creature.state);
			GameEngine.tick();
		}
		assertEquals(3, creature.sprite.sequence);
		// Waits for the shot; timeLeft then holds the 5-tick flight, 400 units, and five more
		// ticks bring it to 0.
		for (int i = 0; i < 40 && creature.shotTimer.timeLeft == 0; i++) {
			GameEngine.tick();
		}
		assertEquals(5 * 80, creature.shotTimer.timeLeft);
		for (int i = 0; i < 5; i++) {
			GameEngine.tick();
		}
		assertEquals(0, creature.shotTimer.timeLeft);
	}

	@Test
	public void threeHitsKillItAndANewOneComes() {
		Mob creature = spawn(176, 0, 0);
		// A press with the aim at (0, 0), far from the creature at the centre, must leave all 12
		// hit points.
		canvas.keyPressed('g');
		canvas.keyReleased('g');
		GameEngine.tick();
		assertEquals(12, creature.hitPoints);
		for (int hits = 1; hits <= 3; hits++) {
			// The aim is set in fixed point right on the creature, so checkHit passes.
			GameEngine.aimX = creature.posX;
			GameEngine.aimY = creature.posY;
			canvas.keyPressed('g');
			canvas.keyReleased('g');
			GameEngine.tick();
			assertEquals(12 - 4 * hits, creature.hitPoints);
			// Sequence 4 follows each of the first two hits and 5 follows the third.
			assertEquals(hits < 3 ? 4 : 5, creature.sprite.sequence);
		}
		for (int i = 0; i < 100 && GameEngine.mobs.contains(creature); i++) {
			GameEngine.tick();
		}
		assertTrue(GameEngine.mobs.isEmpty());
		assertNull(creature.shotTimer);
		// The list is empty now, so this tick spawns a new creature with full hit points.
		GameEngine.tick();
		Mob next = (Mob) GameEngine.mobs.elementAt(0);
		assertNotSame(creature, next);
		assertEquals(12, next.hitPoints);
	}
}
