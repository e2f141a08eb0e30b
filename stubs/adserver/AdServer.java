package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the ad server, which is not rebuilt here: a plain JDK HttpServer on 127.0.0.1.
 * POST /ad answers the file ad/KEY.json of the data folder, KEY being thirdPositionId when sent,
 * else show_ad_id (no file: code -1); "{server}" in an answer becomes this server's address.
 * Every request (records and tracking URLs among them) is printed as one line; GET serves the
 * data folder's files.
 * Start: java stubs/adserver/AdServer.java DATA_DIR PORT
 */
public class AdServer {

    /** Every request line received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Path dataDir;

    public AdServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
        received.add(line);
        System.out.println(line);
        int status = 200;
        byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
        if (path.equals("/ad")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            String key = form.getOrDefault("thirdPositionId", form.get("show_ad_id"));
            Path file = dataDir.resolve("ad/" + key + ".json");
            String json = Files.exists(file) ? Files.readString(file) : "{\"code\":-1,\"data\":\"no ads for " + key + "\"}";
            answer = json.replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("GET")) {
            Path file = dataDir.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
            } else {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("ad server stand-in at " + server.url() + " serving " + args[0]);
    }
}
