// Stand-in for the app's PHP backend, which can't be had: a small JDK-only HTTP server that keeps
// its data in memory, starts from stubs/seed.txt and serves stubs/img/*.png and uploaded files.
// Run from the repo root: java stubs/backend/SapeBackend.java 8080
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapeBackend {

    static class Account {
        String id, type, email, password, fullname, pic = "img/user.png", role = "Support", adminId = "",
                createdBy = "", communityType = "", communityDetail = "", note = "", gender = "";
    }

    static class Category {
        String id, parent = "0", name, message, img, owner = "", language = "E";
        boolean emoji;
    }

    static class Message {
        String id, adminId, userId, text, date, time, status = "N", note = "", catId, lat, lng;
    }

    static class Request {
        String path, base;
        Map<String, String> params = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }
    }

    static final String FAIL = "{\"status\":\"F\"}";
    static final String OK = "{\"status\":\"S\"}";

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int accountSeq, categorySeq, messageSeq, uploadSeq;

    private SapeBackend(int port) throws IOException {
        loadSeed(Path.of("stubs", "seed.txt"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SapeBackend start(int port) {
        try {
            return new SapeBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException("SapeBackend could not start: " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        SapeBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.url());
    }

    private void loadSeed(Path file) throws IOException {
        Map<String, String> byName = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("carer")) {
                Account a = new Account();
                a.id = String.valueOf(++accountSeq);
                a.type = "A";
                a.email = f[1];
                a.password = f[2];
                a.fullname = f[3];
                a.createdBy = now();
                accounts.put(a.id, a);
            } else if (f[0].equals("emoji")) {
                Category c = new Category();
                c.id = String.valueOf(++categorySeq);
                c.emoji = true;
                c.name = f[1];
                c.message = f[2];
                c.img = "img/" + f[3];
                categories.put(c.id, c);
            } else if (f[0].equals("cat")) {
                Category c = new Category();
                c.id = String.valueOf(++categorySeq);
                c.language = f[1];
                c.parent = f[2].isEmpty() ? "0" : byName.get(f[1] + "|" + f[2]);
                c.name = f[3];
                c.message = f[4];
                c.img = "img/" + f[5];
                categories.put(c.id, c);
                byName.put(c.language + "|" + c.name, c.id);
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("img/") || path.startsWith("uploads/")) {
                serveFile(ex, path);
                return;
            }
            String reply;
            try {
                reply = route(parse(ex, path));
            } catch (RuntimeException e) {
                reply = FAIL;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] data = null;
        if (name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
            if (path.startsWith("uploads/")) {
                data = uploads.get(name);
            } else {
                Path f = Path.of("stubs", "img", name);
                if (Files.isRegularFile(f)) data = Files.readAllBytes(f);
            }
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private Request parse(HttpExchange ex, String path) throws IOException {
        Request r = new Request();
        r.path = path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null || host.isBlank() ? url() : "http://" + host + "/";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) parseMultipart(body, m.group(1), r);
        }
        return r;
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) break;
            if (body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int h = indexOf(body, headEnd, pos);
            if (h < 0) break;
            String headers = new String(body, pos, h - pos, StandardCharsets.UTF_8);
            int start = h + 4;
            int end = indexOf(body, next, start);
            if (end < 0) break;
            byte[] data = Arrays.copyOfRange(body, start, end);
            pos = end + 2;
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (name == null) continue;
            if (fileName != null) {
                if (data.length == 0 && fileName.isEmpty()) continue;
                r.files.put(name, data);
                r.fileNames.put(name, fileName);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private String route(Request r) {
        switch (r.path) {
            case "login.php": return login(r);
            case "adminRegistration.php": return adminRegistration(r);
            case "adminprofile.php": return adminProfile(r);
            case "admin/logout.php": return carer(r.p("adminID")) != null ? OK : FAIL;
            case "checkuser.php": return !r.p("userName").isBlank() && byEmail(r.p("userName")) == null ? OK : FAIL;
            case "userRegistration.php": return userRegistration(r);
            case "userList.php": return r.p("edit").equals("1") ? editUser(r) : userList(r);
            case "categories.php": return r.has("fetchCategory") ? listCategories(r) : addCategory(r);
            case "emoji.php": return emoji(r);
            case "send_reciveMessage.php":
                if (r.p("send").equals("1")) return send(r);
                if (r.p("fetch").equals("1")) return fetch(r);
                return r.has("msgId") ? check(r) : FAIL;
            case "clearMessage.php": return clear(r);
            case "updateNotes.php": return updateNotes(r);
            default: return FAIL;
        }
    }

    private String login(Request r) {
        Account a = byEmail(r.p("userName"));
        if (a == null || r.p("userPassword").isEmpty() || !a.password.equals(r.p("userPassword"))) return FAIL;
        return "{\"status\":\"S\",\"userdata\":" + userdata(a, r.base) + "}";
    }

    private String adminRegistration(Request r) {
        if (r.p("userName").isBlank() || r.p("userPassword").isEmpty() || r.p("fullname").isBlank()
                || byEmail(r.p("userName")) != null) return FAIL;
        Account a = newAccount("A", r.p("userName"), r.p("userPassword"), r.p("fullname"));
        return "{\"status\":\"S\",\"userdata\":" + userdata(a, r.base) + "}";
    }

    private String adminProfile(Request r) {
        Account a = carer(r.p("adminId"));
        if (a == null) return FAIL;
        if (!r.p("fullname").isBlank()) a.fullname = r.p("fullname");
        String pic = store(r, "file");
        if (pic != null) a.pic = pic;
        return "{\"status\":\"S\",\"userdata\":" + userdata(a, r.base) + "}";
    }

    private String userRegistration(Request r) {
        if (carer(r.p("adminId")) == null || r.p("userName").isBlank() || byEmail(r.p("userName")) != null) return FAIL;
        Account a = newAccount("U", r.p("userName"), r.p("userPassword"), r.p("fullname"));
        a.adminId = r.p("adminId");
        a.communityType = r.p("usercommunity");
        a.communityDetail = r.p("usercommunitytypedetail");
        a.gender = r.p("gender");
        String pic = store(r, "file");
        if (pic != null) a.pic = pic;
        return "{\"status\":\"S\",\"userdata\":" + obj("userId", a.id, "usercommunitytypeDetail", a.communityDetail,
                "userName", a.email, "fullname", a.fullname) + "}";
    }

    private String userList(Request r) {
        if (carer(r.p("adminId")) == null) return FAIL;
        List<String> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (!a.type.equals("U") || !a.adminId.equals(r.p("adminId"))) continue;
            list.add(obj("userId", a.id, "userName", a.email, "fullname", a.fullname, "createdBy", a.createdBy,
                    "userCommunityType", a.communityType, "usercommunitytypeDetail", a.communityDetail,
                    "profilePic", r.base + a.pic, "note", a.note, "gender", a.gender));
        }
        return "{\"status\":\"S\",\"userList\":[" + String.join(",", list) + "]}";
    }

    private String editUser(Request r) {
        Account a = patient(r.p("userId"));
        if (a == null) return FAIL;
        if (r.has("userName")) a.fullname = r.p("userName");
        if (r.has("userCommunityTypeDetail")) a.communityDetail = r.p("userCommunityTypeDetail");
        if (r.has("userCommunityType")) a.communityType = r.p("userCommunityType");
        if (r.has("gender")) a.gender = r.p("gender");
        String pic = store(r, "file");
        if (pic != null) a.pic = pic;
        return OK;
    }

    private String addCategory(Request r) {
        String parent = r.p("parcatID").isBlank() ? "0" : r.p("parcatID");
        Category p = categories.get(parent);
        if (r.p("catName").isBlank() || accounts.get(r.p("userid")) == null
                || (!parent.equals("0") && (p == null || p.emoji))) return FAIL;
        Category c = new Category();
        c.id = String.valueOf(++categorySeq);
        c.parent = parent;
        c.name = r.p("catName");
        c.message = r.p("messgae");
        c.owner = r.p("userid");
        c.language = lang(r.p("language"));
        String img = store(r, "file");
        c.img = img != null ? img : "img/category.png";
        categories.put(c.id, c);
        return OK;
    }

    private String listCategories(Request r) {
        String parent = r.p("parantID").isBlank() ? "0" : r.p("parantID");
        Category p = categories.get(parent);
        if (!parent.equals("0") && (p == null || p.emoji)) return FAIL;
        String language = lang(r.p("language")), user = r.p("userid");
        List<String> list = new ArrayList<>();
        for (Category c : children(parent, language, user)) {
            String sub = children(c.id, language, user).isEmpty() ? "N" : "Y";
            list.add(obj("cateId", c.id, "categoryName", c.name, "catMessage", c.message,
                    "catImg", r.base + c.img, "subcategory", sub));
        }
        return "{\"status\":\"S\",\"catdata\":[" + String.join(",", list) + "]}";
    }

    private List<Category> children(String parent, String language, String user) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (!c.emoji && c.parent.equals(parent) && c.language.equals(language)
                    && (c.owner.isEmpty() || c.owner.equals(user))) list.add(c);
        }
        return list;
    }

    private String emoji(Request r) {
        List<String> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.emoji) list.add(obj("catId", c.id, "categoryName", c.name, "catMessage", c.message, "catImg", r.base + c.img));
        }
        return "{\"status\":\"S\",\"emoji\":[" + String.join(",", list) + "]}";
    }

    private String send(Request r) {
        String cat = r.p("catID");
        if (carer(r.p("adminID")) == null || patient(r.p("userID")) == null || r.p("message").isBlank()
                || !(cat.equals("-1") || cat.equals("0") || categories.containsKey(cat))) return FAIL;
        Message m = new Message();
        m.id = String.valueOf(++messageSeq);
        m.adminId = r.p("adminID");
        m.userId = r.p("userID");
        m.text = r.p("message");
        m.date = r.p("date");
        m.time = time(r.p("time"));
        m.catId = cat;
        m.lat = r.p("lat");
        m.lng = r.p("long");
        messages.put(m.id, m);
        return OK;
    }

    private String fetch(Request r) {
        if (carer(r.p("adminID")) == null) return FAIL;
        List<String> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (!m.adminId.equals(r.p("adminID")) || !m.date.equals(r.p("date"))) continue;
            Account u = accounts.get(m.userId);
            Category c = categories.get(m.catId);
            boolean plain = m.catId.equals("-1") || m.catId.equals("0") || c == null;
            list.add(obj("msgId", m.id, "userID", m.userId, "fullname", u.fullname, "userImage", r.base + u.pic,
                    "message", m.text, "received_date", m.date, "received_time", m.time, "status", m.status,
                    "note", m.note, "catID", m.catId, "categoryName", plain ? "" : c.name,
                    "categoryImage", r.base + (plain ? "img/message.png" : c.img), "lat", m.lat, "long", m.lng));
        }
        return "{\"status\":\"S\",\"messageData\":[" + String.join(",", list) + "]}";
    }

    private String check(Request r) {
        Message m = messages.get(r.p("msgId"));
        if (m == null) return FAIL;
        m.status = "Y";
        return OK;
    }

    private String clear(Request r) {
        int removed = 0;
        for (String id : r.p("messgaeIDs").split(",")) {
            if (!id.isBlank() && messages.remove(id.trim()) != null) removed++;
        }
        return removed > 0 ? OK : FAIL;
    }

    private String updateNotes(Request r) {
        if (r.p("note_for").equals("M")) {
            Message m = messages.get(r.p("id"));
            if (m == null) return FAIL;
            m.note = r.p("note");
            return OK;
        }
        if (r.p("note_for").equals("U")) {
            Account a = patient(r.p("id"));
            if (a == null) return FAIL;
            a.note = r.p("note");
            return OK;
        }
        return FAIL;
    }

    private Account newAccount(String type, String email, String password, String fullname) {
        Account a = new Account();
        a.id = String.valueOf(++accountSeq);
        a.type = type;
        a.email = email.trim();
        a.password = password;
        a.fullname = fullname;
        a.createdBy = now();
        accounts.put(a.id, a);
        return a;
    }

    private String userdata(Account a, String base) {
        if (a.type.equals("A")) {
            return obj("userType", "A", "adminId", a.id, "fullname", a.fullname, "userName", a.email,
                    "profilePic", base + a.pic, "role", a.role);
        }
        return obj("userType", "U", "userId", a.id, "adminId", a.adminId, "fullname", a.fullname,
                "userName", a.email, "profilePic", base + a.pic);
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Account carer(String id) {
        Account a = accounts.get(id);
        return a != null && a.type.equals("A") ? a : null;
    }

    private Account patient(String id) {
        Account a = accounts.get(id);
        return a != null && a.type.equals("U") ? a : null;
    }

    // Keeps an uploaded file part and returns its path under the base URL, or null when none was sent.
    private String store(Request r, String field) {
        byte[] data = r.files.get(field);
        if (data == null) return null;
        Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(r.fileNames.get(field));
        String name = ++uploadSeq + (m.find() ? m.group().toLowerCase() : ".bin");
        uploads.put(name, data);
        return "uploads/" + name;
    }

    private static String lang(String language) {
        return language.equals("P") ? "P" : "E";
    }

    private static String time(String t) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?").matcher(t.trim());
        if (!m.matches()) return "00:00:00";
        return String.format("%02d:%02d:%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : (s == null ? "" : s).toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
