/*
 * Stand-in for the maker's community statistics server (api.example / log.example), which can't be
 * had. It answers the three calls the app makes (app.batterystats.BatteryStatsApi, VersionLogger):
 *   /save        stores one calibration result (device, app user id, test, duration, consumption)
 *   /load        answers, for the asking device model, the average time a full battery lasts in
 *                each test (duration / consumption, in ms) and how many users sent results for it
 *   /logandroid  takes the install/update ping and counts it
 * Results are kept in memory and, when a data file is given, appended to it and read back on start.
 *
 * Start:  java stubs/src/main/java/statsserver/StatsServer.java PORT [DATA_FILE]
 * and run the app with -Dbattery.stats.server=http://localhost:PORT (BatteryStatsApi.SERVER_PROPERTY).
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each handler decodes the raw query string into a map in which a later duplicate key overwrites
 * an earlier one, and then answers with HTTP 200, so errors show up only in the JSON status field.
 * The result list and ping counters are shared across requests and read or changed only under the
 * instance lock. Results from the data file are read in the constructor before any context is
 * registered, so /load sees them as soon as start is called.
 */
public class StatsServer {

    /** Test names as the app sends them, with the JSON key stems the app reads. */
    private static final String[][] TESTS = {
            {"music", "Music", "music"},
            {"video", "Video", "video"},
            {"internet_wifi", "InternetWifi", "internet_wifi"},
            {"internet_mobile", "InternetMobile", "internet_mobile"},
    };

    /** One stored /save call. */
    static class Result {
        String manufacturer;
        String model;
        String uid;
        String test;
        long duration;
        double consumption;
        int fake;

        String toLine() {
            return String.join("\t", manufacturer, model, uid, test, "" + duration,
                    String.format(Locale.US, "%.3f", consumption), "" + fake);
        }

        static Result fromLine(String line) {
            String[] f = line.split("\t", -1);
            Result r = new Result();
            r.manufacturer = f[0];
            r.model = f[1];
            r.uid = f[2];
            r.test = f[3];
            r.duration = Long.parseLong(f[4]);
            r.consumption = Double.parseDouble(f[5]);
            r.fake = Integer.parseInt(f[6]);
            return r;
        }
    }

    private final HttpServer server;
    private final File dataFile;
    private final List<Result> results = new ArrayList<>();
    private int installPings;
    private int updatePings;

    public StatsServer(InetSocketAddress address, File dataFile) throws IOException {
        this.dataFile = dataFile;
        if (dataFile != null && dataFile.exists()) {
            for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) results.add(Result.fromLine(line));
            }
        }
        server = HttpServer.create(address, 0);
        server.createContext("/save", this::handleSave);
        server.createContext("/load", this::handleLoad);
        server.createContext("/logandroid", this::handlePing);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized int getResultCount() {
        return results.size();
    }

    public synchronized int getPingCount(boolean update) {
        return update ? updatePings : installPings;
    }

    private void handleSave(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange);
        Result r = new Result();
        r.manufacturer = q.getOrDefault("b", "");
        r.model = q.getOrDefault("d", "");
        r.uid = q.getOrDefault("uid", "");
        r.test = q.get("test");
        try {
            r.duration = Long.parseLong(q.get("duration"));
            r.consumption = Double.parseDouble(q.get("consumption"));
            r.fake = Integer.parseInt(q.getOrDefault("fake", "0"));
        } catch (RuntimeException e) {
            reply(exchange, 200, "{\"status\":\"ERROR\"}");
            return;
        }
        if (testIndex(r.test) < 0 || r.duration <= 0 || r.consumption <= 0 || r.model.isEmpty() || r.uid.isEmpty()) {
            reply(exchange, 200, "{\"status\":\"ERROR\"}");
            return;
        }
        synchronized (this) {
            results.add(r);
            if (dataFile != null) {
                try (FileWriter w = new FileWriter(dataFile, StandardCharsets.UTF_8, true)) {
                    w.write(r.toLine() + "\n");
                }
            }
        }
        reply(exchange, 200, "{\"status\":\"OK\"}");
    }

    /**
     * Averages over the stored results of the same manufacturer and model whose fake flag matches
     * the request: a full battery lasts duration / consumption ms in each result.
     */
    private void handleLoad(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange);
        String manufacturer = q.getOrDefault("b", "");
        String model = q.getOrDefault("d", "");
        int fake;
        try {
            fake = Integer.parseInt(q.getOrDefault("fake", "0"));
        } catch (NumberFormatException e) {
            fake = 0;
        }
        double[] sums = new double[TESTS.length];
        int[] counts = new int[TESTS.length];
        List<Set<String>> users = new ArrayList<>();
        for (int i = 0; i < TESTS.length; i++) users.add(new HashSet<>());
        synchronized (this) {
            for (Result r : results) {
                if (!r.manufacturer.equals(manufacturer) || !r.model.equals(model) || r.fake != fake) continue;
                int i = testIndex(r.test);
                sums[i] += r.duration / r.consumption;
                counts[i]++;
                users.get(i).add(r.uid);
            }
        }
        StringBuilder json = new StringBuilder();
        boolean any = false;
        for (int i = 0; i < TESTS.length; i++) {
            boolean has = counts[i] > 0;
            any |= has;
            json.append(",\"status").append(TESTS[i][1]).append("\":\"").append(has ? "OK" : "NODATA").append("\"");
            json.append(",\"").append(TESTS[i][2]).append("\":").append(has ? Math.round(sums[i] / counts[i]) : 0);
            json.append(",\"users").append(TESTS[i][1]).append("\":").append(users.get(i).size());
        }
        reply(exchange, 200, "{\"status\":\"" + (any ? "OK" : "NODATA") + "\"" + json + "}");
    }

    private void handlePing(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange);
        synchronized (this) {
            if ("1".equals(q.get("isupdate"))) updatePings++;
            else installPings++;
        }
        System.out.println("ping: " + q.getOrDefault("b", "") + " " + q.getOrDefault("d", "")
                + " version " + q.getOrDefault("v", "") + ("1".equals(q.get("isupdate")) ? " (update)" : " (install)"));
        reply(exchange, 200, "OK");
    }

    private static int testIndex(String test) {
        for (int i = 0; i < TESTS.length; i++) {
            if (TESTS[i][0].equals(test)) return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java StatsServer.java PORT [DATA_FILE]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        StatsServer s = new StatsServer(new InetSocketAddress(port), args.length > 1 ? new File(args[1]) : null);
        s.start();
        System.out.println("Statistics stand-in listening on port " + s.getPort() + " with " + s.getResultCount() + " stored results");
    }
}
