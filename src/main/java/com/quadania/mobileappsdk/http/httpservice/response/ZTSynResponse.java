/*
 * Public mutable fields only; unset fields stay null, and code stays zero.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import androidx.annotation.Keep;

/**
 * The answer of a blocking request.
 */
@Keep
public class ZTSynResponse {
    public int code;
    public String message;
    public String rawBody;
    public String resHeader;
}
