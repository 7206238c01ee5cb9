/*
 * Starts an asynchronous GET download and wraps the response body so the callback can follow bytes
 * as they are read. enqueue checks connectivity and the URL, rewrites the scheme, appends query
 * params, tag and headers, then derives a one-off client from the host's shared client with an
 * extra interceptor. The synchronous path sends nothing and returns null.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressResponseBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

@Keep
public class ZTDownloadBuilder extends ZTHttpRequestBuilder<ZTDownloadBuilder> {
	@Override
	public void enqueue(final ZTAsynCallback asynCallback) {
		// When offline it logs and returns without calling the callback, unlike the GET, POST and
		// form builders.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().e("网络异常，请求不再发出");
			return;
		}
		if (TextUtils.isEmpty(url)) {
			GiantSDKLog.getInstance().e("URL 为空");
			return;
		}
		// The rewritten URL is stored back into the field, so a later enqueue on the same builder
		// starts from the rewritten scheme.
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
		if (asynCallback != null) {
			asynCallback.setMainDo(isMainDo);
			asynCallback.onStart(request);
		}

		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		// Wrap the response body so download progress is reported to the callback
		Interceptor interceptor = (Interceptor.Chain chain) -> {
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse
					.newBuilder()
					.body(new ZTWrapProgressResponseBody(originalResponse.body(), asynCallback))
					.build();
		};
		// newBuilder copies the host's client settings and adds the interceptor only to this copy,
		// so other calls made with the shared client keep unwrapped bodies.
		client = client.newBuilder().addInterceptor(interceptor).build();

		Call call = client.newCall(request);
		call.enqueue(asynCallback);
	}

	@Override
	public ZTSynResponse execute() {
		return null;
	}
}
