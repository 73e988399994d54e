/*
 * Checks SpriteAnimator on the shipped sprite tables, covering how once-only and looping sequences
 * end, reversing, restarting, bounds and mirrored drawing, and GameEngine.transformFlags.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

// SpriteAnimator on the shipped tables and art.
public class SpriteTest {

	@Before
	public void boot() throws Exception {
		GameTest.bootPaused();
	}

	@Test
	public void aOnceSequenceEndsAndALoopCarriesOver() {
		SpriteAnimator dying = new SpriteAnimator(0, 0);
		dying.start(5, false, 0);				// 320 + 320
		// 400 passes frame 0's 320 into frame 1; 700 in all passes the end at 640, which advance
		// reports once and not again.
		assertFalse(dying.advance(400));
		assertEquals(1, dying.getFrameIndex());
		assertTrue(dying.advance(300));
		assertTrue(dying.isFinished());
		assertFalse(dying.advance(80));
		SpriteAnimator walk = new SpriteAnimator(0, 0);
		walk.start(0, true, 0);					// 320 + 320
		// 700 into a 640 loop carries over to 60, in frame 0; 270 more reaches 330, in frame 1.
		walk.advance(700);
		assertEquals(0, walk.getFrameIndex());
		walk.advance(270);
		assertEquals(1, walk.getFrameIndex());
		assertFalse(walk.isFinished());
	}

	@Test
	public void reverseInTheMiddlePlaysBackToFrameZero() {
		SpriteAnimator effect = new SpriteAnimator(1, 0);
		effect.start(10, false, 0);				// 320 + 320 + 320
		effect.advance(700);
		// At 700 of 960 it is in frame 2; reversed, 100 more brings it back to frame 1 and 600
		// more past frame 0, ending it.
		effect.reverse();
		assertEquals(2, effect.getFrameIndex());
		assertFalse(effect.advance(100));
		assertEquals(1, effect.getFrameIndex());
		assertTrue(effect.advance(600));
		assertEquals(0, effect.getFrameIndex());
		assertTrue(effect.isFinished());
	}

	@Test
	public void restartReplaysTheCurrentSequence() {
		SpriteAnimator shoot = new SpriteAnimator(0, 0);
		shoot.start(3, true, 0);
		shoot.advance(500);
		shoot.restart();
		assertEquals(3, shoot.sequence);
		assertEquals(0, shoot.getFrameIndex());
		shoot.advance(500);
		assertEquals(1, shoot.getFrameIndex());
	}

	@Test
	public void boundsAndDrawingFollowTheMirrorFlag() {
		// Shoot frame 0: the 10x10 body at (-5, -5) and the 4x6 arm at (5, -2).
		SpriteAnimator shoot = new SpriteAnimator(0, 0);
		shoot.start(3, false, 2);
		shoot.computeBounds();
		// Mirrored, the arm moves to the left, so the box spans x -9 to 5 and y -5 to 5, 14 by 10.
		assertArrayEquals(new int[] {-9, -5, 5, 5, 14, 10}, SpriteAnimator.bounds);
		Image image = Image.createImage(40, 40);
		shoot.draw(image.getGraphics(), 20, 20);
		// The body, the mirrored arm at x 11 to 15 and the white left at the unmirrored arm's
		// place, x 25 to 29, show the flip.
		assertEquals(0x3c9c3c, GameTest.pixel(image, 24, 24));
		assertEquals(0x1e5a1e, GameTest.pixel(image, 12, 19));
		assertEquals(0xffffff, GameTest.pixel(image, 27, 19));
	}

	@Test
	public void anImageTransformComesBeforeTheAnimatorsFlags() {
		assertEquals(2, GameEngine.transformFlags(2, 0));
		// Rotated by 90 degrees, then mirrored in x, the image is only transposed.
		assertEquals(4, GameEngine.transformFlags(2, 5));
		// Flags 1 become 2 under the image's axis swap, and 2 ^ 5 = 7.
		assertEquals(7, GameEngine.transformFlags(1, 5));
	}
}
