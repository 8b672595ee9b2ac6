/*
 * A display object drawn as an image animation, a line of text or a rectangle, chosen by type.
 * setSprite fills the static sprite and animation tables from resources on first use, records how
 * many animations the sprite has and queues any images their steps need. setFrame picks one
 * animation, and updateFrame reads the current step's image, timing and offsets from it. advance
 * moves through the steps once per call, looping or stopping by the animation's header.
 * setProperty and getProperty map numeric property ids onto fields and flag bits; some ids forward
 * changes to child objects found through GameCanvas.objects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    /**
     * type picks the branch in paint, and advance animates only TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_RECT = 2;

    /**
     * Four entries each; property id 2 resets entry 0 and property id 21 resets entry 3.
     */
    public short[] ids;
    public short[] counts;
    public short[] data;
    public int effectA;
    public int effectB;
    public int effectC;
    public short tag;
    public short extra;
    public int linkCount;
    public int effectKind;
    public int bandSize;
    public int effectType;
    public int posX;
    public int posY;
    public short anchorX;
    public short anchorY;
    public int color;
    public short width;
    public short height;
    public int clipOffsetX;
    public int clipOffsetY;
    public short clipWidth;
    public short clipHeight;
    /**
     * Bit field: 0x1 means the current step's image is not loaded yet; 0x2 means the animation
     * loops; 0x4 means a non-looping animation has ended, or no frame has been set yet. 0x2000
     * forwards position and id 1 changes to the children. 0x4000, with 0x200 clear, clips image
     * painting. 0x8000 centres text.
     */
    public short flags;
    public int type;
    /**
     * Indexed by sprite number: byte 0 is the animation count, followed by two bytes per
     * animation, the first of which is that animation's id.
     */
    public static byte[][] sprites;
    /**
     * Indexed by animation id: byte 0 equals 1 for a looping animation, byte 1 is the step count,
     * then five bytes per step (image index high and low, ticks, x offset, y offset).
     */
    public static byte[][] frames;
    public int fontIndex;
    public int textLine;
    public short ticksPerFrame;
    /**
     * Calls to advance counted since the current step began; updateFrame resets it to zero.
     */
    public short elapsedTicks;
    public short animIndex;
    public int spareI;
    public int spareJ;
    public short spriteIndex;
    public short frameCount;
    public short frameNo;
    public short frameTotal;
    /**
     * Index of the current step, kept below frameTotal.
     */
    public short frameStep;
    public short imageIndex;
    public short offsetX;
    public short offsetY;
    public short pendingLoads;
    public int paintMode;
    public int layer;
    public short originX;
    public short originY;
    /**
     * Ten slots holding indexes into GameCanvas.objects; -1 marks an empty slot, and every loop
     * over it skips those.
     */
    public byte[] children;
    public int[] childOffsets;
    public Sprite parent;
    public byte slot;
    public int extraValue;
    public int trailSlot;
    public int effectSlot;
    public int spareAd;
    public int spareAe;
    public int spareAf;
    /**
     * Gives each new Sprite the next byte id in creation order; as a byte it wraps from 127 to
     * -128.
     */
    public static byte instanceCount = 0;
    public byte instanceId;


    public Sprite() {
        // Starting with bit 0x4 set keeps an image sprite from painting until setFrame clears it.
        this.flags = 4;
        this.textLine = -1;
        this.linkCount = 0;
        this.effectA = 0;
        this.effectB = 0;
        this.effectC = 0;
        this.trailSlot = -1;
        this.effectSlot = -1;
        this.effectKind = 0;
        this.bandSize = 32;
        this.effectType = 0;
        this.spareAd = -1;
        this.spareAe = -1;
        this.spareAf = 0;
        this.instanceId = instanceCount++;
        children = new byte[10];
        childOffsets = new int[4];
        paintMode = 0;
        linkCount = 0;
        data = new short[52];
        ids = new short[4];
        counts = new short[4];
        flags &= ~0x20;
        clipWidth = 32;
        clipHeight = 32;
        clipOffsetX = 0;
        clipOffsetY = 0;
        slot = -1;
        // All child slots start empty.
        for (int i = 0; i < children.length; i++) {
            children[i] = -1;
        }
    }

    public final void setSprite(int spr) {
        // 65535 means no sprite. A negative spriteIndex makes advance and the image branch of
        // paint return early.
        if (spr == 65535) {
            spriteIndex = -1;
            frameCount = 0;
            return;
        }
        // The first call in the program fills all 105 sprite records at once, and every Sprite
        // shares them.
        if (sprites == null) {
            sprites = new byte[105][];
            long t = System.currentTimeMillis();
            for (int index = 0; index < sprites.length; index++) {
                sprites[index] = SpriteManager.getResourceBytes("/sprites.bin", index);
            }
            // repaint if loading the table took noticeable time
            if (System.currentTimeMillis() > t + 500L) {
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
            }
        }
        // Likewise, the first call fills all 212 animation records.
        if (frames == null) {
            frames = new byte[212][];
            long t = System.currentTimeMillis();
            for (int index = 0; index < frames.length; index++) {
                frames[index] = SpriteManager.getResourceBytes("/anim.bin", index);
            }
            if (System.currentTimeMillis() > t + 500L) {
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
            }
        }
        spriteIndex = (short) spr;
        // An entry that is still null is fetched again here before use.
        if (sprites[spriteIndex] == null) {
            sprites[spriteIndex] = SpriteManager.getResourceBytes("/sprites.bin", spriteIndex);
        }
        frameCount = sprites[spr][0];
        for (int anim = 0; anim < frameCount; anim++) {
            // Animation n reads its id from byte 1 + 2n; for example, animation 2 reads byte 5.
            int animId = sprites[spr][1 + (anim << 1)] & 0xff;
            int image = 0;
            if (frames[animId] == null) {
                frames[animId] = SpriteManager.getResourceBytes("/anim.bin", animId);
            }
            int steps = frames[animId][1];
            for (int step = 0; step < steps; step++) {
                // Step records start at byte 2 and are five bytes long, so step 3 starts at byte
                // 17. Its image index is byte 17 shifted left by eight, ORed with byte 18; for
                // example, 0x01 and 0x2C give 300.
                int offset = 2 + step * 5;
                image = ((frames[animId][offset] & 0xff) << 8 | frames[animId][offset + 1] & 0xff);
                // queue images of this animation that are not loaded yet
                if (GameCanvas.images[image] == null && !GameCanvas.imageLoaded[image]) {
                    // Marking the index as requested keeps other sprites from queuing it again, so
                    // pendingImages grows once per image. Bit 0x1 makes advance keep retrying
                    // updateFrame.
                    GameCanvas.imageLoaded[image] = true;
                    GameCanvas.pendingImages++;
                    flags |= 0x1;
                    pendingLoads = 1;
                }
            }
        }
    }

    public final void setFrame(int frame) {
        // Frame numbers at or beyond the sprite's animation count are ignored, and the current
        // animation is kept.
        if (frame >= frameCount) {
            return;
        }
        // Clearing the ended bit restarts a sprite whose non-looping animation had finished.
        this.flags &= ~0x4;
        this.frameNo = (short) frame;
        if (sprites[spriteIndex] == null) {
            sprites[spriteIndex] = SpriteManager.getResourceBytes("/sprites.bin", spriteIndex);
        }
        this.animIndex = (short) (sprites[spriteIndex][1 + (frame << 1)] & 0xff);
        if (frames[animIndex] == null) {
            frames[animIndex] = SpriteManager.getResourceBytes("/anim.bin", animIndex);
        }
        // Byte 0 of the animation record decides whether advance loops back to step 0 or stops at
        // the last step.
        flags = (short) (frames[animIndex][0] == 1 ? flags | 0x2 : flags & ~0x2);
        this.frameTotal = frames[animIndex][1];
        // Each newly chosen animation starts from its first step.
        this.frameStep = 0;
        updateFrame();
    }

    private void updateFrame() {
        this.elapsedTicks = 0;
        // Step offset is 2 + 5 × frameStep; for example, step 2 starts at byte 12.
        int i = 2 + frameStep * 5;
        byte[] bs;
        // If the table entry is null, the bytes are fetched for this call only and are not stored
        // back into frames.
        if ((bs = frames[animIndex]) == null) {
            bs = SpriteManager.getResourceBytes("/anim.bin", animIndex);
        }
        this.imageIndex = (short) ((bs[i] & 0xff) << 8 | bs[i + 1] & 0xff);
        // While the image is not loaded, the ticks, offsets and size are left alone and flag 0x1
        // is set. advance() then retries on every call.
        if (GameCanvas.images[imageIndex] == null) {
            flags |= 0x1;
            return;
        }
        // Ticks and offsets are signed bytes, so offsets range from -128 to 127 and can shift the
        // image left or up.
        this.ticksPerFrame = bs[i + 2];
        this.offsetX = bs[i + 3];
        this.offsetY = bs[i + 4];
        // The size comes from the loaded image and replaces any value set through property ids 8
        // and 9.
        width = (short) GameCanvas.images[imageIndex].getWidth();
        height = (short) GameCanvas.images[imageIndex].getHeight();
        flags &= ~0x1;
    }

    public final void advance() {
        if (type != TYPE_IMAGE) {
            return;
        }
        if (spriteIndex < 0) {
            return;
        }
        if ((flags & 0x1) != 0) {
            updateFrame();
        }
        // The tick count is raised before the comparison, so a step lasts ticksPerFrame + 1 calls.
        // For example, with ticksPerFrame 3 the step changes on the fourth call.
        elapsedTicks++;
        if (elapsedTicks > ticksPerFrame) {
            frameStep++;
            if (frameStep >= frameTotal) {
                // A non-looping animation sets the ended bit and stays on its last step. paint
                // draws nothing while that bit is set.
                if ((flags & 0x2) == 0) {
                    flags |= 0x4;
                    frameStep--;
                    return;
                }
                frameStep = 0;
            }
            updateFrame();
        }
    }

    /**
     * Unknown ids are ignored. Ids 24 and 33 have no setter here and can only be read.
     */
    public final void setProperty(int propId, int value) {
        switch (propId) {
            case 0:
                setFrame(value);
                return;
            case 8:
                width = (short) value;
                return;
            case 9:
                height = (short) value;
                return;
            case 6:
                fontIndex = value;
                return;
            case 7:
                color = value;
                return;
            case 3:
                // The change is forwarded to each child except this object itself and the object
                // held in GameCanvas.objectLimit. This keeps a self-listing or limit entry from
                // being updated twice.
                flags = (short) (value != 0 ? flags | 0x20 : flags & ~0x20);
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != -1) {
                        if (children[i] != instanceId) {
                            if (GameCanvas.objectLimit == null
                                    || children[i] != GameCanvas.objectLimit.instanceId) {
                                GameCanvas.objects[children[i]].setProperty(propId, value);
                            }
                        }
                    }
                }
                return;
            case 22:
                flags = (short) (value == 1 ? flags | 0x80 : flags & ~0x80);
                return;
            case 4:
                int oldX = posX;
                // The value is relative to the HUD origin and is stored as an absolute position.
                // For example, with hudX 10, value 50 gives posX 60. If posX was 40, deltaX is 20,
                // and each child's relative x rises by 20 when bit 0x2000 is set.
                posX = GameCanvas.hudX + value;
                int deltaX = posX - oldX;
                originX = (short) posX;
                anchorX = (short) posX;
                if ((flags & 0x2000) != 0) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i] != -1) {
                            Sprite object = GameCanvas.objects[children[i]];
                            object.setProperty(4, object.getProperty(4) + deltaX);
                        }
                    }
                }
                return;
            case 5:
                int oldY = posY;
                // Same as property id 4, using hudY and the vertical position.
                posY = GameCanvas.hudY + value;
                int deltaY = posY - oldY;
                originY = (short) posY;
                anchorY = (short) posY;
                if ((flags & 0x2000) != 0) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i] != -1) {
                            Sprite object = GameCanvas.objects[children[i]];
                            object.setProperty(5, object.getProperty(5) + deltaY);
                        }
                    }
                }
                return;
            case 23:
                flags = (short) (value == 1 ? flags | 0x100 : flags & ~0x100);
                return;
            case 16:
                flags = (short) (value == 1 ? flags | 0x400 : flags & ~0x400);
                return;
            case 25:
                paintMode = value;
                return;
            case 2:
                // Every listed child is removed through GameCanvas.removeObject before entry 0 of
                // ids is reset and bit 0x1000 is cleared.
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != -1) {
                        Sprite object = GameCanvas.objects[children[i]];
                        GameCanvas.removeObject(object);
                    }
                }
                ids[0] = (short) value;
                counts[0] = 0;
                pendingLoads = 0;
                flags &= ~0x1000;
                return;
            case 21:
                // Resets entry 3 of the link arrays, then forwards to the children under the same
                // exclusions as property id 3.
                linkCount = 3;
                ids[3] = 0;
                counts[3] = 0;
                pendingLoads = 0;
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != -1) {
                        if (children[i] != instanceId) {
                            if (GameCanvas.objectLimit == null
                                    || children[i] != GameCanvas.objectLimit.instanceId) {
                                GameCanvas.objects[children[i]].setProperty(propId, value);
                            }
                        }
                    }
                }
                return;
            case 11:
                effectB = value;
                return;
            case 10:
                effectA = value;
                return;
            case 12:
                effectC = value;
                return;
            case 1:
                // The value is truncated to a short, and that truncated value is what children
                // receive when bit 0x2000 is set.
                extra = (short) value;
                if ((flags & 0x2000) != 0) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i] != -1) {
                            Sprite object = GameCanvas.objects[children[i]];
                            object.setProperty(1, extra);
                        }
                    }
                }
                return;
            case 27:
                flags = (short) (value != 0 ? flags | 0x1000 : flags & ~0x1000);
                return;
            case 26:
                flags = (short) (value != 0 ? flags | 0x800 : flags & ~0x800);
                return;
            case 31:
                textLine = value;
                return;
            case 29:
                layer = value;
                return;
            case 30:
                flags = (short) (value != 0 ? flags | 0x4000 : flags & ~0x4000);
                return;
            case 32:
                flags = (short) (value != 0 ? flags | 0x8000 : flags & ~0x8000);
                return;
            case 28:
                flags = (short) (value != 0 ? flags | 0x2000 : flags & ~0x2000);
                return;
            case 13:
                bandSize = value;
                return;
            case 14:
                effectKind = value;
                return;
            case 15:
                effectType = value;
                return;
            case 19:
                this.clipWidth = (short) value;
                return;
            case 20:
                this.clipHeight = (short) value;
                return;
            case 17:
                // Stored through a short cast, so values outside the short range wrap.
                this.clipOffsetX = (short) value;
                return;
            case 18:
                this.clipOffsetY = (short) value;
        }
    }

    /**
     * The reverse mapping of setProperty; unknown ids give 0. Positions are returned relative to
     * the HUD origin, the inverse of ids 4 and 5.
     */
    public final int getProperty(int propId) {
        switch (propId) {
            case 0:
                return frameNo;
            case 29:
                return layer;
            case 3:
                if ((flags & 0x20) != 0) {
                    return 1;
                }
                return 0;
            case 4:
                return posX - GameCanvas.hudX;
            case 5:
                return posY - GameCanvas.hudY;
            case 6:
                return fontIndex;
            case 7:
                return color;
            case 8:
                // For text, width and height come from the font (the width of the selected line
                // and the line height), not from the stored fields.
                if (type == TYPE_TEXT) {
                    return GameCanvas.fonts[fontIndex].getLineWidth(textLine);
                }
                return width;
            case 9:
                if (type == TYPE_TEXT) {
                    return GameCanvas.fonts[fontIndex].lineHeight;
                }
                return height;
            case 1:
                return extra;
            case 22:
                if ((flags & 0x80) != 0) {
                    return 1;
                }
                return 0;
            case 24:
                return tag;
            case 16:
                if ((flags & 0x400) != 0) {
                    return 1;
                }
                return 0;
            case 32:
                if ((flags & 0x8000) != 0) {
                    return 1;
                }
                return 0;
            case 19:
                return clipWidth;
            case 20:
                return clipHeight;
            case 17:
                return clipOffsetX;
            case 18:
                return clipOffsetY;
            case 11:
                return effectB;
            case 10:
                return effectA;
            case 12:
                return effectC;
            case 31:
                return textLine;
            case 13:
                return bandSize;
            case 33:
                return extraValue;
            case 14:
                return effectKind;
            case 15:
                return effectType;
        }
        return 0;
    }

    public final void paint(Graphics g) {
        switch (type) {
            case TYPE_RECT:
                // paintMode 0 fills the rectangle. Any other value outlines it, and the width - 1
                // and height - 1 make the outline cover the same pixels as the fill.
                if (paintMode == 0) {
                    g.setColor(color);
                    g.fillRect(posX, posY, width, height);
                    return;
                }

                g.setColor(color);
                g.drawRect(posX, posY, width - 1, height - 1);
                return;

            case TYPE_TEXT:
                // textLine selects the text. A negative value draws nothing.
                if (textLine >= 0) {
                    // The clip is set to the HUD or play area and is still set after the text is
                    // drawn.
                    if (GameCanvas.showNamePanel) {
                        g.setClip(GameCanvas.hudX, GameCanvas.hudY, GameCanvas.hudWidth, GameCanvas.hudHeight);
                    } else {
                        g.setClip(GameCanvas.playX, GameCanvas.playY, GameCanvas.playWidth, GameCanvas.playHeight);
                    }

                    if (clipWidth != 0 && (flags & 32768) != 0) {
                        GameCanvas.fonts[fontIndex].pushAlign(Graphics.HCENTER);
                    }

                    // The line limit in RichTextBox is temporarily set to this sprite's height and
                    // restored after drawing.
                    int savedMaxLines = RichTextBox.maxLines;
                    RichTextBox.maxLines = height;
                    // With no clip width and text running past the screen edge, the width is cut
                    // to what remains. For example, screenWidth 240, posX 200 and width 60 give
                    // 40. Otherwise clipWidth is used.
                    int textWidth = posX + width > GameCanvas.screenWidth && clipWidth == 0 ? GameCanvas.screenWidth - posX : clipWidth;
                    GameCanvas.fonts[fontIndex].drawLineInWidth(g, posX, posY, textWidth, textLine, 0);
                    RichTextBox.maxLines = savedMaxLines;
                    GameCanvas.fonts[fontIndex].popAlign();
                }
                return;
            case TYPE_IMAGE:
                // Nothing is drawn while the image is not loaded, when there is no sprite, or
                // after a non-looping animation has ended.
                if (GameCanvas.images[imageIndex] == null) {
                    return;
                }
                if (spriteIndex < 0 || (flags & 0x4) != 0) {
                    return;
                }

                // The constructor sets clipWidth and clipHeight to 32, so by default this clipping
                // applies whenever bit 0x4000 is set and bit 0x200 is clear. The previous clip is
                // saved and restored around the draw.
                if ((flags & 0x4000) != 0 && (flags & 0x200) == 0
                        && (clipOffsetX != 0 || clipOffsetY != 0 || clipWidth != 0 || clipHeight != 0)) {
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    g.setClip(posX + clipOffsetX, posY + clipOffsetY, clipWidth, clipHeight);
                    // Anchored TOP | LEFT: the step's offsets from posX and posY give the top-left
                    // corner.
                    ImageDrawer.drawAnchoredImage(g, GameCanvas.images[imageIndex], posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.LEFT);
                    g.setClip(clipX, clipY, clipW, clipH);
                } else {
                    ImageDrawer.drawAnchoredImage(g, GameCanvas.images[imageIndex], posX + offsetX, posY + offsetY, Graphics.TOP | Graphics.LEFT);
                }
                return;
        }
    }
}
