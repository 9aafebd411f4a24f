/*
 * Draws every screen of a fixed 128 by 128 pixel game display through the MIDP Graphics API:
 * loading bars, title menus, scrolling text pages, dialogs, paged HUD panels and short-lived
 * floating value popups. loadAsset and unloadAsset fill and clear the image, font and animation
 * fields by numeric id, and each draw method reads those fields and needs its assets loaded first.
 * Most screen state (page, subScreen, focus, scroll position, texts, selections) comes from the
 * shared GameCanvas, and some draw methods write layout results back into it, such as maxRows,
 * visibleCount, pageSize and wrappedLines. Each loadAsset call also increments a counter that
 * drawProgressBar turns into a bar width measured against setProgressMax. Popups live in a flat
 * int array of four-int records: addPopup fills a record, tickPopups ages it, and drawActor and
 * drawPage draw it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer
{
	/**
	 * Left x of the speaker name and message text in drawDialog. It is static, so a change affects
	 * every instance.
	 */
	public static int textMargin = 32;
	public GameCanvas canvas;
	/**
	 * menuFont is built by asset id 1. Ids 3 and 2 then point altFont and savedFont at that same
	 * Font object, so id 1 must be loaded before either. A setStyle call through one reference
	 * changes the style seen through the others.
	 */
	public Font menuFont;
	public Font altFont;
	public Font savedFont;
	private Image backgroundImage;
	private Image islandImage;
	/**
	 * Only read by drawProgressBar, and dropped by collectGarbage so the image can be collected.
	 */
	private Image snapshotImage;
	private Image buttonsImage;
	private Image arrowDownImage;
	private Image pointsImage;
	private Image iconBarsImage;
	private Image arrowsImage;
	private Image popupImage;
	private Image tileImage;
	private Image iconsImage;
	public Image signImage;
	public Image logoImage;
	public Image titleImage;

	/**
	 * Filled by asset id 6 or 15; both ids write this one field.
	 */
	public AnimationSet mainAnimation;
	/**
	 * Draws item icons; the frame for each item comes from canvas.catalog.imageOf.
	 */
	public AnimationSet itemAnimation;
	public AnimationSet polvoAnimation;

	public ItemNames itemRenderer;
	/**
	 * collectGarbage sets this to false. drawProgressBar sets it to true once it has drawn the
	 * snapshot, and then stops repainting the full background.
	 */
	public boolean transitionDone;
	private int frameCounter;
	/**
	 * Number of loadAsset calls since the last setProgressMax; it is the numerator of the loading
	 * bar width.
	 */
	private int repaintCount;
	/**
	 * Added to the y of the action gauge drawn over the actor.
	 */
	public int hoverOffset;
	/**
	 * drawProgressBar divides by this value, so setProgressMax must be called with a positive
	 * value before the loading screen is painted.
	 */
	private int progressMax;
	private int buttonWidth;
	private int buttonHeight;
	public ResourceLoader imageLoader;
	/**
	 * Seven records of four ints each: x, y, packed value, remaining ticks. A record is free when
	 * its tick count is exactly 0.
	 */
	private int[] popups;
	/**
	 * drawRecipeList, drawItemList and drawActionButtons all read and push forward this one
	 * deadline. Whichever of them runs in a frame moves the 1.5 second alternation for the others.
	 */
	public long nextAnimTime;
	
	/**
	 * Only the canvas, the popup array and the loader are created here. Every asset field stays
	 * null until loadAsset fills it.
	 */
	public HudRenderer(GameCanvas g)
	{
		nextAnimTime = 0;
		frameCounter = 0;
		titleImage = null;
		repaintCount = 0;
		progressMax = 0;
	
		menuFont = null;
		savedFont = null;		
		altFont = null;
		backgroundImage = null;
		islandImage = null;
		snapshotImage = null;
		buttonsImage = null;
		arrowDownImage = null;
		pointsImage = null;
		iconBarsImage = null;
	
		arrowsImage = null;
		popupImage = null;
		tileImage = null;
		iconsImage = null;
		signImage = null;
		logoImage = null;
		mainAnimation = null;
		itemAnimation = null;
		polvoAnimation = null;
		
		canvas = g;
		// 28 ints hold 7 popup records of 4 ints.
		popups = new int[28];
		imageLoader = new ResourceLoader();
	}
	
	/**
	 * Setting every int to zero frees every record, because a record counts as free when its
	 * duration is 0.
	 */
	public final void clearPopups()
	{
		for (int i = 0; i < popups.length; ++i)
		{
			popups[i] = 0;
		}
	}
	
	/**
	 * Walks the array in steps of 4 and returns the start index of the first record whose duration
	 * is exactly 0, or -1 when all seven are in use.
	 */
	private int findFreePopupSlot()
	{
		for (int i = 0; i < popups.length; i += 4)
		{
			if (popups[i + 3] == 0)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * If all seven records are busy, the popup is dropped without any error.
	 */
	public final void addPopup(int x, int y, int actorType, int itemId, int value, int duration)
	{
		final int offset = findFreePopupSlot();
		
		if (offset != -1)
		{
			popups[offset + 0] = x;
			popups[offset + 1] = y;
			// Packing: bit 31 marks an item popup, bit 30 holds the sign, bits 16 to 23 hold the
			// absolute amount, bits 8 to 15 hold actorType and bits 0 to 7 hold itemId. Example:
			// value -3, actorType 2, itemId 5 gives 0xC0030205. Each field keeps only its low 8
			// bits, so an amount of 300 is stored as 44.
			popups[offset + 2] = (value < 0 ? 1 : 0) << 30 | (Math.abs(value) & 0xFF) << 16 | (actorType & 0xFF) << 8 | (itemId & 0xFF) << 0 | 0x80000000;
			popups[offset + 3] = duration;
		}
	}
	
	/**
	 * Only the first active record moves in each call, because the method returns after it. Later
	 * records wait until the earlier ones reach zero.
	 */
	public final void tickPopups()
	{
		for (int i = 0; i < popups.length; i += 4)
		{
			if (popups[i + 3] > 0)
			{
				// A record rises one pixel per tick while more than 20 ticks remain, and then
				// stays still. Example: duration 30 rises for 10 ticks, from 30 down to 21, and
				// then holds for 20 ticks.
				if (popups[i + 3] > 20)
				{
					--popups[i + 1];
				}
				
				--popups[i + 3];
				return;
			}
		}
	}
	
	/**
	 * Like tickPopups, this draws only the first active record. The caller's offset shifts it:
	 * drawActor passes the sprite origin and drawPage passes 0,0.
	 */
	private void drawPopups(Graphics gfx, int xOffset, int yOffset)
	{
		for (int i = 0; i < popups.length; i += 4)
		{
			if (popups[i + 3] > 0)
			{
				drawPopupValue(gfx, xOffset + popups[i + 0], yOffset + popups[i + 1], popups[i + 2]);
				return;
			}
		}
	}
	
	private void drawPopupValue(Graphics gfx, int x, int y, int packedValue)
	{
		// bit 31 marks an item popup: sign in bit 30, amount in bits 16-23, kind in bits 8-15, id in bits 0-7
		if ((packedValue >> 31 & 1) > 0)
		{
			// The fields are unpacked with the same bit positions that addPopup packs them into.
			boolean negative = (packedValue >> 30 & 1) == 1;
			int kind = packedValue >> 8 & 255;
			int itemId = packedValue & 255;
			int amount = packedValue >> 16 & 255;
			// The text reads "+N X" or "-N X". It is right-aligned 5 px left of x so the icon can
			// sit just to the right of x.
			String text = negative ? new StringBuffer().append("-").append(amount).append(" X").toString() : new StringBuffer().append("+").append(amount).append(" X").toString();
			altFont.drawString(gfx, text.toCharArray(), x - 5, y, Graphics.VCENTER | Graphics.RIGHT);
			
			// Kind 2 takes a frame from the three-frame bar icon strip, indexed by itemId. Every
			// other kind takes an itemAnimation frame that the catalog looks up from kind and
			// itemId.
			if (kind != 2)
			{
				itemAnimation.draw(gfx, canvas.catalog.imageOf(kind, itemId), 0L, x + 3, y, true, 0);
			}
			else
			{
				// Centres the icon on x,y. Example: a 30 px wide strip has 10 px frames, so the
				// icon's left edge goes at x - 5.
				drawBarIcon(gfx, x - iconBarsImage.getWidth() / 3 / 2, y - iconBarsImage.getHeight() / 2, itemId);
			}
		}
		else
		{
			// This branch handles values without bit 31 and prints them as plain signed integers.
			// A positive value gets an explicit "+", a negative value already carries its "-", and
			// zero prints as "0".
			StringBuffer buffer = new StringBuffer();
			
			if (packedValue > 0)
			{
				buffer.append("+");
			}
			
			buffer.append(packedValue);
			altFont.drawString(gfx, buffer.toString().toCharArray(), x, y, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Resets the counter so the bar starts empty for a new run of loadAsset calls.
	 */
	public final void setProgressMax(int max)
	{
		progressMax = max;
		repaintCount = 0;
	}
	
	/**
	 * serviceRepaints blocks until the queued paint has finished. With transitionDone cleared,
	 * that paint redraws the full loading background. Then the snapshot reference is dropped, the
	 * garbage collector is asked to run, and the thread sleeps for 150 ms.
	 */
	public final void collectGarbage(int reverse)
	{
		transitionDone = false;
		canvas.repaint();
		canvas.serviceRepaints();
		snapshotImage = null;
		System.gc();
		GameCanvas.pause(150);
	}
	
	/**
	 * Ids that appear in no case load nothing, but still increment the progress counter through
	 * advanceRepaint below.
	 */
	public final void loadAsset(int id)
	{
		switch (id)
		{
			case 0:
				logoImage = imageLoader.loadImage("lq.png");
				break;
			case 7:
				buttonsImage = imageLoader.loadImage("ibuttons.png");
				// The button sheet is a grid of 10 columns and 2 rows. drawButton picks the column
				// by type and takes the second row when the button is highlighted.
				buttonWidth = buttonsImage.getWidth() / 10;
				buttonHeight = buttonsImage.getHeight() / 2;
				break;
			case 21:
				imageLoader.loadImage("menuGrass.png");
				break;
			case 20:
				titleImage = imageLoader.loadImage("menuTitle.png");
				break;
			case 23:
				imageLoader.loadImage("menuTreeSmall.png");
				break;
			case 22:
				imageLoader.loadImage("menuTreeBig.png");
				break;
			case 12:
				imageLoader.loadImage("feather.png");
				break;
			case 4:
				backgroundImage = imageLoader.loadImage("cover.png");
				break;
			case 26:
				backgroundImage = imageLoader.loadImage("ending.png");
				break;
			case 17:
				signImage = imageLoader.loadImage("sign.png");
				break;
			case 8:
				islandImage = imageLoader.loadImage("island.png");
				break;
			case 25:
				iconsImage = imageLoader.loadImage("iconsMenu.png");
				break;
			case 16:
				popupImage = imageLoader.loadImage("popup.png");
				break;
			case 10:
				pointsImage = imageLoader.loadImage("points.png");
				break;
			case 14:
				arrowsImage = imageLoader.loadImage("arrows.png");
				break;
			case 9:
				arrowDownImage = imageLoader.loadImage("idown.png");
				break;
			case 11:
				iconBarsImage = imageLoader.loadImage("iconBars.png");
				break;
			case 18:
				tileImage = imageLoader.loadImage("trame.png");
				break;
			case 24:
				logoImage = imageLoader.loadImage("logohasbro.png");
				break;
			case 5:
				itemRenderer = new ItemNames(this);
				break;
			case 1:
				menuFont = new Font(imageLoader.loadData("fontMenu.ssf"), null);
				break;
			case 3:
				// altFont is set to the same object as menuFont, so it stays null unless id 1 was
				// loaded first.
				altFont = menuFont;
				break;
			case 2:
				savedFont = menuFont;
				break;
			case 6:
			case 15:
				// Ids 6 and 15 load different data into the same field, so the later call replaces
				// the earlier one.
				mainAnimation = new AnimationSet(imageLoader.loadData(id == 6 ? "furby.lqa" : "bebe.lqa"));
				break;
			case 13:
				itemAnimation = new AnimationSet(imageLoader.loadData("items.lqa"));
				break;
			case 19:
				polvoAnimation = new AnimationSet(imageLoader.loadData("polvo.lqa"));
				break;
		}
		
		// Runs for every id, known or not, so each call moves the loading bar forward by one step.
		advanceRepaint();
	}
	
	/**
	 * serviceRepaints forces the paint to finish before returning, so the loading bar visibly
	 * grows between loads.
	 */
	public final void advanceRepaint()
	{
		++repaintCount;
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	/**
	 * Clears the field that the matching loadAsset id filled. Ids that share a field (0 and 24, 6
	 * and 15, 4 and 26) clear it no matter which id loaded it. Clearing id 1 leaves altFont and
	 * savedFont still pointing at the same font until ids 2 and 3 are cleared too.
	 */
	public final void unloadAsset(int type)
	{
		switch (type)
		{
			case 17:
				signImage = null;
				break;
			case 8:
				islandImage = null;
				break;
			case 0:
			case 24:
				logoImage = null;
				break;
			case 13:
				itemAnimation = null;
				break;
			case 3:
				altFont = null;
				break;
			case 2:
				savedFont = null;
				break;
			case 6:
			case 15:
				mainAnimation = null;
				break;
			case 5:
				itemRenderer = null;
				break;
			case 1:
				menuFont = null;
				break;
			case 7:
				buttonsImage = null;
				break;
			case 19:
				polvoAnimation = null;
				break;
			case 25:
				iconsImage = null;
				break;
			case 16:
				popupImage = null;
				break;
			case 10:
				pointsImage = null;
				break;
			case 14:
				arrowsImage = null;
				break;
			case 9:
				arrowDownImage = null;
				break;
			case 18:
				tileImage = null;
				break;
			case 20:
				titleImage = null;
				break;
			case 4:
			case 26:
				backgroundImage = null;
				break;
			case 11:
				iconBarsImage = null;
				break;
			default:
				break;
		}
		
		// The garbage collector is asked to run first, and the repaint then shows the screen
		// without the dropped asset.
		System.gc();
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	public final void drawCover(Graphics g)
	{
		setFullClip(g);
		// 64,64 is the centre of the 128 px screen.
		g.drawImage(backgroundImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Draws a 32 px gauge over the actor that fills as the timed action runs. Example: a 5000 ms
	 * action with 2000 ms left gives remaining 40 and elapsed 60, so the fill is 32 * 60 / 100 =
	 * 19 px.
	 */
	private void drawActionGauge(Graphics g, Sprite spr)
	{
		// Subtracting 16 moves the 32 px wide gauge left so it centres on the sprite's x.
		final int worldX = Sprite.originX + spr.x + canvas.avatar.offsetX - 16;
		final int worldY = Sprite.originY + spr.y + canvas.avatar.offsetY + hoverOffset;
		// subScreen 11 uses a 10 second action and every other caller uses 5 seconds; this must
		// match how canvas.animEnd is set.
		final int maxTime = canvas.subScreen == 11 ? 10000 : 5000;
		final int remaining = (int)(100L * (canvas.animEnd - canvas.now) / maxTime);
		final int elapsed = 100 - remaining;
		// The full background gauge is drawn at 100 percent first, and the elapsed portion is
		// drawn over it in other colours.
		drawGauge(g, worldX, worldY, 32, 6, 100, 14781347, 13248090, 6689582);
		drawGauge(g, worldX, worldY, 32, 6, elapsed, 16561540, 16415503, 8077318);
	}
	
	/**
	 * Static and independent of any asset; it relies on the current clip covering the area to be
	 * cleared.
	 */
	public static void clearScreen(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
	}
	
	/**
	 * Draw order matters: each layer covers the one before, so popups, the counter and the arrow
	 * always sit above the sprite and its gauges.
	 */
	public final void drawActor(Graphics g, Sprite spr)
	{
		spr.draw(g);
		
		if (canvas.subScreen == 12)
		{
			drawActionGauge(g, spr);
		}
		
		if (canvas.subScreen == 11)
		{
			drawActionGauge(g, spr);
			final int cx = Sprite.originX + spr.x + canvas.avatar.offsetX;
			final int cy = Sprite.originY + spr.y + canvas.avatar.offsetY;
			// In subScreen 11 this animation is drawn at the sprite's position, including the
			// avatar offset, while the gauge plays.
			polvoAnimation.draw(g, 0, System.currentTimeMillis(), cx, cy, true, 0);
		}
		
		drawPopups(g, Sprite.originX + spr.x, Sprite.originY + spr.y);
		drawCounter(g, canvas.gold, canvas.caption);
		
		if (canvas.subScreen != 8)
		{
			// A bouncing down arrow in the bottom-right corner, drawn on every subScreen except 8.
			drawArrow(g, 112, 114, 3, true);
		}
	}
	
	/**
	 * Sets the clip to the target rectangle so tiles crossing the right or bottom edge are cut.
	 * The clip stays set when the method returns.
	 */
	private void fillTiles(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		
		for (int yy = y; yy < y + h; yy += tileImage.getHeight())
		{
			for (int xx = x; xx < x + w; xx += tileImage.getWidth())
			{
				g.drawImage(tileImage, xx, yy, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * The box is tall enough for 11 text lines plus 14 px borders top and bottom, and is centred
	 * vertically. Example: lineHeight 8 gives height 116 and dialogY 6.
	 */
	public final void drawMessage(Graphics g, String msg)
	{
		final int height = savedFont.lineHeight * 11 + 28;
		final int dialogY = (128 - height) / 2;
		drawFrame(g, 13, dialogY, 102, height);
		// The text area starts one line below the top border and is 74 px wide, inside the frame
		// that spans x 13 to 115.
		savedFont.drawWrapped(g, msg.toCharArray(), 27, dialogY + 14 + savedFont.lineHeight, 74, height - (28 + savedFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
		drawArrow(g, 96, dialogY + height - 14 - 7, 3, true);
	}
	
	/**
	 * Same frame as drawMessage. The sprite is drawn at the top centre and the text starts three
	 * line steps (lineHeight + lineGap) below the top border.
	 */
	public final void drawMessageWithIcon(Graphics g, String msg, Sprite sprite)
	{
		final int height = savedFont.lineHeight * 11 + 28;
		final int dialogY = (128 - height) / 2;
		drawFrame(g, 13, dialogY, 102, height);
		sprite.drawAt(g, 64, dialogY + 2);
		savedFont.drawWrapped(g, msg.toCharArray(), 27, dialogY + 14 + (savedFont.lineHeight + savedFont.lineGap) * 3, 74, height - (14 + savedFont.lineHeight) * 2, Graphics.HCENTER | Graphics.TOP);
		drawArrow(g, 96, dialogY + height - 14 - 7, 3, true);
	}
	
	// Draws a nine-slice frame from the popup image; corners and borders are 14 pixels wide
	private void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		// The 14 px corners and edges come from the outer band of the popup image. The middle of
		// the image, 28 px smaller in each direction, is the tile repeated along the edges and
		// across the interior.
		final int innerWidth = width - 28;
		final int innerHeight = height - 28;
		final int tileWidth = popupImage.getWidth() - 28;
		final int tileHeight = popupImage.getHeight() - 28;
		int curX = x + 14;
		int curY = y + 14;
		int clipWidth = 0;
		int clipHeight = 0;
		int rightX = x + width - 14;
		int bottomY = y + height - 14;
		
		// Runs innerWidth / tileWidth + 1 times, and clips the last tile so it stops 14 px before
		// the right edge. Example: width 102 and a 40 px image give tileWidth 12 and innerWidth
		// 74, so 7 tiles; the seventh starts at x + 86 and is clipped to 2 px.
		for (int col = 0; col <= innerWidth / tileWidth; ++col)
		{
			if (curX + tileWidth >= x + width - 14)
			{
				clipWidth = x + width - 14 - curX;
			}
			else
			{
				clipWidth = tileWidth;
			}
			
			g.setClip(curX, y, clipWidth, 14);
			// Drawing the image 14 px to the left puts its middle strip under the clip, so only
			// the top-edge pixels show.
			g.drawImage(popupImage, curX - 14, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(curX, bottomY, clipWidth, 14);
			// Shifting the image up by its height minus 14 puts its last 14 rows under the clip
			// for the bottom edge.
			g.drawImage(popupImage, curX - 14, bottomY - (popupImage.getHeight() - 14), Graphics.TOP | Graphics.LEFT);
			curX += tileWidth;
		}
		
		for (int row = 0; row <= innerHeight / tileHeight; ++row)
		{
			if (curY + tileHeight >= y + height - 14)
			{
				clipHeight = y + height - 14 - curY;
			}
			else
			{
				clipHeight = tileHeight;
			}
			
			g.setClip(x, curY, 14, clipHeight);
			// The left and right edges use the same clip-and-shift method vertically, taking the
			// image's first and last 14 columns.
			g.drawImage(popupImage, x, curY - 14, Graphics.TOP | Graphics.LEFT);
			g.setClip(rightX, curY, 14, clipHeight);
			g.drawImage(popupImage, rightX - (popupImage.getWidth() - 14), curY - 14, Graphics.TOP | Graphics.LEFT);
			curY += tileHeight;
		}
		
		bottomY = y + height - 14;
		// The four corners are drawn after the edges, each through a 14 by 14 clip onto the
		// matching corner of the image.
		g.setClip(x, y, 14, 14);
		g.drawImage(popupImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x, bottomY, 14, 14);
		g.drawImage(popupImage, x, bottomY - (popupImage.getWidth() - 14), Graphics.TOP | Graphics.LEFT);
		rightX = x + width - 14;
		g.setClip(rightX, y, 14, 14);
		g.drawImage(popupImage, rightX - (popupImage.getWidth() - 14), y, Graphics.TOP | Graphics.LEFT);
		g.setClip(rightX, bottomY, 14, 14);
		g.drawImage(popupImage, rightX - (popupImage.getWidth() - 14), bottomY - (popupImage.getWidth() - 14), Graphics.TOP | Graphics.LEFT);
		curY = y + 14;
		
		// Fills the interior with the middle tile, row by row, clipping the last column and row to
		// the inner area as the edge loops do.
		for (int row = 0; row <= innerHeight / tileHeight; ++row)
		{
			curX = x + 14;
			
			for (int col = 0; col <= innerWidth / tileWidth; ++col)
			{
				if (curX + tileWidth >= x + width - 14)
				{
					clipWidth = x + width - 14 - curX;
				}
				else
				{
					clipWidth = tileWidth;
				}
				
				if (curY + tileHeight >= y + height - 14)
				{
					clipHeight = y + height - 14 - curY;
				}
				else
				{
					clipHeight = tileHeight;
				}
				
				g.setClip(curX, curY, clipWidth, clipHeight);
				g.drawImage(popupImage, curX - 14, curY - 14, Graphics.TOP | Graphics.LEFT);
				curX += tileWidth;
			}
			
			curY += tileHeight;
		}
	}
	
	/**
	 * The box sits at the bottom of the screen. Its height holds two line heights plus 8 px plus
	 * five line steps.
	 */
	public final void drawDialog(Graphics g, String message)
	{
		String speaker = null;
		final int height = savedFont.lineHeight * 2 + 8 + (savedFont.lineHeight + savedFont.lineGap) * 5;
		final int dialogY = 128 - height;
		setFullClip(g);
		g.setColor(16777215);
		// The round rect is drawn one pixel wider than the screen, and the square fill over its
		// bottom 15 px removes the lower rounded corners, so only the top corners show as rounded.
		g.fillRoundRect(0, dialogY, 129, height - 1, 15, 15);
		g.fillRect(0, dialogY + height - 15, 128, 15);
		g.setColor(8947848);
		g.fillRoundRect(4, dialogY + 4, 128 - 9, height - 9, 15, 15);
		g.setColor(6702942);
		g.drawRoundRect(4, dialogY + 4, 128 - 10, height - 10, 15, 15);
		
		// Choice of speaker: a selected item index of 0 or more uses entry 2*index+1 of the names
		// table in upper case, -2 uses texts[141], and any other negative value uses the player
		// name.
		if (canvas.selectedItem >= 0)
		{
			speaker = ItemNames.names[(canvas.selectedItem << 1) + 1].toUpperCase();
		}
		else if (canvas.selectedItem == -2)
		{
			speaker = canvas.texts[141];
		}
		else
		{
			speaker = canvas.avatar.playerName;
		}
		
		// Written into the canvas so its scroll logic pages the message in steps of four lines.
		canvas.pageSize = 4;
		// Style 1 is used only for the speaker line. It is reset to 0 right after because
		// savedFont is the same object as the other two font fields.
		savedFont.setStyle(1);
		savedFont.drawString(g, speaker.toCharArray(), HudRenderer.textMargin + savedFont.lineHeight, dialogY + 4 + savedFont.lineHeight - savedFont.lineGap + 2, Graphics.TOP | Graphics.LEFT);
		savedFont.setStyle(0);
		savedFont.drawScrolledLines(g, message.toCharArray(), canvas.wrappedLines, HudRenderer.textMargin + savedFont.lineHeight, dialogY + 4 + savedFont.lineHeight + (savedFont.lineHeight + savedFont.lineGap), 128 - HudRenderer.textMargin - savedFont.lineHeight * 3, Graphics.TOP | Graphics.LEFT, canvas.scrollPos, canvas.pageSize);
		
		// The bouncing arrow is shown only while lines remain below the current page.
		if (canvas.scrollPos + canvas.pageSize < canvas.maxRows)
		{
			drawArrow(g, 119, dialogY + height - 4 - 7 - 3, 3, true);
		}
	}
	
	private static void setFullClip(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Nothing is drawn while no logo is loaded. The background is white on screen 0 and black on
	 * every other screen.
	 */
	public final void drawLogo(Graphics g)
	{
		if (logoImage != null)
		{
			g.setColor(canvas.screen == 0 ? 16777215 : 0);
			g.fillRect(0, 0, 128, 128);
			g.drawImage(logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	public final void drawHelpText(Graphics g)
	{
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		// Leaves a margin of two line heights on each side and draws inside an 88 px tall area
		// starting at y 20.
		menuFont.drawWrapped(g, canvas.texts[402].toCharArray(), menuFont.lineHeight << 1, 20, 128 - (menuFont.lineHeight << 1) * 2, 88, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Screen 4 shows a list of entries, and screens 3 and 11 show a wrapped text page. In every
	 * case the background and title image are drawn first.
	 */
	public final void drawTitleMenu(Graphics g)
	{
		++frameCounter;
		int firstEntry = 0;
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(titleImage, 64, titleImage.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
		
		if (canvas.screen == 4)
		{
			final int listTop = titleImage.getHeight() + 20;
			// Each row is two line heights tall, and the number of rows is whatever fits below the
			// title.
			final int rows = (128 - listTop) / (2 * menuFont.lineHeight);
			g.setColor(2588703);
			// The highlight stays on the selected row, but never below the last visible row.
			g.fillRect(0, listTop + Math.min(canvas.page, rows - 1) * 2 * menuFont.lineHeight, 128, 2 * menuFont.lineHeight);
			
			// Scrolls so the selected entry stays on the last visible row. Example: 3 rows and
			// page 5 give firstEntry 3, the highlight on row 2, and entries 3 to 5 shown.
			if (canvas.page >= rows)
			{
				firstEntry = canvas.page - rows + 1;
			}
			
			int y = listTop + menuFont.lineHeight;
			
			for (int i = 0; i < rows; ++i)
			{
				if (i < canvas.entries.length)
				{
					menuFont.drawString(g, canvas.entries[i + firstEntry].toCharArray(), 64, y, Graphics.HCENTER | Graphics.VCENTER);
					y += 2 * menuFont.lineHeight;
				}
			}
		}
		else if (canvas.screen == 3 || canvas.screen == 11)
		{
			final String text = canvas.screen == 3 ? canvas.texts[8] : canvas.texts[402];
			menuFont.drawWrapped(g, text.toCharArray(), menuFont.lineHeight << 1, titleImage.getHeight() + 20, 128 - (menuFont.lineHeight << 1) * 2, 128 - (titleImage.getHeight() + 20) - (menuFont.lineHeight << 1) * 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * -1 in leftIcon or rightIcon means no icon is drawn on that side.
	 */
	public final void drawSideIcons(Graphics g)
	{
		if (canvas.leftIcon != -1)
		{
			drawIcon(g, 2, 118, canvas.leftIcon);
		}
		
		if (canvas.rightIcon != -1)
		{
			drawIcon(g, 118, 118, canvas.rightIcon);
		}
	}
	
	/**
	 * Icons are 8 by 8 cells in a horizontal strip. The image is shifted left by icon * 8 under an
	 * 8 by 8 clip.
	 */
	private void drawIcon(Graphics g, int x, int y, int icon)
	{
		g.setClip(x, y, 8, 8);
		g.drawImage(iconsImage, x - icon * 8, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void drawProgressBar(Graphics g)
	{
		// Stays 0 until the menu font is loaded, so the bar has no height on the first loading
		// frames.
		int barHeight = 0;
		
		if (menuFont != null)
		{
			barHeight = menuFont.lineHeight;
		}
		
		final int barY = 128 - barHeight - 1;
		int captionY = barY;
		
		// The background, snapshot and caption are painted only until a snapshot has been drawn
		// once. After that, only the bar is repainted over the earlier frame.
		if (!transitionDone)
		{
			setFullClip(g);
			g.setColor(6121784);
			g.fillRect(0, 0, 128, 128);
			
			if (snapshotImage != null)
			{
				final int imageX = (128 - snapshotImage.getWidth()) / 2;
				transitionDone = true;
				// With a snapshot, the caption moves up to sit above the snapshot instead of above
				// the bar.
				captionY = (128 - snapshotImage.getHeight()) / 2;
				g.setColor(0);
				g.drawRect(imageX - 1, (128 - snapshotImage.getHeight()) / 2 - 1, snapshotImage.getWidth() + 2, snapshotImage.getHeight() + 1);
				g.drawImage(snapshotImage, imageX, (128 - snapshotImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
			
			if (menuFont != null && canvas.texts != null)
			{
				menuFont.drawString(g, canvas.texts[0].toCharArray(), 64, captionY - menuFont.lineHeight - 4, Graphics.HCENTER | Graphics.TOP);
			}
		}
		
		setFullClip(g);
		g.setColor(0);
		g.drawRect(0, barY, 127, barHeight - 1);
		g.setColor(9807453);
		// Fill width = repaintCount * 126 / progressMax. Example: progressMax 20 after 5 loads
		// gives 31 px.
		g.fillRect(1, barY + 1, repaintCount * 126 / progressMax, barHeight - 2);
	}
	
	public final void drawStatsScreen(Graphics g)
	{
		++frameCounter;
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(titleImage, 64, titleImage.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
		int y = titleImage.getHeight() + 20 + menuFont.lineHeight;
		menuFont.drawString(g, canvas.texts[15].toCharArray(), 64, y, Graphics.HCENTER | Graphics.VCENTER);
		y += menuFont.lineHeight;
		// The list view is centred horizontally and starts one line below the heading.
		canvas.listView.draw(g, (128 - canvas.listView.height) / 2, y);
	}
	
	/**
	 * Uses canvas.wrappedLines as the caller left it, and writes canvas.maxRows for the scroll
	 * logic.
	 */
	public final void drawScrollList(Graphics g)
	{
		++frameCounter;
		int listTop = 0;
		int listHeight = 0;
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(titleImage, 64, titleImage.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
		listTop = titleImage.getHeight() + 20;
		// 120 - listTop - 5 leaves a bottom margin below the list.
		listHeight = 120 - listTop - 5;
		canvas.maxRows = listHeight / (savedFont.lineHeight + savedFont.lineGap);
		// The thumb's size and position divide by (lines - maxRows + 2). Example: listHeight 70,
		// 20 lines and 7 rows give a divisor of 15, a 4 px thumb, and thumbY = listTop + 70 *
		// scrollPos / 15.
		int thumbHeight = listHeight / (canvas.wrappedLines.length - canvas.maxRows + 2);
		int thumbY = listTop + listHeight * canvas.scrollPos / (canvas.wrappedLines.length - canvas.maxRows + 2);
		g.setColor(2588703);
		// The clip keeps the thumb inside the 11 px scroll track at the right edge.
		g.setClip(117, listTop, 11, listHeight);
		g.fillRect(119, thumbY, 7, thumbHeight);
		g.drawRect(117, listTop, 10, listHeight - 1);
		savedFont.drawScrolled(g, canvas.texts[9].toCharArray(), 13, listTop, 102, listHeight, Graphics.HCENTER | Graphics.TOP, canvas.scrollPos, canvas.maxRows);
	}
	
	/**
	 * Same layout as drawScrollList, but shows texts[10] in upper case and keeps the thumb at
	 * least 1 px tall.
	 */
	public final void drawUpperScrollList(Graphics g)
	{
		++frameCounter;
		int listTop = 0;
		int listHeight = 0;
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(titleImage, 64, titleImage.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
		listTop = titleImage.getHeight() + 20;
		listHeight = 120 - listTop - 5;
		canvas.maxRows = listHeight / (savedFont.lineHeight + savedFont.lineGap);
		int thumbHeight = listHeight / (canvas.wrappedLines.length - canvas.maxRows + 2);
		int thumbY = listTop + listHeight * canvas.scrollPos / (canvas.wrappedLines.length - canvas.maxRows + 2);
		
		if (thumbHeight <= 0)
		{
			thumbHeight = 1;
		}
		
		g.setColor(2588703);
		g.setClip(117, listTop, 11, listHeight);
		g.fillRect(119, thumbY, 7, thumbHeight);
		g.drawRect(117, listTop, 10, listHeight - 1);
		savedFont.drawScrolled(g, canvas.texts[10].toUpperCase().toCharArray(), 13, listTop, 102, listHeight, Graphics.HCENTER | Graphics.TOP, canvas.scrollPos, canvas.maxRows);
	}
	
	/**
	 * Places the buttons on a circle around centerX,centerY. Entries whose visibility is -1 are
	 * skipped, and any other value picks the button's image column. The button whose index equals
	 * canvas.page is highlighted.
	 */
	public final void drawCircularItems(Graphics g, int centerX, int centerY, int radius, byte[] visibility, short[] angles, short[] offsets)
	{
		for (int i = 0; i < visibility.length; ++i)
		{
			if (visibility[i] != -1)
			{
				// cos and sin results are divided by 10000 after multiplying by radius, so
				// MathUtil is treated as returning values scaled by 10000. dy is negated because
				// screen y grows downward.
				final int dx = MathUtil.cos(angles[i] - offsets[i]) * radius / 10000;
				final int dy = -(MathUtil.sin(angles[i] - offsets[i]) * radius) / 10000;
				drawButton(g, centerX + dx - buttonWidth / 2, centerY + dy - buttonHeight / 2, visibility[i], i == canvas.page);
			}
		}
		
		// The caption goes below the circle, one button height past the radius.
		savedFont.drawString(g, canvas.caption.toCharArray(), centerX, centerY + radius + buttonHeight, Graphics.HCENTER | Graphics.TOP);
	}
	
	private void drawButton(Graphics g, int x, int y, int type, boolean highlighted)
	{
		g.setClip(x, y, buttonWidth, buttonHeight);
		// The column is picked by type and the row by highlight; the clip shows just that one
		// cell.
		g.drawImage(buttonsImage, x - type * buttonWidth, y - (highlighted ? buttonHeight : 0), Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Direction 0 uses the 7 by 11 cell at 0,0 and 1 the cell at 7,0; 2 uses the 11 by 7 cell at
	 * 0,11 and any other value the cell at 0,18. When animated, the arrow shifts in its own
	 * direction.
	 */
	private void drawArrow(Graphics g, int x, int y, int direction, boolean animated)
	{
		int srcX = 0;
		int srcY = 0;
		int clipW = 0;
		int clipH = 0;
		int offX = 0;
		int offY = 0;
		// Goes from 0 to 3 once every 600 ms, one step per 150 ms, so an animated arrow moves up
		// to 3 px and then jumps back.
		final int phase = (int)(System.currentTimeMillis() % 600L) / 150;
		
		switch (direction)
		{
			case 0:
				srcX = 0; srcY = 0; clipW = 7; clipH = 11;
				if (animated) offX = -phase;
				break;
			case 1:
				srcX = 7; srcY = 0; clipW = 7; clipH = 11;
				if (animated) offX = phase;
				break;
			case 2:
				srcX = 0; srcY = 11; clipW = 11; clipH = 7;
				if (animated) offY = -phase;
				break;
			default:
				srcX = 0; srcY = 18; clipW = 11; clipH = 7;
				if (animated) offY = phase;
				break;
		}
		
		g.setClip(x + offX, y + offY, clipW, clipH);
		g.drawImage(arrowsImage, x - srcX + offX, y - srcY + offY, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Kind 1 entries add text (texts[42] and the item name) to a buffer. Kinds 2 and up are drawn
	 * at once as "amount x " followed by an icon, moving the x offset along. Any text left in the
	 * buffer is drawn at the end.
	 */
	private void drawRecipeList(Graphics g, int drawX, int drawY, int w, int h, int recipe)
	{
		int startDraw = 0;
		int endDraw = 0;
		int offset = drawX + savedFont.lineHeight;
		
		// long recipes alternate between their first entries and the rest every 1.5 seconds
		if (canvas.recipes.recordSize(recipe) > 3)
		{
			// While the deadline is in the past, entries 1 and 2 are shown. Once the deadline
			// falls more than 1.5 s behind, it moves 1.5 s ahead, and the entries from 3 on are
			// shown until it passes. Each half therefore shows for about 1.5 s.
			if (nextAnimTime < canvas.now)
			{
				startDraw = canvas.recipes.recordSize(recipe) > 1 ? 1 : 0;
				endDraw = 3;
				
				if (nextAnimTime + 1500L < canvas.now)
				{
					nextAnimTime = canvas.now + 1500L;
				}
			}
			else
			{
				startDraw = 3;
				endDraw = canvas.recipes.recordSize(recipe);
			}
		}
		else
		{
			// With more than one entry, entry 0 is left out, in the same way as the alternating
			// branch above.
			startDraw = canvas.recipes.recordSize(recipe) > 1 ? 1 : 0;
			endDraw = canvas.recipes.recordSize(recipe);
		}
		
		StringBuffer strBuf = new StringBuffer();
		
		for (int i = startDraw; i < endDraw; ++i)
		{
			final int kind = canvas.recipes.kindAt(recipe, i);
			final int id = canvas.recipes.itemAt(recipe, i);
			
			if (kind == 1)
			{
				strBuf.append(canvas.texts[42]);
				strBuf.append(' ');
				strBuf.append(ItemNames.names[id * 2 + 1]);
			}
			else if (kind >= 2)
			{
				strBuf.append(canvas.recipes.amountAt(recipe, i));
				strBuf.append(" x ");
				savedFont.drawWrapped(g, strBuf.toString().toCharArray(), offset, drawY + 1, w, h, Graphics.TOP | Graphics.LEFT);
				offset += savedFont.measure(strBuf.toString().toCharArray());
				// The icon frame comes from kind - 2 and id. It is placed 5 px past the measured
				// text, and the offset then moves 16 px for the icon.
				itemAnimation.draw(g, canvas.catalog.imageOf(kind - 2, id), 0L, offset + 5, drawY - (savedFont.lineHeight - 11) / 2 + 3, true, 0);
				offset += 16;
				// The buffer is cleared after each drawn entry, so only kind 1 text is left for
				// the final draw.
				strBuf.delete(0, strBuf.length());
			}
		}
		
		if (strBuf.length() > 0)
		{
			// Text longer than 24 characters is drawn in lower case with savedFont; shorter text
			// uses altFont.
			if (strBuf.length() > 24)
			{
				savedFont.drawWrapped(g, strBuf.toString().toLowerCase().toCharArray(), drawX + savedFont.lineHeight, drawY, w, h - savedFont.lineHeight * 2, Graphics.TOP | Graphics.LEFT);
				return;
			}
			
			altFont.drawWrapped(g, strBuf.toString().toCharArray(), drawX + savedFont.lineHeight, drawY, w, h - savedFont.lineHeight * 2, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * subScreen 3 shows catalog item itemIndex with its cost. subScreen 4 shows inventory slot
	 * canvas.slot with its catalog value. Any other subScreen shows group 1 item itemIndex with
	 * its ingredient list. Layout from the top: title, name row, info or list box, value row
	 * (skipped for subScreen 5), then two buttons.
	 */
	private void drawDetailPanel(Graphics g, int width, int height)
	{
		String title = null;
		int group = 0;
		int id = 0;
		int value = 0;
		String confirmLabel = null;
		// A shift binds more loosely than a minus, so this is (128 - width) / 2. Example: width 96
		// gives x 16.
		final int panelX = 128 - width >> 1;
		final int panelY = 128 - height >> 1;
		final int innerX = panelX + 2;
		int y = panelY + altFont.lineHeight * 2;
		final int nameHeight = 11 + altFont.lineHeight;
		final int innerWidth = width - 4;
		
		if (canvas.subScreen == 3)
		{
			group = ItemCatalog.group(canvas.itemIndex);
			id = canvas.catalog.typeOf(canvas.itemIndex);
			value = canvas.catalog.costOf(canvas.itemIndex);
			title = canvas.texts[24];
			confirmLabel = canvas.texts[24];
		}
		else if (canvas.subScreen == 4)
		{
			group = canvas.inventory.groupOf(canvas.slot);
			id = canvas.inventory.idOf(canvas.slot);
			value = canvas.catalog.valueOf(group, id);
			title = canvas.texts[25];
			confirmLabel = canvas.texts[25];
		}
		else
		{
			group = 1;
			id = canvas.itemIndex;
			value = 0;
			title = canvas.texts[32];
			confirmLabel = canvas.texts[130];
		}
		
		setFullClip(g);
		g.setColor(7569481);
		g.fillRoundRect(panelX, panelY, width, height, 10, 10);
		g.setColor(13421772);
		g.drawRoundRect(panelX, panelY, width, height, 10, 10);
		altFont.drawString(g, title.toCharArray(), panelX + (width >> 1), panelY + altFont.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(innerX, y, innerWidth, nameHeight, 5, 5);
		// The name is clipped so it leaves room at the right of the name row.
		savedFont.drawClipped(g, canvas.catalog.labelOf(group, id).toCharArray(), innerX + 2, y + nameHeight / 2, Graphics.VCENTER | Graphics.LEFT, innerWidth - 11 - 10);
		y = y + nameHeight + 2;
		// subScreen 5 has no value row, so its box takes that row's height as well.
		int boxHeight = canvas.subScreen == 5 ? panelY + height - y - savedFont.lineHeight * 2 - altFont.lineHeight * 2 : panelY + height - y - savedFont.lineHeight * 2 - altFont.lineHeight * 2 - nameHeight - 2;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(innerX, y, innerWidth, boxHeight, 10, 10);
		
		if (canvas.subScreen == 5)
		{
			drawItemList(g, innerX, y + savedFont.lineHeight, innerWidth, boxHeight, canvas.itemIndex);
		}
		else
		{
			altFont.drawWrapped(g, canvas.catalog.infoOf(group, id).toCharArray(), innerX + 2, y + 2, innerWidth - 4, boxHeight - 4, Graphics.TOP | Graphics.LEFT);
		}
		
		if (canvas.subScreen != 5)
		{
			y = y + 2 + boxHeight;
			boxHeight = 11 + altFont.lineHeight;
			setFullClip(g);
			g.setColor(6121784);
			g.fillRoundRect(innerX, y, innerWidth, boxHeight, 10, 10);
			savedFont.drawWrapped(g, canvas.texts[129].toCharArray(), innerX + 4, y + 2, innerWidth - 8, boxHeight - 4, Graphics.VCENTER | Graphics.LEFT);
			savedFont.drawWrapped(g, String.valueOf(value).toCharArray(), innerX + 4, y + 2, innerWidth - 8, boxHeight - 4, Graphics.VCENTER | Graphics.RIGHT);
		}
		
		y = y + 2 + boxHeight;
		// Two equal buttons with a gap of two line heights between them.
		final int halfWidth = (innerWidth - savedFont.lineHeight * 2) / 2;
		final int buttonsHeight = panelY + height - y - 2;
		setFullClip(g);
		
		if (canvas.selectedButton == 0)
		{
			g.setColor(9807453);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRoundRect(innerX, y, halfWidth, buttonsHeight, 10, 10);
		
		if (canvas.selectedButton == 1)
		{
			g.setColor(9807453);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRoundRect(innerX + halfWidth + savedFont.lineHeight * 2, y, halfWidth, buttonsHeight, 10, 10);
		savedFont.drawString(g, confirmLabel.toCharArray(), innerX + halfWidth / 2, y + buttonsHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		savedFont.drawString(g, canvas.texts[128].toCharArray(), innerX + halfWidth + savedFont.lineHeight * 2 + halfWidth / 2, y + buttonsHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		
		// When the cursor is not hidden, the tile pattern is laid over the left (confirm) button.
		if (!canvas.cursorHidden)
		{
			fillTiles(g, innerX, y, halfWidth, buttonsHeight);
		}
	}
	
	/**
	 * Draws nothing of its own; it hands the full area to drawCharacterPanel.
	 */
	private void drawLowerPanel(Graphics g, int top, int h)
	{
		drawCharacterPanel(g, top, h);
	}
	
	/**
	 * Page 5 uses the texts[23] title and other pages use texts[19]. The item grid fills the space
	 * below the title. subScreen 3 and 4 then draw a detail panel on top, sized from the font.
	 */
	private void drawCharacterPanel(Graphics g, int top, int h)
	{
		setFullClip(g);
		g.setColor(7569481);
		g.fillRect(0, top, 128, h);
		final int headerBottom = drawHeaderGold(g, top);
		final int titleHeight = altFont.lineHeight << 1;
		
		if (canvas.page == 5)
		{
			drawTitleBar(g, canvas.texts[23], headerBottom, titleHeight);
		}
		else
		{
			drawTitleBar(g, canvas.texts[19], headerBottom, titleHeight);
		}
		
		drawItemGrid(g, headerBottom + titleHeight, top + h - headerBottom - titleHeight);
		
		if (canvas.subScreen == 3 || canvas.subScreen == 4)
		{
			final int panelWidth = 128 - (savedFont.lineHeight << 2);
			
			if (canvas.subScreen == 3)
			{
				drawDetailPanel(g, panelWidth + 15, 85 + (savedFont.lineHeight + savedFont.lineGap + 15));
			}
			else
			{
				drawDetailPanel(g, panelWidth, 85 + (savedFont.lineHeight + savedFont.lineGap + 1));
			}
		}
	}
	
	/**
	 * Writes canvas.visibleCount for the scroll logic, and spreads the leftover height into equal
	 * gaps. Example: drawHeight 60 and lineHeight 6 give rowHeight 21, visibleCount 2 and gap 6.
	 */
	private void drawItemGrid(Graphics g, int drawY, int drawHeight)
	{
		int iconWidth = 17;
		final int rowHeight = 11 + altFont.lineHeight + altFont.lineHeight * 2 / 3;
		canvas.visibleCount = drawHeight / (rowHeight + 1);
		final int gap = (drawHeight - canvas.visibleCount * rowHeight) / (canvas.visibleCount + 1);
		int rowY = drawY + gap;
		int group = 0;
		int id = 0;
		
		for (int i = canvas.topIndex; i < canvas.topIndex + canvas.visibleCount; ++i)
		{
			// Page 4 lists group 1 items by index. Page 5 lists text entries with no icon slot and
			// skips indexes past the end of entries. Other pages look up group and type through
			// the catalog.
			if (canvas.page == 4)
			{
				group = 1;
				id = i;
			}
			else if (canvas.page == 5)
			{
				group = -1;
				id = -1;
				iconWidth = 0;
				
				if (i >= canvas.entries.length)
				{
					continue;
				}
			}
			else
			{
				group = ItemCatalog.group(i);
				id = canvas.catalog.typeOf(i);
			}
			
			final boolean selected = canvas.itemIndex == i;
			int nameX = 1 + iconWidth + 1;
			// The cost column is twice the icon width and exists only on pages other than 4 and 5;
			// the name box takes the rest of the width.
			int costWidth = canvas.page != 4 && canvas.page != 5 ? iconWidth * 2 : 0;
			int nameWidth = 128 - iconWidth - costWidth - 4;
			int costX = 1 + iconWidth + nameWidth + 2;
			
			if (canvas.page != 5)
			{
				drawGridSlot(g, 1, rowY, iconWidth, rowHeight, selected, group, id, 0);
			}
			
			setFullClip(g);
			
			if (selected)
			{
				g.setColor(9807453);
			}
			else
			{
				g.setColor(6121784);
			}
			
			g.fillRoundRect(nameX, rowY, nameWidth, rowHeight, 5, 5);
			g.fillRoundRect(costX, rowY, costWidth, rowHeight, 5, 5);
			
			if (canvas.page == 5)
			{
				savedFont.drawWrapped(g, canvas.entries[i].toCharArray(), nameX + savedFont.lineHeight, rowY, nameWidth - savedFont.lineHeight * 2, rowHeight, Graphics.HCENTER | Graphics.VCENTER);
			}
			else if (canvas.catalog.labelOf(group, id).length() > 12)
			{
				savedFont.drawWrapped(g, new StringBuffer().append(canvas.catalog.labelOf(group, id).substring(0, 12)).append("...").toString().toCharArray(), nameX + savedFont.lineHeight, rowY, nameWidth - savedFont.lineHeight * 2, rowHeight, Graphics.VCENTER | Graphics.LEFT);
			}
			else
			{
				savedFont.drawWrapped(g, canvas.catalog.labelOf(group, id).toCharArray(), nameX + savedFont.lineHeight, rowY, nameWidth - savedFont.lineHeight * 2, rowHeight, Graphics.VCENTER | Graphics.LEFT);
			}
			
			if (canvas.page != 4 && canvas.page != 5)
			{
				savedFont.drawWrapped(g, String.valueOf(canvas.catalog.costOf(i)).toCharArray(), costX + savedFont.lineHeight, rowY, costWidth - savedFont.lineHeight * 2, rowHeight, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			rowY += rowHeight + gap;
		}
	}
	
	private void drawInventoryPanel(Graphics g, int top, int h)
	{
		setFullClip(g);
		g.setColor(7569481);
		g.fillRect(0, top, 128, h);
		final int headerBottom = drawHeaderGold(g, top);
		// Addition binds tighter than a shift, so this is (lineHeight - 1) * 2. Example:
		// lineHeight 6 gives 10.
		final int titleHeight = -1 + altFont.lineHeight << 1;
		// The title shows the inventory total out of 21, the number of slots drawSlotGrid draws.
		drawTitleBar(g, new StringBuffer().append(canvas.texts[19]).append(": ").append(canvas.inventory.total()).append("/21").toString(), headerBottom, titleHeight);
		drawSlotGrid(g, headerBottom + titleHeight);
	}
	
	// Seven slots per row, three rows
	private void drawSlotGrid(Graphics g, int initialY)
	{
		// Evaluated left to right, so it is 11 + (2 * lineHeight) / 3.
		final int slotHeight = 11 + 2 * altFont.lineHeight / 3;
		int y = initialY + savedFont.lineHeight / 2 - 1;
		int slot = 0;
		
		for (int row = 0; row < 3; ++row)
		{
			int x = 1;
			
			for (int col = 0; col < 7; ++col)
			{
				int group = canvas.inventory.groupOf(slot);
				int id = canvas.inventory.idOf(slot);
				int level = canvas.inventory.levelOf(slot);
				// The slot counter always equals row * 7 + col, and a slot is highlighted only
				// while focus is 1.
				drawGridSlot(g, x, y, 17, slotHeight, canvas.focus == 1 && canvas.slot == row * 7 + col, group, id, level);
				++slot;
				x += 18;
			}
			
			y += slotHeight + 1;
		}
		
		setFullClip(g);
		
		if (canvas.focus == 1)
		{
			final int group = canvas.inventory.groupOf(canvas.slot);
			final int id = canvas.inventory.idOf(canvas.slot);
			final int level = canvas.inventory.levelOf(canvas.slot);
			
			// The selected slot's name is shown below the grid only when that slot holds at least
			// one item.
			if (level > 0)
			{
				savedFont.drawString(g, canvas.catalog.labelOf(group, id).toCharArray(), 6, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	private void drawEventPage(Graphics g, int top, int h)
	{
		setFullClip(g);
		g.setColor(7569481);
		g.fillRect(0, top, 128, h);
		// The rating block is drawn first and the footer bar after it, at the top of the area.
		drawActionButtons(g, top, h);
		drawEventFooter(g, top, -top);
	}
	
	/**
	 * Fills a bar of two line heights at initialY. The player name and rightLabel are centred at x
	 * 32 and 96, with y moved down by the bar height plus half of what is left of totalHeight.
	 */
	private void drawEventFooter(Graphics g, int initialY, int totalHeight)
	{
		int barHeight = savedFont.lineHeight * 2;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRect(0, initialY, 128, barHeight);
		initialY += barHeight + (totalHeight - barHeight) / 2;
		savedFont.drawString(g, canvas.avatar.playerName.toCharArray(), 32, initialY + 8, Graphics.HCENTER | Graphics.VCENTER);
		savedFont.drawString(g, canvas.rightLabel.toCharArray(), 96, initialY + 8, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * The bar icon image holds three frames side by side; frame picks which one shows through the
	 * clip.
	 */
	private void drawBarIcon(Graphics g, int x, int y, int frame)
	{
		final int frameWidth = iconBarsImage.getWidth() / 3;
		g.setClip(x, y, frameWidth, iconBarsImage.getHeight());
		g.drawImage(iconBarsImage, x - frameWidth * frame, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * The track is 102 px wide from x 13, so every percent value is scaled by 102/100. Example:
	 * bar1Start 50 gives 51 px, so that segment starts at x 64.
	 */
	public final void drawXpBar(Graphics g)
	{
		final int panelHeight = 10 + savedFont.lineHeight * 3;
		final int barY = 4 + (panelHeight - 5) / 2;
		final int start1 = canvas.bar1Start * 102 / 100;
		final int start2 = canvas.bar2Start * 102 / 100;
		final int length1 = 102 * canvas.bar1Length / 100;
		final int length2 = 102 * canvas.bar2Length / 100;
		setFullClip(g);
		g.setColor(4538932);
		g.fillRect(0, 4, 128, panelHeight);
		drawSeparator(g, 0);
		drawSeparator(g, 4 + panelHeight);
		drawTwoToneBar(g, 13, barY, 102, 8618883, 6710886);
		g.setColor(16777215);
		g.drawRect(12, barY - 1, 102, 6);
		// The two ranges are drawn over the grey track in their own colours, and short tick lines
		// mark each range's start and end.
		drawTwoToneBar(g, 13 + start1, barY, length1, 15836707, 12354075);
		drawTwoToneBar(g, 13 + start2, barY, length2, 15808034, 12331547);
		g.setColor(16777215);
		g.drawLine(12, barY - 3 - 1, 12, barY + 5 + 2 + 1);
		g.drawLine(114, barY - 3 - 1, 114, barY + 5 + 2 + 1);
		g.drawLine(13 + start1, barY - 3 - 1, 13 + start1, barY - 1);
		g.drawLine(13 + start1 + length1 - 1, barY - 3 - 1, 13 + start1 + length1 - 1, barY - 1);
		g.drawLine(13 + start2, barY - 3 - 1, 13 + start2, barY - 1);
		g.drawLine(13 + start2 + length2 - 1, barY - 3 - 1, 13 + start2 + length2 - 1, barY - 1);
		int markerPercent;
		
		if (canvas.subScreen == 6)
		{
			// In subScreen 6 the marker sweeps from 0 to 99 percent every 750 ms and then starts
			// over. Otherwise it sits at canvas.gauge.
			markerPercent = (int)((System.currentTimeMillis() - canvas.gaugeStart) * 100L / 750L) % 100;
		}
		else
		{
			markerPercent = canvas.gauge;
		}
		
		final int markerX = 13 + markerPercent * 102 / 100;
		g.setColor(11454006);
		g.fillRect(markerX - 2, barY - 3, 4, 11);
		g.setColor(16777215);
		g.drawRect(markerX - 2, barY - 3, 4, 11);
	}
	
	/**
	 * Five px tall: three rows of the top colour over two rows of the bottom colour.
	 */
	private static void drawTwoToneBar(Graphics g, int x, int y, int w, int colorTop, int colorBottom)
	{
		g.setColor(colorTop);
		g.fillRect(x, y, w, 3);
		g.setColor(colorBottom);
		g.fillRect(x, y + 3, w, 2);
	}
	
	public final void drawTitleScreen(Graphics g)
	{
		setFullClip(g);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		// The background sits a fifth of its height below centre, and the text above it may run
		// down to 64 plus a tenth of that height.
		g.drawImage(backgroundImage, 64, 64 + backgroundImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);
		savedFont.setStyle(0);
		savedFont.drawWrapped(g, canvas.texts[391].toCharArray(), 5, 2, 128 - 5 - 5, 64 + backgroundImage.getHeight() / 10, Graphics.HCENTER | Graphics.TOP);
	}
	
	public final void drawEffectScreen(Graphics g, AnimatedEffect effect)
	{
		setFullClip(g);
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		// The effect is centred on the screen, and the wrapped text is drawn over it with a margin
		// of one line height.
		effect.draw(g, 64, 64, 6, System.currentTimeMillis(), true);
		savedFont.drawWrapped(g, canvas.texts[147].toCharArray(), savedFont.lineHeight, savedFont.lineHeight, 128 - savedFont.lineHeight * 2, 128, Graphics.HCENTER | Graphics.TOP);
	}
	
	public final void drawTiledBackground(Graphics g)
	{
		setFullClip(g);
		g.setColor(6121784);
		// Each quadrant gets a square of 64 * scale / 100 px at its top-left corner. Scale 100
		// fills the screen; scale 50 leaves four 32 px squares.
		g.fillRect(0, 0, 64 * canvas.scale / 100, 64 * canvas.scale / 100);
		g.fillRect(64, 0, 64 * canvas.scale / 100, 64 * canvas.scale / 100);
		g.fillRect(0, 64, 64 * canvas.scale / 100, 64 * canvas.scale / 100);
		g.fillRect(64, 64, 64 * canvas.scale / 100, 64 * canvas.scale / 100);
	}
	
	private void drawSkillPage(Graphics g, int initialY, int totalHeight)
	{
		setFullClip(g);
		g.setColor(7569481);
		g.fillRect(0, initialY, 128, totalHeight);
		final int headerBottom = drawHeaderGold(g, initialY);
		final int titleHeight = altFont.lineHeight << 1;
		drawTitleBar(g, canvas.texts[157], headerBottom, titleHeight);
		drawSkillRows(g, headerBottom + titleHeight, totalHeight + initialY - headerBottom - titleHeight);
		
		if (canvas.subScreen == 3)
		{
			final int cardWidth = 128 - (savedFont.lineHeight << 2);
			// The detail card for the selected row is drawn on top only in subScreen 3.
			drawDetailCard(g, cardWidth, 64);
		}
	}
	
	/**
	 * Rows are 11 px tall with labels texts[266 + i], and canvas.visibleCount is written back.
	 * Example: maxY 60 gives 60 / 18 = 3 rows and a gap of (60 - 33) / 4 = 6.
	 */
	private void drawSkillRows(Graphics g, int initialY, int maxY)
	{
		final int lineHeight = 11;
		canvas.visibleCount = maxY / (lineHeight + 1 + 6);
		final int gap = (maxY - canvas.visibleCount * lineHeight) / (canvas.visibleCount + 1);
		initialY += gap;
		
		for (int i = canvas.topIndex; i < canvas.topIndex + canvas.visibleCount; ++i)
		{
			final boolean selected = canvas.itemIndex == i;
			setFullClip(g);
			g.setColor(selected ? 9807453 : 6121784);
			g.fillRoundRect(2, initialY, 91, lineHeight, 5, 5);
			g.fillRoundRect(94, initialY, 34, lineHeight, 5, 5);
			savedFont.drawWrapped(g, canvas.texts[266 + i].toCharArray(), 2 + savedFont.lineHeight, initialY, 91 - savedFont.lineHeight * 2, lineHeight, Graphics.VCENTER | Graphics.LEFT);
			
			// A count of zero leaves the right box empty.
			if (canvas.counts[i] != 0)
			{
				savedFont.drawWrapped(g, String.valueOf(canvas.counts[i]).toCharArray(), 94 + savedFont.lineHeight, initialY, 34 - savedFont.lineHeight * 2, lineHeight, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			initialY += lineHeight + gap;
		}
	}
	
	/**
	 * Same layout as drawDetailPanel but with fixed text: the title and confirm label are both
	 * texts[24]. The name row shows texts[266 + itemIndex], the same label as the skill row.
	 */
	private void drawDetailCard(Graphics g, int width, int height)
	{
		final int cardX = 128 - width >> 1;
		final int cardY = 128 - height >> 1;
		final int innerX = cardX + 4;
		int y = cardY + altFont.lineHeight * 2;
		final int count = canvas.counts[canvas.itemIndex];
		final String title = canvas.texts[24];
		final String confirmLabel = canvas.texts[24];
		final int innerWidth = width - 8;
		setFullClip(g);
		g.setColor(7569481);
		g.fillRoundRect(cardX, cardY, width, height, 10, 10);
		g.setColor(13421772);
		g.drawRoundRect(cardX, cardY, width, height, 10, 10);
		altFont.drawString(g, title.toCharArray(), cardX + (width >> 1), cardY + altFont.lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(innerX, y, innerWidth, 11, 5, 5);
		savedFont.drawString(g, canvas.texts[canvas.itemIndex + 158 + 108].toCharArray(), innerX + 17 + 2, y + 5, Graphics.VCENTER | Graphics.LEFT);
		y += 11 + 2;
		final int textHeight = height + cardY - y - savedFont.lineHeight * 2 - altFont.lineHeight * 2 - 11 - 2;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(innerX, y, innerWidth, textHeight, 10, 10);
		String description = canvas.texts[canvas.itemIndex + 158];
		
		// When the count is not zero, question marks replace the description and the row below
		// shows texts[129] with the count. When it is zero, the real description shows and that
		// row stays empty.
		if (count != 0)
		{
			description = "?????";
		}
		
		savedFont.drawWrapped(g, description.toCharArray(), innerX + 2, y + 2, innerWidth - 4, textHeight - 4, Graphics.TOP | Graphics.LEFT);
		y = y + 2 + textHeight;
		final int countHeight = 11;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(innerX, y, innerWidth, countHeight, 10, 10);
		
		if (count != 0)
		{
			savedFont.drawWrapped(g, canvas.texts[129].toCharArray(), innerX + 4, y + 2, innerWidth - 8, countHeight - 4, Graphics.VCENTER | Graphics.LEFT);
			savedFont.drawWrapped(g, String.valueOf(count).toCharArray(), innerX + 4, y + 2, innerWidth - 8, countHeight - 4, Graphics.VCENTER | Graphics.RIGHT);
		}
		
		y = y + 2 + countHeight;
		final int halfWidth = (innerWidth - savedFont.lineHeight * 2) / 2;
		final int buttonsHeight = height + cardY - y - 2;
		setFullClip(g);
		
		if (canvas.selectedButton == 0)
		{
			g.setColor(9807453);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRoundRect(innerX, y, halfWidth, buttonsHeight, 10, 10);
		
		if (canvas.selectedButton == 1)
		{
			g.setColor(9807453);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRoundRect(innerX + halfWidth + savedFont.lineHeight * 2, y, halfWidth, buttonsHeight, 10, 10);
		savedFont.drawString(g, confirmLabel.toCharArray(), innerX + halfWidth / 2, y + buttonsHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		savedFont.drawString(g, canvas.texts[128].toCharArray(), innerX + halfWidth + savedFont.lineHeight * 2 + halfWidth / 2, y + buttonsHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		
		if (!canvas.cursorHidden)
		{
			fillTiles(g, innerX, y, halfWidth, buttonsHeight);
		}
	}
	
	/**
	 * Returns a y that is 2 px plus half an altFont line past the middle of the bar. Example: both
	 * line heights 8 give a 16 px bar and return top + 18, so the title bar that follows begins 2
	 * px below this one.
	 */
	private int drawHeaderGold(Graphics g, int top)
	{
		final int barHeight = savedFont.lineHeight * 2;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRect(0, top, 128, barHeight);
		altFont.drawString(g, new StringBuffer().append(canvas.texts[38]).append(": ").append(String.valueOf(canvas.gold + canvas.bonusGold)).toString().toCharArray(), 64, top + barHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		final int offset = 2 + 3 * savedFont.lineHeight / 2;
		setFullClip(g);
		return top + offset + altFont.lineHeight / 2;
	}
	
	/**
	 * The title bar is placed nine savedFont lines above the bottom of the area. Four rating rows
	 * follow, switching every 1.5 s between stats 0 to 3 (texts 27 to 30) and stats 4 to 7 (texts
	 * 31 to 34).
	 */
	private int drawActionButtons(Graphics g, int top, int height)
	{
		final int rowHeight = savedFont.lineHeight * 2;
		final int titleHeight = altFont.lineHeight * 2;
		final int titleY = top + height - savedFont.lineHeight * 9 - titleHeight;
		drawTitleBar(g, canvas.texts[13], titleY, titleHeight);
		int y = titleY + titleHeight + rowHeight / 2;
		final int labelX = savedFont.lineHeight;
		// All rows share a points x set after the widest of the eight labels, so the points stay
		// in one column in both halves.
		final int pointsX = labelX + maxTextWidth(27, 8) + savedFont.lineHeight / 2;
		// the first four ratings and the last four alternate every 1.5 seconds
		final boolean firstHalf = nextAnimTime < canvas.now;
		
		for (int i = 0; i < 4; ++i)
		{
			if (firstHalf)
			{
				drawRatingLabel(g, labelX, y, pointsX, canvas.texts[27 + i], canvas.statValues[i]);
				
				if (nextAnimTime + 1500L < canvas.now)
				{
					nextAnimTime = canvas.now + 1500L;
				}
			}
			else
			{
				drawRatingLabel(g, labelX, y, pointsX, canvas.texts[27 + i + 4], canvas.statValues[4 + i]);
			}
			
			y += rowHeight;
		}
		
		return titleY;
	}
	
	/**
	 * Always full screen width; the title is centred horizontally and vertically in the bar.
	 */
	private void drawTitleBar(Graphics g, String title, int top, int height)
	{
		setFullClip(g);
		g.setColor(6121784);
		g.fillRect(0, top, 128, height);
		altFont.drawString(g, title.toCharArray(), 64, top + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void drawBackdrop(Graphics g, int height)
	{
		setFullClip(g);
		g.setColor(4882645);
		g.fillRect(0, 0, 128, height);
		// The island image is centred vertically in the area above the control bar. The map nodes
		// and the avatar are drawn over it.
		g.drawImage(islandImage, 0, (height - islandImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		drawMapNodes(g, canvas.slot, height);
		// canvas.hoverPos indexes the same triples as drawMapNodes, so it must point at the start
		// of a triple.
		canvas.avatar.draw(g, itemRenderer.positions[canvas.hoverPos + 0], itemRenderer.positions[canvas.hoverPos + 1], 0, System.currentTimeMillis(), true);
	}
	
	/**
	 * itemRenderer.positions holds eight triples, and the first two ints of each are a node's x,y.
	 * Each node is drawn 5 px up and left so its 10 px circle centres on that point.
	 */
	private void drawMapNodes(Graphics g, int selected, int height)
	{
		setFullClip(g);
		
		for (int i = 0; i < 24; i += 3)
		{
			drawNode(g, itemRenderer.positions[i + 0] - 5, itemRenderer.positions[i + 1] - 5, i / 3 == selected);
		}
	}
	
	/**
	 * A node is a white circle with a 2 px rim around a coloured core; the core colour shows
	 * whether the node is selected.
	 */
	private void drawNode(Graphics g, int x, int y, boolean sel)
	{
		int diameter = 0;
		
		// Only the selected node pulses, and only while focus is 1. Its size changes by
		// MathUtil.sin times 2/10000, based on the current time.
		if (sel && canvas.focus == 1)
		{
			final int angle = (int)(System.currentTimeMillis() >> 1);
			diameter = MathUtil.sin(angle) * 2 / 10000;
		}
		
		g.setColor(16777215);
		g.fillArc(x - diameter / 2, y - diameter / 2, 10 + diameter, 10 + diameter, 0, 360);
		
		if (sel)
		{
			g.setColor(13898770);
		}
		else
		{
			g.setColor(7566195);
		}
		
		g.fillArc(x - diameter / 2 + 2, y - diameter / 2 + 2, 10 + diameter - 4, 10 + diameter - 4, 0, 360);
	}
	
	/**
	 * The down-arrow image goes at the bottom-left with the gold count over it. The optional score
	 * goes centred at the top, and the stat bars are drawn last.
	 */
	private void drawCounter(Graphics g, int gold, String score)
	{
		setFullClip(g);
		g.drawImage(arrowDownImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);
		savedFont.drawString(g, String.valueOf(gold).toCharArray(), 14, 125, Graphics.HCENTER | Graphics.BOTTOM);
		
		if (score != null)
		{
			savedFont.drawString(g, score.toCharArray(), 64, 5, Graphics.HCENTER | Graphics.TOP);
		}
		
		drawStatBars(g);
	}
	
	private void drawStatBars(Graphics g)
	{
		final int barWidth = 12;
		final int barHeight = 3;
		// Three 12 by 3 gauges 6 px apart at x 49, measured up from the bottom. Example: a 25 px
		// tall image gives rows at y 112, 118 and 124.
		final int subY0 = 137 - arrowDownImage.getHeight();
		final int x = 49;
		drawGauge(g, x, subY0, barWidth, barHeight, canvas.barValues[0], 16770190, 16764973, 8284182);
		drawGauge(g, x, subY0 + 6, barWidth, barHeight, canvas.barValues[1], 16561540, 16415503, 8077318);
		drawGauge(g, x, subY0 + 12, barWidth, barHeight, canvas.barValues[2], 14216191, 12311807, 6188414);
	}
	
	/**
	 * The top bar is drawn first, except for layout 2. The control bar is always drawn at the
	 * bottom, and the body fills the space between. The name bar, arrow and popups come last so
	 * they sit on top.
	 */
	public final void drawPage(Graphics g, int layout)
	{
		int topHeight = 0;
		
		if (layout != 2)
		{
			topHeight = drawTopBar(g);
		}
		
		final int bottomHeight = drawControlBar(g);
		
		switch (layout)
		{
			case 0:
				drawEventPage(g, topHeight, 128 - bottomHeight - topHeight);
				break;
			case 2:
				drawBackdrop(g, 128 - bottomHeight);
				break;
			case 5:
				drawLowerPanel(g, topHeight, 128 - bottomHeight - topHeight);
				break;
			case 3:
				drawItemInfo(g, topHeight, 128 - bottomHeight - topHeight);
				break;
			case 7:
				drawInventoryPanel(g, topHeight, 128 - bottomHeight - topHeight);
				
				if (canvas.subScreen == 4)
				{
					final int panelWidth = 128 - (savedFont.lineHeight << 2);
					drawDetailPanel(g, panelWidth, 85);
				}
				
				break;
			case 1:
				drawInventoryPanel(g, topHeight, 128 - bottomHeight - topHeight);
				break;
			case 6:
				drawCharacterPanel(g, topHeight, 128 - bottomHeight - topHeight);
				break;
			case 4:
				drawCharacterPanel(g, topHeight, 128 - bottomHeight - topHeight);
				
				if (canvas.subScreen == 5)
				{
					final int panelWidth = 128 - (savedFont.lineHeight << 1);
					// The panel grows 13 px per ingredient, counting at most three. Example: 2
					// ingredients give (2 + 5) * 13 = 91; three or more give 104.
					final int panelHeight = (Math.min(3, canvas.catalog.countOf(canvas.itemIndex)) + 5) * 13;
					drawDetailPanel(g, panelWidth, panelHeight);
				}
				
				break;
			case 8:
				drawSkillPage(g, topHeight, 128 - bottomHeight - topHeight);
				break;
		}
		
		if (layout != 2)
		{
			drawNameBar(g, topHeight);
		}
		
		if (canvas.page == 1 || canvas.page == 2 || canvas.page == 7)
		{
			// On pages 1, 2 and 7, an arrow just above the control bar points up while focus is 0
			// and down otherwise.
			drawArrow(g, 59, 128 - bottomHeight - 3, canvas.focus == 0 ? 2 : 3, true);
		}
		
		drawPopups(g, 0, 0);
	}
	
	/**
	 * Three stacked boxes: the recipe name, a description taking two thirds of the remaining
	 * height, and the ingredients list below.
	 */
	private void drawItemInfo(Graphics g, int top, int height)
	{
		setFullClip(g);
		g.setColor(7569481);
		g.fillRect(0, top, 128, height);
		final int recipeIndex = canvas.recipes.selected;
		final int boxX = savedFont.lineHeight;
		final int recipeBoxWidth = 128 - boxX * 2;
		final int nameY = top + 2;
		final int nameHeight = savedFont.lineHeight * 3;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(boxX, nameY, recipeBoxWidth, nameHeight, 5, 5);
		
		// Name and description are drawn only for recipe indexes below 49. The ingredient list
		// also skips index 16.
		if (canvas.recipes.selected < 49)
		{
			// Names longer than 22 characters are cut to 22 characters followed by "...".
			if (canvas.recipes.nameAt(recipeIndex).length() > 22)
			{
				savedFont.drawString(g, new StringBuffer().append(canvas.recipes.nameAt(recipeIndex).substring(0, 22)).append("...").toString().toCharArray(), boxX + savedFont.lineHeight, nameY + nameHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			}
			else
			{
				savedFont.drawString(g, canvas.recipes.nameAt(recipeIndex).toCharArray(), boxX + savedFont.lineHeight, nameY + nameHeight / 2, Graphics.VCENTER | Graphics.LEFT);
			}
		}
		
		final int descriptionY = nameY + nameHeight + 2;
		final int descriptionHeight = (height - (descriptionY - top)) * 2 / 3;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(boxX, descriptionY, recipeBoxWidth, descriptionHeight, 5, 5);
		
		if (canvas.recipes.selected < 49)
		{
			altFont.drawWrapped(g, canvas.recipes.descriptionAt(recipeIndex).toLowerCase().toCharArray(), boxX + savedFont.lineHeight, descriptionY + savedFont.lineHeight / 2, recipeBoxWidth - savedFont.lineHeight * 2, descriptionHeight, Graphics.TOP | Graphics.LEFT);
		}
		
		final int ingredientsY = descriptionY + descriptionHeight + 2 + 4;
		final int ingredientsHeight = height - (ingredientsY - top) - 2;
		setFullClip(g);
		g.setColor(6121784);
		g.fillRoundRect(boxX, ingredientsY, recipeBoxWidth, ingredientsHeight, 5, 5);
		altFont.drawString(g, canvas.texts[41].toCharArray(), boxX + savedFont.lineHeight, ingredientsY + altFont.lineHeight / 2, Graphics.BOTTOM | Graphics.LEFT);
		final int listY = ingredientsY + savedFont.lineHeight / 2;
		final int listHeight = ingredientsHeight - savedFont.lineHeight * 2;
		
		if (canvas.recipes.selected < 49 && canvas.recipes.selected != 16)
		{
			drawRecipeList(g, boxX, listY, recipeBoxWidth, listHeight, recipeIndex);
		}
	}
	
	/**
	 * Draws the page label beside the avatar, vertically centred in the bar of height top. For
	 * pages below 6 the avatar is also drawn, with its base 4 px above top.
	 */
	private void drawNameBar(Graphics g, int top)
	{
		final int offsetX = canvas.avatar.width() / 2;
		savedFont.drawString(g, canvas.labelAt(canvas.page, canvas.pageCount).toCharArray(), offsetX + canvas.avatar.width(), (top - 4) / 2, Graphics.VCENTER | Graphics.LEFT);
		
		if (canvas.page < 6)
		{
			canvas.avatar.draw(g, offsetX, top - 4, 0, System.currentTimeMillis(), true);
		}
	}

	/**
	 * Returns its own height, three lines plus 4 px. The last 4 px hold the separator, so callers
	 * place the body directly below it.
	 */
	private int drawTopBar(Graphics g)
	{
		final int barHeight = savedFont.lineHeight * 3 + 4;
		setFullClip(g);
		g.setColor(9195119);
		g.fillRect(0, 0, 128, barHeight);
		drawSeparator(g, barHeight - 4);
		final int offsetX = canvas.avatar.width() / 2;
		savedFont.drawString(g, canvas.labelAt(canvas.page, canvas.pageCount).toCharArray(), offsetX + canvas.avatar.width(), (barHeight - 4) / 2, Graphics.VCENTER | Graphics.LEFT);
		
		if (canvas.page < 6)
		{
			// The "page/total" counter is shown only for pages below 6.
			final String pageText = new StringBuffer().append(canvas.page + 1).append("/").append(canvas.pageCount).toString();
			savedFont.drawString(g, pageText.toCharArray(), 128 - savedFont.lineHeight, (barHeight - 4) / 2, Graphics.VCENTER | Graphics.RIGHT);
		}
		
		return barHeight;
	}
	
	/**
	 * Four one-pixel lines in different colours make a 4 px band starting at y.
	 */
	private static void drawSeparator(Graphics g, int y)
	{
		g.setColor(0);
		g.drawLine(0, y, 128, y);
		g.setColor(9807727);
		g.drawLine(0, y + 1, 128, y + 1);
		g.setColor(2965255);
		g.drawLine(0, y + 2, 128, y + 2);
		g.setColor(0);
		g.drawLine(0, y + 3, 128, y + 3);
	}
	
	/**
	 * The upper band is shaded by focus, and the lower band shows texts[17] on the right. Page
	 * arrows animate only while focus is 0. Returns the combined height of both bands.
	 */
	private int drawControlBar(Graphics g)
	{
		final int lowerHeight = savedFont.lineHeight * 2 + altFont.lineHeight + 4;
		final int upperHeight = savedFont.lineHeight * 3 + 4;
		setFullClip(g);
		
		if (canvas.focus == 0)
		{
			g.setColor(7569481);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRect(0, 128 - lowerHeight - upperHeight, 128, upperHeight);
		drawSeparator(g, 128 - lowerHeight - upperHeight);
		g.setColor(7304034);
		g.fillRect(0, 128 - lowerHeight, 128, lowerHeight);
		drawSeparator(g, 128 - lowerHeight);
		altFont.drawString(g, canvas.texts[17].toCharArray(), 123, 128 - lowerHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
		int labelY = 128 - lowerHeight - upperHeight / 2;
		
		// No left arrow on pages 6 and 8, and no left label on page 5. No right arrow or label on
		// pages 7 and 8.
		if (canvas.page != 6 && canvas.page != 8)
		{
			drawArrow(g, 5, 128 - lowerHeight - upperHeight / 2 - 5, 0, canvas.focus == 0);
			
			if (canvas.page != 5)
			{
				savedFont.drawString(g, canvas.labelAt(canvas.page - 1, canvas.pageCount).toCharArray(), 15, labelY, Graphics.VCENTER | Graphics.LEFT);
			}
		}
		
		if (canvas.page != 7 && canvas.page != 8)
		{
			drawArrow(g, 116, 128 - lowerHeight - upperHeight / 2 - 5, 1, canvas.focus == 0);
			savedFont.drawString(g, canvas.labelAt(canvas.page + 1, canvas.pageCount).toCharArray(), 113, labelY, Graphics.VCENTER | Graphics.RIGHT);
		}
		
		return lowerHeight + upperHeight;
	}
	
	/**
	 * The clip stays on the slot, so the icon and count cannot spill into nearby slots; callers
	 * restore the full clip afterward.
	 */
	private void drawGridSlot(Graphics g, int x, int y, int w, int h, boolean selected, int type, int sub, int level)
	{
		g.setClip(x, y, w, h);
		
		if (selected)
		{
			g.setColor(9807453);
		}
		else
		{
			g.setColor(6121784);
		}
		
		g.fillRoundRect(x, y, w, h, 5, 5);
		
		// The icon is drawn when the slot holds items or on pages 4 and 6. On those two pages it
		// sits 3 px lower than elsewhere.
		if (level > 0 || canvas.page == 6 || canvas.page == 4 || canvas.subScreen == 4 && level > 0)
		{
			if (canvas.page != 6 && canvas.page != 4)
			{
				itemAnimation.draw(g, canvas.catalog.imageOf(type, sub), 0L, x + w / 2, y + 5 + altFont.lineHeight / 2 - 1, true, 0);
			}
			else
			{
				itemAnimation.draw(g, canvas.catalog.imageOf(type, sub), 0L, x + w / 2, y + 5 + altFont.lineHeight / 2 + 2, true, 0);
			}
		}
		
		if (level > 0)
		{
			final String levelText = new StringBuffer().append("x").append(level).toString();
			altFont.drawString(g, levelText.toCharArray(), x + w / 2, y + h, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	/**
	 * Each ingredient row is 13 px and shows "amount x ", the item icon and the item label. More
	 * than four ingredients switch every 1.5 s between the first four and the rest, through the
	 * shared deadline.
	 */
	private void drawItemList(Graphics g, int x, int y, int w, int h, int item)
	{
		StringBuffer buffer = new StringBuffer();
		int rowY = y;
		int first = 0;
		int last = 0;
		
		// more than four ingredients alternate between the first four and the rest every 1.5 seconds
		if (canvas.catalog.countOf(item) > 4)
		{
			if (nextAnimTime < canvas.now)
			{
				first = 0;
				last = 4;
				
				if (nextAnimTime + 1500L < canvas.now)
				{
					nextAnimTime = canvas.now + 1500L;
				}
			}
			else
			{
				first = 4;
				last = canvas.catalog.countOf(item);
			}
		}
		else
		{
			first = 0;
			last = canvas.catalog.countOf(item);
		}
		
		for (int i = first; i < last; ++i)
		{
			final int textX = x + savedFont.lineHeight;
			final int id = canvas.catalog.idOf(item, i);
			buffer.append(canvas.catalog.amountOf(item, i));
			buffer.append(" x ");
			savedFont.drawWrapped(g, buffer.toString().toCharArray(), textX, rowY, w, h, Graphics.TOP | Graphics.LEFT);
			final int iconX = textX + savedFont.measure(buffer.toString().toCharArray());
			itemAnimation.draw(g, canvas.catalog.imageOf(0, id), 0L, iconX + 5, rowY - (savedFont.lineHeight - 11) / 2, true, 0);
			// The label starts after the 11 px icon plus the width of one space.
			final int labelX = iconX + (11 + savedFont.measure(" ".toCharArray()));
			savedFont.drawString(g, canvas.catalog.labelOf(0, id).toCharArray(), labelX, rowY, Graphics.TOP | Graphics.LEFT);
			buffer.delete(0, buffer.length());
			rowY += 13;
		}
	}
	
	/**
	 * Fill width = w * percent / 100. Example: w 12 at 50 percent gives 6 px. A percent of zero or
	 * less draws nothing. The right-edge line is added only at 100 percent or more.
	 */
	private void drawGauge(Graphics g, int drawX, int drawY, int w, int h, int percent, int c1, int c2, int c3)
	{
		final int fillWidth = w * percent / 100;
		
		if (percent > 0)
		{
			setFullClip(g);
			g.setColor(c1);
			g.drawLine(drawX, drawY, drawX + fillWidth - 1, drawY);
			g.setColor(c2);
			g.fillRect(drawX, drawY + 1, fillWidth, h - 2);
			g.setColor(c3);
			g.drawLine(drawX, drawY + h - 1, drawX + fillWidth - 1, drawY + h - 1);
			g.setColor(c1);
			g.drawLine(drawX, drawY, drawX, drawY + h - 1);
			
			if (percent >= 100)
			{
				g.setColor(c3);
				g.drawLine(drawX + fillWidth - 1, drawY, drawX + fillWidth - 1, drawY + h - 1);
			}
		}
	}
	
	private int maxTextWidth(int first, int count)
	{
		// Starting at Integer.MIN_VALUE means a count of 0 returns that value instead of a width.
		int maxWidth = Integer.MIN_VALUE;
		
		for (int i = 0; i < count; ++i)
		{
			maxWidth = Math.max(maxWidth, savedFont.measure(canvas.texts[first + i].toCharArray()));
		}
		
		return maxWidth;
	}
	
	private void drawRatingLabel(Graphics g, int x, int y, int pointsX, String text, int rating)
	{
		savedFont.drawString(g, text.toCharArray(), x, y, Graphics.TOP | Graphics.LEFT);
		drawPoints(g, pointsX, y, rating);
	}
	
	// Five points; the first "rating" of them use the right half of the image
	private void drawPoints(Graphics g, int x, int y, int rating)
	{
		final int pointWidth = pointsImage.getWidth() / 2;
		final int height = pointsImage.getHeight();
		
		for (int i = 0; i < 5; ++i)
		{
			// Points with index below rating show the right half of the image; the rest show the
			// left half.
			final int srcX = i <= rating - 1 ? pointWidth : 0;
			g.setClip(x, y, pointWidth, height);
			g.drawImage(pointsImage, x - srcX, y, Graphics.TOP | Graphics.LEFT);
			// Each point overlaps the previous one by one pixel.
			x += pointWidth - 1;
		}
	}
	
	/**
	 * canvas.tab picks the title texts[374 + tab] and the body texts[381 + tab]. The body is
	 * wrapped to 102 px on every call and stored in canvas.wrappedLines.
	 */
	public final void drawAboutScreen(Graphics g)
	{
		++frameCounter;
		int listTop = 0;
		int listHeight = 0;
		g.setColor(2699293);
		g.fillRect(0, 0, 128, 128);
		g.setColor(2588703);
		g.fillRoundRect(0, 9, 128, savedFont.lineHeight + 3, 5, 5);
		final String title = currentPageTitle();
		savedFont.drawString(g, title.toCharArray(), 64, 10, Graphics.HCENTER | Graphics.TOP);
		drawArrow(g, 5, 9, 0, true);
		drawArrow(g, 116, 9, 1, true);
		listTop = 10 + (savedFont.lineHeight + savedFont.lineGap);
		listHeight = 120 - listTop - 5;
		canvas.wrappedLines = savedFont.wrap(canvas.texts[381 + canvas.tab].toCharArray(), 102);
		canvas.maxRows = listHeight / (savedFont.lineHeight + savedFont.lineGap);
		
		// Clamping maxRows to the line count keeps the thumb divisor (lines - maxRows + 2) at 2 or
		// more.
		if (canvas.wrappedLines.length < canvas.maxRows)
		{
			canvas.maxRows = canvas.wrappedLines.length;
		}
		
		int thumbHeight = listHeight / (canvas.wrappedLines.length - canvas.maxRows + 2);
		int thumbY = listTop + listHeight * canvas.scrollPos / (canvas.wrappedLines.length - canvas.maxRows + 2);
		
		if (thumbHeight <= 0)
		{
			thumbHeight = 1;
		}
		
		// The thumb and track keep the fill colour set for the header bar.
		g.setClip(117, listTop, 11, listHeight);
		g.fillRect(119, thumbY, 7, thumbHeight);
		g.drawRect(117, listTop, 10, listHeight - 1);
		savedFont.drawScrolled(g, canvas.texts[381 + canvas.tab].toCharArray(), 13, listTop, 102, listHeight, Graphics.HCENTER | Graphics.TOP, canvas.scrollPos, canvas.maxRows);
	}
	
	/**
	 * Must stay in step with the body index in drawAboutScreen; both are offset by the same
	 * canvas.tab.
	 */
	private String currentPageTitle()
	{
		return canvas.texts[374 + canvas.tab];
	}
	
}
