/*
 * Records a timed trace of an OkHttp call's lifecycle events as text. FACTORY builds one listener
 * per call and stamps its start time with System.nanoTime(). Each event callback builds a label
 * from the event name and the request's encoded path. recordEventLog then prefixes the elapsed
 * seconds and appends the label plus " | " to a buffer. That buffer is a static field that every
 * constructor replaces, so getCallLog returns the log begun by the most recently created listener,
 * and listeners still running from earlier calls append to that same buffer.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.util.Log;

import androidx.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;

public class ZTEventListener extends EventListener {
    private static final String TAG = "ZTEventListener";
    /**
     * Shared by all instances and reassigned in each constructor; StringBuffer's synchronized
     * appends let callbacks arriving on different threads write to it.
     */
    private static StringBuffer callLog;
    /**
     * Builds a listener for each call and captures the start time at creation, so every offset is
     * measured from that moment; if the request or its URL is null, the log starts without the URL
     * prefix.
     */
    public static  final Factory FACTORY = new Factory() {
        public EventListener create(Call call) {
            if (call.request() != null && call.request().url() != null)
                return new ZTEventListener(call.request().url(), System.nanoTime());
            else
                return new ZTEventListener(null, System.nanoTime());
        }
    };
    /**
     * Only differences against System.nanoTime() mean anything; the absolute value has no fixed
     * origin.
     */
    private long callStartNanos;

    public ZTEventListener(HttpUrl url, long startTime) {
        this.callStartNanos = startTime;
        // Discards whatever the previous call logged.
        callLog = new StringBuffer();
        try {
            if (url != null) {
                // The full URL heads the log, and the event entries follow it, each closed by " |
                // ".
                callLog.append(url.toString()).append(" | ");
            }
        } catch (Throwable e) {
            Log.e(TAG, "ZTEventListener: exception");
        }
    }

    /**
     * Returns null only if no listener has been constructed yet.
     */
    public static String getCallLog() {
        if (callLog != null) {
            return callLog.toString();
        }
        return null;
    }

    private void recordEventLog(String eventName) {

        try {

            // Converts nanoseconds to seconds, e.g. 1,500,000,000 ns elapsed gives 1.5, which is
            // logged as "1.500-callStart".
            double callDuration = (double) (System.nanoTime() - callStartNanos) / (1000 * 1000 * 1000);
            // A fixed locale keeps the number format the same whatever the device locale is.
            callLog.append(String.format(Locale.CHINA, "%.3f-%s", callDuration, eventName)).append(" | ");
        } catch (Throwable e) {
            // If formatting or appending fails, a marker with the event name but no time is logged
            // instead; a second failure is swallowed so a callback never throws back into OkHttp.
            try {
                callLog.append(String.format(Locale.CHINA, "%s--%s", "callLogTimeEception", eventName)).append(" | ");
            } catch (Throwable ee) {

            }
        }
        if (eventName.contains("callEnd") || eventName.contains("callFailed")) {
        }

    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recordEventLog("callEnd-" + call.request().url().encodedPath() + "-");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        try {
            // ioe.toString() carries both the exception class and its message.
            recordEventLog("callFailed:-" + call.request().url().encodedPath() + "-" + ioe.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        recordEventLog("callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        try {

            // protocol is nullable, so calling name() on it can throw; the catch keeps that inside
            // the listener.
            recordEventLog("connectEnd:-" + call.request().url().encodedPath() + "-" + inetSocketAddress + ",protocol=" + protocol.name());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                              @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        try {

            // ioe.getMessage() may be null, which appears as the text "null".
            recordEventLog("connectFailed:-" + call.request().url().encodedPath() + "-" + proxy.toString() + ",ioe=" + ioe.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        try {

            recordEventLog("connectStart-" + call.request().url().encodedPath() + "-" + inetSocketAddress.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        try {
            // connection.socket() shows the local and remote endpoints of the reused or new
            // connection.
            recordEventLog("connectionAcquired:-" + call.request().url().encodedPath() + "-" + connection.socket().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEventLog("connectionReleased-" + call.request().url().encodedPath() + "-");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        try {

            // Lists every address the lookup returned, in the order OkHttp received them.
            recordEventLog("dnsEnd: -" + call.request().url().encodedPath() + "-" + inetAddressList.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // domainName is the host being resolved, which may differ from the path logged before it.
        recordEventLog("dnsStart -" + call.request().url().encodedPath() + "-" + domainName);

    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // byteCount is not logged; the entry records only the path and the timing.
        recordEventLog("requestBodyEnd-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEventLog("requestBodyStart-" + call.request().url().encodedPath() + "-");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);

        try {
            recordEventLog("requestHeadersEnd-" + call.request().url().encodedPath() + "-");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEventLog("requestHeaderStart-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // As with the request body, the number of bytes received is not written to the log.
        recordEventLog("responseBodyEnd-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEventLog("responseBodyStart-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEventLog("responseHeadersEnd-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart-" + call.request().url().encodedPath() + "-");

    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEventLog("secureConnectEnd-" + call.request().url().encodedPath() + "-");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // The label "secureCount" differs from the method name, so anything searching the log must
        // use this text.
        recordEventLog("secureCount-" + call.request().url().encodedPath() + "-");

    }


}
