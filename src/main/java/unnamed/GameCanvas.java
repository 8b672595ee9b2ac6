/*
 * Runs a 20-frames-a-second loop on its own thread. Each frame reads keys, loads queued images,
 * advances every registered object, feeds sprite trails and effects, then repaints and waits for
 * the paint to finish. The constructor fills the shared statics that other classes read: the
 * screen size, the image slots sized from /images.bin, the 128-object table and the first font. So
 * it must run before start. paint draws a black background, then objects by layer, then trails,
 * effects and soft-key labels on top; shutdown ends the loop through GlobalState.running.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game screen. It runs the frame loop on its own thread and holds the state that sprites,
 * effects and text share: the images, the objects, the fonts and the screen areas.
 */
public class GameCanvas extends GameKeyCanvas implements Runnable {
    public static MIDlet midlet;
    public static GameCanvas instance;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * One slot per entry of /images.bin. imageLoaded marks an image as loaded or queued; the frame
     * loop loads those still null.
     */
    public static Image[] images;
    public static boolean[] imageLoaded;
    /**
     * Count of images queued but not yet read; the frame loop lowers it by one for each image it
     * loads.
     */
    public static int pendingImages = 0;
    /**
     * Indexed by Sprite.instanceId. The frame loop advances and paints every object here.
     */
    public static Sprite[] objects;
    public static Sprite objectLimit = null;
    public static RichTextBox[] fonts = new RichTextBox[1];
    public static Random random = new Random();
    public static int hudX = 0;
    public static int hudY = 0;
    public static int hudWidth;
    public static int hudHeight;
    public static int playX = 0;
    public static int playY = 0;
    public static int playWidth;
    public static int playHeight;
    public static int playRight;
    public static int playBottom;
    public static boolean showNamePanel = false;
    public static boolean canGetMore = false;

    public GameCanvas(MIDlet m) {
        midlet = m;
        instance = this;
        // KeyRepeater taps its keys on this screen.
        GlobalState.screen = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The HUD and the play area are the whole screen.
        hudWidth = playWidth = playRight = screenWidth;
        hudHeight = playHeight = playBottom = screenHeight;
        int imagePack = SpriteManager.loadResource("/images.bin");
        // The array is sized from the number of entries in the pack, so an image index is an entry
        // index.
        images = new Image[SpriteManager.resourceCounts[imagePack]];
        imageLoaded = new boolean[images.length];
        // Sprite.instanceId is a byte, so at most 128 objects.
        objects = new Sprite[128];
        SpriteManager.init();
        // Entry 1 of /images.bin is the font's glyph strip, and line 0 of the strings file is the
        // font's character order.
        fonts[0] = new RichTextBox(1, "/font.bin");
        fonts[0].loadLines("/strings.bin", 0);
    }

    public void start() {
        // The new thread runs the frame loop in run until GlobalState.running is cleared.
        new Thread(this).start();
    }

    /**
     * Ends the frame loop and releases the resource packs.
     */
    public static void shutdown() {
        // The loop reads the flag only at the top of each frame, so a frame already under way
        // finishes first.
        GlobalState.running = false;
        SpriteManager.releaseAll();
    }

    public void run() {
        while (GlobalState.running) {
            long frameStart = System.currentTimeMillis();
            // Keys are flushed first so every step below sees this frame's key state.
            flushKeys();
            for (int i = 0; i < images.length; i++) {
                // A slot whose flag is set but whose image is still null is queued; it is decoded
                // here, on the loop thread.
                if (imageLoaded[i] && images[i] == null) {
                    loadImage(i);
                    pendingImages--;
                }
            }
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null) {
                    objects[i].advance();
                }
            }
            for (int i = 0; i < SpriteManager.slotCount; i++) {
                // Only sprites with flag 0x10 set add a trail point this frame.
                if (SpriteManager.sprites[i] != null && (SpriteManager.sprites[i].flags & 0x10) != 0) {
                    SpriteManager.addTrail(i);
                }
            }
            SpriteManager.updateTrails();
            for (int i = 0; i < SpriteManager.effectSlots; i++) {
                if (SpriteManager.active[i]) {
                    SpriteManager.updateEffect(i);
                }
            }
            repaint();
            // serviceRepaints returns once paint has run, so the next frame's updates never
            // overlap drawing.
            serviceRepaints();
            // A steady 20 frames a second.
            long rest = 50L - (System.currentTimeMillis() - frameStart);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException ex) {}
            }
        }
    }

    public void paint(Graphics g) {
        // Resetting the clip first means a clip left by earlier drawing cannot hide part of the
        // frame.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Objects are painted in ascending layer (property 29); equal layers keep their order.
        Sprite[] order = new Sprite[objects.length];
        int count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                continue;
            }
            int j = count++;
            // Insertion sort: the strict > stops at an equal layer, so objects with layers 0, 5
            // and 0 are painted first, third, second.
            while (j > 0 && order[j - 1].layer > objects[i].layer) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = objects[i];
        }
        for (int i = 0; i < count; i++) {
            order[i].paint(g);
        }
        // Trails, effects and soft-key labels come after every object, so they always lie on top.
        SpriteManager.drawTrails(g);
        for (int i = 0; i < SpriteManager.effectSlots; i++) {
            if (SpriteManager.active[i]) {
                SpriteManager.drawEffect(i, g);
            }
        }
        paintSoftKeys(g);
    }

    /**
     * Draws text line code of the first font in the bottom-left or bottom-right corner.
     */
    public static void drawSoftKey(Graphics g, boolean left, int code) {
        RichTextBox font = fonts[0];
        font.pushAlign(left ? Graphics.LEFT : Graphics.RIGHT);
        // For the right key, x is the screen's right edge and the text is right-aligned to it; y
        // leaves exactly one line height at the bottom.
        font.drawLineInWidth(g, left ? 0 : screenWidth, screenHeight - font.lineHeight, screenWidth, code, 0);
        font.popAlign();
    }

    /**
     * Takes s out of objects and out of its parent's children, so nothing reaches it any more.
     */
    public static void removeObject(Sprite s) {
        objects[s.instanceId] = null;
        if (s.parent != null) {
            // Every entry equal to s's id is cleared, so a child listed twice goes from both
            // places.
            for (int i = 0; i < s.parent.children.length; i++) {
                if (s.parent.children[i] == s.instanceId) {
                    s.parent.children[i] = -1;
                }
            }
        }
    }

    /**
     * Reads entry i of /images.bin, the PNG bytes of image i.
     */
    public static void loadImage(int i) {
        byte[] png = SpriteManager.getResourceBytes("/images.bin", i);
        images[i] = Image.createImage(png, 0, png.length);
        // Setting the flag here also keeps the frame loop from loading the image again after a
        // direct call.
        imageLoaded[i] = true;
    }

    /**
     * Draws the w x h part of img that starts at (srcX, srcY) with its top-left corner at (x, y).
     * The caller's clip is left as it was.
     */
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so nothing lands outside the caller's area
        // either.
        g.clipRect(x, y, w, h);
        // Shifting by the source offset puts source pixel (srcX, srcY) at (x, y); for example,
        // srcX 16 with w 16 shows the second 16-pixel column of a strip.
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
