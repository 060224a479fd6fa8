/*
 * Drives the equipment screen with GameTestBase's key and frame helpers and checks its states,
 * modes, costs and saved record. equip starts progress on a chosen stage and opens the screen, row
 * picks a menu line and tab picks a status tab, so each test relies on the menu order these
 * helpers assume. hostTap sends keys through the emulator's display, covering how BaseCanvas
 * clears a key.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class EquipTest extends GameTestBase
{
	/** New progress with 20 of each resource, and the equipment screen with its menu shown. */
	static EquipScreen equip(int stage, int hurtHero)
	{
		MenuTest.menu();
		screen.stageIndex = (byte) stage;
		screen.resources = new short[] {20, 20, 20};
		if (hurtHero >= 0)
		{
			// Two injuries make entering the screen show the hurt-hero notice first, state 14,
			// which must run out before the menu shows.
			screen.injuries[hurtHero] = 2;
			enter(5);
			assertEquals(14, screen.state);
			runTransition();
		}
		else
		{
			enter(5);
		}
		frames(4);
		return EquipScreen.instance;
	}

	static void row(int row)
	{
		// Rows count from the top: 0 saves, 1 opens status, 2 starts the next stage and 3 returns
		// to the main menu, as the tests use them.
		press(key(DOWN), row);
		press(key(FIRE));
	}

	/** Status opens the first tab; right goes to the next. */
	static void tab(int tab)
	{
		row(1);
		// Tabs 0 to 5 show as screenMode 1, 2, 3, 4, 5 and 11.
		press(key(RIGHT), tab);
	}

	/**
	 * Taps a key through the host's event thread, as its window does: pressed, repeated as often
	 * as asked, then released, with game frames after each event.
	 */
	static void hostTap(int keyCode, int repeats)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		hostFrames();
		for (int i = 0; i < repeats; i++)
		{
			display.keyRepeated(keyCode);
			hostFrames();
		}
		display.keyReleased(keyCode);
		hostFrames();
	}

	static void hostFrames()
	{
		GameScreen.sleep(200);
		frames(3);
	}

	@Test
	public void aTapActsOnceOnTheMenuAndTheTabsAndARepeatActsAgain()
	{
		MenuTest.menu();
		// Each tap should move the cursor once and the repeat once more; BaseCanvas clears the key
		// after its repaint, so later frames add nothing.
		hostTap(key(DOWN), 0);
		hostTap(key(DOWN), 1);
		MenuTest.choose(0);
		assertEquals(4, screen.state);

		EquipScreen equip = equip(2, -1);
		tab(0);
		hostTap(key(RIGHT), 0);
		assertEquals(2, equip.screenMode);
	}

	@Test
	public void opensWithItsMenuAfterTheNoticeOfAHurtHeroAndMainMenuGoesBack()
	{
		EquipScreen equip = equip(2, 0);
		assertEquals(5, screen.state);
		// State 5 with mode 50 is the screen's menu, shown once the notice has ended.
		assertEquals(50, equip.screenMode);
		row(3);
		frames(3);
		assertEquals(3, screen.state);
	}

	@Test
	public void saveWritesTheProgressThatContinueBringsBack() throws Exception
	{
		equip(3, -1);
		screen.resources[0] = 7;
		row(0);
		assertEquals(51, EquipScreen.instance.screenMode);
		RecordStore back = RecordStore.openRecordStore("GAME_BACK", false);
		// The saved record's length in bytes; a change to the saved fields changes this number.
		assertEquals(133, back.getRecordSize(1));
		back.closeRecordStore();

		MenuTest.menu();
		// Opening the menu starts over, so only Continue brings the 7 back.
		assertEquals(0, screen.resources[0]);
		MenuTest.choose(1);
		assertEquals(5, screen.state);
		assertEquals(3, screen.stageIndex);
		assertEquals(7, screen.resources[0]);
	}

	@Test
	public void nextStageStartsTheStageThroughItsSceneWhereTheStageAsks()
	{
		equip(2, -1);
		screen.injuries[4] = 1;
		row(2);
		frames(3);
		assertEquals(2, screen.state);
		// Map 2102 has six object lines of kind 2 or 3, one per unit.
		assertEquals(6, GameScreen2.instance.units.length);
		assertEquals(1, screen.injuries[10]);

		equip(5, -1);
		row(2);
		assertEquals(14, screen.state);
		// Stage 5 plays notice scene 5 first, and its end starts the stage.
		runTransition();
		assertEquals(2, screen.state);
		assertNotNull(GameScreen2.instance);
	}

	@Test
	public void statusOpensTheTabsThatLeftAndRightCycle()
	{
		EquipScreen equip = equip(2, -1);
		tab(0);
		assertEquals(1, equip.screenMode);
		// In table 3004 order: move range 4, attack 40, hit points 100, defence 10 %, hit 95 %,
		// evasion 10 %.
		assertArrayEquals(new short[] {4, 40, 100, 10, 95, 10}, equip.items[equip.currentIndex].levelValues);
		press(key(DOWN));
		assertEquals(1, equip.currentIndex);
		press(key(RIGHT), 4);
		assertEquals(5, equip.screenMode);
		press(key(RIGHT));
		assertEquals(11, equip.screenMode);
		press(key(RIGHT));
		assertEquals(1, equip.screenMode);
		press(key(LEFT));
		assertEquals(11, equip.screenMode);
	}

	@Test
	public void healingPaysItsCostsTimesTheInjuriesAndClearsThem()
	{
		equip(2, 0);
		tab(1);
		press(key(FIRE));
		// Two injuries double a cost of 2, 1 and 1: 20 − 4, 20 − 2, 20 − 2.
		assertArrayEquals(new short[] {16, 18, 18}, screen.resources);
		assertEquals(0, screen.injuries[0]);

		// Without enough resources nothing is paid: the notice shows and the screen comes back.
		screen.injuries[1] = 1;
		screen.resources = new short[] {1, 0, 0};
		press(key(DOWN));
		press(key(FIRE));
		assertEquals(14, screen.state);
		runTransition();
		assertEquals(5, screen.state);
		assertArrayEquals(new short[] {1, 0, 0}, screen.resources);
		assertEquals(1, screen.injuries[1]);
	}

	@Test
	public void upgradingPaysRaisesTheLevelAndTheValueUntilItIsMaxed()
	{
		EquipScreen equip = equip(2, -1);
		tab(3);
		assertEquals(4, equip.screenMode);
		press(key(FIRE));
		assertArrayEquals(new short[] {18, 19, 20}, screen.resources);
		assertEquals(1, screen.heroData[0]);
		// Level 1 of row 0 adds 10 %: 40 + 40 × 10 / 100 = 44.
		assertEquals(44, equip.items[0].levelValues[1]);

		screen.heroData[0] = 3;
		press(key(FIRE));
		// At level 3 nothing is paid and the level stays, so 3 is the top.
		assertArrayEquals(new short[] {18, 19, 20}, screen.resources);
		assertEquals(3, screen.heroData[0]);
	}

	@Test
	public void enhancingPaysOnceThenSaysItIsOwned()
	{
		EquipScreen equip = equip(2, -1);
		tab(2);
		equip.items[0].entryCount = 4;
		press(key(DOWN), 3);
		assertEquals(2, equip.cursor);
		press(key(UP), 2);
		press(key(FIRE));
		assertArrayEquals(new short[] {17, 18, 19}, screen.resources);
		assertEquals(1, screen.heroData[5]);
		// entryNames 0 and 1 are the name and title, so 2 is the first enhancement, the one
		// bought.
		assertEquals(equip.labels[21] + equip.items[0].entryNames[2], equip.popupText[0]);
		press(key(FIRE));
		assertEquals(3, equip.screenMode);
		press(key(FIRE));
		assertEquals(equip.labels[22], equip.popupText[0]);
		assertArrayEquals(new short[] {17, 18, 19}, screen.resources);
	}

	@Test
	public void theInventoryListsItsRowsAndOpensTheirPopups()
	{
		EquipScreen equip = equip(2, -1);
		tab(4);
		assertEquals(5, equip.screenMode);
		press(key(DOWN));
		press(key(FIRE));
		assertEquals(21, equip.screenMode);
		assertEquals(equip.descriptions[8], equip.popupText[0]);
		// -7 is the right soft key, game key 22, which closes the popup.
		press(-7);
		assertEquals(5, equip.screenMode);
	}

	@Test
	public void aSlotTakesAnItemFromStockAndNoStockShowsItsNotice()
	{
		EquipScreen equip = equip(2, -1);
		tab(5);
		assertEquals(11, equip.screenMode);
		press(key(FIRE));
		assertEquals(12, equip.screenMode);
		press(key(FIRE));
		assertEquals(14, screen.state);
		runTransition();

		screen.stock[0] = 2;
		press(key(FIRE));
		assertEquals(21, equip.screenMode);
		// -6, the left soft key, confirms: stock goes from 2 to 1 and heroData[11] becomes 1.
		press(-6);
		assertEquals(1, screen.stock[0]);
		assertEquals(1, screen.heroData[11]);
		assertEquals(11, equip.screenMode);
	}

	@Test
	public void aHerosCardCarriesItsUpgradesAndAnEnemysNone()
	{
		MenuTest.menu();
		// Hero 1 (type 1: 110 hit points) has two levels of upgrade row 1, 10 % and 15 %.
		screen.heroData[16 + 1] = 2;
		ItemInstance hero = new ItemInstance();
		hero.init((byte) 1, false);
		assertEquals(1, hero.rank);
		// Row 1, which raises hit points, sits at heroData[(1 << 4) + 1]; 110 × 25 / 100 drops the
		// fraction to 27, and 110 + 27 = 137.
		assertEquals(137, hero.levelValues[2]);
		assertEquals(137, hero.battleStats[3]);
		assertEquals(137, hero.battleStats[11]);
		assertEquals(3, hero.entryCount);

		ItemInstance enemy = new ItemInstance();
		enemy.init((byte) 7, true);
		assertEquals(20, enemy.rank);
		assertEquals(70, enemy.battleStats[11]);
		// The enemy card skips the upgrade step, keeping 70 hit points; its text line holds only a
		// name and title, so entryCount is 0.
		assertEquals(0, enemy.entryCount);
	}
}
