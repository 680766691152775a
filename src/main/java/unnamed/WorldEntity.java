/*
 * Base for positioned drawables that may carry text. It keeps a top-left position and a size,
 * converts anchored points into that position, and draws its text with an optional shadow.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WorldEntity {
	Image image;
	protected String title;
	protected String text;
	protected Font font;
	protected boolean shadow;
	protected int textColor;
	protected int bgColor;
	protected int anchor;
	int x;
	int y;
	int width;
	public int height;
	public boolean visible;

	protected WorldEntity() {
		text = "";
		font = Font.getDefaultFont();
		shadow = false;
		textColor = 16777215;
		bgColor = 0;
		// 20 is Graphics.TOP | Graphics.LEFT.
		anchor = 20;
		visible = true;
	}

	/**
	 * Turns an anchor point into the top-left corner using the current width and height, so the
	 * size must be set first. HCENTER wins over RIGHT and VCENTER over BOTTOM, and BASELINE is
	 * rejected. With width 40, x 88 and HCENTER, x becomes 68.
	 */
	public void setAlignedPosition(int x, int y, int anchor) {
		int offsetX = 0;
		int offsetY = 0;
		if ((anchor & Graphics.BASELINE) == Graphics.BASELINE) {
			throw new IllegalArgumentException(
					"Graphics.BASELINE is not valid for WorldEntity");
		}
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
			offsetX = width / 2;
		} else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			offsetX = width;
		}
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
			offsetY = height / 2;
		} else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			offsetY = height;
		}
		setPosition(x - offsetX, y - offsetY);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	protected final void setWidth(int width) {
		if (width < 0) {
			throw new IllegalArgumentException();
		}
		this.width = width;
	}

	protected final void setHeight(int height) {
		if (height < 0) {
			throw new IllegalArgumentException();
		}
		this.height = height;
	}

	/**
	 * When shadow is on, a black copy is drawn 2 pixels down-right before the main text; the text
	 * is placed with the text anchor, not the entity's size.
	 */
	protected final void drawText(Graphics g) {
		if (text != null) {
			g.setFont(font);
			if (shadow) {
				g.setColor(0);
				g.drawString(text, x + 2, y + 2, anchor);
			}
			g.setColor(textColor);
			g.drawString(text, x, y, anchor);
		}
	}
}
