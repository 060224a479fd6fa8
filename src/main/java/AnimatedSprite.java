import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a table file: entry 0 holds the number of its image, entry 1 its frames
 * (six shorts each: col, row, width, height, offsetX, offsetY; the frame is the region at col ×
 * width, row × height, drawn offset from the point given), entry 2 its actions (three bytes each:
 * type, first frame, last frame).
 */
public final class AnimatedSprite
{
	private short imageNumber;
	private FrameBounds[] frames;
	private FrameRange[] actions;
	private Image image;

	public AnimatedSprite(String file)
	{
		ResourceLoader loader = new ResourceLoader(file);
		imageNumber = loader.readShortArray((byte) 0)[0];
		short[] data = loader.readShortArray((byte) 1);
		frames = new FrameBounds[data.length / 6];
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = new FrameBounds();
			frames[i].col = (byte) data[i * 6];
			frames[i].row = (byte) data[i * 6 + 1];
			frames[i].width = data[i * 6 + 2];
			frames[i].height = data[i * 6 + 3];
			frames[i].offsetX = data[i * 6 + 4];
			frames[i].offsetY = data[i * 6 + 5];
		}
		byte[] ranges = loader.readByteArray((byte) 2);
		actions = new FrameRange[ranges.length / 3];
		for (int i = 0; i < actions.length; i++)
		{
			actions[i] = new FrameRange();
			actions[i].type = ranges[i * 3];
			actions[i].startFrame = ranges[i * 3 + 1];
			actions[i].endFrame = ranges[i * 3 + 2];
		}
		loader.close();
	}

	/**
	 * Loads the image from path plus the image's number.
	 */
	public final void setPath(String path)
	{
		image = ImageLoader.load(path + imageNumber);
	}

	/**
	 * Draws frame progress of the action and returns the next progress, or 0 once the action has
	 * ended, so that the next call starts it again.
	 */
	public final short draw(Graphics g, byte action, short progress, short x, short y)
	{
		FrameRange range = actions[action];
		FrameBounds frame = frames[range.startFrame + progress];
		g.drawRegion(image, frame.col * frame.width, frame.row * frame.height, frame.width, frame.height, 0, x + frame.offsetX, y + frame.offsetY, Graphics.TOP | Graphics.LEFT);
		if (range.startFrame + progress >= range.endFrame)
		{
			return 0;
		}
		return (short) (progress + 1);
	}

	public final void release()
	{
		image = null;
		frames = null;
		actions = null;
	}
}
