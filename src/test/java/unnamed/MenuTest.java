/*
 * Opens each title-menu entry and checks which screen it shows, how its tabs and scrolling behave,
 * and where the soft keys lead. The open helper moves the highlight down entry times before FIRE,
 * so entry is the row index counted from the first one. Each test starts from a new canvas from
 * Play.menu.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest
{
	private static GameCanvas open(int entry)
	{
		final GameCanvas canvas = Play.menu();
		Play.press(canvas, Canvas.DOWN, entry);
		Play.press(canvas, Canvas.FIRE);
		return canvas;
	}
	
	@Test
	public void helpOpensAndBackReturns()
	{
		final GameCanvas canvas = open(1);
		assertEquals(11, canvas.screen);
		Play.key(canvas, -7);
		// Back returns to the menu with the highlight still on the entry that was opened.
		assertEquals(4, canvas.screen);
		assertEquals(1, canvas.page);
	}
	
	@Test
	public void aboutTabsWrapAndItsBodyScrollsWithinItsEnds()
	{
		final GameCanvas canvas = open(2);
		assertEquals(6, canvas.screen);
		// Forty presses are more than the text needs. Scrolling stops where the last row fills the
		// bottom of the view.
		Play.press(canvas, Canvas.DOWN, 40);
		assertTrue(canvas.scrollPos > 0);
		assertEquals(canvas.wrappedLines.length - canvas.maxRows, canvas.scrollPos);
		// LEFT from the first tab wraps to tab 6, and changing tab resets the scroll to the top.
		Play.press(canvas, Canvas.LEFT);
		assertEquals(6, canvas.tab);
		assertEquals(0, canvas.scrollPos);
		// Two RIGHT presses from tab 6 reach tab 1, passing through tab 0.
		Play.press(canvas, Canvas.RIGHT);
		Play.press(canvas, Canvas.RIGHT);
		assertEquals(1, canvas.tab);
		// a body shorter than the list does not scroll
		Play.press(canvas, Canvas.DOWN, 3);
		assertEquals(0, canvas.scrollPos);
	}
	
	@Test
	public void creditsScrollStopsAtBothEnds()
	{
		final GameCanvas canvas = open(3);
		assertEquals(7, canvas.screen);
		// UP at the top leaves the scroll at 0.
		Play.press(canvas, Canvas.UP, 2);
		assertEquals(0, canvas.scrollPos);
		Play.press(canvas, Canvas.DOWN, 40);
		assertTrue(canvas.scrollPos > 0);
		assertEquals(canvas.wrappedLines.length - canvas.maxRows, canvas.scrollPos);
	}
	
	@Test
	public void storyScrolls()
	{
		final GameCanvas canvas = open(4);
		assertEquals(8, canvas.screen);
		Play.press(canvas, Canvas.DOWN, 1);
		assertEquals(1, canvas.scrollPos);
	}
	
	@Test
	public void statisticsShowTheGameFigures()
	{
		final GameCanvas canvas = Play.menu();
		// Each figure in the expected rows is read back from the state set here, such as gold 123
		// and a single stack of 4 counted as one item.
		canvas.gold = 123;
		canvas.inventory.add(0, 2, 4);
		canvas.recipes.selected = 2;
		canvas.counts[5] = 0;
		Play.press(canvas, Canvas.DOWN, 5);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(9, canvas.screen);
		assertEquals("Gold 123 Items 1/21 Quests done 2 Words 1", String.join(" ", canvas.listView.rows));
	}
	
	@Test
	public void exitAsksThenNoReturnsAndYesEndsTheMidlet()
	{
		final GameCanvas canvas = open(6);
		assertEquals(3, canvas.screen);
		assertEquals(0, canvas.leftIcon);
		assertEquals(1, canvas.rightIcon);
		// The right soft key answers no. FIRE reopens the prompt, and -6 answers yes and ends the
		// MIDlet.
		Play.key(canvas, -7);
		assertEquals(4, canvas.screen);
		Play.press(canvas, Canvas.FIRE);
		Play.key(canvas, -6);
		assertNotSame(Play.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
