/*
 * Application entry point: the constructor publishes the singleton and the display, startApp
 * either resumes the existing GameScreen or builds and starts one in state 1, and pauseApp only
 * flags that screen as paused.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet
{
	public static GameMIDlet instance;
	public static Display display;

	public GameScreen gameScreen;
	public int launchCode;

	public GameMIDlet()
	{
		instance = this;
		display = Display.getDisplay(this);
		launchCode = 1;
	}

	public final void startApp() throws MIDletStateChangeException
	{
		if (gameScreen != null)
		{
			gameScreen.paused = false;
			display.setCurrent(gameScreen);
		}
		else
		{
			launch(launchCode);
		}
	}

	public final void pauseApp()
	{
		if (gameScreen != null)
		{
			gameScreen.paused = true;
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	/**
	 * Id 0 exits. Otherwise an existing screen's loop is stopped and given 10 ms to end before the
	 * screen is set to state 1 and a new thread is started.
	 */
	private void launch(int id)
	{
		if (id == 0)
		{
			destroyApp(true);
		}
		else
		{
			if (gameScreen == null)
			{
				gameScreen = new GameScreen();
			}
			else
			{
				gameScreen.stop();
				try
				{
					Thread.sleep(10L);
				}
				catch (InterruptedException ignored)
				{
				}
			}

			gameScreen.state = 1;
			gameScreen.start();
			display.setCurrent(gameScreen);
		}
	}
}
