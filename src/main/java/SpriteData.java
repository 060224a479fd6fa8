public final class SpriteData {
	
	public int mapWidth;
	public int mapHeight;
	public int tileWidth;
	public int tileHeight;
	public SpriteImage[] images;
	public PropertyGroup[] groups;
	public ConfigLine[] objects;
	public FrameBounds[] layerData;
	public Unit[][] tileRows;
	public CellEntry[][] cells;
	public FrameRange[][] cellFlags;
	public AttributeTable[][] objectRefs;
	public GameResources[] renderLayers;
	
	/**
	 * Creates a game map and loads a map from file.
	 * @param file The map file
	 * @see #load(String)
	 */
	public SpriteData(String file) {
		this.load(file);
	}
	
	/**
	 * Loads a game map from file.
	 * @param file The map file
	 */
	private boolean load(String file) {
		SpriteReader reader = new SpriteReader();
		// finish runs before any field is copied out.
		reader.load(file);
		reader.finish();
		mapWidth = reader.mapWidth;
		mapHeight = reader.mapHeight;
		tileWidth = reader.tileWidth;
		tileHeight = reader.tileHeight;
		images = reader.images;
		layerData = reader.layerData;
		groups = reader.groups;
		objects = reader.objects;
		tileRows = reader.tileRows;
		cells = reader.cells;
		cellFlags = reader.cellFlags;
		objectRefs = reader.objectRefs;		
		// 计算物件尺寸，并把坐标改为左上角
		for (int i = 0; objectRefs != null && i < objectRefs.length; ++ i) {
			for (int j = 0; objectRefs[i] != null &&
				j < objectRefs[i].length; ++ j) {
				ConfigLine group = this.findObject(objectRefs[i][j].objectId);
				if (group != null) {
					group.getIntValue("type");
					objectRefs[i][j].sizeW = (short) group.getIntValue("w");
					objectRefs[i][j].sizeH = (short) group.getIntValue("h");
					objectRefs[i][j].posX = (short) (objectRefs[i][j].posX - objectRefs[i][j].sizeW / 2);
					objectRefs[i][j].posY = (short) (objectRefs[i][j].posY - objectRefs[i][j].sizeH / 2);
				}
			}
		}
		return true;
	}
	
	/**
	 * Looks for a object property group with the given identifier.
	 * @param identifier The identifier of the group
	 * @return The corresponding ConfigLine if it was found, null otherwise
	 */
	private ConfigLine findObject(int identifier) {
		// The first ConfigLine with the id wins; null if none matches or objects is null.
		for (int i = 0; objects != null && i < objects.length; ++ i) {
			if (objects[i].id == identifier) {
				return objects[i];
			}
		}
		return null;
	}
	
	/**
	 * Generates the game layers.
	 */
	public final void buildLayers() {
		if (tileRows != null && tileRows.length >0){
		renderLayers = new GameResources[tileRows.length];			
		for (int i = 0; tileRows != null && i < tileRows.length; ++ i) {
			// One GameResources per tile row, sized in tiles: a 480-pixel map with 16-pixel tiles
			// gives 30 columns. tileWidth and tileHeight must be nonzero.
			renderLayers[i] = new GameResources(layerData, images , mapWidth / tileWidth, mapHeight / tileHeight ,tileWidth, tileHeight, tileRows[i] == null ? 0 : tileRows[i].length);
			for (int j = 0; tileRows[i] != null && j < tileRows[i].length; ++ j) {
				renderLayers[i].addCell(tileRows[i][j].cellId, tileRows[i][j].x, tileRows[i][j].y);
			}
			// build runs after every cell of the row is added.
			renderLayers[i].build();
		}
	   }
	}
	
	/**
	 * Loads the images required by the map.
	 */
	public final void loadImages() {
		for (int i = 0; images != null && i < images.length; ++ i) {
			// The leading slash makes the file name absolute.
			images[i].image = ImageLoader.load("/" + images[i].fileName);
		}
	}
}
