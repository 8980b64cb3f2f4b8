// Stand-in for the vendor's stats server (stats.vendor.example/mobile/action_report.php and recom_report.php):
// a small local HTTP server that keeps each posted report and answers {"result":1} or {"result":0}.
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsServer {

    private HttpServer server;
    private final List<String> receivedReports = new ArrayList<String>();

    private StatsServer() { }

    /** Starts a server on 127.0.0.1 at any free port. */
    public static StatsServer start() throws IOException {
        final StatsServer stats = new StatsServer();
        stats.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stats.server.createContext("/mobile/action_report.php", exchange -> stats.handle(exchange, true));
        stats.server.createContext("/mobile/recom_report.php", exchange -> stats.handle(exchange, false));
        stats.server.start();
        return stats;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The raw "report" field of each POST that had one, in the order received. */
    public List<String> getReceivedReports() {
        synchronized (receivedReports) {
            return new ArrayList<String>(receivedReports);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean actionReport) throws IOException {
        String report = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "report".equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
                report = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        if (report != null) {
            synchronized (receivedReports) { receivedReports.add(report); }
        }
        boolean ok = report != null && (actionReport ? isValidActionReport(report) : isValidRecomReport(report));
        byte[] answer = ("{\"result\":" + (ok ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** {"report":{"actions":[...]}} with a non-empty array whose entries all have Method, Action and Package. */
    private static boolean isValidActionReport(String report) {
        try {
            JSONArray actions = new JSONObject(report).getJSONObject("report").getJSONArray("actions");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject a = actions.optJSONObject(i);
                if (a == null || !a.has("Method") || !a.has("Action") || !a.has("Package")) return false;
            }
            return actions.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /** {"report":{...}} whose object has Method. */
    private static boolean isValidRecomReport(String report) {
        JSONObject inner = null;
        try { inner = new JSONObject(report).optJSONObject("report"); } catch (JSONException ignored) { }
        return inner != null && inner.has("Method");
    }
}
