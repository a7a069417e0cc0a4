// Stand-in for a part of the Bee7 ads SDK that is not in this repository: one HTTP request over HttpURLConnection.
package com.cybeto.sdk.common.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Bee7HttpClient {

    public enum HttpMethod {
        GET, POST
    }

    public static class HttpRequest {
        final String url;
        final HttpMethod method;
        final String userAgent;
        String body;

        public HttpRequest(String url, HttpMethod method, String userAgent) {
            this.url = url;
            this.method = method;
            this.userAgent = userAgent;
        }

        public HttpRequest setBody(String body) {
            this.body = body;
            return this;
        }
    }

    public static class HttpResponse {
        private final int statusCode;
        private final String body;

        HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return statusCode + " " + body;
        }
    }

    /** Without the proxy flag the request goes out directly. */
    public static HttpResponse execute(HttpRequest request, boolean proxyEnabled) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection connection = (HttpURLConnection) (proxyEnabled ? url.openConnection() : url.openConnection(Proxy.NO_PROXY));
        try {
            connection.setRequestMethod(request.method.name());
            connection.setRequestProperty("User-Agent", request.userAgent);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            } else if (request.method == HttpMethod.POST) {
                connection.setFixedLengthStreamingMode(0);
                connection.setDoOutput(true);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, in == null ? "" : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
