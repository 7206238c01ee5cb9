/*
 * Uploads one file as the entire POST body, with its content type guessed from the file name, and
 * wraps the body with the callback so upload progress can be reported. The file must be set with
 * file() before enqueue, and execute sends nothing and returns null.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressRequestBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTMime;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;

public class ZTPostFileBuilder extends ZTHttpRequestBuilder<ZTPostFileBuilder> {
	/**
	 * Set through file(), and enqueue reads its name and contents.
	 */
	private File file;

	@Override
	public void enqueue(ZTAsynCallback callback) {
		// Offline returns without any callback, unlike the GET, POST and form builders.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().i(IZTLibBase.TAG, "网络异常，请求不再发出");
			return;
		}
		if (TextUtils.isEmpty(url)) {
			GiantSDKLog.getInstance().e("URL 为空");
			return;
		}
		url = rebuildUrl(url);

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		if (tag != null) {
			builder.tag(tag);
		}
		if (headers != null) {
			appendHeaders(builder, headers);
		}
		// ZTMime picks the media type from the file name, and OkHttp reads the file's bytes when
		// the body is written.
		RequestBody body = RequestBody.create(ZTMime.guessMimeType(file.getName()), file);
		// Wrapped together with the callback so the wrapper can report upload progress to it.
		Request request = builder.post(new ZTWrapProgressRequestBody(body, callback)).build();

		if (callback != null) {
			callback.setMainDo(isMainDo);
			callback.onStart(request);
		}
		OkHttpClient client = ZTHttpService.getHttpClient(request.url().host());
		client.newCall(request).enqueue(callback);
	}

	@Override
	public ZTSynResponse execute() {
		return null;
	}

	/**
	 * Returns this builder so it chains with the inherited setters.
	 */
	public ZTPostFileBuilder file(File file) {
		this.file = file;
		return this;
	}
}
