/*
 * Opens a screen where the user can change this app's permissions, choosing it by the device
 * manufacturer string. jumpPermissionPage sends each known manufacturer to a vendor-specific
 * intent, either an explicit activity component or the first launcher activity of a vendor
 * package. Unknown manufacturers and most failures fall back to the system app-details settings
 * page. The context given to the constructor starts every activity. Vendor extras carry the fixed
 * packageName field, while the app-details page uses the context's own package name.
 */
package com.quadania.bob;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

public class PermissionPageUtils {
    private Context context;
    /**
     * Passed as the package extra for vendor screens, and in the Huawei, Sony and LG branches also
     * used as the intent action string.
     */
    private String packageName = "com.quadania.bob";

    public PermissionPageUtils(Context context) {
        this.context = context;
    }

    /**
     * 跳转到指定应用的首页
     */
    private void launchLauncherActivity(String packageName) {
        // If getPackageInfo throws NameNotFoundException because the package is absent, the
        // exception is only logged and no screen opens; this path has no fallback.
        PackageInfo pi = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            pi = packageManager.getPackageInfo(packageName, 0);

            if (pi == null) return;

            intent.setPackage(pi.packageName);
            List<ResolveInfo> resolveinfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            Log.e("PermissionPageManager", "resolveinfoList" + resolveinfoList.size());
            for (int i = 0; i < resolveinfoList.size(); i++) {
                Log.e("PermissionPageManager", resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
            }
            // Only the first resolved launcher activity is started. An empty list returns without
            // opening anything.
            Iterator<ResolveInfo> ri = resolveinfoList.iterator();
            if (ri.hasNext()) {
                ResolveInfo resolveinfo = ri.next();
                if (resolveinfo != null) {
                    String packagen = resolveinfo.activityInfo.packageName;
                    String className = resolveinfo.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    //添加启动器类别
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    //设置启动的包名和Activity名称
                    launchIntent.setComponent(new ComponentName(packagen, className));
                    //启动该Activity
                    try {
                        context.startActivity(launchIntent);
                    } catch (Exception e) {
                        // A failed start of the vendor activity sends the user to the app-details
                        // page instead.
                        openAppDetailsSettings();
                        e.printStackTrace();
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 miui版本号
     */
    private static String getMiuiVersionName() {
        // Runs getprop for the version property and returns the first line the command prints.
        BufferedReader reader = null;
        String line = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * 跳转到权限设置界面
     */
     public void jumpPermissionPage() {
        String name = android.os.Build.MANUFACTURER;
        Log.e("PermissionPageManager", "jumpPermissionPage --- name : " + name);

        // Matching is exact and case-sensitive, so a manufacturer string that differs only in case
        // from a listed name takes the default branch.
        switch (name) {
            case "Xiaomi" :
                openMiuiPermissionEditor();
                break;
            case "Coolpad" :
                openCoolpadSecuritySettings();
                break;
            case "vivo":
                openVivoPermissionPage();
                break;
            case "OPPO":
                openOppoSafeCenter();
                break;
            case "Sony":
                openSonyCtaSettings();
                break;
            case "Meizu":
                openMeizuSecuritySettings();
                break;
            case "samsung":
                openSamsungPermissionPage();
                break;
            case "LG":
                openLgAccessSettings();
                break;
            case "HUAWEI":
                openHuaweiPermissionSettings();
                break;
            default:
                openAppDetailsSettings();
                break;
        }
    }

    private void openMiuiPermissionEditor() {
        String rom = getMiuiVersionName();
        Log.e("PermissionPageManager", "goMiaoMiMainager --- rom : " + rom);
        Intent mIntent = new Intent();
        // Only V6 to V9 get a dedicated editor, with one activity class for V6/V7 and another for
        // V8/V9. Any other value, including null, goes to the app-details page.
        if ("V6".equals(rom) || "V7".equals(rom)) {
            mIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
            mIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            mIntent.putExtra("extra_pkgname", packageName);
        } else if ("V8".equals(rom) || "V9".equals(rom)) {
            mIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
            mIntent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            mIntent.putExtra("extra_pkgname", packageName);
        } else {
            openAppDetailsSettings();
            return;
        }
        // This start is not inside a try, so an ActivityNotFoundException propagates out of
        // jumpPermissionPage.
        context.startActivity(mIntent);
    }

    private void openOppoSafeCenter() {
        launchLauncherActivity("com.coloros.safecenter");
    }

    /**
     * Any exception from the explicit component shows a failure toast and then opens the
     * app-details page.
     */
    private void openHuaweiPermissionSettings() {
        try {
            Intent appIntent = new Intent(packageName);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            appIntent.setComponent(comp);
            context.startActivity(appIntent);
        } catch (Exception e) {
            Toast.makeText(context, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    /**
     * Only ActivityNotFoundException leads to the fallback; other exceptions propagate to the
     * caller.
     */
    private void openMeizuSecuritySettings() {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    private void openCoolpadSecuritySettings() {
        launchLauncherActivity("com.yulong.android.security:remote");
    }

    private void openVivoPermissionPage() {
        launchLauncherActivity("com.bairenkeji.icaller");
    }

    /**
     * Same pattern as the Huawei branch: explicit component, then a toast and the app-details page
     * on any exception.
     */
    private void openSonyCtaSettings() {
        try {
            Intent intent = new Intent(packageName);
            ComponentName cn = new ComponentName("com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    private void openLgAccessSettings() {
        try {
            Intent intent = new Intent(packageName);
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "跳转失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    private void openSamsungPermissionPage() {
        // This manufacturer has no dedicated screen and goes straight to the generic page.
        openAppDetailsSettings();
    }

    /**
     * 跳转到该应用的系统 详情界面
     */
    private void openAppDetailsSettings() {
        // This is the last fallback. If it fails too, the error is only logged and nothing opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
