/*
 * Draws and measures text lines with a bitmap font. The constructor reads a glyph table from a
 * resource and takes its image from GameCanvas, and loadLines reads a count-prefixed list of UTF
 * strings. Before a line is measured or drawn it is copied into the shared static workBuffer,
 * where each 0x01 code followed by an index is replaced by that variable's text, and each 0x02
 * code with its next two chars embeds an image. Layout is layered: measureWord scans one word,
 * measureSegment packs words into a line, wrapText counts lines into blocks, collectBreaks records
 * block offsets and widths, and drawWrapped blits them. initBuffers must run before any variable
 * or layout call, and the static scratch arrays are overwritten by every call on any instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextBox {

	/**
	 * Scratch for collectBreaks: the first start offset, then alternating width and next-start
	 * entries; null until initBuffers allocates 400 ints.
	 */
	private static int[] breaks = null;
	private int imageIndex;
	/**
	 * Column and row of each glyph in the font image. The stored offset is folded into rows one
	 * lineHeight tall, so with an image 128 wide, offset 300 gives column 44 and row 2*lineHeight.
	 */
	private short[] glyphCol;
	private short[] glyphRow;
	private byte[] glyphWidths;
	private short charSpacing;
	public int lineHeight = 0;
	public String[] lines;
	public boolean[] hasCodes;
	/**
	 * Ten text buffers substituted for 0x01 codes; null until initBuffers, so the variable setters
	 * fail before it.
	 */
	private static StringBuffer[] variables;
	/**
	 * Maps the id char of a 0x02 code to an index into GameCanvas.images.
	 */
	public static int[] imageIds = new int[10];
	private int charCount = 0;
	/**
	 * Static cap on lines drawn by drawWrapped, shared by all instances; lines taken up by tall
	 * images count against it.
	 */
	public static int maxLines = 1;
	public int lineIndex = -1;
	public String currentText = null;
	public int spaceCharWidth = 0;
	public int noBreakSpaceCharWidth = 0;
	public static StringBuffer workBuffer = new StringBuffer();
	public boolean loaded = false;
	public int align = Graphics.LEFT;
	/**
	 * Holds a single level only: a second pushAlign before popAlign loses the first saved value.
	 */
	public int savedAlign = Graphics.LEFT;
	/**
	 * When true, a space ends a word with reason 1 instead of 0 and leading spaces are not
	 * skipped.
	 */
	private static boolean wrapOnSpace = false;
	/**
	 * Output of measureWord: stop index, width with the stop char, width without it, reason code,
	 * tallest height.
	 */
	private static int[] wordMetrics = new int[5];
	private static int[] pageResult = new int[2];
	/**
	 * Output of measureSegment: line start, next start (twice), width, last reason, line height.
	 */
	private static int[] segmentMetrics = new int[6];
	/**
	 * Returned by collectBreaks when allocate is false, so it must be used before the next such
	 * call and holds at most 199 entries.
	 */
	private static int[] breakScratch = new int[200];

	public static void initBuffers()
	{
		variables = new StringBuffer[10];

		for(int i = 0; i < 10; i++)
		{
			variables[i] = new StringBuffer();
		}

		breaks = new int[400];
	}

	/**
	 * Font resource layout: one skipped byte, unsigned glyph count, unsigned line height, signed
	 * space and no-break-space widths, signed char spacing, then per glyph a width byte and a
	 * short sheet offset. A missing or truncated resource ends loading silently, leaving the
	 * arrays partly filled or null.
	 */
	public RichTextBox(int imgIndex, String fontPath)
	{
		InputStream stream = null;
		DataInputStream dataStream = null;

		try
		{
			this.imageIndex = imgIndex;
			GameCanvas.loadImage(this.imageIndex);
			Image img = GameCanvas.images[this.imageIndex];
			int imgWidth = img.getWidth();
			stream = getClass().getResourceAsStream(fontPath);

			if (stream == null)
			{
				throw new IOException();
			}

			dataStream = new DataInputStream(stream);
			dataStream.readByte();
			this.charCount = dataStream.readByte() & 0xFF;
			this.lineHeight = dataStream.readByte() & 0xFF;
			this.spaceCharWidth = dataStream.readByte();
			this.noBreakSpaceCharWidth = dataStream.readByte();
			this.charSpacing = (short)dataStream.readByte();

			// 5 extra slots without a glyph image
			int totalSlots = this.charCount + 5;
			this.charCount = totalSlots;
			this.glyphCol = new short[totalSlots];
			this.glyphRow = new short[totalSlots];
			this.glyphWidths = new byte[totalSlots];

			for (int i = 0; i < this.charCount - 5; i++)
			{
				this.glyphWidths[i] = dataStream.readByte();
				// glyphRow starts at zero in the new array and gains lineHeight each time the
				// column is reduced by the image width.
				for (this.glyphCol[i] = dataStream.readShort(); this.glyphCol[i] >= imgWidth; this.glyphRow[i] += this.lineHeight)
				{
					this.glyphCol[i] -= imgWidth;
				}
			}

			int basePos = this.charCount - 5;
			// Besides the two widths set below, these slots keep width 0 and position -1, so
			// drawWrapped never blits them.
			for (int i = 0; i < 5; i++)
			{
				this.glyphWidths[basePos + i] = 0;
				this.glyphCol[basePos + i] = -1;
				this.glyphRow[basePos + i] = -1;
			}

			// Glyphs are looked up by position in currentText. If the selected line is exactly as
			// long as the font's glyph count, the appended space and U+00A0 fall on these two
			// slots and take spaceCharWidth and noBreakSpaceCharWidth as their widths. The newline
			// then falls on the next slot and has width 0.
			this.glyphWidths[basePos++] = (byte)this.spaceCharWidth;
			this.glyphWidths[basePos] = (byte)this.noBreakSpaceCharWidth;
		}
		catch(IOException ignore) {}
		finally
		{
			try
			{
				if(stream != null)
				{
					stream.close();
					stream = null;
				}
			}
			catch(IOException ignore) {}

			try
			{
				if(dataStream != null)
				{
					dataStream.close();
					dataStream = null;
				}
			}
			catch(IOException ignore) {}
		}
	}

	public final void loadLines(String filePath, int lineNum)
	{
		InputStream stream = null;
		DataInputStream dataStream = null;
		// Cleared first so a failed read leaves lines null; loaded still becomes true below either
		// way.
		this.lines = null;

	    try
		{
	    	stream = getClass().getResourceAsStream(filePath);

	    	if (stream == null)
			{
				throw new IOException();
			}

	    	dataStream = new DataInputStream(stream);
	    	short lineCount = dataStream.readShort();

			this.lines = new String[lineCount];
			this.hasCodes = new boolean[lineCount];

			for (int i = 0; i < lineCount; i++)
			{
				this.lines[i] = dataStream.readUTF();
				// The expansion itself happens in workBuffer and is discarded; only the flag is
				// kept, so later calls re-expand just the lines whose flag is true.
				this.hasCodes[i] = this.expandCodes(this.lines[i]);
			}

			// lineNum must be below the line count read above.
			selectLine(lineNum);
	    }
		catch(IOException ignore) {}
	    finally
		{
	    	try
			{
	    		if(stream != null)
				{
	    			stream.close();
	    			stream = null;
	    		}
			}
			catch(IOException ignore) {}

	    	try
			{
	    		if(dataStream != null)
				{
	    			dataStream.close();
	    			dataStream = null;
	    		}
			}
			catch(IOException ignore) {}
		}

	    this.loaded = true;
	}

	// The selected line serves as the glyph lookup string
	private void selectLine(int lineNum)
	{
		this.lineIndex = lineNum;
		workBuffer.setLength(0);
		workBuffer.append(this.lines[this.lineIndex]);
		workBuffer.append(' ');
		workBuffer.append((char)0xA0);
		workBuffer.append('\n');
		// For line "AB", currentText is "AB", space, U+00A0 and a newline; 'B' is found at index 1
		// and uses glyphWidths[1]. A char absent from this string gets no width and is skipped
		// when drawing.
		this.currentText = workBuffer.toString();
	}

	private void copyFrom(RichTextBox src)
	{
		// The arrays are shared by reference with src; glyph data stays this box's own.
		this.lines = src.lines;
		this.hasCodes = src.hasCodes;
		this.loaded = true;
	}

	/**
	 * Lets one loaded set of lines be drawn with this box's font, using lineNum as this box's
	 * glyph lookup line.
	 */
	public final void assignFromLine(RichTextBox src, int lineNum)
	{
		this.copyFrom(src);
		this.selectLine(lineNum);
	}

	public final String getLine(int index)
	{
		if(!this.loaded)
		{
			return null;
		}
		return this.lines[index];
	}

	public static void setVariable(int index, String value)
	{
		variables[index].setLength(0);
		variables[index].append(value);
	}

	public static StringBuffer getVariable(int index)
	{
		return variables[index];
	}

	public static void setVariableInt(int index, int value)
	{
		variables[index].setLength(0);
		variables[index].append(value);
	}

	public final void pushAlign(int newAlign)
	{
		savedAlign = this.align;
		this.align = newAlign;
	}

	public final void popAlign()
	{
		this.align = savedAlign;
	}

	private boolean expandCodes(String line)
	{
		workBuffer.setLength(0);
		workBuffer.append(line);
		return this.expandVariables(workBuffer);
	}

	/**
	 * Returns true if any 0x01 code was found. The two chars after a 0x02 are skipped so image ids
	 * are never read as codes.
	 */
	private static boolean expandVariables(StringBuffer text)
	{
		boolean found = false;

		for(int i = 0; i < text.length(); i++)
		{
			char ch;
			if((ch = text.charAt(i)) == 0x02)
			{
				i++;
				i++;
			}
			if(ch == 0x01)
			{
				if(i + 1 >= text.length())
				{
					// A lone 0x01 at the very end is removed with nothing inserted.
					text.deleteCharAt(i);
					return found;
				}

				char varIndex = text.charAt(i + 1);
				text.delete(i, i + 2);

				// An index of 10 or more drops the two code chars and inserts nothing.
				if(varIndex < 10)
				{
					// Inserting back to front at the same position leaves the text in order. With
					// variable 0 holding "xy", "a", 0x01, 0, "b" becomes "axyb" and scanning
					// resumes at 'b'.
					for(int j = variables[varIndex].length() - 1; j >= 0; j--)
					{
						text.insert(i, variables[varIndex].charAt(j));
					}

					i += variables[varIndex].length();
				}

				// The char after the code, or after the inserted text, is examined next.
				i--;
				found = true;
			}
		}

		return found;
	}

	/**
	 * Scans from startPos to the next break. result[0] is the index of the last char consumed;
	 * reason 0 is a space or zero-width space, 1 a forced break or image, 4 a newline, 5 the end
	 * of the text. A maxWidth of zero or less means no limit.
	 */
	private void measureWord(int[] result, StringBuffer text, int maxWidth, int startPos)
	{
		if(maxWidth <= 0)
		{
			maxWidth = Integer.MAX_VALUE;
		}

		int imageExtraWidth = 0;
		int savedHeight = this.lineHeight;
		result[4] = this.lineHeight;
		result[3] = 0;
		int lineWidth = 0;
		int cursorX = startPos;
		int charCount = 0;

		for(; cursorX < text.length(); cursorX++)
		{
			// Width before the current char and its spacing, so result[1] minus result[2] is the
			// stop char plus one spacing.
			result[2] = lineWidth;

			if(charCount > 0)
			{
				lineWidth += this.charSpacing;
			}

			charCount++;
			char ch;
			if((ch = text.charAt(cursorX)) == 0x02)
			{
				cursorX++;
				char imgIdChar = text.charAt(cursorX);
				cursorX++;
				Image img;
				if((img = GameCanvas.images[imageIds[imgIdChar]]) != null)
				{
					imageExtraWidth += img.getWidth();
					lineWidth += img.getWidth();

					// savedHeight keeps the earlier tallest height so an image pushed to the next
					// line does not raise this line.
					if(img.getHeight() > this.lineHeight && img.getHeight() > result[4])
					{
						savedHeight = result[4];
						result[4] = img.getHeight();
					}

					result[3] = 1;

					if(lineWidth > maxWidth)
					{
						result[4] = savedHeight;

						// An image that is not the first item moves to the next line with its
						// three code chars. The first one is kept, as an overflowing first char is.
						if(cursorX - 2 > startPos)
						{
							cursorX -= 3;
							lineWidth -= img.getWidth();

							if(charCount > 0)
							{
								lineWidth -= this.charSpacing;
							}
						}

						break;
					}
				}
			}
			else
			{
				int charIndex;
				if((charIndex = this.currentText.indexOf(ch)) >= 0)
				{
					lineWidth += this.glyphWidths[charIndex];

					if(ch == '\n')
					{
						result[3] = 4;
						break;
					}
					else if(" \u200B".indexOf(ch) >= 0)
					{
						if(wrapOnSpace)
						{
							result[3] = 1;
							break;
						}
						else
						{
							result[3] = 0;
							break;
						}
					}
					else if("".indexOf(ch) >= 0)
					{
						result[3] = 1;
						break;
					}
					else if("".indexOf(ch) >= 0)
					{
						result[3] = 2;
						break;
					}
					else if(lineWidth <= maxWidth)
					{
						result[3] = 1;
					}
					else if(lineWidth > maxWidth)
					{
						if(imageExtraWidth > 0)
						{
							result[4] = savedHeight;
						}

						// Example with widths 8 and spacing 1 at maxWidth 20: 'a' gives 8, 'b' 17,
						// 'c' 26; cursorX steps back to 'b', width 17, and the caller resumes at
						// 'c'. A first char that alone overflows is kept so progress is always
						// made.
						if(cursorX > startPos)
						{
							cursorX--;
							lineWidth -= this.glyphWidths[charIndex];

							if(charCount > 0)
							{
								lineWidth -= this.charSpacing;
							}

							break;
						}

						result[3] = 1;
						break;
					}
				}
			}
		}

		result[0] = cursorX;
		result[1] = lineWidth;

		// Reaching the end overrides the reason with 5 and clears the trailing-char distinction.
		if(cursorX == text.length())
		{
			result[3] = 5;
			result[2] = lineWidth;
		}
	}

	/**
	 * Packs words from startPos into one line until one overflows, a newline is consumed, or the
	 * text ends.
	 */
	private void measureSegment(int[] result, int maxWidth, StringBuffer text, int startPos)
	{
		if(maxWidth <= 0)
		{
			maxWidth = Integer.MAX_VALUE;
		}

		int wordCount = 0;
		int prevReturnType = -1;
		int lastCharWidth = 0;
		int trailingSpace = 0;
		int lineStart = startPos;
		int parseOffset = startPos;
		int segmentWidth = 0;
		result[5] = this.lineHeight;

		while(parseOffset < text.length() && parseOffset >= 0)
		{
			boolean addSpace = false;
			this.measureWord(wordMetrics, text, maxWidth, parseOffset);
			wordCount++;
			int breakPos = wordMetrics[0];
			int reason = wordMetrics[3];

			// Skip leading spaces
			if(!wrapOnSpace && breakPos == lineStart && reason == 0)
			{
				parseOffset++;
				lineStart++;
			}
			else
			{
				int withSpace = wordMetrics[1];
				int withoutSpace = wordMetrics[2];
				int deltaWidth = segmentWidth + withSpace;
				int deltaMin = segmentWidth + withoutSpace;
				int spaceWidth = withSpace - withoutSpace;
				if(segmentWidth > 0)
				{
					deltaWidth += this.charSpacing;
					deltaMin += this.charSpacing;
				}

				// A newline that fits is consumed with the line; one that does not stays to start
				// the next line.
				if(reason == 4)
				{
					if(deltaMin <= maxWidth)
					{
						if(wordMetrics[4] > result[5])
						{
							result[5] = wordMetrics[4];
						}

						parseOffset = breakPos;
						parseOffset++;
						segmentWidth = deltaMin;
					}

					trailingSpace = 0;
					break;
				}

				if(reason == 0)
				{
					// Example at maxWidth 30: segment 20, word 12 with its space and 8 without,
					// spacing 1, gives 33 and 29; the word is taken without the space and the line
					// ends at 29.
					if(deltaWidth > maxWidth)
					{
						// wordCount counts words measured. The first word is always taken even if
						// it is too wide, so an overlong word cannot stall the loop.
						if(deltaMin > maxWidth && wordCount != 1)
						{
							break;
						}

						parseOffset = breakPos;
						parseOffset++;
						segmentWidth = deltaMin;
						trailingSpace = 0;
						break;
					}

					addSpace = true;

					// Consecutive spaces add up so all of them are removed from the width below.
					if(prevReturnType == 0 && breakPos == parseOffset)
					{
						trailingSpace += spaceWidth;
					}
					else
					{
						trailingSpace = spaceWidth;
					}

					parseOffset = breakPos;
					parseOffset++;
					segmentWidth = deltaWidth;
				}
				else if(reason == 1)
				{
					if(deltaWidth > maxWidth && wordCount != 1)
					{
						break;
					}

					addSpace = true;
					parseOffset = breakPos;
					parseOffset++;
					segmentWidth = deltaWidth;
					trailingSpace = 0;
				}
				else if(reason == 2)
				{
					if(deltaWidth > maxWidth)
					{
						if(deltaMin > maxWidth && wordCount != 1)
						{
							break;
						}

						parseOffset = breakPos;
						parseOffset++;
						segmentWidth = deltaMin;
						trailingSpace = 0;
						break;
					}

					addSpace = true;
					parseOffset = breakPos;
					parseOffset++;
					segmentWidth = deltaWidth;
					trailingSpace = 0;
				}
				else if(reason == 5)
				{
					if(deltaMin > maxWidth && wordCount != 1)
					{
						break;
					}

					// No +1 here: breakPos is already the text length.
					parseOffset = breakPos;
					segmentWidth = deltaMin;
					trailingSpace = 0;
					break;
				}

				if(addSpace && wordMetrics[4] > result[5])
				{
					result[5] = wordMetrics[4];
				}

				prevReturnType = reason;
				lastCharWidth = spaceWidth;
			}
		}

		// The reported width excludes trailing spaces, which matters when lines are centred or
		// right aligned.
		if(prevReturnType == 0)
		{
			segmentWidth -= trailingSpace;
		}

		result[4] = prevReturnType;
		result[0] = lineStart;

		result[2] = parseOffset;
		result[1] = parseOffset;
		result[3] = segmentWidth;

		if(prevReturnType == 3)
		{
			result[3] += lastCharWidth;
		}
	}

	/**
	 * Returns the offset where the next block of linesPerColumn*columnCount lines starts, or -1 if
	 * the text ended, plus the widest line. It returns the shared pageResult array.
	 */
	private int[] wrapText(StringBuffer text, int maxWidth, int linesPerColumn, int columnCount, int startPos)
	{
		if(maxWidth <= 0)
		{
			maxWidth = Integer.MAX_VALUE;
		}

		int lineCount = 0;
		int maxLineWidth = 0;
		int lineLimit;
		int parseOffset = startPos;

		for(lineLimit = linesPerColumn * columnCount; parseOffset < text.length(); lineCount++)
		{
			// With several columns a newline at the start of a column is skipped so a column does
			// not open blank.
			if(text.charAt(parseOffset) == '\n' && columnCount > 1 && lineCount % columnCount == 0)
			{
				parseOffset++;
			}

			if(lineCount >= lineLimit)
			{
				pageResult[0] = parseOffset;
				pageResult[1] = maxLineWidth;
				return pageResult;
			}

			this.measureSegment(segmentMetrics, maxWidth, text, parseOffset);

			// Tall images count as extra lines: lineHeight 10 and height 25 leave 15, which adds
			// two lines.
			if(segmentMetrics[5] > this.lineHeight)
			{
				int heightRemaining = segmentMetrics[5] - this.lineHeight;
				while(heightRemaining > 0)
				{
					heightRemaining -= this.lineHeight;
					lineCount++;
				}
			}

			// With several columns a segment overflowing the block is not consumed, so the next
			// block starts with it.
			if(lineCount < lineLimit || columnCount == 1)
			{
				if(segmentMetrics[3] > maxLineWidth)
				{
					maxLineWidth = segmentMetrics[3];
				}

				parseOffset = segmentMetrics[2];
			}
		}

		pageResult[0] = -1;
		pageResult[1] = maxLineWidth;
		return pageResult;
	}

	public final int[] layoutLine(boolean allocate, int lineIndex, int maxWidth, int linesPerColumn, int startPos)
	{
		// Returns null before loading; otherwise the array layout is the one described in
		// collectBreaks.
		if(!this.loaded)
		{
			return null;
		}

		workBuffer.setLength(0);
		workBuffer.append(this.lines[lineIndex]);

		if(this.hasCodes[lineIndex])
		{
			expandVariables(workBuffer);
		}

		return collectBreaks(allocate, workBuffer, maxWidth, linesPerColumn, Integer.MAX_VALUE, startPos);
	}

	/**
	 * Returns count, then start and width pairs. Two blocks give breaks {0, 50, 17, 32} and the
	 * result {2, 0, 50, 17, 32}; empty text gives {1, 0, 0}. The maxLines parameter limits the
	 * passes, not drawn lines.
	 */
	private int[] collectBreaks(boolean allocate, StringBuffer text, int maxWidth, int linesPerColumn, int maxLines, int startPos)
	{
		if(maxWidth <= 0)
		{
			maxWidth = Integer.MAX_VALUE;
		}

		int breakCount = 0;
		int[] wrapResult = null;
		int lineCount = 0;
		int parseOffset = startPos;
		breaks[breakCount++] = parseOffset;
		// Each pass lays out up to linesPerColumn lines starting at parseOffset. The loop stops
		// when wrapText returns -1 (text ended). wrapResult then holds the width of the final
		// block, which is stored last.
		for(; linesPerColumn > 0 && lineCount < maxLines && (parseOffset = (wrapResult = this.wrapText(text, maxWidth, linesPerColumn, 1, parseOffset))[0]) >= 0; lineCount++)
		{
			breaks[breakCount++] = wrapResult[1];
			breaks[breakCount++] = parseOffset;
		}

		breaks[breakCount++] = wrapResult[1];
		int totalBreaks = breakCount;
		int[] returnArray;
		if(allocate)
		{
			returnArray = new int[totalBreaks + 1];
		}
		else
		{
			returnArray = breakScratch;
		}

		// Entries come in start and width pairs, so half their number is the block count.
		returnArray[0] = totalBreaks >> 1;

		for(int i = 0; i < totalBreaks; i++)
		{
			returnArray[i + 1] = breaks[i];
		}

		return returnArray;
	}

	public final void drawLine(Graphics g, int x, int yOffset, int lineIndex)
	{
		// When centred, x is the centre and the whole screen width is allowed; otherwise the width
		// runs from x to the screen edge.
		this.drawLineInWidth(g, x, yOffset, GameCanvas.screenWidth - ((this.align & Graphics.HCENTER) != 0 ? 0 : x), lineIndex, 0);
	}

	public final void drawLineInWidth(Graphics g, int x, int yOffset, int widthLimit, int lineIndex, int startPos)
	{
		if(!this.loaded)
		{
			return;
		}
		workBuffer.setLength(0);
		workBuffer.append(this.lines[lineIndex]);

		if(this.hasCodes[lineIndex])
		{
			expandVariables(workBuffer);
		}

		this.drawBuffer(g, x, yOffset, widthLimit, workBuffer, startPos);
	}

	public final void drawText(Graphics g, int x, int yOffset, StringBuffer text)
	{
		this.drawBuffer(g, x, yOffset, GameCanvas.screenWidth - ((this.align & Graphics.HCENTER) != 0 ? 0 : x), text, 0);
	}

	private void drawBuffer(Graphics g, int x, int yOffset, int widthConstraint, StringBuffer text, int startPos)
	{
		// With one line per block each break pair is one wrapped line, which drawWrapped uses as
		// start offset and width.
		int[] lineData = this.collectBreaks(false, text, widthConstraint, 1, Integer.MAX_VALUE, startPos);
		this.drawWrapped(g, x, yOffset, widthConstraint, text, 0, lineData);
	}

	/**
	 * Draws one line per iteration, from precomputed break pairs or, when none are given, by
	 * calling measureSegment on the fly.
	 */
	private void drawWrapped(Graphics g, int x, int yOffset, int widthLimit, StringBuffer text, int firstLine, int[] precomputedBreaks)
	{
		Image img = GameCanvas.images[this.imageIndex];
		int wrapWidth = widthLimit;

		if(widthLimit <= 0)
		{
			wrapWidth = Integer.MAX_VALUE;
		}

		int line = firstLine;
		int totalLines;
		if(precomputedBreaks == null)
		{
			totalLines = Integer.MAX_VALUE;
			line = 0;
		}
		else
		{
			totalLines = precomputedBreaks[0];
		}

		int extraLines = 0;
		int currentY = yOffset;
		int breakIndex = firstLine;
		for(; line - (precomputedBreaks == null ? 0 : firstLine) < totalLines; line++)
		{
			if(line - (precomputedBreaks == null ? 0 : firstLine) >= maxLines - extraLines)
			{
				return;
			}

			if(precomputedBreaks == null && breakIndex < text.length() && text.charAt(breakIndex) == '\n' && line == 0)
			{
				breakIndex++;
			}

			int lineCharStart;
			int lineCharEnd;

			if(precomputedBreaks == null)
			{
				this.measureSegment(segmentMetrics, wrapWidth, text, breakIndex);
				breakIndex = segmentMetrics[2];
				lineCharStart = segmentMetrics[0];
				lineCharEnd = segmentMetrics[1];
			}
			else
			{
				lineCharStart = precomputedBreaks[1 + (line << 1)];
				// A line ends where the next starts; the last runs to the end of the text.
				lineCharEnd = line + 1 < totalLines ? precomputedBreaks[1 + (line + 1 << 1)] : text.length();
			}

			int drawX = x;

			// Graphics.HCENTER and Graphics.RIGHT shift x left by half or all of the line width.
			if(precomputedBreaks == null && (this.align & Graphics.HCENTER) != 0)
			{
				drawX -= segmentMetrics[3] >> 1;
			}
			else if(precomputedBreaks == null && (this.align & Graphics.RIGHT) != 0)
			{
				drawX -= segmentMetrics[3];
			}

			if(precomputedBreaks != null && (this.align & Graphics.HCENTER) != 0)
			{
				// The entry after a line's start offset is that line's width.
				drawX -= precomputedBreaks[1 + (line << 1) + 1] >> 1;
			}
			else if(precomputedBreaks != null && (this.align & Graphics.RIGHT) != 0)
			{
				drawX -= precomputedBreaks[1 + (line << 1) + 1];
			}

			int extraHeight = 0;
			int centreImage = 0;

			// First pass: finds the tallest image so the glyph row can be pushed down before
			// anything is drawn.
			for(int imgCheck = lineCharStart; imgCheck < lineCharEnd; imgCheck++)
			{
				if(text.charAt(imgCheck) == 0x02)
				{
					imgCheck++;
					char imgIdChar = text.charAt(imgCheck);
					imgCheck++;
					char alignChar = text.charAt(imgCheck);
					Image checkImg;
					if((checkImg = GameCanvas.images[imageIds[imgIdChar]]) != null && checkImg.getHeight() > this.lineHeight)
					{
						int prevExtra = extraHeight;

						if((extraHeight = checkImg.getHeight() - this.lineHeight) < prevExtra)
						{
							extraHeight = prevExtra;
						}
						else
						{
							// The image that sets the largest extra height decides whether the
							// line is centred on it.
							centreImage = alignChar == 0x02 ? 1 : 0;
						}
					}
				}
			}

			if(extraHeight > 0)
			{
				// The extra height is counted in whole lines, kept in extraLines, against the static
				// maxLines limit.
				int extraLinesNeeded = 0;
				int heightLeft = extraHeight;

				while(heightLeft > 0)
				{
					heightLeft -= this.lineHeight;
					extraLinesNeeded++;
				}

				// A line whose image would need more rows than remain under maxLines is not drawn
				// and drawing stops.
				if(line >= maxLines - extraLines - extraLinesNeeded)
				{
					return;
				}

				extraLines += extraLinesNeeded;
			}

			int drawY = currentY + (centreImage != 0 ? extraHeight >> 1 : extraHeight);

			for(int ci = lineCharStart; ci < lineCharEnd; ci++)
			{
				char ch;

				if((ch = text.charAt(ci)) == 0x02)
				{
					ci++;
					char imgIdChar = text.charAt(ci);
					ci++;
					char alignChar = text.charAt(ci);
					Image drawImg;

					if((drawImg = GameCanvas.images[imageIds[imgIdChar]]) == null)
					{
						continue;
					}

					int imageHeightDiff = drawImg.getHeight() - this.lineHeight;
					// Align char 0x02 centres the image on the glyph row; other values except 0x01
					// align its bottom with the row. With lineHeight 10 and an image 30 high, both
					// cases put its top at the line's original y.
					int drawYOffset = alignChar == 0x01 ? drawY + imageHeightDiff : (alignChar == 0x02 ? drawY + (this.lineHeight - drawImg.getHeight() >> 1) : drawY + this.lineHeight - drawImg.getHeight());
					GameCanvas.drawImageClipped(g, drawImg, drawX, drawYOffset, drawImg.getWidth(), drawImg.getHeight(), 0, 0);
					drawX += drawImg.getWidth();
				}
				else
				{
					int charIndex;

					if((charIndex = this.currentText.indexOf(ch)) < 0)
					{
						continue;
					}

					// Slots with width 0 or position -1 advance x without drawing.
					if(this.glyphWidths[charIndex] > 0 && (this.glyphCol[charIndex] >= 0 || this.glyphRow[charIndex] >= 0))
					{
						// A soft hyphen is only drawn at the end of a line
						if("\u00AD".indexOf(ch) >= 0 && ci != lineCharEnd - 1)
						{
							continue;
						}

						GameCanvas.drawImageClipped(g, img, drawX, drawY, this.glyphWidths[charIndex], this.lineHeight, this.glyphCol[charIndex], this.glyphRow[charIndex]);
					}

					// Matches measureWord, which adds spacing between chars, so drawn width agrees
					// with measured width.
					drawX += this.glyphWidths[charIndex] + this.charSpacing;
				}
			}

			// The next line starts below the glyph row; centred lines also add the lower half of
			// the image's extra height.
			currentY = centreImage != 0 ? drawY + (this.lineHeight + (extraHeight >> 1)) : drawY + this.lineHeight;
		}
	}

	/**
	 * Returns 0 before loading. Measures without a width limit, so only the part before the first
	 * newline counts.
	 */
	public final int getLineWidth(int lineIndex)
	{
		if(!this.loaded)
		{
			return 0;
		}

		workBuffer.setLength(0);
		workBuffer.append(this.lines[lineIndex]);

		if(this.hasCodes[lineIndex])
		{
			expandVariables(workBuffer);
		}

		return this.measureWidth(workBuffer);
	}

	public final int measureWidth(StringBuffer text)
	{
		// A maxWidth of 0 means unlimited; the result excludes trailing spaces and stops at the
		// first newline.
		this.measureSegment(segmentMetrics, 0, text, 0);
		return segmentMetrics[3];
	}
}
