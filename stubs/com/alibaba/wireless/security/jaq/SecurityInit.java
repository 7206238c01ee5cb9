// Stand-in for Alibaba security (JAQ) SecurityInit: the replacement needs no native guard, so initialising only
// checks that there is a context.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    private SecurityInit() {
    }

    /** 0 on success. */
    public static int Initialize(Context context) throws JAQException {
        if (context == null) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no context");
        }
        return 0;
    }
}
