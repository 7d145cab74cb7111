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
import com.google.gson.JsonNull;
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
                notFound(exchange);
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

    /** One ApiService endpoint (plus "gifs" for the Giphy stand-in). */
    private void answer(HttpExchange exchange, String method, Map<String, String> query, JsonObject body) throws IOException {
        JsonObject d = data();
        String uuid = str(body, "uuid");
        String appId = str(body, "appId");
        switch (method) {
            case "getApp": {
                JsonObject app = findApp(uuid);
                if (app == null) {
                    notFound(exchange);
                } else {
                    sendWrapped(exchange, withItemCount(app));
                }
                return;
            }
            case "getAppStartupData":
                if (findApp(uuid) == null) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, d.get("startupData"));
                }
                return;
            case "getMenus": {
                // uuid: the app; appId: the parent menu (null for the top level)
                JsonObject app = findApp(uuid);
                JsonArray menus = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("menus")) {
                    JsonObject menu = e.getAsJsonObject();
                    if (app != null && str(app, "uuid").equals(str(menu, "appUuid")) && same(appId, str(menu, "parentMenuUuid"))) {
                        JsonObject copy = menu.deepCopy();
                        copy.addProperty("itemCount", filter(d.getAsJsonArray("sections"), "menuUuid", str(menu, "uuid")).size());
                        menus.add(copy);
                    }
                }
                sendWrapped(exchange, menus);
                return;
            }
            case "getSectionsByMenuUuid":
            case "getSectionsSyncByMenuUuid":
            case "getSectionsByMenu":
                sendWrapped(exchange, filter(d.getAsJsonArray("sections"), "menuUuid", uuid));
                return;
            case "getSectionsBySectionUuid":
                sendWrapped(exchange, filter(d.getAsJsonArray("sections"), "uuid", uuid));
                return;
            case "getSectionsSync": {
                // one section by its uuid, else every section of the app named by uuid or appId
                JsonArray sections = filter(d.getAsJsonArray("sections"), "uuid", uuid);
                if (sections.size() == 0) {
                    JsonObject app = findApp(uuid) != null ? findApp(uuid) : findApp(appId);
                    if (app != null) {
                        sections = filter(d.getAsJsonArray("sections"), "appUuid", str(app, "uuid"));
                    }
                }
                sendWrapped(exchange, sections);
                return;
            }
            case "getStories":
            case "getStoriesBySectionUuid": {
                JsonArray stories = new JsonArray();
                for (JsonElement e : filter(d.getAsJsonArray("stories"), "sectionUuid", uuid)) {
                    JsonObject story = e.getAsJsonObject().deepCopy();
                    story.remove("content");
                    stories.add(story);
                }
                sendWrapped(exchange, stories);
                return;
            }
            case "getStory": {
                JsonObject story = findBy(d.getAsJsonArray("stories"), "uuid", uuid);
                if (story == null) {
                    notFound(exchange);
                } else {
                    JsonObject content = new JsonObject();
                    content.addProperty("uuid", uuid);
                    content.add("content", story.get("content"));
                    sendWrapped(exchange, content);
                }
                return;
            }
            case "getSocialMediaLinks":
                sendWrapped(exchange, d.getAsJsonArray("socialMediaLinks"));
                return;
            case "getAllAppLinks":
                sendWrapped(exchange, d.getAsJsonArray("appLinks"));
                return;
            case "getAppLinks":
                // the publisher's own apps only
                sendWrapped(exchange, filter(d.getAsJsonArray("appLinks"), "linkType", "1"));
                return;
            case "getPerSetEntity":
                sendWrapped(exchange, perSet(str(body, "title"), longOf(body, "type")));
                return;
            case "getPerFilesEntity":
                sendWrapped(exchange, perFiles(exchange, str(body, "title"), longOf(body, "type")));
                return;
            case "getPropValue": {
                JsonElement values = d.getAsJsonObject("props").get(query.get("key"));
                send(exchange, 200, values != null ? values : new JsonArray());
                return;
            }
            case "getStaticDataDetails": {
                JsonObject item = findBy(d.getAsJsonArray("staticData"), "uuid", query.get("uuid"));
                if (item == null) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, item);
                }
                return;
            }
            case "getStaticDataList": {
                JsonObject list = new JsonObject();
                list.add("staticDataList", filter(d.getAsJsonArray("staticData"), "sectionUuid", query.get("sectionUuid")));
                send(exchange, 200, list);
                return;
            }
            case "searchImage":
                send(exchange, 200, searchImages(exchange, str(body, "query"), (int) longOf(body, "start"), (int) longOf(body, "size")));
                return;
            case "gifs":
                send(exchange, 200, gifs(exchange, query.get("q")));
                return;
            default:
                notFound(exchange);
        }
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
        int count = 0;
        for (JsonElement e : filter(data().getAsJsonArray("menus"), "appUuid", str(app, "uuid"))) {
            if (str(e.getAsJsonObject(), "parentMenuUuid") == null) {
                count++;
            }
        }
        copy.addProperty("itemCount", count);
        return copy;
    }

    /**
     * Text items of set ccode (a section's or an item's uuid) of kind type: quotes (1), contacts
     * (4, detail as content), static pages (6), HTML pages (7).
     */
    private JsonArray perSet(String ccode, long type) throws IOException {
        String list = type == 1 ? "quotes" : type == 4 ? "contacts" : type == 6 ? "staticData" : type == 7 ? "htmlPages" : null;
        JsonArray result = new JsonArray();
        if (list == null || ccode == null) {
            return result;
        }
        for (JsonElement e : data().getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (ccode.equals(str(item, "sectionUuid")) || ccode.equals(str(item, "uuid"))) {
                JsonObject entity = new JsonObject();
                entity.add("uuid", item.get("uuid"));
                entity.addProperty("ccode", ccode);
                entity.addProperty("type", type);
                entity.add("title", item.has("title") ? item.get("title") : JsonNull.INSTANCE);
                entity.add("content", item.has("content") ? item.get("content") : item.get("detail"));
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Files of set ucode (a section's or an item's uuid) of kind fileType: web links (3, served
     * under /links/) or media files of that SectionType.
     */
    private JsonArray perFiles(HttpExchange exchange, String ucode, long fileType) throws IOException {
        JsonArray result = new JsonArray();
        if (ucode == null) {
            return result;
        }
        JsonArray items = fileType == 3 ? data().getAsJsonArray("webUrls") : data().getAsJsonArray("mediaFiles");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            boolean kind = fileType == 3 || String.valueOf(fileType).equals(str(item, "fileType"));
            if (kind && (ucode.equals(str(item, "sectionUuid")) || ucode.equals(str(item, "uuid")))) {
                JsonObject entity = new JsonObject();
                entity.add("uuid", item.get("uuid"));
                entity.addProperty("ucode", ucode);
                entity.addProperty("fileType", fileType);
                entity.add("title", item.get("title"));
                entity.addProperty("url", fileType == 3 ? root(exchange) + "links/" + str(item, "uuid") : root(exchange) + "images/" + str(item, "url"));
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
                JsonObject copy = image.deepCopy();
                copy.remove("tags");
                copy.addProperty("url", root(exchange) + "images/" + str(image, "url"));
                copy.addProperty("size", new File(imagesDir, str(image, "url")).length());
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

    /** GIF entries {id, title, url, size} whose title contains any word of q (all for a blank q). */
    private JsonArray gifs(HttpExchange exchange, String q) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("gifs")) {
            JsonObject gif = e.getAsJsonObject();
            if (matches(q, str(gif, "title"))) {
                JsonObject copy = gif.deepCopy();
                copy.addProperty("url", root(exchange) + "images/" + str(gif, "url"));
                copy.addProperty("size", new File(imagesDir, str(gif, "url")).length());
                result.add(copy);
            }
        }
        return result;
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
            notFound(exchange);
            return;
        }
        String type = name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        sendBytes(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static JsonArray filter(JsonArray items, String field, String value) {
        JsonArray result = new JsonArray();
        if (items != null && value != null) {
            for (JsonElement e : items) {
                if (value.equals(str(e.getAsJsonObject(), field))) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    private static JsonObject findBy(JsonArray items, String field, String value) {
        JsonArray found = filter(items, field, value);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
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
    private void sendWrapped(HttpExchange exchange, JsonElement payload) throws IOException {
        JsonObject response = new JsonObject();
        response.add("data", payload);
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("status", 200);
        wrapped.addProperty("message", "OK");
        wrapped.add("response", response);
        send(exchange, 200, wrapped);
    }

    private void notFound(HttpExchange exchange) throws IOException {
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
