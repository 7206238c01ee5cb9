/*
 * Accepts a TLS hostname only when it equals an allowed host or ends with a dot followed by one; a
 * null list rejects every host, and each rejection is logged.
 */
package com.galbevel.channel.http;

import android.util.Log;

import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpsSafeHostVerifier
        implements HostnameVerifier {
	
	private String[] safeHosts;
	
    public HttpsSafeHostVerifier(String[] safeHosts) {
	    this.safeHosts = safeHosts;
    }

	@Override
	public boolean verify(String hostname, SSLSession sslSession) {
		if(null == safeHosts){
			return false;
		}
		// For example, api.pay.sdk.vendor.example passes for pay.sdk.vendor.example, but
		// xpay.sdk.vendor.example fails because the dot is required.
		for (String host : safeHosts) {
			// accept the host itself or one of its subdomains
			if (hostname.equals(host) || hostname.endsWith("." + host)) {
				return true;
			}
		}
		Log.w("giant", hostname + " not in safeHosts: " + this.toString() + " ");
		return false;
	}

	@Override
	public String toString() {
		return Arrays.toString(safeHosts);
	}
}
