import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs TheLostSpaceman_N60 in MicroEmulator's Headless mode, in this JVM, with the README's JAD,
 * and presses the phone's buttons through the emulator's own input method.
 */
final class Phone {
    /**
     * The MIDlet that the last start or restart found; end() and the helpers act on it.
     */
    static TheLostSpaceman_N60 game;

    /** Starts the MIDlet with empty record stores; scoreServer replaces the JAD's Score-Server. */
    static TheLostSpaceman_N60 start(String scoreServer) throws IOException {
        // The previous test's MIDlet is ended first, or it would keep painting to the same
        // display.
        end();
        // AgencyStore keeps static fields that outlive any one MIDlet in this JVM, so they are
        // reset as a new VM would have them.
        clearAgencyStore();
        File jad = File.createTempFile("spaceman", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // Every JAD line is copied as it is, except that the Score-Server line is replaced.
        for (String line : Files.readAllLines(Paths.get("TheLostSpaceman_N60.jad")))
            out.write((line.startsWith("Score-Server:") ? "Score-Server: " + scoreServer : line) + "\n");
        out.close();
        // With the system class loader, the MIDlet's classes are the test's own, so the cast in
        // current() and direct field reads work. The 176x208 screen matches the pixel rectangles
        // the tests check.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "176", "208", "--propertiesjad", jad.getPath(), "TheLostSpaceman_N60"});
        return current();
    }

    /** Starts the MIDlet again in the same emulator and record stores, with AgencyStore as a new VM has it. */
    static TheLostSpaceman_N60 restart() {
        end();
        clearAgencyStore();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return current();
    }

    /** Ends the running MIDlet, leaves level as the "spaceman" store's level record and starts again. */
    static TheLostSpaceman_N60 restartWithLevel(int level) throws RecordStoreException {
        end();
        // Deleting the store first means the level record below becomes record 1.
        RecordStore.deleteRecordStore("spaceman");
        RecordStore store = RecordStore.openRecordStore("spaceman", true);
        // The level is stored as decimal digits, so 13 becomes the two bytes of "13".
        byte[] record = Integer.toString(level).getBytes();
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        return restart();
    }

    /** Ends the running MIDlet, which would otherwise go on painting through the one emulator display. */
    private static void end() {
        // Only a MIDlet that is still current is ended; one that has already exited is left alone.
        if (game != null && MIDletBridge.getCurrentMIDlet() == game)
            game.notifyDestroyed();
    }

    private static void clearAgencyStore() {
        AgencyStore.loaded = false;
        AgencyStore.text = null;
        AgencyStore.recordStore = null;
    }

    /** From the title: Start2play, then level n from level select, which must offer it. */
    static void playLevel(int n) {
        press("SELECT");
        waitUntil("the main menu", () -> game.gameState == 2);
        press("SELECT");
        waitUntil("level select", () -> game.display.getCurrent() == game.levelCanvas && game.levelSelectMode);
        // LEFT wraps from level 1 to the highest unlocked level. Fourteen presses reach every
        // level up to 13, so any further press means the level is not offered.
        for (int presses = 0; game.selectedLevel != n; presses++) {
            Assert.assertTrue("level select offers level " + n, presses < 14);
            press("LEFT");
        }
        press("SELECT");
        // A cellCount above 0 shows the level's grid has been loaded.
        waitUntil("level " + n, () -> !game.levelSelectMode && game.cellCount > 0);
    }

    /** On the main menu: Right until the cursor is on item (1 to 9), then FIRE. */
    static void choose(int item) {
        waitUntil("the main menu", () -> game.gameState == 2);
        // RIGHT wraps from 9 to 1, so any item from 1 to 9 is reached; any other value would loop
        // forever.
        while (game.menuCursor != item)
            press("RIGHT");
        press("SELECT");
    }

    /** In play: the left soft key opens the in-game menu, its cursor on Continue. */
    static void openInGameMenu() {
        waitUntil("play", () -> game.display.getCurrent() == game.levelCanvas);
        press("SOFT1");
        waitUntil("the in-game menu", () -> game.gameState == 9 && game.display.getCurrent() == game.gameCanvas);
        // Callers count their RIGHT and LEFT presses from Continue.
        Assert.assertEquals(1, game.menuCursor);
    }

    /** Five crashes at the left edge of the playfield: the last life is lost and the game is over. */
    static void crashUntilGameOver() {
        // A game starts with 5 lives, so five crashes end it.
        for (int crash = 1; crash <= 5; crash++) {
            waitUntil("the spaceman back", () -> !game.spacemanLost);
            press("LEFT");
            waitUntil("a crash at the left edge", () -> game.spacemanLost);
        }
        waitUntil("the game-over screen", () -> game.gameState == 11);
    }

    /** True when some pixel of the phone's screen in the rectangle has the colour rgb. */
    static boolean screenHas(int rgb, int x0, int y0, int x1, int y1) {
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        // x1 and y1 are exclusive and the rectangle must lie inside the 176x208 screen, or getRGB
        // throws.
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if ((screen.getRGB(x, y) & 0xFFFFFF) == rgb)
                    return true;
        return false;
    }

    private static TheLostSpaceman_N60 current() {
        game = (TheLostSpaceman_N60) MIDletBridge.getCurrentMIDlet();
        waitUntil("the title screen", () -> game.gameState == 1 && game.animPhase == 5);
        return game;
    }

    /** The device's button by its name in device.xml: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, 0 to 9. */
    private static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons())
            if (((J2SEButton) b).getName().equals(name))
                return (J2SEButton) b;
        throw new IllegalArgumentException(name);
    }

    private static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    static void down(String name) {
        input().buttonPressed(button(name), '\0');
    }

    static void up(String name) {
        input().buttonReleased(button(name), '\0');
    }

    /** Presses a button and lets go of it two frames later. */
    static void press(String name) {
        // Holding for two frames (120 ms) lets the game see the press; two more frames let it see
        // the release before the next press.
        down(name);
        frames(2);
        up(name);
        frames(2);
    }

    static void frames(int count) {
        try {
            // One frame is counted as 60 ms.
            Thread.sleep(60L * count);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitUntil(String what, Callable<Boolean> condition) {
        // Every wait gives up after 10 seconds and polls every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    Assert.fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself fail the test, wrapped in an
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
