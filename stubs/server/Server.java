// Stand-in for the app's web services (every host its URLs name, routed by path), data in memory seeded from data.txt.
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.*;

public class Server {
    static final String UPLOADS = "http://www.api-host.example/uploads/";
    static final Map<String, List<String>> cols = new HashMap<>();
    static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();

    record Upload(String name, byte[] data) {}

    public static void main(String[] a) throws Exception {
        String dir = System.getProperty("server.dir", "stubs/server");
        load(Paths.get(System.getProperty("server.data", dir + "/data.txt")));
        char[] pw = System.getProperty("server.storepass", "changeit").toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("server.keystore", dir + "/keys/keystore.jks")), pw), pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", a.length > 1 ? Integer.parseInt(a[1]) : 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters p) {
                SSLParameters sp = ssl.getDefaultSSLParameters();
                sp.setProtocols(new String[]{"TLSv1.2"});
                p.setSSLParameters(sp);
            }
        });
        for (HttpServer s : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", a.length > 0 ? Integer.parseInt(a[0]) : 80), 0), https}) {
            s.createContext("/", Server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    /**
     * Tables are read from data.txt at start and kept only in memory, so every change is lost when
     * the process ends.
     */
    static void load(Path p) throws IOException {
        String table = null;
        for (String line : Files.readAllLines(p, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = line.substring(1, line.length() - 1);
                db.put(table, new ArrayList<>());
            } else if (!cols.containsKey(table)) cols.put(table, List.of(line.split("\\|")));
            else {
                String[] v = line.split("\\|", -1);
                if (v.length != cols.get(table).size()) throw new IOException("bad row in " + table + ": " + line);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < v.length; i++) row.put(cols.get(table).get(i), v[i]);
                db.get(table).add(row);
                for (String s : v)
                    if (s.startsWith(UPLOADS) && s.endsWith(".png")) files.put(s.substring(UPLOADS.length()), picture(s));
            }
        }
    }

    /**
     * Each seeded upload URL ending in .png is answered with a 64x64 image in one flat colour
     * taken from the URL's hash, not with a stored picture.
     */
    static byte[] picture(String seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, seed.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> f = new LinkedHashMap<>();
            parse(x, p, f);
            synchronized (db) {
                if (path.startsWith("/uploads/")) {
                    out = files.get(path.substring(9));
                    type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                    if (out == null) { code = 404; out = new byte[0]; }
                } else {
                    // Routes by the last path segment alone, so any host and folder reach the same
                    // service; an unknown name gives 404.
                    Object r = route(path.substring(path.lastIndexOf('/') + 1), p, f);
                    if (r == null) { code = 404; r = ans(false, "", "unknown service " + path); }
                    out = json(r).getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = json(ans(false, "", String.valueOf(e))).getBytes(UTF_8);
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path + " -> " + code);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static void parse(HttpExchange x, Map<String, String> p, Map<String, Upload> f) throws IOException {
        form(x.getRequestURI().getRawQuery(), p);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!ct.contains("multipart") || !b.find()) { form(new String(body, UTF_8), p); return; }
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), v = part.substring(h + 4);
            byte[] data = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
            Matcher n = Pattern.compile("(?i)(?:^|[;\\s])name=\"?([^\";\\r\\n]*)").matcher(head);
            Matcher fn = Pattern.compile("(?i)filename=\"?([^\";\\r\\n]*)").matcher(head);
            if (!n.find()) continue;
            if (fn.find()) f.put(n.group(1), new Upload(fn.group(1), data));
            else p.put(n.group(1), new String(data, UTF_8));
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    static Object route(String name, Map<String, String> p, Map<String, Upload> f) {
        switch (name) {
            case "app_setting.php": return ans(true, db.get("setting"), null);
            case "package_list.php": return ans(true, db.get("package"), null);
            case "radio_list.php": return ans(true, db.get("radio"), null);
            case "category_list.php": return ans(true, Map.of("category", db.get("category"), "subcategory", db.get("subcategory")), null);
            case "help_page.php": return ans(true, db.get("page").get(0), null);
            case "province_list.php":
                return ans(true, map(db.get("province"), r -> with(r, "cities", where("city", c -> c.get("province_id").equals(r.get("province_id"))))), null);
            case "noti_category_list.php": {
                Map<String, String> u = find("user", "user_id", p.get("user_id"));
                return u == null ? ans(false, Map.of(), "no such user") : ans(true, Map.of("user_id", u.get("user_id"), "category_id", u.get("noti_category")), null);
            }
            case "login_user.php": {
                Map<String, String> u = where("user", r -> r.get("email").equalsIgnoreCase(p.getOrDefault("email", ""))).stream().findFirst().orElse(null);
                boolean ok = u != null && (!p.containsKey("password") || u.get("password").equals(p.get("password")));
                return ans(ok, !ok ? Map.of() : p.containsKey("password") ? user(u) : Map.of("email", u.get("email")), p.containsKey("password") ? "Invalid email or password" : "Email not registered");
            }
            case "registration.php": {
                if (!where("user", r -> r.get("email").equalsIgnoreCase(p.getOrDefault("email", ""))).isEmpty())
                    return ans(false, Map.of(), "Email already registered");
                p.put("create_at", now());
                Map<String, String> u = insert("user", "user_id", p);
                store(u, f, "photo", "photo_url");
                return ans(true, user(u), null);
            }
            case "update_profile.php": {
                Map<String, String> u = find("user", "user_id", p.get("user_id"));
                if (u == null) return ans(false, Map.of(), "no such user");
                if (p.getOrDefault("password", "").isEmpty()) p.remove("password");
                set(u, p, "user_id", "create_at");
                store(u, f, "photo", "photo_url");
                return ans(true, user(u), null);
            }
            case "device_token.php": {
                Map<String, String> u = find("user", "user_id", p.get("user_id"));
                if (u == null) return ans(false, Map.of(), "no such user");
                u.put("device_token", p.getOrDefault("token", ""));
                return ans(true, Map.of("user_id", u.get("user_id"), "token", u.get("device_token")), null);
            }
            case "ads_list.php": return list(map(where("place", r -> active(r) && r.get("is_promo").equals("1")), Server::place));
            case "place_list.php": return list(map(where("place", r -> active(r) && r.get("subcat_id").equals(p.get("subcat_id"))), Server::place));
            case "place_user_list.php": return list(map(where("place", r -> r.get("user_id").equals(p.get("user_id"))), Server::place));
            case "search_place.php": return list(search(p));
            case "place_images.php": {
                Map<String, String> r = find("place", "place_id", p.get("place_id"));
                if (r == null) return ans(false, List.of(), "no such place");
                List<String> urls = new ArrayList<>();
                for (int i = 1; i <= 5; i++) urls.add(r.get("photo_url_" + i));
                while (!urls.isEmpty() && urls.get(urls.size() - 1).isEmpty()) urls.remove(urls.size() - 1);
                return ans(true, urls, null);
            }
            case "place_image_add.php": {
                Map<String, String> r = find("place", "place_id", p.get("place_id"));
                if (r == null || f.isEmpty()) return ans(false, Map.of(), "no such place or no file");
                f.forEach((k, v) -> store(r, f, k, k.equals("image") ? "place_icon" : k));
                return ans(true, place(r), null);
            }
            case "places_status_edit.php": {
                Map<String, String> r = find("place", "place_id", p.get("place_id"));
                if (r == null) return ans(false, Map.of(), "no such place");
                r.put("status", p.getOrDefault("status", r.get("status")));
                return ans(true, place(r), null);
            }
            case "place_review_list.php":
                return list(map(newest(where("review", r -> r.get("place_id").equals(p.get("place_id")))),
                        r -> with(r, "name", Objects.requireNonNullElse(find("user", "user_id", r.get("user_id")), Map.of("name", "")).get("name"))));
            case "feature_ads.php": return list(where("ad", r -> r.get("kind").equals("feature")));
            case "manage_catagory_ads.php":
                return list(where("ad", r -> r.get("kind").equals("category") && r.get("main_cat_id").equals(p.get("main_cat_id"))));
            case "manage_ads_click.php":
            case "category_ads_click.php": {
                Map<String, String> r = find("ad", "id", p.get("id"));
                if (r == null) return ans(false, Map.of(), "no such ad");
                r.put("clicks", String.valueOf(Integer.parseInt(r.get("clicks")) + 1));
                return ans(true, r, null);
            }
            case "news.php": return list(newest(db.get("news")));
            case "push_msg_list.php": return list(newest(where("message", r -> r.get("user_id").equals(p.get("user_id")))));
            case "admin_user_list.php": {
                List<String> ids = List.of(find("setting", "name", "Admin List").get("valueStr").split(","));
                return list(map(where("user", r -> ids.contains(r.get("user_id"))), Server::caller));
            }
            case "search_user.php": {
                String k = p.getOrDefault("keyword", "").toLowerCase();
                return list(map(where("user", r -> !k.isEmpty() && (r.get("name") + " " + r.get("email") + " " + r.get("telephone")).toLowerCase().contains(k)), Server::caller));
            }
            case "call_push.php": {
                Map<String, String> u = find("user", "user_id", p.get("user_id"));
                if (u == null) return ans(false, Map.of(), "no such user");
                Map<String, String> from = find("user", "user_id", p.get("caller_id"));
                Map<String, String> m = insert("message", "msg_id", Map.of("user_id", u.get("user_id"), "title", "Incoming call",
                        "message", (from == null ? "Someone" : from.get("name")) + " is calling you", "create_at", now()));
                return ans(true, with(m, "device_token", u.get("device_token")), null);
            }
            case "file_form_list.php":
                return list(map(db.get("form_field"), r -> with(r, "value", r.get("value").isEmpty() ? List.of() : List.of(r.get("value").split(",")))));
            case "file_value_list.php": return list(where("record", r -> r.get("user_id").equals(p.get("user_id"))));
            case "add_file_value.php": {
                if (find("user", "user_id", p.get("user_id")) == null) return ans(false, Map.of(), "no such user");
                p.put("block", "0");
                p.put("create_at", now());
                return ans(true, insert("record", "id", p), null);
            }
            case "update_file_value.php": {
                Map<String, String> r = find("record", "id", p.get("file_value_id"));
                if (r == null || r.get("block").equals("1")) return ans(false, Map.of(), "record missing or blocked");
                r.put("value", p.getOrDefault("value", ""));
                return ans(true, r, null);
            }
            case "file_value_image.php": {
                Map<String, String> r = find("record", "id", p.get("file_value_id"));
                if (r == null || !r.get("user_id").equals(p.get("user_id")) || f.isEmpty()) return ans(false, Map.of(), "no such record or no file");
                f.keySet().stream().filter(k -> k.matches("image_([1-9]|10)")).forEach(k -> store(r, f, k, k));
                return ans(true, r, null);
            }
        }
        return null;
    }

    static Map<String, Object> ans(boolean ok, Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", ok);
        if (!ok) m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> list(List<?> rows) {
        return ans(!rows.isEmpty(), rows, "no records found");
    }

    static List<Map<String, String>> where(String table, Predicate<Map<String, String>> test) {
        return db.get(table).stream().filter(test).collect(Collectors.toList());
    }

    static Map<String, String> find(String table, String key, String value) {
        return where(table, r -> r.get(key).equals(value)).stream().findFirst().orElse(null);
    }

    static <T> List<T> map(List<Map<String, String>> rows, java.util.function.Function<Map<String, String>, T> fn) {
        return rows.stream().map(fn).collect(Collectors.toList());
    }

    static Map<String, Object> with(Map<String, ?> row, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>(row);
        m.put(key, value);
        return m;
    }

    static List<Map<String, String>> newest(List<Map<String, String>> rows) {
        rows = new ArrayList<>(rows);
        rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("create_at")).reversed());
        return rows;
    }

    static Map<String, String> insert(String table, String idKey, Map<String, String> values) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String c : cols.get(table)) row.put(c, values.getOrDefault(c, ""));
        row.put(idKey, String.valueOf(db.get(table).stream().mapToInt(r -> Integer.parseInt(r.get(idKey))).max().orElse(0) + 1));
        db.get(table).add(row);
        return row;
    }

    static void set(Map<String, String> row, Map<String, String> values, String... keep) {
        values.forEach((k, v) -> { if (row.containsKey(k) && !List.of(keep).contains(k)) row.put(k, v); });
    }

    static void store(Map<String, String> row, Map<String, Upload> f, String part, String column) {
        Upload u = f.get(part);
        if (u == null || u.data().length == 0 || !row.containsKey(column)) return;
        // Uploads are kept in memory under a name made from System.nanoTime and the file name,
        // with other characters replaced by underscores.
        String name = System.nanoTime() + "_" + u.name().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, u.data());
        row.put(column, UPLOADS + name);
    }

    static boolean active(Map<String, String> r) {
        return r.get("status").equals("1") && r.get("expiry_dt").compareTo(now()) > 0 && !r.get("expiry_dt").equals(r.get("create_at"));
    }

    static List<Map<String, Object>> search(Map<String, String> p) {
        String k = p.getOrDefault("keywords", "").toLowerCase(), city = p.getOrDefault("city_id", ""), sub = p.getOrDefault("sub_category", "");
        boolean near = !p.getOrDefault("lat", "").isEmpty() && !p.getOrDefault("lng", "").isEmpty();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> r : where("place", Server::active)) {
            String text = (r.get("place_name") + " " + r.get("unique_id") + " " + r.get("description") + " " + r.get("address")).toLowerCase();
            double km = near ? km(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")), Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lng"))) : 0;
            if ((sub.isEmpty() || r.get("subcat_id").equals(sub)) && text.contains(k) && (city.isEmpty() || city.equals("0") || r.get("city_id").equals(city)) && km <= 25)
                out.add(near ? with(place(r), "distance", String.format(Locale.US, "%.2f", km)) : place(r));
        }
        if (near) out.sort(Comparator.comparing(m -> Double.parseDouble((String) m.get("distance"))));
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static Map<String, Object> place(Map<String, String> r) {
        return with(r, "city_name", Objects.requireNonNullElse(find("city", "city_id", r.get("city_id")), Map.of("city_name", "")).get("city_name"));
    }

    static Map<String, String> user(Map<String, String> r) {
        Map<String, String> m = new LinkedHashMap<>(r);
        m.keySet().removeAll(List.of("password", "device_token", "noti_category"));
        return m;
    }

    static Map<String, String> caller(Map<String, String> r) {
        return Map.of("id", r.get("user_id"), "name", r.get("name"), "email", r.get("email"), "telephone", r.get("telephone"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(Server::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder s = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            s.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return s.append('"').toString();
    }
}
