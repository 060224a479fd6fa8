/**
 * startFrame and endFrame are bytes, so frame indexes above 127 do not fit.
 */
public final class FrameRange {
	
	/** The animation type.
	 */
	public byte type;
	/** The index of the starting frame.
	 */
	public byte startFrame;
	/** The index of the last frame.
	 */
	public byte endFrame;

}
