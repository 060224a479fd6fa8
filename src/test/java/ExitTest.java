/*
 * Picks the sixth menu row and checks the emulator no longer runs the game MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTestBase
{
	@Test
	public void exitEndsTheMidlet()
	{
		MenuTest.menu();
		MenuTest.choose(5);
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
