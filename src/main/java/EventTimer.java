/*
 * Tracks one shot per mob: fire records the owner's position and a target and sets timeLeft to the
 * full flight time, tick counts it down to zero, and draw shows a 2x2 yellow square moving along
 * the straight line between the two points while timeLeft is above zero.
 */
import javax.microedition.lcdui.Graphics;

// A mob's shot: it leaves the owner for a point and lands there after a fixed time.

final class EventTimer {

	private final Mob owner;
	private final int flightTime;		// in the 80-a-tick units of update
	int timeLeft;						// 0 when no shot is in flight
	private int fromX, fromY, toX, toY;

	EventTimer(Mob owner, int ticks) {
		this.owner = owner;
		// A shot of 5 ticks lasts 400 units.
		flightTime = ticks * 80;
	}

	final void start() {
		timeLeft = 0;
	}

	final void fire(int x, int y) {
		fromX = owner.posX;
		fromY = owner.posY;
		toX = x;
		toY = y;
		timeLeft = flightTime;
	}

	final void tick(int dt) {
		// The clamp keeps timeLeft at 0 when the step is larger than what is left and when no shot
		// is in flight.
		timeLeft = timeLeft > dt ? timeLeft - dt : 0;
	}

	final void draw(Graphics g) {
		if (timeLeft > 0) {
			// The point starts at the owner and falls linearly towards the target; with a flight
			// of 400 and 80 left, x is toX plus one fifth of (fromX - toX), four fifths of the way
			// along.
			int x = toX + (fromX - toX) * timeLeft / flightTime;
			int y = toY + (fromY - toY) * timeLeft / flightTime;
			g.setColor(0xffff00);
			g.fillRect(x >> 10, y >> 10, 2, 2);
		}
	}
}
