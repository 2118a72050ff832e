/*
 * Stands in for the app's API server, which can't be had here. Written from what the app sends and
 * reads (base/WBService and the screens in the view package): the JDK's com.sun.net.httpserver on
 * 127.0.0.1 and a free port, answering {"errcode":N,"errinfo":"...","data":...} from the data file
 * apiserver/data.json, where {base} stands for this server's own address. The same file holds the
 * pages, images and media (made-up bytes in the formats' framing) that the data's URLs name.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    private static ApiServer instance;

    /** Milliseconds a login token may be confirmed and used after it is issued. */
    public volatile long tokenLifetime = 5 * 60 * 1000;

    private final String base;
    private final JSONObject data;
    // only the server's one thread touches these
    private final Map<String, String> tvs = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();

    private ApiServer() throws IOException, InterruptedException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            text.write(buf, 0, n);
        }
        in.close();
        data = JSON.parseObject(new String(text.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // started from a daemon thread, so the server's thread is one too and never keeps the JVM alive
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The server of this class loader, started on first use; points the app at it. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("waterbear.api.base", instance.base);
        return instance;
    }

    public String baseUrl() {
        return base;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject file = data.getJSONObject("files").getJSONObject(path);
        byte[] body;
        if (file != null) {
            body = file.containsKey("text") ? file.getString("text").getBytes(StandardCharsets.UTF_8)
                    : Base64.getDecoder().decode(file.getString("base64"));
            exchange.getResponseHeaders().set("Content-Type", file.getString("type"));
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int i = pair.indexOf('=');
                query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            body = answer(path, query).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> query) {
        long now = System.currentTimeMillis();
        JSONObject token = tokens.get(query.get("token"));
        if (token != null && token.getLongValue("expires") <= now) {
            tokens.remove(query.get("token"));
            token = null;
        }
        switch (path) {
            case "/tv/go": {
                // a tv is known by its peer id and keeps the tv id it got first
                String tvid = tvs.get(query.get("peerid"));
                if (tvid == null) {
                    tvid = "TV" + (1001 + tvs.size());
                    tvs.put(query.get("peerid"), tvid);
                }
                return ok(new JSONObject().fluentPut("tvid", tvid));
            }
            case "/home/data": {
                JSONObject home = data.getJSONObject("home");
                return ok(new JSONObject().fluentPut("banner", home.get("banner")).fluentPut("video", home.get("video"))
                        .fluentPut("products", products(home)).fluentPut("shop", shop(home.getString("shop"))));
            }
            case "/video/hotlist":
                return ok(data.getJSONArray("hotlist"));
            case "/product/info":
                return found(product(query.get("productid")));
            case "/shop/info":
                return found(shop(query.get("shopid")));
            case "/tv/token": {
                if (!tvs.containsValue(query.get("tvid"))) {
                    return error(4008, "INFO_NULL");
                }
                String value = UUID.randomUUID().toString().replace("-", "");
                tokens.put(value, new JSONObject().fluentPut("expires", now + tokenLifetime));
                return ok(new JSONObject().fluentPut("token", value));
            }
            case "/tv/auth":
                // the phone that scanned the QR code confirms its token
                if (token == null) {
                    return error(4007, "TOKEN_INVALID");
                }
                token.put("confirmed", true);
                return ok(new JSONObject());
            case "/tv/login": {
                if (token == null) {
                    return error(4007, "TOKEN_INVALID");
                }
                if (!token.getBooleanValue("confirmed")) {
                    return error(1, "UNCONFIRMED");
                }
                tokens.remove(query.get("token"));
                String sessionid = UUID.randomUUID().toString().replace("-", "");
                sessions.add(sessionid);
                return ok(new JSONObject().fluentPut("sessionid", sessionid));
            }
        }
        if (!path.equals("/tv/logout") && !path.startsWith("/favorite/")) {
            return error(4001, "REQUEST_ERROR");
        }
        if (!sessions.contains(query.get("sessionid"))) {
            return error(4101, "SESSION_INVALID");
        }
        String own = data.getString("own");
        switch (path) {
            case "/tv/logout":
                sessions.remove(query.get("sessionid"));
                return ok(new JSONObject());
            case "/favorite/info":
                return found(favorite(own));
            case "/favorite/friends": {
                JSONArray groups = new JSONArray();
                for (Object favid : data.getJSONArray("friends")) {
                    JSONObject favorite = favorite((String) favid);
                    favorite.remove("dirs");
                    favorite.remove("ress");
                    groups.add(favorite);
                }
                return ok(new JSONObject().fluentPut("groups", groups));
            }
            case "/favorite/info2":
                return found(favorite(query.get("favid")));
            case "/favorite/dir":
                return found(directory(own, query.get("dirid")));
            case "/favorite/dir2":
                return found(directory(query.get("favid"), query.get("dirid")));
        }
        return error(4001, "REQUEST_ERROR");
    }

    private static JSONObject ok(Object value) {
        return new JSONObject().fluentPut("errcode", 0).fluentPut("errinfo", "OK").fluentPut("data", value);
    }

    private static JSONObject error(int errcode, String errinfo) {
        return new JSONObject().fluentPut("errcode", errcode).fluentPut("errinfo", errinfo).fluentPut("data", new JSONObject());
    }

    private static JSONObject found(JSONObject value) {
        return value == null ? error(4008, "INFO_NULL") : ok(value);
    }

    private JSONObject product(String productid) {
        JSONObject product = data.getJSONObject("products").getJSONObject(productid);
        return product == null ? null : ((JSONObject) product.clone()).fluentPut("productid", productid);
    }

    private JSONObject shop(String shopid) {
        JSONObject shop = data.getJSONObject("shops").getJSONObject(shopid);
        if (shop == null) {
            return null;
        }
        return ((JSONObject) shop.clone()).fluentPut("shopid", shopid).fluentPut("products", products(shop));
    }

    /** The products whose ids the node lists. */
    private JSONArray products(JSONObject node) {
        JSONArray products = new JSONArray();
        for (Object productid : node.getJSONArray("products")) {
            products.add(product((String) productid));
        }
        return products;
    }

    /** The favorite as stored, if this user may see it: the own one or a friend's. */
    private JSONObject stored(String favid) {
        boolean visible = data.getString("own").equals(favid) || data.getJSONArray("friends").contains(favid);
        return visible ? data.getJSONObject("favorites").getJSONObject(favid) : null;
    }

    private JSONObject favorite(String favid) {
        JSONObject stored = stored(favid);
        if (stored == null) {
            return null;
        }
        JSONObject favorite = listing(favid, stored);
        for (String key : stored.keySet()) {
            if (!favorite.containsKey(key)) {
                favorite.put(key, stored.get(key));
            }
        }
        return favorite.fluentPut("favid", favid).fluentPut("resnum", count(stored));
    }

    private JSONObject directory(String favid, String dirid) {
        JSONObject stored = stored(favid);
        JSONObject dir = stored == null ? null : find(stored, dirid);
        return dir == null ? null : listing(favid, dir);
    }

    /** A node's dirs (without their contents) and resources, each naming the favorite. */
    private static JSONObject listing(String favid, JSONObject node) {
        JSONArray dirs = new JSONArray();
        for (Object o : node.getJSONArray("dirs")) {
            JSONObject dir = (JSONObject) o;
            dirs.add(new JSONObject().fluentPut("dirid", dir.get("dirid")).fluentPut("title", dir.get("title"))
                    .fluentPut("favid", favid).fluentPut("resnum", count(dir)));
        }
        JSONArray ress = new JSONArray();
        for (Object o : node.getJSONArray("ress")) {
            ress.add(((JSONObject) ((JSONObject) o).clone()).fluentPut("favid", favid));
        }
        return new JSONObject().fluentPut("dirs", dirs).fluentPut("ress", ress);
    }

    private static int count(JSONObject node) {
        int count = node.getJSONArray("ress").size();
        for (Object dir : node.getJSONArray("dirs")) {
            count += count((JSONObject) dir);
        }
        return count;
    }

    private static JSONObject find(JSONObject node, String dirid) {
        for (Object o : node.getJSONArray("dirs")) {
            JSONObject dir = (JSONObject) o;
            JSONObject found = dir.getString("dirid").equals(dirid) ? dir : find(dir, dirid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
