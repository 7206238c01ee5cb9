/*
 * Headless fragment that asks the system for screen-capture consent once its activity is created,
 * and forwards a granted result to the ScreenShotTool singleton. It also passes pause, resume and
 * destroy to the tool, so capture stops while the host is in the background. The activity field is
 * set in onAttach, which the Fragment lifecycle runs before onActivityCreated.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ScreenShotFragment extends Fragment {

    /**
     * Null until onAttach runs; while it is null, onActivityCreated sends no consent request.
     */
    private Activity activity;

    public static final String tag = "UWA_AAR_ScreenShot";

    /**
     * Marks the consent request so onActivityResult can recognise its own result.
     */
    public static final int permissionRequestCode = 5050;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if (activity != null) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager != null) {
                Intent permissionIntent = manager.createScreenCaptureIntent();
                Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment startActivityForResult");
                startActivityForResult(permissionIntent, permissionRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onActivityResult");
        // Only granted consent with this request code is forwarded; if the user declines, no
        // projection is ever created.
        if (requestCode == permissionRequestCode && resultCode == Activity.RESULT_OK) {
            ScreenShotTool.getInstance().onPermissionGrantedFromFragment(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onDestroy");
        // Passes itself so the tool can ignore a destroy from a fragment that a later setup has
        // already replaced.
        ScreenShotTool.getInstance().onFragmentDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, captureBitmap returns null until onResume clears the flag.
        ScreenShotTool.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenShotTool.getInstance().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onStop");
    }
}
