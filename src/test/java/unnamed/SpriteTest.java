/*
 * Checks Sprite against the running canvas: the loop loading, animating and painting a registered
 * sprite, and animation stepping and ending. It also covers clipped image drawing, HUD-relative
 * properties passed to children, text and rectangle sprites, layer order and anchors. The tests
 * share the animation records added below and black test images.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        // The first setSprite reads the sprite and animation tables; the tests then add records of
        // their own: animation 210 plays image 0 at offset (3, 4), then image 1, for two frames
        // each, and stops; 211 is the same, looping. Sprite 104 has both.
        new Sprite().setSprite(0);
        Sprite.frames[210] = new byte[] {0, 2, 0, 0, 1, 3, 4, 0, 1, 1, 0, 0};
        Sprite.frames[211] = new byte[] {1, 2, 0, 0, 1, 3, 4, 0, 1, 1, 0, 0};
        Sprite.sprites[104] = new byte[] {2, (byte) 210, 0, (byte) 211, 0};
    }

    /**
     * Returns a black 240 x 320 image, so any drawn pixel shows against colour 0.
     */
    static Image blank() {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        return img;
    }

    @Test
    public void theLoopLoadsAnimatesAndPaintsARegisteredSprite() throws Exception {
        Sprite s = new Sprite();
        // The loop advances and paints only objects that are in the table.
        GameCanvas.objects[s.instanceId] = s;
        s.setSprite(104);
        s.setFrame(1);
        s.setProperty(4, 100);
        s.setProperty(5, 150);
        // setSprite queues the sprite's images; the loop loads them and brings pendingImages back
        // to 0.
        assertTrue(Emulator.await(() -> GameCanvas.images[0] != null && GameCanvas.pendingImages == 0));
        // Frame 1 is animation 211, which loops, so frameStep reaches 1 and then wraps to 0.
        assertTrue(Emulator.await(() -> s.frameStep == 1));
        assertTrue(Emulator.await(() -> s.frameStep == 0));
        // Position (100, 150) plus step 0's offset (3, 4) puts image 0's corner at (103, 154), so
        // (104, 155) lies inside it.
        assertTrue(Emulator.await(() -> Emulator.pixel(Emulator.frame(), 104, 155) == 0xffffff));

        s.setSprite(65535);
        // With sprite 65535, nothing is painted at that spot.
        assertEquals(0, Emulator.pixel(Emulator.frame(), 104, 155));
        GameCanvas.removeObject(s);
    }

    @Test
    public void animationsStepByTicksAndStopOrLoopAtTheirEnd() throws Exception {
        Sprite s = new Sprite();
        s.setSprite(104);
        assertTrue(Emulator.await(() -> GameCanvas.images[0] != null));
        s.setFrame(0);
        assertEquals(16, s.width);
        s.advance();
        // Each step lasts two ticks: the first advance stays on step 0, and the second moves to
        // step 1, taking image 1's width.
        assertEquals(0, s.frameStep);
        s.advance();
        assertEquals(1, s.frameStep);
        assertEquals(GameCanvas.images[1].getWidth(), s.width);
        s.advance();
        assertEquals(0, s.flags & 0x4);
        s.advance();
        assertEquals(1, s.frameStep);
        // Animation 210 does not loop, so after its last tick it stays on step 1 and sets flag
        // 0x4.
        assertEquals(4, s.flags & 0x4);

        s.setFrame(1);
        // Choosing a frame clears the ended flag; the looping animation 211 is back on step 0 and
        // image 0 after four ticks.
        assertEquals(0, s.flags & 0x4);
        for (int i = 0; i < 4; i++) {
            s.advance();
        }
        assertEquals(0, s.frameStep);
        assertEquals(0, s.imageIndex);
        s.setFrame(2);
        // Sprite 104 has only frames 0 and 1, so asking for frame 2 leaves frameNo at 1.
        assertEquals(1, s.frameNo);
    }

    @Test
    public void imagesAreDrawnAtTheStepOffsetInsideTheClip() throws Exception {
        Sprite s = new Sprite();
        s.setSprite(104);
        assertTrue(Emulator.await(() -> GameCanvas.images[0] != null));
        s.setFrame(0);
        s.setProperty(4, 50);
        s.setProperty(5, 60);
        Image img = blank();
        s.paint(img.getGraphics());
        // Image 0's corner is at (53, 64): the position (50, 60) plus the offset (3, 4).
        assertEquals(0xffffff, Emulator.pixel(img, 53, 64));
        assertEquals(0, Emulator.pixel(img, 52, 64));
        assertEquals(0, Emulator.pixel(img, 53, 63));
        assertEquals(0xffffff, Emulator.pixel(img, 60, 64));

        // With property 30 on, properties 19 and 20 set to 8 limit drawing to the 8 x 8 box at
        // (50, 60): (57, 67) is drawn, but (58, 64) is not.
        s.setProperty(30, 1);
        s.setProperty(19, 8);
        s.setProperty(20, 8);
        img = blank();
        Graphics g = img.getGraphics();
        s.paint(g);
        assertEquals(0xffffff, Emulator.pixel(img, 57, 67));
        assertEquals(0, Emulator.pixel(img, 52, 63));
        assertEquals(0, Emulator.pixel(img, 58, 64));
        // The caller's clip is back to the full width afterwards.
        assertEquals(240, g.getClipWidth());
    }

    @Test
    public void propertiesAreRelativeToTheHudAndReachTheChildren() {
        Sprite p = new Sprite();
        Sprite c = new Sprite();
        GameCanvas.objects[p.instanceId] = p;
        GameCanvas.objects[c.instanceId] = c;
        p.children[0] = c.instanceId;
        c.parent = p;
        GameCanvas.hudX = 10;
        try {
            p.setProperty(4, 10);
            c.setProperty(4, 10);
            // With hudX at 10, x 10 is stored as posX 20 and read back as 10.
            assertEquals(20, p.posX);
            assertEquals(10, p.getProperty(4));
            p.setProperty(4, 15);
            // Without property 28, the child does not follow the parent's move from 10 to 15.
            assertEquals(10, c.getProperty(4));

            p.setProperty(28, 1);
            p.setProperty(4, 25);
            // With property 28 set, moving the parent from 15 to 25 moves the child by the same
            // 10, to 20; properties 5, 1 and 3 are copied over unchanged.
            assertEquals(20, c.getProperty(4));
            p.setProperty(5, 7);
            assertEquals(7, c.getProperty(5));
            p.setProperty(1, 9);
            assertEquals(9, c.getProperty(1));
            p.setProperty(3, 1);
            assertEquals(1, c.getProperty(3));
            p.setProperty(21, 0);
            assertEquals(3, c.linkCount);

            p.setProperty(22, 1);
            assertEquals(1, p.getProperty(22));
            p.setProperty(22, 2);
            // Property 22 reads back 1 when set to 1, but 0 when set to 2; an unknown property
            // such as 99 reads 0.
            assertEquals(0, p.getProperty(22));
            assertEquals(0, p.getProperty(99));

            p.setProperty(2, 5);
            // Setting property 2 takes the child out of the table and out of children, and records
            // 5 in ids[0].
            assertNull(GameCanvas.objects[c.instanceId]);
            assertEquals(-1, p.children[0]);
            assertEquals(5, p.ids[0]);
        } finally {
            // The HUD offset and the object table are shared by other tests, so both are restored
            // even when an assertion fails.
            GameCanvas.hudX = 0;
            GameCanvas.removeObject(p);
        }
    }

    @Test
    public void textAndRectangleSpritesAreDrawn() {
        Sprite t = new Sprite();
        t.type = Sprite.TYPE_TEXT;
        t.setProperty(6, 0);
        t.setProperty(31, 0);
        t.setProperty(5, 100);
        t.setProperty(8, 5);
        t.setProperty(9, 1);
        // The 5 x 1 size given is replaced by the text's own width and the font's line height.
        assertEquals(GameCanvas.fonts[0].getLineWidth(0), t.getProperty(8));
        assertEquals(GameCanvas.fonts[0].lineHeight, t.getProperty(9));

        Sprite r = new Sprite();
        r.type = Sprite.TYPE_RECT;
        r.setProperty(7, 0xff0000);
        r.setProperty(4, 100);
        r.setProperty(5, 200);
        r.setProperty(8, 10);
        r.setProperty(9, 6);
        Image img = blank();
        t.paint(img.getGraphics());
        r.paint(img.getGraphics());
        // The text is cut at the clip width, 32 pixels.
        assertEquals(0xffffff, Emulator.pixel(img, 1, 101));
        assertEquals(0, Emulator.pixel(img, 35, 101));
        // The red 10 x 6 box at (100, 200) covers (105, 203).
        assertEquals(0xff0000, Emulator.pixel(img, 105, 203));

        r.setProperty(25, 1);
        img = blank();
        r.paint(img.getGraphics());
        assertEquals(0, Emulator.pixel(img, 105, 203));
        // Property 25 draws only the outline: column 109, the box's last, is red, while the inside
        // at 105 and column 110 are not.
        assertEquals(0xff0000, Emulator.pixel(img, 109, 203));
        assertEquals(0, Emulator.pixel(img, 110, 203));
    }

    @Test
    public void objectsArePaintedInAscendingLayer() {
        Sprite a = new Sprite();
        Sprite b = new Sprite();
        a.type = b.type = Sprite.TYPE_RECT;
        a.setProperty(7, 0xff0000);
        b.setProperty(7, 0x00ff00);
        a.setProperty(8, 4);
        a.setProperty(9, 4);
        b.setProperty(8, 4);
        b.setProperty(9, 4);
        GameCanvas.objects[a.instanceId] = a;
        GameCanvas.objects[b.instanceId] = b;
        // Both 4 x 4 boxes sit at (0, 0); at equal layers, green b ends up on top.
        assertEquals(0x00ff00, Emulator.pixel(Emulator.frame(), 1, 1));
        a.setProperty(29, 5);
        // Raising a's layer to 5 paints it after b.
        assertEquals(0xff0000, Emulator.pixel(Emulator.frame(), 1, 1));
        GameCanvas.removeObject(a);
        GameCanvas.removeObject(b);
    }

    @Test
    public void anchorsWithACentreOrRightBecomeTopLeft() {
        Image img = blank();
        Graphics g = img.getGraphics();
        ImageDrawer.drawAnchoredImage(g, GameCanvas.images[1], 50, 50, Graphics.HCENTER | Graphics.TOP);
        // HCENTER is drawn as LEFT, so the image starts at x 50 rather than being centred on it.
        assertEquals(0xffffff, Emulator.pixel(img, 50, 50));
        assertEquals(0, Emulator.pixel(img, 49, 50));
        ImageDrawer.drawAnchoredImage(g, GameCanvas.images[1], 50, 200, Graphics.BOTTOM | Graphics.LEFT);
        // BOTTOM still puts the image's last row at y 199, just above the anchor.
        assertEquals(0xffffff, Emulator.pixel(img, 50, 199));
        assertEquals(0, Emulator.pixel(img, 50, 200));
    }
}
