/**
 * Holds a positioned table of key-value entries; lookupInt matches keys ignoring case, parses the
 * first match's value as int, and otherwise returns 0.
 */
public final class AttributeTable
{
	// table properties
	public short posX;
	public short posY;
	public short sizeW;
	public short sizeH;

	// entry data 
	public byte objectId;	
	public KeyValuePair[] entries;
	
	public final int lookupInt(String key)
	{
		for(int i=0; entries!=null && i<entries.length; i++)
		{
			if(entries[i].key.toLowerCase().equals(key.toLowerCase()))
				return Integer.parseInt(entries[i].value);
		}

		return 0;		
	}
}
