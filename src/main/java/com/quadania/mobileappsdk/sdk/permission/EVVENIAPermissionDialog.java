/*
 * Shows a full-screen dialog that cannot be cancelled and explains why the app needs a set of
 * permissions, using three parallel string arrays loaded by resource name. The constructor stores
 * the requested permission strings. onCreate sets the layout, reads the app label and runs
 * initPromptView, which loads the resources, wires the confirm button and then calls updateView to
 * fill in the title and body. Every way out goes through dismiss, which also notifies the callback
 * given to setDialogCallback. So the caller learns the dialog has closed whether the user tapped
 * confirm, nothing matched or setup threw.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.antiaddiction.GaBaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class EVVENIAPermissionDialog extends GaBaseDialog {
    public static final String TAG = "EVVENIAPermissionDialog";

    /**
     * Requested permission strings in constructor order; duplicates are kept, and updateView
     * renders each one again.
     */
    private List<String> permissionsList = new ArrayList<>();

    private TextView evvenia_base_id_permission_tv_title;
    private TextView evvenia_base_id_permission_tv_content;

    /**
     * titles, contents and keys are parallel: index i of each describes the same permission, so
     * the three resource arrays must have equal length for updateView to index them together.
     */
    private String[] titles;
    private String[] contents;
    private String[] keys;
    private PermissionDialogCallback mCallback;
    /**
     * Set in onCreate before updateView reads it; stays empty if the label lookup throws.
     */
    private String appName = "";
    /**
     * Fallback prompt fragments, overwritten from string resources at the start of initPromptView.
     */
    private String tipsOne = "想访问您的";
    private String tipsTwo = "权限";

    private Context context;


    public EVVENIAPermissionDialog(Context context, String[] permissions) {
        super(context);
        this.context = context;

        // Copies the caller's array into the list; a null array throws NullPointerException here.
        Collections.addAll(permissionsList, permissions);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back key and outside taps are both disabled, so the dialog closes through dismiss from
        // the confirm button, an empty match or a setup failure.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    /**
     * Returns the label of the app's own package, null when getPackageInfo yields null, and an
     * empty string when the package is not found.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initPromptView() {
        // Resources are found by name at run time; a missing name makes getString or
        // getStringArray throw, which onCreate catches and turns into an immediate dismiss.
        tipsOne = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_one"));
        tipsTwo = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_two"));
        titles = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_title", "array", getContext().getPackageName()));
        contents = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_value", "array", getContext().getPackageName()));
        keys = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_name", "array", getContext().getPackageName()));

        evvenia_base_id_permission_tv_title = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_tv_title"));
        evvenia_base_id_permission_tv_content = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_tv_content"));

        evvenia_base_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button confirmButton = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_btn_confirm"));
        // Reports event 11034 and then dismisses; dismiss in turn runs the callback.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZTBuriedPoint.sdkBuriedPointWithGameId("11034","");
                dismiss();
            }
        });
        // Called last so the arrays and views above are set before updateView reads them.
        updateView();
    }

    /**
     * Matches every requested permission against keys, joining titles with 、 and descriptions with
     * newlines. Example: permissions [P, Q] with P = keys[0] and Q = keys[2] give the title
     * "appName" + tipsOne + titles[0]、titles[2] + tipsTwo and a body of contents[0], a newline,
     * contents[2].
     */
    private void updateView() {
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();
        boolean isCanDismiss = true;
        if (permissionsList != null && permissionsList.size() > 0) {
            for (int j = 0; j < permissionsList.size(); j++) {
                String permission = permissionsList.get(j);
                for (int i = 0; i < keys.length; i++) {

                    if (permission.equals(keys[i])) {
                        isCanDismiss = false;
                        // A separator goes in only before the second and later matches, so neither
                        // string starts or ends with one.
                        if (title.length() != 0) {
                            title.append("、");
                            content.append("\n");
                        }
                        title.append(titles[i]);
                        content.append(contents[i]);
                    }

                }
            }
        }
        evvenia_base_id_permission_tv_title.setText("\"" + appName + "\"" + tipsOne + title.toString() + tipsTwo);
        evvenia_base_id_permission_tv_content.setText(content);
        // If no requested permission appears in keys, there is nothing to explain and the dialog
        // closes itself; posting the dismiss defers it instead of calling it in the middle of
        // onCreate.
        if (isCanDismiss) {
            evvenia_base_id_permission_tv_title.post(this::dismiss);
        }
    }

    @Override
    public void dismiss() {
        // The callback runs after the window is dismissed, on every call to dismiss, including the
        // automatic and failure paths.
        super.dismiss();
        if (this.mCallback != null){
            this.mCallback.onClickConfirmBtn();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_dialog_permission"));

        // Event 10009 is reported before any resource lookup that could fail.
        ZTBuriedPoint.sdkBuriedPointWithGameId("10009","");
        // Any failure while reading the label leaves appName empty rather than stopping the
        // dialog.
        try {
            appName = getAppName(getContext());
        } catch (Throwable e) {

        }

        try {
            initPromptView();
        } catch (Throwable e) {
            dismiss();
        }

        initBottomSmallBg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars and lays content out as if they were absent; this
        // is applied again each time the dialog starts.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Implemented by the caller to learn that the dialog was dismissed, whatever the route.
     */
    public interface PermissionDialogCallback {
        void onClickConfirmBtn();

    }

    public void setDialogCallback(PermissionDialogCallback callback) {
        this.mCallback = callback;
    }
}
