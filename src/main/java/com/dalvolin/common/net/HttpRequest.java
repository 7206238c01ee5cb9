/*
 * Runs one HTTP request against a configured endpoint on a caller-supplied Executor and hands the
 * outcome to an overridable callback. execute submits a RequestTask, which builds the URL from the
 * endpoint and the subclass's getPath, calls doRequest and, when allowed, repeats it with growing
 * waits before passing the final Response to onResponse. Subclasses choose the path, retry count,
 * protocol and whether a bearer token is sent. Method, body, endpoint and credentials are fixed in
 * the constructor.
 */
package com.dalvolin.common.net;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.IoUtils;
import com.dalvolin.common.http.HttpConnector;
import com.dalvolin.common.http.HttpSettings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;

/**
 * 通用的 HTTP 请求类
 */
public abstract class HttpRequest {

    /**
     * Inner class, so each task reads the enclosing request's config, credentials, method and
     * body.
     */
    private class RequestTask implements Runnable {

        /**
         * Returns null only when the URL cannot be built, since doRequest always returns a
         * Response. With a retry count of 3 and every attempt failing, it sleeps 10 s, 20 s and 40
         * s, then returns the fourth Response whatever it holds. A count of 0 or less means a
         * single attempt, because the count is checked before the failure test.
         */
        @Nullable
        private Response requestWithRetry() {
            URL url;
            try {
                url = buildUrl();
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            int retryCount = getRetryCount();
            int sleepMS = 10000;
            while (true) {
                Response response = doRequest(url);
                if (retryCount <= 0) {
                    return response;
                }
                // 无结果或返回 500 时，等待后重试，每次等待时间加倍
                if (response.result == null || response.result.code == 500) {
                    // Blocks the executor thread for the whole wait.
                    SystemClock.sleep(sleepMS);
                    retryCount--;
                    sleepMS *= 2;
                } else {
                    return response;
                }
            }
        }

        @Override
        public void run() {
            // onResponse runs on the executor thread and receives null when the URL could not be
            // built.
            Response response = requestWithRetry();
            onResponse(response);
        }
    }

    /**
     * 鉴权信息
     */
    public static class Credentials {

        /**
         * 用户ID
         */
        public final String userId;

        /**
         * Token
         */
        public final String token;

        /**
         * Access Token
         * （该字段可能为 null）
         */
        public final String accessToken;

        public Credentials(String userId, String token) {
            this(userId, token, null);
        }

        public Credentials(String userId, String token, String accessToken) {
            this.userId = userId;
            this.token = token;
            this.accessToken = accessToken;
        }

        /**
         * Two Credentials are equal when userId, token and accessToken all match through
         * IoUtils.isEqual.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof Credentials) {
                Credentials another = (Credentials) obj;
                return IoUtils.isEqual((Object) this.userId, (Object) another.userId)
                        && IoUtils.isEqual((Object) this.token, (Object) another.token)
                        && IoUtils.isEqual((Object) this.accessToken, (Object) another.accessToken);
            }
            return false;
        }

    }

    /**
     * API 请求的URL
     */
    public static class UrlRequest extends ServerConfig {

        public UrlRequest(String baseHost, String scriptHost, @Nullable Endpoint endpoint, HttpSettings httpHeaders) {
            super(baseHost, scriptHost, orDefault(endpoint), httpHeaders);
        }

        /**
         * Falls back to an https endpoint on the default server host and port when none is given.
         */
        private static Endpoint orDefault(@Nullable Endpoint endpoint) {
            return (endpoint != null) ? endpoint
                    : new Endpoint("https", HostConfig.ServerHost.DEFAULT.host, HostConfig.ServerHost.DEFAULT.port);
        }

    }

    /**
     * 请求的返回结果
     */
    public static class Response {

        /**
         * 原始的 HTTP 连接对象
         */
        @Nullable
        public final HttpURLConnection connection;

        /**
         * 结果数据（其中可能包含HTTP 状态码等信息）
         */
        @Nullable
        public final HttpConnector.HttpResponse result;

        public Response(@Nullable HttpURLConnection connection, @Nullable HttpConnector.HttpResponse result) {
            this.connection = connection;
            this.result = result;
        }
    }

    /**
     * Never throws: IO and runtime errors are printed and swallowed, so the Response may hold a
     * connection with a null result, or both null if the connection was never created.
     */
    @NonNull
    private Response doRequest(URL url) {
        HttpURLConnection connection = null;
        HttpConnector.HttpResponse result = null;
        try {
            HttpConnector httpConnector = new HttpConnector(15000, 15000);
            connection = httpConnector.createConnection(url, httpMethod, HttpConnector.ContentType.JSON.value);
            // The bearer header is sent only if the subclass allows it and a token exists. The
            // userId and accessToken headers are likewise skipped when empty.
            if (useAuthorization() && !TextUtils.isEmpty(credentials.token)) {
                connection.addRequestProperty("Authorization", "Bearer " + credentials.token);
            }
            setPropertyIfNotEmpty(connection, "userId", credentials.userId);
            setPropertyIfNotEmpty(connection, "accessToken", credentials.accessToken);
            // GET and DELETE read the reply without sending a body. Every other method sends body,
            // which may be null.
            switch (httpMethod) {
                case GET:
                case DELETE:
                    result = HttpConnector.getResponse(connection);
                    break;
                default:
                    result = HttpConnector.postAndGetResponse(connection, body);
                    break;
            }
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
        }
        return new Response(connection, result);
    }

    private static void setPropertyIfNotEmpty(URLConnection connection, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            connection.setRequestProperty(key, value);
        }
    }

    @NonNull
    protected final UrlRequest config;
    @NonNull
    protected final Credentials credentials;
    @Nullable
    private final byte[] body;
    @NonNull
    private final HttpConnector.HttpMethod httpMethod;

    protected HttpRequest(@NonNull UrlRequest config, @NonNull Credentials credentials, @NonNull HttpConnector.HttpMethod httpMethod, @Nullable byte[] body) {
        this.config = config;
        this.credentials = credentials;
        this.httpMethod = httpMethod;
        this.body = body;
    }

    /**
     * MalformedURLException is an IOException, so requestWithRetry handles a bad URL by returning
     * null.
     */
    private URL buildUrl() throws MalformedURLException {
        Endpoint endpoint = this.config.endpoint;
        return new URL(getProtocol(), endpoint.host, endpoint.port, getPath());
    }

    protected abstract int getRetryCount();

    /**
     * Each call submits a fresh task, so calling it twice sends the request twice.
     */
    public void execute(@NonNull Executor executor) {
        executor.execute(new RequestTask());
    }

    protected abstract String getPath();

    /**
     * 返回请求 URL 所用的协议
     */
    protected String getProtocol() {
        return config.endpoint.protocol;
    }

    protected boolean useAuthorization() {
        return true;
    }

    protected void onResponse(@Nullable Response response) {
        // Do nothing
    }
}
