/*
 * Stand-in for the servers the app talks to, for running the app on this machine:
 * the app's own server (version file, accounts, uploads, the home page and a user's own page)
 * and Sina Weibo's OAuth 1.0a sign-in (a plain stand-in that checks no signature).
 * JDK only. Start it with:  java stubs/StubServer.java  (listens on localhost:8765, Constants.SERVER).
 * State (accounts, uploads) lives while it runs; uploaded files go to a temporary folder.
 * stubs/version.json is read on every request: edit it to offer a soft ("1") or forced ("2") update.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static final int PORT = 8765;
    static final String BASE = "http://localhost:" + PORT + "/";
    static final Path VERSION_FILE = Paths.get(System.getProperty("user.dir"), "stubs", "version.json");

    static final Map<String, String[]> accountsByName = new HashMap<>(); // name -> {uid, email, password}
    static final Map<String, String> uidBySinaUser = new HashMap<>();
    static final List<String[]> uploads = new ArrayList<>(); // {uid, title, memo, fileName, author}
    static final AtomicInteger nextUid = new AtomicInteger(1000);
    static final AtomicInteger nextSinaUser = new AtomicInteger(5000);
    static Path files;

    public static void main(String[] args) throws Exception {
        files = Files.createTempDirectory("videoplus-uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stub server on " + BASE + " (version file " + VERSION_FILE + ")");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            Map<String, byte[]> parts = type.startsWith("multipart/form-data") ? parseMultipart(body, type) : new HashMap<>();
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            Path kept = path.startsWith("/files/") ? files.resolve(path.substring(7)).normalize() : null;

            if (path.equals("/ver.json")) send(ex, 200, "application/json", Files.readString(VERSION_FILE));
            else if (path.equals("/account/register")) send(ex, 200, "text/plain", register(q));
            else if (path.equals("/account/login")) send(ex, 200, "text/plain", login(q));
            else if (path.equals("/account/auth")) send(ex, 200, "text/plain", auth(text(parts, "id")));
            else if (path.equals("/upload/entity")) send(ex, 200, "text/plain", keepFile(parts.get("Filedata")));
            else if (path.equals("/upload/info")) {
                uploads.add(new String[] {q.getOrDefault("uid", "").split("\\|")[0], q.get("title"), q.get("memo"), q.get("fileName"), q.get("author")});
                send(ex, 200, "text/plain", "1");
            }
            else if (path.equals("/index")) send(ex, 200, "text/html; charset=utf-8", page("最新视频", null));
            else if (path.startsWith("/home/")) send(ex, 200, "text/html; charset=utf-8", page("我的视频", path.substring(6)));
            else if (kept != null && isKept(kept)) sendBytes(ex, 200, "video/mp4", Files.readAllBytes(kept));
            else if (path.equals("/sina/oauth/request_token")) {
                send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token() + "&oauth_token_secret=" + token() + "&oauth_callback_confirmed=true");
            }
            else if (path.equals("/sina/oauth/authorize")) {
                // Real OAuth 1.0a authorization has the user sign in and consent; here the page
                // only links straight back to the callback with a fresh verifier.
                String link = q.get("oauth_callback") + "?oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + token();
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>新浪微博授权</h3><a href=\"" + link + "\">授权</a></body></html>");
            }
            else if (path.equals("/sina/oauth/access_token")) {
                // OAuth 1.0a ties the access token to an authorized request token and verifier;
                // this ignores both and gives a new user_id on every call, so repeated sign-ins
                // never map to the same account.
                send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token() + "&oauth_token_secret=" + token() + "&user_id=" + nextSinaUser.incrementAndGet());
            }
            else if (path.equals("/sina/follow")) send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>微视频官方微博</h3><p>关注我们</p></body></html>");
            else send(ex, 404, "text/plain", "not found");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static String register(Map<String, String> q) {
        String name = q.getOrDefault("username", ""), email = q.getOrDefault("email", "");
        String password = q.getOrDefault("password", ""), password2 = q.getOrDefault("password2", "");
        if (name.isEmpty()) return "-1";
        if (accountsByName.containsKey(name)) return "-3";
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return "-4";
        for (String[] a : accountsByName.values()) if (a[1].equalsIgnoreCase(email)) return "-6";
        if (password.isEmpty()) return "-9";
        if (password.length() < 6) return "-10";
        if (!password.equals(password2)) return "-8";
        String uid = String.valueOf(nextUid.incrementAndGet());
        accountsByName.put(name, new String[] {uid, email, password});
        return uid;
    }

    static String login(Map<String, String> q) {
        String name = q.getOrDefault("username", ""), password = q.getOrDefault("password", "");
        if (name.isEmpty()) return "-2";
        if (password.isEmpty()) return "-1";
        String[] a = accountsByName.get(name);
        return a != null && a[2].equals(password) ? a[0] : "-3";
    }

    static String auth(String sinaUser) {
        if (sinaUser == null || sinaUser.isEmpty() || sinaUser.equals("null")) return "Register Failed";
        return uidBySinaUser.computeIfAbsent(sinaUser, k -> String.valueOf(nextUid.incrementAndGet()));
    }

    /* A file kept by an upload: inside the upload folder, never outside it. */
    static boolean isKept(Path file) {
        return file.startsWith(files) && Files.isRegularFile(file);
    }

    static String keepFile(byte[] data) throws IOException {
        String name = UUID.randomUUID() + ".mp4";
        Files.write(files.resolve(name), data == null ? new byte[0] : data);
        return name;
    }

    /* The list of uploads (all, or one uid's) as links that BrowserActivity understands. */
    static String page(String title, String uid) throws IOException {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><ul>");
        for (int i = uploads.size() - 1; i >= 0; i--) {
            String[] u = uploads.get(i);
            if (uid != null && !uid.equals(u[0])) continue;
            String query = "&name=" + URLEncoder.encode(u[1], "UTF-8") + "&detail=" + URLEncoder.encode(u[2], "UTF-8");
            String file = BASE + "files/" + u[3];
            sb.append("<li><a href=\"").append(file).append("?execute=1").append(query).append("\">").append(u[1]).append("</a> — ")
              .append(u[2]).append(" <a href=\"").append(file).append("?execute=4").append(query).append("\">分享</a></li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /* multipart/form-data: part name -> content */
    static Map<String, byte[]> parseMultipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(name, content);
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
