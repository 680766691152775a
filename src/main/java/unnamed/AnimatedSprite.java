/*
 * Draws one frame of a sprite sheet that is cut into equal-size cells. The keyed constructor loads
 * an image through ResourceUtils and divides it into a grid. setImage checks that the cells fit
 * the image exactly. initFrames then records each cell's top-left offset and resets the frame
 * sequence to 0..n-1. setFrameSequence can replace that order, setFrame picks a position in it,
 * and paint shifts the whole sheet so that the chosen cell lands at x, y, clipped to the sprite's
 * width and height. The no-argument constructor uses a shared 2x2 placeholder image, which paint
 * draws unclipped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated pictorial screen element.
 */
public final class AnimatedSprite extends WorldEntity {
    /** Animation mode: 1 while only the placeholder image is set, 2 once a real image is used. */
    private int animationMode = 1, frameCount, frameX[], frameY[],
                frameSequence[], currentFrame = -1;
    /**
     * Created once for the class and shared by every instance; paint and setImage detect the
     * placeholder by reference comparison.
     */
    private static Image emptyImage = Image.createImage(2, 2);
    private String imageKey;

    /** Creates a sprite showing the placeholder image. */
    public AnimatedSprite() {
        this.animationMode = 1;
        setImage(emptyImage, 2, 2);
        visible = true;
    }

    /**
     * w and h are counts of columns and rows, not pixel sizes. For example, a 64x32 image with
     * w=4, h=2 gives 16x16 cells and 8 frames, while a 65-pixel-wide image gives cells 16 wide and
     * fails setImage's divisibility check.
     */
    public AnimatedSprite(String key, int w, int h) {
        animationMode = 2;
        visible = true;
        if (key == null) {
            throw new NullPointerException("Image key cannot be null");
        } else if (!key.equals(imageKey)) {
            imageKey = key;
            final Image image = ResourceUtils.getImage(key);
            setImage(image, image.getWidth() / w, image.getHeight() / h);
        }
    }

    /**
     * index is a position in the frame sequence, not a cell number; paint maps it through
     * frameSequence to a cell.
     */
    public final void setFrame(int index) {
        if (index < 0 || index >= this.frameSequence.length)
            throw new IndexOutOfBoundsException("invalid frame number");
        this.currentFrame = index;
    }

    public final int getFrame() {
        return this.currentFrame;
    }

    /**
     * Get the length of the frame sequence.
     * 
     * @return the length of frame sequence
     */
    public final int getFrameSequenceLength() {
        return this.frameSequence.length;
    }

    public final void paint(Graphics g) {
        if (!visible || image == null) return;
        if (image == AnimatedSprite.emptyImage) {
            paintDefault(g);
            return;
        }
        final int clipX = g.getClipX(), clipY = g.getClipY(),
                  clipW = g.getClipWidth(), clipH = g.getClipHeight();
        // Skips drawing when the sprite's box lies wholly outside the current clip; a box that
        // only touches a clip edge still draws.
        if (x > clipX + clipW
             || x + width < clipX
             || y + height < clipY
             || y > clipY + clipH) {
            return;
        }
        // Intersects with the caller's clip so that only the current cell of the sheet shows; the
        // original clip is restored afterwards.
        g.clipRect(x, y, width, height);
        if (image != null) {
            // The sheet is offset by the cell's position. For example, a cell at (32,16) is drawn
            // with the image at (x-32, y-16), so that cell's corner sits at (x, y).
            g.drawImage(image,
                x - frameX[frameSequence[currentFrame]],
                y - frameY[frameSequence[currentFrame]],
                Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void paintDefault(Graphics g) {
        g.drawImage(emptyImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A null sequence restores the identity order 0..frameCount-1. A non-null one must be
     * non-empty, and every entry must be a valid cell; it is then copied, so the caller may reuse
     * its array. Both paths reset the position to 0.
     */
    public final void setFrameSequence(int[] sequence) {
        if (sequence == null) {
            currentFrame = 0;
            this.frameSequence = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                frameSequence[i] = i;
            }
        } else {
            if (sequence.length < 1)
                throw new IllegalArgumentException("Invalid frame sequence");
            for (int i = 0; i < sequence.length; i++) {
                if (sequence[i] < 0 || sequence[i] >= frameCount)
                    throw new ArrayIndexOutOfBoundsException("New sequence has invalid frame index");
            }
            this.frameSequence = new int[sequence.length];
            System.arraycopy(sequence, 0, this.frameSequence, 0, sequence.length);
            currentFrame = 0;
        }
    }

    /**
     * Cell sizes must be at least 1 and must divide the image width and height exactly; otherwise
     * nothing is changed and an exception is thrown.
     */
    private void setImage(Image image, int frame_width, int frame_height) {
        if (frame_width < 1 || frame_height < 1
             || image.getWidth() % frame_width != 0
             || image.getHeight() % frame_height != 0) {
            throw new IllegalArgumentException(
                "Frame dimensions not compatible with image dimensions");
        }
        // The mode moves to 2 as soon as any image other than the placeholder is set, and it never
        // moves back.
        if (animationMode == 1 && image != emptyImage) {
            animationMode = 2;
        }
        if (width == frame_width
             && height == frame_height) {
            initFrames(image, frame_width, frame_height);
        } else {
            setWidth(frame_width);
            setHeight(frame_height);
            initFrames(image, frame_width, frame_height);
            if (width < 1) {
                throw new IllegalArgumentException("collisionRectWidth must be > 0");
            }
            if (height < 1) {
                throw new IllegalArgumentException("collisionRectHeight must be > 0");
            }
        }
    }

    private void initFrames(Image image, int frame_width, int frame_height) {
        int image_w = image.getWidth(), image_h = image.getHeight(),
            x = 0, y = 0,
            columns = image_w / frame_width;
        int rows = image_h / frame_height;
        this.image = image;
        setWidth(frame_width);
        setHeight(frame_height);
        frameCount = columns * rows;
        this.frameX = new int[frameCount];
        this.frameY = new int[frameCount];
        currentFrame = 0;
        this.frameSequence = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameSequence[i] = i;
        }
        int i = 0;
        // Cells are numbered row by row. For example, in a 64x32 sheet of 16x16 cells, frame 5 is
        // the second cell of the second row, at (16,16).
        for (y = 0; y < image_h; y += frame_height) {
            for (x = 0; x < image_w; x += frame_width) {
                frameX[i] = x;
                frameY[i] = y;
                frameSequence[i] = i;
                i++;
            }
        }
    }
}
