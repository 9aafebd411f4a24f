package unnamed;

import javax.microedition.lcdui.Graphics;

// An actor of the island, drawn from an animation set at its place in the world
public final class Sprite
{
	// where the world's origin is on screen
	public static int originX;
	public static int originY;
	public int x;
	public int y;
	private AnimationSet animations;
	private int animation;
	
	public Sprite(AnimationSet set, int animationIndex)
	{
		animations = set;
		animation = animationIndex;
	}
	
	public final void draw(Graphics g)
	{
		drawAt(g, originX + x, originY + y);
	}
	
	public final void drawAt(Graphics g, int atX, int atY)
	{
		animations.draw(g, animation, System.currentTimeMillis(), atX, atY, true, 0);
	}
}
