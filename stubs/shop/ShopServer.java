// Stand-in for the 医药e家 backend (xtys/service/...), which can't be had: a small working server
// on com.sun.net.httpserver with its state in memory, seeded from the data files in stubs/shop/seed/.
// The app reaches it through the JVM's http.proxyHost/http.proxyPort, which start() points at it.
package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    private static final String[] SEEDS = {"base", "home", "goods", "order", "account", "personal", "health", "doctor"};
    /** A one-pixel blank PNG: the placeholder served for every picture the seed names. */
    private static final byte[] BLANK_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    /** What a handler answers for a reply with an empty body. */
    public static final Object EMPTY = new Object();

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int lastId = 1000;

    /** Answers the data of an endpoint, or throws Fail for a status "1" answer with its msg. */
    public interface Handler {
        Object handle(Request request);
    }

    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        /** The param, or "" when it was not sent. */
        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static ShopServer start() {
        try {
            ShopServer shop = new ShopServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(shop.server.getAddress().getPort()));
            return shop;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ShopServer() throws IOException {
        for (String seed : SEEDS) {
            InputStream in = ShopServer.class.getResourceAsStream("seed/" + seed + ".json");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                List<JsonObject> rows = table(table.getKey());
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        BaseApi.register(this);
        HomeApi.register(this);
        GoodsApi.register(this);
        OrderApi.register(this);
        AccountApi.register(this);
        PersonalApi.register(this);
        HealthApi.register(this);
        DoctorApi.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an endpoint under xtys/service/, e.g. on("users/login", ...), and answers the handler it replaces. */
    public Handler on(String path, Handler handler) {
        return routes.put("/xtys/service/" + path, handler);
    }

    /** A table of the state, made empty on first use. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** The first row of the table whose fields equal the values (find("stock", "productId", "1", "citysId", "200")), or null. */
    public JsonObject find(String table, String... fieldsAndValues) {
        List<JsonObject> rows = where(table, fieldsAndValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row of the table whose fields equal the values. */
    public List<JsonObject> where(String table, String... fieldsAndValues) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                String field = fieldsAndValues[i];
                match &= row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(fieldsAndValues[i + 1]);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The row, or a Fail with the msg when there is none. */
    static JsonObject need(JsonObject row, String msg) {
        if (row == null) {
            throw new Fail(msg);
        }
        return row;
    }

    /** The field as a string, "" when the row or the field is missing. */
    static String str(JsonObject row, String field) {
        return row == null || !row.has(field) || row.get(field).isJsonNull() ? "" : row.get(field).getAsString();
    }

    /** A new row with these fields of the row, as strings. */
    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject picked = new JsonObject();
        for (String field : fields) {
            picked.addProperty(field, str(row, field));
        }
        return picked;
    }

    /** The time as the backend writes it, e.g. createTime. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** Keeps an uploaded file and answers the relative path it is served under. */
    public String keepUpload(byte[] content) {
        String path = "xtys_server_upload/" + nextId() + ".jpg";
        uploads.put("/" + path, content);
        return path;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    /** The data of an answer with one field: {key: value}. */
    static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        data.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return data;
    }

    /** {"list": rows} */
    public static JsonObject list(List<JsonObject> rows) {
        return data("list", array(rows));
    }

    /** {"list": one page of rows, "page": {currentPage, totalPage, pageSize, totalNum}}; pageNum "0" or "" is page 1. */
    public static JsonObject page(List<JsonObject> rows, Request request) {
        int size = request.get("pageSize").isEmpty() ? 10 : Integer.parseInt(request.get("pageSize"));
        int current = request.get("pageNum").isEmpty() ? 1 : Math.max(1, Integer.parseInt(request.get("pageNum")));
        int from = Math.min(rows.size(), (current - 1) * size);
        JsonObject data = list(rows.subList(from, Math.min(rows.size(), from + size)));
        JsonObject page = new JsonObject();
        page.addProperty("currentPage", current);
        page.addProperty("totalPage", Math.max(1, (rows.size() + size - 1) / size));
        page.addProperty("pageSize", size);
        page.addProperty("totalNum", rows.size());
        data.add("page", page);
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        Handler handler = routes.get(path);
        byte[] body;
        String type;
        if (handler != null) {
            JsonObject answer = new JsonObject();
            Object data = null;
            try {
                data = handler.handle(read(exchange));
                answer.addProperty("status", "0");
                answer.addProperty("msg", "");
                answer.add("data", data == null ? new JsonObject() : new Gson().toJsonTree(data));
            } catch (Fail fail) {
                answer.addProperty("status", "1");
                answer.addProperty("msg", fail.getMessage());
                answer.add("data", new JsonObject());
            }
            body = data == EMPTY ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/xtys/service/")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else {
            body = uploads.containsKey(path) ? uploads.get(path) : BLANK_PNG;
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(bytes.toByteArray(), contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8), request);
        }
        return request;
    }

    private static void parseForm(String form, Request request) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            request.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
