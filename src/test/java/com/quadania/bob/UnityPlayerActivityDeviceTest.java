/*
 * Drives UnityPlayerActivity's device-facing entry points the way the game calls them. It checks
 * return values, messages recorded in UnityPlayer.sentMessages, started intents, alarms,
 * notifications, dialogs and files. setUp gives every test a fresh activity and empties the shared
 * sentMessages list, so index and last-message checks see only that test's traffic. lastSent idles
 * the main looper first because many answers are posted rather than sent inline. awaitSent, from
 * the location test, waits for answers produced on background threads. Two nested classes supply
 * platform behaviour the tests need: a SurfaceView shadow with a real Surface that records its
 * frame rate, and a contacts ContentProvider with fixed rows.
 */
package com.quadania.bob;

import static com.quadania.bob.UnityPlayerActivityLocationTest.awaitSent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Deep link, signal strength, traceroute and the device helpers, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityDeviceTest {
    /**
     * Kept so tests can drive lifecycle steps such as pause and resume on the same activity.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        // sentMessages is static and shared between tests. Clearing it before the activity is
        // built keeps only the messages this test causes, including any sent during setup.
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    private ShadowActivity.PermissionsRequest asked() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Idles the main looper first so posted sends are recorded. Element 2 of each record is the
     * argument, after the object and method names, as in the array asserted in
     * deepLinkAtStartAndOnNewIntent. Throws IndexOutOfBoundsException when nothing was sent.
     */
    private String lastSent() {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2];
    }

    @Test
    public void deepLinkAtStartAndOnNewIntent() {
        // A plain launch carries no VIEW data, so the stored URL is empty, not null.
        assertEquals("", activity.GetActionUrlParma());
        ActivityController<UnityPlayerActivity> linked = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("quadaniabob://room?id=5"))).setup();
        // Index 0 is valid because setUp cleared the list and the plain activity sent nothing; the
        // linked activity reports its URI while it is being set up.
        assertArrayEquals(new String[] {"Main Camera", "SetActionUrlParma", "quadaniabob://room?id=5"}, UnityPlayer.sentMessages.get(0));
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quadaniabob://shop/7")));
        assertEquals("quadaniabob://shop/7", lastSent());
        // A non-VIEW intent sends nothing and keeps the last URL, so the count stays at two: the
        // start link and the shop link.
        linked.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("quadaniabob://shop/7", linked.get().GetActionUrlParma());
    }

    @Test
    public void signalStrengthFollowsTheNetwork() {
        // Called first so that the broadcasts below have a listener in the activity.
        activity.InitPhoneListener();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi active the report is type 0 followed by the RSSI: "0,-55".
        activity.sendBroadcast(new Intent("android.net.wifi.RSSI_CHANGED"));
        assertEquals("0,-55", lastSent());

        // on LTE the dBm comes from the phone listener, attached at the next resume
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Without this cycle the listener is not attached, and the LTE reading below would never
        // reach the activity.
        controller.pause().resume();
        // The getters keep their defaults because only toString is overridden, so the -95 in the
        // expected report is taken from this text.
        shadowOf(tm).setSignalStrength(new SignalStrength() {
            @Override
            public String toString() {
                return "SignalStrength: 99 0 -120 -160 -120 -1 -1 99 -95";
            }
        });
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Mobile data reports type 1 with the dBm from the listener.
        assertEquals("1,-95", lastSent());

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // No active network gives type 3 with strength 0.
        assertEquals("3,0", lastSent());
    }

    @Test
    public void tracertToThisMachineReportsToTheGame() throws Exception {
        // The answer arrives from another thread, so awaitSent polls for SetTracertResult for up
        // to 20 seconds.
        activity.RunTracert("127.0.0.1", 3);
        // the destination answers at TTL 1 and is the trace's one hop
        String sent = awaitSent("SetTracertResult", 20000)[2];
        // The pattern accepts exactly one hop: the address, an underscore, a number written with
        // digits, dots, E or minus (so float text such as 1.2E-4 passes) and a trailing
        // underscore. On failure the sent text becomes the assertion message.
        assertTrue(sent, sent.matches("127\\.0\\.0\\.1_[0-9.E-]+_"));
    }

    @Test
    public void notificationIsPostedRepeatedADayLaterAndUnregistered() throws Exception {
        // the game calls AlarmReceiver's statics by class name; the trigger is in seconds
        long trigger = System.currentTimeMillis() / 1000 + 1;
        // The +1 on trigger keeps the time in the future. The schedule must be trigger seconds
        // times 1000 in milliseconds, under id 7 with repeat set.
        AlarmReceiver.Register(7, "daily", "Energy full", "Come back and play", (int) trigger, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(trigger * 1000, alarm.triggerAtTime);
        // Sleeps until just past the trigger time so the alarm is due when fired; because trigger
        // is one second ahead, the wait is at most about a second.
        Thread.sleep(trigger * 1000 - System.currentTimeMillis() + 1);
        // fireAlarm sends the alarm's PendingIntent, and idling the looper lets the receiver post
        // notification 7 before it is looked up.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(7);
        assertEquals("Energy full", shadowOf(shown).getContentTitle());
        assertEquals("Come back and play", shadowOf(shown).getContentText());
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        // With repeat set, the next alarm is exactly one day (86400000 ms) after the first trigger
        // time, not after the moment it fired.
        assertEquals(trigger * 1000 + 86400000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Unregister with the same id cancels the repeating alarm and removes the shown
        // notification.
        AlarmReceiver.Unregister(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void installedAppsAreFoundOpenedAndCheckedForPlugins() throws Exception {
        // The APK is a zip holding a single native-library entry; CheckPlugins later finds the
        // package by that .so name inside its sourceDir.
        File apk = new File(activity.getFilesDir(), "other.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/arm64-v8a/libgoldcoast.so"));
            zip.closeEntry();
        }
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.helper";
        other.versionName = "2.1";
        other.versionCode = 3;
        other.firstInstallTime = 1000;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.processName = other.packageName;
        other.applicationInfo.sourceDir = apk.getPath();
        other.applicationInfo.nonLocalizedLabel = "Helper";
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The install alone is enough for isExistPackage, while the activity with a MAIN/LAUNCHER
        // filter gives OpenApp a launch target.
        pm.installPackage(other);
        ComponentName main = new ComponentName(other.packageName, "com.other.helper.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertTrue(activity.isExistPackage("com.other.helper"));
        assertFalse(activity.isExistPackage("com.absent.app"));
        // Each package name in the returned text is followed by |.
        assertTrue(activity.scanInstallApp().contains("com.other.helper|"));
        activity.OpenApp("com.other.helper");
        assertEquals(main, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
        activity.OpenApp("com.absent.app");   // not installed: nothing to open
        // An uninstalled package starts nothing, so no started activity is recorded.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A running process with the helper's package name is what makes its entry end with run.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.other.helper", 4242, null)));
        // Names are comma separated. libnone.so is in no APK and libgoldcoast.so is in the
        // helper's, so one entry comes back with package, label, versionName, versionCode,
        // firstInstallTime and run.
        activity.CheckPlugins("libnone.so,libgoldcoast.so");
        assertEquals("[com.other.helper,Helper,2.1,3,1000,run]", awaitSent("SetCheckPlugins", 5000)[2]);
    }

    @Test
    public void installApkAsksForTheSourceThenOpensTheInstaller() throws Exception {
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        Files.write(apk.toPath(), new byte[] {0x50, 0x4b});
        // Without permission to install from unknown sources, the call opens that settings page
        // and shows a toast instead of the installer.
        activity.InstallAPK(apk.getPath());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once allowed, the same call starts the installer on a content URI: external files map to
        // the external_files segment under the com.quadania.bob.provider authority, and read
        // permission is granted on it.
        activity.InstallAPK(apk.getPath());
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.quadania.bob.provider/external_files/update.apk", install.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void systemLoadCopiesTheLibraryInAndLoadsIt() throws Exception {
        File lib = new File(activity.getExternalFilesDir(null), "libsyslookup.so");
        // Copies a shared library from the JDK running the tests, so the file handed to SystemLoad
        // can be loaded on the host.
        Files.copy(Paths.get(System.getProperty("java.home"), "lib", "libsyslookup.so"), lib.toPath());
        activity.SystemLoad(lib.getPath());
        // SystemLoad copies a library from the app's external files into the private libs
        // directory under the same name; matching lengths show the copy is complete.
        assertEquals(lib.length(), new File(activity.getDir("libs", 0), "libsyslookup.so").length());

        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "libshared.so");
        shared.getParentFile().mkdirs();
        Files.copy(lib.toPath(), shared.toPath());
        activity.SystemLoad(shared.getPath());   // shared storage: not the app's own, not loaded
        // A path outside the app's own storage is not copied, so nothing with that name appears in
        // libs.
        assertFalse(new File(activity.getDir("libs", 0), "libshared.so").exists());
    }

    /** A SurfaceView with a surface (Robolectric's has none), which keeps the frame rate it is given. */
    @Implements(SurfaceView.class)
    public static class ShadowShownSurfaceView extends ShadowSurfaceView {
        /**
         * Static so the test can read a rate set on a surface created inside the shadow; it keeps
         * its value into later tests that use this shadow.
         */
        static float rate;

        @Implementation
        protected SurfaceHolder getHolder() {
            // Every getHolder call returns a new holder and every getSurface a new Surface, so
            // only the static field carries the value out.
            return new FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    // SurfaceTexture(0) lets the Surface be constructed, and the override records
                    // the rate instead of forwarding it, ignoring compatibility.
                    return new Surface(new SurfaceTexture(0)) {
                        @Override
                        public void setFrameRate(float frameRate, int compatibility) {
                            rate = frameRate;
                        }
                    };
                }
            };
        }
    }

    @Test
    @Config(shadows = ShadowShownSurfaceView.class)
    public void frameRateGoesToThePlayersSurface() {
        // Only with the shadow does the player's view have a surface for SetFrameRate to reach,
        // and 60 must arrive unchanged.
        activity.SetFrameRate(60f);
        assertEquals(60f, ShadowShownSurfaceView.rate, 0f);
    }

    @Test
    public void appRebootSchedulesTheLauncherAndExits() {
        // This manager turns System.exit into a SecurityException carrying the status, so the test
        // observes AppReboot's exit without ending the JVM. checkPermission is left empty so that
        // every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, activity::AppReboot).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, AppReboot left an RTC alarm whose PendingIntent relaunches
        // UnityPlayerActivity.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clipboardSmsAndGalleryScan() {
        // The clipboard write is posted, so the looper is idled before the text is read back.
        activity.PasteBoard("邀请码 X1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("邀请码 X1", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // SendSMS opens a smsto: view with the text in the sms_body extra rather than sending the
        // message itself.
        activity.SendSMS("10086", "查话费");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("查话费", sms.getStringExtra("sms_body"));

        // The name is taken relative to the public DCIM directory. That full path goes to the
        // media scanner, and a MEDIA_SCANNER_SCAN_FILE broadcast is the last one sent.
        activity.UpdataPic("shot.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/shot.png"));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(sent.size() - 1).getAction());
    }

    /** The phone's contacts: 张三 with two numbers, 李四 with none. */
    public static class Contacts extends ContentProvider {
        /**
         * Every phone cursor handed out is kept so the test can check that each was closed. The
         * list is static and never cleared.
         */
        static final List<Cursor> phoneCursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries return one NUMBER column. Only a selection that is exactly
            // CONTACT_ID=1 gets rows, so contact 2 yields an empty cursor.
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
                phoneCursors.add(phones);
                if ((Phone.CONTACT_ID + "=1").equals(selection)) {
                    phones.addRow(new Object[] {"13800000000"});
                    phones.addRow(new Object[] {"010-1234"});
                }
                return phones;
            }
            // Any other URI, the contacts list included, returns both contacts with ids 1 and 2.
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[] {1, "张三"});
            contacts.addRow(new Object[] {2, "李四"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAskFirstThenListEveryNumber() {
        activity.InitPlugins();
        // Without READ_CONTACTS the call returns an empty string and requests the permission under
        // code 2.
        assertEquals("", activity.GetPhoneConacts());
        assertEquals(2, asked().requestCode);
        // Denying request 2 brings up the contacts explanation dialog.
        activity.onRequestPermissionsResult(2, asked().requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("通讯录权限", dialog.getTitle().toString());
        assertEquals("快速添加你的通讯录好友", dialog.getMessage().toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The provider is registered under the contacts authority only after the grant.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Each number becomes one line "name|::number": 张三's two numbers give two lines, and 李四,
        // with no numbers, gives none.
        assertEquals("张三|::13800000000\n张三|::010-1234\n", activity.GetPhoneConacts());
        // Two phone queries, one per contact, and both cursors were closed afterwards.
        assertEquals(2, Contacts.phoneCursors.size());
        assertTrue(Contacts.phoneCursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void storageRefusalDialogOpensThePermissionPage() {
        activity.InitPlugins();
        activity.ReadStoragePermissions();
        // Read storage is requested under code 7 and write storage under code 8.
        assertEquals(7, asked().requestCode);
        activity.WriteStoragePermissions();
        ShadowActivity.PermissionsRequest write = asked();
        assertEquals(8, write.requestCode);
        // Denying request 8 brings up the storage dialog.
        activity.onRequestPermissionsResult(8, write.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限", shadowOf(dialog).getTitle().toString());
        // "开启" → JumpPermissionPage, which opens the app's permission page from the activity
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission requests' own screens
        }
        // The loop above drains the starts already recorded, so the next started activity is the
        // one the positive button triggers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // The data URI is package: followed by the app's package name.
        assertEquals("package:com.quadania.bob", page.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.ReadStoragePermissions();
        activity.WriteStoragePermissions();
        // assertSame shows that no new PermissionsRequest was recorded once both permissions are
        // granted; the last one is still the write request.
        assertSame("granted: nothing more is asked", write, asked());
    }

    @Test
    public void deviceFacts() {
        // Before InitPlugins the four fields (a flag and three numbers) hold defaults; after
        // InitPlugins and an idle, the last one becomes 24.
        assertEquals("false|0|0|0", activity.GetNotchParam());
        activity.InitPlugins();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false|0|0|24", activity.GetNotchParam());
        // InitPlugins also lets the window draw into the short-edge cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // The signature is set on the package info the manager returns, and GetGameSign must give
        // back its character string unchanged.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("3082abcd")};
        assertEquals("3082abcd", activity.GetGameSign());
        // A key missing from the application meta-data gives an empty string, not null.
        assertEquals("YOUR_AMAP_KEY", activity.GetMetaData("com.amap.api.v2.apikey"));
        assertEquals("", activity.GetMetaData("no.such.key"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 bytes is 512 MiB, and getAvailMemory returns it as is, in bytes.
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(512L << 20, activity.getAvailMemory());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID is returned as WifiInfo reports it, surrounding quotes included.
        assertEquals("\"home\"", activity.GetWifiSSID());

        // MD5 of "abcde"
        assertEquals("ab56b4d92b40713acc5af89985d4b786", activity.GetSignKey("a", "b", "c", "d", "e"));
        // IsRootSystem answers with text, "0" here, not a boolean.
        assertEquals("0", activity.IsRootSystem());
    }
}
