import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuPagesTest {
    private static final int YELLOW = 0xFFFF00;

    /**
     * Looks for any yellow pixel in the 6-by-6 box x 85 to 90, y 22 to 27 (screenHas stops before
     * x1 and y1); the test reads one there as the scroll-up arrow.
     */
    private static boolean upArrowShown() {
        return Phone.screenHas(YELLOW, 85, 22, 91, 28);
    }

    private static boolean downArrowShown() {
        return Phone.screenHas(YELLOW, 88, 185, 94, 191);
    }

    @Test
    public void textPagesShowTheirTextScrollWithinItAndFireReturnsToTheMenu() throws Exception {
        // Item 2 opens the Game2play page as gameState 3; scrollLimit is 2 at its top and 8 at its
        // end.
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.press("SELECT");
        Phone.choose(2);
        Phone.waitUntil("Game2play at its top", () -> game.gameState == 3 && game.scrollLimit == 2);
        // The last wrap offset equals the text's length, because page1Lines holds offsets into the
        // whole text rather than line lengths.
        assertEquals(game.helpTexts[0].length(), ((Integer) game.page1Lines.lastElement()).intValue());
        // Two frames let the page paint before its pixels are sampled.
        Phone.frames(2);
        assertFalse(upArrowShown());
        assertTrue(downArrowShown());
        Phone.press("DOWN");
        Phone.waitUntil("Game2play at its end", () -> game.scrollLimit == 8);
        Phone.frames(2);
        assertTrue(upArrowShown());
        assertFalse(downArrowShown());
        // At the end a further DOWN must leave scrollPos where it is.
        int end = game.scrollPos;
        Phone.press("DOWN");
        assertEquals(end, game.scrollPos);
        Phone.press("UP");
        Phone.waitUntil("Game2play back at its top", () -> game.scrollLimit == 2 && game.scrollPos == 0);
        Phone.press("UP");
        // At the top UP is clamped too, so scrollPos stays 0.
        assertEquals(0, game.scrollPos);
        Phone.press("SELECT");
        Phone.waitUntil("the main menu", () -> game.gameState == 2);

        Phone.choose(3);
        // How2play is gameState 4, and its text is drawn in yellow somewhere in the band y 30 to
        // 129.
        Phone.waitUntil("How2play", () -> game.gameState == 4);
        Phone.waitUntil("its lines", () -> Phone.screenHas(YELLOW, 0, 30, 176, 130));
        Phone.press("SELECT");

        Phone.choose(7);
        // More Games (item 7, gameState 17) fits on one page, so scrollLimit is 1 and DOWN leaves
        // scrollPos at 0.
        Phone.waitUntil("More Games, which fits", () -> game.gameState == 17 && game.scrollLimit == 1);
        Phone.press("DOWN");
        assertEquals(0, game.scrollPos);
        Phone.press("SELECT");

        Phone.choose(8);
        Phone.waitUntil("About, which fits", () -> game.gameState == 7 && game.scrollLimit == 1);
        Phone.press("DOWN");
        // On About, which also fits, DOWN and UP switch creditsShown on and off instead of
        // scrolling.
        assertTrue(game.creditsShown);
        Phone.press("UP");
        assertFalse(game.creditsShown);
        Phone.press("SELECT");
        Phone.waitUntil("the main menu", () -> game.gameState == 2);
    }

    @Test
    public void theSoundItemTurnsTheTunesOffAndOn() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        // players[0] is already STARTED on the title screen, which shows the tunes run before the
        // toggle is made.
        Player[] players = TheLostSpaceman_N60.players;
        assertEquals(4, players.length);
        assertEquals(Player.STARTED, players[0].getState());
        Phone.press("SELECT");
        Phone.choose(4);
        Phone.waitUntil("Sound (off)", () -> "Sound (off)".equals(game.menuItems[3]));
        // The item label reads "Sound (off)" while soundOn is 1.
        assertEquals(1, game.soundOn);

        Phone.choose(1);
        Phone.press("SELECT");
        Phone.waitUntil("level 1", () -> !game.levelSelectMode);
        Phone.press("RIGHT");
        Phone.waitUntil("a crash", () -> game.spacemanLost);
        Phone.frames(3);
        // PlayTest shows a crash starting players[1]; with soundOn at 1 the same crash leaves it
        // not started.
        assertTrue(players[1].getState() != Player.STARTED);

        Phone.openInGameMenu();
        // From Continue, two RIGHT presses reach Main Menu, where choosing item 4 again puts
        // soundOn back to 0.
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("SELECT");
        Phone.choose(4);
        Phone.waitUntil("Sound (on)", () -> "Sound (on)".equals(game.menuItems[3]));
        assertEquals(0, game.soundOn);
    }

    @Test
    public void exitWritesTheLevelAndSoundRecordsAndEndsTheMidlet() throws Exception {
        // Phone.start runs first because restartWithLevel deletes and rewrites the "spaceman"
        // store and then restarts the MIDlet in an emulator that must already exist.
        Phone.start("127.0.0.1:1");
        final TheLostSpaceman_N60 game = Phone.restartWithLevel(3);
        Phone.press("SELECT");
        Phone.choose(4);
        Phone.waitUntil("Sound (off)", () -> game.soundOn == 1);
        Phone.choose(9);
        Phone.waitUntil("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != game);
        RecordStore store = RecordStore.openRecordStore("spaceman", false);
        // After Exit the store holds two records: record 1 is the level "3" written before the
        // restart, and record 2 is the soundOn value "1".
        assertEquals(2, store.getNumRecords());
        assertEquals("3", new String(store.getRecord(1)));
        assertEquals("1", new String(store.getRecord(2)));
        store.closeRecordStore();
    }

    @Test
    public void wrapTextBreaksAtHashElseTheLastSpaceElseHardWithCumulativeOffsets() throws Exception {
        TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Vector lines = new Vector();
        // The first line ends at the '#', and the next offset, 4, is where "cd" begins. The next
        // break comes at 10, where "gh" begins, and the last offset is the length, 12.
        game.wrapText("ab# cd ef gh", lines, 6);
        assertEquals("[4, 10, 12]", lines.toString());
        lines = new Vector();
        // With neither a '#' nor a space the breaks come at 5 and 10, and the last offset is again
        // the text's length.
        game.wrapText("abcdefghijkl", lines, 4);
        assertEquals("[5, 10, 12]", lines.toString());
    }
}
