/*
 * Builds a cancelable ProgressDialog for an activity, shows it on the UI thread and returns it so
 * the caller can dismiss it later. The dialog is still returned when the activity is null or
 * finishing, and in that case it is never shown. null comes back only when building or configuring
 * the dialog throws.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.annotation.Keep;

@Keep
public class ZTProgressUtil {
    public static ProgressDialog show(final Activity activity, final String title, final String message) {

        try {
            final ProgressDialog pd = new ProgressDialog(activity);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            ZTGiantCommonUtils.ZTLog.d("ProgressDialog show", " pd success--> " + pd);
            // A null title leaves the dialog without one; the message is set as given, even if
            // null.
            if (title != null) {
                pd.setTitle(title);
            }
            pd.setMessage(message);
            pd.setCancelable(true);
            // Showing is skipped for a finishing activity so no window is attached to an activity
            // that is going away.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Errors from show are caught inside the runnable because they happen
                            // after this method has returned.
                            pd.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return pd;
        } catch (Exception e) {
            //异常不需要处理
            ZTGiantCommonUtils.ZTLog.d("ProgressDialog show", " pd Exception--> ");
            return null;
        }

    }

}
