/*
 * Sends one HTTP request with a JSON content type and returns the response body as a string, first
 * passing it through XorDecryptor when a key is given. post opens the connection, applies default
 * and caller headers, writes the body, reads the whole stream through readStream, and closes
 * everything in its finally block. The connection and the read buffer are instance fields, so
 * overlapping calls on one instance would share them. isSuccess is a separate static check on a
 * JSON response's code field.
 */
package com.megvii.apo.net;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.apo.util.DebugLog;
import com.megvii.apo.util.XorDecryptor;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpPostClient {
    private Context context;
    private HttpURLConnection connection;
    private String method;
    private String url;
    /**
     * Reused by every readStream call on this instance rather than allocated per read.
     */
    byte[] buffer = new byte[8192];
    /**
     * Both timeouts are in milliseconds, which gives two minutes each for connecting and for
     * reading.
     */
    private int connectTimeout = 120000;
    private int readTimeout = 120000;

    public HttpPostClient ( final Context context ) {
        // Keeps the application context rather than the one passed in, so an activity handed to
        // the constructor is not held by this client.
        this.context = context.getApplicationContext();
    }

    /**
     * 读取网络流
     */
    private byte[] readStream ( InputStream input ) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Loops until read returns -1 at end of stream; each pass copies only count bytes, so a
        // short read of 100 bytes writes just those 100, not the whole 8192-byte buffer.
        while (true) {
            int count = input.read(this.buffer);
            if (count == -1) {
                break;
            }
            output.write(this.buffer, 0, count);
        }
        byte[] data = output.toByteArray();
        output.close();
        return data;
    }



    /**
     * Returns true only when the input parses as JSON and its code field, read as a string, equals
     * "200"; a parse failure or a missing field is logged and yields false.
     */
    public static boolean isSuccess ( String res ) {
        try {
            JSONObject object = new JSONObject(res);
            String code = object.getString("code");
            if (code.equals("200")) {
                return true;
            }
        } catch (Throwable t) {
            DebugLog.log(t);
        }
        return false;
    }

    /**
     * 请求url，返回响应字符串
     * 
     * @param url
     *            请求地址
     * @param postData
     *            提交数据
     * @param header
     *            请求头
     * @param key
     *            密钥，如果为空，则不解密
     */
    public final String post ( String url, String postData, Map<String, String> header, String key ) throws IOException {
        byte[] body = null;
        InputStream input = null;
        try {
            this.method = "POST";
            this.url = url;

            // 建立连接
            if (!TextUtils.isEmpty(method) && !TextUtils.isEmpty(this.url)) {
                if (!method.equals("GET") && !method.equals("POST")) {
                    method = "POST";
                }
                connection = (HttpURLConnection) new URL(this.url).openConnection();

                // 设置SSL
                if (this.url.startsWith("https")) {
                    HttpsURLConnection httpsCon = (HttpsURLConnection) this.connection;
                    httpsCon.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    httpsCon.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }

                connection.setRequestMethod(this.method);
                connection.setDoInput(true);
                if ("POST".equals(this.method)) {
                    connection.setDoOutput(true);
                }
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(connectTimeout);// 设置超时时间
                connection.setReadTimeout(readTimeout);// 设置超时时间
                connection.setRequestProperty("Pragma", "no-cache");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Content-Type", "application/json");
                // Caller headers are set after the defaults, so an entry with the same name, such
                // as Content-Type, replaces the default value.
                if (header != null && !header.isEmpty()) {
                    Iterator<String> it = header.keySet().iterator();
                    String k;
                    while (it.hasNext()) {
                        k = it.next();
                        connection.setRequestProperty(k, header.get(k));
                    }
                }

            } else {
                connection = null;
            }
            if (null == this.connection) {
                return null;
            }

            // 提交请求
            if (postData != null) {

                BufferedOutputStream output = new BufferedOutputStream(this.connection.getOutputStream());
                // getBytes encodes the body with the platform default charset.
                output.write(postData.getBytes());
                output.flush();
                output.close();
                // getResponseCode sends the request and waits for the status; for a 4xx or 5xx
                // status, the following getInputStream throws an IOException to the caller.
                DebugLog.log("net code : " + this.connection.getResponseCode());
                input = this.connection.getInputStream();
            } else {
                input = connection.getInputStream();
            }

            if (null == input) {
                return null;
            }

            // 读取响应
            if (input != null) {
                body = readStream(input);
                if (body != null) {
                    // Both the raw bytes and the decrypted bytes are turned into a String with the
                    // platform default charset.
                    String result = new String(body);
                    // An empty or null key means the body is returned as it arrived; otherwise it
                    // is passed through XorDecryptor with the key bytes first.
                    if (!TextUtils.isEmpty(key)) {
                        // 解密处理
                        body = XorDecryptor.decrypt(body, key.getBytes());
                        result = new String(body);
                        return result;
                    } else {
                        return result;
                    }
                }
            }

        } finally {
            // Runs whether post returned or threw. Cleanup errors are only logged, so they do not
            // replace the result or the original exception, and clearing the field leaves no stale
            // connection for the next call.
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Throwable e) {
                DebugLog.log(e);
            }

        }
        return null;
    }
}
