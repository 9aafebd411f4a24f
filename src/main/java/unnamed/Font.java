package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A bitmap font, read from a .ssf file:
 * byte glyph height (lineHeight), byte lineGap, byte first character, byte glyph count n,
 * n bytes: the width of each glyph (at most 8),
 * n * lineHeight bytes: each glyph's rows from the top, the leftmost pixel in bit 7.
 * The glyphs stand side by side in one image for each style (0 plain, 1 a speaker's name);
 * a glyph advances the pen by its width and one pixel. Anchors are MIDP's.
 */
public final class Font
{
	private static final int[][] INKS = { { 0xFFFFFF }, { 0xFFE070 } };
	public int lineHeight;
	public int lineGap;
	private int first;
	private int[] widths;
	private int[] offsets;
	private Image[] images;
	private int style;
	
	/**
	 * One ink per style, each taken from inks[s][0] as 0xRRGGBB; null uses INKS (0xFFFFFF plain,
	 * 0xFFE070 for a name).
	 */
	public Font(byte[] data, int[][] colours)
	{
		final int[][] inks = colours == null ? INKS : colours;
		final int count = data[3];
		lineHeight = data[0];
		lineGap = data[1];
		first = data[2];
		widths = new int[count];
		// offsets[i] is glyph i's x in the strip, and offsets[count] is the strip width. Widths 3,
		// 5, 2 give 0, 3, 8, 10.
		offsets = new int[count + 1];
		
		for (int i = 0; i < count; ++i)
		{
			widths[i] = data[4 + i];
			offsets[i + 1] = offsets[i] + widths[i];
		}
		
		final int stripWidth = offsets[count];
		// Reused for every style without clearing; the glyph loops write every pixel of the strip
		// on each pass.
		final int[] pixels = new int[stripWidth * lineHeight];
		images = new Image[inks.length];
		
		for (int s = 0; s < inks.length; ++s)
		{
			for (int i = 0; i < count; ++i)
			{
				for (int y = 0; y < lineHeight; ++y)
				{
					final int bits = data[4 + count + i * lineHeight + y];
					
					for (int x = 0; x < widths[i]; ++x)
					{
						// Shifting by x brings column x into bit 7. Set bits become opaque ink;
						// clear ones become fully transparent.
						pixels[y * stripWidth + offsets[i] + x] = (bits << x & 0x80) != 0 ? 0xFF000000 | inks[s][0] : 0;
					}
				}
			}
			
			images[s] = Image.createRGBImage(pixels, stripWidth, lineHeight, true);
		}
	}
	
	public final void setStyle(int s)
	{
		style = s;
	}
	
	private int glyph(char c)
	{
		final int i = c - first;
		// Characters outside the font's range are drawn as '?'.
		return i >= 0 && i < widths.length ? i : '?' - first;
	}
	
	// how far a character moves the pen
	private int advance(char c)
	{
		// The gap pixel is counted after every character, the last one too: "A B" with widths 3,
		// 2, 3 measures 4 + 3 + 4 = 11.
		return widths[glyph(c)] + 1;
	}
	
	public final int measure(char[] text)
	{
		return measure(text, 0, text.length);
	}
	
	private int measure(char[] text, int start, int end)
	{
		int width = 0;
		
		for (int i = start; i < end; ++i)
		{
			width += advance(text[i]);
		}
		
		return width;
	}
	
	public final void drawString(Graphics g, char[] text, int x, int y, int anchor)
	{
		drawLine(g, text, 0, text.length, x, y, anchor);
	}
	
	// Each glyph sets its own clip and is cut from the style's glyph image
	private void drawLine(Graphics g, char[] text, int start, int end, int x, int y, int anchor)
	{
		// Centering and right alignment use the measured width, trailing gap included.
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= measure(text, start, end) / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= measure(text, start, end);
		}
		
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= lineHeight / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= lineHeight;
		}
		
		for (int i = start; i < end; ++i)
		{
			final int index = glyph(text[i]);
			// Each glyph replaces the caller's clip, which is not restored afterwards.
			g.setClip(x, y, widths[index], lineHeight);
			g.drawImage(images[style], x - offsets[index], y, Graphics.TOP | Graphics.LEFT);
			x += widths[index] + 1;
		}
	}
	
	public final void drawClipped(Graphics g, char[] text, int x, int y, int anchor, int maxWidth)
	{
		int end = 0;
		int width = 0;
		
		// Keeps only whole characters whose advances fit within maxWidth.
		while (end < text.length && width + advance(text[end]) <= maxWidth)
		{
			width += advance(text[end++]);
		}
		
		drawLine(g, text, 0, end, x, y, anchor);
	}
	
	// One entry per line: its first character << 16 | the character after its last
	public final int[] wrap(char[] text, int width)
	{
		// Start and end share one int, 16 bits each, so offsets above 65535 would not survive the
		// packing.
		int[] lines = new int[8];
		int count = 0;
		int start = 0;
		
		while (start < text.length)
		{
			int end = start;
			int lastSpace = -1;
			int lineWidth = 0;
			
			while (end < text.length)
			{
				final int advance = advance(text[end]);
				
				if (text[end] == ' ')
				{
					lastSpace = end;
				}
				
				// end > start lets a line take at least one character even when that is wider than
				// the width, so every line advances.
				if (lineWidth + advance > width && end > start)
				{
					break;
				}
				
				lineWidth += advance;
				++end;
			}
			
			// A line cut before the text's end goes back to its last space after start. A space
			// that did not fit counts too. With no such space, the word is cut at the width.
			if (end < text.length && lastSpace > start)
			{
				end = lastSpace;
			}
			
			if (count == lines.length)
			{
				final int[] grown = new int[count * 2];
				System.arraycopy(lines, 0, grown, 0, count);
				lines = grown;
			}
			
			lines[count++] = start << 16 | end;
			start = end;
			
			// Spaces after a break belong to no line; the next line starts at its first non-space.
			while (start < text.length && text[start] == ' ')
			{
				++start;
			}
		}
		
		final int[] result = new int[count];
		System.arraycopy(lines, 0, result, 0, count);
		return result;
	}
	
	// Wraps the text to w and places the block in the box by the anchor
	public final void drawWrapped(Graphics g, char[] text, int x, int y, int w, int h, int anchor)
	{
		final int[] lines = wrap(text, w);
		// Gaps lie only between lines: three lines of height 7 with gap 2 take 3 * 9 - 2 = 25.
		final int blockHeight = lines.length * (lineHeight + lineGap) - lineGap;
		
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y += (h - blockHeight) / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y += h - blockHeight;
		}
		
		drawScrolledLines(g, text, lines, x, y, w, anchor, 0, lines.length);
	}
	
	public final void drawScrolled(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int firstLine, int lineCount)
	{
		drawScrolledLines(g, text, wrap(text, w), x, y, w, anchor, firstLine, lineCount);
	}
	
	// Draws lineCount lines from firstLine down from y, each placed across the width w by the anchor
	public final void drawScrolledLines(Graphics g, char[] text, int[] lines, int x, int y, int w, int anchor, int firstLine, int lineCount)
	{
		// The horizontal anchor point within the width w. Only the horizontal anchor is passed on,
		// because y already steps line by line.
		final int lineX = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
		
		for (int i = firstLine; i < firstLine + lineCount && i < lines.length; ++i)
		{
			drawLine(g, text, lines[i] >>> 16, lines[i] & 0xFFFF, lineX, y, anchor & (Graphics.HCENTER | Graphics.RIGHT));
			y += lineHeight + lineGap;
		}
	}
}
