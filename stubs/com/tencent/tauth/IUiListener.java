// Stand-in for the QQ open SDK (com.tencent.tauth): answers to sign-in and share requests.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
