/*
 * Sends a POST whose body is the raw postBody string, typed as UTF-8 JSON unless a media type was
 * set. enqueue queues it on the host's client and reports through the callback, while execute
 * blocks and copies the code, message, body text and headers into a ZTSynResponse. Query params
 * are not used on this path.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTRequestUrlEmptyException;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.net.ConnectException;

public class ZTPostBodyBuilder extends ZTHttpRequestBuilder<ZTPostBodyBuilder> {


	/**
	 * Default content type for the string body.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	@Override
	public void enqueue(ZTAsynCallback callback) {
		// Offline triggers onNetFailure, while a missing URL or empty postBody only logs and
		// returns without a callback.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().e("网络异常，请求不再发出");
			if (callback != null) {
				callback.onNetFailure(new ConnectException("Network error, please try again later"));
			}
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(postBody)) {
			GiantSDKLog.getInstance().e("URL 为空");
			return;
		}
		// Written back into the field, so later calls on this builder reuse the rewritten scheme.
		url = rebuildUrl(url);

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}

		// The default is stored in the field, so the builder keeps JSON for any later call too.
		if (mediaType == null) {
			mediaType = JSON;
		}
		// OkHttp encodes the string using the charset named in the media type.
		RequestBody body = RequestBody.create(mediaType, postBody);
		Request request = builder.post(body).build();

		if (callback != null) {
			callback.setMainDo(isMainDo);
			callback.onStart(request);
		}

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		client.newCall(request).enqueue(callback);
	}

	@Override
	public ZTSynResponse execute() throws java.io.IOException {
		// When offline it returns null instead of throwing, so callers must check for null before
		// reading the result.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().i("网络异常，请求不再发出");
			return null;
		}
		// An empty postBody raises the same exception as an empty URL.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(postBody)) {
			throw new ZTRequestUrlEmptyException("url can not be null !");
		}

		Request.Builder builder = new Request.Builder();
		builder.url(rebuildUrl(url));
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}
		if (mediaType == null) {
			mediaType = JSON;
		}
		RequestBody body = RequestBody.create(mediaType, postBody);
		Request request = builder.post(body).build();

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		Call call = client.newCall(request);
		Response res = call.execute();
		ZTSynResponse synRes = new ZTSynResponse();
		synRes.code = res.code();
		synRes.message = res.message();
		// string() consumes and closes the body, so it can be read only once.
		synRes.rawBody = res.body().string();
		synRes.resHeader = res.headers().toString();
		return synRes;
	}
}
