/*
 * Stand-in for the identity cloud and its log server (com.lorritor's net.ApiClient and LogEngine),
 * which can't be had. It stores the uploads it is sent and opens a session per recognised ID card.
 * It can't read printed text: a card picture carries its fields as a QR code (JSON), which it
 * decodes with zxing. Photos are compared by their 16x16 grey thumbnails. A request whose header
 * has no sign is refused.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class IdentityRoutes {
    /** Log batches the log server received, as sent. */
    public static final List<String> receivedLogs = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static final class Session {
        JsonObject card = new JsonObject();
        final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    }

    private IdentityRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/identity/", IdentityRoutes::handle);
        server.createContext("/identity-log/post_log", ex -> {
            receivedLogs.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject reply = ok();
            reply.addProperty("received", receivedLogs.size());
            send(ex, reply);
        });
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/identity".length());
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            byte[] bytes = files.get(path.substring(7));
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        byte[] request = ex.getRequestBody().readAllBytes();
        JsonObject header = parse(ex.getRequestHeaders().getFirst("header"));
        if (str(header, "sign") == null) {
            send(ex, refuse("900001", "sign missing"));
            return;
        }
        Session session = sessions.get(String.valueOf(str(header, "session_id")));
        JsonObject reply;
        try {
            if (path.equals("/upload")) {
                reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), request, session);
            } else {
                JsonObject body = parse(new String(request, StandardCharsets.UTF_8)).getAsJsonObject("body");
                switch (path) {
                    case "/query_config":
                        reply = ok();
                        reply.addProperty("config_key", str(body, "config_key"));
                        break;
                    case "/ocr_front":
                        reply = ocrFront(body);
                        break;
                    case "/ocr_back":
                        reply = ocrBack(body, session);
                        break;
                    case "/idcard_verify":
                        reply = verify(body, session);
                        break;
                    case "/photo_compare":
                        reply = compare(photo(body.getAsJsonObject("photo1"), session), photo(body.getAsJsonObject("photo2"), session));
                        break;
                    case "/photo_compare_twice":
                        Session s = sessions.get(String.valueOf(str(body, "session_id")));
                        reply = s == null ? refuse("900002", "unknown session")
                                : compare(files.get(str(s.card, "idcard_portrait_photo")), lastOwnUpload(s));
                        break;
                    default:
                        reply = refuse("900404", "no such endpoint " + path);
                }
            }
        } catch (RuntimeException e) {
            reply = refuse("900003", "bad request: " + e);
        }
        send(ex, reply);
    }

    private static JsonObject upload(String contentType, byte[] request, Session session) {
        byte[] file = multipartFile(contentType, request);
        if (file == null || file.length == 0) {
            return refuse("900004", "empty file");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".bin";
        files.put(name, file);
        if (session != null) {
            session.uploads.add(name);
        }
        JsonObject reply = ok();
        reply.addProperty("filename", name);
        return reply;
    }

    private static JsonObject ocrFront(JsonObject body) {
        JsonObject fields = readCard(str(body, "idcard_front_photo"));
        if (fields == null || str(fields, "id_number") == null) {
            return refuse("700002", "card front not recognised");
        }
        String number = str(fields, "id_number");
        String sessionId = UUID.randomUUID().toString();
        Session session = new Session();
        session.card = fields;
        fields.addProperty("birthday", number.substring(6, 10) + "." + number.substring(10, 12) + "." + number.substring(12, 14));
        fields.addProperty("gender", (number.charAt(16) - '0') % 2 == 1 ? "男" : "女");
        fields.addProperty("idcard_front_photo", str(body, "idcard_front_photo"));
        fields.addProperty("idcard_portrait_photo", str(body, "idcard_portrait_photo"));
        sessions.put(sessionId, session);
        JsonObject reply = ok();
        reply.addProperty("session_id", sessionId);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        String hide = str(body, "hide_sensitive");
        for (String key : hide == null ? new String[0] : hide.split(",")) {
            if (reply.has(key)) {
                String value = str(reply, key);
                reply.addProperty(key, value.charAt(0) + "*".repeat(value.length() - 1));
            }
        }
        return reply;
    }

    private static JsonObject ocrBack(JsonObject body, Session session) {
        if (session == null) {
            return refuse("900002", "unknown session");
        }
        JsonObject fields = readCard(str(body, "idcard_back_photo"));
        String period = fields == null ? null : str(fields, "validity_period");
        if (period == null) {
            return refuse("700002", "card back not recognised");
        }
        String end = period.substring(period.indexOf('-') + 1);
        boolean expired = !end.equals("长期")
                && LocalDate.parse(end, DateTimeFormatter.ofPattern("yyyy.MM.dd")).isBefore(LocalDate.now());
        JsonObject reply = ok();
        reply.addProperty("issuing_authority", str(fields, "issuing_authority"));
        reply.addProperty("validity_period", period);
        reply.addProperty("validity_period_expired", expired ? "1" : "0");
        reply.addProperty("idcard_back_photo", str(body, "idcard_back_photo"));
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) {
            session.card.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    /** verify_status: 1 the name and number are those of the session's card, 2 they differ, 3 no card to check against. */
    private static JsonObject verify(JsonObject body, Session session) {
        String name = str(body, "id_name");
        String number = str(body, "id_number");
        JsonObject reply = ok();
        if (session == null) {
            reply.addProperty("verify_status", "3");
            return reply;
        }
        boolean same = (name == null || name.equals(str(session.card, "id_name")))
                && (number == null || number.equals(str(session.card, "id_number")));
        reply.addProperty("verify_status", same ? "1" : "2");
        reply.addProperty("id_name", str(session.card, "id_name"));
        if ("1".equals(str(body, "verify_type"))) {
            reply.addProperty("photo", str(session.card, "idcard_portrait_photo"));
        }
        return reply;
    }

    /** img_file_source 0: a session's photo (type 0 the card portrait, else its last own upload), 1: a URL, 2: base64. */
    private static byte[] photo(JsonObject photo, Session current) {
        String source = str(photo, "img_file_source");
        String file = str(photo, "img_file");
        try {
            if ("1".equals(source)) {
                try (InputStream in = new URL(file).openStream()) {
                    return in.readAllBytes();
                }
            }
            if ("2".equals(source)) {
                return Base64.getMimeDecoder().decode(file);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        Session s = file == null ? current : sessions.get(file);
        if (s == null) {
            return null;
        }
        return "0".equals(str(photo, "img_file_type")) ? files.get(str(s.card, "idcard_portrait_photo")) : lastOwnUpload(s);
    }

    private static byte[] lastOwnUpload(Session s) {
        for (int i = s.uploads.size() - 1; i >= 0; i--) {
            String name = s.uploads.get(i);
            if (!name.equals(str(s.card, "idcard_back_photo"))) {
                return files.get(name);
            }
        }
        return null;
    }

    private static JsonObject compare(byte[] a, byte[] b) {
        int[] ta = thumbnail(a);
        int[] tb = thumbnail(b);
        if (ta == null || tb == null) {
            return refuse("900005", "photo missing or not an image");
        }
        double diff = 0;
        for (int i = 0; i < ta.length; i++) {
            diff += Math.abs(ta[i] - tb[i]);
        }
        double similarity = Math.round(10000 * (1 - diff / ta.length / 255)) / 100.0;
        JsonObject reply = ok();
        reply.addProperty("similarity", String.valueOf(similarity));
        reply.addProperty("same_person", String.valueOf(similarity >= 80));
        return reply;
    }

    private static int[] thumbnail(byte[] image) {
        BufferedImage img = image(image);
        if (img == null) {
            return null;
        }
        int[] t = new int[256];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                t[(y * 16 / img.getHeight()) * 16 + x * 16 / img.getWidth()] += ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
            }
        }
        int cell = Math.max(1, img.getWidth() * img.getHeight() / 256);
        for (int i = 0; i < t.length; i++) {
            t[i] /= cell;
        }
        return t;
    }

    /** The fields a stored card picture carries in its QR code, or null. */
    private static JsonObject readCard(String filename) {
        BufferedImage img = image(filename == null ? null : files.get(filename));
        if (img == null) {
            return null;
        }
        int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb))),
                    Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE, DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
            return parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** The bytes of the first part with a filename of a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        return end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "true");
        return o;
    }

    private static JsonObject refuse(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "false");
        o.addProperty("errorcode", code);
        o.addProperty("message", message);
        o.addProperty("ret_msg", code);
        return o;
    }

    private static void send(HttpExchange ex, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
