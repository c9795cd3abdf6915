/*
 * Sends blocking HTTP requests to the server whose address comes from the base_url string
 * resource, and returns the response body as text. One shared instance is created lazily under the
 * class lock. getBaseUrl reads the resource on every call, so request always builds its URL from
 * the current value plus the given path.
 */
package com.brivetor.media.net.service;

import com.brivetor.media.R;
import com.brivetor.media.application.TvApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 服务器地址取自设置 base_url
 */
public class HttpMethod {

    private static HttpMethod instance;

    public static synchronized HttpMethod getInstance() {
        if (instance == null) {
            instance = new HttpMethod();
        }
        return instance;
    }

    public String getBaseUrl() {
        return TvApplication.getInstance().getString(R.string.base_url);
    }

    /**
     * 请求 base url 下的 path，body 为 null 时 GET，否则 POST JSON
     */
    public String request(String path, String body) throws IOException {
        // The path is appended as is. A null body sends a GET, because only setDoOutput together
        // with getOutputStream turns the request into a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for error status codes, so the caller sees HTTP
        // failures as exceptions rather than as an error body.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // All bytes are collected first and decoded once as UTF-8, so a multi-byte character
            // split across two reads stays intact.
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
