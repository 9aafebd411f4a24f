package unnamed;

// The island's characters and the map's points
public final class ItemNames
{
	// in pairs: names[2n] what character n says, names[2n + 1] its name (texts 60 to 75)
	public static String[] names;
	// the 8 map points: x, y and the character found there
	public int[] positions = { 20, 22, 0, 62, 14, 1, 106, 22, 2, 112, 52, 3, 88, 76, 4, 48, 80, 5, 14, 60, 6, 60, 46, 7 };
	
	public ItemNames(HudRenderer renderer)
	{
		names = new String[16];
		System.arraycopy(renderer.canvas.texts, 60, names, 0, 16);
	}
}
