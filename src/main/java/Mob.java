/*
 * The base of every world object: subclasses supply setState, init, update and release and call
 * the shared steps here. step advances the body and effect animations and drives two state
 * changes, walking (9) to 4 at a view edge and 28 to 26 once the effect finishes, while turn
 * counts wait time and returns to 9. checkHit, isOnScreen and render work from posX and posY in
 * 1024 units a pixel.
 */
import javax.microedition.lcdui.Graphics;

// A thing of the world: position and speeds in 1024 units a pixel, a body sprite and an effect.

abstract class Mob {

	int typeId;
	int radius;							// hit box half size, in pixels
	int state;
	int prevState;
	boolean collidable;
	int waitTime;
	int speedX;
	int speedY;
	int stateTimer;
	boolean turnPending;
	boolean turnRequested;
	boolean mirrored;					// faces right
	int accelX;
	int baseAccel;
	SpriteAnimator sprite;
	SpriteAnimator effect;
	int hitPoints;						// 12 full
	int hitHeight;
	int mass;
	int posX, posY;
	EventTimer shotTimer;
	boolean onScreen;
	int spriteWidth, spriteHeight;
	int hudY;
	boolean removed;

	protected abstract void setState(int newState);

	protected abstract void init(int x, int y);

	protected abstract void update(int tick, int timeStep, int targetX, int targetY);

	protected abstract void release();

	/**
	 * Clears what one life holds. typeId and radius are set before it and stay.
	 */
	protected final void reset() {
		state = prevState = waitTime = stateTimer = 0;
		speedX = speedY = accelX = baseAccel = 0;
		collidable = turnPending = turnRequested = mirrored = onScreen = removed = false;
		hitPoints = hitHeight = mass = spriteWidth = spriteHeight = hudY = 0;
		// Fresh animators each life, the body on group 0 and the effect on group 1; posX, posY and
		// shotTimer are left as they were.
		sprite = new SpriteAnimator(0, 0);
		effect = new SpriteAnimator(1, 0);
	}

	/**
	 * Advances both animations by dt and notes whether (x, y) is behind. A walk that takes the hit
	 * box out past the view's left or right edge stops, and a finished death effect ends the life.
	 */
	protected final void step(int dt, int x, int y) {
		sprite.advance(dt);
		effect.advance(dt);
		// With mirrored set (facing right), a target to the left asks for a turn, and the other
		// way round; y is not read.
		turnRequested = mirrored ? x < posX : x > posX;
		int px = posX >> 10;
		// In a 176 wide view with radius 6, a walk right stops once the pixel x reaches 170.
		if (state == 9 && (px < radius && speedX < 0 || px >= GameEngine.width - radius && speedX > 0)) {
			setState(4);
		}
		if (state == 28 && effect.isFinished()) {
			setState(26);
		}
	}

	protected final void snap(int x) {
		mirrored = x > posX;
	}

	// Stands still; after about twelve ticks it turns round and walks again.
	protected final void turn(int t) {
		speedX = 0;
		waitTime += t;
		// 12 * 1024 is twelve steps of the 1024 that tick passes; turn itself never clears
		// waitTime.
		if (waitTime >= 12 * 1024) {
			turnPending = true;
			setState(9);
		}
	}

	protected final boolean checkHit(int x, int y) {
		// A square box: both distances, cut to whole pixels, at most radius; radius 6 hits a point
		// 6.9 pixels away (7065 >> 10 = 6) but not one 7 pixels away.
		return Math.abs(x - posX) >> 10 <= radius && Math.abs(y - posY) >> 10 <= radius;
	}

	protected final void die() {
		removed = true;
	}

	protected final boolean isOnScreen() {
		int x = posX >> 10;
		int y = posY >> 10;
		return x >= 0 && x < GameEngine.width && y >= 0 && y < GameEngine.height;
	}

	protected void render(Graphics g) {
		// Nothing is drawn until onScreen is set; reset clears it.
		if (onScreen) {
			int x = posX >> 10;
			int y = posY >> 10;
			sprite.draw(g, x, y);
			if (effect.isVisible() && !effect.isFinished()) {
				effect.draw(g, x, y);
			}
			if (shotTimer != null) {
				shotTimer.draw(g);
			}
		}
	}

	// The hit point bar, hudY pixels above the mob.
	protected final void drawOverlay(Graphics g) {
		if (hitPoints > 0) {
			g.setColor(0xff0000);
			// The bar is hitPoints pixels wide and centred, so 12 points draw 12 pixels from x -
			// 6.
			g.fillRect((posX >> 10) - hitPoints / 2, (posY >> 10) - hudY, hitPoints, 2);
		}
	}
}
