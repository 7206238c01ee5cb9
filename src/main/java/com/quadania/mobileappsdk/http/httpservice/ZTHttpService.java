/*
 * Static entry point for the SDK's HTTP layer on OkHttp. The get, post and download methods hand
 * out fresh request builders. getHttpClient builds a new client on every call and stores it in
 * mZtOkHttpClient, which cancelByTag searches. Each built client routes requests through
 * ChangeIpDomainInterceptor and ZTSafeHostVerifier, and either pins certificates or uses a
 * ZTTrustManager-backed socket factory. initZtHttpClient must run before an SSL client is built
 * with certificate validity on, since that path reads mApplication.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.app.Application;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCertificatePinner;
import com.quadania.mobileappsdk.http.httpservice.https.ZTHttps;
import com.quadania.mobileappsdk.http.httpservice.https.ZTSafeHostVerifier;
import com.quadania.mobileappsdk.http.httpservice.https.ZTTrustManager;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ChangeIpDomainInterceptor;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.request.ZTDownloadBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBodyBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFileBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * OkHttpService
 *
 */
@Keep
public class ZTHttpService {
    /**
     * Shared by cancelByTag and replaced by each init call; initZtHttpClient fills it only when
     * nothing is set yet.
     */
    private static OkHttpClient mZtOkHttpClient;
    private static Application mApplication;
    public static boolean isDebug = false;

    // ----------------- 提供的 builder 方法 -----------------------------

    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    public static ZTPostFormBuilder postForm() {
        return new ZTPostFormBuilder();
    }

    public static ZTPostBodyBuilder postBody() {
        return new ZTPostBodyBuilder();
    }

    public static ZTPostFileBuilder postFile() {
        return new ZTPostFileBuilder();
    }

    public static ZTDownloadBuilder download() {
        return new ZTDownloadBuilder();
    }

    // ----------------- 内部辅助方法 ------------------

    public static Application getApplication() {
        return mApplication;
    }

    public static OkHttpClient getHttpClient(String domain) {
        OkHttpClient okHttpClient;
        try {
            // When isOverseas is true, or the check throws, init gets false and so never takes the
            // pinning branch.
            if (ZTGiantTools.isOverseas()) {
                okHttpClient = init(false);
            } else {
                okHttpClient = init(true);
            }
        } catch (Throwable e) {
            okHttpClient = init(false);
        }
        return okHttpClient;


    }

    public static void cancelByTag(Object tag) {
        // Queued and running calls are copied into a new list before the loop, so cancelling does
        // not walk the dispatcher's own collections. Only calls whose request tag equals the given
        // tag are cancelled, and tag must not be null.
        List<Call> calls = new ArrayList<>(mZtOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(mZtOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 初始化
     */
    public static void initZtHttpClient(OkHttpClient okhttpClient, Application application) {
        // Keeps an existing client, so a later call only replaces the Application.
        if (mZtOkHttpClient == null) {
            mZtOkHttpClient = okhttpClient;
        }
        mApplication = application;
    }

    private static OkHttpClient init(boolean useSSL) {
        // Locked on the class so concurrent callers build and publish one client at a time.
        synchronized (ZTHttpService.class) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                builder.eventListenerFactory(ZTEventListener.FACTORY);
            } catch (Throwable e) {
                // ignore
            }
            builder.addInterceptor(new ChangeIpDomainInterceptor());
            builder.hostnameVerifier(new ZTSafeHostVerifier());
            // At most 3 idle connections are kept, each for up to 2 minutes.
            ConnectionPool pool = new ConnectionPool(3, 2, TimeUnit.MINUTES);
            builder.connectionPool(pool);
            ZTTrustManager trustManager;
            SSLSocketFactory sslSocketFactory;
            // Pinning is used only when SSL is requested, ZTCerDownload.ISOPENCERVALIDITY is set
            // and a pinner can be built for the app. Otherwise a socket factory from
            // ZTHttps.getZtTrustManager(false) handles verification.
            if (useSSL && ZTCerDownload.ISOPENCERVALIDITY) {
                CertificatePinner certificatePinner = ZTCertificatePinner.getCertificatePinner(mApplication.getApplicationContext());
                if (certificatePinner != null) {
                    GiantSDKLog.getInstance().d("OkHttp", "certificatePinner");
                    builder.certificatePinner(certificatePinner);
                } else {
                    trustManager = ZTHttps.getZtTrustManager(false);
                    sslSocketFactory = ZTHttps.createSSLSocketFactory(trustManager);
                    builder.sslSocketFactory(sslSocketFactory, trustManager);
                }
            } else {
                trustManager = ZTHttps.getZtTrustManager(false);
                sslSocketFactory = ZTHttps.createSSLSocketFactory(trustManager);
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            }

            builder.build();
            // In debug mode the client stored below also logs full request and response bodies.
            if (isDebug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(loggingInterceptor);
            }

            mZtOkHttpClient = builder.build();
            return mZtOkHttpClient;
        }
    }

}
