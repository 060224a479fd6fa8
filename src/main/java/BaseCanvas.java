import javax.microedition.lcdui.Canvas;

/**
 * The full-screen canvas under GameScreen. pressedKey holds the last key as a game code: 1 up,
 * 2 down, 3 left, 4 right, 5 fire, 21 left soft key, 22 right soft key; screens set it to 0 when
 * they use it, and it is cleared when the key is released, since some screens read a held key on
 * every frame.
 */
public abstract class BaseCanvas extends Canvas
{
	public byte pressedKey;
	public byte subState;

	public BaseCanvas()
	{
		setFullScreenMode(true);
	}

	protected void keyPressed(int keyCode)
	{
		// The soft keys have no game action; -6 and -7 are their codes on MicroEmulator.
		if (keyCode == -6)
		{
			pressedKey = 21;
			return;
		}
		if (keyCode == -7)
		{
			pressedKey = 22;
			return;
		}

		switch (getGameAction(keyCode))
		{
			case UP:
				pressedKey = 1;
				break;
			case DOWN:
				pressedKey = 2;
				break;
			case LEFT:
				pressedKey = 3;
				break;
			case RIGHT:
				pressedKey = 4;
				break;
			case FIRE:
				pressedKey = 5;
				break;
		}
	}

	protected void keyReleased(int keyCode)
	{
		pressedKey = 0;
	}
}
