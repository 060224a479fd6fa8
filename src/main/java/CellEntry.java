/**
 * A cell record of a map; no map format in use has one, so SpriteReader leaves these null.
 */
public final class CellEntry
{
}
