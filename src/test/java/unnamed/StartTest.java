/*
 * Checks the start sequence recorded by Play.started and the title menu's highlight on a new
 * canvas.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest
{
	@Test
	public void theMidletShowsLogosLoadingCoverThenTheTitleMenu()
	{
		final GameCanvas canvas = Play.started();
		// Play.started appends each screen number as it first appears, so 3 never shows during the
		// start.
		assertEquals("0 1 2 5 4 ", Play.startScreens.toString());
		assertEquals("Play", canvas.entries[0]);
		assertEquals(7, canvas.entries.length);
	}
	
	@Test
	public void upAndDownMoveTheMenuHighlight()
	{
		final GameCanvas canvas = Play.menu();
		Play.press(canvas, Canvas.DOWN);
		Play.press(canvas, Canvas.DOWN);
		assertEquals(2, canvas.page);
		// Three UP presses from row 2 stop at row 0 instead of wrapping.
		Play.press(canvas, Canvas.UP);
		Play.press(canvas, Canvas.UP);
		Play.press(canvas, Canvas.UP);
		assertEquals(0, canvas.page);
		// the highlighted row is drawn under the first entry
		assertEquals(2588703, Play.pixel(Play.paint(canvas), 2, 61));
	}
}
