// Stand-in for Alibaba security (JAQ) JAQException: the checked failure of a JAQ call, with its error code.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
    /** A missing context, key or input. */
    public static final int INVALID_PARAMETER = 1;
    /** Data that this key cannot decrypt, or a cipher failure. */
    public static final int CRYPTO_FAILED = 2;

    private final int errorCode;

    public JAQException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
