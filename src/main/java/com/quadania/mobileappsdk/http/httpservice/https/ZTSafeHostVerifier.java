/*
 * At construction, scans every SDK config value for http or https URLs. It passes their hosts to
 * the parent verifier with duplicates dropped, in the order the values are iterated.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import android.net.Uri;

import androidx.annotation.Keep;

import com.galbevel.channel.http.HttpsSafeHostVerifier;
import com.quadania.mobileappsdk.common.ZTUserInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Accepts the hosts (and their subdomains) of the server addresses in the SDK config.
 */
@Keep
public class ZTSafeHostVerifier extends HttpsSafeHostVerifier {

    public ZTSafeHostVerifier() {
        super(configHosts());
    }

    private static String[] configHosts() {
        Set<String> hosts = new LinkedHashSet<>();
        for (String value : ZTUserInfo.getProps().values()) {
            if (value != null && (value.startsWith("https://") || value.startsWith("http://"))) {
                String host = Uri.parse(value).getHost();
                if (host != null) {
                    hosts.add(host);
                }
            }
        }
        return hosts.toArray(new String[0]);
    }
}
