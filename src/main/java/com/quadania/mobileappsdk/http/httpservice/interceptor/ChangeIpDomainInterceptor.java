/*
 * Sends the request once. If that throws or returns status 500 or more, and ZTDomainSwitch has
 * switching on for the host, it retries against each listed IP in turn. Each retry puts the IP in
 * the URL and adds a Host header with the domain.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.IOException;
import java.util.List;

/**
 * Retries a request against the IP list from ZTDomainSwitch when the first attempt throws or
 * returns a 5xx status.
 */
public class ChangeIpDomainInterceptor implements Interceptor {
    private static final String HOST_HEAD_KEY = "Host";

    //把URL中的所有符合oldHost地址替换为newHost地址
    private String switchServer(String oldUrl, String oldHost, String newHost) {
        String newUrl = oldUrl;
        if (newUrl.contains(oldHost)) newUrl = newUrl.replace(oldHost, newHost);
        return newUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String oldHost = request.url().host();
        Response response = null;
        // Holds the last failure so a null response can always be rethrown.
        IOException ioe = new IOException();
        boolean requestFail = false;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            requestFail = true;
            ioe = e;
        }
        // requestFail short-circuits first, so code() is only read when proceed returned.
        if (requestFail || response.code() >= 500) {
            // Any Throwable from the switching logic is swallowed, leaving the first attempt's
            // outcome as the result.
            try {
                //启用了切换ip功能从第一个ip开始尝试,
                if (ZTDomainSwitch.getInstance().isOpenIpSwitch(oldHost)) {
                    GiantSDKLog.getInstance().i("ChangeIpDomainInterceptor:intercept-" + oldHost);
                    //ip切换逻辑，
                    List<String> allIps = ZTDomainSwitch.getInstance().getIpList(oldHost);
                    // A null or empty list leaves the first attempt's outcome as the result.
                    if (allIps != null && allIps.size() > 0) {
                        for (int i = 0; i < allIps.size(); i++) {
                            String ip = allIps.get(i);
                            if (!TextUtils.isEmpty(ip)) {
                                // The URL comes from the original request each time, not from the
                                // previous retry, so each IP replaces the domain and never an
                                // earlier IP.
                                String oldUrl = request.url().toString();
                                String newUrl = switchServer(oldUrl, oldHost, ip);
                                // The IP goes in the URL while the Host header carries the
                                // original domain.
                                Request newRequest = request.newBuilder().url(newUrl).addHeader(HOST_HEAD_KEY, oldHost).build();
                                try {
                                    GiantSDKLog.getInstance().i("ChangeIpDomainInterceptor:intercept-" + ip);
                                    // A retry that throws leaves response as it was, which may
                                    // still be the first attempt's 5xx.
                                    response = chain.proceed(newRequest);
                                    // The first IP that yields any response wins, even another
                                    // 5xx. Failing IPs are skipped, and the latest exception is
                                    // kept.
                                    if (response != null) {
                                        break;
                                    }
                                } catch (IOException e) {
                                    ioe = e;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // response is null only when the first attempt threw and no retry returned, so the thrown
        // exception comes from the first attempt or a later IP.
        if (response == null) throw ioe;
        return response;
    }
}
