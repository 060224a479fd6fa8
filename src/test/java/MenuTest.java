import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends GameTestBase
{
	/** Opens the main menu, which loads the settings, and plays its intro. */
	static void menu()
	{
		enter(3);
		frames(6);
	}

	/** Moves down to a row, fires and plays the outro, after which the row acts. */
	static void choose(int row)
	{
		press(key(DOWN), row);
		press(key(FIRE));
		frames(6);
	}

	/** Runs the game's own loop until the music playing is the one asked for. */
	static void loopUntilMusic(int music)
	{
		screen.start();
		for (int i = 0; i < 100 && screen.currentMusic != music; i++)
		{
			GameScreen.sleep(20);
		}
		screen.stop();
		GameScreen.sleep(300);
	}

	@Test
	public void openingScreenLeadsToTheMenuWhoseRowsAct()
	{
		enter(1);
		assertEquals(1, screen.state);
		frames(25);
		assertEquals(3, screen.state);
		frames(6);
		choose(3);
		assertEquals(4, screen.state);
	}

	@Test
	public void settingsAreSavedAndStartOrStopTheMusic() throws Exception
	{
		RecordStore.openRecordStore("SYS_SET", true).closeRecordStore();
		RecordStore.deleteRecordStore("SYS_SET");
		menu();
		// A load that finds no record yet leaves the store closed, so it can be deleted.
		RecordStore.deleteRecordStore("SYS_SET");
		choose(2);
		assertEquals(6, screen.state);
		press(key(RIGHT));
		press(key(DOWN));
		press(key(RIGHT));
		press(key(FIRE));
		assertEquals(3, screen.state);
		loopUntilMusic(0);
		assertEquals(0, screen.currentMusic);

		// The menu reads the settings back from SYS_SET, as after a restart.
		menu();
		assertEquals(1, screen.musicOn);
		assertEquals(1, screen.soundOn);
		choose(2);
		press(key(LEFT));
		press(key(FIRE));
		menu();
		assertEquals(0, screen.musicOn);
		assertEquals(1, screen.soundOn);
		loopUntilMusic(4001);
		assertEquals(4001, screen.currentMusic);
	}

	@Test
	public void helpAndAboutScrollAndGoBack()
	{
		menu();
		choose(3);
		assertTrue(screen.lineCount >= 14);
		press(key(DOWN));
		assertEquals(1, screen.scrollOffset);
		press(key(UP));
		assertEquals(0, screen.scrollOffset);
		press(-7);
		assertEquals(3, screen.state);

		menu();
		choose(4);
		assertEquals(4, screen.state);
		press(key(UP));
		assertEquals(0, screen.scrollOffset);
		press(-6);
		assertEquals(3, screen.state);
	}

	@Test
	public void newGameScrollsTheIntroThatAKeySkipsThenAsksForTraining()
	{
		menu();
		choose(0);
		assertEquals(11, screen.state);
		frames(3);
		assertTrue(screen.textY < Device.width);
		press(key(FIRE));
		assertEquals(7, screen.state);
	}
}
