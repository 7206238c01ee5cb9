/*
 * Builds a multipart/form-data POST that holds every added file as a part, followed by every
 * params entry as a text field, and queues it with a callback that can follow upload progress.
 * Files are collected in a list before enqueue, and execute sends nothing and returns null. Each
 * part's file name is URL-encoded as UTF-8, falling back to the raw name if that step throws.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressRequestBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTMime;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZTPostFormBuilder extends ZTHttpRequestBuilder<ZTPostFormBuilder> {
	/**
	 * Kept in insertion order, which is the order the parts are written; the same key may appear
	 * many times.
	 */
	private List<FileInput> files = new ArrayList<>();

	public ZTPostFormBuilder addFile(String fileKey, File file) {
		files.add(new FileInput(fileKey, file));
		return this;
	}

	/**
	 * Every file is added under the same fileKey and the map's keys are not used, so two entries
	 * become two parts named fileKey, each carrying its own file name.
	 */
	public ZTPostFormBuilder addFiles(String fileKey, Map<String, File> fileMap) {
		for (String fileName : fileMap.keySet()) {
			files.add(new FileInput(fileKey, fileMap.get(fileName)));
		}
		return this;
	}

	@Override
	public void enqueue(ZTAsynCallback callback) {
		// Offline reports onNetFailure, while an empty URL only logs and returns.
		if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
			GiantSDKLog.getInstance().e("网络异常，请求不再发出");
			if(callback != null){
				callback.onNetFailure(new ConnectException("Network error, please try again later"));
			}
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

		MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();

		// FORM makes the body multipart/form-data.
		multipartBodyBuilder.setType(MultipartBody.FORM);

		for (FileInput fileInput : files) {
			try {
				// URLEncoder turns spaces into +, so a file named my photo.png is sent as
				// my+photo.png.
				multipartBodyBuilder.addFormDataPart(fileInput.fileKey, URLEncoder.encode(fileInput.file.getName(), "UTF-8"), RequestBody.create(ZTMime.guessMimeType(fileInput.file.getName()), fileInput.file));
			} catch (Throwable e) {
				// Falls back to the unencoded name if encoding or creating the part throws.
				multipartBodyBuilder.addFormDataPart(fileInput.fileKey, fileInput.file.getName(), RequestBody.create(ZTMime.guessMimeType(fileInput.file.getName()), fileInput.file));
			}
		}

		if (params != null) {
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				// Each value is sent as its toString text.
				multipartBodyBuilder.addFormDataPart((String) key, value.toString());
			}
		}

		MultipartBody multipartBody = multipartBodyBuilder.build();
		// The whole multipart body is wrapped, so progress covers the file parts and the text
		// fields together.
		Request request = builder
				.post(new ZTWrapProgressRequestBody(multipartBody, callback))
				.build();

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
	 * Pairs a form field name with the file sent under it.
	 */
	protected static class FileInput {
		public String fileKey;
		public File file;

		public FileInput(String fileKey, File file) {
			this.fileKey = fileKey;
			this.file = file;
		}

		@Override
		public String toString() {
			return "ZTPostFormBuilder#FileInput{" +
					"fileKey='" + fileKey + '\'' +
					", file=" + file +
					'}';
		}
	}
}
