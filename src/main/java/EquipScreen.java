/*
 * Runs an equipment management screen whose paint call both draws and handles input each frame,
 * choosing a panel by screenMode. Modes below 50 draw the tabbed background, portrait and one
 * panel (levels, healing, enhancements, upgrades, inventory, or slot assignment with its stock
 * list), and modes 50-52 draw the animated menu dialog. Panels read and spend the resources,
 * injuries, stock and inventory of GameScreen.instance and write item state into its shared
 * heroData. init must run before paint, because it loads the strings, layout, stat tables and
 * images and starts in mode 52. Keys 3 and 4 cycle through the category tabs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipScreen
{
	public static EquipScreen instance;

	/**
	 * Per-frame copy of the pressed key; a handler sets it to 0 to consume the key, and paint
	 * writes it back at the end so a consumed press is not handled again next frame.
	 */
	public byte		lastKey;

	/**
	 * Screen positions and sizes: 0-2 are the tab origin and step, 19-21 the list x, top y and
	 * value column offset, and 35-36 the tab cell size.
	 */
	public short[]		layout;
	public String[] labels;

	/**
	 * Indices 0-9 name the ten stock rows, and 10-19 hold the popup text for each row.
	 */
	public String[] names;
	/**
	 * Indices 0-6 label the inventory rows, and 7-13 hold their popup texts.
	 */
	public String[] descriptions;

	public byte categoryCount;
	/**
	 * Shared by every mode with a different range: 0-1 in mode 11, 0-3 in the menu, 0-4 for
	 * upgrades, 0-6 for inventory, and below min(entryCount, 3) for enhancements.
	 */
	public byte cursor;
	/**
	 * 1-5 and 11-12 are the panels, 21 a popup, 50 the menu, 51 a one-frame save notice, and 52 a
	 * one-time injury check.
	 */
	public byte screenMode;
	public byte selectedRow;
	public byte selectedCategory;
	public String[] popupText;
	
	/**
	 * One array per item, read in groups of four shorts at group << 2: a percent followed by three
	 * resource costs. Groups 0-14 are upgrades, 16-18 are enhancements, and indices 61-63 hold the
	 * unit heal costs.
	 */
	public short[][] statTables;
	public byte[]		heroTypes;
	public byte[]		heroData;

	/**
	 * Selected item; its heroData block starts at currentIndex << 4, so item 2 uses bytes 32-47.
	 */
	public byte							currentIndex;
	public byte 											itemCount;
	/**
	 * One ItemInstance per hero type, rebuilt whenever heroData changes so that it reflects the
	 * new levels or slots.
	 */
	public ItemInstance[] items;

	public AnimatedSprite dialog;
	public short dialogResult;
	public byte dialogState;

	public Image[]			images;

	// constants
	public static final byte[] CATEGORY_CODES =
	{
		1,
		2,
		3,
		4,
		5,
		11
	};

	public final void init()
	{
		ResourceLoader loader;
		String[] temp;

		// load labels
		loader = new ResourceLoader("2004");
	
		labels = loader.readStrings();
		loader.close();
	
		// load names and descriptions
		loader = new ResourceLoader("2007");
	
		temp = loader.readStrings();
		loader.close();
	
		// load layout
		loader = new ResourceLoader("3001");
	
		layout = loader.readShortArray((byte)3);
		loader.close();

		// The strings from 2007 must number at least 34: 20 names followed by 14 descriptions.
		names = new String[20];
		descriptions = new String[14];
			
		for(byte i=0; i<20; i++) names[i] = temp[i];
		for(byte i=0; i<14; i++) descriptions[i] = temp[i+20];

		categoryCount = (byte)CATEGORY_CODES.length;

		// Both are assigned by reference, so writes to heroData land in GameScreen.instance's.
		// heroData holds 16 bytes per item at currentIndex << 4.
		// Offsets 0-4 are upgrade levels, 5-7 enhancement flags and 11-12 slot contents.
		heroTypes = GameScreen.instance.heroTypes;
		heroData = GameScreen.instance.heroData;

		itemCount = (byte)heroTypes.length;
		items = new ItemInstance[itemCount];

		for(byte i=0; i<itemCount; i++)
		{
			items[i] = new ItemInstance();
			// heroTypes holds one-based values, and init receives them zero-based.
			items[i].init((byte)(heroTypes[i]-1), false);
		}

		currentIndex = 0;
		cursor = 0;

		// load stat tables 
		statTables = new short[itemCount][];
		// Resource 3003 holds one array per item, read by the item's index.
		loader = new ResourceLoader("3003");

		// read data tables
		for(byte i=0; i<itemCount; i++)
			statTables[i] = loader.readShortArray(i);

		loader.close();

		dialog = new AnimatedSprite("1101");
		dialog.setPath("");

		dialogState = 0;
		dialogResult = 0;

		// load images
		images = new Image[11];
	
		// Loads image ids 1121 through 1131 into slots 0-10.
		for(byte i=0; i<11; i++)
			images[i] = ImageLoader.load("" + (1121+i));

		GameScreen.instance.subState = 0;
		// Starting in mode 52 with the key cleared makes the first frame show the dialog and check
		// injuries.
		screenMode = 52;
		GameScreen.instance.pressedKey = 0;

		Device.log("Equip init");
	}	

	/**
	 * Order matters within a frame: the background and panel draw first, then the mode handler,
	 * then tab switching on whatever key is still unconsumed, and finally the key write-back.
	 */
	public final void paint(Graphics g)
	{
		int x;
		int y;

		// store key locally
		lastKey = GameScreen.instance.pressedKey;

		g.setClip(0, 0, Device.width, Device.height);

		// Only the panel modes get the tab frame; the menu modes 50-52 draw over a full-screen
		// background.
		if(screenMode < 50)
		{
			// paint background
			g.drawImage(images[2], 0, 0, Graphics.TOP|Graphics.LEFT);

			paintTabs(g);
			paintPortrait(g);
			paintOverlay(g);
		}
		else
			g.drawImage(images[0], 0, 0, Graphics.TOP|Graphics.LEFT);

		switch(screenMode)
		{
			case 1:
				paintLevelList(g);
			break;

			case 2:
				paintHealPanel(g);
			break;

			case 3:
				paintEnhancePanel(g);
			break;

			case 4:
				paintUpgrade(g);
			break;

			case 5:
				paintInventory(g);
			break;

			case 11:
				// paint item panels
				paintSlotPair(g);

				switch(lastKey)
				{
					// In mode 11 the cursor picks one of the two item slots, clamped to 0..1.
					case 1:
						cursor--;
						if(cursor < 0) cursor = 0;
					break;

					case 2:
						cursor++;
						if(cursor >= 2) cursor = 1;
					break;

					// select
					case 5:
						screenMode = 12;
						// Clears the key so that this select press is not handled again by mode 12
						// on the next frame.
						lastKey = 0;
					break;

					case 22:
						screenMode = 50;
					break;			
				}
			break;

			case 12:
				// paint item panels
				paintSlotPair(g);
			
				// Redraws the highlighted cell of row 5 (the slot tab) at the first tab position.
				g.drawRegion(images[7], layout[35], 5*layout[36], layout[35], layout[36], 0, layout[0], layout[1], Graphics.TOP|Graphics.LEFT);

				switch(lastKey)
				{
					case 1:
						selectedRow--;
						if(selectedRow < 0) selectedRow = 0;
					break;

					case 2:
						selectedRow++;
						// Ten rows, matching the ten stock entries.
						if(selectedRow >= 10) selectedRow = 9;
					break;

					// select
					case 5:
					{
						// stock[row] is that row's stock. Only a positive stock opens
						// the assign popup. Otherwise scene 1 is requested.
						if(GameScreen.instance.stock[selectedRow] > 0)
						{
							screenMode = 21;

							popupText = new String[1];
							// Row 3, for example, shows names[13].
							popupText[0] = names[10+selectedRow];

							lastKey = 0;
						}
						else
							GameScreen.instance.setScene((byte)1);						
					}
					break;

					case 22:
						screenMode = 11;
						lastKey = 0;
					break;			
				}
			break;

			case 21:
				paintPopup(g);			
			break;

			case 51:
			{
				// paint confirmation dialog
				x = (Device.width-images[5].getWidth()) >> 1;
				// Centres the box horizontally and places its bottom edge at the vertical middle
				// of the screen.
				y = (Device.height >> 1)-images[5].getHeight();
			
				g.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 0, x, y, Graphics.TOP|Graphics.LEFT);

				g.setColor(0xFFffff);
				g.drawString(labels[20], Device.width >> 1, y+12, Graphics.TOP|Graphics.HCENTER);

				// The notice is drawn for a single frame before the menu returns.
				screenMode = 50;
			}
			break;

			case 52:
			{
				paintDialog(g);

				// The loop breaks on the first injured item, so scene 0 is requested at most
				// once.
				for(byte i=0; i<6; i++)
				{
					if(GameScreen.instance.injuries[i] > 0)
					{
						GameScreen.instance.setScene((byte)0);
						break;
					}
				}

				// Mode 52 falls through to the menu after this single check.
				screenMode = 50;
			}
			break;

			case 50:
				paintDialog(g);
			break;
		}
		
		// Wraps in both directions: key 3 on tab 0 goes to tab 5, and key 4 on tab 5 goes to tab
		// 0. selectCategory then switches screenMode and resets cursor, even from the menu when
		// its key is not consumed.
		switch(lastKey)
		{
			case 3:
				selectedCategory--;
				if(selectedCategory < 0) selectedCategory = (byte)(categoryCount-1);

				selectCategory(selectedCategory);
			break;
			
			case 4:
				selectedCategory++;
				if(selectedCategory >= categoryCount) selectedCategory = 0;

				selectCategory(selectedCategory);
			break;
		}

		GameScreen.instance.pressedKey = lastKey;
	}

	/**
	 * dialog.draw returns the next result value from the current one. State 0 waits until that
	 * result reaches 0 and then moves to state 2, which draws a four-entry menu and handles its
	 * keys.
	 */
	private void paintDialog(Graphics g)
	{
		int x, y;
		int index;

		dialogResult = dialog.draw(g, dialogState, dialogResult, (short)(Device.width >> 1), (short)(Device.height >> 1));

		switch(dialogState)
		{
			case 0:
				if(dialogResult == 0)
				{
					dialogState = 2;
				}
			break;

			case 1:
			break;

			case 2:
			{
				// paint menu
				x = (Device.width-57) >> 1;
				y = 101;
								
				// paint entries
				for(byte i=0; i<4; i++)
				{
					// The strip in images[9] holds selected entries at rows i*11 and unselected
					// ones 44 pixels lower, so unselected entry 2 is drawn from y 66.
					index = i * 11;
					if(i != cursor)
						index += 44;

					g.drawRegion(images[9], 0, index, 57, 11, 0, x, y, Graphics.TOP|Graphics.LEFT);
	
					y += 21;
				}

				switch(lastKey)
				{
					case 1:
						cursor--;
						if(cursor < 0) cursor = 0;
					break;

					case 2:
						cursor++;
						if(cursor >= 4) cursor = 3;
					break;

					case 5:
					{
						switch(cursor)
						{
							case 0:
								{
									screenMode = 51;								
									// Saves, then shows the confirmation notice of mode 51.
									GameScreen.instance.saveGame(true);
								}
							break;

							case 1:
								// Returns to the panel of the current tab.
								selectCategory(selectedCategory);
							break;

							case 2:
								{
									// injuries[0..5] are copied into [6..11], so injuries
									// needs at least 12 slots.
									for(byte i=0; i<6; i++)
										GameScreen.instance.injuries[6+i] = GameScreen.instance.injuries[i];

									// The flag for the current stage decides between scene 5 and
									// state 2.
									if(GameScreen.instance.settingsFlags[GameScreen.instance.stageIndex] > 0)
										GameScreen.instance.setScene((byte)5);
									else
										GameScreen.instance.setState((byte)2);
								}
							break;

							case 3:
								GameScreen.instance.setState((byte)3);
							break;
						}
					}
					break;
				}

				// The key is always consumed while the menu is shown, so tab keys 3 and 4 do
				// nothing there.
				lastKey = 0;
			}
			break;
		}
	}

	/**
	 * Draws a heading and four stat rows whose values, levelValues[1..4] of the current item, are
	 * right-aligned at layout[19]+layout[21]. Keys 1 and 2 cycle through the items with
	 * wrap-around.
	 */
	private void paintLevelList(Graphics g)
	{		
		// paint fields
		int y = layout[20];

		// paint labels
		g.setColor(0xFFffff);
		g.drawString(labels[7], layout[19], y, Graphics.LEFT|Graphics.TOP);

		y += 20;

		for(byte i=0; i<4; i++)
		{
			g.drawString(labels[8 + i], layout[19], y, Graphics.LEFT|Graphics.TOP);
			
			y += 20;
		}

		// paint values
		y = layout[20] + 20;

		int x = layout[19] + layout[21];

		for(byte i=0; i<4; i++)
		{
			g.drawString("" + items[currentIndex].levelValues[1+i], x, y, Graphics.RIGHT|Graphics.TOP);

			y += 20;
		}

		// react to input
		switch(lastKey)
		{
			case 1:
				currentIndex--;
				if(currentIndex < 0) { currentIndex = (byte)(itemCount-1); return; }
			break;

			case 2:
				currentIndex++;
				if(currentIndex >= itemCount) { currentIndex = 0; return; }				
			break;

			case 22:
				screenMode = 50;
			break;
		}
	}

	/**
	 * cursor picks one of five stats, and heroData[base+cursor] holds its level from 0 to 3. The
	 * group index is cursor*3 + level, capped at level 2 for display, so cursor 1 at level 2 gives
	 * group 5 and config 20, with the percent at 20 and costs at 21-23. At level 3 only the capped
	 * percent is shown, with no costs and no upgrade.
	 */
	private void paintUpgrade(Graphics g)
	{		
		// white
		g.setColor(0xFFffff);

		short x = layout[31];
		short y = layout[32];
	
		// paint label
		g.drawString(labels[16], x, y, Graphics.TOP|Graphics.LEFT);

		// paint levels
		x = layout[33];
		y = layout[34];

		int base = currentIndex << 4;
		int config;

		if(heroData[base + cursor] >= 3)
			config = ((cursor * 3) + 2) << 2;
		else
			config = ((cursor * 3) + heroData[base + cursor]) << 2;
		
		g.drawString(labels[8+cursor] + "+" + (statTables[currentIndex][config+0]) + "%", x, y, Graphics.TOP|Graphics.HCENTER);
		g.drawRegion(images[4], 9, 0, 9, 5, 0, x, y-7, Graphics.TOP|Graphics.LEFT);
		g.drawRegion(images[4], 9, 5, 9, 5, 0, x, y+20, Graphics.TOP|Graphics.LEFT);
			
		// paint costs
		if(heroData[base + cursor] < 3)
		{
			short[] costs = new short[3];
	
			costs[0] = statTables[currentIndex][config+1];
			costs[1] = statTables[currentIndex][config+2];
			costs[2] = statTables[currentIndex][config+3];

			paintCosts(g, costs);			

			// upgrade
			if(lastKey == 5)
			{
				lastKey = 0;

				// check requirements
				if((GameScreen.instance.resources[0] >= costs[0]) && (GameScreen.instance.resources[1] >= costs[1]) && (GameScreen.instance.resources[2] >= costs[2]))
				{
					// consume resources
					GameScreen.instance.resources[0] -= costs[0];
					GameScreen.instance.resources[1] -= costs[1];
					GameScreen.instance.resources[2] -= costs[2];
				
					heroData[base + cursor]++;

					// rebuild now
					items[currentIndex].release();
					items[currentIndex] = null;

					// build item
					items[currentIndex] = new ItemInstance();
					items[currentIndex].init((byte)(heroTypes[currentIndex]-1), false);	
				}
				else
					GameScreen.instance.setScene((byte)3);
			}
		}

		// react to input
		switch(lastKey)
		{
			case 1:
				cursor--;
				if(cursor < 0) { cursor = 4; return; }
			break;

			case 2:
				cursor++;
				if(cursor > 4) { cursor = 0; return; }
			break;

			case 22:
				screenMode = 50;
			break;
		}
	}

	/**
	 * Shows the seven inventory counts four at a time: the page starts at (cursor/4)*4, so cursor
	 * 5 shows rows 4-6 and stops before 7.
	 */
	private void paintInventory(Graphics g)
	{		
		int y = layout[20];
		int baseIndex;

		// paint fields
		g.setColor(0xFFffff);
		g.drawString(labels[17], layout[19], y, Graphics.TOP|Graphics.LEFT);

		y += 30;

		// calculate list limits
		baseIndex = (cursor / 4) * 4;

		// paint entries
		for(byte i=0; i<4; i++)
		{
			if((baseIndex + i) >= 7) break;

			// select color
			if((baseIndex + i) == cursor)
				g.setColor(0xFFFF00);

			// paint label
			g.drawString(descriptions[baseIndex+i], layout[19], y, Graphics.LEFT|Graphics.TOP);
			g.drawString("" + (GameScreen.instance.inventory[baseIndex+i]), layout[19] + layout[21], y, Graphics.RIGHT|Graphics.TOP);

			// restore white
			if((baseIndex + i) == cursor)
				g.setColor(0xFFffff);

			y += Device.lineHeight;
		}

		// paint scroll arrows
		y += 3;

		// Draws the down arrow below the list and the up arrow near its top.
		int x = layout[19] + (Device.margin << 1);
		g.drawRegion(images[4], 9, 5, 9, 5, 0, x, y, Graphics.TOP|Graphics.LEFT);

		y = layout[20] + Device.lineHeight;
		g.drawRegion(images[4], 9, 0, 9, 5, 0, x, y, Graphics.TOP|Graphics.LEFT);

		// react to input
		switch(lastKey)
		{
			case 1:
				cursor--;
				if(cursor < 0) { cursor = 0; return; }
			break;

			case 2:
				cursor++;
				if(cursor >= 7) { cursor = 6; return; }
			break;

			case 5:
				// popup
				popupText = new String[1];
				// cursor 0-6 maps to descriptions 7-13.
				popupText[0] = descriptions[7 + cursor];				

				screenMode = 21;
				lastKey = 0;
			break;

			case 22:
				screenMode = 50;
			break;
		}
	}

	/**
	 * Offsets 11-12 of the item's heroData block hold a stock row + 1, with 0 meaning empty. A
	 * value of 3 shows names[2], and an empty slot shows labels[18] followed by its number. Below
	 * that, the stock list is paged two rows at a time: selectedRow 5 shows rows 4 and 5,
	 * highlighted only in mode 12.
	 */
	private void paintSlotPair(Graphics g)
	{		
		int base = currentIndex << 4;

		// get properties
		short x = layout[19];
		int y = layout[20];
		byte level;

		String text;

		// set base color
		g.setColor(0xFFffff);
	
		// paint fields
		for(byte i=0; i<2; i++)
		{
			if((level = heroData[base + 11+i]) > 0)
				text = names[level-1];
			else
				text = labels[18] + (i+1);

			// select color
			if(i == cursor)
				g.setColor(0xFFFF00);

			g.drawString(text, x, y, Graphics.LEFT|Graphics.TOP);

			// restore
			if(i == cursor)
				g.setColor(0xFFffff);
		
			y += Device.lineHeight;
		}

		y += (Device.lineHeight >> 1);

		// paint label
		g.drawString(labels[19], x, y, Graphics.LEFT|Graphics.TOP);

		y += Device.lineHeight;

		// calculate list limits
		int baseIndex = (selectedRow / 2) * 2;

		// paint entries
		for(byte i=0; i<2; i++)
		{
			if((baseIndex + i) >= 10) break;

			// select color
			if((baseIndex + i) == selectedRow && screenMode == 12)
				g.setColor(0xFFFF00);

			// paint label
			g.drawString(names[baseIndex+i], layout[19], y, Graphics.LEFT|Graphics.TOP);
			g.drawString("" + (GameScreen.instance.stock[baseIndex+i]), layout[19] + layout[21], y, Graphics.RIGHT|Graphics.TOP);

			// restore white
			if((baseIndex + i) == selectedRow && screenMode == 12)
				g.setColor(0xFFffff);

			y += Device.lineHeight;
		}
	}

	/**
	 * The first row shows the unit costs, and paintCosts shows the totals for the current
	 * injuries.
	 */
	private void paintHealPanel(Graphics g)
	{		
		// paint fields
		short x = layout[19];
		int y = layout[20];

		// paint
		g.setColor(0xFFffff);
		g.drawString(labels[14], x, y, Graphics.LEFT|Graphics.TOP);

		// paint costs
		y += Device.lineHeight;

		for(byte i=0; i<3; i++)
		{
			paintCostEntry(g, x, (short)y, statTables[currentIndex][61+i], i);
			x += 34;
		}

		short[] costs = new short[3];

		// The unit cost is multiplied by the item's injuries. For example, 5 × 4 gives 20. The
		// product is narrowed to short.
		costs[0] = (short)((statTables[currentIndex][61] * GameScreen.instance.injuries[currentIndex]));
		costs[1] = (short)((statTables[currentIndex][62] * GameScreen.instance.injuries[currentIndex]));
		costs[2] = (short)((statTables[currentIndex][63] * GameScreen.instance.injuries[currentIndex]));

		paintCosts(g, costs);
	
		// react to input
		switch(lastKey)
		{
			case 1:
				currentIndex--;
				if(currentIndex < 0) { currentIndex = (byte)(itemCount-1); return; }
			break;

			case 2:
				currentIndex++;
				if(currentIndex >= itemCount) { currentIndex = 0; return; }				
			break;

			case 5:
				
				// Paying happens only while the item is injured, and success clears its injuries to 0.
				if(GameScreen.instance.injuries[currentIndex] > 0)
				{
					// check requirements
					if((GameScreen.instance.resources[0] >= costs[0]) && (GameScreen.instance.resources[1] >= costs[1]) && (GameScreen.instance.resources[2] >= costs[2]))
					{
						// consume resources
						GameScreen.instance.resources[0] -= costs[0];
						GameScreen.instance.resources[1] -= costs[1];
						GameScreen.instance.resources[2] -= costs[2];

						// clear status
						GameScreen.instance.injuries[currentIndex] = 0;
					}
					else
						GameScreen.instance.setScene((byte)3);	
				}
					
				// The key is consumed whether or not anything was paid.
				lastKey = 0;
			break;

			case 22:
				screenMode = 50;
				
				lastKey = 0;
			break;
		}
	}

	/**
	 * Lists up to three enhancements from entryNames[2..], in white when selected, green when
	 * already bought and blue otherwise. Costs come from group 16+cursor, so cursor 1 reads config
	 * 68 and costs 69-71. The cursor does not wrap.
	 */
	private void paintEnhancePanel(Graphics g)
	{		
		// paint fields
		g.setColor(0xFFffff);

		// paint rows
		int y = layout[20];
		int entries = Math.min(items[currentIndex].entryCount, 3);
		int base = currentIndex << 4;
		
		// paint entries
		for(byte i=0; i<entries; i++)
		{			
			// check for highlight
			if(i != cursor)
			{
				if(heroData[base + 5+i] > 0)
					g.setColor(0x50EA96);
				else
					g.setColor(0x638BC0);
			}
			else
				g.setColor(0xFFffff);			

			g.drawString(items[currentIndex].entryNames[2+i], layout[19], y, Graphics.LEFT|Graphics.TOP);

			// go to next position
			y += Device.lineHeight;
		}

		// update costs
		int config = (16 + cursor) << 2;
		
		short[] costs = new short[3];

		costs[0] = statTables[currentIndex][config+1];
		costs[1] = statTables[currentIndex][config+2];
		costs[2] = statTables[currentIndex][config+3];

		paintCosts(g, costs);

		// react to input
		switch(lastKey)
		{
			case 1:
				if(cursor > 0) { cursor--; return; }
			break;

			case 2:
				if((cursor+1) < entries)
				{ cursor++; return; }
			break;

			// enhance
			case 5:
			{
				lastKey = 0;
				popupText = new String[1];

				// Offsets 5-7 are one-time flags. An unaffordable third entry requests scene 4 and
				// any other requests scene 3, and in both cases popupText[0] stays null, so the
				// popup falls back to labels[23].
				if(heroData[base + 5+cursor] == 0)
				{
					if((GameScreen.instance.resources[0] >= costs[0]) && (GameScreen.instance.resources[1] >= costs[1]) && (GameScreen.instance.resources[2] >= costs[2]))
					{
						// consume resources
						GameScreen.instance.resources[0] -= costs[0];
						GameScreen.instance.resources[1] -= costs[1];
						GameScreen.instance.resources[2] -= costs[2];
					
						heroData[base + 5+cursor] = 1;

						popupText[0] = labels[21] + items[currentIndex].entryNames[2+cursor];				
					}
					else if(cursor == 2)
						GameScreen.instance.setScene((byte)4);
					// other costs
					else
						GameScreen.instance.setScene((byte)3);
				}
				else
					popupText[0] = labels[22];				

				screenMode = 21;
			}
			break;

			case 22:
				screenMode = 50;
			break;
		}
	}

	/**
	 * Draws the popup box (with an extra image for the slot tab) and its text, centred if set and
	 * otherwise labels[23]. Keys 5 and 22 return to the current tab. Key 21 on the slot tab spends
	 * one from the stock row, stores row+1 into the cursor's slot and rebuilds the item. Every key
	 * is consumed.
	 */
	private void paintPopup(Graphics g)
	{		
		// paint dialog
		int x = (Device.width-images[5].getWidth()) >> 1;
		int y = (Device.height >> 1)-images[5].getHeight();
			
		// paint background
		g.drawRegion(images[5], 0, 0, images[5].getWidth(), images[5].getHeight(), 0, x, y, Graphics.TOP|Graphics.LEFT);

		if(selectedCategory == 5)
			g.drawRegion(images[10], 0, 0, images[10].getWidth(), images[10].getHeight(), 0, x, y+47, Graphics.TOP|Graphics.LEFT);

		// show confirmation
		g.setColor(0x50EA96);

		x += 35;
		y += 7 + Device.lineHeight;

		if(popupText != null && popupText[0] != null)
			g.drawString(popupText[0], Device.width >> 1, y, Graphics.HCENTER|Graphics.TOP);
		else
			g.drawString(labels[23], x, y, Graphics.LEFT|Graphics.TOP);

		switch(lastKey)
		{
			case 22:
			case 5:
				// restore menu
				selectCategory(selectedCategory);
							
				popupText = null;
			break;

			case 21:
			{
				if(selectedCategory == 5)
				{
					// remove storage
					GameScreen.instance.stock[selectedRow]--;
	
					// enable slot
					heroData[(currentIndex << 4) + 11+cursor] = (byte)(selectedRow+1);
	
					// rebuild now
					items[currentIndex].release();
					items[currentIndex] = null;

					// build item
					items[currentIndex] = new ItemInstance();
					items[currentIndex].init((byte)(heroTypes[currentIndex]-1), false);
	
					// rebuild menu
					selectCategory(selectedCategory);
				}
	
				popupText = null;
			}
			break;
		}

		lastKey = 0;
	}

	/**
	 * The label sits at layout[16], layout[17]; the next line shows the three costs and the line
	 * below it the current resources, in 33-pixel columns.
	 */
	private void paintCosts(Graphics g, short[] costs)
	{
		String text;

		// white again
		g.setColor(0xFFffff);

		// process info
		int x = layout[16];
		text = labels[5];
	
		// paint label
		g.drawString(text, x, layout[17], Graphics.TOP|Graphics.LEFT);

		// process costs
		for(byte i=0; i<3; i++)
		{
			paintCostEntry(g, (short)x, (short)(layout[17]+Device.lineHeight), costs[i], i);
			paintCostEntry(g, (short)x, (short)(layout[17]+Device.lineHeight+Device.lineHeight), GameScreen.instance.resources[i], i);

			// next
			x += 33;
		}
	}

	private void paintCostEntry(Graphics g, short x, short y, short cost, byte index)
	{
		// paint icon
		g.drawRegion(images[1], index << 3, 0, layout[22], layout[23], 0, x, y + 2, Graphics.TOP|Graphics.LEFT);

		// clamp displayed value
		if(cost > 99) cost = 99;

		// paint value
		g.drawString("" + (cost), x+9, y, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Draws four tabs starting from the selected one and wrapping, so with six categories and tab
	 * 4 selected the order is 4, 5, 0, 1. Only the first is taken from the highlighted column,
	 * layout[35].
	 */
	private void paintTabs(Graphics g)
	{
		short x = layout[0];
		short y = layout[1];

		byte index = selectedCategory;

		for(byte i=0; i<4; i++)
		{
			// first tab is highlighted
			if(i == 0)
				g.drawRegion(images[7], layout[35], index*layout[36], layout[35], layout[36], 0, x, y, Graphics.TOP|Graphics.LEFT);
			else
				g.drawRegion(images[7], 0, index*layout[36], layout[35], layout[36], 0, x, y, Graphics.TOP|Graphics.LEFT);

			// update tab x
			x += layout[2];

			// next
			index++;
			if(index >= categoryCount) index = 0;
		}
	}

	private void paintPortrait(Graphics g)
	{
		// Each item has one row in the portrait strip, at currentIndex*layout[7].
		g.drawRegion(images[6], 0, currentIndex*layout[7], layout[6], layout[7], 0, layout[4], layout[5], Graphics.TOP|Graphics.LEFT);

		// paint status
		if(GameScreen.instance.injuries[currentIndex] > 0)
			g.drawRegion(images[8], layout[29], layout[30], layout[26], layout[27], 0, layout[24], layout[25], Graphics.TOP|Graphics.LEFT);
		else
			g.drawRegion(images[8], layout[28], layout[30], layout[26], layout[27], 0, layout[24], layout[25], Graphics.TOP|Graphics.LEFT);

		g.drawRegion(images[3], 0, currentIndex*layout[11], layout[10], layout[11], 0, layout[8], layout[9], Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Only the level and heal modes get an overlay, taken from rows 22 and 0 of images[8].
	 */
	private void paintOverlay(Graphics g)
	{
		switch(screenMode)
		{
			case 1:
				g.drawRegion(images[8], 0, 22, layout[14], layout[15], 0, layout[12], layout[13], Graphics.TOP|Graphics.LEFT);
			break;

			case 2:
				g.drawRegion(images[8], 0, 0, layout[14], layout[15], 0, layout[12], layout[13], Graphics.TOP|Graphics.LEFT);
			break;
		}
	}

	/**
	 * Switches to the tab's panel mode; category 5, for example, gives mode 11. The cursor is
	 * reset because each mode gives it a different range.
	 */
	private void selectCategory(byte category)
	{
		selectedCategory = category;

		// setup screen mode
		screenMode = CATEGORY_CODES[selectedCategory];

		// reset cursor now
		cursor = 0;
	}
}
