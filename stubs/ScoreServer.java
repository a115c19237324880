// Stand-in for the game's online score server, which can't be had: it answers the two requests
// that SubmitScoreForm.submit and HallOfFameForm.fetch send, keeping the scores in memory.
// Run it with: java -cp target/classes ScoreServer [port]   (port 8060 unless given)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** Each game and series ("game/series") keeps its own entries, {name, score}. */
    private final Map<String, List<String[]>> tables = new HashMap<String, List<String[]>>();

    public static HttpServer start(int port) throws IOException {
        final ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wapsite/SubmitScore.asp", exchange -> {
            Map<String, String> query = query(exchange);
            // the game sends spaces in the name as '_'
            scores.table(query).add(new String[] {query.get("name").replace('_', ' '), query.get("score")});
            reply(exchange, "OK");
        });
        server.createContext("/wapsite/ShowScore.asp", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, scores.top(scores.table(query), Integer.parseInt(query.get("top"))));
        });
        server.start();
        return server;
    }

    private synchronized List<String[]> table(Map<String, String> query) {
        String key = query.get("game") + "/" + query.get("series");
        if (!tables.containsKey(key))
            tables.put(key, new ArrayList<String[]>());
        return tables.get(key);
    }

    /**
     * The n best entries, best first, as name~~score~~name~~score... Rows past the stored entries
     * are sent as an empty name and the score "null", which the game's list leaves out.
     */
    private synchronized String top(List<String[]> table, int n) {
        List<String[]> best = new ArrayList<String[]>(table);
        Collections.sort(best, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return Integer.parseInt(b[1]) - Integer.parseInt(a[1]);
            }
        });
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String[] entry = i < best.size() ? best.get(i) : new String[] {"", "null"};
            out.append(i == 0 ? "" : "~~").append(entry[0]).append("~~").append(entry[1]);
        }
        return out.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8060);
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/wapsite/");
    }
}
