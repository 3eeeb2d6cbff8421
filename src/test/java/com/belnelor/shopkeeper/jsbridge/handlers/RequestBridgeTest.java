package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** HttpPlugin request answers {status, url, _body} for get, post and put; failures 1001/1002. */
@RunWith(RobolectricTestRunner.class)
public class RequestBridgeTest {

    /**
     * Sends the request with header token "t-1" so the echo can show that headers reach the
     * server. Returns the answer's data object.
     */
    private static JSONObject request(MediaPage main, String id, String url, String method, String type, String paramter) throws Exception {
        // "responesType" and "paramter" are the key names the plugin reads and must be spelled
        // this way.
        main.call("HttpPlugin", "request", new JSONObject().put("url", url).put("method", method)
                .put("header", new JSONObject().put("token", "t-1")).put("responesType", type)
                .put("paramter", paramter).toString(), id);
        return main.reply(id).getJSONObject("data");
    }

    @Test
    public void getPostAndPutReachTheServerAndFailuresAnswerTheirStatus() throws Exception {
        MediaPage main = new MediaPage();
        String echo = StandInServer.BASE + "/echo";

        JSONObject get = request(main, "1", echo, "get", "json", "{\"a\":\"1\"}");
        assertEquals(200, get.getInt("status"));
        // A get's JSON parameters go into the query string: {"a":"1"} becomes ?a=1.
        assertEquals(echo + "?a=1", get.getString("url"));
        JSONObject seen = new JSONObject(get.getString("_body"));
        assertEquals("GET", seen.getString("method"));
        assertEquals("t-1", seen.getJSONObject("headers").getString("token"));

        seen = new JSONObject(request(main, "2", echo, "post", "json", "{\"b\":2}").getString("_body"));
        // A post sends the parameter as the body unchanged, with the json type's content type.
        assertEquals("POST {\"b\":2} application/json; charset=utf-8", seen.getString("method") + " "
                + seen.getString("body") + " " + seen.getJSONObject("headers").getString("content-type"));
        seen = new JSONObject(request(main, "3", echo, "put", "html", "<p>x</p>").getString("_body"));
        // Type "html" is sent as application/html.
        assertEquals("PUT <p>x</p> application/html; charset=utf-8", seen.getString("method") + " "
                + seen.getString("body") + " " + seen.getJSONObject("headers").getString("content-type"));

        // nothing listens on port 1: a server failure, then with no network the no-network status
        assertEquals(1002, request(main, "4", "http://127.0.0.1:1/x", "get", "json", "").getInt("status"));
        // the connection drops in the middle of the body: a server failure too
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // Reads the request before replying, so the client has finished sending when
                    // the short body arrives.
                    client.getInputStream().read(new byte[4096]);
                    // Declares 100 bytes but sends 3, then closes, so the body ends early.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\ncut".getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            }).start();
            assertEquals(1002, request(main, "6", "http://127.0.0.1:" + server.getLocalPort() + "/x", "get", "json", "").getInt("status"));
        }
        // With no active network the plugin answers 1001 without connecting, and still echoes the
        // URL.
        shadowOf((ConnectivityManager) main.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSONObject offline = request(main, "5", "http://127.0.0.1:1/x", "post", "json", "{}");
        assertEquals(1001, offline.getInt("status"));
        assertEquals("http://127.0.0.1:1/x", offline.getString("url"));
    }
}
