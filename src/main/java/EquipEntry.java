/**
 * Builds one entry from a config line: entry 0 gives the kind, entry 1 holds data specific to that
 * kind, and every entry from index 2 on is parsed into extras. Only kinds 2-5 fill bounds, which
 * are given in tiles and converted to pixels.
 */
public final class EquipEntry
{
	public byte			kind;

	public byte value;

	// [0] - x
	// [1] - y
	// [2] - width
	// [3] - height
	public short[]		bounds;
	public short slot;

	public short[]		extras;
	public short				count;

	public short bonus;

	public EquipEntry(ConfigLine config)
	{
		int length = config.entries.length;
		String[] parts;

		// Two fewer slots than the line has entries, so a line of 5 entries gives three extras.
		extras = new short[length - 2];
	
		kind = (byte)Integer.parseInt(config.entries[0].value);

		// parse data based on type
		switch(kind)
		{
			case 2:
			case 3:
			case 4:
			case 5:
				{
					// get parameters
					parts = ImageLoader.split(config.entries[1].value, ",");

					// parse
					bounds = new short[4];
				
					// Entry 1 must hold five comma-separated parts: x, y, width, height, then
					// value.
					for(byte i=0; i<4; i++) bounds[i] = Short.parseShort(parts[i]);

					value = Byte.parseByte(parts[4]);
				}
			break;

			case 1:
				{
					value = Byte.parseByte(config.entries[1].value);
				}
			break;

			case 6:
			case 7:
			case 8:
			case 9:
				{
					// get parameters
					parts = ImageLoader.split(config.entries[1].value, ",");

					// Slot arrives one-based and is stored zero-based, so 3 becomes 2.
					slot = (byte)(Byte.parseByte(parts[0])-1);
					value = Byte.parseByte(parts[1]);
				}				
			break;				
		}
	
		// parse extra values
		for(byte i=0; i<length-2; i++)
			extras[i] = Short.parseShort(config.entries[2+i].value);

		// check for bounds data
		if(bounds != null)
		{
			// convert coords 
			bounds[0] = (short)(GameScreen2.instance.tileWidth * (bounds[0]-1));
			bounds[1] = (short)(GameScreen2.instance.tileHeight * (bounds[1]-1));
			bounds[2] = (short)(GameScreen2.instance.tileWidth * bounds[2]);
			bounds[3] = (short)(GameScreen2.instance.tileHeight * bounds[3]);
		}	
	}
	
	public final void release()
	{		
		bounds = null;
		extras = null;
	}
}
