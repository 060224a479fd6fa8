/**
 * ConfigLine matches key case-insensitively and parses value as an int.
 */
public final class KeyValuePair {
	
	public byte flag;
	/** The key of the entry.
	 */
	public String key;
	/** The value of the entry.
	 */
	public String value;

}
