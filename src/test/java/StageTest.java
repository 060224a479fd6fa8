import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class StageTest extends GameTestBase
{
	/** A new game from the menu: the intro skipped, the training prompt answered with a soft key. */
	static GameScreen2 newGame(int softKey)
	{
		MenuTest.menu();
		MenuTest.choose(0);
		press(key(FIRE));
		press(softKey);
		frames(3);
		return GameScreen2.instance;
	}

	/**
	 * Enters a stage as the menu's continue does, with each unit's column, row, hit points and
	 * acted flag (0 or 1).
	 */
	static GameScreen2 savedStage(int stage, int[] units) throws IOException
	{
		MenuTest.menu();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < units.length; i += 4)
		{
			out.writeByte(units[i]);
			out.writeByte(units[i + 1]);
			out.writeShort(units[i + 2]);
			out.writeBoolean(units[i + 3] > 0);
		}
		screen.stageIndex = (byte) stage;
		screen.saveBuffer = bytes.toByteArray();
		screen.hasSavedGame = true;
		enter(2);
		return GameScreen2.instance;
	}

	/** The unit's column, row, hit points and acted flag, as saveState writes them. */
	static int[] unit(int i)
	{
		GameScreen2.instance.saveState();
		byte[] b = screen.saveBuffer;
		return new int[] {b[i * 5], b[i * 5 + 1], (short) ((b[i * 5 + 2] << 8) | (b[i * 5 + 3] & 0xFF)), b[i * 5 + 4]};
	}

	/** Moves the cursor to a tile and presses fire there. */
	static void fire(int x, int y)
	{
		press(key(LEFT), 15);
		press(key(UP), 16);
		press(key(RIGHT), x);
		press(key(DOWN), y);
		press(key(FIRE));
	}

	/** Hero 0, always hitting, attacks the enemy to its right; the stage is played until it ends. */
	static void heroZeroAttacksRight(int x, int y)
	{
		GameScreen2.instance.units[0].battleStats[13] = 1000;
		fire(x, y);
		fire(x + 1, y);
		playUntilTheStageEnds();
		frames(6);
	}

	static void playUntilTheStageEnds()
	{
		for (int i = 0; i < 1000 && screen.state == 2; i++)
		{
			screen.paint(g);
		}
	}

	@Test
	public void heroesMoveAndFightThenTheEnemyTakesItsTurn()
	{
		GameScreen2 stage = newGame(-6);
		assertEquals(0, screen.stageIndex);
		assertEquals(4002, screen.pendingMusic);
		assertEquals(3, stage.units.length);
		assertTrue(stage.units[2].rank >= 20);

		// Hero 0 (move range 4) at 2, 6: five tiles is too far, four is not.
		fire(2, 6);
		fire(7, 7);
		assertArrayEquals(new int[] {2, 6, 100, 0}, unit(0));
		fire(5, 7);
		fire(5, 7);
		assertArrayEquals(new int[] {5, 7, 100, 1}, unit(0));
		fire(2, 8);
		fire(5, 8);
		fire(5, 8);
		frames(2);
		// The enemy steps from 9, 7 toward the nearest hero; a new turn clears the acted flags.
		assertArrayEquals(new int[] {8, 7, 70, 0}, unit(2));
		assertEquals(0, unit(0)[3]);

		// A hit takes rollAttack's damage: attack 40 less the enemy's 5 % defence.
		stage.units[0].battleStats[13] = 1000;
		fire(5, 7);
		fire(7, 7);
		fire(8, 7);
		frames(300);
		assertEquals(70 - 40 * 95 / 100, unit(2)[2]);

		// A miss leaves the enemy as it was; then the enemy fights the hero next to it.
		stage.units[1].battleStats[13] = 0;
		stage.units[2].battleStats[13] = 1000;
		fire(5, 8);
		fire(8, 8);
		fire(8, 7);
		frames(600);
		assertEquals(32, unit(2)[2]);
		assertEquals(100 - 30 * 90 / 100, unit(0)[2]);
		assertEquals(2, screen.state);
	}

	@Test
	public void anAttackNeedsAnEnemyNextToTheHeroAndEnemiesStepAroundEachOther() throws IOException
	{
		GameScreen2 stage = savedStage(2, new int[] {2, 6, 100, 0, 1, 7, 0, 0, 1, 9, 0, 0, 11, 4, 0, 0, 9, 7, 60, 0, 8, 7, 60, 0});
		stage.units[0].battleStats[13] = 1000;
		fire(2, 6);
		fire(8, 7);
		frames(300);
		assertEquals(60, unit(5)[2]);
		fire(2, 6);
		frames(2);
		// Enemy 4's way left is taken by enemy 5, so it steps up instead.
		assertArrayEquals(new int[] {9, 6}, new int[] {unit(4)[0], unit(4)[1]});
		assertArrayEquals(new int[] {7, 7}, new int[] {unit(5)[0], unit(5)[1]});
	}

	@Test
	public void winningTheTrainingStageStartsNewProgressAtStageOne() throws IOException
	{
		savedStage(0, new int[] {5, 7, 100, 0, 2, 8, 110, 0, 6, 7, 1, 0});
		screen.resources[0] = 9;
		heroZeroAttacksRight(5, 7);
		assertEquals(2, screen.state);
		assertEquals(1, screen.stageIndex);
		assertEquals(0, screen.resources[0]);
		assertEquals(5, GameScreen2.instance.units.length);
	}

	@Test
	public void winningALaterStageGivesItsRewardsAndOpensTheEquipmentScreen() throws IOException
	{
		savedStage(1, new int[] {5, 5, 100, 0, 1, 7, 0, 0, 1, 9, 110, 0, 6, 5, 1, 0, 11, 9, 0, 0});
		heroZeroAttacksRight(5, 5);
		assertEquals(2, screen.stageIndex);
		assertEquals(2, screen.stock[0]);
		assertEquals(1, screen.inventory[0]);
		assertArrayEquals(new short[] {5, 3, 0}, screen.resources);
		// Hero 1 fell: it is hurt, so the equipment screen opens with its notice.
		assertEquals(1, screen.injuries[1]);
		assertEquals(14, screen.state);
		runTransition();
		assertEquals(5, screen.state);
		assertNotNull(EquipScreen.instance);
	}

	@Test
	public void winningTheLastStageShowsTheEndingThenTheOpeningScreen() throws IOException
	{
		savedStage(8, new int[] {5, 5, 100, 0, 1, 6, 0, 0, 1, 8, 0, 0, 1, 10, 0, 0, 6, 5, 1, 0, 11, 7, 0, 0, 10, 9, 0, 0});
		heroZeroAttacksRight(5, 5);
		assertEquals(12, screen.state);
		assertEquals(new ResourceLoader("2013").readStrings()[0], screen.textLines[0]);
		press(key(FIRE));
		frames(3);
		assertEquals(1, screen.state);
	}

	@Test
	public void losingAsksToReplayFromTheStagesStartOrGoToTheMenu() throws IOException
	{
		newGame(-6);
		GameScreen2 stage = savedStage(0, new int[] {5, 7, 1, 0, 2, 8, 0, 0, 6, 7, 70, 0});
		stage.units[2].battleStats[13] = 1000;
		fire(5, 7);
		fire(5, 7);
		playUntilTheStageEnds();
		frames(2);
		assertEquals(9, screen.state);
		press(-6);
		frames(3);
		assertEquals(2, screen.state);
		assertEquals(0, screen.stageIndex);
		assertArrayEquals(new int[] {2, 6, 100, 0}, unit(0));

		enter(9);
		press(-7);
		frames(2);
		assertEquals(3, screen.state);
	}

	@Test
	public void theRightSoftKeySavesTheStageThatContinueBringsBack()
	{
		GameScreen2 stage = newGame(-7);
		assertEquals(1, screen.stageIndex);
		fire(1, 5);
		fire(4, 5);
		fire(4, 5);
		stage.units[1].battleStats[11] = 50;
		press(-7);
		assertEquals(3, screen.state);
		frames(6);
		MenuTest.choose(1);
		assertEquals(2, screen.state);
		assertEquals(1, screen.stageIndex);
		assertArrayEquals(new int[] {4, 5, 100, 1}, unit(0));
		assertEquals(50, unit(1)[2]);
	}
}
