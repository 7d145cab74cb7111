/*
 * STAND-IN for the app's REST backend, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver + Gson) that answers every endpoint of the app's ApiService from one JSON
 * data file (stubs/backend/data.json), computing each answer from the request, and serves the
 * images and GIFs that data names from the images/ folder next to the data file. The app reaches
 * it through its PREFKEY_BASE_DOMAIN preference (e.g. http://127.0.0.1:PORT).
 *
 * Run: java -cp <classes>:<gson.jar> com.evdenia.backend.BackendServer stubs/backend/data.json 8080
 */
package com.evdenia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final File dataFile;
    private final File imagesDir;
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject data;
    private long dataModified = -1;

    public BackendServer(File dataFile) {
        this.dataFile = dataFile;
        this.imagesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public BackendServer start(int port) throws IOException {
        data();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "BackendServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 0 ? args[0] : "stubs/backend/data.json");
        BackendServer backend = new BackendServer(file).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.getPort() + " serving " + file);
    }

    /** The data file, read again whenever it has changed. */
    private synchronized JsonObject data() throws IOException {
        if (data == null || dataFile.lastModified() != dataModified) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
                data = gson.fromJson(reader, JsonObject.class);
            }
            dataModified = dataFile.lastModified();
        }
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            JsonObject body = readBody(exchange);
            if (path.startsWith("/images/")) {
                serveFile(exchange, path.substring("/images/".length()));
            } else if (path.equals("/apps_config.json")) {
                send(exchange, 200, data().get("tzConfig"));
            } else if (path.startsWith("/links/")) {
                JsonObject link = findBy(data().getAsJsonArray("webUrls"), "uuid", path.substring("/links/".length()));
                String title = link != null ? str(link, "title") : "Not found";
                sendBytes(exchange, link != null ? 200 : 404, "text/html; charset=utf-8",
                        ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                answer(exchange, path.substring("/api/".length()), query, body);
            } else {
                sendOr404(exchange, null);
            }
        } catch (Exception ex) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 500);
            error.addProperty("message", String.valueOf(ex));
            send(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    /** One ApiService endpoint (plus "gifs" for the Giphy stand-in); 404 for an unknown app, story or page. */
    private void answer(HttpExchange exchange, String method, Map<String, String> query, JsonObject body) throws IOException {
        JsonObject d = data();
        String uuid = str(body, "uuid");
        String appId = str(body, "appId");
        JsonArray sections = d.getAsJsonArray("sections");
        sendOr404(exchange, switch (method) {
            case "getApp" -> findApp(uuid) != null ? wrap(withItemCount(findApp(uuid))) : null;
            case "getAppStartupData" -> findApp(uuid) != null ? d.get("startupData") : null;
            case "getMenus" -> {
                // uuid: the app; appId: the parent menu (null for the top level)
                JsonArray menus = new JsonArray();
                for (JsonElement e : filter(filter(d.getAsJsonArray("menus"), "appUuid", str(findApp(uuid), "uuid")), "parentMenuUuid", appId)) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.addProperty("itemCount", filter(sections, "menuUuid", str(copy, "uuid")).size());
                    menus.add(copy);
                }
                yield wrap(menus);
            }
            case "getSectionsByMenuUuid", "getSectionsSyncByMenuUuid", "getSectionsByMenu" -> wrap(filter(sections, "menuUuid", uuid));
            case "getSectionsBySectionUuid" -> wrap(filter(sections, "uuid", uuid));
            // one section by its uuid, else every section of the app named by uuid or appId
            case "getSectionsSync" -> wrap(filter(sections, "uuid", uuid).size() > 0 ? filter(sections, "uuid", uuid)
                    : filter(sections, "appUuid", str(findApp(uuid) != null ? findApp(uuid) : findApp(appId), "uuid")));
            case "getStories", "getStoriesBySectionUuid" -> {
                JsonArray stories = new JsonArray();
                for (JsonElement e : filter(d.getAsJsonArray("stories"), "sectionUuid", uuid)) {
                    JsonObject story = e.getAsJsonObject().deepCopy();
                    story.remove("content");
                    stories.add(story);
                }
                yield wrap(stories);
            }
            case "getStory" -> {
                JsonObject story = findBy(d.getAsJsonArray("stories"), "uuid", uuid);
                JsonObject content = new JsonObject();
                content.addProperty("uuid", uuid);
                content.add("content", story != null ? story.get("content") : null);
                yield story != null ? wrap(content) : null;
            }
            case "getSocialMediaLinks" -> wrap(d.getAsJsonArray("socialMediaLinks"));
            case "getAllAppLinks" -> wrap(d.getAsJsonArray("appLinks"));
            // the publisher's own apps only
            case "getAppLinks" -> wrap(filter(d.getAsJsonArray("appLinks"), "linkType", "1"));
            case "getPerSetEntity", "getPerFilesEntity" -> wrap(perItems(exchange, body, method.equals("getPerFilesEntity")));
            case "getPropValue" -> d.getAsJsonObject("props").has(query.get("key")) ? d.getAsJsonObject("props").get(query.get("key")) : new JsonArray();
            case "getStaticDataDetails" -> findBy(d.getAsJsonArray("staticData"), "uuid", query.get("uuid"));
            case "getStaticDataList" -> {
                JsonObject list = new JsonObject();
                list.add("staticDataList", filter(d.getAsJsonArray("staticData"), "sectionUuid", query.get("sectionUuid")));
                yield list;
            }
            case "searchImage" -> searchImages(exchange, str(body, "query"), (int) longOf(body, "start"), (int) longOf(body, "size"));
            case "gifs" -> gifs(exchange);
            default -> null;
        });
    }

    /** The app by its uuid or by one of its "appIds". */
    private JsonObject findApp(String id) throws IOException {
        if (id == null) {
            return null;
        }
        for (JsonElement e : data().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (id.equals(str(app, "uuid")) || (app.has("appIds") && app.getAsJsonArray("appIds").contains(new JsonPrimitive(id)))) {
                return app;
            }
        }
        return null;
    }

    /** The app as sent: without its appIds, itemCount = number of top-level menus. */
    private JsonObject withItemCount(JsonObject app) throws IOException {
        JsonObject copy = app.deepCopy();
        copy.remove("appIds");
        copy.addProperty("itemCount", filter(filter(data().getAsJsonArray("menus"), "appUuid", str(app, "uuid")), "parentMenuUuid", null).size());
        return copy;
    }

    /**
     * Items of set code (a section's or an item's uuid; the answer names the item's section) of
     * kind type, as PerSetEntity texts: quotes (1), contacts (4, the whole contact as JSON
     * content), static pages (6), HTML pages (7); or as PerFilesEntity files: web links (3, served
     * under /links/) or the media files of that SectionType.
     */
    private JsonArray perItems(HttpExchange exchange, JsonObject body, boolean files) throws IOException {
        String code = str(body, "title");
        long type = longOf(body, "type");
        String list = files ? (type == 3 ? "webUrls" : "mediaFiles")
                : type == 1 ? "quotes" : type == 4 ? "contacts" : type == 6 ? "staticData" : type == 7 ? "htmlPages" : null;
        JsonArray result = new JsonArray();
        if (list == null || code == null) {
            return result;
        }
        for (JsonElement e : data().getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            boolean kind = !files || type == 3 || String.valueOf(type).equals(str(item, "fileType"));
            if (kind && (code.equals(str(item, "sectionUuid")) || code.equals(str(item, "uuid")))) {
                JsonObject entity = new JsonObject();
                entity.add("uuid", item.get("uuid"));
                entity.add(files ? "ucode" : "ccode", item.get("sectionUuid"));
                entity.addProperty(files ? "fileType" : "type", type);
                entity.add("title", item.get("title"));
                if (files) {
                    entity.addProperty("url", root(exchange) + (type == 3 ? "links/" + str(item, "uuid") : "images/" + str(item, "url")));
                } else {
                    entity.add("content", item.has("content") ? item.get("content") : new JsonPrimitive(item.toString()));
                }
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Images whose title or tags contain any word of the query (all for a blank query), page
     * "start" of "size" items, with the page count.
     */
    private JsonObject searchImages(HttpExchange exchange, String query, int start, int size) throws IOException {
        int pageSize = size > 0 ? size : 10;
        JsonArray matches = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("searchImages")) {
            JsonObject image = e.getAsJsonObject();
            if (matches(query, str(image, "title") + " " + String.valueOf(image.get("tags")))) {
                JsonObject copy = served(exchange, image);
                copy.remove("tags");
                matches.add(copy);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0) * pageSize; i < matches.size() && page.size() < pageSize; i++) {
            page.add(matches.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("pageCount", (matches.size() + pageSize - 1) / pageSize);
        result.add("images", page);
        return result;
    }

    /** The GIF entries {id, title, url, size}. */
    private JsonArray gifs(HttpExchange exchange) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("gifs")) {
            result.add(served(exchange, e.getAsJsonObject()));
        }
        return result;
    }

    /** A copy of item with the address and size of its image file. */
    private JsonObject served(HttpExchange exchange, JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("url", root(exchange) + "images/" + str(item, "url"));
        copy.addProperty("size", new File(imagesDir, str(item, "url")).length());
        return copy;
    }

    private static boolean matches(String query, String text) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String haystack = text.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (haystack.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** http://host:port/ as the client addressed this server. */
    private static String root(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(imagesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            sendOr404(exchange, null);
            return;
        }
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        sendBytes(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The items whose field equals value (null: the items without it). */
    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : items) {
            if (Objects.equals(value, str(e.getAsJsonObject(), field))) {
                result.add(e);
            }
        }
        return result;
    }

    private static JsonObject findBy(JsonArray items, String field, String value) {
        JsonArray found = filter(items, field, value);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private static String str(JsonObject object, String field) {
        if (object == null || !object.has(field) || object.get(field).isJsonNull()) {
            return null;
        }
        return object.get(field).getAsString();
    }

    private static long longOf(JsonObject object, String field) {
        String value = str(object, field);
        return value != null ? Long.parseLong(value) : 0;
    }

    private JsonObject readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            return new JsonObject();
        }
        JsonElement element = gson.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonElement.class);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
                map.put(key, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    /** {"status":200,"message":"OK","response":{"data": payload}} */
    private static JsonObject wrap(JsonElement payload) {
        JsonObject response = new JsonObject();
        response.add("data", payload);
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("status", 200);
        wrapped.addProperty("message", "OK");
        wrapped.add("response", response);
        return wrapped;
    }

    /** The answer, or 404 when there is none. */
    private void sendOr404(HttpExchange exchange, JsonElement answer) throws IOException {
        if (answer != null) {
            send(exchange, 200, answer);
            return;
        }
        JsonObject error = new JsonObject();
        error.addProperty("status", 404);
        error.addProperty("message", "Not found");
        send(exchange, 404, error);
    }

    private void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        sendBytes(exchange, code, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
