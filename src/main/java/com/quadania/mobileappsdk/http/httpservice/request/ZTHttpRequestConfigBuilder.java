/*
 * Holds request settings in fields that the request builders read when they build a call. Each
 * setter returns this cast to the subclass type T, so chained calls keep the concrete builder
 * type.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import androidx.annotation.Keep;

import okhttp3.MediaType;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ZTHttpRequestConfigBuilder<T extends ZTHttpRequestConfigBuilder> {
	protected String url;
	protected String postBody;
	protected Object tag;
	protected Map<String, Object> headers;
	protected Map<String, Object> params;
	protected MediaType mediaType;
	protected int id;
	protected int useHttps = 0;
	/**
	 * Defaults to true, and the request builders pass it to the callback before the call starts.
	 */
	protected boolean isMainDo = true;

	/**
	 * Creates a HashMap on first use, and a repeated key overwrites the earlier value.
	 */
	public T addHeader(String key, String val) {
		if (this.headers == null) {
			headers = new HashMap<>();
		}
		headers.put(key, val);
		return (T) this;
	}

	/**
	 * Replaces the whole map by reference, dropping any headers added one by one before this call.
	 */
	public T addHeader(Map<String, Object> headers) {
		this.headers = headers;
		return (T) this;
	}

	public T addParams(String key, String val) {
		if (this.params == null) {
			params = new HashMap<String, Object>();
		}
		params.put(key, val);
		return (T) this;
	}

	/**
	 * Replaces the whole params map by reference, discarding earlier addParams(key, val) entries.
	 */
	public T addParams(Map<String, Object> params) {
		this.params = params;
		return (T) this;
	}

	public T addPostBody(String val) {
		this.postBody = val;
		return (T) this;
	}

	public T id(int id) {
		this.id = id;
		return (T) this;
	}

	public boolean isMainDo() {
		return isMainDo;
	}

	public T mediaType(MediaType mediaType) {
		this.mediaType = mediaType;
		return (T) this;
	}

	public T setMainDo(boolean mainDo) {
		isMainDo = mainDo;
		return (T) this;
	}

	public T tag(Object tag) {
		this.tag = tag;
		return (T) this;
	}

	public T url(String url) {
		this.url = url;
		return (T) this;
	}

	//0是原生、1是https，2是http
	public T useHttps(int useHttps) {
		this.useHttps = useHttps;
		return (T) this;
	}
}
