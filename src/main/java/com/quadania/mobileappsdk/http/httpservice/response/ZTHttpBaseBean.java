/*
 * Mutable holder whose rawResponse GAReportActivity parses as JSON after a successful request.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import androidx.annotation.Keep;

/**
 * A server answer: the raw body and its "code".
 */
@Keep
public class ZTHttpBaseBean {
    public String rawResponse;
    public int errorCode;
}
