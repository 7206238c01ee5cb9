/*
 * Gathers static helpers for the SDK: an MD5 hex digest, a modal alert dialog, long and short
 * toasts, and leveled log calls. The dialog and toast helpers return at once when the activity is
 * null. Otherwise they post their UI work through Activity.runOnUiThread, so it runs on the main
 * thread whichever thread calls them. The logging methods read the debug flags of the IZTLibBase
 * singleton on every call and write to Logcat under the tag giant only when the matching flag is
 * on. Any exception they hit becomes a warning under the tag exception.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * tool 集合类
 */
@Keep
public class ZTGiantCommonUtils {
    public static String TAG = ZTGiantCommonUtils.class.getSimpleName();

    /**
     * 计算MD5
     */
    public static String getMD5Str(String value) {
        // Stays null if getInstance fails, which sends the method to its fallback of returning the
        // input unchanged.
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // Encodes as UTF-8 so the same text gives the same digest on every device; a null
            // value throws NullPointerException here, which none of the catches below handle.
            md5.update(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If only the encoding step failed, md5 is already set and the digest of no input is
        // returned rather than the fallback.
        if (md5 != null) {
            byte[] digest = md5.digest();
            if (digest != null) {
                StringBuilder buf = new StringBuilder();
                int n = digest.length;
                for (int i = 0; i < n; i++) {
                    // Masking with 0xff turns the signed byte into 0..255 before formatting, so a
                    // byte of -1 becomes ff instead of a negative number; the 16 digest bytes give
                    // a 32-character lowercase hex string.
                    buf.append(String.format("%02x", (digest[i] & 0xff)));
                }
                return buf.toString();
            }
        }
        // Reached only when no digest object exists, so the caller gets back the raw input instead
        // of a hash.
        return value;
    }
    /**
     * 显示AlertDialog
     */
    public static void showDialogAlert(final Activity activity, final String title,
                                       final String content) {

        // 空判定
        if (activity == null) {
            // No dialog can be built without an activity, so the call is logged with the current
            // thread id and dropped.
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
            return;
        }
        // 在UI线程中显示
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // 设置标题
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                // 设置信息
                builder.setMessage(content);
                // 设置按钮（确定）
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // 按鈕動作（空的什麼都不做）
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                //禁止返回
                builder.setCancelable(false);
                // With cancelable false, back presses and outside touches cannot close the dialog,
                // so only the OK button, whose empty listener still lets AlertDialog dismiss after
                // it runs, closes it.
                builder.create();
                // 終於顯示出來了
                builder.show();
            }
        });
    }

    /**
     * The two methods differ only in the duration passed to ToastUtils.showToast; the message is
     * passed on as given.
     */
    @Keep
    public static class ZTToast {
        /**
         * 显示长Toast
         */
        public static void showLong(final Activity activity, final String message) {
            // 空判定
            if (activity == null) {
                Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
                return;
            }
            // 在UI线程中显示
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.showToast(activity, message, Toast.LENGTH_LONG);
                }
            });
        }

        /**
         * 显示短Toast
         */
        public static void showShort(final Activity activity, final String message) {
            // 空判定
            if (activity == null) {
                Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
                return;
            }
            // 在UI线程中显示
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.showToast(activity, message, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Every method appends the calling thread id to the text. d, e and i check getDebugMode and
     * also hand the same text to writeLog, while out checks getDebugModeGame and writes only to
     * Logcat.
     */
    @Keep
    public static class ZTLog {
        /**
         * 写log
         */
        public static void d(String msg) {
            try {
                //调试模式
                if (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode()) {
                    Log.w("giant", msg + " 线程id：" + Thread.currentThread().getId());
                }
                writeLog("调用 -- " + msg + " 线程id：" + Thread.currentThread().getId());
            } catch (Exception e) {
                // Any failure, such as one from the IZTLibBase lookup, falls back to a warning
                // with the raw message plus a stack trace.
                Log.w("exception", msg + " 线程id：" + Thread.currentThread().getId());
                e.printStackTrace();
            }
        }

        /**
         * 写log
         */
        public static void d(String tag, String msg) {
            try {
                //调试模式
                if (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode()) {
                    Log.w("giant", "调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
                }
                writeLog("调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
            } catch (Exception e) {
                Log.w("exception", msg + " 线程id：" + Thread.currentThread().getId());
                e.printStackTrace();
            }
        }

        /**
         * 写log
         */
        public static void e(String tag, String msg) {
            try {
                //调试模式
                if (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode()) {
                    Log.e("giant", "调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
                }
                writeLog("调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
            } catch (Exception e) {
                Log.w("exception", msg + " 线程id：" + Thread.currentThread().getId());
                e.printStackTrace();
            }
        }
        /**
         * 写log
         */
        public static void i(String tag, String msg) {
            try {
                //调试模式
                if (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getDebugMode()) {
                    Log.i("giant", "调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
                }
                writeLog("调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
            } catch (Exception e) {
                Log.w("exception", msg + " 线程id：" + Thread.currentThread().getId());
                e.printStackTrace();
            }
        }
        /**
         * 写log
         */
        public static void out(String tag, String msg) {
            try {
                //调试模式
                if (IZTLibBase.getInstance() != null && (IZTLibBase.getInstance().getDebugModeGame())) {
                    // The BGAME_ prefix sets these debug-level lines apart in Logcat from the
                    // output of the other methods.
                    Log.d("giant", "BGAME_" + "调用方法【" + tag + "】-- " + msg + " 线程id：" + Thread.currentThread().getId());
                }
            } catch (Exception e) {
                Log.w("exception", msg + " 线程id：" + Thread.currentThread().getId());
                e.printStackTrace();
            }
        }

        private static void writeLog(String msg) {
            // TODO 写log文件
        }
    }
}
