/*
 * Holds the player's things in three parallel 21-slot arrays, a slot counting as filled only while
 * its amount is above zero; countOf, add and remove all find their slot through slotFor.
 */
package unnamed;

// The player's inventory: 21 slots (7 × 3), each a group, an id and how many (0: empty)
public final class Inventory
{
	private int[] groups = new int[21];
	private int[] ids = new int[21];
	private int[] levels = new int[21];
	
	public final int groupOf(int slot)
	{
		return groups[slot];
	}
	
	public final int idOf(int slot)
	{
		return ids[slot];
	}
	
	public final int levelOf(int slot)
	{
		return levels[slot];
	}
	
	public final int total()
	{
		int used = 0;
		
		for (int i = 0; i < levels.length; ++i)
		{
			if (levels[i] > 0)
			{
				++used;
			}
		}
		
		return used;
	}
	
	// The slot that holds the thing, else the first empty slot, else -1
	public final int slotFor(int group, int id)
	{
		int empty = -1;
		
		// Scanning downward, a match returns at once, and the empty slot kept is the
		// lowest-numbered one: with slots 3 and 5 empty and no match, 3 is returned.
		for (int i = levels.length - 1; i >= 0; --i)
		{
			if (levels[i] > 0 && groups[i] == group && ids[i] == id)
			{
				return i;
			}
			
			if (levels[i] == 0)
			{
				empty = i;
			}
		}
		
		return empty;
	}
	
	public final int countOf(int group, int id)
	{
		final int slot = slotFor(group, id);
		// The check is needed because slotFor may return an empty slot rather than a matching one.
		return slot >= 0 && groups[slot] == group && ids[slot] == id ? levels[slot] : 0;
	}
	
	public final void add(int group, int id, int amount)
	{
		final int slot = slotFor(group, id);
		groups[slot] = group;
		ids[slot] = id;
		levels[slot] += amount;
	}
	
	public final void remove(int group, int id, int amount)
	{
		levels[slotFor(group, id)] -= amount;
	}
}
