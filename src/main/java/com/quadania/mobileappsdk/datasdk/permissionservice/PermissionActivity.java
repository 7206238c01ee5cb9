/*
 * Hosts one runtime permission request for a list of permissions passed in the Intent, with
 * PermissionOptions supplying the dialog texts. doPermissionRequest asks the system, first showing
 * a rationale dialog if any permission needs one. onRequestPermissionsResult then reports success
 * to the static permissionCallback, or shows a denied dialog whose buttons either report the
 * denial or open settings. Coming back from settings requests again, so the cycle repeats until
 * all are granted or the user closes the dialog.
 */
package com.quadania.mobileappsdk.datasdk.permissionservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * @Description 权限请求容器Activity, 内部已经处理了权限申请逻辑及结果回调
 */
public class PermissionActivity extends Activity {

    public static final String OPTION_KEY = "OPTION_KEY";
    public static final String DENIED_PERM_KEY = "DENIED_PERM_KEY";
    /**
     * Static and shared by every instance, so it must be set before the activity starts; it
     * receives the outcome of whichever request finishes.
     */
    public static PermissionCallback permissionCallback;

    /**
     * Distinct codes let onActivityResult and onRequestPermissionsResult tell a settings return
     * from a permission answer.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x10000;
    private static final int REQUEST_CODE_SETTING = 0x10001;
    private PermissionOptions mOptions = new PermissionOptions();
    private ArrayList<String> mDeniedPermissions = new ArrayList<>();


    /**
     * <h3>请求权限</h3>
     */
    private void doPermissionRequest() {
        // One rationale dialog covers the whole list. The loop stops at the first permission
        // needing a rationale, and the dialog's button then requests all of them.
        String[] permissions = mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]);
        for (String permission : mDeniedPermissions) {
            if (PermissionWrapper.shouldShowRequestPermissionRationale(this, permission)) {
                showRationalDialog(permissions);
                return;
            }
        }
        PermissionWrapper.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }

    /**
     * <h3>去设置界面</h3>
     */
    private void goSetting() {
        boolean isGoSucc = true;
        try {
            // Tries the app's own details page first. If no activity handles it, falls back to the
            // general application settings list, and a failure there is only printed.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        } catch (ActivityNotFoundException e) {
            isGoSucc = false;
            e.printStackTrace();
        }

        if (!isGoSucc) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_SETTING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------- permission denied -----------------
    private void showDeniedDialog(final String[] permissions) {
        // Not cancelable, so the user must pick a button. The settings button reports nothing
        // until the request runs again after returning.
        new AlertDialog.Builder(PermissionActivity.this)
                .setMessage(mOptions.getDeniedMessage())
                .setCancelable(false)
                .setNegativeButton(mOptions.getDeniedCloseBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != permissionCallback) {
                            permissionCallback.onDenied(permissions);
                        }
                        finish();
                    }
                })
                .setPositiveButton(mOptions.getDeniedSettingBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goSetting();
                    }
                })
                .show();
    }

    // --------------- permission rational ------------------
    private void showRationalDialog(final String[] permissions) {
        new AlertDialog.Builder(PermissionActivity.this)
                .setMessage(mOptions.getRationalMessage())
                .setCancelable(false)
                .setPositiveButton(mOptions.getRationalBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionWrapper.requestPermissions(PermissionActivity.this, permissions, REQUEST_CODE_PERMISSION);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from settings re-requests; any other request code ends the activity
        // without calling the callback.
        if (requestCode == REQUEST_CODE_SETTING) {
            doPermissionRequest();
        } else {
            finish();
        }
    }

    // --------------- override -----------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_NOT_TOUCHABLE lets touches pass through this window, so the activity serves only as
        // a container for the dialogs and the system prompt.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Intent intent = getIntent();
        if (null != intent) {
            // Extras replace the defaults set at field initialisation; onNewIntent does the same
            // so a reused instance handles the new request.
            mOptions = intent.getParcelableExtra(OPTION_KEY);
            mDeniedPermissions = intent.getStringArrayListExtra(DENIED_PERM_KEY);
        }

        doPermissionRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (null != intent) {
            mOptions = intent.getParcelableExtra(OPTION_KEY);
            mDeniedPermissions = intent.getStringArrayListExtra(DENIED_PERM_KEY);
        }

        doPermissionRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array arrives when the request was interrupted, so nothing is reported
        // and the activity stays open.
        if (requestCode != REQUEST_CODE_PERMISSION || grantResults.length <= 0) {
            return;
        }

        // Granted only when every result is. If any is denied, the denied dialog offers close or
        // settings.
        boolean allGranted = true;
        // &= keeps false once set: for {GRANTED, DENIED} the flag is true after the first entry
        // and false after the second.
        for (int grantResult : grantResults) {
            allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            if (null != permissionCallback) {
                permissionCallback.onGranted(permissions);
            }
            finish();
        } else {
            showDeniedDialog(permissions);
        }
    }
}
