import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	private static final byte[] PNG_HEADER = new byte[] {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52};
	/** The data */
	public byte[] data;
	/** The file size */
	public int size;
	/** The read position */
	public int position;
	//最近读取的数组偏移和长度
	public short offset;
	public short count;

	public ResourceLoader() {
		position = 0;
		size = 0;
	}
	
	/**
	 * Constructs a ResourceLoader and loads a file from the resources.
	 * @param fileName
	 */
	public ResourceLoader(String fileName)  {
		String f = null;
		// Any failure, including a missing file, leaves data null and only prints a message.
		try {
			// getResourceAsStream treats names without a leading slash as relative to the class's
			// package.
			if (!fileName.startsWith("/")) f = "/" + fileName; else f = fileName;
			InputStream fin = this.getClass().getResourceAsStream(f);
			ByteArrayOutputStream fout = new ByteArrayOutputStream(256);
			byte[] b = new byte[256];
			while ((size = fin.read(b)) != -1) fout.write(b, 0, size);
			data = fout.toByteArray();
			fin.close();
			fout.close();
			size = data.length;
			position = 0;
		}  catch (Exception e) {  		System.out.println("\u8bfb\u53d6\u6587\u4ef6\uff1a"+f+"\u51fa\u9519");  		return;
		}
	}
	
	/**
	 * 清放资源。
	 */
	public final void close () {
		data = null;
		size = 0;
		position = 0;
	}
	
	/**
	 * Gets the byte at the current position. 
	 * @return The byte
	 */
	public final byte readByte () {
		return data[position ++];
	}
	
	/**
	 * 获取当前位置的16-bit number（高位在前）。
	 * @return The 16-bit number
	 */
	public final short readShort () {
		return (short)((data[position++] & 0xFF) * 256 + (data[position++] & 0xFF));
	}
	
	/**
	 * 跳过指定字节。文件结尾则回到开头。
	 * @param bs
	 */
	public final void skip (final int bs) {
		position += bs;
		if (position >= size) position = 0;
	}
	
	/**
	 * 解析文件内容，每一行为一项（双字节编码，跳过开头两字节）。
	 * @return
	 */
	public final String[] readStrings () {
		byte b1, b2;
		int l = data.length;	
		//计算行数
		short v = 1;
		// Characters are two bytes, low byte first. The line count is one more than the LF units
		// preceded by a CR unit.
		for (int i = l - 2; i >= 0; i -= 2) {
			b1 = data[i];
			if (b1 == 10 && data[i - 2] == 13) {
				v ++; 
			}
		}
		String[] s = new String[v];
		//加载内容
		StringBuffer sb = new StringBuffer("");
		short ssi = 0;
		for (int i = 2; i < l;) {
			b1 = data[i];
			b2 = data[i + 1];
			if (b1 == 13 && b2 == 0) {
				//行结束，跳过换行符
				s[ssi++] = sb.toString();
				sb = new StringBuffer("");
				// Skips the CR and LF units.
				i += 4;
			}  else {
				sb.append((char) ((b1 & 0xFF) + (b2 & 0xFF) * 256));
				i += 2;
			}
		}
		s[ssi] = sb.toString();
		return s;
	}
	
	/**
	 * Descrambles the data and prepends the PNG header.
	 * @return The descrambled data, which can be read as a .png file
	 */
	private byte[] unscrambleToPng() {
		size = data.length;
		position = 0;
		int i = 7;
		// Every eighth byte from index 7 is raised by 5, then 16 header bytes go in front, so size
		// ends 16 above the file length.
		for (; i < size; i += 8) {
			data[i] += 5;
		}
		size = 16 + data.length;
		byte[] varData = new byte[size];
		for (i = 16; i < size; ++ i) {
			varData[i] = this.readByte();
		}
		for (i = 0; i < 16; ++ i) {
			varData[i] = PNG_HEADER[i];
		}
		data = null;
		data = varData;
		return data;
	}
	
	/**
	 * Creates an image from the file. The data is unscrambled and a PNG
	 * header is added.
	 * @return The image
	 */
	public final Image createImage() {
		Image image = null;
		this.unscrambleToPng();
		try {
			// Returns null if the bytes do not decode as an image.
			image = Image.createImage(data, 0, size);
		}  catch (Exception e) {
		}
		return image;
	}
	
	/**
	 * 读byte 数组
	 * @param i
	 * @return
	 */
	public final byte[] readByteArray(final byte i) {
		// Index entries are 5 bytes: one skipped byte, then a big-endian offset and count. Entry 3
		// starts at byte 15, with its offset at 16–17 and count at 18–19. Offsets past 32767 wrap
		// negative.
		position = i * 5;
		readByte();
		//读取偏移和长度
		offset = readShort();
		count = (short) readShort();
		final byte[] t = new byte[count];
		position = offset;
		for (short o = 0; o < count; o ++) {
			t[o] = this.readByte();
		}
		return t;
	}
	/**
	 * Same index as readByteArray; count is the number of 2-byte big-endian values.
	 */
	public final short[] readShortArray(final byte i) {
		position = i * 5;
		readByte();
		//读取偏移和长度
		offset = readShort();
		count = (short) readShort();
		final short[] t = new short[count];
		position = offset;
		for (short o = 0; o < count; o ++) {
			t[o] = this.readShort();
		}
		return t;
	}
}
