/*
 * Checks RichTextBox with a font whose glyphs are 6 pixels wide: measuring, variable expansion,
 * wrapping, drawing, alignment and inline images. The variable and image tables used here are
 * static and shared by every box.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test strings file /lines.bin: line 0 is the font's character order (printable ASCII, as in
 * /strings.bin), then "AB CD", "X" var0 "Y", var0 var1, "A" image0 "B", "AAAA AAAA AAAA" and
 * 0x01 0x0b "Z" 0x01. Every glyph and the space are 6 pixels wide, lines 10 high.
 */
public class TextTest {
    static RichTextBox box;

    @BeforeClass
    public static void start() {
        Emulator.start();
        box = new RichTextBox(1, "/font.bin");
        box.loadLines("/lines.bin", 0);
        // Inline image code 0 is mapped to image 0, which is loaded here directly rather than left
        // to the loop.
        RichTextBox.imageIds[0] = 0;
        GameCanvas.loadImage(0);
    }

    @Test
    public void linesAreMeasuredWrappedAndDrawn() {
        assertEquals("AB CD", box.getLine(1));
        // Five 6-pixel characters give 30; "AB" gives 12.
        assertEquals(30, box.getLineWidth(1));
        assertEquals(12, box.measureWidth(new StringBuffer("AB")));
        RichTextBox.setVariable(0, "QQ");
        assertEquals("QQ", RichTextBox.getVariable(0).toString());
        // X, "QQ" and Y make four characters, 24 pixels; with the number 7 in place of "QQ" there
        // are three, 18 pixels.
        assertEquals(24, box.getLineWidth(2));
        RichTextBox.setVariableInt(0, 7);
        assertEquals(18, box.getLineWidth(2));
        // A, the 16-wide image 0 and B give 6 + 16 + 6 = 28.
        assertEquals(28, box.getLineWidth(4));
        // At 60 pixels ten characters fit: "AAAA AAAA " measures 54 without its last space, and
        // the rest starts at char 10, 24 wide.
        assertArrayEquals(new int[] {2, 0, 54, 10, 24}, box.layoutLine(true, 5, 60, 1, 0));

        Image img = SpriteTest.blank();
        Graphics g = img.getGraphics();
        box.drawLine(g, 0, 0, 1);
        // A covers x 0 to 5 and B covers 6 to 11; the space starts at 12, and D ends at 29, ten
        // rows tall.
        assertEquals(0xffffff, Emulator.pixel(img, 11, 0));
        assertEquals(0, Emulator.pixel(img, 12, 0));
        assertEquals(0xffffff, Emulator.pixel(img, 29, 9));
        assertEquals(0, Emulator.pixel(img, 30, 0));
        box.drawText(g, 0, 60, new StringBuffer("A"));
        assertEquals(0xffffff, Emulator.pixel(img, 5, 60));
        assertEquals(0, Emulator.pixel(img, 6, 60));

        RichTextBox other = new RichTextBox(1, "/font.bin");
        other.assignFromLine(box, 1);
        assertEquals("AAAA AAAA AAAA", other.getLine(5));
        // "X7Y" has no glyph in the character order "AB CD".
        assertEquals(0, other.getLineWidth(2));
    }

    @Test
    public void alignmentShiftsEachLineByItsWidth() {
        Image img = SpriteTest.blank();
        Graphics g = img.getGraphics();
        box.pushAlign(Graphics.RIGHT);
        box.drawLineInWidth(g, 240, 20, 240, 1, 0);
        box.popAlign();
        assertEquals(Graphics.LEFT, box.align);
        // Right-aligned at 240, the 30-wide line spans x 210 to 239.
        assertEquals(0xffffff, Emulator.pixel(img, 239, 20));
        assertEquals(0, Emulator.pixel(img, 209, 20));
        assertEquals(0xffffff, Emulator.pixel(img, 210, 20));

        box.pushAlign(Graphics.HCENTER);
        box.drawLine(g, 120, 40, 1);
        box.popAlign();
        // Centred on 120, it spans 105 to 134, 15 pixels either side.
        assertEquals(0, Emulator.pixel(img, 104, 40));
        assertEquals(0xffffff, Emulator.pixel(img, 105, 40));
        assertEquals(0xffffff, Emulator.pixel(img, 134, 40));
        assertEquals(0, Emulator.pixel(img, 135, 40));
    }

    @Test(timeout = 5000)
    public void wordsWrapAtSpacesAndALongWordIsCut() {
        // Each block of 5 lines: its start and its widest line.
        assertArrayEquals(new int[] {2, 0, 60, 50, 60}, box.layoutLine(true, 0, 60, 5, 0));
        // The space that ends a line is not counted in its width.
        assertArrayEquals(new int[] {2, 0, 54, 10, 24}, box.layoutLine(true, 5, 59, 1, 0));
        // At 53 pixels, "AAAA AAAA" (54) no longer fits, so each word is its own line, starting at
        // chars 0, 5 and 10.
        assertArrayEquals(new int[] {3, 0, 24, 5, 24, 10, 24}, box.layoutLine(true, 5, 53, 1, 0));
        // An image wider than the box gets a line of its own: "A", the 16-wide image from char 1,
        // then "B" from char 4.
        assertArrayEquals(new int[] {3, 0, 6, 1, 16, 4, 6}, box.layoutLine(true, 4, 10, 1, 0));
    }

    @Test
    public void variableCodesNextToEachOtherAreAllExpanded() {
        RichTextBox.setVariable(0, "A");
        RichTextBox.setVariable(1, "BB");
        // A and BB side by side give three characters, 18 pixels.
        assertEquals(18, box.getLineWidth(3));
        // An index of 10 or more drops the code; a lone code at the end is removed.
        assertEquals(6, box.getLineWidth(6));
    }

    @Test
    public void aTallInlineImageLowersTheTextOfItsLine() {
        Image img = SpriteTest.blank();
        // The image takes a second line of the line limit.
        RichTextBox.maxLines = 2;
        box.drawLine(img.getGraphics(), 0, 100, 4);
        // The limit is put back because every box shares it.
        RichTextBox.maxLines = 1;
        // The 16-high image sits at the top; the 10-high glyphs share its bottom.
        assertEquals(0xffffff, Emulator.pixel(img, 6, 100));
        assertEquals(0xffffff, Emulator.pixel(img, 21, 115));
        assertEquals(0, Emulator.pixel(img, 0, 105));
        // A's glyph starts at row 106, so its bottom row, 115, matches the image's bottom row.
        assertEquals(0xffffff, Emulator.pixel(img, 0, 106));
        // B follows the image at x 22 and ends at 27.
        assertEquals(0xffffff, Emulator.pixel(img, 22, 115));
        assertEquals(0, Emulator.pixel(img, 28, 115));
    }
}
