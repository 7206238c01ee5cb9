/*
 * Runs GET requests off the calling thread and reports the outcome through HttpCallback.
 * requestGet queues get on a shared pool, and get appends the encoded parameters to the URL. For
 * HTTPS it sets a socket factory from HttpsSSLContext and a hostname verifier limited to three
 * hosts, then reads the body with streamToString. A 200 response whose JSON has code 0 goes to
 * onSuccess as the raw body; other results, including exceptions, go to onFailed with an HTTP
 * status or -1.
 */
package com.galbevel.channel.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpManager
{
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase gives up
     * after 15 s.
     */
    private static final int DEFAULT_TIME_OUT = 15000;

    /**
     * While true, httpLog writes the full request URL and response bodies to logcat.
     */
    private static boolean isDebug = true;

    /**
     * Returns at once; get and every callback run on a pool thread, so callers must move to the
     * main thread themselves before touching UI.
     */
    public static void requestGet(final String requestUrl, final HashMap<String, String> paramsMap,
            final HttpCallback httpCallback)
    {
        HttpThreadPool.THREAD_POOL_EXECUTOR.execute(new Runnable()
        {
            @Override public void run()
            {
                get(requestUrl,paramsMap,httpCallback);
            }
        });
    }

    private static void get(String requestUrl, HashMap<String, String> paramsMap, HttpCallback httpCallback)
    {
        HttpURLConnection connection = null;
        try
        {
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            // A null paramsMap throws here and is reported as onFailed with -1. HashMap order is
            // unspecified, so parameter order in the URL can vary.
            Iterator<String> iterator = paramsMap.keySet().iterator();

            while (iterator.hasNext())
            {
                String next = iterator.next();
                // The separator goes before every entry but the first, e.g. {a=1, b=2} yields
                // a=1&b=2 in map order.
                if (i > 0)
                {
                    stringBuilder.append("&");
                }

                // Only non-empty values are URL-encoded as UTF-8; an empty value is written as
                // key= and a null one as the text key=null.
                if (! TextUtils.isEmpty(paramsMap.get(next)))
                {
                    stringBuilder.append(
                            String.format("%s=%s", next, URLEncoder.encode(paramsMap.get(next), "utf-8")));
                }
                else
                {
                    String info = paramsMap.get(next);
                    stringBuilder.append(next + "=" + info);
                }
                i++;
            }
            // No separator is added between requestUrl and the query, so requestUrl must already
            // end with ? or & for the query to parse.
            String url = requestUrl + stringBuilder.toString();
            httpLog("请求地址requestGet  : " + url);
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // Plain HTTP connections skip this block and get no custom factory or verifier.
            if (connection instanceof HttpsURLConnection)
            {
                SSLSocketFactory sslSocketFactory = HttpsSSLContext.createSSLSocketFactory();
                // Without a factory the request stops before connecting; returning here still runs
                // finally, which disconnects.
                if (sslSocketFactory == null)
                {
                    Log.e("giant", "HttpsSSLContext create  sslSocketFactory is null...");
                    httpCallback.onFailed("请求异常终止,请检查网络", -1);
                    return;
                }
                ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
                ((HttpsURLConnection)connection).setHostnameVerifier(
                        new HttpsSafeHostVerifier(new String[] { "pay.sdk.vendor.example",
                                Uri.parse(IZTLibBase.getUserInfo().get("config.channel.url")).getHost(), "beacon.vendor.example", }));
            }
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(DEFAULT_TIME_OUT);
            connection.setReadTimeout(DEFAULT_TIME_OUT);
            connection.connect();

            // Even a 200 counts as success only if the body is JSON with an integer code of 0;
            // otherwise onFailed gets the error field passed through getErrorJson, with status
            // 200.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                final String info = streamToString(connection.getInputStream());
                httpLog("HttpManager requestGet callback code: 200 ,  info : " + info);
                if (! TextUtils.isEmpty(info))
                {
                    // A body that is not JSON, including streamToString's fallback text, throws
                    // here and is reported by the catch block instead.
                    JSONObject json = new JSONObject(info);
                    if (json.has("code") && json.getInt("code") == 0)
                    {
                        httpCallback.onSuccess(info);
                    }
                    else
                    {
                        httpCallback.onFailed(getErrorJson(json.optString("error")),
                                connection.getResponseCode());
                    }
                }
                else
                {
                    httpCallback.onFailed(getErrorJson(info), HttpURLConnection.HTTP_OK);
                }
            }
            else
            {
                // Non-200 statuses pass the reason phrase and the status itself, e.g. Not Found
                // with 404.
                httpCallback.onFailed(connection.getResponseMessage(), connection.getResponseCode());
                Log.e("giant", "HttpManager requestGet error , code =  " + connection.getResponseCode() + " "
                        + connection.getResponseMessage());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // getResponseCode can throw again here (no connection was made), so it is guarded
            // separately and the failure goes out with code -1.
            try
            {
                // no connection was opened when the URL could not be built
                httpCallback.onFailed("请求异常终止,请检查网络",
                        connection != null ? connection.getResponseCode() : -1);
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                httpCallback.onFailed("请求异常终止,请检查网络", -1);
            }
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps the text from the first { onward, so a message with a non-JSON prefix still yields its
     * JSON part: err: {"m":"x"} becomes {"m":"x"}. Text without { comes back unchanged, and null
     * or empty gives the default message.
     */
    private static String getErrorJson(String result)
    {
        httpLog(" getErrorJson  result : " + result);
        String errorMsg = "数据获取异常";
        try
        {
            if (!TextUtils.isEmpty(result)){
                if (result.contains("{")){
                    String[] parts = result.split("\\{", 2);
                    result =  parts.length >= 2 ? "{" + parts[1] : errorMsg;
                }
            } else {
                result = errorMsg;
            }
            httpLog("获取错误信息  errorMsg ; " + result);
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return errorMsg;
    }

    /**
     * Reads 1 KB chunks until read returns -1 and decodes the bytes with the platform default
     * charset; on any exception it logs and returns its fixed fallback text instead of throwing.
     */
    private static String streamToString(InputStream inputStream)
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] cache = new byte[1024];
        int len;

        try
        {
            while (true)
            {
                len = inputStream.read(cache);
                if (len == - 1)
                {
                    break;
                }
                baos.write(cache, 0, len);
            }
            baos.close();
            inputStream.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        }
        catch (Exception e)
        {
            Log.e("giant", "streamToString found exception : " + e.toString());
        }
        return "数据获取异常";
    }

    private static void httpLog(String log)
    {
        if (isDebug)
        {
            Log.d("giant", log);
        }
    }

    /**
     * errorCode is an HTTP status, which is 200 for rejected bodies, or -1 when no status could be
     * read.
     */
    public interface HttpCallback
    {
        void onSuccess(String info);

        void onFailed(String info, int errorCode);
    }

}
