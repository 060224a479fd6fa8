/**
 * One card, a hero or an enemy. Its type's record (table 3004: move range, attack, hit points,
 * defence %, hit %, evasion %) gives levelValues; a hero's upgrade row c raises levelValues[1 + c]
 * by the percents of the levels bought (GameScreen.heroData, table 3003). Text 2005 holds each
 * type's name, title and enhancements.
 */
public final class ItemInstance
{
	public byte typeId;
	/** A hero's position in GameScreen.heroTypes; 20 for an enemy. */
	public byte rank;
	public short[] levelValues;
	/** [0] move range, [1] attack, [3] most hit points, [10] defence %, [11] hit points, [13] hit %, [14] evasion %. */
	public short[] battleStats;
	public byte entryCount;
	public String[] entryNames;

	public final void init(byte type, boolean enemy)
	{
		typeId = type;
		ResourceLoader loader = new ResourceLoader("3004");
		levelValues = loader.readShortArray(type);
		loader.close();
		loader = new ResourceLoader("2005");
		entryNames = ImageLoader.split(loader.readStrings()[type], ",");
		loader.close();
		entryCount = (byte) (entryNames.length - 2);

		rank = 20;
		if (!enemy)
		{
			GameScreen game = GameScreen.instance;
			for (rank = 0; game.heroTypes[rank] - 1 != type; rank++)
			{
			}
			loader = new ResourceLoader("3003");
			short[] table = loader.readShortArray(rank);
			loader.close();
			for (int c = 0; c < 5; c++)
			{
				int percent = 0;
				for (int level = 0; level < game.heroData[(rank << 4) + c]; level++)
				{
					percent += table[((c * 3) + level) << 2];
				}
				levelValues[1 + c] += levelValues[1 + c] * percent / 100;
			}
		}

		battleStats = new short[15];
		battleStats[0] = levelValues[0];
		battleStats[1] = levelValues[1];
		battleStats[3] = levelValues[2];
		battleStats[11] = levelValues[2];
		battleStats[10] = levelValues[3];
		battleStats[13] = levelValues[4];
		battleStats[14] = levelValues[5];
	}

	public final void release()
	{
		levelValues = null;
		battleStats = null;
		entryNames = null;
	}
}
