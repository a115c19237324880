/*
 * Plays levels through Phone's button presses and checks game fields for level select, crashes and
 * respawns, the key and its moving bars, finishing a level, the winning level 13, game over,
 * pausing, the in-game menu, the level kept across restarts, and rectCollide. Tests that need a
 * later level call Phone.start and then Phone.restartWithLevel, so that the stored level lets
 * level select offer it. Each test waits on fields such as lives, gameState and currentLevel, and
 * does not rely on fixed sleeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {
    @Test
    public void levelSelectWalksTheUnlockedLevelsAndFireLoadsTheChosenFile() throws Exception {
        Phone.start("127.0.0.1:1");
        // With level 3 stored, level select offers levels 1 to 3.
        final TheLostSpaceman_N60 game = Phone.restartWithLevel(3);
        Phone.press("SELECT");
        Phone.waitUntil("the main menu", () -> game.gameState == 2);
        Phone.press("SELECT");
        Phone.waitUntil("level select", () -> game.display.getCurrent() == game.levelCanvas);
        assertTrue(game.levelSelectMode);
        assertEquals(1, game.selectedLevel);
        // RIGHT goes 1, 2, 3 and then wraps to 1; LEFT from 1 wraps to 3, and a second LEFT picks
        // 2.
        int[] rightThenLeft = {2, 3, 1};
        for (int level : rightThenLeft) {
            Phone.press("RIGHT");
            assertEquals(level, game.selectedLevel);
        }
        Phone.press("LEFT");
        assertEquals(3, game.selectedLevel);
        Phone.press("LEFT");
        Phone.press("SELECT");
        // cellCount 210 is 15 rows of 14 cells, which is why the brick arrays are indexed as row *
        // 14 + column; 3 * 14 is the first cell of row 3.
        Phone.waitUntil("level 2's grid", () -> game.cellCount == 210);
        assertEquals(2, game.currentLevel);
        assertTrue(game.kBricks[3 * 14]);
        assertTrue(game.oBricks[7 * 14] && game.oBricks[7 * 14 + 2]);
        assertTrue(game.sBricks[12 * 14]);
    }

    @Test
    public void aCrashIntoABarOrTheEdgeCostsALifePlaysTheExplosionAndRespawns() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.playLevel(1);
        Phone.press("RIGHT");
        // RIGHT at the start of level 1 runs into its bars and takes lives from 5 to 4; playerX
        // above 30 shows the spaceman moved before the crash.
        Phone.waitUntil("the crash into level 1's bars", () -> game.lives == 4);
        assertTrue(game.playerX > 30);
        // players[1] is the sound started by the crash.
        assertEquals(Player.STARTED, TheLostSpaceman_N60.players[1].getState());
        Phone.waitUntil("the explosion's last frame", () -> game.deathFrame == 7);
        Phone.waitUntil("the respawn", () -> !game.spacemanLost);
        // Each respawn puts the spaceman back at playerX 4 near the top, so the LEFT press that
        // follows reaches the left edge and gives a negative playerX.
        assertEquals(4, game.playerX);
        assertTrue(game.playerY < 12);
        Phone.press("LEFT");
        Phone.waitUntil("the crash at the left edge", () -> game.lives == 3);
        assertTrue(game.playerX < 0);
        Phone.waitUntil("the respawn", () -> !game.spacemanLost);
        assertEquals(4, game.playerX);
    }

    @Test
    public void theKeyAddsTenAndSetsTheOAndHBarsMovingOutOfTheWay() throws Exception {
        Phone.start("127.0.0.1:1");
        final TheLostSpaceman_N60 game = Phone.restartWithLevel(10);
        Phone.playLevel(10);
        // Both bar offsets start at 0, so the growth checked after the key is caused by the key.
        assertEquals(0, game.vOffset + game.hOffset);
        Phone.waitUntil("the key", () -> game.keyCollected);
        // The key alone gives 10 points.
        assertEquals(10, game.score);
        Phone.frames(3);
        assertTrue(game.vOffset > 0 && game.hOffset > 0);
        Phone.waitUntil("the ship below the bars", () -> game.pickupActive);
        // Reaching the ship with lives still at 5 shows the opened bars let the spaceman pass
        // without a crash.
        assertEquals(5, game.lives);
    }

    @Test
    public void touchingTheShipThenFireTwiceAddsAHundredAndLoadsTheNextLevel() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.playLevel(1);
        finishLevel(game);
        Phone.waitUntil("level 2's grid", () -> game.currentLevel == 2 && game.kBricks[3 * 14]);
        // Only the 100 for finishing level 1 is counted, and pickupActive is cleared for the new
        // level.
        assertEquals(100, game.score);
        assertFalse(game.pickupActive);
    }

    private static void finishLevel(final TheLostSpaceman_N60 game) {
        // The ship must be reached and its message shown before FIRE takes effect.
        Phone.waitUntil("the ship", () -> game.pickupActive);
        Phone.waitUntil("the ship's message", () -> game.levelCanvas.shipOffScreen);
        Phone.press("SELECT");
        // The first FIRE moves pickupStage to 2; the second, sent straight to the canvas below,
        // loads the next level.
        assertEquals(2, game.levelCanvas.pickupStage);
        // a quick tap of 5 / FIRE, let go before the next frame paints
        game.levelCanvas.keyPressed(53);
        game.levelCanvas.keyReleased(53);
    }

    @Test
    public void levelThirteenShowsTheWrongKeyNoticeAndItsShipWinsTheGame() throws Exception {
        Phone.start("127.0.0.1:1");
        final TheLostSpaceman_N60 game = Phone.restartWithLevel(13);
        // Level 13 is reached through a stored level of 13, just as level select needs it.
        Phone.playLevel(13);
        // the notice is centred in the score panel, between where "Lives" ends and "Score" begins
        Phone.waitUntil("the wrong key's notice", () -> Phone.screenHas(0xFFFF00, 64, 0, 94, 16));
        // Its ship ends the game with gameState 11 and gameWon set, shown on gameCanvas.
        Phone.waitUntil("the won screen", () -> game.gameState == 11);
        assertTrue(game.gameWon);
        assertSame(game.gameCanvas, game.display.getCurrent());
    }

    @Test
    public void losingTheLastLifeEndsInTheGameOverScreen() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.playLevel(1);
        // Five crashes from five lives; the game-over screen also relabels the first menu item
        // "Play again".
        Phone.crashUntilGameOver();
        assertEquals(0, game.lives);
        assertFalse(game.gameWon);
        assertSame(game.gameCanvas, game.display.getCurrent());
        Phone.waitUntil("the menu's next label", () -> "Play again".equals(game.menuItems[0]));
    }

    @Test
    public void theRightSoftKeyPausesAndTheLeftOneOpensTheInGameMenu() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.playLevel(1);
        // The right soft key toggles paused; playerY is unchanged over five frames while paused
        // and grows again after the second press.
        Phone.press("SOFT2");
        assertTrue(game.paused);
        final int y = game.playerY;
        Phone.frames(5);
        assertEquals(y, game.playerY);
        Phone.press("SOFT2");
        Phone.waitUntil("the fall going on", () -> game.playerY > y);

        // In-game menu cursor moves: Continue is item 1, RIGHT once is New Game (back to level
        // select with lives reset to 5), RIGHT twice is Main Menu, and LEFT wraps to Exit.
        Phone.openInGameMenu();
        Phone.press("SELECT");
        Phone.waitUntil("Continue", () -> game.display.getCurrent() == game.levelCanvas);
        assertFalse(game.levelSelectMode);

        Phone.openInGameMenu();
        Phone.press("RIGHT");
        Phone.press("SELECT");
        Phone.waitUntil("New Game's level select", () -> game.display.getCurrent() == game.levelCanvas && game.levelSelectMode);
        assertEquals(5, game.lives);
        Phone.press("SELECT");

        Phone.openInGameMenu();
        Phone.press("RIGHT");
        Phone.press("RIGHT");
        Phone.press("SELECT");
        // Leaving play for the main menu relabels its first item "Continue2play", and SELECT on it
        // returns to the level.
        Phone.waitUntil("Main Menu", () -> game.gameState == 2 && "Continue2play".equals(game.menuItems[0]));

        Phone.press("SELECT");
        Phone.openInGameMenu();
        Phone.press("LEFT");
        Phone.press("SELECT");
        Phone.waitUntil("Exit", () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void theLevelReachedIsStoredOnExitAndOfferedOnTheNextStart() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        Phone.playLevel(1);
        finishLevel(game);
        Phone.waitUntil("level 2", () -> game.currentLevel == 2);
        Phone.openInGameMenu();
        Phone.press("LEFT");
        Phone.press("SELECT");
        Phone.waitUntil("Exit", () -> MIDletBridge.getCurrentMIDlet() != game);
        TheLostSpaceman_N60 next = Phone.restart();
        // The level reached before Exit is read back as savedLevel on the next start, and
        // playLevel(2) then asserts level select can reach it.
        assertEquals(2, next.savedLevel);
        Phone.playLevel(2);
    }

    @Test
    public void rectCollideCountsCornersStrictlyInsideAndTheCentre() throws Exception {
        TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        // The first five cases keep the last four arguments at 18, 28, 12, 12 and change only the
        // second pair; the last two use 36 and 24 instead and move the second pair from 0 to 50.
        assertTrue(game.rectCollide(null, 10, 10, 20, 20, 18, 28, 12, 12));
        assertTrue(game.rectCollide(null, 10, 10, 0, 0, 18, 28, 12, 12));
        assertFalse(game.rectCollide(null, 10, 10, 28, 10, 18, 28, 12, 12));
        assertFalse(game.rectCollide(null, 10, 10, -2, 10, 18, 28, 12, 12));
        assertFalse(game.rectCollide(null, 10, 10, 12, -2, 18, 28, 12, 12));
        assertTrue(game.rectCollide(null, 7, 2, 0, 0, 18, 28, 36, 24));
        assertFalse(game.rectCollide(null, 7, 2, 50, 0, 18, 28, 36, 24));
    }
}
