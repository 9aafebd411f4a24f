/*
 * Checks the paged screens that ring button 0 opens from the game view. Every test starts from
 * Play.game, and LEFT and RIGHT step through the pages with wrap-around. UP and DOWN move focus
 * between the page tabs and each page's own grid or list. The results are read straight from the
 * canvas fields.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PagesTest
{
	@Test
	public void menuPagesWrapWithTheirLabelsAndBackReturns()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 0);
		assertEquals(14, canvas.screen);
		assertEquals(100, canvas.scale);
		assertEquals(6, canvas.pageCount);
		// LEFT from page 0 wraps to the last of the six pages. labelAt wraps page + 1 = 6 back to
		// the first label.
		Play.press(canvas, Canvas.LEFT);
		assertEquals(5, canvas.page);
		assertEquals("Done", canvas.labelAt(canvas.page, canvas.pageCount));
		assertEquals("Status", canvas.labelAt(canvas.page + 1, canvas.pageCount));
		// Six RIGHT presses make a full circle back to page 5.
		Play.press(canvas, Canvas.RIGHT, 6);
		assertEquals(5, canvas.page);
		Play.key(canvas, -7);
		assertEquals(13, canvas.screen);
	}
	
	@Test
	public void inventorySlotsMoveOverTheGridAndTheMapTravels()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 0);
		// RIGHT goes to page 1, and UP moves focus from the tabs into the slot grid.
		Play.press(canvas, Canvas.RIGHT);
		Play.press(canvas, Canvas.UP);
		assertEquals(1, canvas.focus);
		// The figures fit a grid seven slots wide: RIGHT stops at slot 6, two rows down is 20, and
		// LEFT gives 19.
		Play.press(canvas, Canvas.RIGHT, 8);
		assertEquals(6, canvas.slot);
		Play.press(canvas, Canvas.DOWN, 2);
		Play.press(canvas, Canvas.LEFT);
		assertEquals(19, canvas.slot);
		// DOWN from the bottom row returns focus to the tabs.
		Play.press(canvas, Canvas.DOWN);
		assertEquals(0, canvas.focus);
		Play.press(canvas, Canvas.RIGHT);
		assertEquals(2, canvas.page);
		Play.press(canvas, Canvas.UP);
		Play.press(canvas, Canvas.LEFT);
		assertEquals(7, canvas.slot);
		// FIRE on map slot 7 travels to hoverPos 21, which is three times the slot.
		Play.press(canvas, Canvas.FIRE);
		assertEquals(21, canvas.hoverPos);
		Play.key(canvas, -7);
		Play.ring(canvas, 6);
		assertEquals(7, canvas.selectedItem);
	}
	
	@Test
	public void makingNeedsItsIngredients()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 0);
		Play.press(canvas, Canvas.LEFT, 2);
		assertEquals(4, canvas.page);
		// Three DOWN presses select item 3, and the top row follows to 2 so the selection stays in
		// view.
		Play.press(canvas, Canvas.DOWN, 3);
		assertEquals(3, canvas.itemIndex);
		assertEquals(2, canvas.topIndex);
		Play.press(canvas, Canvas.UP, 3);
		assertEquals(0, canvas.topIndex);
		// Without ingredients the cursor stays shown and FIRE does nothing. RIGHT then FIRE closes
		// the dialog.
		Play.press(canvas, Canvas.FIRE);
		assertEquals(5, canvas.subScreen);
		assertFalse(canvas.cursorHidden);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(5, canvas.subScreen);
		Play.press(canvas, Canvas.RIGHT);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(0, canvas.subScreen);
		// a berry cake: two berries and a honey
		canvas.inventory.add(0, 0, 2);
		canvas.inventory.add(0, 5, 1);
		Play.press(canvas, Canvas.FIRE);
		assertTrue(canvas.cursorHidden);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(0, canvas.subScreen);
		// The berries and the honey are used up, leaving only the one made item.
		assertEquals(1, canvas.inventory.countOf(1, 0));
		assertEquals(0, canvas.inventory.countOf(0, 0));
		assertEquals(1, canvas.inventory.total());
	}
}
