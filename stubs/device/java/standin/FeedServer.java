// Stand-in for the app's server (and, through the http proxy, the public IP lookup), serving on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Calls are POSTs whose path is the method name and whose body is the app's RequestParams as JSON:
 * getIPDetails (the location of an address, from ip_ranges.csv), getJustInVideoAll (one page of the videos
 * of a tag, from videos.json) and getVideoDownloadLink2 (the link of a video's media). GET /media/ID.wav
 * serves a short silent WAV of a known video and GET /thumb/ID.png a one-colour thumbnail. A proxied request
 * for checkip.amazonaws.com answers the caller's address.
 */
public final class FeedServer {
    private static final int PAGE_SIZE = 5;
    static final String IP_LOOKUP_HOST = "checkip.amazonaws.com";

    private final HttpServer server;
    private final List<String[]> ranges;
    private final List<JsonObject> videos;
    private final Map<String, byte[]> thumbnails = new LinkedHashMap<>();
    private byte[] silence;

    private FeedServer(HttpServer server) throws IOException {
        this.server = server;
        this.ranges = readRanges();
        this.videos = new ArrayList<>();
        for (JsonElement video : new JsonParser().parse(resource("videos.json")).getAsJsonArray()) {
            videos.add(video.getAsJsonObject());
        }
    }

    public static FeedServer start(int port) {
        try {
            System.setProperty("java.awt.headless", "true");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool();
            final FeedServer feedServer = new FeedServer(http);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    feedServer.handle(exchange);
                }
            });
            http.setExecutor(executor);
            http.start();
            return feedServer;
        } catch (IOException e) {
            throw new IllegalStateException("FeedServer could not start on port " + port, e);
        }
    }

    private int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            if (host != null && host.toLowerCase().startsWith(IP_LOOKUP_HOST)) {
                // Answers with the connection's peer address, which through the local proxy is the
                // loopback address, whereas the public lookup answers the caller's public address.
                String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
                send(exchange, 200, "text/plain", (caller + "\n").getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/") && path.indexOf('/', 1) < 0) {
                JsonObject params;
                try {
                    params = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException notJson) {
                    sendJson(exchange, 400, message("The request body is not a JSON object"));
                    return;
                }
                call(exchange, path.substring(1), params);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/media/") && path.endsWith(".wav")) {
                String id = path.substring("/media/".length(), path.length() - ".wav".length());
                if (findVideo(id) == null) {
                    send(exchange, 404, "text/plain", "No such video\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "audio/wav", silence());
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/thumb/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", thumbnail(path.substring("/thumb/".length(), path.length() - ".png".length())));
            } else {
                send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void call(HttpExchange exchange, String method, JsonObject params) throws IOException {
        if ("getIPDetails".equals(method)) {
            JsonObject location = locate(text(params, "ipAddress"));
            if (location == null) {
                sendJson(exchange, 404, message("No location for this address"));
            } else {
                sendJson(exchange, 200, location);
            }
        } else if ("getJustInVideoAll".equals(method)) {
            String tag = URLDecoder.decode(text(params, "videoTag"), "UTF-8");
            int page = Math.max(1, Integer.parseInt(text(params, "pageIndex").isEmpty() ? "1" : text(params, "pageIndex")));
            JsonArray search = new JsonArray();
            int index = 0;
            for (JsonObject video : videos) {
                if (hasTag(video, tag) && index++ >= (page - 1) * PAGE_SIZE && search.size() < PAGE_SIZE) {
                    search.add(videoItem(video));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("search", search);
            sendJson(exchange, 200, answer);
        } else if ("getVideoDownloadLink2".equals(method)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("downloadLink", base() + "/media/" + safeId(text(params, "downloadLink")) + ".wav");
            sendJson(exchange, 200, answer);
        } else {
            sendJson(exchange, 404, message("Unknown method " + method));
        }
    }

    private JsonObject locate(String address) {
        long value = ipValue(address.trim());
        if (value < 0) {
            return null;
        }
        for (String[] range : ranges) {
            if (ipValue(range[0]) <= value && value <= ipValue(range[1])) {
                JsonObject location = new JsonObject();
                location.addProperty("country", range[2]);
                if (!range[3].isEmpty()) location.addProperty("city", range[3]);
                if (!range[4].isEmpty()) location.addProperty("countryCode", range[4]);
                return location;
            }
        }
        return null;
    }

    private static long ipValue(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static boolean hasTag(JsonObject video, String tag) {
        for (JsonElement each : video.getAsJsonArray("tags")) {
            if (each.getAsString().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject videoItem(JsonObject video) {
        String id = video.get("videoId").getAsString();
        String image = base() + "/thumb/" + safeId(id) + ".png";
        JsonObject item = new JsonObject();
        item.addProperty("videoId", id);
        item.addProperty("title", video.get("title").getAsString());
        item.addProperty("description", video.get("description").getAsString());
        item.addProperty("duration", video.get("duration").getAsString());
        item.addProperty("smallImage", image);
        item.addProperty("largeImage", image);
        item.addProperty("extraLargeImage", image);
        item.addProperty("searchWord", video.getAsJsonArray("tags").get(0).getAsString());
        return item;
    }

    private JsonObject findVideo(String id) {
        for (JsonObject video : videos) {
            if (video.get("videoId").getAsString().equals(id)) {
                return video;
            }
        }
        return null;
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static String safeId(String id) {
        return id.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    private static String text(JsonObject params, String name) {
        JsonElement value = params.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("messageResponse", text);
        return answer;
    }

    /** Two seconds of silence: 8 kHz, mono, 16-bit PCM. */
    private synchronized byte[] silence() {
        if (silence == null) {
            int rate = 8000, channels = 1, bits = 16, dataSize = 2 * rate * channels * bits / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
            writeAscii(out, "RIFF");
            writeLe(out, 36 + dataSize, 4);
            writeAscii(out, "WAVE");
            writeAscii(out, "fmt ");
            writeLe(out, 16, 4);
            writeLe(out, 1, 2);
            writeLe(out, channels, 2);
            writeLe(out, rate, 4);
            writeLe(out, rate * channels * bits / 8, 4);
            writeLe(out, channels * bits / 8, 2);
            writeLe(out, bits, 2);
            writeAscii(out, "data");
            writeLe(out, dataSize, 4);
            out.write(new byte[dataSize], 0, dataSize);
            silence = out.toByteArray();
        }
        return silence;
    }

    private synchronized byte[] thumbnail(String id) throws IOException {
        byte[] png = thumbnails.get(id);
        if (png == null) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            thumbnails.put(id, png);
        }
        return png;
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static List<String[]> readRanges() throws IOException {
        List<String[]> rows = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(open("ip_ranges.csv"), StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(",", -1));
                }
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    private static String resource(String name) throws IOException {
        InputStream in = open(name);
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = FeedServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing data file standin/" + name);
        }
        return in;
    }
}
