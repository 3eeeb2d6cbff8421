package com.megvii.apo.net;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.apo.util.e_2;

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

public final class a_2 {
    private Context b;
    private HttpURLConnection c;
    private String d;
    private String e;
    /**
     * Shared 8192-byte read buffer; because it is an instance field, one instance must not read
     * two responses at the same time.
     */
    byte[] a = new byte[8192];
    private int f = 120000;
    private int g = 120000;

    /**
     * Holds the application context rather than the caller's, so this object does not keep an
     * activity or service alive.
     */
    public a_2 ( final Context context ) {
        this.b = context.getApplicationContext();
    }

    /**
     * 读取网络流
     */
    private byte[] a ( InputStream paramInputStream ) throws IOException {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        // Reads until end of stream; a response of any length is fully buffered in memory before
        // being returned.
        while (true) {
            int i = paramInputStream.read(this.a);
            if (i == -1) {
                break;
            }
            localByteArrayOutputStream.write(this.a, 0, i);
        }
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        localByteArrayOutputStream.close();
        return arrayOfByte;
    }



    /**
     * True only when the JSON has a string "code" equal to "200"; bad JSON, a missing code or any
     * other value gives false.
     */
    public static boolean a ( String res ) {
        try {
            JSONObject object = new JSONObject(res);
            String s_code = object.getString("code");
            if (s_code.equals("200")) {
                return true;
            }
        } catch (Throwable t) {
            e_2.a(t);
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
    public final String a ( String url, String postData, Map<String, String> header, String key ) throws IOException {
        byte[] b = null;
        InputStream input = null;
        try {
            // The method is always forced to POST here, so the GET branch below never applies to
            // this call.
            this.d = "POST";
            this.e = url;

            // 建立连接
            if (!TextUtils.isEmpty(d) && !TextUtils.isEmpty(this.e)) {
                if (!d.equals("GET") && !d.equals("POST")) {
                    d = "POST";
                }
                URL localURL = new URL(this.e);
                c = (HttpURLConnection) localURL.openConnection();

                // 设置SSL
                if (this.e.startsWith("https")) {
                    HttpsURLConnection httpsCon = (HttpsURLConnection) this.c;
                    httpsCon.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                    httpsCon.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }

                c.setRequestMethod(this.d);
                c.setDoInput(true);
                if ("POST".equals(this.d)) {
                    c.setDoOutput(true);
                }
                c.setInstanceFollowRedirects(true);
                c.setConnectTimeout(f);// 设置超时时间
                c.setReadTimeout(g);// 设置超时时间
                c.setRequestProperty("Pragma", "no-cache");
                c.setRequestProperty("Accept", "*/*");
                c.setRequestProperty("Content-Type", "application/json");
                if (header != null && !header.isEmpty()) {
                    Iterator<String> it = header.keySet().iterator();
                    String k;
                    while (it.hasNext()) {
                        k = it.next();
                        c.setRequestProperty(k, header.get(k));
                    }
                }

            } else {
                c = null;
            }
            if (null == this.c) {
                return null;
            }

            // 提交请求
            if (postData != null) {

                BufferedOutputStream output = new BufferedOutputStream(this.c.getOutputStream());
                // The body is encoded with the platform default charset, not a fixed one.
                output.write(postData.getBytes());
                output.flush();
                output.close();
                // Logging the code has a side effect: getResponseCode sends the request and waits
                // for the server status.
                e_2.a("net code : " + this.c.getResponseCode());
                input = this.c.getInputStream();
            } else {
                input = c.getInputStream();
            }

            if (null == input) {
                return null;
            }

            // 读取响应
            if (input != null) {
                b = a(input);
                if (b != null) {
                    String dateResult = new String(b);
                    // An empty or null key means the body is returned as it arrived; otherwise it
                    // is passed through util a_2 with the key bytes first.
                    if (!TextUtils.isEmpty(key)) {
                        // 解密处理
                        b = com.megvii.apo.util.a_2.a(b, key.getBytes());
                        dateResult = new String(b);
                        return dateResult;
                    } else {
                        return dateResult;
                    }
                }
            }

        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (c != null) {
                    c.disconnect();
                    c = null;
                }
            } catch (Throwable e) {
                e_2.a(e);
            }

        }
        return null;
    }
}
