/*
 * Runs the game canvas on its own thread. Each unpaused tick repaints, advances a scene transition
 * in state 14, and starts or stops MIDI music to match musicOn and pendingMusic. paint is a
 * three-phase machine: phase 2 frees what the previous state held, phase 0 loads what the new
 * state needs, and phase 1 draws the state and handles its keys. Handlers that assign state
 * directly stay in phase 1 and keep the loaded images. Settings and progress are encoded with data
 * streams into saveBuffer, which is shared scratch space between the encode, record-store and
 * decode steps.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas
        implements Runnable
{
	public static GameScreen instance;
	public byte state;
	/**
	 * 0 loads, 1 draws, 2 frees.
	 */
	public int phase;

	public int sleepInterval;
	private boolean running;
	public boolean paused;
	private Thread thread;
	private byte optionCount;
	private byte[] menuData;
	private byte selectedIndex;
	private AnimatedSprite menu;
	private byte menuResult;
	private byte menuPhase;
	/**
	 * saveRecord clears this after writing. loadRecord leaves it null when the record is missing
	 * or cannot be read.
	 */
	public byte[] saveBuffer;
	public RecordStore recordStore;
	public boolean hasSavedGame;
	/**
	 * Value 0 means on: run plays music only while this is 0. drawSettings also uses it to pick a
	 * 12-pixel icon row.
	 */
	public byte musicOn;
	public byte soundOn;
	public byte stageIndex;
	public short[] resources;
	public byte[] inventory;
	public byte[] stock;
	public byte[] injuries;
	public byte[] heroData;
	private Player player;
	public short currentMusic;
	/**
	 * run compares these each tick. A difference makes startMusic play pendingMusic, and 0 means
	 * silence.
	 */
	public short pendingMusic;
	public Transition transition;
	/**
	 * Set by setState so phase 2 knows which state's resources to free.
	 */
	public byte previousState;
	/**
	 * Pairs used by drawSettings: [0],[1] cursor x,y; [2] button x; [3]/[4] button y for rows 0/1;
	 * [5] icon x; [6]/[7] music and sound icon y.
	 */
	public static final short[] layoutPositions = {35, 58, 119, 86, 120, 165, 89, 123};
	/**
	 * Starting in phase 1 means the first paint draws the state set by GameMIDlet without a load
	 * step.
	 */
	public GameScreen()
	{
		sleepInterval = 100;
		running = false;
		paused = false;
		instance = this;
		currentMusic = 0;
		pendingMusic = 0;
		phase = 1;
	}

	public final void start()
	{
		// running is set before the thread starts, so the loop does not exit on its first check.
		reset();
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Only clears the flag; the loop ends when it next checks running.
	 */
	public final void stop()
	{
		running = false;
	}

	/**
	 * Drops the old thread reference, then collects garbage and waits 30 ms before start creates
	 * the next thread.
	 */
	private void reset()
	{
		thread = null;
		System.gc();
		sleep(30);
	}

	public final void run()
	{
		while (running)
		{
			if (!paused)
			{
				// Only requests a repaint; paint runs on the UI thread.
				repaint();
				if (state == 14)
				{
					if (transition != null)
					{
						transition.update();
					}
					else if (transition != null)
					{
						transition.dispose();
						transition = null;
					}
				}

				// Music plays only while musicOn is 0 and starts only when the requested track
				// differs from the playing one.
				if (musicOn == 0)
				{
					if (currentMusic != pendingMusic)
					{
						startMusic();
					}
				}
				else if (currentMusic > 0)
				{
					stopMusic();
				}

				try
				{
					// One tick lasts sleepInterval ms, which is 100 by default.
					Thread.sleep(sleepInterval);
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}

	public final void paint(Graphics g)
	{
		switch (phase)
		{
			// Phase 0 draws nothing. It prepares the new state, and the next paint draws it in
			// phase 1.
			case 0:
				switch (state)
				{
					case 3:
						init();
						break;
					case 2:
						if (GameScreen2.instance == null)
						{
							GameScreen2.instance = new GameScreen2();
						}

						GameScreen2.instance.init();
						break;
					case 5:
						if (EquipScreen.instance == null)
						{
							EquipScreen.instance = new EquipScreen();
						}

						EquipScreen.instance.init();
						break;
					case 9:
						background = ImageLoader.load("1019");
						break;
				}

				System.gc();
				phase = 1;
				break;

			case 1:
				g.setFont(Device.font);
				switch (state)
				{
					// State 1 has no load step in phase 0, so its screen is created lazily here.
					case 1:
						if (LevelScreen.instance == null)
						{
							LevelScreen.instance = new LevelScreen();
						}

						LevelScreen.instance.paint(g);
						break;
					case 2:
						GameScreen2.instance.render(g);
						break;
					case 3:
						drawMenu(g);
						break;
					case 6:
						drawSettings(g);
						break;
					case 4:
						drawHelp(g);
						break;
					case 5:
						EquipScreen.instance.paint(g);
						break;
					case 7:
						drawConfirmTrain(g);
						break;
					case 9:
						drawConfirmReplay(g);
						break;
					case 14:
						if (transition != null)
						{
							transition.paint(g);
						}

						pressedKey = 0;
						break;
					// resetStages also zeroes the audio flags, so they are saved around it.
					// setState(2) then loads a fresh GameScreen2.
					case 10:
						byte musicOnSave = musicOn;
						byte soundOnSave = soundOn;
						resetStages();
						musicOn = musicOnSave;
						soundOn = soundOnSave;
						setState((byte) 2);
						break;
					case 12:
					case 11:
						drawCredits(g);
						break;
				}
				break;

			// Frees the previous state's resources, then switches to phase 0 so the next paint
			// loads the current state.
			case 2:
				switch (previousState)
				{
					case 2:
						GameScreen2.instance = null;
						break;
					case 1:
						LevelScreen.instance = null;
						break;
					case 5:
						EquipScreen.instance = null;
						break;
					// The menu and the state-7 prompt share the images that init loaded, so
					// leaving either frees all of them.
					case 3:
					case 7:
						menuData = null;
						menu.release();
						menu = null;
						menuBackground = null;
						background = null;
						cursorImage = null;
						buttonImage = null;
						iconSheet = null;
						helpImage = null;
						break;
					case 4:
						textLines = null;
						break;
					// Falls through to case 9, so background is cleared as well.
					case 8:
						textLines = null;
					case 9:
						background = null;
						break;
				}

				phase = 0;
			default:
		}
	}

	public static void sleep(int i)
	{
		try
		{
			Thread.sleep(i);
		}
		catch (InterruptedException e)
		{
			return;
		}
	}

	/**
	 * Changing state takes three paints. For example, setState(5) from the menu frees the menu
	 * images, then creates and initialises EquipScreen, then draws it.
	 */
	public final void setState(byte state)
	{
		previousState = this.state;
		this.state = state;
		phase = 2;
	}

	/**
	 * Releasing the player sets currentMusic to 0, so after showNotify run restarts pendingMusic
	 * if musicOn is 0.
	 */
	public final void hideNotify()
	{
		paused = true;
		stopMusic();
	}

	public final void showNotify()
	{
		paused = false;
	}

	private void init()
	{
		// Defaults are set first so that a stored settings record can overwrite the audio flags.
		resetStages();
		loadSettings();
		if (menuData == null)
		{
			ResourceLoader reader = new ResourceLoader("3001");
			menuData = reader.readByteArray((byte) 0);
			reader.close();
		}

		menu = new AnimatedSprite("1011");
		menu.setPath("");
		menuResult = 0;
		menuPhase = 0;
		menuBackground = ImageLoader.load("1012");
		background = ImageLoader.load("1121");
		cursorImage = ImageLoader.load("1003");
		buttonImage = ImageLoader.load("1004");
		iconSheet = ImageLoader.load("1005");
		helpImage = ImageLoader.load("1009");
		// The entry count from the resource bounds the cursor in drawMenu.
		optionCount = (byte) menuData.length;
		selectedIndex = 0;
		pendingMusic = 4001;
	}

	private Image menuBackground;

	/**
	 * menuPhase 0 plays the opening animation until menu.draw returns 0, phase 2 shows the list
	 * and moves the cursor, and phase 1 plays the closing animation and then acts on the selected
	 * entry.
	 */
	private void drawMenu(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(32, 56, 176, 208);
		menuResult = (byte) menu.draw(g, menuPhase, menuResult, (short) (Device.width >> 1), (short) (Device.height >> 1));
		g.setClip(0, 0, Device.width, Device.height);
		switch (menuPhase)
		{
			case 1:
				if (menuResult == 0)
				{
					// menuData maps a list position to an action code. Codes that assign state
					// directly keep the menu images loaded, because phase stays 1.
					switch (menuData[selectedIndex])
					{
						case 0:
							hasSavedGame = false;
							state = 11;
							break;
						case 1:
							loadPlay();
							break;
						case 2:
							selectedIndex = 0;
							state = 6;
							break;
						case 3:
							loadText("2009");
							state = 4;
							break;
						case 4:
							loadText("2010");
							state = 4;
							break;
						case 5:
							GameMIDlet.instance.destroyApp(true);
							break;
					}

					menuPhase = 2;
					menuResult = 0;
				}
				break;

			case 0:
				if (menuResult == 0)
				{
					menuPhase = 2;
					menuResult = 0;
					pressedKey = 0;
				}
				break;

			case 2:
				// menuBackground holds two stacked copies of the list. The selected row comes from
				// the upper half and the rest from the lower half, 11 px per row. With a
				// half-height of 66 and selectedIndex 1, rows are read from y 66, 11, 88 and so
				// on, and drawn 29 px apart from y 77.
				int listY = menuBackground.getHeight() >> 1;
				int startY = 77;
				int srcY = listY;
				for (byte i = 0; i < 6; i++)
				{
					if (i == selectedIndex)
					{
						srcY -= listY;
					}

					g.drawRegion(menuBackground, 0, srcY, 61, 11, 0, Device.width >> 1, startY, Graphics.TOP | Graphics.HCENTER);
					if (i == selectedIndex)
					{
						srcY += listY;
					}

					srcY += 11;
					startY += 29;
				}

				switch (pressedKey)
				{
					case 1:
						if (selectedIndex > 0)
						{
							selectedIndex--;
						}
						break;
					// Stops at the last entry that menuData defines, even though six rows are
					// always drawn.
					case 2:
						if (selectedIndex + 1 < optionCount)
						{
							selectedIndex++;
						}
						break;
					case 5:
						menuPhase = 1;
						menuResult = 0;
						pressedKey = 0;
						break;
				}
				break;
		}
	}

	/**
	 * Y of the first scrolling line, moved up 1 px per frame. textTimer counts frames, and the
	 * screen ends after 316.
	 */
	public short textY;
	public short textTimer;

	/**
	 * The first call loads the text for its state and starts the scroll at Device.width. A frame
	 * that has to load background draws nothing.
	 */
	private void drawCredits(Graphics g)
	{
		if (textLines == null)
		{
			textY = Device.width;
			textTimer = 0;
			if (state == 11)
			{
				loadText("2012");
			}
			else
			{
				loadText("2013");
			}
		}

		if (background == null)
		{
			background = ImageLoader.load("1121");
		}
		else
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(2101312);
			g.fillRect(32, 56, 176, 20);
			// The lower panel is 80 px high and ends 56 px above the bottom. Text is clipped to
			// the 75 px under its top margin.
			int y = Device.height - 80 - 56;
			g.fillRect(32, y, 176, 80);
			y += 5;
			g.setClip(32, y, 176, 75);
			g.setColor(16777215);
			int txtY = textY;
			for (byte i = 0; i < lineCount; i++)
			{
				g.drawString(textLines[i], Device.width >> 1, txtY, Graphics.TOP | Graphics.HCENTER);
				txtY += Device.lineHeight;
				// This colour applies to the next line. A line starting within one lineHeight of
				// the panel bottom is drawn at gray 64, and within two at gray 128, so text fades
				// out.
				if (txtY >= Device.height - 56 - Device.lineHeight)
				{
					g.setGrayScale(64);
				}
				else if (txtY >= Device.height - 56 - (Device.lineHeight << 1))
				{
					g.setGrayScale(128);
				}
			}

			g.setGrayScale(255);
			g.setClip(0, 0, Device.width, Device.height);
			textY--;
			textTimer++;
			if (pressedKey == 5 || pressedKey == 22)
			{
				// 330 exceeds the 316 limit, so a skip key ends the screen on this same frame.
				textTimer = 330;
				pressedKey = 0;
			}
			if (textTimer > 316)
			{
				textLines = null;
				// State 11 moves to the state-7 prompt directly and keeps background for it to
				// draw. Other states free it and go through setState to state 1.
				if (state == 11)
				{
					state = 7;
				}
				else
				{
					background = null;
					setState((byte) 1);
				}
			}
		}
	}

	public String[] textLines;
	public byte lineCount;
	public byte scrollOffset;
	private Image background;
	private Image cursorImage;
	private Image buttonImage;
	private Image iconSheet;
	private Image helpImage;

	/**
	 * Row 0 is music and row 1 is sound. Key 3 sets the selected flag to 0 (on) and key 4 sets it
	 * to 1. Each frame clears pressedKey, so a press acts once.
	 */
	private void drawSettings(Graphics g)
	{
		ImageLoader.fillScreen(g, 16711680);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(cursorImage, layoutPositions[0], layoutPositions[1], Graphics.TOP | Graphics.LEFT);
		short x = layoutPositions[2];
		short y;
		if (selectedIndex == 0)
		{
			y = layoutPositions[3];
		}
		else
		{
			y = layoutPositions[4];
		}

		g.drawImage(buttonImage, x, y, Graphics.TOP | Graphics.HCENTER);
		g.drawRegion(iconSheet, 0, musicOn * 12, 12, 12, 0, layoutPositions[5], layoutPositions[6], Graphics.TOP | Graphics.LEFT);
		g.drawRegion(iconSheet, 0, soundOn * 12, 12, 12, 0, layoutPositions[5], layoutPositions[7], Graphics.TOP | Graphics.LEFT);
		switch (pressedKey)
		{
			case 1:
				selectedIndex = 0;
				break;
			case 2:
				selectedIndex = 1;
				break;
			case 3:
				if (selectedIndex == 0)
				{
					musicOn = 0;
				}
				else if (selectedIndex == 1)
				{
					soundOn = 0;
				}
				break;
			case 4:
				if (selectedIndex == 0)
				{
					musicOn = 1;
				}
				else if (selectedIndex == 1)
				{
					soundOn = 1;
				}
				break;
			case 5:
			case 21:
			case 22:
				// Returns to the menu directly with the cursor on the third entry. Menu music is
				// queued only if music is on.
				selectedIndex = 2;
				state = 3;
				saveSettings();
				if (musicOn == 0)
				{
					pendingMusic = 4001;
				}
				else
				{
					pendingMusic = 0;
				}
				break;
		}

		pressedKey = 0;
	}

	/**
	 * Both answers go through setState(2), which frees the shared menu images. The answer only
	 * chooses stageIndex 0 or 1.
	 */
	private void drawConfirmTrain(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(16777215);
		ImageLoader.drawBorderedString(g, "是否进入训练关", Device.width >> 1, Device.height >> 1, Graphics.TOP | Graphics.HCENTER, 6523840, 16777215);
		g.drawString("是", 42, Device.height - 84, Graphics.TOP | Graphics.HCENTER);
		g.drawString("否", Device.width - 42, Device.height - 84, Graphics.TOP | Graphics.HCENTER);
		if (pressedKey == 21)
		{
			stageIndex = 0;
			setState((byte) 2);
		}
		else if (pressedKey == 22)
		{
			stageIndex = 1;
			setState((byte) 2);
		}

		pressedKey = 0;
	}

	private void loadText(String resource)
	{
		ResourceLoader loader = new ResourceLoader(resource);
		textLines = loader.readStrings();
		loader.close();
		// The count is stored in a byte, so the text must have at most 127 lines.
		lineCount = (byte) textLines.length;
		scrollOffset = 0;
	}

	private void drawHelp(Graphics g)
	{
		g.drawImage(helpImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Shift binds after subtraction, so this centres a 13-character column. For example, width
		// 240 and charWidth 12 give (240 - 156) / 2 = 42.
		int x = Device.width - 13 * Device.charWidth >> 1;
		if (textLines != null)
		{
			g.setColor(16777215);
			for (byte i = 0; i < 14; i++)
			{
				g.drawString(textLines[scrollOffset + i], x, 10 + i * Device.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}

		g.drawString("返回", Device.width - Device.charWidth - Device.charWidth, Device.height - 24, Graphics.TOP | Graphics.HCENTER);

		switch (pressedKey)
		{
			case 1:
				if (scrollOffset > 0)
				{
					scrollOffset--;
				}

				break;
			case 2:
				// Keeps the 14-line window inside the text.
				if (scrollOffset + 14 < lineCount)
				{
					scrollOffset++;
				}

				break;

			case 21:
			case 22:
				// Leaves directly to state 3, so the menu images loaded by init are still
				// available.
				textLines = null;
				state = 3;
				break;
		}
	}

	private void drawConfirmReplay(Graphics g)
	{
		g.setClip(0, 0, Device.width, Device.height);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		ImageLoader.drawBorderedString(g, "是否重玩本关", Device.width >> 1, 220, Graphics.TOP | Graphics.HCENTER, 6523840, 16777215);
		g.drawString("是", 10, Device.height - 24, Graphics.TOP | Graphics.HCENTER);
		g.drawString("否", Device.width - 10, Device.height - 24, Graphics.TOP | Graphics.HCENTER);
		// Key 22 reloads the menu through setState. Key 21 restores the last GAME_BACK snapshot
		// and restarts the level state.
		if (pressedKey == 22)
		{
			setState((byte) 3);
		}
		else if (pressedKey == 21)
		{
			loadGame();
			setState((byte) 2);
		}
	}

	/**
	 * Overwrites the record at position if it exists and appends one otherwise. In an empty RMS
	 * store the first added record gets id 1. Errors are swallowed, and saveBuffer is cleared in
	 * every case.
	 */
	private void saveRecord(String storeName, byte position)
	{
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
			try
			{
				recordStore.getRecord(position);
				recordStore.setRecord(position, saveBuffer, 0, saveBuffer.length);
			}
			catch (InvalidRecordIDException e2)
			{
				recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
			}

			recordStore.closeRecordStore();
		}
		catch (Exception ignored)
		{
		}

		saveBuffer = null;
	}

	private void loadRecord(String storeName, byte position)
	{
		saveBuffer = null;

		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
			try
			{
				saveBuffer = recordStore.getRecord(position);
			}
			catch (InvalidRecordIDException e2)
			{
			}

			recordStore.closeRecordStore();
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Fresh zeroed state. Serialised, it is 1 + 3*2 + 7 + 10 + 12 + 96 = 132 bytes, which is the
	 * size loadGame and loadPlay read back.
	 */
	private void resetStages()
	{
		musicOn = 0;
		soundOn = 0;
		stageIndex = 1;
		resources = new short[3];
		inventory = new byte[7];
		stock = new byte[10];
		injuries = new byte[12];
		heroData = new byte[96];
	}

	public byte[] heroTypes = {1, 2, 4, 5, 6, 7};
	/**
	 * Stored after the two audio bytes, making the settings record 11 bytes.
	 */
	public byte[] settingsFlags = {0, 0, 0, 0, 0, 1, 1, 1, 1};

	public final void saveSettings()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try
		{
			dataOut.writeByte(musicOn);
			dataOut.writeByte(soundOn);
			dataOut.write(settingsFlags);
		}
		catch (Exception ignored)
		{
		}

		saveBuffer = outStream.toByteArray();
		saveRecord("SYS_SET", (byte) 1);
	}

	private void loadSettings()
	{
		loadRecord("SYS_SET", (byte) 1);
		if (saveBuffer != null)
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(saveBuffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			try
			{
				musicOn = dataIn.readByte();
				soundOn = dataIn.readByte();
				// Fills the existing array in place.
				dataIn.read(settingsFlags);
				saveBuffer = null;
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Writes the 132-byte state plus a 0 marker to GAME_BACK. With resetProgress the same bytes
	 * also go to GAME_PLAY, so loading it opens state 5 rather than a level. toByteArray is called
	 * again because saveRecord cleared saveBuffer.
	 */
	public final void saveGame(boolean resetProgress)
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try
		{
			writeState();
			// writeState leaves its bytes in saveBuffer.
			dataOut.write(saveBuffer);
			saveBuffer = null;
			dataOut.writeByte(0);
		}
		catch (Exception ignored)
		{
		}

		saveBuffer = outStream.toByteArray();
		saveRecord("GAME_BACK", (byte) 1);
		if (resetProgress)
		{
			saveBuffer = outStream.toByteArray();
			saveRecord("GAME_PLAY", (byte) 1);
		}
	}

	/**
	 * Layout is the 132-byte state, marker 1, a short length from GameScreen2.saveState, then the
	 * saveBuffer bytes that follow. loadPlay reads them back in this order.
	 */
	public final void saveProgress()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try
		{
			writeState();
			dataOut.write(saveBuffer);
			saveBuffer = null;
			dataOut.writeByte(1);
			dataOut.writeShort(GameScreen2.instance.saveState());
			dataOut.write(saveBuffer);
			saveBuffer = null;
		}
		catch (Exception ignored)
		{
		}

		saveBuffer = outStream.toByteArray();
		saveRecord("GAME_PLAY", (byte) 1);
	}

	/**
	 * A missing record leaves current state unchanged. A read error resets to defaults.
	 */
	private void loadGame()
	{
		loadRecord("GAME_BACK", (byte) 1);
		if (saveBuffer != null)
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(saveBuffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			try
			{
				byte[] data = new byte[132];
				dataIn.read(data);
				readState(data);
			}
			catch (Exception ignored)
			{
				resetStages();
			}
		}
	}

	/**
	 * Marker above 0 leaves the level bytes in saveBuffer for GameScreen2 and goes to state 2.
	 * Marker 0 goes to state 5. A missing record changes nothing.
	 */
	private void loadPlay()
	{
		loadRecord("GAME_PLAY", (byte) 1);
		if (saveBuffer != null)
		{
			ByteArrayInputStream byteIn = new ByteArrayInputStream(saveBuffer);
			DataInputStream dataIn = new DataInputStream(byteIn);
			try
			{
				byte[] data = new byte[132];
				dataIn.read(data);
				readState(data);
				if (dataIn.readByte() > 0)
				{
					hasSavedGame = true;
					setState((byte) 2);
					data = new byte[dataIn.readShort()];
					dataIn.read(data);
					saveBuffer = data;
				}
				else
				{
					hasSavedGame = false;
					setState((byte) 5);
				}
			}
			catch (Exception ignored)
			{
			}
		}
	}

	/**
	 * Field order must match writeState. The arrays are filled in place, so resetStages must have
	 * sized them first.
	 */
	private void readState(byte[] stateData)
	{
		ByteArrayInputStream byteIn = new ByteArrayInputStream(stateData);
		DataInputStream dataIn = new DataInputStream(byteIn);
		try
		{
			stageIndex = dataIn.readByte();
			for (byte i = 0; i < 3; i++)
			{
				resources[i] = dataIn.readShort();
			}

			dataIn.read(inventory);
			dataIn.read(stock);
			dataIn.read(injuries);
			dataIn.read(heroData);
		}
		catch (Exception ignored)
		{
		}
	}

	private void writeState()
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try
		{
			dataOut.writeByte(stageIndex);
			for (byte i = 0; i < 3; i++)
			{
				dataOut.writeShort(resources[i]);
			}

			dataOut.write(inventory);
			dataOut.write(stock);
			dataOut.write(injuries);
			dataOut.write(heroData);
		}
		catch (Exception ignored)
		{
		}

		saveBuffer = outStream.toByteArray();
	}

	/**
	 * currentMusic is set before the player is created, so a failed load is not retried until
	 * pendingMusic changes. Track 4003 plays once, and every other track loops (-1).
	 */
	private void startMusic()
	{
		stopMusic();
		currentMusic = pendingMusic;
		if (currentMusic > 0)
		{
			try
			{
				player = Manager.createPlayer(getClass().getResourceAsStream('/' + String.valueOf(currentMusic)), "audio/midi");
				if (currentMusic == 4003)
				{
					player.setLoopCount(1);
				}
				else
				{
					player.setLoopCount(-1);
				}

				player.start();
			}
			catch (Exception e)
			{
				Device.log("music:" + e.toString());
			}
		}
		else
		{
			stopMusic();
		}
	}

	private void stopMusic()
	{
		// Resetting to 0 lets run start pendingMusic again when music is allowed.
		currentMusic = 0;
		if (player != null)
		{
			player.close();
			player = null;
		}
	}

	/**
	 * Switches state without a phase change. run then updates the transition each tick, and paint
	 * draws it.
	 */
	public final void setScene(byte scene)
	{
		state = 14;
		transition = new Transition(scene);
	}
}
