/*
 * Shows only the currently selected item of a list and positions it from an anchor point and
 * Graphics alignment flags. layoutY derives y from anchorY and the font height. layoutX derives x
 * and the width from the selected text's width. Changes to the font, selection, anchor or selected
 * item recompute whichever of these they affect. Font, colour, shadow, visibility and coordinates
 * come from the inherited WorldEntity fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SelectionArea extends WorldEntity
{
    /**
     * layoutX casts the selected item to String, so a non-String item throws ClassCastException
     * when laid out; paint skips non-Strings.
     */
    private Vector texts = new Vector();
    public int selectedIndex = 0;
    private int textX = 0;
    /**
     * 17 is Graphics.HCENTER (1) | Graphics.TOP (16).
     */
    private int alignment = 17;
    private int anchorX;
    private int anchorY;

    public SelectionArea()
    {
        // Width stays 0 until the first item is laid out.
        setHeight(font.getHeight());
        setWidth(0);
    }

    public final void setColorAndShadow(int color, boolean withShadow)
    {
        textColor = color;
        shadow = withShadow;
    }

    public final void setSelectedIndex(int newIndex)
    {
        if(newIndex < 0 || newIndex >= texts.size())
        {
            throw new IllegalArgumentException();
        }
        else
        {
            selectedIndex = newIndex;
            layoutX();
        }
    }

    public final void selectNext()
    {
        // Wraps around: with 3 items, index 2 goes to 0. An empty list divides by zero and throws
        // ArithmeticException.
        selectedIndex = (selectedIndex + 1) % texts.size();
        layoutX();
    }

    public final void selectPrevious()
    {
        // Adding size keeps the operand non-negative: with 3 items, index 0 becomes (0-1+3)%3 = 2.
        selectedIndex = (selectedIndex - 1 + texts.size()) % texts.size();
        layoutX();
    }

    public final void append(Object item)
    {
        texts.addElement(item);
        // Only the first item needs layout, because selection stays at 0 and later items are not
        // shown.
        if(texts.size() == 1)
        {
            layoutX();
        }
    }

    public final void setItem(int itemIndex, Object item)
    {
        texts.setElementAt(item, itemIndex);
        if(itemIndex == selectedIndex)
        {
            layoutX();
        }
    }

    public final void setFont(Font newFont)
    {
        if(newFont == null)
        {
            throw new NullPointerException("Font of SelectionArea cannot be null");
        }
        else
        {
            font = newFont;
            setHeight(font.getHeight());
            layoutY();
            if(texts.size() > 0)
            {
                layoutX();
            }

        }
    }

    public final void paint(Graphics g)
    {
        if(!visible)
        {
            return;
        }
        g.translate(x, y);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setFont(font);
        if(texts.size() > 0)
        {
            Object item = texts.elementAt(selectedIndex);
            // Draws at the translated origin using the inherited anchor field, not alignment,
            // since x and y already hold the aligned position.
            int textAnchor = anchor;
            int drawX = 0;
            int drawY = 0;
            if(item instanceof String)
            {
                if(shadow)
                {
                    g.setColor(0);
                    g.drawString((String)item, drawX + 1, drawY + 1, textAnchor);
                }
                g.setColor(textColor);
                g.drawString((String)item, drawX, drawY, textAnchor);
            }
        }
        // Restores the clip saved on entry and undoes the translation, leaving the caller's
        // Graphics as it was.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.translate(-x, -y);
    }

    private void layoutY()
    {
        if((alignment & Graphics.VCENTER) == Graphics.VCENTER)
        {
            // For example, with a font height of 14 and anchorY 100, y becomes 93.
            y = anchorY - font.getHeight() / 2;
            return;
        }
        if((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            y = anchorY - font.getHeight();
            return;
        }
        y = anchorY;
    }

    private void layoutX()
    {
        String text = (String)texts.elementAt(selectedIndex);
        // HCENTER wins over LEFT/RIGHT. If none of the three flags is set, textX keeps its
        // previous value. Example: anchorX 88 with a 40-pixel text gives x = 68.
        if((alignment & Graphics.HCENTER) == Graphics.HCENTER)
        {
            int halfWidth = font.stringWidth(text) / 2;
            textX = anchorX - halfWidth;
        }
        else
        {
            if((alignment & Graphics.LEFT) == Graphics.LEFT)
            {
                textX = anchorX;
            }
            else
            {
                if((alignment & Graphics.RIGHT) == Graphics.RIGHT)
                {
                    textX = anchorX - font.stringWidth(text);
                }

            }
        }
        x = textX;
        setWidth(font.stringWidth(text));
    }

    public final void setPosition(int newX, int newY)
    {
        // 20 is TOP | LEFT. x and y are set directly without re-layout, so the width is left
        // unchanged.
        alignment = 20;
        anchorX = newX;
        anchorY = newY;
        x = newX;
        y = newY;
    }

    public final void setAlignedPosition(int newX, int newY, int newAlignment)
    {
        // Rejected because layoutY handles only top, VCENTER and bottom placement.
        if((newAlignment & Graphics.BASELINE) == Graphics.BASELINE)
        {
            throw new IllegalArgumentException("Graphics.BASELINE is not valid for SelectionArea");
        }
        else
        {
            alignment = newAlignment;
            anchorX = newX;
            anchorY = newY;
            layoutY();
            if(texts.size() > 0)
            {
                layoutX();
                return;
            }
            // With no items there is no text width, so x takes the anchor as is.
            x = newX;
            return;
        }
    }
}
