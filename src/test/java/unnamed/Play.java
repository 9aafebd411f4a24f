package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator's headless host, as a player's phone would, and plays it with keys
final class Play
{
	static MIDlet midlet;
	static GameCanvas started;
	// the screens that the MIDlet's canvas showed until the title menu, in order
	static final StringBuffer startScreens = new StringBuffer();
	
	// The game started by MicroEmulator, once, on the title menu
	static synchronized GameCanvas started()
	{
		// The game starts only once, so every test shares this MIDlet and a single record of start
		// screens.
		if (started == null)
		{
			Headless.main(new String[] { "--appclassloader", "system", "unnamed.GameMidlet" });
			// If the title menu never comes within 30 seconds, whatever canvas was last seen is
			// returned, or null.
			final long end = System.currentTimeMillis() + 30000;
			int seen = -1;
			
			while (System.currentTimeMillis() < end && seen != 4)
			{
				midlet = MIDletBridge.getCurrentMIDlet();
				
				if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas)
				{
					started = (GameCanvas) Display.getDisplay(midlet).getCurrent();
					
					// Each screen is recorded once when it first appears, polling every 5 ms.
					if (started.screen != seen)
					{
						seen = started.screen;
						startScreens.append(seen).append(' ');
					}
				}
				
				GameCanvas.pause(5);
			}
		}
		
		return started;
	}
	
	// A new canvas of its own on the title menu, loaded as the start loads it, with no thread
	static GameCanvas menu()
	{
		started();
		// A fresh canvas per test keeps one test's state out of the next; only the MIDlet is
		// shared.
		final GameCanvas canvas = new GameCanvas(midlet);
		canvas.load();
		canvas.openMenu();
		paint(canvas);
		return canvas;
	}
	
	// A new game, through the menu's play entry and the hatching, on the game view
	static GameCanvas game()
	{
		final GameCanvas canvas = menu();
		press(canvas, Canvas.FIRE);
		press(canvas, Canvas.FIRE);
		// Zeroing animEnd lets the following tick finish the hatching at once.
		canvas.animEnd = 0;
		canvas.tick();
		paint(canvas);
		return canvas;
	}
	
	// Opens the action ring and runs one of its buttons
	static void ring(GameCanvas canvas, int button)
	{
		press(canvas, Canvas.FIRE);
		// The button index is the number of steps right from the first button.
		press(canvas, Canvas.RIGHT, button);
		press(canvas, Canvas.FIRE);
		
		// Ten ticks let the chosen action finish before the frame is painted.
		for (int i = 0; i < 10; ++i)
		{
			canvas.tick();
		}
		
		paint(canvas);
	}
	
	// Presses the key of a game action, then paints the frame
	static void press(GameCanvas canvas, int action)
	{
		// Going through getKeyCode keeps the tests free of the device's keypad layout.
		key(canvas, canvas.getKeyCode(action));
	}
	
	static void press(GameCanvas canvas, int action, int times)
	{
		for (int i = 0; i < times; ++i)
		{
			press(canvas, action);
		}
	}
	
	// -6 and -7 are the soft keys
	static void key(GameCanvas canvas, int keyCode)
	{
		canvas.keyPressed(keyCode);
		paint(canvas);
	}
	
	static Image paint(GameCanvas canvas)
	{
		final Image frame = Image.createImage(128, 128);
		canvas.paint(frame.getGraphics());
		return frame;
	}
	
	static int pixel(Image image, int x, int y)
	{
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}
}
