import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One stage (GameScreen.stageIndex): its map (text 2100 + stage), its units and the turns. In the
 * player's turn keys 1-4 move the cursor; 5 picks a hero that has not acted, moves it to a free
 * tile within its move range, fights an enemy next to it or, on its own tile, ends its action; 22
 * saves the stage and goes to the menu. When every living hero has acted, each enemy steps toward
 * the nearest hero and fights it when next to it.
 */
public final class GameScreen2
{
	public static GameScreen2 instance;

	/** The map ends here; the HUD is below. */
	private static final int HUD_TOP = 256;

	public int tileWidth;
	public int tileHeight;
	public ItemInstance[] units;
	public UnitType[] unitTypes;

	private SpriteData map;
	private EquipEntry[] entries;
	private int columns;
	private int rows;
	/** Each unit's column and row. */
	private byte[] unitX;
	private byte[] unitY;
	private boolean[] acted;
	private byte cursorX;
	private byte cursorY;
	/** The picked hero, or -1. */
	private int selected;
	private boolean moved;
	/** The next unit to look at in the enemies' turn, or -1 in the player's turn. */
	private int enemyTurn;
	private BattleScene battle;
	private String[] buttonLabels;
	private byte leftButton;
	private byte rightButton;
	private final Random random = new Random();

	/** A unit type: folder names its battle animation under b/ (text 2006, a line a type). */
	public static final class UnitType
	{
		public String folder;
	}

	public final void init()
	{
		GameScreen game = GameScreen.instance;
		map = new SpriteData("" + (2100 + game.stageIndex));
		// EquipEntry converts tiles to pixels with these.
		tileWidth = map.tileWidth;
		tileHeight = map.tileHeight;
		columns = map.mapWidth / tileWidth;
		rows = map.mapHeight / tileHeight;
		map.loadImages();
		map.buildLayers();

		ResourceLoader loader = new ResourceLoader("2006");
		String[] folders = loader.readStrings();
		loader.close();
		unitTypes = new UnitType[folders.length];
		for (int i = 0; i < folders.length; i++)
		{
			unitTypes[i] = new UnitType();
			unitTypes[i].folder = folders[i];
		}
		loader = new ResourceLoader("2008");
		buttonLabels = loader.readStrings();
		loader.close();

		// Object lines of kind 2 place a hero (value: its position in heroTypes), kind 3 an enemy
		// (value: its type); kinds 6, 7 and 8 are the rewards.
		entries = new EquipEntry[map.objects.length];
		int count = 0;
		for (int i = 0; i < entries.length; i++)
		{
			entries[i] = new EquipEntry(map.objects[i]);
			if (entries[i].kind == 2 || entries[i].kind == 3)
			{
				count++;
			}
		}
		units = new ItemInstance[count];
		unitX = new byte[count];
		unitY = new byte[count];
		acted = new boolean[count];
		count = 0;
		for (int i = 0; i < entries.length; i++)
		{
			EquipEntry entry = entries[i];
			if (entry.kind == 2 || entry.kind == 3)
			{
				units[count] = new ItemInstance();
				if (entry.kind == 2)
				{
					units[count].init((byte) (game.heroTypes[entry.value] - 1), false);
				}
				else
				{
					units[count].init(entry.value, true);
				}
				unitX[count] = (byte) (entry.bounds[0] / tileWidth);
				unitY[count] = (byte) (entry.bounds[1] / tileHeight);
				count++;
			}
		}

		if (game.hasSavedGame)
		{
			// Continue: loadPlay left the bytes of saveState in saveBuffer.
			DataInputStream data = new DataInputStream(new ByteArrayInputStream(game.saveBuffer));
			try
			{
				for (int i = 0; i < units.length; i++)
				{
					unitX[i] = data.readByte();
					unitY[i] = data.readByte();
					units[i].battleStats[11] = data.readShort();
					acted[i] = data.readBoolean();
				}
			}
			catch (Exception ignored)
			{
			}
			game.hasSavedGame = false;
			game.saveBuffer = null;
		}
		else
		{
			game.saveGame(false);
		}

		selected = -1;
		enemyTurn = -1;
		setButtonMode((byte) 0, (byte) 1);
		game.pendingMusic = 4002;
	}

	public final void render(Graphics g)
	{
		if (battle != null)
		{
			if (battle.updateAndDraw(g))
			{
				battle.release();
				battle = null;
				setButtonMode((byte) 0, (byte) 1);
				checkEnd();
			}
			return;
		}

		ImageLoader.fillScreen(g, 0);
		for (int i = 0; map.renderLayers != null && i < map.renderLayers.length; i++)
		{
			map.renderLayers[i].paint(g);
		}
		for (int i = 0; i < units.length; i++)
		{
			if (alive(i))
			{
				int x = unitX[i] * tileWidth;
				int y = unitY[i] * tileHeight;
				g.setColor(!hero(i) ? 0xC03030 : acted[i] ? 0x606080 : 0x3060E0);
				g.fillRect(x + 2, y + 2, tileWidth - 4, tileHeight - 4);
				g.setColor(0x50EA96);
				g.fillRect(x + 2, y + tileHeight - 3, (tileWidth - 4) * units[i].battleStats[11] / units[i].battleStats[3], 2);
			}
		}
		g.setColor(selected < 0 ? 0xFFFF00 : 0xFFFFFF);
		g.drawRect(cursorX * tileWidth, cursorY * tileHeight, tileWidth - 1, tileHeight - 1);
		drawHud(g);

		GameScreen game = GameScreen.instance;
		if (enemyTurn >= 0)
		{
			enemyAct();
			game.pressedKey = 0;
			return;
		}
		switch (game.pressedKey)
		{
			case 1:
				if (cursorY > 0)
				{
					cursorY--;
				}
				break;
			case 2:
				if (cursorY < rows - 1)
				{
					cursorY++;
				}
				break;
			case 3:
				if (cursorX > 0)
				{
					cursorX--;
				}
				break;
			case 4:
				if (cursorX < columns - 1)
				{
					cursorX++;
				}
				break;
			case 5:
				pick();
				break;
			case 22:
				game.saveProgress();
				game.setState((byte) 3);
				break;
		}
		game.pressedKey = 0;
	}

	/**
	 * Key 5 at the cursor.
	 */
	private void pick()
	{
		int at = unitAt(cursorX, cursorY);
		if (selected < 0)
		{
			if (at >= 0 && hero(at) && !acted[at])
			{
				selected = at;
				moved = false;
			}
		}
		else if (at == selected)
		{
			endAction();
		}
		else if (at < 0)
		{
			if (!moved && distance(selected, cursorX, cursorY) <= units[selected].battleStats[0])
			{
				unitX[selected] = cursorX;
				unitY[selected] = cursorY;
				moved = true;
			}
		}
		else if (!hero(at) && distance(selected, cursorX, cursorY) == 1)
		{
			fight(selected, at);
			endAction();
		}
	}

	private void endAction()
	{
		acted[selected] = true;
		selected = -1;
		for (int i = 0; i < units.length; i++)
		{
			if (alive(i) && hero(i) && !acted[i])
			{
				return;
			}
		}
		enemyTurn = 0;
	}

	/**
	 * Lets the next living enemy act; once none is left the player's turn begins again.
	 */
	private void enemyAct()
	{
		while (enemyTurn < units.length && (hero(enemyTurn) || !alive(enemyTurn)))
		{
			enemyTurn++;
		}
		if (enemyTurn >= units.length)
		{
			enemyTurn = -1;
			for (int i = 0; i < units.length; i++)
			{
				acted[i] = false;
			}
			return;
		}
		int enemy = enemyTurn++;
		int target = -1;
		for (int i = 0; i < units.length; i++)
		{
			if (hero(i) && alive(i) && (target < 0 || distance(enemy, unitX[i], unitY[i]) < distance(enemy, unitX[target], unitY[target])))
			{
				target = i;
			}
		}
		int dx = unitX[target] - unitX[enemy];
		int dy = unitY[target] - unitY[enemy];
		if (Math.abs(dx) + Math.abs(dy) > 1)
		{
			// Steps along the longer way first, the other way when that tile is taken.
			int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
			int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
			boolean across = Math.abs(dx) >= Math.abs(dy);
			if (!step(enemy, across ? sx : 0, across ? 0 : sy))
			{
				step(enemy, across ? 0 : sx, across ? sy : 0);
			}
		}
		if (distance(enemy, unitX[target], unitY[target]) == 1)
		{
			fight(enemy, target);
		}
	}

	private boolean step(int unit, int dx, int dy)
	{
		int x = unitX[unit] + dx;
		int y = unitY[unit] + dy;
		if ((dx == 0 && dy == 0) || x < 0 || y < 0 || x >= columns || y >= rows || unitAt(x, y) >= 0)
		{
			return false;
		}
		unitX[unit] = (byte) x;
		unitY[unit] = (byte) y;
		return true;
	}

	private void fight(int attacker, int target)
	{
		battle = new BattleScene((byte) 0, new byte[] {(byte) attacker, (byte) target}, true, units[attacker].battleStats[1], units[attacker].battleStats[11]);
	}

	/**
	 * No enemy left wins the stage, no hero left loses it.
	 */
	private void checkEnd()
	{
		boolean heroes = false;
		boolean enemies = false;
		for (int i = 0; i < units.length; i++)
		{
			if (alive(i))
			{
				if (hero(i))
				{
					heroes = true;
				}
				else
				{
					enemies = true;
				}
			}
		}
		GameScreen game = GameScreen.instance;
		if (!heroes)
		{
			game.setState((byte) 9);
		}
		else if (!enemies)
		{
			for (int i = 0; i < entries.length; i++)
			{
				switch (entries[i].kind)
				{
					case 6:
						game.stock[entries[i].slot] += entries[i].value;
						break;
					case 7:
						game.inventory[entries[i].slot] += entries[i].value;
						break;
					case 8:
						game.resources[entries[i].slot] += entries[i].value;
						break;
				}
			}
			for (int i = 0; i < units.length; i++)
			{
				if (hero(i) && !alive(i))
				{
					game.injuries[units[i].rank]++;
				}
			}
			if (game.stageIndex == 0)
			{
				game.setState((byte) 10);
			}
			else if (game.stageIndex == game.settingsFlags.length - 1)
			{
				game.setState((byte) 12);
			}
			else
			{
				game.stageIndex++;
				game.setState((byte) 5);
			}
		}
	}

	/** A hero's rank is its position, below 20; an enemy's is 20 or more, as BattleScene tells them. */
	private boolean hero(int unit)
	{
		return units[unit].rank < 20;
	}

	private boolean alive(int unit)
	{
		return units[unit].battleStats[11] > 0;
	}

	private int unitAt(int x, int y)
	{
		for (int i = 0; i < units.length; i++)
		{
			if (alive(i) && unitX[i] == x && unitY[i] == y)
			{
				return i;
			}
		}
		return -1;
	}

	private int distance(int unit, int x, int y)
	{
		return Math.abs(unitX[unit] - x) + Math.abs(unitY[unit] - y);
	}

	/**
	 * Writes the units' places, hit points and acted flags into GameScreen.saveBuffer and returns
	 * its length; init reads them back.
	 */
	public final short saveState()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try
		{
			for (int i = 0; i < units.length; i++)
			{
				dataOut.writeByte(unitX[i]);
				dataOut.writeByte(unitY[i]);
				dataOut.writeShort(units[i].battleStats[11]);
				dataOut.writeBoolean(acted[i]);
			}
		}
		catch (Exception ignored)
		{
		}
		GameScreen.instance.saveBuffer = outStream.toByteArray();
		return (short) GameScreen.instance.saveBuffer.length;
	}

	/**
	 * Picks the lines of text 2008 that drawHud shows over the soft keys.
	 */
	public final void setButtonMode(byte left, byte right)
	{
		leftButton = left;
		rightButton = right;
	}

	public final void drawHud(Graphics g)
	{
		g.setClip(0, 0, Device.width, Device.height);
		g.setColor(0x202840);
		g.fillRect(0, HUD_TOP, Device.width, Device.height - HUD_TOP);
		g.setColor(0xFFFFFF);
		g.drawString(buttonLabels[leftButton], 2, Device.height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(buttonLabels[rightButton], Device.width - 2, Device.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final int randomInt(int min, int max)
	{
		return min + random.nextInt(max - min + 1);
	}
}
