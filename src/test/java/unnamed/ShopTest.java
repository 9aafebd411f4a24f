/*
 * Plays the shop, learning and quest dialogs from new games made by Play.game. Ring buttons 1 and
 * 2 open shop pages, and talkTo travels to a map point and then talks. Each test sets gold,
 * inventory or the quest index directly so that a purchase, sale or quest hand-in can be checked
 * exactly.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ShopTest
{
	@Test
	public void buyingNeedsTheGoldAndSellingGivesItsValue()
	{
		final GameCanvas canvas = Play.game();
		// Ring button 1 opens page 6 of eight pages.
		Play.ring(canvas, 1);
		assertEquals(6, canvas.page);
		assertEquals(8, canvas.pageCount);
		Play.press(canvas, Canvas.DOWN);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(3, canvas.subScreen);
		// A hidden cursor marks an item the gold can pay for, and FIRE then buys it.
		assertTrue(canvas.cursorHidden);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(294, canvas.gold);
		assertEquals(1, canvas.inventory.countOf(0, 1));
		// With only 5 gold the cursor is shown, and FIRE leaves gold unchanged.
		canvas.gold = 5;
		Play.press(canvas, Canvas.FIRE);
		assertFalse(canvas.cursorHidden);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(5, canvas.gold);
		Play.key(canvas, -7);
		// RIGHT goes to the selling page. Selling the bought item raises gold from 5 to 8, so it
		// sells for 3.
		Play.press(canvas, Canvas.RIGHT);
		assertEquals(7, canvas.page);
		Play.press(canvas, Canvas.UP);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(4, canvas.subScreen);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(8, canvas.gold);
		assertEquals(0, canvas.inventory.total());
	}
	
	@Test
	public void learningPaysThePriceOnce()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 2);
		assertEquals(8, canvas.page);
		Play.press(canvas, Canvas.FIRE);
		assertTrue(canvas.cursorHidden);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(295, canvas.gold);
		assertEquals(0, canvas.counts[0]);
		// Once it is learned, the same entry shows the cursor again and charges nothing more.
		Play.press(canvas, Canvas.FIRE);
		assertFalse(canvas.cursorHidden);
	}
	
	// Travels to the map point of the character, then talks
	private static void talkTo(GameCanvas canvas, int point)
	{
		// Three positions per map point, as travel to map slot 7 gives 21.
		canvas.hoverPos = point * 3;
		Play.ring(canvas, 6);
	}
	
	@Test
	public void talkingWithWhatTheQuestNeedsCompletesIt()
	{
		final GameCanvas canvas = Play.game();
		talkTo(canvas, 1);
		// Point 1 opens subScreen 9 and moves the quest on to 1.
		assertEquals(9, canvas.subScreen);
		assertEquals(1, canvas.recipes.selected);
		Play.press(canvas, Canvas.FIRE);
		// Mango (point 3) wants two berries
		talkTo(canvas, 3);
		assertEquals(2, canvas.subScreen);
		// Clearing subScreen closes the plain dialog without keys.
		canvas.subScreen = 0;
		// With three berries, the quest takes two and leaves one.
		canvas.inventory.add(0, 0, 3);
		talkTo(canvas, 3);
		assertEquals(2, canvas.recipes.selected);
		assertEquals(1, canvas.inventory.countOf(0, 0));
	}
	
	@Test
	public void theLastQuestLeadsToTheEndingThenTheMenu()
	{
		final GameCanvas canvas = Play.game();
		// Jumping to quest 5 and giving it both wanted items lets one talk reach 49, which leads
		// to the ending screen.
		canvas.recipes.selected = 5;
		canvas.inventory.add(1, 1, 1);
		canvas.inventory.add(1, 2, 1);
		talkTo(canvas, 7);
		assertEquals(49, canvas.recipes.selected);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(15, canvas.screen);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(4, canvas.screen);
	}
}
