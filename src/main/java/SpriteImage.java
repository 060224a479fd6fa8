import javax.microedition.lcdui.Image;

/**
 * An image of a map, named by its file.
 */
public final class SpriteImage
{
	public String fileName;
	public Image image;
}
