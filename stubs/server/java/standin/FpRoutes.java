/*
 * Stand-in for the device-fingerprint server (org.vellevio.devicefp uploads), under <base>/fp:
 * /fp/sdkData/analyse.json and /fp/sdkData/track.json. It decrypts the posted payload with the key the
 * library passes to CipherUtil (AES-128/ECB/PKCS5, Base64 text), checks chkCode as AnalyseDataTask computes
 * it, and answers a JSON object of strings built from what it got. A payload it can't read, or whose
 * chkCode doesn't match, gets HTTP 400, which the library retries.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class FpRoutes {
    /** the key AnalyseDataTask and TrackDataTask pass to CipherUtil.encrypt */
    private static final String KEY = "YOUR_AES_KEY_16B";

    private FpRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/fp/sdkData/analyse.json", ex -> handle(ex, true));
        server.createContext("/fp/sdkData/track.json", ex -> handle(ex, false));
    }

    private static void handle(HttpExchange ex, boolean analyse) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            JSONObject in = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8));
            if (analyse) {
                String plain = in.optString("orgNum") + in.optString("sdkVer") + in.opt("preTs") + in.opt("sceTs")
                        + in.opt("serNum") + in.opt("isEmu") + in.opt("isRoot") + in.optString("fpInfo")
                        + in.optString("sceNum") + in.optString("locFlag");
                if (!md5(plain.replace("\n", "")).equals(in.optString("chkCode"))) {
                    throw new IllegalArgumentException("chkCode mismatch");
                }
                for (String k : new String[] {"serNum", "sceNum", "locEnrst", "isEmu", "isRoot", "lastLogrt", "lastSn", "applyId"}) {
                    answer.put(k, in.has(k) ? String.valueOf(in.get(k)) : "");
                }
            } else {
                for (String k : new String[] {"serialNumber", "trackData", "serNum1", "applyId"}) {
                    answer.put(k, in.has(k) ? String.valueOf(in.get(k)) : "");
                }
            }
            answer.put("code", "0");
            answer.put("msg", "accepted");
        } catch (Exception e) {
            status = 400;
            try {
                answer.put("code", "1");
                answer.put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
                // JSONObject.put only fails on a null key
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String md5(String s) throws Exception {
        if (s.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
