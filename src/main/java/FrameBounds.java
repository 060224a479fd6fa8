/**
 * Plain record of a cell, size, offset, flags and tint.
 */
public final class FrameBounds
{
	public byte col;
	public byte row;
	public short width;
	public short height;

	public short offsetX;
	public short offsetY;

	public byte flags;

	public byte tint;	
};
