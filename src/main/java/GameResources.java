import javax.microedition.lcdui.Graphics;

/**
 * One drawn layer of a map. addCell places a cell at a column and row, build() lays the placed
 * cells into a grid of the map's size, and paint draws the grid.
 */
public final class GameResources
{
	private final FrameBounds[] cells;
	private final SpriteImage[] images;
	private final int columns;
	private final int rows;
	private final int tileWidth;
	private final int tileHeight;
	/** Cell, column and row of each placed cell until build. */
	private short[] placed;
	private int placedCount;
	/** The cell at each column and row, -1 where there is none. */
	private short[] grid;

	public GameResources(FrameBounds[] cells, SpriteImage[] images, int columns, int rows, int tileWidth, int tileHeight, int count)
	{
		this.cells = cells;
		this.images = images;
		this.columns = columns;
		this.rows = rows;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		placed = new short[count * 3];
	}

	public final void addCell(int cellId, int x, int y)
	{
		placed[placedCount++] = (short) cellId;
		placed[placedCount++] = (short) x;
		placed[placedCount++] = (short) y;
	}

	public final void build()
	{
		grid = new short[columns * rows];
		for (int i = 0; i < grid.length; i++)
		{
			grid[i] = -1;
		}
		for (int i = 0; i < placedCount; i += 3)
		{
			grid[placed[i + 2] * columns + placed[i + 1]] = placed[i];
		}
		placed = null;
	}

	public final void paint(Graphics g)
	{
		for (int i = 0; i < grid.length; i++)
		{
			if (grid[i] >= 0)
			{
				FrameBounds cell = cells[grid[i]];
				g.drawRegion(images[cell.flags].image, cell.col * cell.width, cell.row * cell.height, cell.width, cell.height, 0, (i % columns) * tileWidth, (i / columns) * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
