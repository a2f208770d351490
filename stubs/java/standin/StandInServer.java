// Stand-in for the servers this project can't have: the game's push server (push poll and
// confirm), its save server, and the notification server's /v1/client routes. It binds to
// 127.0.0.1 and keeps everything in a data folder:
//   pushes/<product_id>/*.json        pushes to hand out; the newest (last by name) is answered
//   confirms.txt                      one line "<product_id> <notify_id>" per confirm call
//   saves/*.bin                       the body of each save upload
//   tokens/<token>                    the client id that a registered token belongs to
//   notifications/<client_id>/*.json  notifications to hand out; handed out ones become *.sent
// Runs alone too: java stubs/java/standin/StandInServer.java <port> <data folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private final File data;
    private final HttpServer server;

    public StandInServer(int port, File dataFolder) throws IOException {
        data = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push", this::push);
        server.createContext("/push/confirm", this::confirm);
        server.createContext("/save", this::save);
        server.createContext("/v1/client/register", this::register);
        server.createContext("/v1/client/update", this::update);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("stand-in server on " + server.url(""));
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized void queuePush(String productId, String pushJson) throws IOException {
        write(new File(data, "pushes/" + productId), pushJson.getBytes(StandardCharsets.UTF_8), ".json");
    }

    public synchronized void queueNotification(String clientId, String notificationJson) throws IOException {
        write(new File(data, "notifications/" + clientId), notificationJson.getBytes(StandardCharsets.UTF_8), ".json");
    }

    private synchronized void push(HttpExchange exchange) throws IOException {
        String productId = form(exchange).get("product_id");
        File[] pushes = productId == null ? null : new File(data, "pushes/" + productId).listFiles();
        if (pushes == null || pushes.length == 0) {
            answer(exchange, 204, null);
            return;
        }
        Arrays.sort(pushes);
        answer(exchange, 200, "{\"data\":" + read(pushes[pushes.length - 1]) + "}");
    }

    private synchronized void confirm(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String line = form.get("product_id") + " " + form.get("notify_id") + "\n";
        data.mkdirs();
        Files.write(new File(data, "confirms.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        answer(exchange, 200, "{\"status\":true}");
    }

    private synchronized void save(HttpExchange exchange) throws IOException {
        write(new File(data, "saves"), exchange.getRequestBody().readAllBytes(), ".bin");
        answer(exchange, 200, "{\"status\":true}");
    }

    private synchronized void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String clientId = field(body, "client_id");
        String deviceId = field(body, "device_id");
        if (clientId == null || clientId.isEmpty() || deviceId == null || deviceId.isEmpty()) {
            answer(exchange, 400, "{\"status\":false,\"message\":\"client_id and device_id are required\"}");
            return;
        }
        String token = UUID.nameUUIDFromBytes((clientId + "/" + deviceId).getBytes(StandardCharsets.UTF_8)).toString();
        File tokens = new File(data, "tokens");
        tokens.mkdirs();
        Files.write(new File(tokens, token).toPath(), clientId.getBytes(StandardCharsets.UTF_8));
        answer(exchange, 200, "{\"status\":true,\"token\":\"" + token + "\"}");
    }

    private synchronized void update(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        File tokenFile = new File(data, "tokens/" + token);
        if (token == null || !tokenFile.isFile()) {
            answer(exchange, 401, "{\"status\":false,\"message\":\"unknown token\"}");
            return;
        }
        File[] queued = new File(data, "notifications/" + read(tokenFile)).listFiles((dir, name) -> name.endsWith(".json"));
        StringBuilder notifications = new StringBuilder();
        if (queued != null) {
            Arrays.sort(queued);
            for (File file : queued) {
                notifications.append(notifications.length() == 0 ? "" : ",").append(read(file));
                file.renameTo(new File(file.getPath().replaceAll("\\.json$", ".sent")));
            }
        }
        answer(exchange, 200, "{\"status\":true,\"data\":{\"notifications\":[" + notifications
                + "],\"server_time\":" + System.currentTimeMillis() + "}}");
    }

    private static void write(File folder, byte[] bytes, String extension) throws IOException {
        folder.mkdirs();
        String[] names = folder.list();
        File file = new File(folder, String.format("%06d%s", names == null ? 0 : names.length, extension));
        Files.write(file.toPath(), bytes);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
