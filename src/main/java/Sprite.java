/*
 * Wraps one image together with its size and draws it anchored at the top left, either whole or
 * through a transform. If loading fails, the image stays null and the size stays 0. Drawing errors
 * are swallowed, so a sprite that failed to load simply draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	public int width;
	public int height;
	public Image image;

	public Sprite() {
		height = 0;
		width = 0;
		image = null;
	}

	public Sprite(String fileName) {
		height = 0;
		width = 0;
		try {
			image = Image.createImage(new StringBuffer().append(fileName)
					.append(".png").toString());
			width = image.getWidth();
			height = image.getHeight();
		} catch (Exception exception) {
		}
	}

	public Sprite(Image image) {
		try {
			this.image = image;
			this.width = this.image.getWidth();
			this.height = this.image.getHeight();
		} catch (Exception exception) {
		}
	}

	public final void clear() {
		height = 0;
		width = 0;
		image = null;
		System.gc();
	}

	public final void draw(Graphics g, int x, int y) {
		drawFrame(g, x, y, 0);
	}

	/**
	 * frame is passed to drawRegion as its transform, and 0 draws the image unchanged.
	 */
	public final void drawFrame(Graphics g, int x, int y, int frame) {
		try {
			if (frame == 0) {
				g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
			} else {
				g.drawRegion(image, 0, 0, width, height, frame, x, y,
						Graphics.LEFT | Graphics.TOP);
			}
		} catch (Exception exception) {
		}
	}
}
