/*
 * Single-method interface through which a platform reports a result code, the request's action and
 * its data.
 */
package com.evvenia.gup.sharesdk;

/**
 * Where a platform reports a login (or other callback) result: code 0 success (data: the JSON the
 * platform gives), -1 cancel, other codes errors; action is the GAShareType.ACTION_* of the request.
 */
public interface MShareSDKCallback {
    void onResult(int code, int action, String data);
}
