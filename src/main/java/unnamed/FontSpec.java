/*
 * Checks its arguments and throws IllegalArgumentException for a null image, a width or height
 * below -1, or a negative spacing. It stores nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FontSpec
{
    public FontSpec(Image image, int width, int height, int spacing)
    {
        if(image == null || width < -1 || height < -1 || spacing < 0)
        {
            throw new IllegalArgumentException("Invalid font parameter");
        }
    }
}
