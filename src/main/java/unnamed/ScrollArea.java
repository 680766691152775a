/*
 * Displays wrapped multi-line text inside a fixed box, using a vertical offset when the text is
 * taller than the box. setText splits the text with ResourceUtils.wrapLines at the box width,
 * decides whether the text overflows, computes the most negative offset scrollMin and resets the
 * scroll state. paint then draws the lines starting at scrollOffset, clipped to the box. Changing
 * the font rewraps the current text. The scroll fields are public; this class itself only resets
 * scrollOffset to 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollArea extends WorldEntity {
    public int scrollOffset = 0, scrollDirection = -1, scrollStep = 2,
            scrollMin = 0;
    private Vector lines = new Vector();
    private int visibleLines = 0, totalHeight = 0;
    public boolean scrollable = false;

    /**
     * Horizontal text offset, computed from the anchor.
     */
    private int textX = 0;
    public long autoScrollDelay = 2000L,
            autoScrollInterval = 100L, lastScrollTime = -1L;
    public boolean autoScrolling = false;

    public ScrollArea(int width, int height) {
        setHeight(height);
        setWidth(width);
        setFont(Font.getDefaultFont());
    }

    public final void setTextColor(int color, boolean withShadow) {
        textColor = color;
        shadow = withShadow;
    }

    /**
     * textX is computed from the width at the time of the call, so a later width change does not
     * move the text.
     */
    public final void setAlignment(int horiz) {
        anchor = horiz;

        if ((horiz & Graphics.LEFT) == Graphics.LEFT) {
            textX = 0;
        } else if ((horiz & Graphics.HCENTER) == Graphics.HCENTER) {
            textX = (this.width / 2);
        } else if ((horiz & Graphics.RIGHT) == Graphics.RIGHT) {
            textX = this.width;
        }
    }

    public final void setText(String text) {
        if (text == null) text = "";
        title = text;
        lines.removeAllElements();

        lines = ResourceUtils.wrapLines(
            text, font, this.width);

        totalHeight = lines.size() * font.getHeight();
        // For example, 10 lines of 12 px make 120 px, which is more than a height of 50. That
        // gives visibleLines = 4 and scrollMin = -(10-4)*12 = -72, so offsets from 0 to -72 run
        // from the top of the text to its last line.
        if (totalHeight > height) {
            scrollable = true;
            visibleLines = height / font.getHeight();
            scrollMin = -(lines.size() - visibleLines)
                 * font.getHeight();
        } else {
            visibleLines = lines.size();
            scrollable = false;
        }

        scrollOffset = 0;
        lastScrollTime = -1L;
        autoScrolling = false;
    }

    public final void setFont(Font font) {
        if (font == null) {
            throw new NullPointerException("Font of ScrollArea cannot be null");
        }
        this.font = font;
        // Rewraps any existing text so the line breaks and heights match the new font.
        if (title != null) setText(title);
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        g.translate(x, y);
        final int clipX = g.getClipX(), clipY = g.getClipY(),
                  clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setFont(font);
        g.setClip(0, 0, width, height);
        int rowY = 0;
        final int lineHeight = font.getHeight();
        if (scrollable) {
            int rowsDrawn = scrollOffset;
            String line;
            final int lineCount = lines.size();

            for (int i = 0; i < lineCount; i++) {
                // Lines entirely above the box are skipped while still advancing the y position,
                // and drawing stops at the first line that starts below the bottom edge.
                if (rowsDrawn + lineHeight < 0) {
                    rowsDrawn += lineHeight;
                    continue;
                } else if (rowsDrawn > height) {
                    break;
                }

                line = (String) lines.elementAt(i);
                if (shadow) {
                    g.setColor(0x000000);
                    // The shadow is drawn one pixel down and right first, so the main text covers
                    // it.
                    g.drawString(line, textX + 1, rowsDrawn + 1, anchor);
                }
                g.setColor(textColor);
                g.drawString(line, textX, rowsDrawn, anchor);
                rowsDrawn += lineHeight;
            }
        } else {
            String line;
            final int lineCount = lines.size();
            for (int i = 0; i < lineCount; i++) {
                line = (String) lines.elementAt(i);
                if (shadow) {
                    g.setColor(0x000000);
                    g.drawString(line, textX + 1, rowY + 1, anchor);
                }
                g.setColor(textColor);
                g.drawString(line, textX, rowY, anchor);
                rowY += lineHeight;
            }
        }

        g.setClip(clipX, clipY, clipW, clipH);
        g.translate(-x, -y);
    }
}
