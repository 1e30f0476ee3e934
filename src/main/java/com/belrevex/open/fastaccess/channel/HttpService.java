/*
 * Synchronous GET and POST over HttpURLConnection. The four public methods build a URL or form
 * body and all go through request. request opens a fresh connection for each try, applies the
 * timeouts and headers, and returns the body of the first 200 reply. Any other status or an
 * IOException is logged and tried again, so the caller's thread blocks for the whole loop.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP. Each request is tried up to triedCount times and gives null when every try fails.
 */
public class HttpService {
    /**
     * Milliseconds, as HttpURLConnection takes them: soTimeCount bounds each read and
     * connTimeCount the connect.
     */
    private final int soTimeCount;
    private final int connTimeCount;
    /**
     * A count of tries, not retries: 3 means at most three connections. A value of 0 or less makes
     * every request return null without connecting.
     */
    private final int triedCount;

    public HttpService(int soTimeCount, int connTimeCount, int triedCount) {
        this.soTimeCount = soTimeCount;
        this.connTimeCount = connTimeCount;
        this.triedCount = triedCount;
    }

    public String doGet(String url, Map<String, String> headers) {
        return request(url, null, headers);
    }

    public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
        // The query is joined to any existing one. A url "a?x=1" with {b=2} gives "a?x=1&b=2", a
        // url "a" gives "a?b=2", and an empty map leaves a bare "a?".
        return request(url + (url.contains("?") ? "&" : "?") + join(params), null, headers);
    }

    public String doPost(String url, String post, Map<String, String> headers) {
        // A null body becomes empty so the request still goes as POST, because request treats a
        // null body as GET.
        return request(url, post == null ? "" : post, headers);
    }

    public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
        return request(url, join(params), headers);
    }

    // key=value pairs joined by "&", values as given
    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * headers must be non-null, an empty map for none, since they are iterated on every try.
     */
    private String request(String url, String post, Map<String, String> headers) {
        for (int tried = 1; tried <= triedCount; tried++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connTimeCount);
                conn.setReadTimeout(soTimeCount);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                // Setting doOutput before getOutputStream is what lets the body be written. The
                // form content type is set after the caller's headers, so it overrides a
                // Content-Type among them.
                if (post != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(post.getBytes("UTF-8"));
                    }
                }
                int code = conn.getResponseCode();
                // Only exactly 200 counts. A 201, a 204 or an unfollowed redirect is tried again
                // like an error.
                if (code == HttpURLConnection.HTTP_OK) {
                    return read(conn.getInputStream());
                }
                LogUtil.d("try " + tried + " of " + url + " answered " + code);
            } catch (IOException e) {
                LogUtil.e("try " + tried + " of " + url + " failed", e);
            } finally {
                if (conn != null) {
                    // Runs after every try, including the one that returns, since finally runs
                    // after read has taken the body.
                    conn.disconnect();
                }
            }
        }
        // Reached when all tries fail; for triedCount 3 that is three non-200 replies or
        // exceptions in any mix.
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4096-byte chunks to the end of the stream. The body is decoded as UTF-8
        // whatever charset the server declares.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
