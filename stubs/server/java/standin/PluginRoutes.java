/*
 * Stand-in for the servers a page names to its plugins (the page passes the full URL, so no setting
 * is needed):
 *   GET /pdf/<name>   PDFPlugin's document: needs a "token" request header (else HTTP 401) and answers
 *                     a one-page PDF it makes, whose text names the file and echoes the token
 *   ANY /echo...      HttpPlugin's requests: answers 200 with {"method","path","query","headers","body"}
 *                     as received (headers lower-cased)
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class PluginRoutes {

    private PluginRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/pdf/", PluginRoutes::pdf);
        server.createContext("/echo", PluginRoutes::echo);
    }

    private static void pdf(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) {
            send(ex, 401, "text/plain", "token header missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/pdf/".length());
        send(ex, 200, "application/pdf", makePdf(name + " for token " + token));
    }

    private static void echo(HttpExchange ex) throws IOException {
        JsonObject headers = new JsonObject();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.addProperty(h.getKey().toLowerCase(), String.join(",", h.getValue()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("method", ex.getRequestMethod());
        reply.addProperty("path", ex.getRequestURI().getPath());
        reply.addProperty("query", ex.getRequestURI().getRawQuery());
        reply.add("headers", headers);
        reply.addProperty("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF (A6) showing the text in Helvetica; printable ASCII only. */
    static byte[] makePdf(String text) {
        String safe = text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 12 Tf 20 380 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
