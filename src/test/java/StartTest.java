/*
 * Checks startup: loading ends on the title screen, FIRE opens a nine-item menu whose cursor wraps
 * both ways, and a pause and resume leaves the game running a single frame timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void loadingLeadsToTitleThenFireOpensTheMenuWhoseNineItemsWrap() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        // the key is the last image the loading screen loads
        assertNotNull(game.keyImage);
        Phone.press("SELECT");
        Phone.waitUntil("the main menu", () -> game.gameState == 2);
        assertEquals("Start2play", game.menuItems[0]);
        // The cursor counts from 1, and RIGHT past 9 wraps to 1 while LEFT from 1 wraps to 9.
        assertEquals(1, game.menuCursor);
        for (int item = 2; item <= 9; item++) {
            Phone.press("RIGHT");
            assertEquals(item, game.menuCursor);
        }
        Phone.press("RIGHT");
        assertEquals(1, game.menuCursor);
        Phone.press("LEFT");
        assertEquals(9, game.menuCursor);
        Phone.press("LEFT");
        assertEquals(8, game.menuCursor);
    }

    @Test
    public void aPauseAndResumeKeepsOneSixtyMillisecondTimer() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        MIDletAccess host = MIDletBridge.getMIDletAccess(game);
        // The emulator's MIDletAccess calls pauseApp and startApp the way the platform would.
        host.pauseApp();
        host.startApp();
        Phone.waitUntil("the title screen again", () -> game.gameState == 1);
        int tick = game.tick;
        Phone.frames(10);
        // one timer ticks about 10 times in 10 frames' time, two about 20
        assertTrue(game.tick - tick <= 13);
    }
}
