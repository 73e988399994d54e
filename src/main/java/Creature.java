/*
 * Runs a creature through a numeric state machine that accelerates it sideways, reverses it, stops
 * it to fire shotTimer, and plays animations 5 and 6 in states 27 and 28. init randomizes
 * baseAccel, arms shotTimer and enters state 9. Each update then advances timers by a fixed 80,
 * runs the current state's branch, applies speed to position and reads the sprite's bounds. State
 * 0 waits for the sprite to finish, then moves to queuedState, or to 27 once hitPoints are no
 * longer positive.
 */
import javax.microedition.lcdui.Graphics;

final class Creature extends Mob {


	/**
	 * Applies the new state's entry actions, then starts the chosen sprite and effect animations
	 * with flag 0 when mirrored and 2 otherwise, which is the horizontal flip in
	 * SpriteAnimator.drawFrame. Unlisted states and state 4 return before any animation starts.
	 */
	protected final void setState(int newState) {
		prevState = state;
		state = newState;
		boolean loopAnim = false;
		int spriteAnim = -1;
		int effectAnim = -1;
		collidable = true;
		switch (state) {
			default:
				return;
			case 4:
				waitTime = 0;
				return;
			case 9:
				speedX = 0;
				speedY = 0;
				// stateTimer drops by 80 per update, so 2014 lasts 26 updates before update
				// re-enters state 9.
				stateTimer = 2014;
				if (turnPending) {
					mirrored = !mirrored;
					turnPending = false;
				}
				accelX = mirrored ? baseAccel : -baseAccel;
				// facing toggles on each entry to state 9, so re-entering reverses the walk.
				// Switching to facing 0 also negates accelX and flips mirrored back.
				if (facing == 1) {
					facing = 0;
					spriteAnim = 0;
					loopAnim = true;
					accelX = -accelX;
					mirrored = !mirrored;
				} else {
					facing = 1;
					spriteAnim = 0;
					loopAnim = true;
				}
				break;
			case 21:
				loopAnim = true;
				// queuedState keeps 21 for state 0 to return to. Entered from any other state,
				// animation 3 first plays once in state 0, and only then does looping state 21
				// begin.
				queuedState = state;
				needsShot = true;
				if (prevState != 0) {
					state = 0;
					loopAnim = false;
				}
				stateTimer = 3021;
				if (turnPending) {
					mirrored = !mirrored;
				}
				speedX = 0;
				speedY = 0;
				turnPending = false;
				spriteAnim = 3;
				break;
			case 22:
				// From any state but 25 this reverts to prevState, restarting animation 4 unless
				// prevState was already 22. Only from 25 does the creature stop and play animation
				// 2 with effect 5.
				if (prevState != 25) {
					state = prevState;
					if (prevState == 22) {
						spriteAnim = -1;
					} else {
						spriteAnim = 4;
					}
				} else {
					speedX = 0;
					speedY = 0;
					stateTimer = 201;
					spriteAnim = 2;
					effectAnim = 5;
				}
				break;
			case 25:
				spriteAnim = 1;
				loopAnim = true;
				effectAnim = 4;
				stateTimer = 5035;
				collidable = false;
				break;
			case 26:
				stateTimer = 5035;
				spriteAnim = 2;
				loopAnim = true;
				break;
			case 27:
				spriteAnim = 5;
				speedX = 0;
				speedY = 0;
				break;
			case 28:
				spriteAnim = 6;
				effectAnim = 10;
				loopAnim = true;
				break;
		}
		if (spriteAnim != -1) {
			sprite.start(spriteAnim, loopAnim, mirrored ? 0 : 2);
		}
		if (effectAnim != -1) {
			effect.start(effectAnim, false, mirrored ? 0 : 2);
		}
	}

	protected final void render(Graphics g) {
		super.render(g);
		drawOverlay(g);
	}

	protected final void init(int x, int y) {
		typeId = 47;
		radius = 5;
		reset();
		// nextInt() % 1024 lies in -1023..1023, so baseAccel is 1024 plus GameEngine.fraction of a
		// remainder that may be negative.
		baseAccel = 1024 + GameEngine.fraction(GameEngine.random.nextInt() % 1024);
		accelX = baseAccel;
		hitPoints = 12;
		hitHeight = 12;
		mass = 5;
		needsShot = true;
		collidable = true;
		mirrored = false;
		posX = x;
		posY = y;
		speedX = 0;
		speedY = 0;
		facing = 1;
		timer = 5035;
		shotTimer = new EventTimer(this, 5);
		shotTimer.start();
		// With turnPending clear, setState(9) first yields accelX = -baseAccel. The facing toggle
		// then negates it and sets mirrored, so movement starts at +baseAccel with mirrored true
		// and facing 0.
		setState(9);
	}

	protected final void update(int tick, int timeStep, int targetX, int targetY) {
		if (shotTimer != null) {
			shotTimer.tick(80);
		}
		step(80, targetX, targetY);
		// Timers advance by 80 per call whatever timeStep is; timeStep only scales the
		// acceleration and this symmetric speed cap.
		int maxSpeed = GameEngine.multiply(2048, timeStep);
		int minSpeed = -maxSpeed;
		switch (state) {
			default:
				break;
			case 0:
				speedX = 0;
				speedY = 0;
				if (sprite.isFinished()) {
					snap(targetX);
					if (hitPoints > 0) {
						setState(queuedState);
					} else {
						setState(27);
					}
				}
				break;
			case 4:
				turn(timeStep);
				break;
			case 22:
				if (hitPoints <= 0) {
					setState(27);
					break;
				}
				if (sprite.isFinished()) {
					snap(targetX);
					stateTimer = 0;
					queuedState = 9;
					state = 0;
					sprite.start(0, false, mirrored ? 0 : 2);
					if (turnPending) {
						mirrored = !mirrored;
					}
				} else {
					stateTimer -= 80;
				}
				break;
			case 9:
				stateTimer -= 80;
				timer -= 80;
				if (hitPoints <= 0) {
					setState(27);
					break;
				}
				if (timer < 0) {
					turnPending = facing == 0;
					timer = 5035;
					snap(targetX);
					setState(21);
				} else {
					boolean onTarget = checkHit(targetX, targetY);
					// Heading is !mirrored for facing 0 and mirrored otherwise. A checkHit hit
					// with heading true while right of targetX, or heading false while left of it,
					// re-enters state 9 to reverse.
					if (onTarget && (facing == 0 ? !mirrored : mirrored) && posX - targetX > 0 || onTarget && !(facing == 0 ? !mirrored : mirrored) && posX - targetX < 0) {
						setState(9);
					}
					if (stateTimer < 0 || turnPending) {
						setState(9);
					}
				}
				// speedX is the horizontal velocity added to posX each tick, clamped to
				// ±maxSpeed.
				speedX += GameEngine.multiply(GameEngine.multiply(accelX, timeStep), 1024);
				if (speedX > maxSpeed) {
					speedX = maxSpeed;
				} else if (speedX < minSpeed) {
					speedX = minSpeed;
				}
				break;
			case 21:
				stateTimer -= 80;
				if (hitPoints <= 0) {
					setState(27);
					break;
				}
				if (turnRequested) {
					mirrored = !mirrored;
					turnPending = true;
				}
				if (posX - targetX > 12288) {
					setState(9);
				}
				if (sprite.getFrameIndex() == 1) {
					if (needsShot) {
						shotTimer.fire(targetX, targetY);
					}
					needsShot = false;
				}
				if (stateTimer < 0 || turnRequested) {
					queuedState = 25;
					state = 0;
					sprite.start(3, false, mirrored ? 0 : 2);
				}
				break;
			case 25:
				stateTimer -= 80;
				if (stateTimer < 0) {
					setState(9);
				}
				break;
			case 26:
				die();
				break;
			case 27:
				if (sprite.isFinished()) {
					setState(28);
				}
				break;
		}
		// turnRequested lasts one update, so it must be set between calls to affect state 21.
		turnRequested = false;
		posX += speedX;
		posY += speedY;
		if (state != 28) {
			onScreen = isOnScreen();
		}
		sprite.computeBounds();
		// These come from the static SpriteAnimator.bounds that computeBounds just filled, so no
		// other animator may compute bounds in between.
		spriteWidth = SpriteAnimator.bounds[4];
		spriteHeight = SpriteAnimator.bounds[5];
		hudY = spriteHeight + 10;
	}

	protected final void release() {
		GameEngine.releaseObject(47, 0);
		shotTimer = null;
	}


	private int queuedState;
	private boolean needsShot;
	private int facing;
	private int timer;
}
