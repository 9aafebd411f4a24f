/*
 * Tests cover asset loading and unloading in HudRenderer, animation frame timing and clipping, and
 * the bitmap font's measuring, wrapping, anchoring and styles. The asset test loads and unloads
 * every id from 0 to 26, then uses reflection to check the renderer's asset fields. The drawing
 * tests render into a black 128 × 128 image and read single pixels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class AssetTest
{
	/**
	 * Returns false at the first Image, Font, AnimationSet or ItemNames field of HudRenderer
	 * (snapshotImage excepted) that is null when held is true, or set when held is false.
	 */
	private static boolean allHeld(HudRenderer renderer, boolean held) throws Exception
	{
		final Field[] fields = HudRenderer.class.getDeclaredFields();
		
		for (int i = 0; i < fields.length; ++i)
		{
			final Class type = fields[i].getType();
			
			if (!fields[i].getName().equals("snapshotImage") && (type == Image.class || type == Font.class || type == AnimationSet.class || type == ItemNames.class))
			{
				fields[i].setAccessible(true);
				
				if ((fields[i].get(renderer) != null) != held)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	@Test
	public void everyAssetLoadsAndUnloadingFreesIt() throws Exception
	{
		final HudRenderer renderer = new HudRenderer(Play.menu());
		
		for (int id = 0; id <= 26; ++id)
		{
			renderer.loadAsset(id);
		}
		
		assertTrue(allHeld(renderer, true));
		
		for (int id = 0; id <= 26; ++id)
		{
			renderer.unloadAsset(id);
		}
		
		assertTrue(allHeld(renderer, false));
	}
	
	private static Image blackFrame()
	{
		final Image frame = Image.createImage(128, 128);
		// A new Graphics draws in black, so this fills the frame black.
		frame.getGraphics().fillRect(0, 0, 128, 128);
		return frame;
	}
	
	@Test
	public void animationShowsTheFrameOfItsTimeClippedToIt()
	{
		Play.started();
		final AnimationSet furby = new AnimationSet(new ResourceLoader().loadData("furby.lqa"));
		// The whole animation lasts 800 ms. Looping, 0 and 800 show the first frame and 450 the
		// second. Without looping, 5000 clamps to 799 and shows the second.
		final int[] times = { 0, 450, 800, 5000 };
		// furby.lqa, animation 0: 400 ms of a 16 × 20 frame, then 400 ms of a 16 × 19 one, both standing on the point
		final int[] colours = { 0xB070D0, 0xA060C0, 0xB070D0, 0xA060C0 };
		
		for (int i = 0; i < times.length; ++i)
		{
			final Image frame = blackFrame();
			furby.draw(frame.getGraphics(), 0, times[i], 64, 100, i < 3, 0);
			assertEquals(colours[i], Play.pixel(frame, 64, 99));
			// 20 pixels above the point lies inside the 20-high frame but outside the 19-high one.
			assertEquals(i % 2 == 0 ? colours[i] : 0, Play.pixel(frame, 64, 80));
			assertEquals(0, Play.pixel(frame, 72, 99));
		}
	}
	
	@Test
	public void fontMeasuresWrapsAndAnchors()
	{
		Play.started();
		final Font font = new Font(new ResourceLoader().loadData("fontMenu.ssf"), null);
		// glyphs are 3 wide but M (5) and space (2), each followed by a one-pixel gap
		assertEquals(11, font.measure("A B".toCharArray()));
		final char[] text = "aaa bbb ccc dddddddd".toCharArray();
		// "aaa bbb" measures exactly 27; the next line stops at the last space before "ddd"; and
		// the 8 d's are cut after 6, at 24 pixels.
		final int[] lines = font.wrap(text, 27);
		// words move whole to the next line; a word wider than the line is cut
		assertEquals(4, lines.length);
		assertEquals("aaa bbb", new String(text, lines[0] >>> 16, (lines[0] & 0xFFFF) - (lines[0] >>> 16)));
		assertEquals("ccc", new String(text, lines[1] >>> 16, (lines[1] & 0xFFFF) - (lines[1] >>> 16)));
		assertEquals("dddddd", new String(text, lines[2] >>> 16, (lines[2] & 0xFFFF) - (lines[2] >>> 16)));
		
		final Image frame = blackFrame();
		final Graphics g = frame.getGraphics();
		// a narrow clip left by the caller: each glyph sets its own
		g.setClip(0, 0, 1, 1);
		// "MM" is 12 wide, so centring at 64 starts it at 58.
		font.drawString(g, "MM".toCharArray(), 64, 10, 1 | 16);
		assertEquals(0xFFFFFF, Play.pixel(frame, 58, 10));
		assertEquals(0, Play.pixel(frame, 57, 10));
		// Right-anchored, the 4-wide "I" starts at 60, so its 3 pixels cover 60 to 62 and 63 is
		// the gap.
		font.drawString(g, "I".toCharArray(), 64, 30, 8 | 2);
		assertEquals(0xFFFFFF, Play.pixel(frame, 62, 28));
		assertEquals(0, Play.pixel(frame, 63, 28));
		font.drawWrapped(g, "I".toCharArray(), 0, 0, 128, 128, 1 | 32);
		assertEquals(0xFFFFFF, Play.pixel(frame, 63, 123));
		assertEquals(0, Play.pixel(frame, 63, 122));
		// Style 1 draws in the second ink.
		font.setStyle(1);
		font.drawString(g, "I".toCharArray(), 10, 50, 4 | 16);
		assertEquals(0xFFE070, Play.pixel(frame, 10, 50));
	}
}
