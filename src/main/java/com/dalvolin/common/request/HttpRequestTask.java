/*
 * Base for one-shot HTTP requests run on a worker thread: run builds the URL, opens a connection
 * through HttpConnector, applies headers, sends a body for POST and PUT or only receives
 * otherwise, and reports the response to onResult. Subclasses supply the method and path and may
 * override protocol, body, content type and extra headers. Any IOException or RuntimeException is
 * reported as a null response.
 */
package com.dalvolin.common.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalvolin.common.http.HttpConnector;
import com.dalvolin.common.net.Endpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 向服务端发起 Http 请求的基类
 */
public abstract class HttpRequestTask implements Runnable {

    @NonNull
    private final String tag;

    /**
     * When null, buildUrl targets the built-in default host.
     */
    @Nullable
    private final Endpoint endpoint;

    /**
     * Sent as a Bearer Authorization header only when non-empty.
     */
    @Nullable
    private final String authToken;


    public HttpRequestTask(@NonNull String tag, @Nullable Endpoint endpoint, @Nullable String authToken) {
        this.tag = tag;
        this.endpoint = endpoint;
        this.authToken = authToken;
    }

    /**
     * 设置 Http 头的值
     *
     * @param connection 连接实例
     */
    private void applyHeaders(HttpURLConnection connection) {
        Iterable<Map.Entry<String, String>> headers = getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
        // setRequestProperty runs after the custom headers, so it replaces any Authorization value
        // a subclass added.
        if (!TextUtils.isEmpty(authToken)) {
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
        }
    }

    /**
     * Http 请求类型, 例如 :GET, POST
     */
    @NonNull
    protected abstract HttpConnector.HttpMethod getMethod();

    /**
     * 表示是否使用 http 协议
     */
    protected boolean useHttp() {
        return false;
    }

    /**
     * 拼装报文体
     *
     * @return 报文体, 可以为空
     * @throws IOException 异常
     */
    @Nullable
    protected byte[] getBody() throws IOException {
        return null;
    }

    /**
     * 访问路径
     *
     * @return 访问路径, 不能为空
     */
    @NonNull
    protected abstract String getUrlPath();

    /**
     * 标签内容
     */
    @NonNull
    protected String getTag() {
        return this.tag;
    }

    /**
     * Http/Https 头信息的值:Content-Type
     *
     * @return 头信息的值
     */
    @Nullable
    protected String getContentType() {
        return HttpConnector.ContentType.JSON.value;
    }

    /**
     * 除了 Content-Type 以外的 Http 头
     */
    @Nullable
    protected Iterable<Map.Entry<String,String>> getHeaders() {
        return null;
    }

    @NonNull
    protected final URL buildUrl() throws MalformedURLException {
        // Without an endpoint the scheme comes from useHttp, and port -1 makes URL use the
        // scheme's default port.
        if (this.endpoint == null) {
            String protocol = useHttp() ? "http" : "https";
            return new URL(protocol, "api.accelerator.example", -1, getUrlPath());
        }
        return new URL(endpoint.protocol, endpoint.host, endpoint.port, getUrlPath());
    }

    @WorkerThread
    @Override
    public void run() {
        try {
            HttpConnector.HttpMethod method = getMethod();
            // Both HttpConnector arguments are 15000; headers are applied only after open returns.
            HttpURLConnection connection = new HttpConnector(15000, 15000)
                    .open(buildUrl(), method, getContentType());
            applyHeaders(connection);
            HttpConnector.HttpResponse response;
            // Only POST and PUT write getBody, which may be null; every other method just reads
            // the response.
            switch (method) {
                case POST:
                case PUT:
                    response = HttpConnector.send(connection, getBody());
                    break;
                default:
                    response = HttpConnector.receive(connection);
            }
            onResult(response);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onResult(null);
        }
    }

    /**
     * 对 Http 请求返回结果的后处理
     *
     * @param response Http 请求返回的 Response, 请求失败时为 null
     *
     */
    @WorkerThread
    protected abstract void onResult(@Nullable HttpConnector.HttpResponse response);

}
