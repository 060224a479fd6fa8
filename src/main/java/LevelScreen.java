import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The opening screen: it shows for two seconds, or until a key, then the main menu.
 */
public final class LevelScreen
{
	public static LevelScreen instance;

	private Image image = ImageLoader.load("1001");
	private int timer;

	public final void paint(Graphics g)
	{
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (++timer > 20 || GameScreen.instance.pressedKey != 0)
		{
			GameScreen.instance.pressedKey = 0;
			GameScreen.instance.setState((byte) 3);
		}
	}
}
