/*
 * A background thread runs the start sequence in run, then loops tick, repaint and a 40 ms pause,
 * while keyPressed handles keys on the UI side. Both sides read and write the same public fields,
 * which HudRenderer also reads when drawing. The pair screen and subScreen picks both the paint
 * path and the key handler. load must finish before any menu, because newGame builds the
 * inventory, quests, catalog and avatar from texts. In the pages, openPanel decides in advance
 * whether a confirm can succeed, and panelKey applies a trade only then.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
 * The game's canvas and controller. Its thread runs the start sequence, then ticks the game;
 * the keys move between the screens that HudRenderer draws.
 * screen: 0 first logo, 1 loading, 2 second logo, 3 exit question, 4 title menu, 5 cover, 6 about,
 * 7 credits, 8 story, 9 statistics, 10 title screen, 11 help, 12 hatching, 13 game view, 14 pages, 15 ending.
 * subScreen of the game view: 1 training result, 2 dialog, 6 training marker running, 7 help,
 * 8 action ring, 9 quest message, 11 and 12 timed actions; of the pages: 3 buy or learn, 4 sell, 5 make.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	// what loading brings in, in order
	private static final int[] ASSETS = { 1, 2, 3, 5, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 25 };
	// the prices of the learnable words
	private static final int[] PRICES = { 5, 5, 10, 10, 15, 15, 20, 20 };
	// the action ring: menu, shop, learn, train, eat (5 s), play (10 s), talk, help
	private static final byte[] RING = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * One value per ring entry, each 45 below the one before, starting at 90; handed to
	 * drawCircularItems with RING and TURN.
	 */
	private static final short[] ANGLES = { 90, 45, 0, 315, 270, 225, 180, 135 };
	/**
	 * All eight entries are zero, since a new short array starts zeroed.
	 */
	private static final short[] TURN = new short[8];
	/**
	 * The soft keys' codes; keyPressed checks them before getGameAction and turns them into action
	 * 0, so they never count as a game action.
	 */
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;
	
	public int screen;
	public int subScreen;
	/**
	 * Meaning depends on the screen: the cursor entry on the title menu, the ring entry in the
	 * game view, or the current page on screen 14.
	 */
	public int page;
	public int pageCount;
	/**
	 * On the pages, 0 is the page row and 1 is the part above it (the slot grid, or the map-point
	 * row on page 2).
	 */
	public int focus;
	/**
	 * A slot of the 7 × 3 grid is numbered row * 7 + column (0 to 20); on page 2 it is one of the
	 * 8 map points.
	 */
	public int slot;
	public int itemIndex;
	public int topIndex;
	public int visibleCount;
	public int selectedButton;
	public int selectedItem;
	public int scrollPos;
	public int maxRows;
	public int pageSize;
	public int tab;
	/**
	 * Chosen map point times 3, so positions[hoverPos + 2] is the character found there.
	 */
	public int hoverPos;
	/**
	 * Grows from 0 by 10 each tick; the page is drawn only once it reaches 100, after ten ticks.
	 */
	public int scale;
	public int gold;
	public int bonusGold;
	/**
	 * Marker position from 0 to 99 when the training marker is stopped; the zone bounds below use
	 * the same units.
	 */
	public int gauge;
	public int bar1Start;
	public int bar1Length;
	public int bar2Start;
	public int bar2Length;
	/**
	 * -1 means no icon.
	 */
	public int leftIcon = -1;
	public int rightIcon = -1;
	public long now;
	/**
	 * Time the hatching or the current timed action ends, compared with now in tick.
	 */
	public long animEnd;
	public long gaugeStart;
	public boolean cursorHidden;
	public String caption;
	public String rightLabel;
	public String[] texts;
	public String[] entries;
	/**
	 * One entry per learnable word: its price until it is learned, 0 after that.
	 */
	public int[] counts;
	public int[] statValues;
	public int[] barValues;
	public int[] wrappedLines;
	public ItemCatalog catalog;
	public AnimatedEffect avatar;
	public QuestLog recipes;
	public Inventory inventory;
	public ListView listView;
	
	private MIDlet midlet;
	private HudRenderer renderer;
	private Sprite player;
	private String message;
	/**
	 * Cleared only by confirming exit, which ends run's loop.
	 */
	private boolean running = true;
	private Random random = new Random();
	
	public GameCanvas(MIDlet owner)
	{
		setFullScreenMode(true);
		midlet = owner;
		renderer = new HudRenderer(this);
	}
	
	public static void pause(int ms)
	{
		// An interrupt only ends the sleep early.
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	public final String labelAt(int p, int n)
	{
		// (p + n) % n wraps p back into 0..n-1 for any p from -n up, for example p = -1 with n = 8
		// gives texts[50].
		return texts[43 + (p + n) % n];
	}
	
	public void run()
	{
		// Each asset is loaded before the screen that shows it and freed once the next screen is
		// set up.
		renderer.loadAsset(0);
		pause(1500);
		renderer.unloadAsset(0);
		load();
		screen = 2;
		renderer.loadAsset(24);
		pause(1500);
		renderer.loadAsset(4);
		screen = 5;
		renderer.unloadAsset(24);
		pause(2000);
		openMenu();
		renderer.unloadAsset(4);
		
		while (running)
		{
			// serviceRepaints blocks until paint finishes, so each frame shows the state of this
			// tick before the next pause.
			tick();
			repaint();
			serviceRepaints();
			pause(40);
		}
	}
	
	// The loading screen: the texts, then every asset with the progress bar
	final void load()
	{
		// Lines end with '\n'; any bytes after the last newline are not kept.
		final byte[] data = renderer.imageLoader.loadData("texts.txt");
		int count = 0;
		
		for (int i = 0; i < data.length; ++i)
		{
			if (data[i] == '\n')
			{
				++count;
			}
		}
		
		final String[] lines = new String[count];
		count = 0;
		
		for (int i = 0, start = 0; i < data.length; ++i)
		{
			if (data[i] == '\n')
			{
				lines[count++] = new String(data, start, i - start);
				start = i + 1;
			}
		}
		
		texts = lines;
		screen = 1;
		renderer.setProgressMax(ASSETS.length);
		
		for (int i = 0; i < ASSETS.length; ++i)
		{
			renderer.loadAsset(ASSETS[i]);
		}
		
		// Runs after texts is set, since newGame reads texts.
		newGame();
	}
	
	private void newGame()
	{
		gold = 300;
		statValues = new int[8];
		barValues = new int[] { 50, 50, 50 };
		counts = new int[PRICES.length];
		// counts starts as a copy of the prices, so every word starts unlearned.
		System.arraycopy(PRICES, 0, counts, 0, PRICES.length);
		inventory = new Inventory();
		recipes = new QuestLog(texts);
		catalog = new ItemCatalog(texts);
		avatar = new AnimatedEffect(renderer, texts[125]);
		hoverPos = 0;
		slot = 0;
		// QuestLog.COUNT is 6, the number of quest records.
		rightLabel = "0/" + QuestLog.COUNT;
	}
	
	final void openMenu()
	{
		entries = new String[7];
		// The seven menu entries are texts 1 to 7.
		System.arraycopy(texts, 1, entries, 0, 7);
		page = 0;
		leftIcon = -1;
		rightIcon = -1;
		screen = 4;
	}
	
	// What the thread does each frame
	final void tick()
	{
		// ringAction computes timed-action ends from this value.
		now = System.currentTimeMillis();
		
		if (screen == 12 && now > animEnd)
		{
			// the hatching is over: the game view, drawn from furby.lqa
			screen = 2;
			// Asset 6 is loaded before the Sprite is built, so the sprite takes the set that
			// mainAnimation now holds.
			renderer.loadAsset(6);
			player = new Sprite(renderer.mainAnimation, 0);
			// The origin is static, so every Sprite is drawn relative to 64, 96.
			Sprite.originX = 64;
			Sprite.originY = 96;
			subScreen = 0;
			caption = null;
			screen = 13;
		}
		
		if (screen == 14 && scale < 100)
		{
			scale += 10;
		}
		
		if (screen == 13 || screen == 14)
		{
			renderer.tickPopups();
		}
		
		// Eat (subScreen 12, 5 s) adds 25 to bar 0 and play (11, 10 s) adds 25 to bar 1, capped at
		// 100, so 90 becomes 100.
		if (screen == 13 && (subScreen == 11 || subScreen == 12) && now >= animEnd)
		{
			final int bar = subScreen == 12 ? 0 : 1;
			barValues[bar] = Math.min(100, barValues[bar] + 25);
			renderer.addPopup(0, -36, 2, bar, 25, 40);
			subScreen = 0;
		}
	}
	
	protected void paint(Graphics g)
	{
		switch (screen)
		{
			case 0:
			case 2:
				renderer.drawLogo(g);
				break;
			case 1:
				renderer.drawProgressBar(g);
				break;
			case 5:
			case 15:
				renderer.drawCover(g);
				break;
			case 3:
			case 4:
			case 11:
				renderer.drawTitleMenu(g);
				break;
			case 6:
				renderer.drawAboutScreen(g);
				break;
			case 7:
				renderer.drawScrollList(g);
				break;
			case 8:
				renderer.drawUpperScrollList(g);
				break;
			case 9:
				renderer.drawStatsScreen(g);
				break;
			case 10:
				renderer.drawTitleScreen(g);
				break;
			case 12:
				renderer.drawEffectScreen(g, avatar);
				break;
			case 13:
				paintGameView(g);
				break;
			case 14:
				if (scale < 100)
				{
					renderer.drawTiledBackground(g);
				}
				else
				{
					renderer.drawPage(g, page);
				}
				
				break;
		}
		
		if (screen == 3 || screen == 4 || screen == 6 || screen == 7 || screen == 8 || screen == 9 || screen == 11)
		{
			renderer.drawSideIcons(g);
		}
	}
	
	private void paintGameView(Graphics g)
	{
		// Font and AnimationSet leave their own clips set, so the whole 128 × 128 view is clipped
		// again before filling.
		g.setClip(0, 0, 128, 128);
		g.setColor(4889148);
		g.fillRect(0, 0, 128, 128);
		renderer.drawActor(g, player);
		
		if (subScreen == 8)
		{
			renderer.drawCircularItems(g, 64, 54, 34, RING, ANGLES, TURN);
		}
		else if (subScreen == 6 || subScreen == 1)
		{
			renderer.drawXpBar(g);
			
			if (subScreen == 1)
			{
				renderer.drawMessage(g, message);
			}
		}
		else if (subScreen == 2)
		{
			renderer.drawDialog(g, message);
		}
		else if (subScreen == 7)
		{
			renderer.drawHelpText(g);
		}
		else if (subScreen == 9)
		{
			renderer.drawMessageWithIcon(g, message, player);
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		final boolean back = keyCode == SOFT_RIGHT;
		// Soft keys map to action 0, so only back or the raw key code can detect them.
		final int action = back || keyCode == SOFT_LEFT ? 0 : getGameAction(keyCode);
		
		switch (screen)
		{
			case 3:
				if (keyCode == SOFT_LEFT)
				{
					running = false;
					midlet.notifyDestroyed();
				}
				else if (back)
				{
					screen = 4;
					leftIcon = -1;
					rightIcon = -1;
				}
				
				break;
			case 4:
				menuKey(action);
				break;
			case 6:
				if (action == LEFT || action == RIGHT)
				{
					// Adding 6 modulo 7 steps one tab back, so tab 0 goes to 6.
					tab = (tab + (action == LEFT ? 6 : 1)) % 7;
					scrollPos = 0;
				}
				// fall through: about scrolls as the long texts do
			case 7:
			case 8:
				if (action == UP || action == DOWN)
				{
					// Math.max is applied last, so with fewer lines than maxRows the scroll stays
					// 0; with 10 lines and maxRows 6 it ranges from 0 to 4.
					scrollPos = Math.max(0, Math.min(wrappedLines.length - maxRows, scrollPos + (action == UP ? -1 : 1)));
				}
				// fall through
			case 9:
			case 11:
				if (back)
				{
					screen = 4;
					rightIcon = -1;
				}
				
				break;
			case 10:
				// a key: the hatching, drawn from bebe.lqa
				newGame();
				renderer.loadAsset(15);
				// tick ends the hatching 3200 ms later.
				animEnd = System.currentTimeMillis() + 3200;
				screen = 12;
				renderer.unloadAsset(4);
				break;
			case 13:
				gameKey(action, back);
				break;
			case 14:
				pageKey(action, back);
				break;
			case 15:
				openMenu();
				renderer.unloadAsset(26);
				break;
		}
	}
	
	private void menuKey(int action)
	{
		if (action == UP || action == DOWN)
		{
			// The cursor stops at the first and last of the 7 entries.
			page = Math.max(0, Math.min(entries.length - 1, page + (action == UP ? -1 : 1)));
		}
		else if (action == FIRE)
		{
			rightIcon = 2;
			
			switch (page)
			{
				case 0:
					rightIcon = -1;
					renderer.loadAsset(4);
					screen = 10;
					break;
				case 1:
					screen = 11;
					break;
				case 2:
					tab = 0;
					scrollPos = 0;
					screen = 6;
					break;
				case 3:
				case 4:
					// Entries 3 and 4 wrap text 9, or text 10 in upper case, to 102 pixels and
					// open screen 7 or 8.
					wrappedLines = renderer.savedFont.wrap((page == 3 ? texts[9] : texts[10].toUpperCase()).toCharArray(), 102);
					scrollPos = 0;
					screen = 4 + page;
					break;
				case 5:
					int learned = 0;
					
					for (int i = 0; i < counts.length; ++i)
					{
						// A word is counted as learned when its count is 0.
						learned += counts[i] == 0 ? 1 : 0;
					}
					
					listView = new ListView(renderer.menuFont, new String[] { texts[38], String.valueOf(gold), texts[19], inventory.total() + "/21", texts[23], String.valueOf(questsDone()), texts[157], String.valueOf(learned) });
					screen = 9;
					break;
				default:
					// The last entry (6) opens the exit question with both soft-key icons.
					leftIcon = 0;
					rightIcon = 1;
					screen = 3;
					break;
			}
		}
	}
	
	private int questsDone()
	{
		// selected becomes 49 after the last quest, so the cap gives 6 rather than 49.
		return Math.min(recipes.selected, QuestLog.COUNT);
	}
	
	private void gameKey(int action, boolean back)
	{
		switch (subScreen)
		{
			case 0:
				if (action == FIRE)
				{
					page = 0;
					caption = texts[52];
					subScreen = 8;
				}
				
				break;
			case 8:
				if (action == LEFT || action == RIGHT)
				{
					// Adding 7 modulo 8 steps one entry back; the caption follows through texts 52
					// to 59.
					page = (page + (action == LEFT ? 7 : 1)) % 8;
					caption = texts[52 + page];
				}
				else if (action == FIRE)
				{
					caption = null;
					subScreen = 0;
					ringAction(page);
				}
				else if (back)
				{
					caption = null;
					subScreen = 0;
				}
				
				break;
			case 6:
				if (action == FIRE)
				{
					// the marker stops: inside a zone, a rating rises
					gauge = (int)((System.currentTimeMillis() - gaugeStart) * 100L / 750L) % 100;
					// Zone 1 is 12 wide from 0 to 49; zone 2 starts 22 to 41 after it and is 8
					// wide, so it ends by 98 at the latest.
					final boolean hit = gauge >= bar1Start && gauge < bar1Start + bar1Length || gauge >= bar2Start && gauge < bar2Start + bar2Length;
					
					if (hit)
					{
						final int rating = random.nextInt(8);
						statValues[rating] = Math.min(5, statValues[rating] + 1);
					}
					
					message = texts[hit ? 122 : 123];
					subScreen = 1;
				}
				
				break;
			case 2:
				if (action == DOWN || action == FIRE)
				{
					// Advances scrollPos by pageSize while that leaves it below the wrapped line
					// count, and closes the dialog after the last page.
					if (scrollPos + pageSize < maxRows)
					{
						scrollPos += pageSize;
					}
					else
					{
						subScreen = 0;
					}
				}
				
				break;
			case 1:
			case 7:
				subScreen = 0;
				break;
			case 9:
				// 49 means every quest is done, so this quest message leads to the ending.
				if (recipes.selected == 49)
				{
					renderer.loadAsset(26);
					screen = 15;
				}
				
				subScreen = 0;
				break;
		}
	}
	
	private void ringAction(int button)
	{
		switch (button)
		{
			case 0:
				// The menu opens pages 0 to 5, the shop pages 6 and 7, and learning page 8 alone.
				openPages(0, 6);
				break;
			case 1:
				openPages(6, 8);
				break;
			case 2:
				openPages(8, 9);
				break;
			case 3:
				bar1Start = random.nextInt(50);
				bar1Length = 12;
				bar2Start = bar1Start + 22 + random.nextInt(20);
				bar2Length = 8;
				gaugeStart = System.currentTimeMillis();
				subScreen = 6;
				break;
			case 4:
			case 5:
				// now is the time of the last tick, so the action ends 5 s (eat) or 10 s (play)
				// after it.
				animEnd = now + (button == 4 ? 5000 : 10000);
				subScreen = button == 4 ? 12 : 11;
				break;
			case 6:
				talk();
				break;
			default:
				subScreen = 7;
				break;
		}
	}
	
	// Talking to the character at the current map point; it ends the current quest when it names
	// that character and the inventory holds what it needs
	private void talk()
	{
		final int quest = recipes.selected;
		// Map point triples are x, y, character; this takes the character.
		selectedItem = renderer.itemRenderer.positions[hoverPos + 2];
		// A quest is done only when its first record names this character and every later record's
		// amount is in the inventory. Quest 1, for example, needs character 3 and 2 of group 0
		// item 0.
		boolean done = quest < 49 && recipes.itemAt(quest, 0) == selectedItem;
		
		for (int i = 1; done && i < recipes.recordSize(quest); ++i)
		{
			done = inventory.countOf(recipes.kindAt(quest, i) - 2, recipes.itemAt(quest, i)) >= recipes.amountAt(quest, i);
		}
		
		if (done)
		{
			for (int i = 1; i < recipes.recordSize(quest); ++i)
			{
				inventory.remove(recipes.kindAt(quest, i) - 2, recipes.itemAt(quest, i), recipes.amountAt(quest, i));
			}
			
			// After the last quest (5), selected becomes 49.
			recipes.selected = quest + 1 < QuestLog.COUNT ? quest + 1 : 49;
			rightLabel = questsDone() + "/" + QuestLog.COUNT;
			message = texts[124];
			subScreen = 9;
			return;
		}
		
		message = ItemNames.names[selectedItem * 2];
		// The line is wrapped to 128 minus the margin and three line heights.
		wrappedLines = renderer.savedFont.wrap(message.toCharArray(), 128 - HudRenderer.textMargin - renderer.savedFont.lineHeight * 3);
		maxRows = wrappedLines.length;
		scrollPos = 0;
		subScreen = 2;
	}
	
	private void openPages(int first, int count)
	{
		renderer.clearPopups();
		pageCount = count;
		setPage(first);
		// scale 0 starts the growth that tick runs until the page is shown.
		scale = 0;
		screen = 14;
	}
	
	private void setPage(int p)
	{
		page = p;
		focus = 0;
		slot = 0;
		itemIndex = 0;
		topIndex = 0;
		
		// Page 5 lists the names of the quests finished so far.
		if (p == 5)
		{
			entries = new String[questsDone()];
			
			for (int i = 0; i < entries.length; ++i)
			{
				entries[i] = recipes.nameAt(i);
			}
		}
	}
	
	private void pageKey(int action, boolean back)
	{
		// An open panel takes every key before back or movement is checked.
		if (subScreen != 0)
		{
			panelKey(action, back);
		}
		else if (back)
		{
			renderer.clearPopups();
			screen = 13;
		}
		else if (focus == 1 && page == 2)
		{
			if (action == LEFT || action == RIGHT)
			{
				slot = (slot + (action == LEFT ? 7 : 1)) % 8;
			}
			else if (action == DOWN)
			{
				focus = 0;
			}
			else if (action == FIRE)
			{
				// Firing picks this map point for talk.
				hoverPos = slot * 3;
			}
		}
		else if (focus == 1)
		{
			gridKey(action);
		}
		else if (action == LEFT || action == RIGHT)
		{
			final int next = page + (action == LEFT ? -1 : 1);
			
			// The menu's six pages wrap. Shop pages 6 and 7 stop at their ends. The learning page,
			// opened with pageCount 9, does not move.
			if (pageCount == 6)
			{
				setPage((next + 6) % 6);
			}
			else if (pageCount == 8 && next >= 6 && next <= 7)
			{
				setPage(next);
			}
		}
		else if (action == UP && (page == 1 || page == 2 || page == 7))
		{
			focus = 1;
		}
		else if (action == UP || action == DOWN)
		{
			// The list length per page: 4 recipes, finished quests, 8 shop entries or the words.
			// On any other page the length is 0, so itemIndex stays 0.
			final int length = page == 4 ? 4 : page == 5 ? entries.length : page == 6 ? 8 : page == 8 ? counts.length : 0;
			itemIndex = Math.max(0, Math.min(length - 1, itemIndex + (action == UP ? -1 : 1)));
			
			// topIndex moves a whole visibleCount at a time when the cursor leaves the shown rows.
			if (itemIndex < topIndex)
			{
				topIndex -= visibleCount;
			}
			else if (itemIndex >= topIndex + visibleCount)
			{
				topIndex += visibleCount;
			}
		}
		else if (action == FIRE && (page == 4 || page == 6 || page == 8))
		{
			// Page 4 opens the make panel (5), and pages 6 and 8 open buy or learn (3).
			openPanel(page == 4 ? 5 : 3);
		}
	}
	
	// The 7 × 3 slot grid of the inventory and of selling
	private void gridKey(int action)
	{
		if (action == LEFT && slot % 7 > 0)
		{
			--slot;
		}
		else if (action == RIGHT && slot % 7 < 6)
		{
			++slot;
		}
		else if (action == UP && slot >= 7)
		{
			slot -= 7;
		}
		else if (action == DOWN)
		{
			if (slot < 14)
			{
				slot += 7;
			}
			else
			{
				// Down from the bottom row returns focus to the page row.
				focus = 0;
			}
		}
		else if (action == FIRE && page == 7 && inventory.levelOf(slot) > 0)
		{
			openPanel(4);
		}
	}
	
	// The buy, learn, sell and make panels; cursorHidden when their confirm can be done
	private void openPanel(int panel)
	{
		if (panel == 5)
		{
			// Making needs a free slot for group 1 and every group 0 ingredient in full; recipe 2
			// asks for 2 of item 4, 2 of item 6 and 1 of item 3.
			cursorHidden = inventory.slotFor(1, itemIndex) >= 0;
			
			for (int i = 0; i < catalog.countOf(itemIndex); ++i)
			{
				cursorHidden = cursorHidden && inventory.countOf(0, catalog.idOf(itemIndex, i)) >= catalog.amountOf(itemIndex, i);
			}
		}
		else if (panel == 4)
		{
			cursorHidden = true;
		}
		else if (page == 8)
		{
			// counts holds 0 once a word is learned, so a learned word can't be bought again.
			cursorHidden = counts[itemIndex] != 0 && gold >= counts[itemIndex];
		}
		else
		{
			cursorHidden = gold >= catalog.costOf(itemIndex) && inventory.slotFor(ItemCatalog.group(itemIndex), catalog.typeOf(itemIndex)) >= 0;
		}
		
		// Button 0 confirms and button 1 cancels.
		selectedButton = 0;
		subScreen = panel;
	}
	
	private void panelKey(int action, boolean back)
	{
		if (action == LEFT || action == RIGHT)
		{
			selectedButton = action == LEFT ? 0 : 1;
		}
		else if (back || action == FIRE && selectedButton == 1)
		{
			subScreen = 0;
		}
		else if (action == FIRE && cursorHidden)
		{
			if (subScreen == 5)
			{
				for (int i = 0; i < catalog.countOf(itemIndex); ++i)
				{
					inventory.remove(0, catalog.idOf(itemIndex, i), catalog.amountOf(itemIndex, i));
				}
				
				inventory.add(1, itemIndex, 1);
				renderer.addPopup(64, 40, 1, itemIndex, 1, 40);
			}
			else if (subScreen == 4)
			{
				final int group = inventory.groupOf(slot);
				final int id = inventory.idOf(slot);
				// The sell value is VALUES[group * 7 + id], so group 1 item 0 gives 11 gold.
				gold += catalog.valueOf(group, id);
				inventory.remove(group, id, 1);
				renderer.addPopup(64, 40, group, id, -1, 40);
			}
			else if (page == 8)
			{
				gold -= counts[itemIndex];
				// Setting the count to 0 marks the word learned.
				counts[itemIndex] = 0;
			}
			else
			{
				final int group = ItemCatalog.group(itemIndex);
				final int id = catalog.typeOf(itemIndex);
				gold -= catalog.costOf(itemIndex);
				inventory.add(group, id, 1);
				renderer.addPopup(64, 40, group, id, 1, 40);
			}
			
			subScreen = 0;
		}
	}
}
