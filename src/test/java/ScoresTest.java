/*
 * Checks the score flow after a game over: the local top table, sending a score to the server,
 * retrying after a failed connection, and fetching the Hall of Fame list. Server calls go to a
 * ScoreServer or a raw HttpServer on loopback. A port from freePort with nothing bound to it is
 * used to make connections fail. The last test calls the table parsing, sorting and URL encoding
 * directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

public class ScoresTest {
    /**
     * Set by tests that run a server and stopped after each test, so the next test can bind its
     * own; it stays null when a test runs none.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    /**
     * Binding port 0 lets the system pick an unused port, which is closed at once, so a connection
     * to it fails until a server is started there.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static String get(int port, String path) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + port + "/wapsite/" + path).openStream();
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body; an empty body makes hasNext false and gives "".
        Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = body.hasNext() ? body.next() : "";
        in.close();
        return text;
    }

    /** A game over with points, at the submit prompt: level 8's key lies at the start, then five crashes. */
    private static TheLostSpaceman_N60 gameOverWithPoints(int port) throws Exception {
        Phone.start("127.0.0.1:" + port);
        // Level 8 needs a stored level of 8, and restartWithLevel needs the emulator that
        // Phone.start creates.
        final TheLostSpaceman_N60 game = Phone.restartWithLevel(8);
        Phone.playLevel(8);
        Phone.waitUntil("the key", () -> game.keyCollected);
        Phone.crashUntilGameOver();
        // SELECT on the game-over screen leads to the submit prompt, gameState 14.
        Phone.press("SELECT");
        Phone.waitUntil("the submit prompt", () -> game.gameState == 14);
        assertTrue(game.score > 0);
        return game;
    }

    private static String text(Form form, int item) {
        return ((StringItem) form.get(item)).getText();
    }

    @Test
    public void submitKeepsTheScoreLocallyAndSendsItToTheServer() throws Exception {
        server = ScoreServer.start(0);
        int port = server.getAddress().getPort();
        final TheLostSpaceman_N60 game = gameOverWithPoints(port);
        int score = game.score;
        Phone.press("SOFT1");
        Phone.waitUntil("name entry", () -> game.display.getCurrent() == game.nameForm);
        Phone.press("SOFT2");
        // SOFT2 with an empty name keeps nameForm on screen.
        assertSame("an empty name is ignored", game.nameForm, game.display.getCurrent());
        game.nameField.setString("Ann Lee");
        Phone.press("SOFT2");
        Phone.waitUntil("the submit form", () -> game.display.getCurrent() == game.submitForm);
        Phone.press("SOFT2");
        Phone.waitUntil("the main menu", () -> game.display.getCurrent() == game.gameCanvas && game.gameState == 2);
        // With one entry stored, a request for the top 2 pads the second row as an empty name and
        // the score "null".
        assertEquals("Ann Lee~~" + score + "~~~~null", get(port, "ShowScore.asp?game=Temp60&series=60&top=2"));

        // The restart reads the local table back, so Top Score (item 5) lists the submitted name
        // and score first.
        final TheLostSpaceman_N60 next = Phone.restart();
        Phone.press("SELECT");
        Phone.choose(5);
        Phone.waitUntil("Top Score", () -> next.gameState == 5);
        assertEquals("Ann Lee", next.playerNames[0]);
        assertEquals(score, next.playerScores[0]);
    }

    @Test
    public void aFailedSubmitShowsConnectionFailedAndTryAgainSendsAgain() throws Exception {
        int port = freePort();
        final TheLostSpaceman_N60 game = gameOverWithPoints(port);
        // Key 1 at the prompt opens name entry, just as SOFT1 does in the test above.
        Phone.press("1");
        Phone.waitUntil("name entry", () -> game.display.getCurrent() == game.nameForm);
        game.nameField.setString("Bo");
        Phone.press("SOFT2");
        Phone.waitUntil("the submit form", () -> game.display.getCurrent() == game.submitForm);
        Phone.press("SOFT2");
        // With nothing on the port the submit form is cut down to one item, the Connection Failed
        // text.
        Phone.waitUntil("Connection Failed", () -> game.submitForm.size() == 1 && text(game.submitForm, 0).startsWith("Connection Failed"));
        server = ScoreServer.start(port);
        // Once a server is bound to the same port, SOFT2 sends the score again and returns to the
        // menu, and the server then holds one entry.
        Phone.press("SOFT2");
        Phone.waitUntil("the main menu", () -> game.display.getCurrent() == game.gameCanvas);
        assertEquals("Bo~~" + game.score, get(port, "ShowScore.asp?game=Temp60&series=60&top=1"));
    }

    @Test
    public void noOffersNameEntryOnlyForAScoreThatBeatsTheTopFive() throws Exception {
        final TheLostSpaceman_N60 game = gameOverWithPoints(freePort());
        // Even when the answer is No, a score that beats the top five still goes to name entry and
        // is stored locally, but it is not sent.
        Phone.press("SOFT2");
        Phone.waitUntil("name entry", () -> game.display.getCurrent() == game.nameForm);
        game.nameField.setString("Cy");
        Phone.press("SOFT2");
        Phone.waitUntil("the main menu, with no submit", () -> game.display.getCurrent() == game.gameCanvas && game.gameState == 2);
        assertEquals("Cy", game.playerNames[0]);

        final TheLostSpaceman_N60 scoreless = Phone.start("127.0.0.1:" + freePort());
        Phone.playLevel(1);
        Phone.crashUntilGameOver();
        Phone.press("SELECT");
        Phone.waitUntil("the submit prompt", () -> scoreless.gameState == 14);
        // A game over on level 1 with five crashes earns no points, so pressing 3 at the prompt
        // goes straight to the main menu without name entry.
        Phone.press("3");
        Phone.waitUntil("the main menu", () -> scoreless.gameState == 2);
        assertSame(scoreless.gameCanvas, scoreless.display.getCurrent());
    }

    /**
     * Item 6 shows the Hall of Fame page (gameState 6), and SOFT1 starts the fetch.
     */
    private static void openHallOfFame(final TheLostSpaceman_N60 game) {
        Phone.press("SELECT");
        Phone.choose(6);
        Phone.waitUntil("the Hall of Fame page", () -> game.gameState == 6);
        Phone.press("SOFT1");
    }

    @Test
    public void hallOfFameListsTheServersBestScoresInOrder() throws Exception {
        server = ScoreServer.start(0);
        int port = server.getAddress().getPort();
        get(port, "SubmitScore.asp?game=Temp60&name=Bo&score=300&series=60");
        get(port, "SubmitScore.asp?game=Temp60&name=Cy_Dee&score=120&series=60");
        get(port, "SubmitScore.asp?game=Temp60&name=Di&score=450&series=60");
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:" + port);
        openHallOfFame(game);
        Phone.waitUntil("the online list", () -> game.hallForm.size() > 0 && text(game.hallForm, 0).startsWith("Top 10 scores"));
        // One header and three rows: the padded rows are left out, the scores come best first, and
        // the '_' in the submitted name comes back as a space.
        assertEquals(4, game.hallForm.size());
        assertEquals("1. Di - 450\n", text(game.hallForm, 1));
        assertEquals("2. Bo - 300\n", text(game.hallForm, 2));
        assertEquals("3. Cy Dee - 120\n", text(game.hallForm, 3));
        Phone.press("SOFT1");
        Phone.waitUntil("Back to the menu", () -> game.display.getCurrent() == game.gameCanvas && game.gameState == 2);
    }

    @Test
    public void hallOfFameReadsAReplyThatArrivesInTwoPieces() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wapsite/ShowScore.asp", exchange -> {
            byte[] body = "Di~~450~~Bo~~300".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            // The 16-byte body is sent as 8 bytes, a pause of about five frames, then the other 8,
            // so the split falls in the middle of a separator.
            out.write(body, 0, 8);
            out.flush();
            Phone.frames(5);
            out.write(body, 8, body.length - 8);
            out.close();
        });
        server.start();
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:" + server.getAddress().getPort());
        openHallOfFame(game);
        Phone.waitUntil("the online list", () -> game.hallForm.size() > 0 && text(game.hallForm, 0).startsWith("Top 10 scores"));
        // A full list of two rows shows the reader waited for the second piece.
        assertEquals(3, game.hallForm.size());
        assertEquals("1. Di - 450\n", text(game.hallForm, 1));
        assertEquals("2. Bo - 300\n", text(game.hallForm, 2));
    }

    @Test
    public void hallOfFameWithNoServerShowsConnectionErrorOverTheMenu() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:" + freePort());
        openHallOfFame(game);
        // With nothing on the port, an Alert titled Connection Error appears, gameState stays at
        // the menu's 2, and gameCanvas returns after the alert.
        Phone.waitUntil("the error alert", () -> game.display.getCurrent() instanceof Alert);
        assertEquals("Connection Error", game.display.getCurrent().getTitle());
        assertEquals(2, game.gameState);
        Phone.waitUntil("the menu after the alert", () -> game.display.getCurrent() == game.gameCanvas);
    }

    @Test
    public void theSettingsTextReadsBackAndScoresSortAndNamesAreEscaped() throws Exception {
        final TheLostSpaceman_N60 game = Phone.start("127.0.0.1:1");
        // Six slots hold the table, so entering 35 pushes out the 0. The result, 40, 35, 30, 30,
        // 20, 10, is what loadScoreTable reads back from scoreTable.
        game.playerScores = new int[] {40, 30, 30, 20, 10, 0};
        game.score = 35;
        game.display.setCurrent(game.nameForm = game.new NameEntryForm());
        Phone.waitUntil("name entry", () -> game.display.getCurrent() == game.nameForm);
        game.nameField.setString("Eve");
        Phone.press("SOFT2");
        Phone.waitUntil("the main menu", () -> game.gameState == 2);
        String[] names = game.playerNames.clone();
        game.playerNames = new String[6];
        game.playerScores = new int[6];
        game.loadScoreTable(game.scoreTable);
        assertArrayEquals(names, game.playerNames);
        assertArrayEquals(new int[] {40, 35, 30, 30, 20, 10}, game.playerScores);
        assertEquals("Eve", game.playerNames[1]);

        // a score that is no number stops the parse there
        game.loadScoreTable("Al@5/Bo*x~Cy^3(Di)2!Ed#1%Fy&0");
        assertEquals("Bo", game.playerNames[1]);
        assertEquals(35, game.playerScores[1]);
        assertEquals(names[2], game.playerNames[2]);

        // ties keep their order
        game.playerNames = new String[] {"a", "b", "c", "d", "e", "f"};
        game.playerScores = new int[] {5, 30, 10, 30, 0, 20};
        game.sortScores();
        // A descending sort that keeps ties in order: b stays before d, both at 30.
        assertArrayEquals(new String[] {"b", "d", "f", "c", "a", "e"}, game.playerNames);
        assertArrayEquals(new int[] {30, 30, 20, 10, 5, 0}, game.playerScores);

        // encode is private, so it is reached by reflection on a fresh SubmitScoreForm.
        Method encode = TheLostSpaceman_N60.SubmitScoreForm.class.getDeclaredMethod("encode", String.class);
        encode.setAccessible(true);
        Object form = game.new SubmitScoreForm();
        // Letters, digits and '_' pass through unchanged.
        assertEquals("Ann_Lee9", encode.invoke(form, "Ann_Lee9"));
        // Characters such as '&', '=', '%', space and '~' become '%' and two upper-case hex
        // digits.
        assertEquals("a%26b%3Dc%25d%20e%7E", encode.invoke(form, "a&b=c%d e~"));
        // A non-ASCII character passes through unencoded.
        assertEquals("\u00e9", encode.invoke(form, "\u00e9"));
    }
}
