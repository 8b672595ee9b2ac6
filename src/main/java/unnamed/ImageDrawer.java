package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {
    public static void drawAnchoredImage(final Graphics g, final Image image, final int x, final int y, final int anchor) {
        // Any anchor containing RIGHT, VCENTER or HCENTER becomes TOP|LEFT. For example,
        // HCENTER|TOP draws with x, y as the top-left corner.
        final int drawAnchor = ((anchor & Graphics.RIGHT) != 0x0 || (anchor & Graphics.VCENTER) != 0x0 || (anchor & Graphics.HCENTER) != 0x0) ? Graphics.TOP | Graphics.LEFT : anchor;
        g.drawImage(image, x, y, drawAnchor);
    }
}
