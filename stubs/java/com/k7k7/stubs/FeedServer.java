/*
 * FeedServer: a stand-in for the app's feed, search, log and download servers, used by the tests
 * and the README's start. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort set
 * to 127.0.0.1 and its port), so every request is routed by its path alone, whatever the host.
 * Its data lives under stubs/data: feed/ for the JSON feeds, files/ for the downloads.
 */
package com.k7k7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedServer {
    private static final String FEED_PREFIX = "/mstatic/feed/";
    private static final byte[] LOG_KEY = "langhua ".getBytes(StandardCharsets.US_ASCII);
    private static final String LOG_PREFIX = "2%09";
    // One flat object of gamelist.json, and one "key": "string" or "key": number pair in it.
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern FIELD = Pattern
            .compile("\"(\\w+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+)");
    private static final String[] SEARCH_FIELDS = { "_id", "thumbnail_url", "name", "category",
            "game_tag", "size", "recommendation" };

    private final Path dataDir;
    private final Path logFile;
    private volatile boolean failing;
    private volatile boolean chunked;

    public FeedServer(Path dataDir, Path logFile) {
        this.dataDir = dataDir;
        this.logFile = logFile;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Returns the port. */
    public int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** While true, every request answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** While true, every body is sent chunked, with no Content-Length. */
    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            if (failing) {
                sendText(exchange, 500, "server down\n");
            } else if (path.startsWith(FEED_PREFIX)) {
                serveFeed(exchange, path.substring(FEED_PREFIX.length()));
            } else if (path.startsWith("/box_mobile")) {
                search(exchange);
            } else if (path.equals("/ulog")) {
                receiveLog(exchange);
            } else if (path.endsWith(".swf") || path.endsWith(".png") || path.endsWith(".apk")) {
                serveFile(exchange, path);
            } else {
                sendText(exchange, 404, "not found\n");
            }
        } catch (RuntimeException e) {
            sendText(exchange, 500, e + "\n");
        } finally {
            exchange.close();
        }
    }

    private void serveFeed(HttpExchange exchange, String name) throws IOException {
        Path file = dataDir.resolve("feed").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            sendText(exchange, 404, "not found\n");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path files = dataDir.resolve("files");
        String[] parts = path.split("/");
        String base = parts[parts.length - 1];
        Path file = files.resolve(base);
        String type;
        String shared;
        if (path.endsWith(".swf")) {
            type = "application/x-shockwave-flash";
            shared = "game.swf";
        } else if (path.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
            shared = "app.apk";
        } else {
            // One shared picture per folder: /icon/1001.png is icon.png, /focus/.. focus.png.
            type = "image/png";
            String folder = parts.length > 2 ? parts[parts.length - 2] : "icon";
            shared = folder.startsWith(".") || !Files.isRegularFile(files.resolve(folder + ".png"))
                    ? "icon.png" : folder + ".png";
        }
        if (base.startsWith(".") || !Files.isRegularFile(file)) {
            file = files.resolve(shared);
        }
        if (!Files.isRegularFile(file)) {
            sendText(exchange, 404, "not found\n");
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void search(HttpExchange exchange) throws IOException {
        String word = queryParam(exchange.getRequestURI().getRawQuery(), "k").trim();
        StringBuilder sb = new StringBuilder("{\"games\":[");
        if (!word.isEmpty()) {
            String text = new String(Files.readAllBytes(dataDir.resolve("feed/gamelist.json")),
                    StandardCharsets.UTF_8);
            Matcher objects = OBJECT.matcher(text);
            boolean first = true;
            while (objects.find()) {
                Map<String, String> game = new HashMap<String, String>();
                Matcher fields = FIELD.matcher(objects.group());
                while (fields.find()) {
                    game.put(fields.group(1), fields.group(2));
                }
                if (!contains(game.get("name"), word) && !contains(game.get("category"), word)
                        && !contains(game.get("game_tag"), word)) {
                    continue;
                }
                sb.append(first ? "{" : ",{");
                first = false;
                for (int i = 0; i < SEARCH_FIELDS.length; i++) {
                    String value = game.get(SEARCH_FIELDS[i]);
                    sb.append(i == 0 ? "\"" : ",\"").append(SEARCH_FIELDS[i]).append("\":")
                            .append(value == null ? "\"\"" : value);
                }
                sb.append('}');
            }
        }
        sb.append("]}\n");
        send(exchange, 200, "application/json; charset=utf-8",
                sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a LogSender body and appends its entries to the log file, one per line. */
    private void receiveLog(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.US_ASCII);
        String payload;
        try {
            byte[] data = Base64.getDecoder()
                    .decode(URLDecoder.decode(body, StandardCharsets.UTF_8).trim());
            for (int i = 0; i < data.length; i++) {
                data[i] ^= LOG_KEY[i % LOG_KEY.length];
            }
            payload = new String(data, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            sendText(exchange, 400, "bad log\n");
            return;
        }
        if (payload.startsWith(LOG_PREFIX)) {
            payload = payload.substring(LOG_PREFIX.length());
        }
        List<String> lines = new ArrayList<String>();
        for (String entry : payload.split("\n")) {
            if (!entry.isEmpty()) {
                lines.add(entry);
            }
        }
        synchronized (this) {
            Path parent = logFile.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.write(logFile, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        }
        sendText(exchange, 200, "ok\n");
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1),
                            StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** Whether a JSON string literal (quotes included, maybe with \\u escapes) holds word. */
    private static boolean contains(String literal, String word) {
        return literal != null && unquote(literal).contains(word);
    }

    private static String unquote(String literal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = literal.charAt(++i);
            if (c == 'u') {
                sb.append((char) Integer.parseInt(literal.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (c == 'n') {
                sb.append('\n');
            } else if (c == 't') {
                sb.append('\t');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : chunked ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        Path logFile = Paths.get(args.length > 2 ? args[2] : "target/stub-log.txt");
        FeedServer feedServer = new FeedServer(dataDir, logFile);
        port = feedServer.start(port);
        System.out.println("FeedServer listening on 127.0.0.1:" + port);
    }
}
