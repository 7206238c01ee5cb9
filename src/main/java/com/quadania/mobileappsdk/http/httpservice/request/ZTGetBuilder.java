/*
 * Sends a GET request with params appended as a query string, either queued with a callback or run
 * on the calling thread. Both paths follow the same order: connectivity check, URL check, scheme
 * rewrite by rebuildUrl, query params, tag, headers, and then an OkHttp client chosen by the
 * request's host.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTRequestUrlEmptyException;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.net.ConnectException;

@Keep
public class ZTGetBuilder extends ZTHttpRequestBuilder<ZTGetBuilder> {
	@Override
	public void enqueue(ZTAsynCallback callback) {
		// Offline: the callback gets onNetFailure with a ConnectException and no request is built,
		// while an empty URL below only logs and returns with no callback.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().i(IZTLibBase.TAG, "网络异常，请求不再发出");
			if (callback != null) {
				callback.onNetFailure(new ConnectException("Network error, please try again later"));
			}
			return;
		}
		if (TextUtils.isEmpty(url)) {
			GiantSDKLog.getInstance().i(IZTLibBase.TAG, "URL 为空");
			return;
		}
		// Written back into the field, so after enqueue the builder's url keeps the rewritten
		// scheme.
		url = rebuildUrl(url);

		Request.Builder builder = new Request.Builder();
		builder.url(appendParams(url, params));
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}

		Request request = builder.get().build();

		// The callback receives the main-thread flag and the finished request before the call is
		// queued.
		if (callback != null) {
			callback.setMainDo(isMainDo);
			callback.onStart(request);
		}

		// Only the host picks the client, so the scheme rewrite and appended params never change
		// which client is used.
		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());

		client.newCall(request).enqueue(callback);
	}

	/**
	 * Blocks the calling thread. Returns null when offline and throws ZTRequestUrlEmptyException
	 * when the URL is empty.
	 */
	@Override
	public ZTSynResponse execute() throws java.io.IOException {
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().i(IZTLibBase.TAG, "网络异常，请求不再发出");
			return null;
		}
		if (TextUtils.isEmpty(url)) {
			throw new ZTRequestUrlEmptyException("url can not be null !");
		}

		Request.Builder builder = new Request.Builder();
		// Unlike enqueue, the rewritten URL is used for this request only and the url field is
		// left as set.
		builder.url(appendParams(rebuildUrl(url), params));
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}
		Request request = builder.get().build();

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		Call call = client.newCall(request);

		// Blocks the calling thread, and any transport IOException propagates to the caller.
		Response res = call.execute();
		ZTSynResponse synRes = new ZTSynResponse();
		synRes.code = res.code();
		synRes.message = res.message();
		// string() reads the whole body into memory and closes it, and the headers are kept as one
		// text block of name: value lines.
		synRes.rawBody = res.body().string();
		synRes.resHeader = res.headers().toString();
		return synRes;
	}
}
