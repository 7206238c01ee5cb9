/*
 * Sends a url-encoded form POST built from params, either queued with a callback or run on the
 * calling thread. Both paths check connectivity and the URL, apply rebuildUrl, set tag and
 * headers, build a FormBody and pick the OkHttp client by host. Params go into the body and never
 * into the query string.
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.net.ConnectException;

@Keep
public class ZTPostBuilder extends ZTHttpRequestBuilder<ZTPostBuilder> {
	@Override
	public void enqueue(ZTAsynCallback callback) {
		// Offline reports onNetFailure with a ConnectException, while an empty URL only logs and
		// returns without a callback.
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
		// Stored into the field, so the builder's url stays rewritten after this call.
		url = rebuildUrl(url);

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}
		// With no params the form body is empty, but the request is still sent as a POST.
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (params != null) {
			appendParams(formBuilder, params);
		}
		Request request = builder.post(formBuilder.build()).build();

		// The callback learns the main-thread flag and sees the built request before the call is
		// queued.
		if (callback != null) {
			callback.setMainDo(isMainDo);
			callback.onStart(request);
		}

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		client.newCall(request).enqueue(callback);
	}

	@Override
	public ZTSynResponse execute() throws java.io.IOException {
		// Returns null when offline rather than throwing, so callers must check for null.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().i(IZTLibBase.TAG, "网络异常，请求不再发出");
			return null;
		}

		if (TextUtils.isEmpty(url)) {
			throw new ZTRequestUrlEmptyException("url can not be null !");
		}

		Request.Builder builder = new Request.Builder();
		// The rewritten URL applies to this request only and the url field is left as set.
		builder.url(rebuildUrl(url));
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (params != null) {
			appendParams(formBuilder, params);
		}
		Request request = builder.post(formBuilder.build()).build();

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		Call call = client.newCall(request);
		// Blocks the calling thread, and a transport IOException reaches the caller.
		Response res = call.execute();
		ZTSynResponse synRes = new ZTSynResponse();
		synRes.code = res.code();
		synRes.message = res.message();
		// Reading string() consumes and closes the body.
		synRes.rawBody = res.body().string();
		synRes.resHeader = res.headers().toString();
		return synRes;
	}
}
