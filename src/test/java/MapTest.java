/*
 * Checks that a stage map is read and drawn: SpriteData parses sizes, tile rows, image names and
 * object lines, then loadImages and buildLayers must run before a layer paints. A second map, read
 * by SpriteReader, feeds EquipEntry, which turns object lines into values, pixel bounds, extras
 * and slots; the test first installs a GameScreen2 with 16-pixel tiles, the size the expected
 * bounds are in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest extends GameTestBase
{
	@Test
	public void aStageMapIsReadAndDrawnThroughSpriteData()
	{
		SpriteData map = new SpriteData("2101");
		assertEquals(240, map.mapWidth);
		assertEquals(256, map.mapHeight);
		assertEquals(16, map.tileWidth);
		assertEquals("1201", map.images[1].fileName);
		assertEquals(2, map.layerData.length);
		assertEquals(2, map.tileRows.length);
		// 240 pixels over 16-pixel tiles gives 15 columns, times 16 rows; the last unit sits at
		// column 14, row 15 counting from 0.
		assertEquals(15 * 16, map.tileRows[0].length);
		Unit last = map.tileRows[0][15 * 16 - 1];
		assertEquals(14, last.x);
		assertEquals(15, last.y);
		// Three heroes, two enemies and four rewards, each line with its id.
		assertEquals(9, map.objects.length);
		assertEquals(9, map.objects[8].id);
		assertEquals(3, map.objects[3].getIntValue("KIND"));
		assertNull(map.groups);
		assertNull(map.objectRefs);

		map.loadImages();
		map.buildLayers();
		Image image = Image.createImage(Device.width, Device.height);
		map.renderLayers[0].paint(image.getGraphics());
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 100, 200, 1, 1);
		assertEquals(0x2E6B30, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void equipEntriesAreBuiltFromTheConfigLinesOfEachKindGroup()
	{
		GameScreen2.instance = new GameScreen2();
		GameScreen2.instance.tileWidth = 16;
		GameScreen2.instance.tileHeight = 16;
		SpriteReader reader = new SpriteReader();
		reader.load("map-test");
		reader.finish();
		assertEquals(3, reader.tileRows[0].length);

		EquipEntry plain = new EquipEntry(reader.objects[0]);
		assertEquals(4, plain.value);
		assertNull(plain.bounds);

		// Tiles count from 1: column 3, row 2, two tiles wide and one high.
		EquipEntry placed = new EquipEntry(reader.objects[1]);
		// Column 3 gives (3 - 1) * 16 = 32, row 2 gives 16, two tiles make 32 wide, one tile 16
		// high.
		assertArrayEquals(new short[] {32, 16, 32, 16}, placed.bounds);
		assertEquals(5, placed.value);
		assertArrayEquals(new short[] {7}, placed.extras);

		EquipEntry reward = new EquipEntry(reader.objects[2]);
		assertEquals(1, reward.slot);
		assertEquals(6, reward.value);
	}
}
