/**
 * One line of key-value entries, found by its id.
 *
 */
public class ConfigLine {

	public short id;

	public short width;
	public short height;
	public byte version;
	public KeyValuePair[] entries;
	
	/**
	 * 获取指定配置项的數字值，支持大小寫。找不到則返回0。
	 * @param key：配置項（大小寫不敏）
	 * @return
	 */
	public final int getIntValue (final String key) {
		for (int i = 0; entries != null && i < entries.length; i ++) {
			// First matching key wins. A non-numeric value throws NumberFormatException rather
			// than returning 0.
			if (entries[i].key.toLowerCase().equals(key.toLowerCase())) return Integer.parseInt(entries[i].value);
		}
		return 0;
	}
}
