import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the images and holds the drawing and text helpers that the screens share.
 */
public final class ImageLoader
{
	public static Image load(String name)
	{
		ResourceLoader loader = new ResourceLoader(name);
		Image image = loader.createImage();
		loader.close();
		return image;
	}

	/**
	 * Splits text at every separator; empty fields are kept.
	 */
	public static String[] split(String text, String separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0)
		{
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void fillScreen(Graphics g, int colour)
	{
		g.setClip(0, 0, Device.width, Device.height);
		g.setColor(colour);
		g.fillRect(0, 0, Device.width, Device.height);
	}

	/**
	 * Draws the text in colour over a one-pixel border of borderColour.
	 */
	public static void drawBorderedString(Graphics g, String text, int x, int y, int anchor, int borderColour, int colour)
	{
		g.setColor(borderColour);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Clears the screen and draws a loading bar filled to percent.
	 */
	public static void drawProgress(Graphics g, int percent)
	{
		fillScreen(g, 0);
		int x = Device.width >> 2;
		int y = Device.height >> 1;
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, Device.width >> 1, 6);
		g.fillRect(x, y, (Device.width >> 1) * percent / 100, 6);
	}
}
