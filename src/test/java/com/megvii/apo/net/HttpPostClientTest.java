package com.megvii.apo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** POST helper against a loopback server that answers with the key-encrypted body. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostClientTest {

    @Test
    public void postsJsonWithHeadersAndDecryptsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/liveness", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // The echo puts the raw request body and the X-Token header into the answer, so one
            // assertion checks that both reached the server.
            String answer = "{\"code\":\"200\",\"got\":" + body + ",\"token\":\""
                    + exchange.getRequestHeaders().getFirst("X-Token") + "\"}";
            String key = exchange.getRequestHeaders().getFirst("X-Key");
            // With X-Key the answer is encoded with that key, and the client must reverse it with
            // the same key to give the plain JSON asserted below.
            byte[] out = key == null ? answer.getBytes() : com.megvii.apo.util.XorDecryptor.decrypt(answer.getBytes(), key.getBytes());
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/liveness";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Token", "t1");
            headers.put("X-Key", "secret-key");
            String result = new HttpPostClient(RuntimeEnvironment.getApplication()).post(url, "{\"n\":1}", headers, "secret-key");
            assertEquals("{\"code\":\"200\",\"got\":{\"n\":1},\"token\":\"t1\"}", result);
            assertTrue(HttpPostClient.isSuccess(result));

            // Without X-Key the server answers unencoded, and the body must come back as sent.
            headers.remove("X-Key");
            String plain = new HttpPostClient(RuntimeEnvironment.getApplication()).post(url, "{}", headers, "");
            assertEquals("{\"code\":\"200\",\"got\":{},\"token\":\"t1\"}", plain);
            // isSuccess goes by the "code" field: "200" passes and "500" fails.
            assertFalse(HttpPostClient.isSuccess("{\"code\":\"500\"}"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
