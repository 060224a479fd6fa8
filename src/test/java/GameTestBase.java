import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once in MicroEmulator without a window (memory record store), then stops the
 * game loop so that the tests alone step it: they paint the frames, press keys as a player would
 * and update a transition as the loop does.
 */
public abstract class GameTestBase
{
	static GameScreen screen;
	static Graphics g;

	@BeforeClass
	public static void startGame()
	{
		if (GameScreen.instance == null)
		{
			Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
		}
		screen = GameScreen.instance;
		screen.stop();
		GameScreen.sleep(300);
		g = Image.createImage(Device.width, Device.height).getGraphics();
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			screen.paint(g);
		}
	}

	/** Presses a key; the canvas paints the one frame that sees it. The soft keys are -6 and -7. */
	static void press(int keyCode)
	{
		screen.keyPressed(keyCode);
	}

	static void press(int keyCode, int times)
	{
		for (int i = 0; i < times; i++)
		{
			press(keyCode);
		}
	}

	static int key(int gameAction)
	{
		return screen.getKeyCode(gameAction);
	}

	/** Goes to a state as setState does and paints until it is loaded and drawn. */
	static void enter(int state)
	{
		screen.setState((byte) state);
		frames(3);
	}

	/** Runs a transition as the game loop does, painting it, until it ends. */
	static void runTransition()
	{
		while (screen.state == 14)
		{
			screen.paint(g);
			screen.transition.update();
		}
		frames(3);
	}

	static final int UP = Canvas.UP;
	static final int DOWN = Canvas.DOWN;
	static final int LEFT = Canvas.LEFT;
	static final int RIGHT = Canvas.RIGHT;
	static final int FIRE = Canvas.FIRE;
}
