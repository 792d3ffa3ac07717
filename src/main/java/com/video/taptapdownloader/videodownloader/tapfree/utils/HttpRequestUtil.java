package com.video.taptapdownloader.videodownloader.tapfree.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Plain HttpURLConnection requests that follow redirects, across http and https too.
 */
public class HttpRequestUtil {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * Sends a GET to url, following redirects, and returns the connection with the response
     * headers read and the body not yet read.
     */
    public static HttpURLConnection sendGetRequest(String url) throws IOException {
        URL current = new URL(url);
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            boolean redirect = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308;
            if (!redirect || location == null || i >= MAX_REDIRECTS) {
                return connection;
            }
            connection.disconnect();
            current = new URL(current, location);
        }
    }

    /**
     * Reads the whole body as UTF-8 text and disconnects. An error status throws IOException.
     */
    public static String getResponseString(HttpURLConnection connection) throws IOException {
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Probes url for the sniffer: a GET (following redirects) whose headers are read but whose
     * body is left unread, so the caller can look at the headers and then either read the body
     * (playlists, JSON) or just disconnect. The caller must disconnect the connection.
     */
    public static HeadRequestResponse performHeadRequest(String url) throws IOException {
        HttpURLConnection connection = sendGetRequest(url);
        Map<String, String> headerMap = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The null key is the status line.
            if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
                headerMap.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
        }
        return new HeadRequestResponse(connection.getURL().toString(), headerMap, connection);
    }

    /**
     * A probe's result: the URL finally reached, the response headers (lower-case names, first
     * value of each) and the still open connection.
     */
    public static class HeadRequestResponse {
        private final String realUrl;
        private final Map<String, String> headerMap;
        private final HttpURLConnection httpURLConnection;

        public HeadRequestResponse(String realUrl, Map<String, String> headerMap, HttpURLConnection httpURLConnection) {
            this.realUrl = realUrl;
            this.headerMap = headerMap;
            this.httpURLConnection = httpURLConnection;
        }

        public String getRealUrl() {
            return realUrl;
        }

        public Map<String, String> getHeaderMap() {
            return headerMap;
        }

        public HttpURLConnection getHttpURLConnection() {
            return httpURLConnection;
        }
    }
}
