package com.fenravio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the three hosts the SDK talks to, which can't be had here: the sticker API under
 * /api/{domain}/, the asset host (sticker paths as UrlBuilder builds them, and /logo/ paths for the
 * pack and channel logos) and the events host (/v2/batches). It serves the catalogue in data.json
 * beside it on 127.0.0.1 and keeps each user's recent stickers, user packs and the accepted events
 * in memory. Run it alone with: java ... com.fenravio.standin.StandInServer [port]
 */
public class StandInServer {

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
    private static final Pattern ASSET = Pattern.compile("/p([0-9a-z]*)(?:_([0-9a-z]+))?(/wb)?/([0-9a-z]+)(-[A-Za-z_]+)?(\\.[a-z0-9]+)?");
    private static final Pattern LOGO = Pattern.compile("/logo/p([0-9a-z]*)/([a-z]+)-(\\d+)\\.png");

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<Integer, JsonObject> stickers = new LinkedHashMap<>();
    private final Map<String, List<Integer>> recents = new HashMap<>();
    private final Map<String, JsonArray> userPacks = new HashMap<>();
    private final Map<String, Long> modified = new HashMap<>();
    private final JsonArray events = new JsonArray();
    private final long started = System.currentTimeMillis() / 1000 * 1000;
    private int nextUserPackId = 1;

    public StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement sticker : data.getAsJsonArray("stickers")) {
            stickers.put(sticker.getAsJsonObject().get("id").getAsInt(), sticker.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening on " + server.url());
    }

    /** The address it listens on, such as http://127.0.0.1:8080. */
    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                api(exchange, path.substring("/api/".length()));
            } else if (path.equals("/v2/batches")) {
                batches(exchange);
            } else {
                asset(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // API -----------------------------------------------------------------------------------------

    private void api(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        String kinds = query(exchange, "kinds");
        String resource = String.join("/", Arrays.copyOfRange(parts, 1, parts.length));
        if (parts.length > 2 && parts[1].equals("users")) {
            String key = parts[0] + "/" + parts[2];
            String expected = "Basic " + Base64.getEncoder().encodeToString((parts[2] + ":").getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            String list = parts.length > 3 ? parts[3] : "";
            List<Integer> recent = recents.computeIfAbsent(key, k -> new ArrayList<>());
            JsonArray packs = userPacks.computeIfAbsent(key, k -> new JsonArray());
            if (list.equals("stickers") && method.equals("GET")) {
                sendJson(exchange, "stickers", stickerList(recent, kinds), key + "/recent");
            } else if (list.equals("stickers") && method.equals("POST")) {
                Integer id = body(exchange).getAsJsonObject("sticker").get("id").getAsInt();
                recent.remove(id);
                recent.add(0, id);
                touch(key + "/recent");
                sendJson(exchange, "sticker", sticker(id), null);
            } else if (list.equals("user_sticker_packs") && method.equals("GET")) {
                sendJson(exchange, "user_sticker_packs", packs, key + "/packs");
            } else if (list.equals("user_sticker_packs") && method.equals("POST")) {
                int packId = body(exchange).getAsJsonObject("user_sticker_pack").get("sticker_pack_id").getAsInt();
                JsonObject userPack = new JsonObject();
                userPack.addProperty("id", nextUserPackId++);
                userPack.addProperty("position", packs.size());
                userPack.add("sticker_pack", pack(packId));
                packs.add(userPack);
                touch(key + "/packs");
                sendJson(exchange, "user_sticker_pack", userPack, null);
            } else if (list.equals("user_sticker_packs") && method.equals("DELETE") && parts.length > 4) {
                int userPackId = Integer.parseInt(parts[4]);
                for (int i = 0; i < packs.size(); i++) {
                    if (packs.get(i).getAsJsonObject().get("id").getAsInt() == userPackId) {
                        packs.remove(i);
                        touch(key + "/packs");
                        send(exchange, 204, null, null);
                        return;
                    }
                }
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (resource.equals("sticker_packs")) {
            JsonArray packs = new JsonArray();
            for (JsonElement pack : data.getAsJsonArray("packs")) {
                packs.add(pack(pack.getAsJsonObject().get("id").getAsInt()));
            }
            sendJson(exchange, "sticker_packs", packs, resource);
        } else if (resource.equals("stickers/popular")) {
            sendJson(exchange, "stickers", stickerList(ids(data.getAsJsonArray("popular")), kinds), resource);
        } else if (resource.startsWith("stickers/recommend/")) {
            String text = URLDecoder.decode(parts[parts.length - 1], "UTF-8").toLowerCase(Locale.US);
            List<Integer> matches = new ArrayList<>();
            for (JsonObject sticker : stickers.values()) {
                for (JsonElement word : sticker.getAsJsonArray("words")) {
                    if (Arrays.asList(text.split("\\W+")).contains(word.getAsString()) && !matches.contains(id(sticker))) {
                        matches.add(id(sticker));
                    }
                }
            }
            sendJson(exchange, "stickers", stickerList(matches, kinds), null);
        } else if (resource.equals("channels")) {
            JsonArray channels = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("channels")) {
                JsonObject channel = new JsonParser().parse(element.toString()).getAsJsonObject();
                JsonObject color = new JsonObject();
                color.add("hex", channel.remove("color"));
                channel.add("color", color);
                channel.add("logo", logo("channel", channel.get("id").getAsInt()));
                channels.add(channel);
            }
            sendJson(exchange, "channels", channels, resource);
        } else if (parts.length == 3 && (parts[1].equals("channels") || parts[1].equals("emotions"))) {
            String field = parts[1].equals("channels") ? "channel" : "mood";
            List<Integer> matches = new ArrayList<>();
            for (JsonObject sticker : stickers.values()) {
                if (sticker.has(field) && sticker.get(field).getAsString().equals(parts[2])) {
                    matches.add(id(sticker));
                }
            }
            sendJson(exchange, "stickers", stickerList(matches, kinds), resource);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The stickers of the list whose kind is among the comma-separated kinds, in list order. */
    private JsonArray stickerList(List<Integer> ids, String kinds) {
        List<String> wanted = Arrays.asList((kinds == null ? "sticker" : kinds).split(","));
        JsonArray result = new JsonArray();
        for (Integer id : ids) {
            if (wanted.contains(stickers.get(id).get("kind").getAsString())) {
                result.add(sticker(id));
            }
        }
        return result;
    }

    /** A sticker as the SDK reads it: id, kind, provider and its asset. */
    private JsonObject sticker(int id) {
        JsonObject source = stickers.get(id);
        boolean gif = source.get("kind").getAsString().equals("gif");
        JsonObject asset = new JsonObject();
        JsonArray sizes = new JsonArray();
        for (int size : new int[]{70, 140, 280, 560}) {
            JsonArray pair = new JsonArray();
            pair.add(size);
            pair.add(size);
            sizes.add(pair);
        }
        asset.add("sizes", sizes);
        asset.add("types", new JsonParser().parse(gif ? "[\"image/gif\",\"image/png\"]" : "[\"image/png\"]"));
        asset.add("locales", new JsonArray());
        asset.add("mods", new JsonParser().parse(gif ? "[]" : "[\"wb\"]"));
        JsonObject sticker = new JsonObject();
        sticker.addProperty("id", id);
        sticker.addProperty("kind", source.get("kind").getAsString());
        sticker.addProperty("provider", "stand-in");
        sticker.add("asset", asset);
        return sticker;
    }

    private JsonObject pack(int id) {
        for (JsonElement element : data.getAsJsonArray("packs")) {
            JsonObject pack = new JsonParser().parse(element.toString()).getAsJsonObject();
            if (pack.get("id").getAsInt() == id) {
                JsonArray list = new JsonArray();
                for (Integer stickerId : ids(pack.getAsJsonArray("stickers"))) {
                    list.add(sticker(stickerId));
                }
                pack.add("stickers", list);
                pack.add("logo", logo("pack", id));
                return pack;
            }
        }
        throw new IllegalArgumentException("Unknown pack " + id);
    }

    /** An Image whose sizes are absolute logo URLs on this server. */
    private JsonObject logo(String owner, int id) {
        JsonObject sizes = new JsonObject();
        for (int size : new int[]{70, 140, 280, 560, 1120}) {
            sizes.addProperty(size + "x" + size, base + "/logo/p" + Integer.toString(size, 36) + "/" + owner + "-" + id + ".png");
        }
        JsonObject image = new JsonObject();
        image.add("sizes", sizes);
        return image;
    }

    // Assets --------------------------------------------------------------------------------------

    private void asset(HttpExchange exchange, String path) throws IOException {
        Matcher logo = LOGO.matcher(path);
        Matcher asset = ASSET.matcher(path);
        if (logo.matches()) {
            int size = logo.group(1).isEmpty() ? 70 : Integer.parseInt(logo.group(1), 36);
            image(exchange, size, size, (logo.group(2) + logo.group(3)).hashCode(), "png");
        } else if (asset.matches() && stickers.containsKey(Integer.parseInt(asset.group(4), 36))) {
            int id = Integer.parseInt(asset.group(4), 36);
            int width = asset.group(1).isEmpty() ? 70 : Integer.parseInt(asset.group(1), 36);
            int height = asset.group(2) == null ? width : Integer.parseInt(asset.group(2), 36);
            String extension = asset.group(6);
            boolean gif = stickers.get(id).get("kind").getAsString().equals("gif");
            if (extension == null || extension.equals(".png") || extension.equals(".gif")) {
                image(exchange, width, height, id, ".gif".equals(extension) || gif && extension == null ? "gif" : "png");
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** One solid disc on a clear ground, its colour taken from the seed. */
    private void image(HttpExchange exchange, int width, int height, int seed, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, format.equals("gif") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        if (format.equals("gif")) {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
        }
        graphics.setColor(Color.getHSBColor((Math.floorMod(seed, 1000) * 0.618034f) % 1f, 0.7f, 0.9f));
        graphics.fillOval(width / 10, height / 10, width * 8 / 10, height * 8 / 10);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        send(exchange, 200, "image/" + format, out.toByteArray());
    }

    // Events --------------------------------------------------------------------------------------

    /**
     * POST takes a batch signed as md5(payload + timestamp + the domain's secret); GET lists the
     * accepted events.
     */
    private void batches(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            sendJson(exchange, "events", events, null);
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] payload = in.readAllBytes();
        String domain = exchange.getRequestHeaders().getFirst("x-flg-hostname");
        String timestamp = exchange.getRequestHeaders().getFirst("x-flg-timestamp");
        JsonElement secret = data.getAsJsonObject("secrets").get(domain);
        if (secret == null || timestamp == null
                || !md5(payload, timestamp.getBytes(StandardCharsets.UTF_8), secret.getAsString().getBytes(StandardCharsets.UTF_8))
                        .equals(exchange.getRequestHeaders().getFirst("x-flg-signature"))) {
            send(exchange, 401, "application/json", "{\"status\":401}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        events.addAll(new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("events"));
        send(exchange, 200, "application/json", "{\"status\":200}".getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[]... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            for (byte[] part : parts) {
                digest.update(part);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Support -------------------------------------------------------------------------------------

    /** Marks a user's list as changed, always at least a second after the last change. */
    private void touch(String resource) {
        modified.put(resource, Math.max(System.currentTimeMillis() / 1000 * 1000, modified.getOrDefault(resource, started) + 1000));
    }

    /**
     * Sends {"name": value}. A resource gets a Last-Modified date, to be revalidated on each use,
     * and 304 with no body when the request's If-Modified-Since is not older.
     */
    private void sendJson(HttpExchange exchange, String name, JsonElement value, String resource) throws IOException {
        if (resource != null) {
            long lastModified = modified.getOrDefault(resource, started);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastModified), ZoneOffset.UTC)));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (since != null && ZonedDateTime.parse(since, HTTP_DATE).toInstant().toEpochMilli() >= lastModified) {
                send(exchange, 304, null, null);
                return;
            }
        }
        JsonObject body = new JsonObject();
        body.add(name, value);
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        return new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(element.getAsInt());
        }
        return ids;
    }

    private static int id(JsonObject sticker) {
        return sticker.get("id").getAsInt();
    }
}
