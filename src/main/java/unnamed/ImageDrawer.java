package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {
    static {
        final int[][] softKeyMap = { { -1, 1 }, { -4, 5 }, { -2, 6 }, { -3, 2 }, { -6, 0 }, { -7, 0 }, { -5, 8 }, { -10, 8 }, { 49, 0 }, { 50, 1 }, { 51, 0 }, { 52, 2 }, { 53, 8 }, { 54, 5 }, { 55, 9 }, { 56, 6 }, { 57, 10 }, { 48, 0 }, { 42, 11 }, { 35, 12 } };
        final int[][] softKeySymbols = { { 0, 49 }, { 1, 50 }, { 2, 52 }, { 8, 53 }, { 5, 54 }, { 9, 55 }, { 6, 56 }, { 10, 57 }, { 11, 42 }, { 12, 35 } };
    }

    public static void drawAnchoredImage(final Graphics g, final Image image, final int x, final int y, final int anchor) {
        // Any anchor containing RIGHT (8), VCENTER (2) or HCENTER (1) becomes TOP|LEFT (20). For
        // example, HCENTER|TOP (17) draws with x, y as the top-left corner.
        final int drawAnchor = ((anchor & 0x8) != 0x0 || (anchor & 0x2) != 0x0 || (anchor & 0x1) != 0x0) ? 20 : anchor;
        g.drawImage(image, x, y, drawAnchor);
    }
}
