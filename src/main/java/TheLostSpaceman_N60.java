/*
 * Runs a space game as a MIDlet on Nokia's full-screen canvas, with every screen driven by one 60
 * ms timer. FrameTimerTask reads the shared gameState byte: in state 10 it repaints the play
 * canvas, in 15 it ticks the score submission form, in 16 it ticks the online hall of fame form,
 * and in any other state it runs the menu canvas's tickFrame. Most key presses on the UI thread
 * only set flags such as actionPending, moveDir or resetRequested, and the next timer-driven paint
 * or tick acts on them. Level files are read one byte per cell into ten parallel 240-cell arrays,
 * which the play canvas draws as a 14-column grid of 12-pixel cells and checks for collisions each
 * frame. The highest level and the sound flag live in a record store, the local top-score table is
 * a delimited string kept through AgencyStore, and names and scores can be sent to and fetched
 * from an HTTP score server.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns all state shared by the screens; the inner canvases and forms read and write these fields
 * directly through the outer instance, from both the timer thread and the UI event thread.
 */
public class TheLostSpaceman_N60 extends MIDlet {
    Display display;
    MenuCanvas gameCanvas;
    PlayCanvas levelCanvas;
    SubmitScoreForm submitForm;
    HallOfFameForm hallForm;
    Timer timer;
    TimerTask task;
    /**
     * Counts play frames and stops at 2; the play canvas raises it each frame, and it is set back
     * to 0 whenever play is left or a name is stored.
     */
    public int frameCounter;
    /**
     * When true the play canvas draws only the PAUSED banner and ignores steering; the right soft
     * key (-7) flips it during play, and the menu actions that start or resume play clear it.
     */
    public boolean paused;
    /**
     * Set when the name form is opened from the submit prompt (state 14) with Yes or FIRE;
     * NameEntryForm reads it to decide whether OK continues to online submission or returns to the
     * main menu.
     */
    public boolean nameEntryShown;
    /**
     * The local score table as one delimited string, read from AgencyStore in startApp and rebuilt
     * and saved by NameEntryForm; loadScoreTable is its parser.
     */
    String scoreTable;
    String tempName;
    String playerName;
    /**
     * Six name slots kept parallel to playerScores; slot 5 receives a new entry before sorting,
     * and only slots 0 to 4 appear on the Top Score screen. loadScoreTable overwrites these
     * defaults when a stored table parses.
     */
    String[] playerNames = {
        "Allen", "Weaver", "Sachs", "Rickman ", "Enrico", "Fern"
    };
    int[] playerScores = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Scratch fields for sortScores: tempScore and tempName hold one entry during a swap, and
     * swapCount counts the swaps of the current pass.
     */
    public int tempScore;
    public int swapCount;
    /**
     * Built during field initialisation, before the constructor body runs; its constructor assigns
     * nameField, and every later NameEntryForm replaces nameField with its own text field.
     */
    public NameEntryForm nameForm = new NameEntryForm();
    public TextField nameField;
    /**
     * One prefetched MIDI player per musicPaths entry at the same index (0 intro, 1 hit, 2
     * collect, 3 wrong), which playMusic selects by number. The array is static, so it belongs to
     * the class rather than one MIDlet instance.
     */
    static Player[] players = new Player[4];
    public InputStream[] musicStreams = new InputStream[4];
    String[] musicPaths = {
        "/intro.mid", "/hit.mid", "/collect.mid", "/wrong.mid"
    };
    public Image arrowImage;
    /**
     * One-shot confirm flag: FIRE and some soft keys set it to 1 only while it is 0, and tickFrame
     * sets it back to 0 when it acts on it; the loading screens also raise or clear it themselves.
     */
    int actionPending;
    /**
     * Set once from the play canvas and used for layout by both canvases.
     */
    int screenWidth;
    int screenHeight;
    int animTick;
    int titleY;
    int menuHeight;
    int menuPadding;
    int menuScrollY;
    int wrapWidth;
    int pageLines;
    int menuTop;
    int scrollPos;
    /**
     * Advanced by tickFrame and wrapped back to 0 after 1000; screens test tick % 2, % 3 and % 5
     * for half-speed motion and blinking.
     */
    int tick;
    /**
     * Screen number read by FrameTimerTask and both canvases: 0 loading, 1 intro, 2 main menu, 3
     * to 7 and 17 menu pages, 8 exit, 9 in-game menu, 10 playing, 11 game over, 12 a selection
     * heading, 13 loading bar, 14 submit prompt, 15 submit form, 16 online hall of fame.
     */
    byte gameState;
    /**
     * Loading bar steps, drawn at 5 pixels per step; going past 20 ends the loading screen, so the
     * bar is at most 105 pixels wide.
     */
    byte loadProgress;
    /**
     * Gate for tickFrame: confirm presses are acted on only once this is 5, which the intro screen
     * sets on every paint, so a press during the first loading screen waits until the intro has
     * been drawn.
     */
    byte animPhase;
    /**
     * continueFlag and playAgainFlag choose main-menu item 0's label and whether starting resumes
     * or restarts; every playing frame sets continueFlag 1 and playAgainFlag 0, while saveGame and
     * a stored name set playAgainFlag 1.
     */
    byte continueFlag;
    /**
     * 1-based position in menuItems on the main menu or gameOverItems on the in-game menu;
     * tickFrame maps it to the next state.
     */
    byte menuCursor;
    byte playAgainFlag;
    byte rowHeight;
    /**
     * Scroll state returned by TextRenderer.drawWrappedLines for the page on screen; 1 and 2 are
     * described at the UP key, and 8 blocks DOWN and hides the lower arrow.
     */
    byte scrollLimit;
    /**
     * Toggled by key 0 on the menu canvas; while true, moveCursor in mode 1 leaves menuScrollY
     * unchanged.
     */
    boolean movementLocked;
    /**
     * Per-page sizes read by moveCursor; each is 1, so dividing by wrapWidth (30) gives 0 rows.
     */
    int[] rowSizes = {
        1, 1, 1, 1, 1, 1
    };
    /**
     * 0 means sound on and 1 muted: playMusic and the hit, collect and game-over sounds play only
     * at 0, and the menu label reads "Sound (on)" at 0. destroyApp stores it after the level
     * record.
     */
    int soundOn = 0;
    /**
     * Page texts by index: 0 story, 1 controls, 2 more games, 3 empty, 4 hall of fame note, 5
     * about; layoutMenus wraps every entry except index 3 into its line-offset vector.
     */
    public String[] helpTexts = {
        "The Spaceman travelled thousands of miles in a billion dollar spacecraft, " + "navigated his way through space only to lose his ship while taking a leak " +
        "in space! Not so smart after all as he didn\u2019t even keep the handbrake on while " + "answering nature\u2019s call!! Help the lost spaceman find his spaceship. Be careful " + "and don\u2019t stumble in space!", "Press 4 or Left to move left.        Press 6 or Right to move right." +
        "Press 2 slightly in order to suspend the Spaceman.Warning: Keeping 2 pressed may " + "result in an OUT OF SPACE experience!", "Download more games at http://games.pocketarcade.example or go to http://wap. pocketarcade.example " +
        "on your phone browser to download games immediately. ", "", "List of top 10 players and their score. Downloading data may take some time. " +
        "This functionality is available only with compatible handsets & operator " +
        "networks.", "Copyright \u00a9 PocketArcade Ltd. For any enquiries,send an email to games@pocketarcade.example. Visit us at www.pocketarcade.example."
    };
    /**
     * Main menu labels: menuCursor n selects index n - 1. The pages take their titles from this
     * array too (state 3 uses index 1, 4 index 2, 5 index 4, 6 index 5, 7 index 7), and tickFrame
     * rewrites entries 0 and 3 on every tick.
     */
    public String[] menuItems = {
        "Start2play", "Game2play", "How2play", "Sound(on)", "Top Score", "Hall of Fame", "More Games", "About", "Exit"
    };
    public String[] gameOverItems = {
        "Continue2play", "New Game", "Main Menu", "Exit"
    };
    /**
     * Each vector holds one Integer per wrapped line, an offset into its page text built by
     * wrapText in layoutMenus and read by TextRenderer.drawWrappedLines.
     */
    public Vector page1Lines = new Vector();
    public Vector page2Lines = new Vector();
    public Vector creditLines = new Vector();
    public Vector hallLines = new Vector();
    public Vector moreGamesLines = new Vector();
    int readChar;
    /**
     * Level file being read; the play paint reads it to its end on the first playing frame after
     * it is opened, so opening a new stream is what refills the grid.
     */
    InputStream levelStream;
    /**
     * Number of bytes read from the current level file, which is also how many grid cells paint
     * walks.
     */
    int cellCount = 0;
    /**
     * One flag array per cell type, 240 cells each, indexed as column i % 14 and row i / 14. Level
     * letters set them: x brick, y bar, o and h bars that move after the key is taken, s the ship,
     * m and d bouncing bars, k the key, f the wrong key. Every clearing loop resets all ten arrays
     * together.
     */
    boolean[] xBricks = new boolean[240];
    boolean[] yBricks = new boolean[240];
    boolean[] no = new boolean[240];
    boolean[] mBricks = new boolean[240];
    boolean[] sBricks = new boolean[240];
    boolean[] kBricks = new boolean[240];
    boolean[] oBricks = new boolean[240];
    boolean[] hBricks = new boolean[240];
    boolean[] dBricks = new boolean[240];
    boolean[] fBricks = new boolean[240];
    /**
     * Starts the death animation in paint and stays true until deathFrame reaches 8.
     */
    boolean spacemanLost = false;
    /**
     * bounceUp and bounceOffset swing the m bars sideways between 0 and 21 pixels.
     */
    boolean bounceUp = false;
    /**
     * Set when the spaceman touches the ship; it switches paint from steering to the ship's climb
     * and the message panels.
     */
    boolean pickupActive = false;
    /**
     * Set by touching a k cell; it makes o bars harmless and slide down and starts h bars sliding
     * right.
     */
    boolean keyCollected = false;
    int bounceOffset = 0;
    int jumpCount = 0;
    /**
     * vOffset and hOffset are pixel shifts for o bars downward and h bars rightward; after the key
     * they grow once per such cell per frame.
     */
    int vOffset;
    int hOffset = 0;
    /**
     * moveDir is 0 none, 1 left, 2 thrust, 3 right. Only releasing UP, a respawn and the resets
     * set it back to 0, so a left or right press keeps the spaceman drifting.
     */
    int moveDir;
    /**
     * bobOffset shifts the ship vertically and bobDown says which way the bob is heading.
     */
    int bobOffset;
    boolean bobDown;
    int pickupTimer;
    /**
     * Level in play, 1 to 13 for /a1.txt to /a13.txt; reaching the ship on level 13 or advancing
     * past 13 ends the run as won.
     */
    int currentLevel = 1;
    /**
     * bounceFlag and bounceCount swing the d bars vertically between 0 and 21 pixels, which fits
     * the byte.
     */
    boolean bounceFlag;
    byte bounceCount;
    /**
     * Set by touching an f cell; it hides that cell and, on level 13, shows the wrong-key panel.
     */
    boolean wrongKeyHit;
    /**
     * Grows by 1 for each frame UP is held, so holding it lifts the spaceman 1, 2, 3, ... pixels
     * per frame; releasing UP clears it.
     */
    int jumpVelocity;
    /**
     * fallTime counts frames since the last thrust and sets the fall speed; fallPaused is set by
     * the thrust key press.
     */
    int fallTime;
    boolean fallPaused;
    /**
     * Lives left; each death takes one on its first frame, and once none remain the next death
     * frame ends the run through saveGame.
     */
    byte lives = 5;
    int score;
    int selectedLevel = 1;
    public Image loadingImage;
    public Image joystickImage;
    public Image starImage;
    public Image star2Image;
    public Image scorePanel;
    /**
     * Top edge of the sliding score panel; -18 keeps it just above the screen, and the slide
     * brings it down to 2.
     */
    int panelY = -18;
    public Image bgImage;
    public Image brickImage;
    public Image barImage;
    public Image bar10Image;
    public Image smallShip1;
    public Image smallShip2;
    public Image smallShip3;
    public Image fx1Image;
    public Image fx2Image;
    public Image fx3Image;
    public Image fx4Image;
    public Image spshipImage;
    public Image ship1Image;
    public int playerX;
    public int playerY;
    public int animFrame;
    public int deathFrame = 0;
    public Image keyImage;
    public Image fire1Image;
    public Image fire2Image;
    public Image introBgImage;
    public Image manImage;
    public Image typoImage;
    public Image gamePanelImage;
    public Image bigPanelImage;
    /**
     * Records read in startApp: index 0 holds the saved level as text and index 1 the sound flag
     * that destroyApp writes.
     */
    String[] savedRecords = new String[2];
    RecordStore recordStore;
    /**
     * Highest level reached, read from the record store; resetLevel raises currentLevel to it,
     * which sets the top of the level selector's range.
     */
    int savedLevel = 1;
    /**
     * True while the play canvas shows the level selector instead of the grid; resetLevel sets it
     * and loadLevel clears it.
     */
    boolean levelSelectMode;
    /**
     * Chooses between the win and out-of-oxygen texts on the game-over screen; the main menu paint
     * clears it.
     */
    boolean gameWon;
    /**
     * Picks one of the star positions drawn on the play screen; re-rolled every 5 frames.
     */
    int starSlot;
    int bgScroll;
    /**
     * Position of the man on the menu backgrounds; manY bobs between 74 and 86 (86 + 134 = 220).
     */
    int manX;
    int manY;
    boolean manUp;
    boolean manDown;
    /**
     * Class used to open level files as resources.
     */
    Class gameClass;
    /**
     * On the About page (state 7), false shows the game info and true the credits; DOWN sets it
     * and UP clears it.
     */
    boolean creditsShown;

    public TheLostSpaceman_N60() {
        // startApp cancels this task and schedules a new one on this timer, which destroyApp
        // cancels.
        task = new FrameTimerTask(this);

        // One timer serves the whole MIDlet; startApp schedules the frame task on it and
        // destroyApp cancels it.
        timer = new Timer();
        // Starting in selector mode makes the first entry into play show the level selector.
        levelSelectMode = true;
        manX = 62;
        manY = 74;
        manUp = true;
        manDown = false;
        gameClass = getClass();
        creditsShown = false;

        // The menu canvas's constructor already loads the music players, so they exist before
        // startApp runs.
        gameCanvas = new MenuCanvas();
        // The play canvas's constructor sets screenWidth and screenHeight, which the menu canvas
        // needs for its first paint.
        levelCanvas = new PlayCanvas();
        display = Display.getDisplay(this);
    }

    /**
     * Reports a hit when the other box (ox, oy, ow, oh) has its top-left, top-right, bottom-right
     * or bottom-left corner, or its centre, strictly inside the player box (px, py, pw, ph);
     * points exactly on an edge do not count. Example: player box at (10, 10) sized 18 by 28 and a
     * 12-by-12 cell at (20, 30): the corner (20, 30) satisfies 10 < 20 < 28 and 10 < 30 < 38, so
     * it returns true.
     */
    public final boolean rectCollide(Graphics g, int px, int py, int ox, int oy, int pw, int ph,
            int ow, int oh)
    {
        if(ox > px && ox < px + pw && oy > py && oy < py + ph)
            return true;
        if(ox + ow > px && ox + ow < px + pw && oy > py && oy < py + ph)
            return true;
        if(ox + ow > px && ox + ow < px + pw && oy + oh > py && oy + oh < py + ph)
            return true;
        if(ox > px && ox < px + pw && oy + oh > py && oy + oh < py + ph)
            return true;
        if(ox + ow / 2 > px && ox + ow / 2 < px + pw && oy + oh / 2 > py && oy + oh / 2 < py + ph)
            return true;
        else
            return false;
    }

    /**
     * Puts play back to a fresh run: clears the cell arrays, zeroes score, offsets and timers,
     * restores five lives and reopens the level file. Because it sets levelSelectMode, the play
     * canvas shows the level selector next, and loadLevel loads the grid for whichever level is
     * picked.
     */
    public final void resetLevel()
    {
        for(int i = 0; i < 240; i++) {
            xBricks[i] = false;
            yBricks[i] = false;
            no[i] = false;
            mBricks[i] = false;
            sBricks[i] = false;
            kBricks[i] = false;
            oBricks[i] = false;
            hBricks[i] = false;
            dBricks[i] = false;
            fBricks[i] = false;
        }
        levelSelectMode = true;
        score = 0;
        deathFrame = 0;
        spacemanLost = false;
        playerX = 4;
        playerY = 0;
        moveDir = 0;
        keyCollected = false;
        wrongKeyHit = false;
        vOffset = 0;
        hOffset = 0;
        bobOffset = 0;
        bobDown = false;
        pickupActive = false;
        lives = 5;
        playerY = 0;
        playerX = 0;
        // The file name is "/a" plus the level number, so level 3 opens /a3.txt.
        levelStream = gameClass.getResourceAsStream("/a" + currentLevel + ".txt");
        readChar = 0;
        cellCount = 0;
        keyCollected = false;
        bounceOffset = 0;
        jumpCount = 0;
        vOffset = 0;
        hOffset = 0;
        moveDir = 0;
        bobOffset = 0;
        bobDown = false;
        pickupTimer = 0;
        // Level select offers every level up to the highest one reached.
        if(savedLevel > currentLevel)
            currentLevel = savedLevel;
        bounceFlag = false;
        bounceCount = 0;
        wrongKeyHit = false;
        jumpVelocity = 0;
        fallTime = 0;
        fallPaused = false;
    }

    /**
     * Stores progress and ends the run: rewrites the "spaceman" store with one record holding the
     * higher of currentLevel and savedLevel as decimal text, then shows the game-over screen
     * (state 11) on the menu canvas. Only values below 14 are written; currentLevel 6 with
     * savedLevel 4 stores "6", and currentLevel 3 with savedLevel 4 stores "4".
     */
    public final void saveGame()
    {
        try {
            // listRecordStores returns null when the MIDlet has no record stores, so the delete
            // runs only when some store exists; deleting first leaves a single level record after
            // the add.
            if(RecordStore.listRecordStores() != null)
                RecordStore.deleteRecordStore("spaceman");
            recordStore = RecordStore.openRecordStore("spaceman", true);
            if(currentLevel > savedLevel && currentLevel < 14) {
                String level = Integer.toString(currentLevel);
                byte bytes[] = level.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                System.out.println("Level into RMS: " + currentLevel);
            } else
            if(currentLevel <= savedLevel && savedLevel < 14) {
                String level = Integer.toString(savedLevel);
                byte bytes[] = level.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                System.out.println("Curr Level into RMS: " + savedLevel);
            }
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e) {
            e.printStackTrace();
        }
        // playAgainFlag 1 relabels main-menu item 0 "Play again" and makes choosing it reset the
        // level.
        playAgainFlag = 1;
        gameState = 11;
        display.setCurrent(gameCanvas);
    }

    /**
     * Runs at launch and on every resume: loads the loading-screen images, parses the stored score
     * table, reads the saved level, restarts the frame timer and shows the loading screen.
     */
    public final void startApp()
    {
        try {
            loadingImage = Image.createImage("/introgif/loading.gif");
            joystickImage = Image.createImage("/introgif/joystick.png");
            Image.createImage("/introgif/intro.gif");
            joystickImage = Image.createImage("/introgif/joystick.png");
            Image.createImage("/introgif/intro.gif");
        }
        catch(Exception e) {
            e.printStackTrace();
            System.out.println("Unable to create loading");
        }
        // Each start, including a resume, goes back to the loading screen (state 0).
        gameState = 0;
        loadProgress = 0;
        actionPending = 0;
        menuCursor = 1;
        // AgencyStore supplies the saved table string; if it is missing or malformed,
        // loadScoreTable keeps default names and scores from the field where parsing stopped.
        scoreTable = AgencyStore.getText();
        loadScoreTable(scoreTable);
        try {
            recordStore = RecordStore.openRecordStore("spaceman", true);
            // The buffer starts at one byte and is replaced whenever a record is larger, so it
            // ends up sized for the largest record. Ids are read as 1, 2, ... up to getNumRecords,
            // and record n lands in savedRecords[n - 1].
            byte buffer[] = new byte[1];
            int length = 0;
            for(int id = 1; id <= recordStore.getNumRecords(); id++) {
                if(recordStore.getRecordSize(id) > buffer.length)
                    buffer = new byte[recordStore.getRecordSize(id)];
                length = recordStore.getRecord(id, buffer, 0);
                savedRecords[id - 1] = new String(buffer, 0, length);
            }
            recordStore.closeRecordStore();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // A resume runs startApp again, so the last start's task is cancelled first.
        task.cancel();
        task = new FrameTimerTask(this);
        // A single 60 ms timer drives every screen. FrameTimerTask picks which canvas or form
        // advances.
        timer.schedule(task, 0L, 60L);
        try {
            // With no saved record play starts at level 1, and a saved "0" is lifted to 1 for
            // savedLevel; if the text does not parse, the catch leaves currentLevel and savedLevel
            // as they were.
            if(savedRecords[0] != null)
                currentLevel = Integer.parseInt(savedRecords[0]);
            else
                currentLevel = 1;
            savedLevel = currentLevel;
            if(savedLevel == 0)
                savedLevel = 1;
        }
        catch(Exception e) {
            System.out.println("exception is here");
        }
        display.setCurrent(gameCanvas);
        System.out.println("Level from RMS: " + savedLevel);
    }

    public final void pauseApp()
    {
    }

    /**
     * Stops the frame timer, then rewrites the store the same way saveGame does and adds the sound
     * flag as a further record.
     */
    public final void destroyApp(boolean flag)
    {
        timer.cancel();
        try {
            if(RecordStore.listRecordStores() != null)
                RecordStore.deleteRecordStore("spaceman");
            recordStore = RecordStore.openRecordStore("spaceman", true);
            if(currentLevel > savedLevel && currentLevel < 14) {
                String level = Integer.toString(currentLevel);
                byte bytes[] = level.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                System.out.println("Level into RMS: " + currentLevel);
            } else
            if(currentLevel <= savedLevel && savedLevel < 14) {
                String level = Integer.toString(savedLevel);
                byte bytes[] = level.getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
                System.out.println("Curr Level into RMS: " + savedLevel);
            }
            // Added after the level record; startApp parses savedRecords[0] as the level.
            String s = Integer.toString(soundOn);
            byte soundBytes[] = s.getBytes();
            recordStore.addRecord(soundBytes, 0, soundBytes.length);
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits s into lines of at most maxLen characters and appends one Integer per line to vector:
     * the offset in the original text where the next line begins. A break goes at a '#' within the
     * first maxLen + 1 characters, else at the last space there, else at maxLen. Example with
     * maxLen 6 and "aaaa bbbb cccc": the space at index 4 gives offset 5, "bbbb cccc " gives 5 + 5
     * = 10, and the short "cccc " adds 10 + 5 - 1 = 14, so the vector is [5, 10, 14].
     */
    public final void wrapText(String s, Vector vector, int maxLen)
    {
        boolean done = false;
        boolean useHash = true;
        int prevEnd = 0;
        int line = 0;
        while(!done) {
            if(s.length() > maxLen) {
                int cut = maxLen;
                String head = s.substring(0, cut + 1);
                if(line != 0)
                    prevEnd = ((Integer)vector.elementAt(line - 1)).intValue();
                // prefer an explicit '#' break, otherwise fall back to the last space
                while(head.charAt(cut) != '#' && useHash) {
                    // Reaching index 0 ends the '#' search: cut returns to maxLen and useHash
                    // turns false, which hands the search to the space loop below.
                    if(--cut <= 0) {
                        cut = maxLen;
                        useHash = false;
                    }
                }
                // Runs only after the '#' search failed; if no space is found either, the break
                // stays at maxLen.
                while(head.charAt(cut) != ' ' && !useHash) {
                    if(--cut <= 0) {
                        cut = maxLen;
                        break;
                    }
                }
                // The character at cut, the '#' or space, is dropped from the remaining text.
                s = s.substring(cut + 1, s.length());
                // Offsets accumulate: each entry is the previous line's offset plus cut plus one
                // for the dropped separator, and a '#' break adds one more.
                if(line == 0) {
                    if(useHash)
                        vector.addElement(new Integer(cut + 2));
                    else
                        vector.addElement(new Integer(cut + 1));
                } else
                if(useHash)
                    vector.addElement(new Integer(prevEnd + cut + 2));
                else
                    vector.addElement(new Integer(prevEnd + cut + 1));
            } else {
                // The final piece reads the previous line's offset, so this branch relies on at
                // least one split having happened; s still carries the space appended below, hence
                // the - 1.
                prevEnd = ((Integer)vector.elementAt(line - 1)).intValue();
                vector.addElement(new Integer((prevEnd + s.length()) - 1));
                done = true;
                vector.trimToSize();
            }
            // Trimming removes spaces next to the break, and the one appended space keeps every
            // piece ending in a space; useHash is re-armed so each new line looks for '#' first.
            s = s.trim();
            s = s.concat(" ");
            line++;
            useHash = true;
        }
    }

    /**
     * Parses the delimited table whose layout NameEntryForm documents, finding each field by the
     * first occurrence of its delimiters. Fields are stored one by one, so a missing delimiter or
     * a non-numeric score stops parsing, leaving earlier slots updated and later slots unchanged.
     * Example: "AA@40/BB*30~..." gives playerNames[0] "AA", playerScores[0] 40 and playerNames[1]
     * "BB".
     */
    final void loadScoreTable(String scoreTable) {
        try {
            playerNames[0] = scoreTable.substring(0, scoreTable.indexOf('@'));
            playerScores[0] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf('@') + 1, scoreTable.indexOf('/')));
            playerNames[1] = scoreTable.substring(scoreTable.indexOf('/') + 1, scoreTable.indexOf('*'));
            playerScores[1] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf('*') + 1, scoreTable.indexOf('~')));
            playerNames[2] = scoreTable.substring(scoreTable.indexOf('~') + 1, scoreTable.indexOf('^'));
            playerScores[2] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf('^') + 1, scoreTable.indexOf('(')));
            playerNames[3] = scoreTable.substring(scoreTable.indexOf('(') + 1, scoreTable.indexOf(')'));
            playerScores[3] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf(')') + 1, scoreTable.indexOf('!')));
            playerNames[4] = scoreTable.substring(scoreTable.indexOf('!') + 1, scoreTable.indexOf('#'));
            playerScores[4] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf('#') + 1, scoreTable.indexOf('%')));
            playerNames[5] = scoreTable.substring(scoreTable.indexOf('%') + 1, scoreTable.indexOf('&'));
            // The last score runs from '&' to the end of the string.
            playerScores[5] = Integer.parseInt(scoreTable.substring(scoreTable.indexOf('&') + 1, scoreTable.length()));
        } catch (Exception e) {
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

    /**
     * Bubble-sorts all six entries into descending score order, moving each name with its score.
     * Equal scores are never swapped, so ties keep their order, and a pass without swaps ends the
     * sort. Example: [10, 30, 20, 0, 0, 0] becomes [30, 20, 10, 0, 0, 0] in one pass with two
     * swaps; the second pass swaps nothing and returns.
     */
    public final void sortScores()
    {
        for(int i = 0; i < playerScores.length; i++) {
            swapCount = 0;
            for(int j = 0; j < playerScores.length - i - 1; j++)
                if(playerScores[j] < playerScores[j + 1]) {
                    tempScore = playerScores[j];
                    tempName = playerNames[j];
                    playerScores[j] = playerScores[j + 1];
                    playerNames[j] = playerNames[j + 1];
                    playerScores[j + 1] = tempScore;
                    playerNames[j + 1] = tempName;
                    swapCount++;
                }

            if(swapCount == 0)
                return;
        }

    }

    public final void resetLoadProgress()
    {
        loadProgress = 0;
    }

    /**
     * Sets the text-page geometry and wraps the page texts at 30 characters per line; called when
     * the loading screen completes.
     */
    public final void layoutMenus()
    {
        titleY = 6;
        rowHeight = 14;
        // Page text starts 22 pixels below the title: 6 + 22 = 28.
        menuTop = titleY + 22;
        scrollPos = 0;
        scrollLimit = 0;
        menuPadding = 10;
        menuScrollY = menuTop;
        wrapWidth = 30;
        pageLines = 11;
        // The scrolling text window shows 11 lines of 14 pixels, 154 pixels tall.
        menuHeight = rowHeight * pageLines;
        wrapText(helpTexts[0], page1Lines, wrapWidth);
        wrapText(helpTexts[1], page2Lines, wrapWidth);
        wrapText(helpTexts[2], moreGamesLines, wrapWidth);
        wrapText(helpTexts[4], hallLines, wrapWidth);
        wrapText(helpTexts[5], creditLines, wrapWidth);
    }

    /**
     * For each of the four tracks, closes any earlier player, opens the MIDI resource and
     * prefetches a new player; a failure on one track is printed and the loop goes on to the next.
     */
    public final void loadMusic() {
        for (int i = 0; i < musicStreams.length; i++) {
            try {
                if(players[i] != null)
                    players[i].close();
                musicStreams[i] = getClass().getResourceAsStream(musicPaths[i]);
                players[i] = Manager.createPlayer(musicStreams[i], "audio/midi");
                players[i].prefetch();
            } catch(Exception ex) {
                System.out.println("in");
            }
        }
    }

    /**
     * Does nothing while sound is off (soundOn 1); otherwise it stops all four players before
     * starting the requested one, so one track plays at a time.
     */
    public final void playMusic(int songId) {
        try {
            if(soundOn == 0) {
                for(int i = 0; i < musicStreams.length; i++)
                    players[i].stop();
                players[songId].start();
            }
        } catch(MediaException ex) {
            System.out.println("in" + songId);
        }

    }

    /**
     * Mode 2 shifts scrollPos, the first line shown on a wrapped page; the key handlers here pass
     * plus or minus pageLines, one 11-line page per press. Mode 1 moves menuScrollY unless
     * movementLocked is set, and any other mode does nothing.
     */
    public final void moveCursor(int mode, int toMove) {
        switch (mode)
        {
        case 1:
            break;

        case 2:
            scrollPos = scrollPos + toMove;
            return;

        default:
            return;
        }

        if (movementLocked) {
            return;
        }
        menuScrollY = menuScrollY + toMove;
        if (gameState != 6) {
            // Every rowSizes entry is 1, and 1 / wrapWidth is 0 in integer division, so the test
            // is menuScrollY + 10 == 6 + 14 + 5 = 25, i.e. menuScrollY == 15, where the text
            // restarts from screenHeight - 30. State 6 reads rowSizes[2] instead.
            if (menuScrollY + (rowSizes[gameState - 3] / wrapWidth) * rowHeight + 10 == titleY + rowHeight + 5) {
                menuScrollY = screenHeight - 30;
            }
        }
        else if (menuScrollY + (rowSizes[2] / wrapWidth) * rowHeight + 10 == titleY + rowHeight + 5) {
            menuScrollY = screenHeight - 30;
        }
    }

    /**
     * Draws arrowImage with a transform chosen by direct: callers pass 0 above a text page, 180
     * below it, and 90 and 270 for the left and right arrows of the menu bar, and other values
     * draw nothing. Anchor 20 is TOP | LEFT, and w / 2 shifts the image along x (for 0) or y (for
     * 90 and 270).
     */
    public final void drawArrow(DirectGraphics dg, int x, int y, int w, int direct)
    {
        switch(direct) {
        case 0:
            dg.drawImage(arrowImage, x - w / 2, y, 20, DirectGraphics.ROTATE_90);
            break;

        case 90:
            dg.drawImage(arrowImage, x, y + w / 2, 20, DirectGraphics.FLIP_HORIZONTAL);
            break;

        case 180:
            dg.drawImage(arrowImage, x, y, 20, DirectGraphics.ROTATE_270);
            break;

        case 270:
            dg.drawImage(arrowImage, x, y + w / 2, 20, 0);
            break;
        }

    }

    /**
     * The score server's host[:port], from the JAD attribute Score-Server. The game's own server
     * is used when the attribute is absent.
     */
    final String scoreServer()
    {
        String server = getAppProperty("Score-Server");
        return server != null ? server : "203.0.113.10";
    }

    /**
     * Draws every screen except play and the forms and runs the menu state machine: paint renders
     * the screen for gameState, keyPressed moves the cursor and raises confirm presses, and
     * tickFrame, called by FrameTimerTask every 60 ms, acts on a pending confirm and repaints.
     */
    final class MenuCanvas extends FullCanvas
    {
        private final TheLostSpaceman_N60 game;

        MenuCanvas()
        {
            game = TheLostSpaceman_N60.this;
            game.loadMusic();
        }

        public final void paint(Graphics g)
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            switch(game.gameState) {
            // Loading: one bar step per paint. After 21 paints it lays out the text pages, loads
            // the music, starts the intro track, creates the game images and moves to the intro;
            // an image failure is printed and leaves that image and the ones after it unset.
            case 0:
                g.setColor(255, 0, 0);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                game.loadProgress++;
                game.actionPending = 0;
                g.drawImage(game.loadingImage, 0, 0, 20);
                g.setColor(0, 0, 0);
                g.fillRect(38, 196, game.loadProgress * 5, 8);
                g.setColor(255, 255, 0);
                g.drawRect(37, 195, 105, 9);
                if(game.loadProgress > 20) {
                    game.resetLoadProgress();
                    game.layoutMenus();
                    game.loadMusic();
                    game.playMusic(0);
                    game.gameState = 1;
                    game.loadProgress = 0;
                    game.animPhase = 0;
                    try {
                        game.bigPanelImage = Image.createImage("/game/bigpanel.gif");
                        game.introBgImage = Image.createImage("/introgif/introbg.gif");
                        game.manImage = Image.createImage("/introgif/man.gif");
                        game.typoImage = Image.createImage("/introgif/typo.gif");
                        game.scorePanel = Image.createImage("/game/scorepanel.gif");
                        Image.createImage("/game/textpanel.gif");
                        game.gamePanelImage = Image.createImage("/game/gamepanel.gif");
                        game.starImage = Image.createImage("/game/star.gif");
                        game.star2Image = Image.createImage("/game/star2.gif");
                        game.fire1Image = Image.createImage("/game/fire1.gif");
                        game.fire2Image = Image.createImage("/game/fire2.gif");
                        game.arrowImage = Image.createImage("/arr60/arrow1.gif");
                        Image.createImage("/arr60/arrow2.gif");
                        Image.createImage("/arr60/aup.png");
                        Image.createImage("/arr60/adown.png");
                        game.bgImage = Image.createImage("/game/bg1.gif");
                        game.brickImage = Image.createImage("/game/brick.gif");
                        game.barImage = Image.createImage("/game/bar7.gif");
                        game.bar10Image = Image.createImage("/game/bar10.gif");
                        game.smallShip1 = Image.createImage("/game/sm1.gif");
                        game.smallShip2 = Image.createImage("/game/sm2.gif");
                        game.smallShip3 = Image.createImage("/game/sm3.gif");
                        game.fx1Image = Image.createImage("/game/fx1.gif");
                        game.fx2Image = Image.createImage("/game/fx2.gif");
                        game.fx3Image = Image.createImage("/game/fx3.gif");
                        game.fx4Image = Image.createImage("/game/fx4.gif");
                        game.spshipImage = Image.createImage("/game/spship.gif");
                        game.ship1Image = Image.createImage("/game/ship1.gif");
                        game.keyImage = Image.createImage("/game/key.gif");
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        System.out.println("Unable to create loading");
                    }
                }
                break;

            case 1:
                game.animTick++;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.setColor(255, 255, 255);
                // The background is two copies of a 176-pixel-wide image at bgScroll and bgScroll
                // + 176; bgScroll drops one pixel per paint and jumps back to 0 below -176, so the
                // join scrolls left without a gap.
                game.bgScroll--;
                if(game.manUp) {
                    // The man moves one pixel every other tick and turns at manY 86 (86 + 134 =
                    // 220) and at 74, where the constructor starts him.
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.drawImage(game.manImage, game.manX, game.manY, 20);
                g.drawImage(game.typoImage, game.screenWidth / 2, 0, 17);
                // Hiding the joystick hint on every fifth tick makes it blink.
                if(game.tick % 5 != 0)
                    g.drawImage(game.joystickImage, 42, 192, 20);
                // Setting animPhase to 5 lets tickFrame start acting on confirm presses.
                game.animPhase = 5;
                break;

            case 2:
                // Returning to the main menu clears gameWon, so the next game-over screen shows
                // the loss text unless that run is won.
                game.gameWon = false;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.drawImage(game.manImage, game.manX, game.manY, 20);
                g.drawImage(game.typoImage, game.screenWidth / 2, 0, 17);
                g.drawImage(game.scorePanel, 3, game.screenHeight - 17, 20);
                // The side arrows vanish whenever tick is a multiple of 3, which makes them blink.
                if(game.tick % 3 != 0) {
                    game.drawArrow(dg, 9, game.screenHeight - 15, 6, 90);
                    game.drawArrow(dg, game.screenWidth - 16, game.screenHeight - 15, 6, 270);
                }
                // The full label list and the 1-based cursor go to TextRenderer.drawShadowString
                // for the menu bar text.
                TextRenderer.drawShadowString(g, game.menuItems, game.screenWidth / 2, game.screenHeight - 15, game.menuCursor);
                break;

            case 9:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.drawImage(game.manImage, game.manX, game.manY, 20);
                g.drawImage(game.typoImage, game.screenWidth / 2, 0, 17);
                g.drawImage(game.scorePanel, 3, game.screenHeight - 17, 20);
                if(game.tick % 3 != 0) {
                    game.drawArrow(dg, 9, game.screenHeight - 15, 6, 90);
                    game.drawArrow(dg, game.screenWidth - 16, game.screenHeight - 15, 6, 270);
                }
                // The same menu bar as the main menu, over the four in-game menu items.
                TextRenderer.drawShadowString(g, game.gameOverItems, game.screenWidth / 2, game.screenHeight - 12, game.menuCursor);
                break;

            case 10:
                // Only switches the display to the play canvas; from then on FrameTimerTask
                // repaints that canvas instead of ticking this one. frameCounter restarts and a
                // "play again" mark is cleared.
                game.frameCounter = 0;
                if(game.playAgainFlag == 1)
                    game.playAgainFlag = 0;
                game.display.setCurrent(game.levelCanvas);
                break;

            // Game over: each line is drawn in black one pixel down and right, then in yellow,
            // which gives a shadow; gameWon chooses the win or out-of-oxygen text. Confirming
            // moves to the submit prompt (state 14).
            case 11:
                if(game.soundOn == 0)
                    game.playMusic(3);
                game.bgScroll--;
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                g.setColor(255, 255, 0);
                if(game.gameWon) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, 3, 17);
                    g.drawImage(game.scorePanel, 4, game.screenHeight / 2 - 2, 20);
                    g.drawImage(game.scorePanel, 4, game.screenHeight / 2 + 20, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("Yo spaceman, congrats!", game.screenWidth / 2 + 1, 7, 17);
                    g.drawString("Finally you managed to", game.screenWidth / 2 + 1, 30, 17);
                    g.drawString("hold on to your spaceship.", game.screenWidth / 2 + 1, 46, 17);
                    g.drawString("Score: " + game.score, game.screenWidth / 2 + 1, game.screenHeight / 2 + 1, 17);
                    g.drawString("Game Over", game.screenWidth / 2 + 1, game.screenHeight / 2 + 22, 17);
                    g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 1, game.screenHeight - 15, 17);
                    g.setColor(255, 255, 0);
                    g.drawString("Yo spaceman, congrats!", game.screenWidth / 2, 6, 17);
                    g.drawString("Finally you managed to", game.screenWidth / 2, 29, 17);
                    g.drawString("hold on to your spaceship.", game.screenWidth / 2, 45, 17);
                    g.drawString("Score: " + game.score, game.screenWidth / 2, game.screenHeight / 2, 17);
                    g.drawString("Game Over", game.screenWidth / 2 + 2, game.screenHeight / 2 + 23, 17);
                    g.drawString("Press 5 / FIRE", game.screenWidth / 2, game.screenHeight - 16, 17);
                } else {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, 3, 17);
                    g.drawImage(game.scorePanel, 4, game.screenHeight / 2 - 2, 20);
                    g.drawImage(game.scorePanel, 4, game.screenHeight / 2 + 20, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("Sorry pal! Oxygen", game.screenWidth / 2 + 1, 10, 17);
                    g.drawString("supply was ", game.screenWidth / 2 + 1, 30, 17);
                    g.drawString("exhausted. Try again.", game.screenWidth / 2 + 1, 49, 17);
                    g.drawString("Score: " + game.score, game.screenWidth / 2 + 1, game.screenHeight / 2 + 1, 17);
                    g.drawString("Game Over", game.screenWidth / 2 + 1, game.screenHeight / 2 + 22, 17);
                    g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 1, game.screenHeight - 15, 17);
                    g.setColor(255, 255, 0);
                    g.drawString("Sorry pal! Oxygen", game.screenWidth / 2, 9, 17);
                    g.drawString("supply was ", game.screenWidth / 2, 29, 17);
                    g.drawString("exhausted. Try again.", game.screenWidth / 2, 48, 17);
                    g.drawString("Score: " + game.score, game.screenWidth / 2, game.screenHeight / 2, 17);
                    g.drawString("Game Over", game.screenWidth / 2 + 2, game.screenHeight / 2 + 23, 17);
                    g.drawString("Press 5 / FIRE", game.screenWidth / 2, game.screenHeight - 16, 17);
                }
                break;

            case 12:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.setColor(255, 255, 255);
                g.setColor(255, 0, 0);
                g.drawString("SELECTION ", game.screenWidth / 2, 5, 17);
                break;

            // Second loading bar: it advances every third tick and, past 20 steps, raises
            // actionPending itself, so tickFrame case 13 moves into play without a key press.
            case 13:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("LOADING", game.screenWidth / 2, 5, 17);
                game.actionPending = 0;
                if(game.tick % 3 == 0)
                    game.loadProgress++;
                if(game.loadProgress > 20)
                    game.actionPending = 1;
                g.setColor(255, 255, 255);
                g.drawRect(38, 196, 100, 8);
                g.setColor(255, 255, 0);
                g.fillRect(38, 196, game.loadProgress * 5, 8);
                break;

            // Submit prompt: keyPressed handles the left soft key (-6) or key 1 as Yes and the
            // right soft key (-7) or key 3 as No; FIRE reaches tickFrame case 14, which also
            // answers Yes.
            case 14:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Wanna compete with ", game.screenWidth / 2, 60, 17);
                g.drawString("other gamers? Submit ", game.screenWidth / 2, 75, 17);
                g.drawString("your score now...", game.screenWidth / 2, 90, 17);
                g.drawString("(Note: This function", game.screenWidth / 2, 105, 17);
                g.drawString("is available  only with", game.screenWidth / 2, 120, 17);
                g.drawString("compatible handsets &", game.screenWidth / 2, 135, 17);
                g.drawString("operator networks.)", game.screenWidth / 2, 150, 17);
                g.drawString("Yes", 5, game.screenHeight - 12, 20);
                g.drawString("No", game.screenWidth - 15, game.screenHeight - 12, 20);
                break;

            case 17:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("More Games", game.screenWidth / 2, game.titleY, 17);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 0);
                // drawWrappedLines draws the visible lines and returns the scroll state kept in
                // scrollLimit; the clip is reset afterwards so the arrows can be drawn outside the
                // text window.
                game.scrollLimit = TextRenderer.drawWrappedLines(g, game.moreGamesLines, game.helpTexts[2], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.rowHeight, game.menuPadding, game.menuScrollY, game.scrollPos, game.pageLines);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                if(game.scrollLimit != 1) {
                    if(game.scrollLimit != 2)
                        game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.rowHeight + 2, 6, 0);
                    if(game.scrollLimit != 8)
                        game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                }
                break;

            // Story page, titled menuItems[gameState - 2] = menuItems[1], with the story text
            // wrapped into page1Lines; UP and DOWN scroll it one page at a time.
            case 3:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString(game.menuItems[game.gameState - 2], game.screenWidth / 2, game.titleY, 17);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 0);
                game.scrollLimit = TextRenderer.drawWrappedLines(g, game.page1Lines, game.helpTexts[0], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.rowHeight, game.menuPadding, game.menuScrollY, game.scrollPos, game.pageLines);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                if(game.scrollLimit != 1) {
                    if(game.scrollLimit != 2)
                        game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.rowHeight + 2, 6, 0);
                    if(game.scrollLimit != 8)
                        game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                }
                break;

            // Controls page: its lines are drawn at fixed 15-pixel steps from y 30 rather than
            // from page2Lines, so it shows no scroll arrows.
            case 4:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString(game.menuItems[game.gameState - 2], game.screenWidth / 2, game.titleY, 17);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.setColor(255, 255, 0);
                g.drawString("Press 4 or Left to move left.", game.screenWidth / 2, 30, 17);
                g.drawString("Press 6 or Right to move right.", game.screenWidth / 2, 45, 17);
                g.drawString("Press 2 slightly in order to", game.screenWidth / 2, 60, 17);
                g.drawString("suspend the Spaceman.", game.screenWidth / 2, 75, 17);
                g.drawString("Warning: Keeping 2 pressed", game.screenWidth / 2, 90, 17);
                g.drawString("may result in an OUT OF", game.screenWidth / 2, 105, 17);
                g.drawString("SPACE experience!", game.screenWidth / 2, 120, 17);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                break;

            // Top Score page, titled menuItems[4]: ranks 1 to 5 from playerNames and playerScores,
            // which NameEntryForm keeps sorted; slot 5 is not drawn.
            case 5:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString(game.menuItems[game.gameState - 1], game.screenWidth / 2, game.titleY, 17);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Name", 10, 25, 20);
                g.drawString("Score", 80, 25, 20);
                g.drawString("\u00a9PocketArcade", game.screenWidth / 2, game.screenHeight - 12, 17);
                g.setColor(255, 255, 0);
                g.drawString("1", 1, 40, 20);
                g.drawString("2", 1, 54, 20);
                g.drawString("3", 1, 68, 20);
                g.drawString("4", 1, 82, 20);
                g.drawString("5", 1, 96, 20);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // Row i is drawn at y = 40 + 14 * i, next to the rank digits at 40, 54, ..., 96.
                for(int i = 0; i < game.playerScores.length - 1; i++) {
                    g.drawString(String.valueOf(game.playerNames[i]), 12, i * 14 + 40, 20);
                    g.drawString(String.valueOf(game.playerScores[i]), 80, i * 14 + 40, 20);
                }

                break;

            // Hall of Fame note page with soft-key labels: Continue opens the online list
            // (HallOfFameForm, state 16) and Back returns to the main menu.
            case 6:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString(game.menuItems[game.gameState - 1], game.screenWidth / 2, game.titleY, 17);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(255, 255, 0);
                game.scrollLimit = TextRenderer.drawWrappedLines(g, game.hallLines, game.helpTexts[4], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.rowHeight, game.menuPadding, game.menuScrollY, game.scrollPos, game.pageLines);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                if(game.scrollLimit != 1) {
                    if(game.scrollLimit != 2)
                        game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.rowHeight + 2, 6, 0);
                    if(game.scrollLimit != 8)
                        game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                }
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Back", getWidth() - 2, getHeight() - 12, 24);
                g.drawString("Continue", 2, getHeight() - 12, 20);
                break;

            // About page with two views chosen by creditsShown: the wrapped about text with name
            // and version, or the credits.
            case 7:
                game.bgScroll--;
                if(game.manUp) {
                    if(game.tick % 2 == 0)
                        game.manY++;
                    if(game.manY + 134 == 220) {
                        game.manUp = false;
                        game.manDown = true;
                    }
                } else
                if(game.manDown) {
                    if(game.tick % 2 == 0)
                        game.manY--;
                    if(game.manY == 74) {
                        game.manDown = false;
                        game.manUp = true;
                    }
                }
                if(game.bgScroll < -176)
                    game.bgScroll = 0;
                g.drawImage(game.introBgImage, game.bgScroll, 0, 20);
                g.drawImage(game.introBgImage, 176 + game.bgScroll, 0, 20);
                if(game.creditsShown) {
                    g.setColor(255, 255, 255);
                    g.drawString("Programming", game.screenWidth / 2, game.screenHeight / 2 - 30, 17);
                    g.drawString("Illustrations", game.screenWidth / 2, game.screenHeight / 2 + 25, 17);
                    g.setColor(255, 255, 0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                    g.drawString("Alex R Morgan", game.screenWidth / 2, game.screenHeight / 2 - 10, 17);
                    g.drawString("Sam Kendrick", game.screenWidth / 2, game.screenHeight / 2 + 45, 17);
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.drawString("Credits", game.screenWidth / 2, game.titleY, 17);
                    if(game.scrollLimit != 2)
                        game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.rowHeight + 2, 6, 0);
                } else {
                    g.setColor(255, 255, 255);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.drawString(game.menuItems[game.gameState], game.screenWidth / 2, game.titleY, 17);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 255, 0);
                    game.scrollLimit = TextRenderer.drawWrappedLines(g, game.creditLines, game.helpTexts[5], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.rowHeight, game.menuPadding, game.menuScrollY, game.scrollPos, game.pageLines);
                    g.setColor(255, 255, 255);
                    g.drawString("Midlet Name", game.screenWidth / 2, game.screenHeight / 2 + 10, 17);
                    g.drawString("Version", game.screenWidth / 2, game.screenHeight / 2 + 40, 17);
                    g.setColor(255, 255, 0);
                    g.drawString("The Lost Spaceman", game.screenWidth / 2, game.screenHeight / 2 + 25, 17);
                    g.drawString("1.0", game.screenWidth / 2, game.screenHeight / 2 + 55, 17);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    if(game.scrollLimit != 8)
                        game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                }
                if(game.scrollLimit != 1) {
                    if(game.scrollLimit != 2)
                        game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.rowHeight + 2, 6, 0);
                    if(game.scrollLimit != 8)
                        game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                }
                break;

            // Exit: destroyApp saves progress and the MIDlet ends.
            case 8:
                game.destroyApp(false);
                game.notifyDestroyed();
                break;
            }
        }

        /**
         * Called by FrameTimerTask on the timer thread whenever gameState is not 10, 15 or 16. It
         * advances tick; if a confirm is pending and the intro has run, it changes gameState by
         * current screen and cursor; then it refreshes the two changing menu labels and repaints.
         */
        public final void tickFrame()
        {
            game.tick++;
            // Wrapping after 1000 keeps the counter small; the screens test it only modulo 2, 3
            // and 5.
            if(game.tick > 1000)
                game.tick = 0;
            if(game.actionPending == 1 && game.animPhase == 5)
                switch(game.gameState) {
                // Any confirm on the intro leads to the main menu.
                case 1:
                    game.gameState = 2;
                    game.actionPending = 0;
                    break;

                // In-game menu: 1 resumes play, 2 restarts through resetLevel and the level
                // selector, 3 goes to the main menu with the continue label, 4 exits.
                case 9:
                    switch(game.menuCursor) {
                    case 1:
                        game.paused = false;
                        game.gameState = 10;
                        game.actionPending = 0;
                        game.menuCursor = 1;
                        game.continueFlag = 1;
                        game.playAgainFlag = 0;
                        break;

                    case 2:
                        game.paused = false;
                        game.gameState = 10;
                        game.resetLevel();
                        game.actionPending = 0;
                        game.continueFlag = 0;
                        game.playAgainFlag = 1;
                        game.resetLoadProgress();
                        break;

                    case 3:
                        game.gameState = 2;
                        game.actionPending = 0;
                        game.menuCursor = 1;
                        game.continueFlag = 1;
                        game.playAgainFlag = 0;
                        break;

                    case 4:
                        game.gameState = 8;
                        game.destroyApp(false);
                        game.notifyDestroyed();
                        break;

                    default:
                        break;
                    }
                    break;

                // Main menu: 1 plays, 2 opens the story (state 3), 3 the controls (4), 5 the top
                // scores (5), 6 the hall of fame (6), 7 more games (17), 8 about (7), 4 toggles
                // sound in place and 9 exits. Scroll position and text position are reset for the
                // page about to open.
                case 2:
                    game.movementLocked = false;
                    game.scrollPos = 0;
                    game.scrollLimit = 0;
                    switch(game.menuCursor) {
                    case 1:
                        // A run in progress that has not ended is resumed as it was; otherwise
                        // resetLevel starts over, which goes through the level selector.
                        if(game.playAgainFlag != 1 && game.continueFlag == 1) {
                            game.gameState = 10;
                            game.actionPending = 0;
                            game.menuCursor = 1;
                        } else {
                            game.gameState = 10;
                            game.actionPending = 0;
                            game.menuCursor = 1;
                            game.resetLevel();
                            game.resetLoadProgress();
                        }
                        game.menuScrollY = game.menuTop;
                        break;

                    case 2:
                        game.gameState = 3;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    case 3:
                        game.gameState = 4;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    // Only the flag changes here; the label follows further down in this same
                    // tick.
                    case 4:
                        if(game.soundOn == 0) {
                            game.soundOn = 1;
                            game.actionPending = 0;
                        } else
                        if(game.soundOn == 1) {
                            game.soundOn = 0;
                            game.actionPending = 0;
                        }
                        break;

                    case 5:
                        game.gameState = 5;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    case 6:
                        game.gameState = 6;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    case 7:
                        game.gameState = 17;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    case 8:
                        game.gameState = 7;
                        game.actionPending = 0;
                        game.menuScrollY = game.menuTop;
                        break;

                    case 9:
                        game.gameState = 8;
                        game.destroyApp(false);
                        game.notifyDestroyed();
                        break;
                    }
                    break;

                // Confirming on the game-over screen opens the submit prompt.
                case 11:
                    game.gameState = 14;
                    game.actionPending = 0;
                    game.menuScrollY = game.menuTop;
                    break;

                case 12:
                    game.paused = false;
                    game.gameState = 13;
                    game.actionPending = 0;
                    game.menuCursor = 1;
                    break;

                // Play starts only once the loading bar is full.
                case 13:
                    if(game.loadProgress >= 20) {
                        game.paused = false;
                        game.gameState = 10;
                        game.actionPending = 0;
                        game.menuCursor = 1;
                        game.loadProgress = 0;
                    }
                    break;

                // Confirming on the submit prompt counts as Yes: the name form opens, and
                // nameEntryShown makes its OK continue to online submission.
                case 14:
                    game.nameForm = game.new NameEntryForm();
                    game.display.setCurrent(game.nameForm);
                    game.nameEntryShown = true;
                    game.actionPending = 0;
                    break;

                // Any other state, such as a text page, returns to the main menu on confirm.
                default:
                    game.gameState = 2;
                    game.actionPending = 0;
                    game.menuScrollY = game.menuTop;
                    break;
                }
            if(game.soundOn == 0)
                game.menuItems[3] = "Sound (on)";
            else
                game.menuItems[3] = "Sound (off)";
            // Label priority: "Play again" after a finished run, else "Continue2play" while a run
            // is in progress, else the start label.
            if(game.playAgainFlag == 1)
                game.menuItems[0] = "Play again";
            else
            if(game.continueFlag == 1)
                game.menuItems[0] = "Continue2play";
            else
                game.menuItems[0] = "Start2play";
            repaint();
        }

        /**
         * Game actions move the cursor, scroll pages and raise the pending confirm; raw key codes
         * handle soft keys and number keys. Confirms only take effect on the next tickFrame.
         */
        public final void keyPressed(int i)
        {
            switch(getGameAction(i)) {
            // LEFT wraps from 1 to the last item: 9 on the main menu, 4 on any other screen. RIGHT
            // wraps past the last item back to 1, but only on the main and in-game menus.
            case LEFT:
                TextRenderer.drawCount = 0;
                if(game.gameState == 2) {
                    game.menuCursor--;
                    if(game.menuCursor <= 0)
                        game.menuCursor = (byte)game.menuItems.length;
                } else {
                    game.menuCursor--;
                    if(game.menuCursor <= 0)
                        game.menuCursor = (byte)game.gameOverItems.length;
                }
                break;

            case RIGHT:
                TextRenderer.drawCount = 0;
                if(game.gameState == 2) {
                    game.menuCursor++;
                    if(game.menuCursor > game.menuItems.length)
                        game.menuCursor = 1;
                } else
                if(game.gameState == 9) {
                    game.menuCursor++;
                    if(game.menuCursor > game.gameOverItems.length)
                        game.menuCursor = 1;
                }
                break;

            case UP:
                // Up scrolls text pages (states 3 to 7 and 17) unless scrollLimit reports the
                // top (2) or a page that does not scroll (1).
                if((game.gameState > 2 && game.gameState < 8 && game.scrollLimit != 1 || game.gameState == 17 && game.scrollLimit != 1) && game.scrollLimit != 2)
                    game.moveCursor(2, -game.pageLines);
                if(game.gameState == 7 && game.creditsShown)
                    game.creditsShown = false;
                break;

            case DOWN:
                if((game.gameState > 2 && game.gameState < 8 && game.scrollLimit != 1 || game.gameState == 17 && game.scrollLimit != 1) && game.scrollLimit != 8)
                    game.moveCursor(2, game.pageLines);
                if(game.gameState == 7 && !game.creditsShown) {
                    game.creditsShown = true;
                }
                break;

            // FIRE only raises the pending flag; tickFrame acts on it at its next tick.
            case FIRE:
                if(game.actionPending == 0)
                    game.actionPending = 1;
                break;

            default:
                // -6 is the left soft key on Nokia devices, and key 1 does the same here: on the
                // hall of fame page it opens the online list, on the submit prompt the name form.
                // Opening the list also raises actionPending, which waits while state 16 keeps
                // tickFrame from running.
                if(i == -6) {
                    if(game.gameState == 6) {
                        game.hallForm = game.new HallOfFameForm();
                        game.hallForm.state = 1;
                        game.display.setCurrent(game.hallForm);
                        game.gameState = 16;
                    }
                    if(game.gameState == 14) {
                        game.nameForm = game.new NameEntryForm();
                        game.display.setCurrent(game.nameForm);
                        game.nameEntryShown = true;
                        return;
                    }
                    if(game.actionPending == 0)
                        game.actionPending = 1;
                    break;
                }
                // -7, the right soft key, and key 3 mean Back on the hall of fame page and No on
                // the submit prompt. No still puts the score in slot 5 and opens the name form
                // when it beats any of the top five, without nameEntryShown, so OK only stores it
                // locally. Example: top five 50, 40, 30, 20, 10 and score 15 beats 10, so the form
                // opens; score 5 returns to the menu.
                if(i == -7) {
                    if(game.gameState == 6) {
                        game.gameState = 2;
                        game.actionPending = 0;
                    } else
                    if(game.gameState == 14) {
                        game.nameEntryShown = false;
                        game.playerScores[5] = game.score;
                        if(game.score > game.playerScores[0] || game.score > game.playerScores[1] || game.score > game.playerScores[2] || game.score > game.playerScores[3] || game.score > game.playerScores[4]) {
                            game.nameForm = game.new NameEntryForm();
                            game.display.setCurrent(game.nameForm);
                        } else {
                            game.gameState = 2;
                            game.display.setCurrent(game.gameCanvas);
                        }
                    }
                    break;
                }
                // Key 0 toggles movementLocked, which freezes moveCursor's mode 1 scrolling.
                if(i == KEY_NUM0) {
                    if(game.movementLocked)
                        game.movementLocked = false;
                    else
                        game.movementLocked = true;
                    break;
                }
                if(i == KEY_NUM1) {
                    if(game.gameState == 6) {
                        game.hallForm = game.new HallOfFameForm();
                        game.hallForm.state = 1;
                        game.display.setCurrent(game.hallForm);
                        game.gameState = 16;
                    }
                    if(game.gameState == 14) {
                        game.nameForm = game.new NameEntryForm();
                        game.display.setCurrent(game.nameForm);
                        game.nameEntryShown = true;
                        return;
                    }
                    if(game.actionPending == 0)
                        game.actionPending = 1;
                    break;
                }
                if(i == KEY_NUM3) {
                    if(game.gameState == 6) {
                        game.gameState = 2;
                        game.actionPending = 0;
                    } else
                    if(game.gameState == 14) {
                        game.nameEntryShown = false;
                        game.playerScores[5] = game.score;
                        if(game.score > game.playerScores[0] || game.score > game.playerScores[1] || game.score > game.playerScores[2] || game.score > game.playerScores[3] || game.score > game.playerScores[4]) {
                            game.nameForm = game.new NameEntryForm();
                            game.display.setCurrent(game.nameForm);
                        } else {
                            game.gameState = 2;
                            game.display.setCurrent(game.gameCanvas);
                        }
                    }
                }
                break;
            }
        }

        public final void keyReleased(int i)
        {
            // Releasing a key has no effect on menu screens.
        }
    }

    /**
     * The play screen: each paint, driven every 60 ms by FrameTimerTask in state 10, reads any
     * newly opened level file into the cell arrays, draws and collision-tests every cell, moves
     * the spaceman and runs the death, ship pickup and level-advance sequences. keyPressed sets
     * movement and confirm flags that the next paint reads.
     */
    final class PlayCanvas extends FullCanvas
    {
        /**
         * Set by the second confirm after the ship has left; the next paint advances to the next
         * level.
         */
        boolean resetRequested;
        /**
         * Counts 0 to 10; its parity alternates the ship's two flame images.
         */
        byte fireFrame;
        /**
         * Turns true once the climbing ship has left the top of the screen; the level advance
         * clears it.
         */
        boolean shipOffScreen;
        Random rng;
        /**
         * refresh starts the score panel's slide and count times each stage of it.
         */
        boolean refresh;
        int count;
        /**
         * starTimer counts paints between star re-rolls; scrollX scrolls the play background the
         * way bgScroll does on the menus.
         */
        int starTimer;
        int scrollX;
        /**
         * 1 after the ship is touched, 2 after the first confirm, 0 when the level advance has
         * been requested.
         */
        int pickupStage;
        private final TheLostSpaceman_N60 game;

        PlayCanvas()
        {
            game = TheLostSpaceman_N60.this;
            resetRequested = false;
            rng = new Random();
            count = 0;
            starTimer = 0;
            scrollX = 0;
            // Read here once and shared with the menu canvas through the outer fields.
            game.screenWidth = getWidth();
            game.screenHeight = getHeight();
            game.levelStream = game.gameClass.getResourceAsStream("/a1.txt");
        }

        /**
         * While play is running: background and star, level reading, cells and collisions, then
         * either steering or the ship's climb, and the HUD last. Otherwise the level selector or
         * the pause banner; the frame overlay goes over every view.
         */
        public final void paint(Graphics g)
        {
            if(!game.paused) {
                if(!game.levelSelectMode) {
                    // Each playing frame sets these so the menus offer Continue while a run is on.
                    game.continueFlag = 1;
                    game.playAgainFlag = 0;
                    try {
                        // The intro track is stopped on every play frame; a failure here is only
                        // printed.
                        players[0].stop();
                    }
                    catch(Exception e) {
                        System.out.println("Paint mein sound ka problem");
                    }
                    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
                    g.setColor(0);
                    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    scrollX--;
                    if(scrollX < -176)
                        scrollX = 0;
                    g.drawImage(game.bgImage, scrollX + 176, 0, 20);
                    g.drawImage(game.bgImage, scrollX, 0, 20);
                    starTimer++;
                    if(starTimer == 5) {
                        // Math.abs of nextInt() % 10 gives 0 to 9; values 1 to 8 each place a star
                        // and 0 and 9 draw none, so about one roll in five shows no star.
                        game.starSlot = Math.abs(rng.nextInt() % 10);
                        starTimer = 0;
                    }
                    if(game.starSlot == 1)
                        g.drawImage(game.starImage, 110, 20, 20);
                    else
                    if(game.starSlot == 2)
                        g.drawImage(game.starImage, 20, 35, 20);
                    else
                    if(game.starSlot == 3)
                        g.drawImage(game.starImage, 45, 300, 20);
                    else
                    if(game.starSlot == 4)
                        g.drawImage(game.starImage, 80, 150, 20);
                    else
                    if(game.starSlot == 5)
                        g.drawImage(game.star2Image, 100, 150, 20);
                    else
                    if(game.starSlot == 6)
                        g.drawImage(game.star2Image, 120, 50, 20);
                    else
                    if(game.starSlot == 7)
                        g.drawImage(game.star2Image, 140, 10, 20);
                    else
                    if(game.starSlot == 8)
                        g.drawImage(game.star2Image, game.screenHeight - 12, game.screenWidth - 15, 20);
                    // a level file holds one letter per 12x12 cell of a 14-column grid
                    try {
                        // Only the first frame after a stream is opened reads bytes; once at the
                        // end, read returns -1 straight away and later frames go straight to
                        // drawing.
                        while ((game.readChar = game.levelStream.read()) != -1) {
                            if(game.readChar == 'x')
                                game.xBricks[game.cellCount] = true;
                            else if(game.readChar == 'y')
                                game.yBricks[game.cellCount] = true;
                            else if(game.readChar == 's')
                                game.sBricks[game.cellCount] = true;
                            else if(game.readChar == 'm')
                                game.mBricks[game.cellCount] = true;
                            else if(game.readChar == 'k')
                                game.kBricks[game.cellCount] = true;
                            else if(game.readChar == 'o')
                                game.oBricks[game.cellCount] = true;
                            else if(game.readChar == 'h')
                                game.hBricks[game.cellCount] = true;
                            else if(game.readChar == 'd')
                                game.dBricks[game.cellCount] = true;
                            else if(game.readChar == 'f')
                                game.fBricks[game.cellCount] = true;
                            // Every byte takes a cell index, whatever its value, so a byte
                            // matching none of the letters leaves an empty cell.
                            game.cellCount++;
                        }
                    }
                    catch(Exception e) {
                        System.out.println("Exception is here txt file");
                    }
                    // Cell i is drawn at x = (i % 14) * 12, y = (i / 14) * 12; i = 31 is column 3,
                    // row 2, at (36, 24). The spaceman's hitbox is 18 by 28 pixels starting 7
                    // right of and 2 below playerX, playerY, and most cells are tested as 12-by-12
                    // boxes.
                    for(int i = 0; i < game.cellCount; i++)
                        if(game.xBricks[i]) {
                            g.drawImage(game.brickImage, i % 14 * 12, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12, 18, 28, 12, 12))
                                game.spacemanLost = true;
                        } else
                        if(game.yBricks[i]) {
                            g.drawImage(game.barImage, i % 14 * 12, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12, 18, 28, 12, 12))
                                game.spacemanLost = true;
                        } else
                        if(game.oBricks[i]) {
                            // o bars are deadly until the key is taken; after that vOffset grows
                            // by one for each o cell each frame, so a bar of three o cells slides
                            // down three pixels per frame.
                            dg.drawImage(game.barImage, i % 14 * 12, i / 14 * 12 + game.vOffset, 20, DirectGraphics.ROTATE_90);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12 + game.vOffset, 18, 28, 12, 12) && !game.keyCollected)
                                game.spacemanLost = true;
                            if(game.keyCollected)
                                game.vOffset++;
                        } else
                        if(game.hBricks[i]) {
                            // h bars slide right one pixel per h cell per frame once the key is
                            // taken and stay deadly while moving.
                            g.drawImage(game.bar10Image, i % 14 * 12 + game.hOffset, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12 + game.hOffset, i / 14 * 12, 18, 28, 12, 12))
                                game.spacemanLost = true;
                            if(game.keyCollected)
                                game.hOffset++;
                        } else
                        if(game.sBricks[i]) {
                            // The ship is two images stacked 12 pixels apart, tested as a 36-by-24
                            // box; touching it starts the pickup once, since pickupActive then
                            // blocks a second start.
                            g.drawImage(game.ship1Image, i % 14 * 12, i / 14 * 12 + game.bobOffset, 20);
                            g.drawImage(game.spshipImage, i % 14 * 12, i / 14 * 12 + 12 + game.bobOffset, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12, 18, 28, 36, 24) && !game.pickupActive) {
                                game.pickupActive = true;
                                game.bobDown = true;
                                pickupStage = 1;
                            }
                            if(game.pickupActive) {
                                // The flame image alternates with fireFrame's parity.
                                if(fireFrame % 2 == 0)
                                    g.drawImage(game.fire1Image, i % 14 * 12 + 10, i / 14 * 12 + 12 + 9 + game.bobOffset, 20);
                                else
                                    g.drawImage(game.fire2Image, i % 14 * 12 + 10, i / 14 * 12 + 12 + 9 + game.bobOffset, 20);
                                fireFrame++;
                                if(fireFrame > 10)
                                    fireFrame = 0;
                                // shipOffScreen becomes true once the rising ship passes the top
                                // of the screen, and that unlocks the message panels.
                                if(i / 14 * 12 + game.bobOffset < 0)
                                    shipOffScreen = true;
                            }
                        } else
                        if(game.mBricks[i]) {
                            // m bars swing right and back: bounceOffset counts up to 21 and back
                            // down to 0, shared by all m cells and stepped once per m cell per
                            // frame.
                            if(!game.bounceUp) {
                                if(game.bounceOffset <= 20) {
                                    game.bounceOffset++;
                                    if(game.bounceOffset > 20)
                                        game.bounceUp = true;
                                }
                            } else
                            if(game.bounceUp) {
                                game.bounceOffset--;
                                if(game.bounceOffset <= 0)
                                    game.bounceUp = false;
                            }
                            g.drawImage(game.barImage, i % 14 * 12 + game.bounceOffset, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12 + game.bounceOffset, i / 14 * 12, 18, 28, 12, 12))
                                game.spacemanLost = true;
                        } else
                        if(game.dBricks[i]) {
                            // d bars swing downward and back the same way, using bounceCount.
                            if(!game.bounceFlag) {
                                if(game.bounceCount <= 20) {
                                    game.bounceCount++;
                                    if(game.bounceCount > 20)
                                        game.bounceFlag = true;
                                }
                            } else
                            if(game.bounceFlag) {
                                game.bounceCount--;
                                if(game.bounceCount <= 0)
                                    game.bounceFlag = false;
                            }
                            dg.drawImage(game.barImage, i % 14 * 12, i / 14 * 12 + game.bounceCount, 20, DirectGraphics.ROTATE_90);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12 + game.bounceCount, 18, 28, 12, 12))
                                game.spacemanLost = true;
                        } else
                        if(game.fBricks[i] && !game.wrongKeyHit) {
                            // Wrong key: touching it hides it and starts the panel slide. The
                            // warning is drawn only on level 13, where drawing it also clears
                            // wrongKeyHit, so the cell returns on the next frame.
                            g.drawImage(game.keyImage, i % 14 * 12, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12, 18, 28, 24, 12)) {
                                game.wrongKeyHit = true;
                                refresh = true;
                            }
                        } else
                        if(game.kBricks[i] && !game.keyCollected) {
                            // The right key: 10 points, unlocks the o and h bars and plays the
                            // collect sound.
                            g.drawImage(game.keyImage, i % 14 * 12, i / 14 * 12, 20);
                            if(game.rectCollide(g, game.playerX + 7, game.playerY + 2, i % 14 * 12, i / 14 * 12, 18, 28, 24, 12)) {
                                game.score += 10;
                                game.keyCollected = true;
                                refresh = true;
                                if(game.soundOn == 0)
                                    game.playMusic(2);
                            }
                        }

                    // While the ship climbs, bobOffset swings between -5 and 1 on top of the
                    // 10-pixel climb applied below.
                    if(game.pickupActive)
                        if(game.bobDown) {
                            game.bobOffset--;
                            if(game.bobOffset <= -5)
                                game.bobDown = false;
                        } else
                        if(!game.bobDown) {
                            game.bobOffset++;
                            if(game.bobOffset > 0)
                                game.bobDown = true;
                        }

                    // Leaving the field is a death: x below 0 or above 144, or y below 0 or above
                    // 176. The respawn point (4, 0) lies inside these limits.
                    if(game.playerX < 0)
                        game.spacemanLost = true;
                    else
                    if(game.playerX > 144)
                        game.spacemanLost = true;
                    else
                    if(game.playerY > 176)
                        game.spacemanLost = true;
                    else
                    if(game.playerY < 0)
                        game.spacemanLost = true;
                    if(!game.pickupActive) {
                        if(!game.spacemanLost) {
                            // The ship sprite cycles over 8 frames: smallShip2 for frames 0 to 2,
                            // smallShip1 for 3 and 4, smallShip3 for 5 to 7.
                            if(game.animFrame < 3)
                                g.drawImage(game.smallShip2, game.playerX, game.playerY, 20);
                            else
                            if(game.animFrame < 5)
                                g.drawImage(game.smallShip1, game.playerX, game.playerY, 20);
                            else
                            if(game.animFrame < 8)
                                g.drawImage(game.smallShip3, game.playerX, game.playerY, 20);
                            game.animFrame++;
                            if(game.animFrame >= 8)
                                game.animFrame = 0;
                        } else
                        if(game.spacemanLost) {
                            // A death takes one life on its first frame; when none are left,
                            // saveGame ends the run on the game-over screen. The explosion shows
                            // fx1 on frame 1, fx2 on 2 and 3, fx3 on 4 and 5, fx4 on 6 and 7.
                            game.deathFrame++;
                            if(game.lives > 0 && game.deathFrame == 1) {
                                game.lives--;
                                refresh = true;
                            } else
                            if(game.lives <= 0)
                                game.saveGame();
                            if(game.deathFrame < 2)
                                g.drawImage(game.fx1Image, game.playerX, game.playerY, 20);
                            else
                            if(game.deathFrame < 4)
                                g.drawImage(game.fx2Image, game.playerX, game.playerY, 20);
                            else
                            if(game.deathFrame < 6)
                                g.drawImage(game.fx3Image, game.playerX, game.playerY, 20);
                            else
                            if(game.deathFrame < 8)
                                g.drawImage(game.fx4Image, game.playerX, game.playerY, 20);
                            if(game.soundOn == 0)
                                game.playMusic(1);
                            // At frame 8 the spaceman respawns at (4, 0) with the key and the o
                            // and h offsets reset; the grid and the bouncing bars keep their
                            // state.
                            if(game.deathFrame >= 8) {
                                game.deathFrame = 0;
                                game.spacemanLost = false;
                                game.playerX = 4;
                                game.playerY = 0;
                                game.moveDir = 0;
                                game.keyCollected = false;
                                game.wrongKeyHit = false;
                                game.vOffset = 0;
                                game.hOffset = 0;
                                game.bobOffset = 0;
                                game.bobDown = false;
                                game.pickupActive = false;
                            }
                        }
                        // Panel slide: for count 1 to 20 it moves down from -18 to 2, holds for 21
                        // to 30, then rises until it is back at -18 at count 50, about 3 seconds
                        // at one paint per 60 ms.
                        if(refresh) {
                            count++;
                            if(count <= 20)
                                game.panelY++;
                            else
                            if(count > 30)
                                game.panelY--;
                            if(game.panelY <= -18) {
                                refresh = false;
                                count = 0;
                            }
                            g.drawImage(game.scorePanel, 4, game.panelY, 20);
                        }
                        if(!game.spacemanLost) {
                            // The fall speeds up with frames since the last thrust: 0 pixels for
                            // frames 1 to 6, 1 for 7 to 13, 2 for 14 to 18 and 3 after that.
                            if(!game.fallPaused) {
                                game.fallTime++;
                                if(game.fallTime <= 6)
                                    game.playerY += 0;
                                else
                                if(game.fallTime > 6 && game.fallTime <= 13)
                                    game.playerY++;
                                else
                                if(game.fallTime > 13 && game.fallTime <= 18)
                                    game.playerY += 2;
                                else
                                if(game.fallTime > 18)
                                    game.playerY += 3;
                            }
                            if(game.moveDir == 0)
                                game.jumpCount = 0;
                            if(game.moveDir == 1)
                                game.playerX--;
                            // Thrust lifts by jumpVelocity, which grows every frame the key is
                            // held, and resets fallTime, so there is no fall while thrusting.
                            if(game.moveDir == 2) {
                                game.jumpCount++;
                                game.jumpVelocity++;
                                game.playerY -= game.jumpVelocity;
                                game.fallPaused = false;
                                game.fallTime = 0;
                            }
                            if(game.moveDir == 3)
                                game.playerX++;
                            game.fallPaused = false;
                        }
                    } else
                    if(game.pickupActive) {
                        // The ship climbs 10 pixels per frame. Once it is off screen, the stage 1
                        // and stage 2 messages, chosen by lives left (4 to 5, 2 to 3, or 1), each
                        // wait for a confirm. From level 13 on no message is shown: the run is won
                        // and saveGame ends it.
                        game.pickupTimer++;
                        game.bobOffset -= 10;
                        if(shipOffScreen) {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            if(pickupStage == 1 && game.currentLevel <= 12) {
                                if(game.lives > 3 && game.lives <= 5) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 30, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("Good, now U can", game.screenWidth / 2 + 1, game.screenHeight / 2 - 17, 17);
                                    g.drawString("get back to earth!", game.screenWidth / 2 + 1, game.screenHeight / 2 + 15, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("Good, now U can", game.screenWidth / 2, game.screenHeight / 2 - 18, 17);
                                    g.drawString("get back to earth!", game.screenWidth / 2, game.screenHeight / 2 + 14, 17);
                                } else
                                if(game.lives > 1 && game.lives <= 3) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 17, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("Hopefully U won\u2019t lose ", game.screenWidth / 2 + 1, game.screenHeight / 2 - 12, 17);
                                    g.drawString("the spaceship this time!", game.screenWidth / 2 + 1, game.screenHeight / 2 + 20, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("Hopefully U won\u2019t lose ", game.screenWidth / 2, game.screenHeight / 2 - 13, 17);
                                    g.drawString("the spaceship this time!", game.screenWidth / 2, game.screenHeight / 2 + 19, 17);
                                } else
                                if(game.lives == 1) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 17, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("Please hold on to ", game.screenWidth / 2 + 1, game.screenHeight / 2 - 17, 17);
                                    g.drawString("the spaceship this time!", game.screenWidth / 2 + 1, game.screenHeight / 2 + 3, 17);
                                    g.drawString("Can\u2019t see U floating", game.screenWidth / 2 + 1, game.screenHeight / 2 + 23, 17);
                                    g.drawString("around anymore.", game.screenWidth / 2 + 1, game.screenHeight / 2 + 43, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("Please hold on to ", game.screenWidth / 2, game.screenHeight / 2 - 18, 17);
                                    g.drawString("the spaceship this time!", game.screenWidth / 2, game.screenHeight / 2 + 2, 17);
                                    g.drawString("Can\u2019t see U floating", game.screenWidth / 2, game.screenHeight / 2 + 22, 17);
                                    g.drawString("around anymore.", game.screenWidth / 2, game.screenHeight / 2 + 42, 17);
                                }
                                g.setColor(0, 0, 0);
                                g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 2, game.screenHeight - 16, 17);
                                g.setColor(255, 255, 0);
                                g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 1, game.screenHeight - 17, 17);
                            } else
                            if(pickupStage == 2 && game.currentLevel <= 12) {
                                if(game.lives > 3 && game.lives <= 5) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 30, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("WHATTTT, U lost the ", game.screenWidth / 2 + 2, game.screenHeight / 2 - 16, 17);
                                    g.drawString("spaceship again! Float", game.screenWidth / 2 + 2, game.screenHeight / 2 + 4, 17);
                                    g.drawString("around and find it !", game.screenWidth / 2 + 2, game.screenHeight / 2 + 23, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("WHATTTT, U lost the ", game.screenWidth / 2 + 1, game.screenHeight / 2 - 17, 17);
                                    g.drawString("spaceship again! Float", game.screenWidth / 2 + 1, game.screenHeight / 2 + 3, 17);
                                    g.drawString("around and find it !", game.screenWidth / 2 + 1, game.screenHeight / 2 + 22, 17);
                                } else
                                if(game.lives > 1 && game.lives <= 3) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 17, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("U decided to take a leak", game.screenWidth / 2 + 2, game.screenHeight / 2 - 16, 17);
                                    g.drawString("one more time & AGAIN", game.screenWidth / 2 + 2, game.screenHeight / 2 + 4, 17);
                                    g.drawString("forgot to put the ", game.screenWidth / 2 + 2, game.screenHeight / 2 + 24, 17);
                                    g.drawString("handbrake on! Aarrgghh!", game.screenWidth / 2 + 2, game.screenHeight / 2 + 44, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("U decided to take a leak", game.screenWidth / 2 + 1, game.screenHeight / 2 - 17, 17);
                                    g.drawString("one more time & AGAIN", game.screenWidth / 2 + 1, game.screenHeight / 2 + 3, 17);
                                    g.drawString("forgot to put the ", game.screenWidth / 2 + 1, game.screenHeight / 2 + 23, 17);
                                    g.drawString("handbrake on! Aarrgghh!", game.screenWidth / 2 + 1, game.screenHeight / 2 + 43, 17);
                                } else
                                if(game.lives == 1) {
                                    g.drawImage(game.bigPanelImage, game.screenWidth / 2, game.screenHeight / 2 - 17, 17);
                                    g.setColor(0, 0, 0);
                                    g.drawString("Anyone and Anything", game.screenWidth / 2 + 3, game.screenHeight / 2 - 15, 17);
                                    g.drawString("can get lost in space! ", game.screenWidth / 2 + 3, game.screenHeight / 2 + 5, 17);
                                    g.drawString("U sure UR spaceship is ", game.screenWidth / 2 + 2, game.screenHeight / 2 + 24, 17);
                                    g.drawString("still with U?", game.screenWidth / 2 + 2, game.screenHeight / 2 + 43, 17);
                                    g.setColor(255, 255, 0);
                                    g.drawString("Anyone and Anything", game.screenWidth / 2 + 2, game.screenHeight / 2 - 16, 17);
                                    g.drawString("can get lost in space!", game.screenWidth / 2 + 2, game.screenHeight / 2 + 4, 17);
                                    g.drawString("U sure UR spaceship is", game.screenWidth / 2 + 1, game.screenHeight / 2 + 23, 17);
                                    g.drawString("still with U?", game.screenWidth / 2 + 1, game.screenHeight / 2 + 42, 17);
                                }
                                g.setColor(0, 0, 0);
                                g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 2, game.screenHeight - 16, 17);
                                g.setColor(255, 255, 0);
                                g.drawString("Press 5 / FIRE", game.screenWidth / 2 + 1, game.screenHeight - 17, 17);
                            } else
                            if(game.currentLevel >= 13) {
                                game.gameWon = true;
                                game.saveGame();
                            }
                        }
                        // Level advance after the second confirm: 100 points, all but lives and
                        // score reset, grid cleared, currentLevel raised and its file opened, or
                        // past level 13 the run ends as won. Setting cellCount to 0 lets the next
                        // frame fill the grid from the new stream.
                        if(resetRequested) {
                            game.score += 100;
                            game.deathFrame = 0;
                            game.spacemanLost = false;
                            game.playerX = 4;
                            game.playerY = 0;
                            game.moveDir = 0;
                            game.keyCollected = false;
                            game.wrongKeyHit = false;
                            game.vOffset = 0;
                            game.hOffset = 0;
                            game.bobOffset = 0;
                            game.bobDown = false;
                            game.pickupTimer = 0;
                            game.pickupActive = false;
                            game.bounceCount = 0;
                            resetRequested = false;
                            shipOffScreen = false;
                            for(int i = 0; i < 240; i++) {
                                game.xBricks[i] = false;
                                game.yBricks[i] = false;
                                game.no[i] = false;
                                game.mBricks[i] = false;
                                game.sBricks[i] = false;
                                game.kBricks[i] = false;
                                game.oBricks[i] = false;
                                game.hBricks[i] = false;
                                game.dBricks[i] = false;
                                game.fBricks[i] = false;
                            }

                            game.currentLevel++;
                            refresh = true;
                            if(game.currentLevel < 14)
                                game.levelStream = getClass().getResourceAsStream("/a" + game.currentLevel + ".txt");
                            else
                            {
                                game.saveGame();
                                game.gameWon = true;
                            }
                            game.cellCount = 0;
                        }
                    }
                    g.setColor(255, 255, 0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // Only on level 13 does the panel show the wrong-key warning; otherwise it
                    // shows lives and score with a one-pixel black shadow. At panelY -18 this text
                    // sits above the screen.
                    if(game.currentLevel == 13 && game.wrongKeyHit) {
                        g.drawImage(game.scorePanel, 4, game.panelY, 20);
                        g.setColor(0, 0, 0);
                        g.drawString("Oops !!! Wrong Key... ", game.screenWidth / 2 + 1, game.panelY + 4, 17);
                        g.setColor(255, 255, 0);
                        g.drawString("Oops !!! Wrong Key... ", game.screenWidth / 2, game.panelY + 3, 17);
                        game.wrongKeyHit = false;
                    } else {
                        g.setColor(0, 0, 0);
                        g.drawString("Lives: " + game.lives, 16, game.panelY + 3, 20);
                        g.drawString("Score: " + game.score, game.screenWidth / 2 + 11, game.panelY + 3, 20);
                        g.setColor(255, 255, 0);
                        g.drawString("Lives: " + game.lives, 15, game.panelY + 2, 20);
                        g.drawString("Score: " + game.score, game.screenWidth / 2 + 10, game.panelY + 2, 20);
                    }
                    // frameCounter stops at 2.
                    game.frameCounter++;
                    if(game.frameCounter >= 2)
                        game.frameCounter = 2;
                } else
                if(game.levelSelectMode) {
                    // Level selector: a selectedLevel above 13 wraps to 1. The left/right keys and
                    // keys 4 and 6 step it within 1 to currentLevel, and FIRE or key 5 loads it.
                    g.drawImage(game.bgImage, 0, 0, 20);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 255, 0);
                    g.drawString("<", 20, game.screenHeight / 2, 20);
                    g.drawString(">", 150, game.screenHeight / 2, 20);
                    if(game.selectedLevel > 13)
                        game.selectedLevel = 1;
                    g.drawString("Level: " + game.selectedLevel, game.screenWidth / 2, game.screenHeight / 2, 17);
                    g.drawString("Select a Level and", game.screenWidth / 2, game.screenHeight - 35, 17);
                    g.drawString("Press 5/FIRE", game.screenWidth / 2, game.screenHeight - 20, 17);
                }
            } else {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.setColor(0, 0, 0);
                g.fillRect(0, game.screenHeight / 2 - 10, game.screenWidth, 20);
                g.setColor(255, 255, 255);
                g.drawString("PAUSED", game.screenWidth / 2, game.screenHeight / 2 - 5, 17);
            }
            // The frame overlay is drawn last, over play, the selector and the pause banner.
            g.drawImage(game.gamePanelImage, 0, 0, 20);
        }

        public final void redraw()
        {
            repaint();
        }

        /**
         * Starts play on the chosen level: clears the grid, copies currentLevel into savedLevel
         * when it is higher and below 14, switches currentLevel to the choice, opens its file and
         * resets score, lives and movement. Clearing levelSelectMode lets the next paint read the
         * file. Example: savedLevel 3, currentLevel 5 and level 2 picked leave savedLevel 5 and
         * currentLevel 2.
         */
        public final void loadLevel(int level)
        {
            for(int j = 0; j < 240; j++) {
                game.xBricks[j] = false;
                game.yBricks[j] = false;
                game.no[j] = false;
                game.mBricks[j] = false;
                game.sBricks[j] = false;
                game.kBricks[j] = false;
                game.oBricks[j] = false;
                game.hBricks[j] = false;
                game.dBricks[j] = false;
                game.fBricks[j] = false;
            }

            if(game.currentLevel > game.savedLevel && game.currentLevel < 14)
                game.savedLevel = game.currentLevel;
            game.currentLevel = level;
            game.levelStream = game.gameClass.getResourceAsStream("/a" + level + ".txt");
            game.score = 0;
            game.deathFrame = 0;
            game.spacemanLost = false;
            game.playerX = 4;
            game.playerY = 0;
            game.moveDir = 0;
            game.keyCollected = false;
            game.wrongKeyHit = false;
            game.vOffset = 0;
            game.hOffset = 0;
            game.bobOffset = 0;
            game.bobDown = false;
            game.pickupActive = false;
            game.lives = 5;
            game.playerY = 0;
            game.readChar = 0;
            game.cellCount = 0;
            game.keyCollected = false;
            game.bounceOffset = 0;
            game.jumpCount = 0;
            game.vOffset = 0;
            game.hOffset = 0;
            game.moveDir = 0;
            game.bobOffset = 0;
            game.bobDown = false;
            game.pickupTimer = 0;
            game.bounceFlag = false;
            game.bounceCount = 0;
            game.wrongKeyHit = false;
            game.jumpVelocity = 0;
            game.fallTime = 0;
            game.fallPaused = false;
            game.levelSelectMode = false;
        }

        /**
         * Game actions and number keys both steer, and left and right also step the selector.
         * Example: with currentLevel 4 and selectedLevel 4, RIGHT gives 5, which exceeds 4 and
         * wraps to 1; LEFT from 1 gives 0 and wraps to 4.
         */
        public final void keyPressed(int i)
        {
            switch(getGameAction(i)) {
            case UP:
                if(!game.paused && !game.spacemanLost) {
                    game.fallPaused = true;
                    game.moveDir = 2;
                }
                break;

            case RIGHT:
                if(!game.paused) {
                    if(!game.spacemanLost)
                        game.moveDir = 3;
                    if(game.levelSelectMode) {
                        if(game.currentLevel >= game.selectedLevel)
                            game.selectedLevel++;
                        if(game.selectedLevel > game.currentLevel)
                            game.selectedLevel = 1;
                    }
                }
                break;

            case LEFT:
                if(!game.paused) {
                    if(!game.spacemanLost)
                        game.moveDir = 1;
                    if(game.levelSelectMode) {
                        if(game.selectedLevel <= game.currentLevel)
                            game.selectedLevel--;
                        if(game.selectedLevel < 1)
                            game.selectedLevel = game.currentLevel;
                    }
                }
                break;

            case DOWN:
                break;

            // Each press moves the pickup messages one stage: from stage 1 to 2, then from stage 2
            // it requests the level advance.
            case FIRE:
                if(!game.paused) {
                    if(game.levelSelectMode)
                        loadLevel(game.selectedLevel);
                    if(pickupStage == 1) {
                        pickupStage = 2;
                        break;
                    }
                    if(pickupStage == 2) {
                        pickupStage = 0;
                        resetRequested = true;
                    }
                }
                break;

            default:
                if(i == KEY_NUM5) {
                    if(game.levelSelectMode)
                        loadLevel(game.selectedLevel);
                    if(pickupStage == 1)
                        pickupStage = 2;
                    else
                    if(pickupStage == 2) {
                        pickupStage = 0;
                        resetRequested = true;
                    }
                }
                if(i == KEY_NUM2 && !game.spacemanLost) {
                    game.fallPaused = true;
                    game.moveDir = 2;
                }
                if(i == KEY_NUM4) {
                    if(!game.spacemanLost)
                        game.moveDir = 1;
                    if(game.levelSelectMode) {
                        if(game.selectedLevel <= game.currentLevel)
                            game.selectedLevel--;
                        if(game.selectedLevel < 1)
                            game.selectedLevel = game.currentLevel;
                    }
                }
                if(i == KEY_NUM6) {
                    if(!game.spacemanLost)
                        game.moveDir = 3;
                    if(game.levelSelectMode) {
                        if(game.currentLevel >= game.selectedLevel)
                            game.selectedLevel++;
                        if(game.selectedLevel > game.currentLevel)
                            game.selectedLevel = 1;
                    }
                }
                // The left soft key leaves play for the in-game menu (state 9) when continueFlag
                // is set, which every playing frame does, else for the main menu. gameState
                // changes before the display, so FrameTimerTask stops repainting play.
                if(i == -6 && !game.paused) {
                    game.frameCounter = 0;
                    if(game.continueFlag == 1)
                        game.gameState = 9;
                    else
                        game.gameState = 2;
                    game.menuCursor = 1;
                    game.display.setCurrent(game.gameCanvas);
                }
                // The right soft key toggles pause and repaints at once instead of waiting for the
                // next tick.
                if(i == -7) {
                    game.paused = !game.paused;
                    repaint();
                }
                break;
            }
        }

        /**
         * Releasing UP ends thrust and resets its speed; left and right releases leave the drift
         * direction as it is.
         */
        public final void keyReleased(int i)
        {
            switch(getGameAction(i)) {
            case LEFT:
                break;

            case RIGHT:
                break;

            case UP:
                if(!game.paused) {
                    game.moveDir = 0;
                    game.jumpVelocity = 0;
                }
                break;

            case DOWN:
                break;

            // The reset that FIRE asked for runs on the next frame, even after a quick tap.
            case FIRE:
                break;

            default:
                break;
            }
        }
    }

    /**
     * Sends a name and score to the score server. begin fills the form and adds OK; OK or Try
     * Again arms waitTicks, and FrameTimerTask (state 15) calls tick every 60 ms until submit
     * runs. Success returns to the main menu, failure offers Try Again, and Cancel returns at any
     * time.
     */
    final class SubmitScoreForm extends Form
        implements CommandListener
    {

        private Command okCommand;
        private Command cancelCommand;
        private Command retryCommand;
        private int points;
        private String name;
        public int waitTicks;
        /**
         * Only the first OK or Try Again press of a round starts a submission; a failure resets it
         * to 0 so Try Again works once more.
         */
        private int attempts;
        private final TheLostSpaceman_N60 game;

        /**
         * waitTicks stays 0 until armed; from 1 it counts up each tick, reaches 10 nine ticks
         * later (about 540 ms, so the wait text appears first) and moves past it, so each arming
         * sends once.
         */
        public final void tick()
        {
            if(waitTicks > 0)
                waitTicks++;
            if(waitTicks == 10)
                submit();
        }

        // percent-encodes reserved characters so the name stays a single query value
        private String encode(String s)
        {
            // ASCII characters other than letters, digits and '_' become '%' and two hex digits:
            // '&' (0x26) gives ch >> 4 = 2 and ch & 0xF = 6, so "%26". Characters at 0x80 or above
            // pass through unchanged.
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if(ch < 0x80 && !((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_'))
                    sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 0xF));
                else
                    sb.append(ch);
            }
            return sb.toString();
        }

        public final void submit()
        {
            try
            {
                // Spaces become '_' before encoding, so "A B" is sent as A_B; the score goes as a
                // plain decimal number.
                String s = "http://" + game.scoreServer() + "/wapsite/SubmitScore.asp?game=Temp60&name=" + encode(name.replace(' ', '_')) + "&score=" + points + "&series=60";
                HttpConnection httpconnection = (HttpConnection)Connector.open(s);
                int status = httpconnection.getResponseCode();
                httpconnection.close();
                // An error status fails like a lost connection, so Try Again is offered.
                if(status != HttpConnection.HTTP_OK)
                    throw new Exception("HTTP " + status);
                // Success: the form is emptied, OK and Try Again are removed and the main menu
                // returns.
                for(; size() > 0; delete(size() - 1));
                removeCommand(okCommand);
                removeCommand(retryCommand);
                game.gameState = 2;
                game.display.setCurrent(game.gameCanvas);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Failure: OK gives way to Try Again and the form shows only the failure line.
                removeCommand(okCommand);
                addCommand(retryCommand);
                for(; size() >= 1; delete(size() - 1));
                attempts = 0;
                append("Connection Failed\n");
            }
        }

        public final void commandAction(Command command, Displayable displayable)
        {
            if(command == cancelCommand)
            {
                for(; size() > 0; delete(size() - 1));
                removeCommand(okCommand);
                removeCommand(retryCommand);
                game.gameState = 2;
                game.display.setCurrent(game.gameCanvas);
                attempts = 0;
            } else
            if(command == okCommand)
            {
                attempts++;
                if(attempts == 1)
                {
                    waitTicks = 1;
                    append("Submiting your score please wait...");
                }
            } else
            if(command == retryCommand)
            {
                attempts++;
                if(attempts == 1)
                {
                    waitTicks = 1;
                    // Keeps the failure line and adds the wait message below it.
                    for(; size() > 1; delete(size() - 1));
                    append("Submiting your score please wait...");
                }
            }
        }

        /**
         * Must run before the form is shown: it stores score and name, resets both counters, shows
         * them and adds OK.
         */
        public final void begin(int i, String s)
        {
            points = i;
            waitTicks = 0;
            attempts = 0;
            name = s;
            append("Name " + s + "\nScore " + i + "\n");
            addCommand(okCommand);
        }

        SubmitScoreForm()
        {
            super("Submit Points");
            game = TheLostSpaceman_N60.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            retryCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancelCommand);
            setCommandListener(this);
        }
    }

    /**
     * Collects a name for the local top-score table. OK with a non-empty name puts score and name
     * into slot 5, sorts all six entries, saves the rebuilt table through AgencyStore, then goes
     * to online submission or the main menu depending on nameEntryShown. Cancel returns to the
     * main menu without storing.
     */
    final class NameEntryForm extends Form
        implements CommandListener
    {

        private Command cancelCommand;
        private Command okCommand;
        private final TheLostSpaceman_N60 game;

        public final void commandAction(Command c, Displayable s)
        {
            if(c == okCommand) {
                if(game.nameField.getString().length() != 0) {
                    game.playerName = game.nameField.getString();
                    // Slot 5 takes the new entry; the delimiter characters are then turned into
                    // '_', so "a#b" is stored as "a_b".
                    game.playerScores[5] = game.score;
                    game.playerNames[5] = game.playerName;
                    // A delimiter of the stored table would shift loadScoreTable's fields, so the
                    // table keeps '_' in its place.
                    for(int k = 0; k < 11; k++)
                        game.playerNames[5] = game.playerNames[5].replace("@/*~^()!#%&".charAt(k), '_');
                    // Sorting after filling slot 5 puts the new entry at its rank and leaves the
                    // lowest of the six in slot 5, off the shown list. Example: top five 50, 40,
                    // 30, 20, 10 and a new 35 give 50, 40, 35, 30, 20, with 10 in slot 5.
                    game.sortScores();
                    // This builds the same delimiter layout that loadScoreTable parses:
                    // name0@s0/name1*s1~name2^s2(name3)s3!name4#s4%name5&s5. Both must change
                    // together.
                    game.scoreTable = game.playerNames[0] + "@" + game.playerScores[0] + "/" + game.playerNames[1] + "*" + game.playerScores[1] + "~" + game.playerNames[2] + "^" + game.playerScores[2] + "(" + game.playerNames[3] + ")" + game.playerScores[3] + "!" + game.playerNames[4] + "#" + game.playerScores[4] + "%" + game.playerNames[5] + "&" + game.playerScores[5];
                    AgencyStore.saveText(game.scoreTable);
                    System.out.println("store " + game.scoreTable);
                    game.frameCounter = 0;
                    game.actionPending = 0;
                    game.playAgainFlag = 1;
                    if(game.nameEntryShown) {
                        game.gameState = 15;
                        game.submitForm = game.new SubmitScoreForm();
                        game.submitForm.begin(game.score, game.playerName);
                        game.display.setCurrent(game.submitForm);
                    } else {
                        game.gameState = 2;
                        game.display.setCurrent(game.gameCanvas);
                    }
                }
            } else
            if(c == cancelCommand) {
                game.gameState = 2;
                game.display.setCurrent(game.gameCanvas);
            }
        }

        NameEntryForm()
        {
            super("Enter Your Name");
            game = TheLostSpaceman_N60.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            // Names are limited to 7 characters; the field is kept in the outer nameField, which
            // commandAction reads.
            nameField = new TextField("Your name:", "", 7, TextField.ANY);
            addCommand(okCommand);
            addCommand(cancelCommand);
            append(nameField);
            setCommandListener(this);
        }
    }

    /**
     * Fetches and shows the online top 10. The opener sets state 1; FrameTimerTask (state 16)
     * calls tick every 60 ms, which adds the wait message at 1 and calls fetch at 10. parse fills
     * the form and sets state 0, which stops the count. A failed fetch shows errorAlert and
     * returns to the main menu.
     */
    final class HallOfFameForm extends Form
        implements CommandListener
    {

        private String[][] scores;
        private String rawData;
        private Command backCommand;
        private Alert errorAlert;
        int state;
        private final TheLostSpaceman_N60 game;

        public final void tick()
        {
            if(state == 10)
                fetch();
            if(state == 1)
                append("Please wait while retrieving online scores...");
            // The count goes on only above 0, so fetch runs once per opening.
            if(state > 0)
                state++;
        }

        /**
         * Reads the reply as one character per byte, by the content length when the server sends
         * one and otherwise until the stream ends, then parses it. Any exception here shows the
         * alert and leaves the form empty.
         */
        public final void fetch()
        {
            try
            {
                // Room for 11 rows of name and score.
                scores = new String[11][2];
                rawData = "";
                String s = "http://" + game.scoreServer() + "/wapsite/ShowScore.asp?game=Temp60&series=60&top=10";
                HttpConnection httpconnection = (HttpConnection)Connector.open(s);
                InputStream inputstream = httpconnection.openInputStream();
                httpconnection.getType();
                int length = (int)httpconnection.getLength();
                httpconnection.getResponseCode();
                if(length > 0)
                {
                    byte buffer[] = new byte[length];
                    // The reply may arrive in pieces, so reading goes on until the buffer is full.
                    (new DataInputStream(inputstream)).readFully(buffer);
                    for(int l = 0; l < buffer.length; l++)
                        rawData = rawData + (char)buffer[l];

                } else
                {
                    int read;
                    while((read = inputstream.read()) != -1)
                        rawData = rawData + (char)read;
                }
                inputstream.close();
                httpconnection.close();
                parse();
            }
            catch(Exception e)
            {
                game.gameState = 2;
                game.display.setCurrent(errorAlert, game.gameCanvas);
                for(; size() > 0; delete(size() - 1));
                e.printStackTrace();
            }
        }

        // the server separates names and scores with "~~"
        private final void parse()
        {
            // Fields alternate name and score, and after a score a new row starts. Example:
            // "AA~~50~~BB~~40" gives rows {"AA", "50"} and {"BB", "40"}. delete(0) first removes
            // the wait message.
            try
            {
                delete(0);
                int i = 0;
                int j = 0;
                scores[0][0] = "";
                for(int k = 0; k < rawData.length(); k++)
                    if(rawData.charAt(k) == '~' && rawData.charAt(k + 1) == '~')
                    {
                        if(j == 1)
                        {
                            i++;
                            j = 0;
                        } else
                        {
                            j++;
                        }
                        scores[i][j] = "";
                        k++;
                    } else
                    {
                        scores[i][j] = scores[i][j] + rawData.charAt(k);
                    }

                try
                {
                    for(; size() > 0; delete(size() - 1));
                    append("Top 10 scores\n");
                    // Lists the first 10 rows, numbered from 1, skipping rows with no name field
                    // and rows whose name is empty while the score reads "null".
                    for(int l = 0; l < 10; l++)
                        if(scores[l][0] != null && (scores[l][0].length() != 0 || !"null".equals(scores[l][1])))
                            append((l + 1) + ". " + scores[l][0] + " - " + scores[l][1] + "\n");

                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                // Back appears only after a successful parse; state 0 stops tick's count.
                addCommand(backCommand);
                state = 0;
                return;
            }
            catch(Exception e)
            {
                return;
            }
        }

        /**
         * Back also clears actionPending, which the soft key or key 1 raised when this form was
         * opened, so the main menu does not act on that old press.
         */
        public final void commandAction(Command command, Displayable displayable)
        {
            if(command == backCommand)
            {
                game.gameState = 2;
                game.actionPending = 0;
                game.display.setCurrent(game.gameCanvas);
                for(; size() > 0; delete(size() - 1));
                removeCommand(backCommand);
            }
        }

        HallOfFameForm()
        {
            super("Hall of fame");
            game = TheLostSpaceman_N60.this;
            backCommand = new Command("Back", Command.BACK, 1);
            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retrieve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            // The error alert stays up for 3 seconds before the main menu shows.
            errorAlert.setTimeout(3000);
            setCommandListener(this);
        }
    }

    /**
     * Runs every 60 ms on the Timer thread and gives each frame to one screen by gameState: play
     * repaint in 10, submission in 15, hall of fame in 16, the menu canvas otherwise. States 15
     * and 16 rely on submitForm and hallForm having been created by the code that set them.
     */
    private final class FrameTimerTask extends TimerTask {

        private final TheLostSpaceman_N60 game;

        public final void run()
        {
            if(game.gameState == 10)
                game.levelCanvas.redraw();
            else
            if(game.gameState == 15)
                game.submitForm.tick();
            else
            if(game.gameState == 16)
                game.hallForm.tick();
            else
                game.gameCanvas.tickFrame();
        }

        FrameTimerTask(TheLostSpaceman_N60 midlet)
        {
            game = midlet;
        }
    }

}
