/*
 * Holds a fixed 240 by 320 screen size, text metrics measured once from the medium system font, a
 * margin, and a log that prints to standard output.
 */
import javax.microedition.lcdui.Font;

/**
 * The phone's screen and text metrics.
 */
public final class Device
{
	public static final int width = 240;
	public static final int height = 320;

	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final int lineHeight = font.getHeight();
	public static final int charWidth = font.charWidth('\u4e2d');
	public static final int margin = 4;

	public static void log(String text)
	{
		System.out.println(text);
	}
}
