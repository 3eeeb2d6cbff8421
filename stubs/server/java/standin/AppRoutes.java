/*
 * Stand-in for the app's own API and downloads (what the app's settings name setting_api_*_url,
 * setting_web_bundle_url and setting_apk_url):
 *   POST /pub/app/versionCheck            compares the sent version and resourceVersion with the
 *                                         app and web bundle served here, answers a VersionResult
 *   POST /zuul-pub/api/file/upload        stores the multipart file, answers a FileResult
 *   POST /loan/api/fenqile/loan/uploadFile stores the multipart file, answers {"data": its URL}
 *   GET  /download/web/loan-V<v>.zip      the web bundle (top folder loan-V<v>/ with index.html)
 *   GET  /download/apk/shopkeeper-<v>.apk the app (a small file)
 *   GET  /files/<name>                    a stored upload
 * What it serves: system properties standin.app.version (default 4.7.2, the version the app
 * sends) and standin.web.version (default 1.0.0, the bundle in the app's assets); with
 * standin.web.badSign=true the bundle's sign is not its md5.
 * Uploads need the login's token (header "token", sent by the app once the page logged in): none
 * answers 401. With standin.upload.minVersion set (tests), an upload whose appVersion header is
 * older answers 412 with the app update (a VersionResult).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AppRoutes {

    private static final Map<String, byte[]> bundles = new ConcurrentHashMap<>();
    private static Path uploads;

    private AppRoutes() {
    }

    public static void register(HttpServer server) throws IOException {
        uploads = Files.createTempDirectory("standin-uploads");
        server.createContext("/pub/app/versionCheck", AppRoutes::versionCheck);
        server.createContext("/zuul-pub/api/file/upload", ex -> upload(ex, false));
        server.createContext("/loan/api/fenqile/loan/uploadFile", ex -> upload(ex, true));
        server.createContext("/download/web/", AppRoutes::webBundle);
        server.createContext("/download/apk/", AppRoutes::apk);
        server.createContext("/files/", AppRoutes::file);
    }

    public static String appVersion() {
        return System.getProperty("standin.app.version", "4.7.2");
    }

    public static String webVersion() {
        return System.getProperty("standin.web.version", "1.0.0");
    }

    /** -1, 0 or 1 as version a is older than, the same as or newer than b ("4.7.2" style). */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static void versionCheck(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sentApp = field(body, "version");
        String sentWeb = field(body, "resourceVersion");
        String json;
        if (compare(sentApp, appVersion()) < 0) {
            json = appUpdate(appVersion());
        } else if (compare(sentWeb, webVersion()) < 0) {
            String name = "loan-V" + webVersion() + ".zip";
            String sign = md5(bundle(webVersion()));
            if (Boolean.getBoolean("standin.web.badSign")) {
                sign = md5(sign.getBytes(StandardCharsets.UTF_8));
            }
            json = "{\"operatingSystem\":\"RESOURCE\",\"versionName\":\"" + webVersion() + "\",\"appPath\":\""
                    + setting("setting_web_bundle_url", "/download/web/") + name + "\",\"sign\":\"" + sign
                    + "\",\"resourceFileName\":\"" + name + "\",\"appForceUpdate\":false,\"normalRelease\":true}";
        } else {
            json = "{\"versionName\":\"\"}";
        }
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The VersionResult of an app update to version v. */
    private static String appUpdate(String v) {
        String name = "shopkeeper-" + v + ".apk";
        return "{\"operatingSystem\":\"ANDROID\",\"versionName\":\"" + v + "\",\"appPath\":\""
                + setting("setting_apk_url", "/download/apk/") + name + "\",\"appForceUpdate\":false,"
                + "\"normalRelease\":true,\"updateTip\":\"Version " + v + " is ready.\"}";
    }

    private static void webBundle(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("loan-V([0-9.]+)\\.zip$").matcher(ex.getRequestURI().getPath());
        if (!m.find() || !m.group(1).equals(webVersion())) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/zip", bundle(m.group(1)));
    }

    private static void apk(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("shopkeeper-" + appVersion() + ".apk")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] apk = ("stand-in APK of Shopkeeper " + appVersion()).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/vnd.android.package-archive", apk);
    }

    private static void upload(HttpExchange ex, boolean loan) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        String minVersion = System.getProperty("standin.upload.minVersion");
        if (token == null || token.isEmpty()) {
            send(ex, 401, "application/json", "{\"message\":\"login required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (minVersion != null && compare(ex.getRequestHeaders().getFirst("appVersion"), minVersion) < 0) {
            send(ex, 412, "application/json", appUpdate(minVersion).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (!filename.find()) {
                continue;
            }
            String content = part.substring(headEnd + 4, part.length() - 2);
            String original = Paths.get(filename.group(1)).getFileName().toString();
            String stored = System.nanoTime() + "-" + original;
            Files.write(uploads.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
            String url = StandInServer.BASE + "/files/" + stored;
            String json = loan ? "{\"data\":\"" + url + "\"}"
                    : "{\"targetPath\":\"/files/" + stored + "\",\"filename\":\"" + original + "\",\"fullImgPath\":\"" + url + "\"}";
            send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 400, "text/plain", new byte[0]);
    }

    private static void file(HttpExchange ex) throws IOException {
        Path path = uploads.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(path)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(path));
    }

    /** The served web bundle of a version: loan-V<v>/index.html, zipped. */
    public static byte[] bundle(String version) {
        return bundles.computeIfAbsent(version, v -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("loan-V" + v + "/index.html"));
                    zip.write(("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Shopkeeper</title></head>\n"
                            + "<body><h1>Shopkeeper</h1><p>Web app loan-V" + v + "</p></body></html>\n")
                            .getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** An address from the app's settings (src/main/res/values/settings.xml), else on this server. */
    private static String setting(String name, String fallbackPath) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]+)<").matcher(xml);
            if (m.find()) {
                return m.group(1).trim();
            }
        } catch (IOException e) {
            // not run from the project's root
        }
        return StandInServer.BASE + fallbackPath;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
