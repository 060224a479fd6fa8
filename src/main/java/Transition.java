import javax.microedition.lcdui.Graphics;

/**
 * A short notice (text 2014, a line a scene) that ends by itself: scene 5 then starts the stage,
 * the others return to the equipment screen with its data kept.
 */
public final class Transition
{
	private final byte scene;
	private String[] lines;
	private int timer;

	public Transition(byte scene)
	{
		this.scene = scene;
		ResourceLoader loader = new ResourceLoader("2014");
		lines = loader.readStrings();
		loader.close();
	}

	public final void update()
	{
		if (++timer < 15)
		{
			return;
		}
		if (scene == 5)
		{
			GameScreen.instance.setState((byte) 2);
		}
		else
		{
			GameScreen.instance.state = 5;
		}
		dispose();
	}

	public final void paint(Graphics g)
	{
		// update may dispose the lines on the game thread while this paints.
		String[] text = lines;
		ImageLoader.fillScreen(g, 0);
		if (text != null)
		{
			ImageLoader.drawBorderedString(g, text[scene], Device.width >> 1, Device.height >> 1, Graphics.TOP | Graphics.HCENTER, 6523840, 0xFFFFFF);
		}
	}

	public final void dispose()
	{
		lines = null;
	}
}
