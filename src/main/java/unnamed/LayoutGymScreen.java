/*
 * Loads a gym background and a three-frame figure sprite, and paint draws both. Two framed bars
 * and the numeric readouts appear only while mode is 2, and finishAnimation moves mode 3 to 2.
 * After deallocate, paint can no longer run because it draws gymImage and figure directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LayoutGymScreen {
	private Font font;
	int mode;
	boolean initialized = false;
	boolean male;
	int count;
	int valueY = 57;
	int value;
	int valueCounter;
	int barOffsetY;
	int barFillHeight;
	boolean animating;
	int phase;
	int frame;
	int barCounter;
	int barOffsetX;
	int barFillWidth;
	int lastKey;
	private Image gymImage;
	AnimatedSprite figure;
	int figureIndex;
	boolean locked;
	private String resourceName;

	public LayoutGymScreen() {
		System.gc();
		resourceName = "layoutgym";
		gymImage = ResourceUtils.getImage(resourceName);
		// male is still false here, so the constructor always builds the "gymfemale" sprite.
		initFigure();
		font = MainCanvas.font;
		initialized = true;
	}

	public final void deallocate() {
		if (initialized) {
			font = null;
			figure = null;
			gymImage = null;
			resourceName = null;
			initialized = false;
		}
	}

	void initFigure() {
		if (figure == null) {
			figure = new AnimatedSprite(male ? "gymmale" : "gymfemale", 3, 1);
			figure.setAlignedPosition(88, 108, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void finishAnimation() {
		if (mode == 3) {
			mode = 2;
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(gymImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		figure.paint(g);
		if (mode == 2) {
			drawBar(g, 4, 8, 29, 165, 3, barOffsetY, 24, barFillHeight, 39168);
			drawBar(g, 40, 181, 125, 21, barOffsetX, 3, barFillWidth, 16, 255);
			g.setFont(font);
			// valueY starts at 57, so value stays hidden until valueY is raised. Each number is
			// drawn in black one pixel down-right, then in white on top, to give a shadow.
			if (valueY > 57) {
				g.setColor(0);
				g.drawString(String.valueOf(value), 89, valueY + 1, Graphics.TOP | Graphics.HCENTER);
				g.setColor(16777215);
				g.drawString(String.valueOf(value), 88, valueY, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(0);
			g.drawString(String.valueOf(count), 172, 5, Graphics.TOP | Graphics.RIGHT);
			g.setColor(16777215);
			g.drawString(String.valueOf(count), 171, 4, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Fills the inner rect at (x+mx, y+my), then draws three nested rounded outlines in black,
	 * white and black, each 2 pixels smaller and inset by 1. For the first bar they are 29x165 at
	 * (4,8), 27x163 at (5,9) and 25x161 at (6,10).
	 */
	private static void drawBar(Graphics g, int x, int y, int w, int h,
			int mx, int my, int mw, int mh, int color) {
		g.setColor(color);
		g.fillRect(x + mx, y + my, mw, mh);
		for (int i = 3; i > 0; i--) {
			g.setColor(i == 2 ? 16777215 : 0);
			g.drawRoundRect(x, y, w, h, 5, 5);
			w -= 2;
			h -= 2;
			x++;
			y++;
		}
	}
}
