/*
 * Stand-in for the maker's battery sharing server, which can't be had. Each device posts to
 * /battery/exchange (app.sharing.SharingManager.refresh) one "key=value" line per item, values
 * URL-encoded: its guid, its name, its last status (level 0..1, status 0/1/2, time in ms) and one
 * "partner" line per device it follows. The server keeps each device's last status, name and
 * partners in memory and answers, one tab-separated line each:
 *   device    guid level status time   for each partner that has sent a status
 *   follower  guid name                for each device that follows the asking one
 *
 * Start:  java stubs/src/main/java/sharingserver/SharingServer.java PORT
 * The app finds it through its preference "server_url" (preferences file "sharing"), whose default
 * is the string resource sharing_server_url, http://localhost:8765/battery/exchange.
 */
package sharingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SharingServer {

    private static class Device {
        String name = "";
        String level;
        String status;
        String time;
        Set<String> partners = new LinkedHashSet<>();
    }

    private final Map<String, Device> devices = new HashMap<>();
    private final HttpServer server;

    public SharingServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/battery/exchange", this::exchange);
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

    private void exchange(HttpExchange http) throws IOException {
        String body = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String guid = null;
        Map<String, String> values = new HashMap<>();
        Set<String> partners = new LinkedHashSet<>();
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq);
            String value = URLDecoder.decode(line.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("partner")) {
                partners.add(value);
            } else {
                values.put(key, value);
            }
        }
        guid = values.get("guid");
        if (guid == null || guid.isEmpty()) {
            http.sendResponseHeaders(400, -1);
            http.close();
            return;
        }

        StringBuilder answer = new StringBuilder();
        synchronized (devices) {
            Device device = devices.computeIfAbsent(guid, g -> new Device());
            if (values.containsKey("name")) {
                device.name = values.get("name");
            }
            // A post without a status keeps the last one.
            if (values.containsKey("level")) {
                device.level = values.get("level");
                device.status = values.get("status");
                device.time = values.get("time");
            }
            device.partners = partners;

            for (String partner : partners) {
                Device other = devices.get(partner);
                if (other != null && other.level != null) {
                    answer.append("device\t").append(encode(partner)).append('\t').append(other.level)
                            .append('\t').append(other.status).append('\t').append(other.time).append('\n');
                }
            }
            for (Map.Entry<String, Device> entry : devices.entrySet()) {
                if (entry.getValue().partners.contains(guid)) {
                    answer.append("follower\t").append(encode(entry.getKey())).append('\t')
                            .append(encode(entry.getValue().name)).append('\n');
                }
            }
        }

        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        http.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = http.getResponseBody()) {
                os.write(bytes);
            }
        }
        http.close();
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        SharingServer server = new SharingServer(new InetSocketAddress(Integer.parseInt(args[0])));
        server.start();
        System.out.println("Sharing server on port " + server.getPort() + ", path /battery/exchange");
    }
}
