package unnamed;

import javax.microedition.lcdui.Graphics;

// The player's animated figure, drawn from the renderer's main animation set (bebe.lqa, then furby.lqa)
public final class AnimatedEffect
{
	// where the top of the figure is, from the point it stands on
	public int offsetX;
	public int offsetY;
	public String playerName;
	private HudRenderer renderer;
	
	public AnimatedEffect(HudRenderer hudRenderer, String name)
	{
		renderer = hudRenderer;
		playerName = name;
		offsetY = -28;
	}
	
	public final int width()
	{
		return 16;
	}
	
	public final void draw(Graphics g, int x, int y, int animation, long time, boolean loop)
	{
		renderer.mainAnimation.draw(g, animation, time, x, y, loop, 0);
	}
}
