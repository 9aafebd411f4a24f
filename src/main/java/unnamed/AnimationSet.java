package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A set of animations, read from a .lqa file (big-endian):
 * short n, n bytes: a PNG that holds every frame;
 * byte frame count, for each frame 6 bytes: x, y, width, height in the PNG, then the point of
 * the frame (from its top left) that is placed on the position it is drawn at;
 * byte animation count, for each animation: byte step count, for each step: byte frame, short milliseconds.
 */
public final class AnimationSet
{
	private Image sheet;
	private int[] frames;
	private int[][] steps;
	
	/**
	 * Reads the layout described above in order. The PNG is decoded straight from the array at
	 * offset 2, just past its length, then skipped in the stream so reading goes on at the frame
	 * count.
	 */
	public AnimationSet(byte[] data)
	{
		try
		{
			final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			final int imageLength = in.readUnsignedShort();
			sheet = Image.createImage(data, 2, imageLength);
			in.skip(imageLength);
			// Six values per frame: x, y, width and height in the sheet, then the point's x and y.
			// Frame f starts at index f * 6.
			frames = new int[in.readUnsignedByte() * 6];
			
			for (int i = 0; i < frames.length; ++i)
			{
				frames[i] = in.readUnsignedByte();
			}
			
			steps = new int[in.readUnsignedByte()][];
			
			for (int a = 0; a < steps.length; ++a)
			{
				// Two values per step: the frame at even indices, its duration in milliseconds at
				// odd ones.
				steps[a] = new int[in.readUnsignedByte() * 2];
				
				for (int i = 0; i < steps[a].length; i += 2)
				{
					steps[a][i] = in.readUnsignedByte();
					steps[a][i + 1] = in.readUnsignedShort();
				}
			}
		}
		catch (IOException e)
		{
			// A short or truncated file surfaces here as an unchecked exception.
			throw new RuntimeException(e.toString());
		}
	}
	
	// Draws the frame that the animation shows at that time, clipped to the frame itself
	public final void draw(Graphics g, int animation, long time, int x, int y, boolean loop, int flags)
	{
		final int[] animationSteps = steps[animation];
		int total = 0;
		
		for (int i = 1; i < animationSteps.length; i += 2)
		{
			total += animationSteps[i];
		}
		
		// Looping wraps the time; otherwise the time holds at total - 1, which lies inside the
		// last step. With steps of 400 and 400 ms, 5000 looped is 200 (first step) and unlooped is
		// 799 (second step).
		long t = loop ? time % total : Math.min(time, total - 1);
		int step = 0;
		
		// Subtracts whole step durations until t falls inside one; t < total stops the walk at the
		// last step at most.
		while (t >= animationSteps[step + 1])
		{
			t -= animationSteps[step + 1];
			step += 2;
		}
		
		final int f = animationSteps[step] * 6;
		// Moving by the point makes that point land on (x, y). The clip then shows only this
		// frame's rectangle of the shared sheet.
		final int left = x - frames[f + 4];
		final int top = y - frames[f + 5];
		g.setClip(left, top, frames[f + 2], frames[f + 3]);
		g.drawImage(sheet, left - frames[f], top - frames[f + 1], Graphics.TOP | Graphics.LEFT);
	}
}
