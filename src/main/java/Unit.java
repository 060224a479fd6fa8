/**
 * One placed tile of a map layer: its cell and its column and row.
 */
public final class Unit
{
	public short cellId;
	public short x;
	public short y;
}
