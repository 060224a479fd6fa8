import javax.microedition.lcdui.Canvas;

/**
 * The full-screen canvas under GameScreen. pressedKey holds the last key as a game code: 1 up,
 * 2 down, 3 left, 4 right, 5 fire, 21 left soft key, 22 right soft key; screens set it to 0 when
 * they use it. Some screens leave a key they read and act on it on every frame, so one frame sees
 * a press at once and the key is cleared if that frame left it: a tap acts once, and a held key
 * repeats only through the host's repeat events.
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
		byte key = toGameKey(keyCode);
		if (key == 0)
		{
			return;
		}

		pressedKey = key;
		repaint();
		serviceRepaints();
		if (pressedKey == key)
		{
			pressedKey = 0;
		}
	}

	protected void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	private byte toGameKey(int keyCode)
	{
		// The soft keys have no game action; -6 and -7 are their codes on MicroEmulator.
		if (keyCode == -6)
		{
			return 21;
		}
		if (keyCode == -7)
		{
			return 22;
		}

		switch (getGameAction(keyCode))
		{
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 3;
			case RIGHT:
				return 4;
			case FIRE:
				return 5;
		}
		return 0;
	}
}
