package unnamed;

// The things of the game: group 0 ingredients and objects (ids 0-6), group 1 things that are made (ids 0-3)
public final class ItemCatalog
{
	// the shop list: group, id and cost of each entry
	private static final int[] SHOP = { 0, 0, 5, 0, 1, 6, 0, 2, 8, 0, 3, 8, 0, 4, 10, 0, 5, 12, 0, 6, 4, 1, 3, 30 };
	// sell value of group 0, then of group 1
	private static final int[] VALUES = { 2, 3, 4, 4, 5, 6, 2, 11, 16, 18, 15 };
	// the ingredients of each thing that is made: group 0 id, amount
	private static final int[][] RECIPES = { { 0, 2, 5, 1 }, { 2, 3, 3, 1 }, { 4, 2, 6, 2, 3, 1 }, { 1, 2, 6, 2 } };
	private String[] texts;
	
	public ItemCatalog(String[] gameTexts)
	{
		texts = gameTexts;
	}
	
	public static int group(int index)
	{
		return SHOP[index * 3];
	}
	
	public final int typeOf(int index)
	{
		return SHOP[index * 3 + 1];
	}
	
	public final int costOf(int index)
	{
		return SHOP[index * 3 + 2];
	}
	
	public final int valueOf(int group, int id)
	{
		return VALUES[group * 7 + id];
	}
	
	// the animation in items.lqa
	public final int imageOf(int group, int id)
	{
		return group * 7 + id;
	}
	
	public final String labelOf(int group, int id)
	{
		return texts[80 + group * 16 + id];
	}
	
	public final String infoOf(int group, int id)
	{
		return texts[88 + group * 16 + id];
	}
	
	public final int countOf(int item)
	{
		return RECIPES[item].length / 2;
	}
	
	public final int idOf(int item, int i)
	{
		return RECIPES[item][i * 2];
	}
	
	public final int amountOf(int item, int i)
	{
		return RECIPES[item][i * 2 + 1];
	}
}
