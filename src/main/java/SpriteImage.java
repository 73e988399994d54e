/*
 * Wraps one image and draws all of it through drawRegion with a Sprite.TRANS_* transform, anchored
 * by the top left corner of the transformed result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A cached sprite image, drawn whole with its top left corner at the given point.

final class SpriteImage {

	private final Image image;

	SpriteImage(Image image) {
		this.image = image;
	}

	final void draw(Graphics g, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
