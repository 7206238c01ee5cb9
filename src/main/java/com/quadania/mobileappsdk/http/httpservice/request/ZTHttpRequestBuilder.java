/*
 * Abstract base for the request builders: subclasses supply enqueue and execute and use these
 * helpers to copy headers and params into OkHttp builders and to force the URL scheme. Map values
 * that are not strings are converted with + "", so a null value becomes the text null.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.net.Uri;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

import java.util.Map;

@Keep
public abstract class ZTHttpRequestBuilder<T extends ZTHttpRequestBuilder> extends ZTHttpRequestConfigBuilder<T> {
	public abstract void enqueue(ZTAsynCallback callback);

	public abstract ZTSynResponse execute() throws java.io.IOException;

	/**
	 * Replaces all headers on the request builder with the map's entries, and a null or empty map
	 * leaves the builder untouched.
	 */
	protected void appendHeaders(Request.Builder builder, Map<String, Object> headers) {
		Headers.Builder headerBuilder = new Headers.Builder();
		if (headers == null || headers.isEmpty()) return;
		for (String key : headers.keySet()) {
			headerBuilder.add(key, headers.get(key) instanceof String ? (String) headers.get(key) : headers.get(key) + "");
		}
		builder.headers(headerBuilder.build());
	}

	/**
	 * Adds each entry as an encoded query parameter through Uri.Builder, keeping any existing
	 * query; for example x?a=1 with params {b=2} becomes x?a=1&b=2. A null URL or empty params
	 * returns the URL unchanged.
	 */
	protected String appendParams(String url, Map<String, Object> params) {
		if (url == null || params == null || params.isEmpty()) {
			return url;
		}

		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.get(key) instanceof String ? (String) params.get(key) : params.get(key) + "");
		}
		return builder.build().toString();
	}

	/**
	 * Form-body overload that adds each entry as a form field in the map's iteration order.
	 */
	protected void appendParams(FormBody.Builder builder, Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return;
		}
		for (String key : params.keySet()) {
			builder.add(key, params.get(key) instanceof String ? (String) params.get(key) : params.get(key) + "");
		}
	}

	protected String rebuildUrl(String url) {
		if (useHttps == 1) {//要https
			if (url.startsWith("http://")) {
				url = url.replaceFirst("http", "https");
			}
		} else if (useHttps == 2) {//要http
			if (url.startsWith("https://")) {
				url = url.replaceFirst("https", "http");
			}
		}
		return url;
	}

}
