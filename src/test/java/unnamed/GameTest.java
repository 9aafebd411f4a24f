/*
 * Drives new canvases through Play's key helpers and checks their public fields after each step.
 * The tests cover hatching into the game view, the action ring, training, timed actions and
 * talking. Each test builds its own canvas with Play.menu or Play.game, so the only thing they
 * share is the single MicroEmulator start in Play.started. Timed steps are forced by setting
 * animEnd rather than waiting on the clock.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class GameTest
{
	@Test
	public void playHatchesTheFurbyIntoTheGameView()
	{
		final GameCanvas canvas = Play.menu();
		Play.press(canvas, Canvas.FIRE);
		assertEquals(10, canvas.screen);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(12, canvas.screen);
		// A tick alone leaves screen 12 in place; only after animEnd is zeroed does the next tick
		// move it on to 13.
		canvas.tick();
		assertEquals(12, canvas.screen);
		canvas.animEnd = 0;
		canvas.tick();
		Play.paint(canvas);
		assertEquals(13, canvas.screen);
		assertNull(canvas.caption);
	}
	
	@Test
	public void ringChoosesWithLeftAndRightAndCloses()
	{
		final GameCanvas canvas = Play.game();
		Play.press(canvas, Canvas.FIRE);
		assertEquals(8, canvas.subScreen);
		assertEquals("Menu", canvas.caption);
		// LEFT from the first button lands on 7, so the ring selection wraps backwards.
		Play.press(canvas, Canvas.LEFT);
		assertEquals(7, canvas.page);
		assertEquals("Help", canvas.caption);
		Play.press(canvas, Canvas.RIGHT);
		Play.press(canvas, Canvas.RIGHT);
		assertEquals("Shop", canvas.caption);
		// The -7 soft key closes the ring and clears the caption.
		Play.key(canvas, -7);
		assertEquals(0, canvas.subScreen);
		assertNull(canvas.caption);
		Play.ring(canvas, 7);
		assertEquals(7, canvas.subScreen);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(0, canvas.subScreen);
	}
	
	// One training: the marker stops in a zone of that length from the bar's start
	private static int train(GameCanvas canvas, int[] ratings, int zoneLength)
	{
		// The given array becomes the ratings, so the sum below is taken over it after the
		// training. The bar fields set below put the hit zone at the bar's start.
		canvas.statValues = ratings;
		Play.ring(canvas, 3);
		assertEquals(6, canvas.subScreen);
		canvas.bar1Start = 0;
		canvas.bar1Length = zoneLength;
		canvas.bar2Length = 0;
		Play.press(canvas, Canvas.FIRE);
		assertEquals(1, canvas.subScreen);
		Play.press(canvas, Canvas.FIRE);
		assertEquals(0, canvas.subScreen);
		int total = 0;
		
		// Summing all eight ratings shows whether one rose. For example, eight 4s sum to 32, and
		// one hit gives 33.
		for (int i = 0; i < 8; ++i)
		{
			total += canvas.statValues[i];
		}
		
		return total;
	}
	
	@Test
	public void trainingRaisesARatingOnAHitUpToFive()
	{
		final GameCanvas canvas = Play.game();
		assertEquals(0, train(canvas, new int[8], 0));
		// A zero-length zone gives no hit, so the zeros stay at 0. All 5s stay at 40, so a rating
		// does not pass five.
		assertEquals(33, train(canvas, new int[] { 4, 4, 4, 4, 4, 4, 4, 4 }, 100));
		assertEquals(40, train(canvas, new int[] { 5, 5, 5, 5, 5, 5, 5, 5 }, 100));
	}
	
	@Test
	public void timedActionsShowTheirGaugeThenRaiseANeedBar()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 5);
		assertEquals(11, canvas.subScreen);
		// Starting the bar at 90 lets the test see the raise land at exactly 100.
		canvas.barValues[1] = 90;
		// Setting animEnd to the current time makes the gauge due on this tick.
		canvas.animEnd = canvas.now;
		canvas.tick();
		Play.paint(canvas);
		assertEquals(0, canvas.subScreen);
		assertEquals(100, canvas.barValues[1]);
		Play.ring(canvas, 4);
		assertEquals(12, canvas.subScreen);
		// After ring button 4 an extra tick still shows subScreen 12, while bar 0 already reads
		// 50.
		canvas.tick();
		assertEquals(12, canvas.subScreen);
		assertEquals(50, canvas.barValues[0]);
	}
	
	@Test
	public void talkingScrollsTheDialogThenCloses()
	{
		final GameCanvas canvas = Play.game();
		Play.ring(canvas, 6);
		assertEquals(2, canvas.subScreen);
		assertEquals(0, canvas.selectedItem);
		// There must be more rows than a page holds, or DOWN could not scroll.
		assertTrue(canvas.maxRows > canvas.pageSize);
		Play.press(canvas, Canvas.DOWN);
		assertEquals(4, canvas.scrollPos);
		
		while (canvas.subScreen == 2)
		{
			Play.press(canvas, Canvas.FIRE);
		}
		
		assertEquals(0, canvas.subScreen);
	}
}
