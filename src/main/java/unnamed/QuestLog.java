package unnamed;

// The quest log: names are texts 110 on, descriptions texts 116 on
public final class QuestLog
{
	// each quest: kind, item, amount triples; the first (kind 1) is the character to talk to,
	// the others (kind 2 and over) what to bring: amount × item of group kind − 2
	private static final int[][] QUESTS = { { 1, 1, 0 }, { 1, 3, 0, 2, 0, 2 }, { 1, 5, 0, 2, 2, 3 }, { 1, 2, 0, 3, 0, 1 },
		{ 1, 6, 0, 2, 4, 2, 3, 3, 1, 2, 6, 1 }, { 1, 7, 0, 3, 2, 1, 3, 1, 1 } };
	public static final int COUNT = QUESTS.length;
	// the current quest; 49 and over: none left
	public int selected;
	private String[] texts;
	
	public QuestLog(String[] gameTexts)
	{
		texts = gameTexts;
	}
	
	public final String nameAt(int quest)
	{
		return texts[110 + quest];
	}
	
	public final String descriptionAt(int quest)
	{
		return texts[116 + quest];
	}
	
	public final int recordSize(int quest)
	{
		return QUESTS[quest].length / 3;
	}
	
	public final int kindAt(int quest, int i)
	{
		return QUESTS[quest][i * 3];
	}
	
	public final int itemAt(int quest, int i)
	{
		return QUESTS[quest][i * 3 + 1];
	}
	
	public final int amountAt(int quest, int i)
	{
		return QUESTS[quest][i * 3 + 2];
	}
}
