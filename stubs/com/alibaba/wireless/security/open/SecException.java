// Stand-in for Alibaba security (open) SecException: the checked failure of the security guard.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String message) {
        super(message);
    }
}
