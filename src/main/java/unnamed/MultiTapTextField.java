/*
 * Single-line text entry driven by a phone keypad using multi-tap. Each keypad key maps to a label
 * string loaded in the static block. A first press appends the label's first character, and
 * further presses of the same key replace that character with the next one in the label.
 * updateCursor, called periodically, ends the multi-tap after 500 ms and toggles the cursor blink.
 * A key whose label contains <CAPS> toggles upper case instead of typing. title mirrors
 * textBuilder and is what paint draws and getText returns.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiTapTextField extends WorldEntity {
    private StringBuffer textBuilder;
    /** Keypad digit index: 0-9, 10 = *, 11 = #. */
    private int keyIndex;
    /** Current character index within the multi-tap key label. */
    private int charIndex;
    private boolean keyPending = false, capsOn = false,
                    repeating = false, cursorVisible = false,
                    wrapEnabled = false, editable = false;

    /** Time of last key press, for multi-tap timeout detection. */
    private long lastKeyTime;
    /** Pad code of the last key pressed. */
    private int lastKey;
    /** Case offset: 32 for uppercase (all-caps mode), 0 for lowercase. */
    private int caseOffset;
    /** Blink delay in milliseconds. */
    private int cursorBlinkDelay = 500;
    /** Time of last cursor blink, for blink timing. */
    private long lastBlinkTime = -1;
    private int maxLength = -1;
    private boolean hasMaxLength = false;
    private boolean backspaceEnabled = true;

    /** Key label arrays: each label contains all possible characters for a key. */
    private static String[] keyLabels = new String[12];
    /** Index of the first digit in each key label. */
    private static int[] firstDigitIndex = new int[12];
    /** Index of the caps/shift key. */
    private static int capsKeyIndex;

    static {
        keyLabels[0] = ResourceUtils.getText("S_KEY0");
        keyLabels[1] = ResourceUtils.getText("S_KEY1");
        keyLabels[2] = ResourceUtils.getText("S_KEY2");
        keyLabels[3] = ResourceUtils.getText("S_KEY3");
        keyLabels[4] = ResourceUtils.getText("S_KEY4");
        keyLabels[5] = ResourceUtils.getText("S_KEY5");
        keyLabels[6] = ResourceUtils.getText("S_KEY6");
        keyLabels[7] = ResourceUtils.getText("S_KEY7");
        keyLabels[8] = ResourceUtils.getText("S_KEY8");
        keyLabels[9] = ResourceUtils.getText("S_KEY9");
        keyLabels[10] = ResourceUtils.getText("S_KEY*");
        keyLabels[11] = ResourceUtils.getText("S_KEY#");

        // For each label, the loop records the caps key, turns a <SPC> marker into a real space
        // character that can be selected by cycling, and stores the position of the first digit,
        // or -1 if the label has none.
        for (int i = 0; i < 12; i++) {
            String keyLabel;
            if ((keyLabel = keyLabels[i]).indexOf("<CAPS>") > -1) {
                capsKeyIndex = i;
            } else if (keyLabel.indexOf("<SPC>") > -1) {
                StringBuffer outlineBuf = new StringBuffer(keyLabel);
                int spcPos = keyLabel.indexOf("<SPC>");
                // Five characters is the length of the marker <SPC>.
                outlineBuf.delete(spcPos, spcPos + 5);
                outlineBuf.insert(spcPos, " ");
                keyLabels[i] = outlineBuf.toString();
                keyLabel = keyLabels[i];
            }
            firstDigitIndex[i] = -1;
            for (int j = 0; j < keyLabel.length(); j++) {
                if (Character.isDigit(keyLabel.charAt(j))) {
                    firstDigitIndex[i] = j;
                    break;
                }
            }
        }
    }

    public MultiTapTextField(int width) {
        setWidth(width);
        // One pixel taller than a font line, which leaves room for the cursor and shadow.
        setHeight(font.getHeight() + 1);
        textBuilder = new StringBuffer();
        title = "";
    }

    public final void enableBackspace(boolean enabled) {
        backspaceEnabled = enabled;
    }

    public final void setTextColor(int color, boolean withShadow) {
        textColor = color;
        shadow = withShadow;
    }

    public final void setFont(Font font) {
        this.font = font;
        setHeight(this.font.getHeight() + 1);
    }

    public final String getText() {
        return title;
    }

    public final void paint(Graphics g) {
        if (!visible) return;
        g.translate(x, y);
        final int clipX = g.getClipX(), clipY = g.getClipY(),
                  clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(0, 0, width, height);
        g.setFont(font);
        int textAnchor = Graphics.TOP | Graphics.LEFT, textX = 0;
        // Once the text is as wide as the field, it is anchored at the right (at width-4), so the
        // newest characters stay visible and the start is clipped off.
        if (font.stringWidth(title) >= width) {
            textAnchor = Graphics.TOP | Graphics.RIGHT;
            textX = width - 4;
        }
        if (shadow) {
            g.setColor(0x000000);
            g.drawString(title, textX + 1, 1, textAnchor);
        }
        g.setColor(textColor);
        g.drawString(title, textX, 0, textAnchor);
        // The cursor is hidden while a multi-tap character is still pending or being cycled.
        if (editable && !repeating
                && !keyPending && cursorVisible) {
            int cursorPixelX = font.stringWidth(title);
            // Clamps the cursor so it follows right-anchored text at the field's edge.
            if (cursorPixelX > width - 3) cursorPixelX = width - 4;
            if (shadow) {
                g.setColor(0x000000);
                g.drawLine(cursorPixelX + 3, 1, cursorPixelX + 3,
                     height);
            }
            g.setColor(textColor);
            g.drawLine(cursorPixelX + 2, 0, cursorPixelX + 2,
                 height - 1);
        }

        g.setClip(clipX, clipY, clipW, clipH);
        g.translate(-x, -y);
    }

    /**
     * pad_code is matched against the Canvas key constants. code is used only for non-keypad
     * actions: 2 deletes a character and 8 leaves edit mode.
     */
    public final void handleKey(int pad_code, int code) {
        if (editable) {
            // At the length cap, pressing the last key again still cycles the final character, but
            // every other press is ignored.
            if (hasMaxLength
                && title.length() >= maxLength) {
                if (pad_code == lastKey) cycleChar();
                return;
            }

            // A lastKeyTime of -1 means no multi-tap is in progress, so the press starts a new
            // character.
            if (lastKeyTime == -1L) {
                dispatchKey(pad_code, code);
                return;
            }

            // A different key ends the previous character, which stays as typed, and starts a new
            // one.
            if (pad_code != lastKey) {
                resetKeyState();
                dispatchKey(pad_code, code);
                return;
            }

            if (pad_code == lastKey) cycleChar();
        }
    }

    public final void releaseKey() {
        if (editable) keyPending = false;
    }

    public final void updateCursor(long time) {
        final long MULTITAP_TIMEOUT = 500L; // milliseconds
        // The multi-tap timeout uses the system clock, while the blink below uses the time passed
        // in by the caller.
        if (lastKeyTime != -1L && System.currentTimeMillis()
                 > lastKeyTime + MULTITAP_TIMEOUT) {
            // keyPending is still true only if releaseKey has not been called yet, so holding a
            // key past 500 ms replaces the last character with the label's digit, when the label
            // has one.
            if (keyPending) {
                charIndex = firstDigitIndex[keyIndex];
                if (charIndex > -1) {
                    textBuilder.setCharAt(textBuilder.length() - 1,
                         keyLabels[keyIndex].charAt(charIndex));
                    title = textBuilder.toString();
                }
            }
            resetKeyState();
            repeating = false;
        }
        // The cursor toggles once more than cursorBlinkDelay ms of the given time have passed
        // since the last toggle; the first call toggles immediately.
        if (lastBlinkTime == -1L || time > lastBlinkTime + (long) cursorBlinkDelay) {
            cursorVisible = !cursorVisible;
            lastBlinkTime = time;
        }
    }

    /**
     * Cycle through characters of the current key (multi-tap behaviour).
     */
    private void cycleChar() {
        keyPending = true;
        repeating = true;
        lastKeyTime = System.currentTimeMillis();
        // Wraps around the label. For example, with a four-character label, index 3 goes back to
        // 0.
        charIndex = (charIndex + 1) % keyLabels[keyIndex].length();
        char ch = keyLabels[keyIndex].charAt(charIndex);
        // In caps mode, caseOffset 32 turns a lowercase ASCII letter into upper case ('a' 97
        // becomes 'A' 65); other characters are left unchanged.
        textBuilder.setCharAt(textBuilder.length() - 1,
            ((char)(ch - (Character.isLowerCase(ch) ? caseOffset : 0))));
        title = textBuilder.toString();
    }

    /**
     * Delete last char.
     */
    public final void backspace() {
        if (textBuilder.length() > 0) {
            textBuilder.deleteCharAt(textBuilder.length() - 1);
            title = textBuilder.toString();
        }
        // Also ends any pending multi-tap, so the next press appends instead of replacing.
        resetKeyState();
    }

    private void dispatchKey(int pad_code, int code) {
        keyPending = true;
        // The keypad keys map to label indexes 0-11, where 10 is star and 11 is pound; any other
        // key falls through to the action codes below.
        switch (pad_code) {
            case Canvas.KEY_NUM0: {
                appendKeyChar(0, pad_code);
                return;
            }
            case Canvas.KEY_NUM1: {
                appendKeyChar(1, pad_code);
                return;
            }
            case Canvas.KEY_NUM2: {
                appendKeyChar(2, pad_code);
                return;
            }
            case Canvas.KEY_NUM3: {
                appendKeyChar(3, pad_code);
                return;
            }
            case Canvas.KEY_NUM4: {
                appendKeyChar(4, pad_code);
                return;
            }
            case Canvas.KEY_NUM5: {
                appendKeyChar(5, pad_code);
                return;
            }
            case Canvas.KEY_NUM6: {
                appendKeyChar(6, pad_code);
                return;
            }
            case Canvas.KEY_NUM7: {
                appendKeyChar(7, pad_code);
                return;
            }
            case Canvas.KEY_NUM8: {
                appendKeyChar(8, pad_code);
                return;
            }
            case Canvas.KEY_NUM9: {
                appendKeyChar(9, pad_code);
                return;
            }
            case Canvas.KEY_STAR: {
                appendKeyChar(10, pad_code);
                return;
            }
            case Canvas.KEY_POUND: {
                appendKeyChar(11, pad_code);
                return;
            }
        };

        switch (code) {
            case 2: {
                if (backspaceEnabled) {
                    backspace();
                    return;
                }
                break;
            }
            // Code 8 ends editing; later keys are ignored until setEditable(true) is called.
            case 8: {
                editable = false;
            }
        };
    }

    private void appendKeyChar(int key, int code) {
        lastKey = code;
        charIndex = 0;
        keyIndex = key;
        lastKeyTime = System.currentTimeMillis();
        // The caps key only toggles case, and resetKeyState follows, so nothing is appended and
        // the next press of any key starts a fresh character.
        if (keyIndex == capsKeyIndex) {
            if (capsOn) {
                capsOn = false;
                caseOffset = 0;
            } else {
                capsOn = true;
                caseOffset = 32;
            }
            resetKeyState();
            return;
        }
        if (charIndex > -1) {
            char ch = keyLabels[keyIndex].charAt(charIndex);
            // Appends the label's first character, case-adjusted in the same way as cycleChar.
            textBuilder.append(((char)(ch - (Character.isLowerCase(ch) ? caseOffset : 0))));
            title = textBuilder.toString();
        }
    }

    private void resetKeyState() {
        // -1 marks that no key is active; lastKey 0 matches no keypad code.
        charIndex = keyIndex = -1;
        lastKeyTime = -1L;
        lastKey = 0;
        keyPending = false;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * The cap is enforced in handleKey against title's length.
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        this.hasMaxLength = true;
    }
}
