import java.util.Vector;

/**
 * Reads a map file: a text file, one record a line, its fields split by ';'.
 *   m;width;height;tileWidth;tileHeight   the map's and its tiles' size in pixels
 *   i;file                                an image that cells are cut from
 *   c;image;col;row                       a cell: the tile at col, row of that image
 *   l                                     starts a layer
 *   r;cell,cell,...                       the layer's next row of tiles, -1 where there is none
 *   o;id;key=value;...                    an object line with its id and entries
 * load reads the records and finish ends the reading, making the arrays that SpriteData copies.
 */
public final class SpriteReader
{
	public int mapWidth;
	public int mapHeight;
	public int tileWidth;
	public int tileHeight;
	public SpriteImage[] images;
	public FrameBounds[] layerData;
	public PropertyGroup[] groups;
	public ConfigLine[] objects;
	public Unit[][] tileRows;
	public CellEntry[][] cells;
	public FrameRange[][] cellFlags;
	public AttributeTable[][] objectRefs;

	private Vector imageList = new Vector();
	private Vector cellList = new Vector();
	private Vector layerList = new Vector();
	private Vector objectList = new Vector();
	private Vector layer;
	private short row;

	public final void load(String file)
	{
		ResourceLoader loader = new ResourceLoader(file);
		String[] lines = loader.readStrings();
		loader.close();
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].length() == 0)
			{
				continue;
			}
			String[] fields = ImageLoader.split(lines[i], ";");
			switch (fields[0].charAt(0))
			{
				case 'm':
					mapWidth = Integer.parseInt(fields[1]);
					mapHeight = Integer.parseInt(fields[2]);
					tileWidth = Integer.parseInt(fields[3]);
					tileHeight = Integer.parseInt(fields[4]);
					break;
				case 'i':
					SpriteImage image = new SpriteImage();
					image.fileName = fields[1];
					imageList.addElement(image);
					break;
				case 'c':
					// The cell's image index is kept in flags.
					FrameBounds cell = new FrameBounds();
					cell.flags = Byte.parseByte(fields[1]);
					cell.col = Byte.parseByte(fields[2]);
					cell.row = Byte.parseByte(fields[3]);
					cell.width = (short) tileWidth;
					cell.height = (short) tileHeight;
					cellList.addElement(cell);
					break;
				case 'l':
					layer = new Vector();
					layerList.addElement(layer);
					row = 0;
					break;
				case 'r':
					String[] ids = ImageLoader.split(fields[1], ",");
					for (short x = 0; x < ids.length; x++)
					{
						short id = Short.parseShort(ids[x]);
						if (id >= 0)
						{
							Unit tile = new Unit();
							tile.cellId = id;
							tile.x = x;
							tile.y = row;
							layer.addElement(tile);
						}
					}
					row++;
					break;
				case 'o':
					ConfigLine object = new ConfigLine();
					object.id = Short.parseShort(fields[1]);
					object.entries = new KeyValuePair[fields.length - 2];
					for (int j = 2; j < fields.length; j++)
					{
						int at = fields[j].indexOf('=');
						KeyValuePair entry = new KeyValuePair();
						entry.key = fields[j].substring(0, at);
						entry.value = fields[j].substring(at + 1);
						object.entries[j - 2] = entry;
					}
					objectList.addElement(object);
					break;
			}
		}
	}

	public final void finish()
	{
		images = new SpriteImage[imageList.size()];
		imageList.copyInto(images);
		layerData = new FrameBounds[cellList.size()];
		cellList.copyInto(layerData);
		objects = new ConfigLine[objectList.size()];
		objectList.copyInto(objects);
		tileRows = new Unit[layerList.size()][];
		for (int i = 0; i < tileRows.length; i++)
		{
			Vector tiles = (Vector) layerList.elementAt(i);
			tileRows[i] = new Unit[tiles.size()];
			tiles.copyInto(tileRows[i]);
		}
		imageList = cellList = layerList = objectList = layer = null;
	}
}
