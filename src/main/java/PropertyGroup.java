/**
 * A group of key-value pairs.
 */
public final class PropertyGroup {
	
	/** The group kind.
	 */
	public byte kind;
	/** The key-value pairs of the group.
	 */
	public KeyValuePair[] entries;
	
}
