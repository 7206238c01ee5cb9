/*
 * Hosts the Unity player as the app's only activity and gives the game a large set of public
 * methods, called by name, that reach payment, login, sharing, voice chat, location, device
 * queries, runtime permissions and security services. Answers go back to the game through
 * UnityPlayer.UnitySendMessage on the "Main Camera" object, under names such as PayGetResult,
 * SendLoginResult, BarcodeResult and SetSignalStrength. onCreate sets the static Instance and
 * contextNow, and most bridge methods depend on them. InitPlugins has to run before payment,
 * location, permission-page and security calls, because those members stay null until then and the
 * calls quietly do nothing. Every lifecycle callback is passed to the Unity player and to
 * IZTLibBase, and SDK failures are swallowed so the game keeps running.
 */
package com.quadania.bob;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityCipher;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.alibaba.wireless.security.jaq.SecuritySignature;
import com.alibaba.wireless.security.jaq.SecurityStorage;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alipay.sdk.app.OpenAuthTask;
import com.dalravik.Record.GameVoiceListener;
import com.dalravik.Record.GameVoiceManager;
import com.excelliance.lbsdk.LebianSdk;
import com.galbevel.sdk.qiuqiu.GiantSDK;
import com.ishumei.smantifraud.SmAntiFraud;
import com.dalvolin.gamemaster.GameMaster;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.braratra.GuideWebActivity;
import com.braratra.GuideWebActivityTranslucent;
import com.quadania.audio.AudioManager;
import com.quadania.audio.net.P2PManager;
import com.quadania.barcode.activity.BarcodeActivity;
import com.quadania.bob.pay.PayHandler;
import com.quadania.bob.social.FileProviderUtil;
import com.quadania.bob.social.douyinapi.DouyinManager;
import com.quadania.bob.social.kwaiapi.KwaiManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.notchtools.core.NotchProperty;
import com.quadania.mobileappsdk.notchtools.core.OnNotchCallBack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Assigned in onCreate after the Unity view is built. The notch callback in initNotch writes
     * its results through this reference, so when a newer activity is created it becomes the
     * target.
     */
    public static UnityPlayerActivity Instance;
    /**
     * Comma-separated list of file-name endings that CheckPluginsThread looks for inside lib/
     * entries. CheckPlugins overwrites it just before it starts the thread.
     */
    public static String checkLibStr = "libgoldcoast.so";
    /**
     * The application context, not the activity. onCreate assigns it, and permission checks, the
     * clipboard, APK installs and package queries all use it, so those calls need onCreate to have
     * run.
     */
    public static Context contextNow;
    protected UnityPlayer unityPlayer;

    /**
     * Created in InitPlugins. GetGPS, GetPoiSearch and the location branches of
     * onRequestPermissionsResult do nothing while it is null.
     */
    private AmapLocation amapLocation;

    /**
     * Holds the data URI of the last ACTION_VIEW intent. It stays empty when the activity was
     * started any other way.
     */
    private String actionUrl = "";
    /**
     * Passed as the key argument to the sign, atlas-sign, encrypt and decrypt calls below.
     * atlasEncryptString is the only call that takes no key.
     */
    private String encryptionKey = "YOUR_SECURITY_KEY";
    /**
     * These three helpers are built only when SecurityInit.Initialize returns 0 in InitPlugins.
     * Until then every Security* method returns its empty default.
     */
    private SecuritySignature securitySignature;
    private SecurityCipher securityCipher;
    private SecurityStorage securityStorage;

    /**
     * Lets onPause skip pausing Unity exactly once. OpenWebView clears it when it opens the
     * translucent page, and onPause sets it back to true.
     */
    private boolean pauseEnabled = true;
    /**
     * Created in InitPlugins. JumpPermissionPage, and so the positive button of every permission
     * dialog, does nothing until then.
     */
    private PermissionPageUtils permissionPageUtils = null;

    /**
     * The callback registered in initNotch fills these four fields asynchronously, and
     * GetNotchParam reads them. They stay false or 0 until the callback has fired.
     */
    public boolean IsNotch;
    public int NotchHeight;
    public int MarginTop;
    public int StatusBarHeight;

    // 定位模式
    int gpsMode = 0;
    // 周围POI
    int poiPageNum = 0;
    /**
     * GetPoiSearch stores these three values so the same search can run again after location
     * permission is granted in onRequestPermissionsResult.
     */
    int poiPageSize = 0;
    String poiKeyword = "";
    //游戏语音参数
    int recordingType = 0;
    /**
     * StartRecording stores these so recording can start with the same engine and parameter once
     * the microphone permission result arrives.
     */
    String recordingParam = "";

    // 麦克风
    private boolean micListenStarted = false;

    /**
     * Makes InitUDPAudio run once per activity. Later calls return at once, even when their
     * arguments differ.
     */
    private boolean udpInitialized = false;

    /**
     * Set by InitPhoneListener. Without it, the mobile-network branch of sendSignalStrength throws
     * inside its try, so no signal report is sent.
     */
    public TelephonyManager mTelephonyManager;
    public PhoneStatListener mPhoneListener;

    //支付
    private PayHandler payHandler = null;

    /**
     * Receives SDK event callbacks and routes them by event id: 3 goes to SendPayResult, 82 goes
     * to ShareManager and 1 goes to SendLoginResult. Other ids are only logged. InitPlugins passes
     * it to initQuadaNia.
     */
    private IZTListener ztListener = new IZTListener() {
        @Override
        public void onFinished(int eventId, int resultId, JSONObject jsonObject) {
            Log.d("giant", String.valueOf(eventId) + "####" + resultId + "####" + jsonObject);
            if (eventId == 3) {
                int resultCode = resultId;
                // Results 0 and 1 are both reported as success "0", and any other result is passed
                // on unchanged. For example, 1 becomes "0" while 2 stays "2".
                if (resultId == 0 || 1 == resultId) {
                    resultCode = 0;
                }
                SendPayResult(String.valueOf(resultCode));
            } else if (eventId == 82) {
                ShareManager.getInstance().OnShareCallBack(resultId, jsonObject);
            } else if (eventId == 1) {
                // The JSON text of the event's object is the whole payload the game receives for a
                // login.
                SendLoginResult(jsonObject.toString());
            }
        }
    };
    /**
     * The three values rootState can take: unknown before IsRootSystem first runs, then found or
     * none.
     */
    private int rootUnknown = -1;
    private int rootNone = 0;
    private int rootFound = 1;
    //isroot定义变量
    private int rootState = rootUnknown;
    /**
     * Set to true only after registerReceiver succeeds in InitPhoneListener. onPause, onResume and
     * onDestroy check it before they touch the listener or unregister the receiver, so they are
     * harmless when InitPhoneListener was never called.
     */
    private boolean phoneListenerRegistered = false;
    private NetworkBroadcastReceiver networkReceiver;
    //获取通讯录/相册/相机权限相关代码
    private int requestCodeCamera = 1;
    private int requestCodeContacts = 2;
    private int requestCodeLocation = 3;
    private int requestCodePoiLocation = 4;
    private int requestCodeRecordAudio = 5;
    private int requestCodeMic = 6;
    private int requestCodeReadStorage = 7;
    private int requestCodeWriteStorage = 8;
    private int requestCodeTakePhoto = 9;

    /**
     * The last cellular signal value computed by PhoneStatListener. sendSignalStrength reports it
     * for mobile networks, and it stays 0 until the first signal callback.
     */
    public int mDBM;

    // 读取外部传参
    private void readActionUrl() {
        // Called from onCreate and again from onNewIntent after setIntent, so a link opened while
        // the game is running replaces the stored URL and is pushed to the game again. Any
        // exception here is only printed.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (Intent.ACTION_VIEW.equals(action)) {
                        // 获取Uri
                        Uri uri = intent.getData();
                        // Only a non-null data URI overwrites actionUrl. A later VIEW intent with
                        // no data keeps the previous value.
                        if (uri != null) {
                            // 获取路由地址
                            actionUrl = uri.toString();
                            // 向Unity侧传参，在Main Camera中，参数为地址
                            UnityPlayer.UnitySendMessage("Main Camera", "SetActionUrlParma", actionUrl);
                            Log.d("GetActionUrlParma", "uri: " + uri.toString());
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The polling counterpart of the SetActionUrlParma push. It returns an empty string until a
     * VIEW intent with data has arrived.
     */
    public String GetActionUrlParma() {
        try {
            return actionUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //判断手机是否为刘海屏
    private void initNotch() {
        // The notch query runs on the UI thread, and its callback writes into Instance.
        // InitPlugins triggers it, so GetNotchParam reports defaults if it is called before the
        // callback runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZTNotchTools.getFullScreenTools().fullScreenUseStatus(Instance, new OnNotchCallBack() {
                        @Override
                        public void onNotchPropertyCallback(NotchProperty notchProperty) {
                            Instance.IsNotch = notchProperty.isNotch();
                            Instance.MarginTop = notchProperty.getMarginTop();
                            Instance.StatusBarHeight = notchProperty.getStatusBarHeight();
                            Instance.NotchHeight = notchProperty.getNotchHeight();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    public String GetNotchParam() {
        // Joins the four values with '|' in a fixed order: notch flag, notch height, top margin
        // and status bar height. For example, true|80|80|60 on a notched screen; before the
        // callback it yields false|0|0|0.
        return IsNotch + "|" + NotchHeight + "|" + MarginTop + "|" + StatusBarHeight;
    }

    // 弹出对话框
    private void showPermissionDialog(String errorName, String errorMessage) {
        // Shown after a permission was denied. The positive button calls JumpPermissionPage, which
        // does nothing until InitPlugins has created permissionPageUtils, and the negative button
        // just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errorName);
        builder.setMessage(errorMessage);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayerActivity.this.JumpPermissionPage();
            }
        });
        builder.show();

    }

    /**
     * Registered in InitPhoneListener for connectivity and Wi-Fi changes. Every such broadcast
     * pushes a new signal report to the game.
     */
    class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UnityPlayerActivity.this.sendSignalStrength();
        }

    }

    /**
     * Recomputes mDBM on each signal-strength callback. onResume subscribes it with
     * LISTEN_SIGNAL_STRENGTHS and onPause unsubscribes it, so it only runs while the activity is
     * in the foreground.
     */
    private class PhoneStatListener extends PhoneStateListener {

        public PhoneStatListener() {
            super();
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {

                UnityPlayerActivity.this.sendSignalStrength();

                Log.d("GameMaster", "signalStrength: " + signalStrength.toString());
                // On LTE the value is the tenth space-separated token of
                // SignalStrength.toString(). When the string has fewer than ten tokens, mDBM keeps
                // its old value.
                String[] params = signalStrength.toString().split(" ");
                if (UnityPlayerActivity.this.mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    if (params.length < 10) {
                        return;
                    }
                    UnityPlayerActivity.this.mDBM = Integer.parseInt(params[9]);
                    return;
                }

                boolean isGsm;
                // HSDPA, HSPA, HSUPA and UMTS go to the subscriber-ID branch. Every other non-LTE
                // type uses the GSM reading.
                if (UnityPlayerActivity.this.mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                        || UnityPlayerActivity.this.mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                        || UnityPlayerActivity.this.mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                        || UnityPlayerActivity.this.mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS) {
                    isGsm = false;
                } else {
                    isGsm = true;
                }

                if (isGsm) {
                    int dbm = signalStrength.getGsmSignalStrength();
                    // Converts the GSM reading linearly. For example, a reading of 20 gives 20 * 2
                    // - 113 = -73, and 0 gives -113.
                    UnityPlayerActivity.this.mDBM = dbm * 2 - 113;
                } else {
                    // Picks the source by the prefix of the subscriber ID. A missing ID, or a
                    // prefix that matches none of the listed ones, leaves mDBM unchanged.
                    String imsi = UnityPlayerActivity.this.mTelephonyManager.getSubscriberId();
                    if (imsi == null) {
                        return;
                    }
                    if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                        UnityPlayerActivity.this.mDBM = 0;
                    } else if (imsi.startsWith("46001")) {
                        UnityPlayerActivity.this.mDBM = signalStrength.getCdmaDbm();
                    } else if (imsi.startsWith("46003")) {
                        UnityPlayerActivity.this.mDBM = signalStrength.getEvdoDbm();
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a missing phone permission or a non-numeric token, is
                // dropped, and mDBM keeps its last value.
                return;
            }
        }
    }

    //调用系统方法安装apk文件
    private void installApkFile(String apkPath) {
        // Hands a local APK file to the system package installer. A path that does not exist is
        // ignored, and a failure to start the installer is swallowed.
        File apkFile = new File(apkPath);
        if (apkFile.exists()) { //安装软件
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 如果在Android7.0以上,使用FileProvider获取Uri
                apkUri = FileProvider.getUriForFile(contextNow, contextNow.getPackageName() + ".provider", apkFile);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // 否则使用Uri.fromFile(file)方法获取Uri
                apkUri = Uri.fromFile(apkFile);
            }

            try {
                // NEW_TASK is required because the installer is started from the application
                // context, not from this activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                contextNow.startActivity(installIntent);
            } catch (Exception e) {
                return;
            }

        }
    }

    /**
     * Formats each entry as key=>value on its own line for logging. A null bundle gives the text
     * "null", and an empty bundle gives an empty string.
     */
    private static String bundleToString(final Bundle b) {
        if (b == null) {
            return "null";
        }

        StringBuilder result = new StringBuilder();
        for (String key : b.keySet()) {
            result.append(key).append("=>").append(b.get(key)).append("\n");
        }

        return result.toString();
    }

    /**
     * Sends "type,value" to the game. Wi-Fi sends 0 with the RSSI, LTE sends 1 and other mobile
     * networks send 2, both with mDBM, and no usable network sends 3,0. For example, Wi-Fi at -55
     * sends "0,-55"; any other active connection type sends "0,0".
     */
    private void sendSignalStrength() {
        try {
            int signalType = 3;
            int signalValue = 0;

            ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                signalType = 0;
                int type = mNetworkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:// 移动网络
                        // Depends on mTelephonyManager from InitPhoneListener. If it is missing,
                        // the exception is swallowed and nothing is sent.
                        if (mTelephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE) {
                            signalType = 2;
                        } else {
                            signalType = 1;
                        }
                        signalValue = mDBM;
                        break;

                    case ConnectivityManager.TYPE_WIFI:
                        WifiManager mWifiMgr = (WifiManager) this.getSystemService(WIFI_SERVICE);
                        WifiInfo info = mWifiMgr.getConnectionInfo();
                        signalValue = info.getRssi();
                        break;
                }

            }

            UnityPlayer.UnitySendMessage("Main Camera", "SetSignalStrength", String.valueOf(signalType) + "," + String.valueOf(signalValue));
        } catch (Exception e) {
            return;
        }
    }

    // 扫码结果回调
    private void sendBarcodeResult(final String data) {
        // Posts the decoded text to the game from the UI thread. onActivityResult calls it when
        // BarcodeActivity returns a result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Main Camera", "BarcodeResult", data);
            }
        });

    }

    // 启动扫码
    private void startBarcodeScan() {
        // onActivityResult recognizes the scan by the result code RESULT_BARCODE, not by the
        // request code 100 passed here.
        Intent intent = new Intent(UnityPlayerActivity.this, BarcodeActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Public holder for one point: latitude, longitude and an ID.
     */
    public class ItemPoint {
        public Double Lati;
        public String ID;
        public Double Long;
    }

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title-less window is
        // requested before setContentView and super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The Unity player view becomes the whole content view and takes focus, so key events
        // reach it.
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        UnityPlayerActivity.contextNow = getApplicationContext();

        // From Android 9 the window may extend into a display cutout on the short edges, so the
        // game can draw behind a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        readActionUrl();
        // readActionUrl does not use Instance, so reading the launch intent before Instance is
        // assigned is harmless.
        Instance = this;

        try {
            // Creates the SDK singleton for this activity, and a failure here is swallowed. Most
            // later IZTLibBase.getInstance() calls sit in their own try block for the same reason.
            IZTLibBase.newInstance(this);
        } catch (Exception e) {
        }
    }

    /**
     * Needs at least seven '|'-separated fields: amount, product id, product name, currency name,
     * extra, order id and an id that gets the prefix "0-". For example, "600|p1|Gems|C|x|o9|123"
     * pays 600 with openid "0-123". Fewer fields show a toast instead, and a non-numeric amount
     * throws out of the method.
     */
    public void BuyMoney(String data, String extraInfo) {
        String[] items = data.split("\\|");
        if (items.length >= 7) {
            int iAmount = Integer.parseInt(items[0]);
            String productId = items[1];
            String productName = items[2];
            String moneyName = items[3];
            String extra = items[4];
            String orderId = items[5];
            String openId = "0-" + items[6];

            ZTPayInfo ztPayInfo = new ZTPayInfo();
            ztPayInfo.setAmount(iAmount);
            ztPayInfo.setProductId(productId);
            ztPayInfo.setProductName(productName);
            ztPayInfo.setMoneyName(moneyName);
            ztPayInfo.setExtra(extra);
            ztPayInfo.setOrderId(orderId);
            ztPayInfo.setOpenid(openId);

            // When extraInfo cannot be parsed, payInfoData stays null and null is passed to
            // setJsonExtra.
            JSONObject payInfoData = null;
            try {
                payInfoData = new JSONObject(extraInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ztPayInfo.setJsonExtra(payInfoData);
            // The outcome arrives later as event 3 on ztListener and reaches the game through
            // SendPayResult.
            IZTLibBase.getInstance().payQuadaNia(ztPayInfo);
        } else {
            Toast.makeText(this, "支付错误(1)", Toast.LENGTH_SHORT).show();
        }
    }

    public void ChannelBuyMoney(String data, String extraInfo) {
        // Passes the call to PayHandler, which exists only after InitPlugins. Before that the call
        // is dropped.
        if (payHandler != null) {
            payHandler.ChannelBuyMoney(data, extraInfo);
        }
    }

    @SuppressLint("NewApi")
    public void PasteBoard(final String text) {
        // The clipboard write is posted to the UI thread, so the text is copied after this method
        // has returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) contextNow.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
    }

    public void OpenWebView(final String url, final int isFullScreen, final int isTranslucent, final int authActionType) {
        // An isTranslucent value above 0 picks the translucent web activity and clears
        // pauseEnabled, so the onPause that follows leaves Unity running. Any other value opens
        // the normal web activity.
        Intent intent = null;
        if (isTranslucent > 0) {
            pauseEnabled = false;
            intent = new Intent(UnityPlayerActivity.this, GuideWebActivityTranslucent.class);
        } else {
            intent = new Intent(UnityPlayerActivity.this, GuideWebActivity.class);
        }
        intent.putExtra(GuideWebActivity.KEY_URL, url);
        // isFullScreen is sent as the bottom-layout extra, and both size extras are 0.
        intent.putExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, isFullScreen);
        intent.putExtra(GuideWebActivity.VIEW_WIDTH, 0);
        intent.putExtra(GuideWebActivity.VIEW_HEIGHT, 0);
        startActivity(intent);
        // Applies the slide animations to the transition just started. It must directly follow
        // startActivity.
        this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_up_out);
    }

    // 调用网页中的JS方法，参数以单引号包裹
    public void CallJavaScript(final String funcName, final String param) {
        // Wraps param in single quotes so the page receives one JS string literal. For example,
        // param abc becomes the argument 'abc'. Nothing happens when no GuideWebActivity is open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GuideWebActivity.Instance != null) {
                    List<Object> vl = new ArrayList<Object>();
                    vl.add("'" + param + "'");
                    GuideWebActivity.Instance.CallJavaScript(funcName, vl);
                }
            }
        });
    }

    public void InitUDPAudio(String open, boolean Auto, int myport) {
        // Runs once. The port and auto-port flag are set before InitSocket opens the socket, and
        // audio processing is turned on only when open is exactly "1".
        if (udpInitialized) {
            return;
        }
        udpInitialized = true;
        P2PManager.getInstance().myPort = myport;
        P2PManager.getInstance().isAutoPort = Auto;
        P2PManager.getInstance().InitSocket();
        if ("1".equals(open)) {
            AudioManager.getInstance().isOpenAudioProcess = true;
        } else {
            AudioManager.getInstance().isOpenAudioProcess = false;
        }
    }

    /**
     * pidAndSid holds at least three '|'-separated numbers: pid, sid and uid. A uid above 0 sends
     * a 25-byte message (1+8+4+4+8: tag, playerID, pid, sid, uid); otherwise the uid is left out
     * and 17 bytes are sent. For example, "7|2|0" gives the 17-byte form.
     */
    public void RegisterMic(String pidAndSid) {
        String[] info = pidAndSid.split("\\|");
        int pid = Integer.parseInt(info[0]);
        int sid = Integer.parseInt(info[1]);
        long uid = Long.parseLong(info[2]);

        if (uid > 0) {
            ByteBuffer buf = ByteBuffer.allocate(25);
            // Every message builder here writes its multi-byte fields in little-endian order.
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(P2PManager.RegisterMic);
            // playerID is set by SetUDPIP, so SetUDPIP should run before any registration message
            // is built.
            buf.putLong(AudioManager.getInstance().playerID);
            buf.putInt(pid);
            buf.putInt(sid);
            buf.putLong(uid);
            P2PManager.getInstance().SendMsg(buf.array(), 25);
        } else {
            ByteBuffer buf = ByteBuffer.allocate(17);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(P2PManager.RegisterMic);
            buf.putLong(AudioManager.getInstance().playerID);
            buf.putInt(pid);
            buf.putInt(sid);
            P2PManager.getInstance().SendMsg(buf.array(), 17);
        }

        AudioManager.getInstance().isRegisterMic = true;
    }

    // 语音房间注销
    public void DegisterMic(String pid) {
        // 13 bytes: the tag, the 8-byte playerID and the 4-byte room id parsed from pid. A
        // non-numeric pid throws before anything is sent.
        ByteBuffer buf = ByteBuffer.allocate(13);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(P2PManager.DegisterMic);
        buf.putLong(AudioManager.getInstance().playerID);
        buf.putInt(Integer.parseInt(pid));
        P2PManager.getInstance().SendMsg(buf.array(), 13);
        Log.d("micPhone", "DegisterMic: " + pid + "playerID: " + AudioManager.getInstance().playerID + "roomID: " + Integer.parseInt(pid));
        AudioManager.getInstance().isRegisterMic = false;
    }

    /**
     * Sends 17 bytes: the tag followed by the two 8-byte ids from the first two '|' fields. It has
     * the same layout as ShieldSpeakMic but a different tag.
     */
    public void BackShieldSpeakMic(String listenList) {
        String[] mics = listenList.split("\\|");
        long id1 = Long.parseLong(mics[0]);
        long id2 = Long.parseLong(mics[1]);

        ByteBuffer buf = ByteBuffer.allocate(17);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(P2PManager.MESSAGE_BACK_SHIELD_VOIVE);
        buf.putLong(id1);
        buf.putLong(id2);

        P2PManager.getInstance().SendMsg(buf.array(), 17);
    }

    /**
     * udpParam has the form "host:port|playerId", for example "host:7000|42". With TNetAuto,
     * listening stops and the socket is reopened before the new address is set, and then listening
     * restarts. Without it, the address and playerID are updated in place, and listening starts
     * only on the first call, as tracked by micListenStarted.
     */
    public void SetUDPIP(String udpParam, boolean TNetAuto) {
        int port = 0;
        String ip = "";
        if (TNetAuto) {
            AudioManager.getInstance().stopListen();
            P2PManager.getInstance().InitSocket();
            String[] udpParams = udpParam.split("\\|");
            String[] netArray = udpParams[0].split("\\:");
            ip = netArray[0];
            port = Integer.parseInt(netArray[1]);
            P2PManager.getInstance().InitNet(ip, port);

            AudioManager.getInstance().playerID = Long.parseLong(udpParams[1]);
            AudioManager.getInstance().startListen();
            Log.d("micPhone", "ip: " + ip + "port: " + String.valueOf(port) + "playerid: " + AudioManager.getInstance().playerID);
        } else {
            String[] udpParams = udpParam.split("\\|");
            String[] netArray = udpParams[0].split("\\:");
            ip = netArray[0];
            port = Integer.parseInt(netArray[1]);
            P2PManager.getInstance().InitNet(ip, port);
            AudioManager.getInstance().playerID = Long.parseLong(udpParams[1]);
            if (!micListenStarted) {
                micListenStarted = true;
                AudioManager.getInstance().startListen();
            }
            Log.d("micPhone", "ip: " + ip + "port: " + String.valueOf(port) + "playerid: " + AudioManager.getInstance().playerID);
        }
    }

    /**
     * Same 17-byte layout as BackShieldSpeakMic, under the MESSAGE_SHIELD_VOIVE tag.
     */
    public void ShieldSpeakMic(String listenList) {

        String[] mics = listenList.split("\\|");
        long id1 = Long.parseLong(mics[0]);
        long id2 = Long.parseLong(mics[1]);

        ByteBuffer buf = ByteBuffer.allocate(17);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(P2PManager.MESSAGE_SHIELD_VOIVE);
        buf.putLong(id1);
        buf.putLong(id2);

        P2PManager.getInstance().SendMsg(buf.array(), 17);

    }

    //开始麦克风录制
    public void StartMicRecoder() {
        try {
            // Without RECORD_AUDIO it only requests the permission and returns. The requestCodeMic
            // branch shows a dialog on denial but does not start recording after a grant, so the
            // game must call again.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, requestCodeMic);
                return;
            }
        } catch (Exception e) {
        }

        AudioManager.getInstance().startRecord();
        Log.d("micPhone", "startRecord: ");
    }

    //停止麦克风录制
    public void StopMicRecoder() {
        AudioManager.getInstance().stopRecord();
        Log.d("micPhone", "stopRecord: ");
    }

    /**
     * StartLive, StopLive, NoticeStartSpeak and NoticeStopSpeak only flip shared flags on the
     * AudioManager singleton.
     */
    public void StartLive() {
        AudioManager.getInstance().isLiving = true;
    }

    public void StopLive() {
        AudioManager.getInstance().isLiving = false;
    }


    public void NoticeStartSpeak() {
        AudioManager.getInstance().isRecordSpeak = true;
    }

    public void NoticeStopSpeak() {
        AudioManager.getInstance().isRecordSpeak = false;
    }

    public void InstallAPK(final String path) {
        // From Android 8.0 installing needs the per-app unknown-sources grant. Without it a toast
        // is shown and the user is sent to that settings screen, and the install is not retried,
        // so the game has to call again afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApkFile(path);
            } else {
                //请求安装未知应用来源的权限
                Toast.makeText(contextNow, "安装应用需要打开未知来源权限，请去设置中开启权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextNow.startActivity(intent);
            }
        } else {
            installApkFile(path);
        }
    }

    //isroot函数
    public String IsRootSystem() {
        // Returns "1" when a file named su exists in any of the five listed directories, otherwise
        // "0".
        String rooted = "0";
        if (rootState == rootFound) {
            rooted = "1";
        }
        String binPath = "/system/bin/";
        String xBinPath = "/system/xbin/";
        String sBinPath = "/system/sbin/";
        String sPath = "/sbin/";
        String vendorPath = "/vendor/bin/";
        String[] files = new String[]{binPath, xBinPath, sBinPath, sPath, vendorPath};
        int i = 0;
        try {
            // All five paths are checked without stopping early; a hit in any of them is enough.
            while (i < 5) {
                String fileName = files[i] + "su";
                File file = new File(fileName);
                if (file.exists()) {
                    rootState = rootFound;
                    rooted = "1";
                }
                i++;
            }
        } catch (Exception e) {
        }
        rootState = rootNone;
        return rooted;
    }


    public void TakePhoto(String type, int width, int height, String savePath, int quality, int cutMode) {
        // The arguments are saved in the photo fields first, so onRequestPermissionsResult can
        // repeat the same pick once both storage permissions are granted.
        photoWidth = width;
        photoHeight = height;
        photoPath = savePath;
        photoQuality = quality;
        photoMode = cutMode;
        try {
            // Both read and write storage must be granted. If either is missing, both are
            // requested under requestCodeTakePhoto and the pick is deferred.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeTakePhoto);
                return;
            }
        } catch (Exception e) {
        }
        TakePhotoHelper.setParameter(width, height, savePath, quality, cutMode);
        TakePhotoHelper.pickImage(this);
    }

    /**
     * Only asks for the permission. A denial leads to the settings dialog, and a grant triggers
     * nothing further.
     */
    public void ReadStoragePermissions() {
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeReadStorage);
            }
        } catch (Exception e) {
        }
    }

    public void WriteStoragePermissions() {
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeWriteStorage);
            }
        } catch (Exception e) {
        }
    }

    // 通知相册刷新图片
    public void UpdataPic(final String fileName) {
        // Scans fileName under the public DCIM folder so it appears in the gallery, then also
        // broadcasts the older media-scan action for the external storage root.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaScannerConnection.scanFile(contextNow,
                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + fileName}, null, null);
                UnityPlayerActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        });
    }

    public String GetSignKey(String value1, String value2, String value3, String value4, String value5) {
        // All five values are passed to BobMD5.encryptByMD5, which decides how they are combined.
        return BobMD5.encryptByMD5(value1, value2, value3, value4, value5);
    }

    public void BuglyInitCrashReport(String appId) {
        // Uses the application context, and the third argument false turns off the crash SDK's
        // debug mode.
        CrashReport.initCrashReport(getApplicationContext(), appId, false);
    }


    public void OpenApp(String appName) {
        // Starts another app by its package name. A package that is not installed or has no
        // launcher entry gives a null intent and is ignored.
        Intent intent = this.contextNow.getPackageManager().getLaunchIntentForPackage(appName);//应用包名
        if (intent != null) {
            this.contextNow.startActivity(intent);
        }
    }

    // 网络信号监听配置
    public void InitPhoneListener() {
        // Creates the telephony listener and registers the network receiver. The listener is only
        // subscribed in onResume, so signal callbacks begin at the next resume, while network
        // broadcasts start at once.
        try {
            mTelephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            mPhoneListener = new PhoneStatListener();
            networkReceiver = new NetworkBroadcastReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // 当前网络连接状态事件
            networkFilter.addAction("android.net.wifi.STATE_CHANGE"); // 当前Wifi状态
            networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); // Wifi开启、关闭事件
            networkFilter.addAction("android.net.wifi.RSSI_CHANGED"); // Wifi信号强度变化事件
            registerReceiver(networkReceiver, networkFilter);
            phoneListenerRegistered = true;
        } catch (Exception e1) {
        }
    }

    /**
     * Replaces the suffix list, then scans on a background thread because it opens every installed
     * package archive. Results arrive later through SetCheckPlugins.
     */
    public void CheckPlugins(String libStr) {
        checkLibStr = libStr;
        CheckPluginsThread thread = new CheckPluginsThread();
        thread.start();
    }

    /**
     * For each installed package, opens its APK as a zip and looks for an entry under lib/ that
     * ends with one of the suffixes. Each match produces a line with package, label, version name,
     * version code, first-install time and "run" or "install". The lines go to the game in list
     * form, for example [pkg,Label,1.0,3,<time>,run], and nothing is sent when there are no
     * matches.
     */
    public class CheckPluginsThread extends Thread {
        @Override
        public void run() {
            try {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); // 获取正在运行的进程列表
                List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

                String[] libs = checkLibStr.split(",");

                HashMap map = new HashMap();

                PackageManager pm = contextNow.getPackageManager();
                List<PackageInfo> installPack = pm.getInstalledPackages(0);
                for (PackageInfo pak : installPack) {
                    try {
                        String sourceDir = pak.applicationInfo.sourceDir;
                        ZipFile zipFile = new ZipFile(sourceDir);
                        Enumeration<? extends ZipEntry> entries = zipFile.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = entries.nextElement();
                            String entryName = entry.getName();
                            for (int i = 0; i < libs.length; ++i) {
                                if (!entryName.startsWith("lib/") || !entryName.endsWith(libs[i]))
                                    continue;

                                String value = "install";
                                for (ActivityManager.RunningAppProcessInfo process : procList) {
                                    // "run" is chosen when any running process has the same name
                                    // as the app's process. Otherwise the line says "install".
                                    if (process.processName.equals(pak.applicationInfo.processName))
                                        value = "run";
                                }

                                // The first-install time is a long, formatted with %d, and the
                                // version code is formatted with %s.
                                value = String.format("%s,%s,%s,%s,%d,%s", pak.packageName, pak.applicationInfo.loadLabel(pm), pak.versionName, pak.versionCode, pak.firstInstallTime, value);
                                if (!map.containsKey(value))
                                    map.put(value, value);
                                // break stops checking more suffixes for this entry, but the scan
                                // goes on to the next entry. Identical lines from several entries
                                // collapse into one map key.
                                break;
                            }
                        }
                        // Archives that cannot be opened or read are skipped by the inner catch,
                        // and the scan continues with the next package.
                        zipFile.close();
                    } catch (Exception e) {
                    }
                }

                if (map.size() != 0) {
                    UnityPlayer.UnitySendMessage("Main Camera", "SetCheckPlugins", map.values().toString());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //动态加so
    public void SystemLoad(String soFileName) {
        try {
            File localSoFile = new File(soFileName);
            String soFileNameNew = localSoFile.getName();
            // only a library in the app's own folders is loaded, none from shared storage
            String soFileDir = localSoFile.getCanonicalFile().getParent() + File.separator;
            // Canonical paths resolve ".." segments and symbolic links before the prefix test. The
            // trailing separator stops a sibling folder whose name merely starts with the same
            // text. When external storage is unavailable, getExternalFilesDir returns null, the
            // call throws, and nothing is loaded.
            if (!soFileDir.startsWith(getFilesDir().getCanonicalPath() + File.separator)
                    && !soFileDir.startsWith(getExternalFilesDir(null).getCanonicalPath() + File.separator)) {
                return;
            }
            // The file keeps its name and is copied into the app's private "libs" directory, and
            // System.load then loads it from there by absolute path.
            File soFilePath = new File(getDir("libs", MODE_PRIVATE), soFileNameNew);
            String newSoFilePath = soFilePath.getAbsolutePath();
            SoFile.copySdcardFile(soFileName, newSoFilePath);
            System.load(newSoFilePath);
        } catch (Exception e) {
        }
    }

    //检测麦克风
    public void SetCheckMicOpen(String StateStr) {
        // Only the exact string "1" turns the check on. Any other value, including "true", turns
        // it off.
        AudioManager.getInstance().isCheckMicOpen = StateStr.equals("1");
    }

    public void SetFrameRate(float frameRate) {
        try {
            // Surface.setFrameRate exists from Android 11. The SurfaceView is taken as the first
            // child of the player's FrameLayout, and if the layout differs, the cast exception is
            // swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SurfaceView surfaceView = (SurfaceView) ((FrameLayout) unityPlayer.getView()).getChildAt(0);
                surfaceView.getHolder().getSurface().setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                Log.d("bob", "surface SetFrameRate:" + String.valueOf(frameRate));
            }
        } catch (Exception e) {
        }
    }

    public void AliOpenAuth() {
        // Starts an account-authorization flow and sends the auth_code from the result to
        // SetAliAuthCode. A null result bundle sends null, and a bundle without auth_code sends
        // the text "null".
        Map<String, String> extInfo = new HashMap<String, String>();
        extInfo.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + "YOUR_ALIPAY_APP_ID" + "&scope=auth_user&state=init");
        new OpenAuthTask(this).execute("__qiuqiudazuozhan__", OpenAuthTask.BizType.AccountAuth, extInfo, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int code, String msg, Bundle info) {
                Log.d("ALIPAY", String.format("结果码: %s\n结果信息: %s\n结果数据: %s", code, msg, bundleToString(info)));
                UnityPlayer.UnitySendMessage("Main Camera", "SetAliAuthCode", info != null ? String.valueOf(info.get("auth_code")) : null);
            }
        }, true);
    }

    public void AppReboot() {
        // Schedules the app's launch intent on an alarm at the current time, then ends the process
        // with System.exit, so the app starts again from scratch. Code after a call to this method
        // never runs.
        Intent mStartActivity = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
        System.exit(0);
    }

    public void SendSMS(String phoneNumber, String message) {
        // Opens the messaging app with the number and body filled in; the user still has to send
        // the message. The receiver registered below only logs the result code of SENT_SMS_ACTION
        // broadcasts.
        Uri smsUri = Uri.parse("smsto:" + phoneNumber);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
        smsIntent.putExtra("sms_body", message);
        startActivity(smsIntent);
        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        PendingIntent.getBroadcast(getApplicationContext(), 0, sentIntent, 0);
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultCode();
                Log.d("onReceive", "getResultCode: " + getResultCode());
            }
        }, new IntentFilter("SENT_SMS_ACTION"));
    }

    public String GetPhoneConacts() {
        String data = "";
        try {
            // Without READ_CONTACTS it requests the permission and returns "" at once. A grant
            // does not rerun the read, so the game has to ask again.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, requestCodeContacts);
                return data;
            }
        } catch (Exception e) {
        }

        ContentResolver cr = this.getContentResolver();

        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Produces one line "name|::number" per phone number. A contact with two numbers gives two
        // lines, and a contact with none adds nothing.
        while (cursor.moveToNext()) {
            int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String contactName = cursor.getString(nameIndex);
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //使用ContentResolver查找联系人的电话号码
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    + "=" + contactId, null, null);
            while (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                data += contactName + "|::" + phoneNumber + "\n";
            }
            phones.close();

        }
        cursor.close();
        Log.d("readphone", "data: " + data);
        return data;
    }

    // 跳转权限设置页
    public void JumpPermissionPage() {
        // Does nothing until InitPlugins has created permissionPageUtils. Exceptions from the
        // settings jump are swallowed.
        try {
            if (permissionPageUtils != null) {
                permissionPageUtils.jumpPermissionPage();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always returns an empty string.
     */
    public String GetClientId() {
        Log.d("clientid", "clientid: " + "");
        return "";
    }

    public void SendLoginResult(final String result) {
        // Posted to the UI thread. The payload is the JSON text of login event 1 from ztListener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Main Camera", "SendLoginResult", result);
            }
        });
    }

    public void SendPayResult(final String result) {
        // Sends the code to the game and, when a GuideWebActivity is open, calls that page's
        // PayGetResult with the same value. The value is added without the quotes that
        // CallJavaScript adds, so the page gets the bare code such as 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Main Camera", "PayGetResult", result);
                if (GuideWebActivity.Instance != null) {
                    List<Object> vl = new ArrayList<Object>();
                    vl.add(result);
                    GuideWebActivity.Instance.CallJavaScript("PayGetResult", vl);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A barcode result is handled here, and any other result goes to TakePhotoHelper.
            // PayHandler and the SDK then receive every result, barcode ones included. An
            // exception in an earlier step, such as a barcode result without extras, skips the
            // forwarding that follows.
            if (resultCode == BarcodeActivity.RESULT_BARCODE) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                if (result != null) {
                    sendBarcodeResult(result);
                } else {
                    Toast.makeText(this, "扫描失败", Toast.LENGTH_LONG).show();
                }
            } else {
                TakePhotoHelper.onActivityResult(this, requestCode, resultCode, data);
            }

            if (payHandler != null) {
                payHandler.onActivityResult(requestCode, resultCode, data);
            }

            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch checks the permission again rather than reading grantResults. A grant
        // resumes the action stored before the request (barcode scan, GPS, POI search, recording
        // or photo pick); a denial shows the settings dialog. The contacts, mic and storage
        // branches only handle denial. The SDK receives every result at the end.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == requestCodeCamera) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // StartBarcode checks the camera permission again and then opens the scanner
                    // on the UI thread.
                    StartBarcode(null);
                } else {
                    showPermissionDialog("相机权限", "需要使用相机才能扫描二维码");
                }
            } else if (requestCode == requestCodeContacts) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog("通讯录权限", "快速添加你的通讯录好友");
                }
            } else if (requestCode == requestCodeLocation) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (amapLocation != null) {
                        // gpsMode still holds the mode saved by GetGPS before the request, so the
                        // same lookup runs now.
                        amapLocation.GetGPS(gpsMode);
                    }
                } else {
                    showPermissionDialog("定位权限", "快速定位你的当前所在地，参与排行榜、猎魔等玩法");
                }
            } else if (requestCode == requestCodePoiLocation) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (amapLocation != null) {
                        amapLocation.GetPoiSearch(poiPageNum, poiPageSize, poiKeyword);
                    }
                } else {
                    showPermissionDialog("定位权限", "快速定位你的当前所在地，参与排行榜、猎魔等玩法");
                }
            } else if (requestCode == requestCodeRecordAudio) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    GameVoiceManager.getInstance().startRecording(recordingType, recordingParam);
                } else {
                    showPermissionDialog("麦克风权限", "需要使用麦克风才能和他人进行音频通话");
                }
            } else if (requestCode == requestCodeMic) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog("麦克风权限", "需要使用麦克风才能和他人进行音频通话");
                }
            } else if (requestCode == requestCodeReadStorage) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog("存储权限", "需要使用存储才能使用对应功能");
                }
            } else if (requestCode == requestCodeWriteStorage) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog("存储权限", "需要使用存储才能使用对应功能");
                }
            } else if (requestCode == requestCodeTakePhoto) {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(contextNow, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the pick with the arguments TakePhoto saved before it asked for
                    // permission.
                    TakePhotoHelper.setParameter(photoWidth, photoHeight, photoPath, photoQuality, photoMode);
                    TakePhotoHelper.pickImage(this);
                } else {
                    showPermissionDialog("存储权限", "需要使用存储才能使用对应功能");
                }
            }

            IZTLibBase.getInstance().onRequestPermissionsResultQuadaNia(requestCode, permissions, grantResults);
        } catch (Exception e) {
        }
    }

    public String GetChannelAdid() {
        // Synchronous SDK query for channel data. Any failure yields an empty string, and the
        // result is logged either way.
        String adid = "";
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("type", "fromBase");
            adid = IZTLibBase.getInstance().CallFuncWithSync("getChannelData", hashMap);
        } catch (Exception e) {
            adid = "";
        }
        Log.d("bob", "GetChannelAdid: " + adid);
        return adid;
    }


    public String GetTDChannalID() {
        // Asks the SDK for the value stored under config.ad_id. It returns "" on failure.
        String adid = "";
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("type", "fromBase");
            hashMap.put("key", "config.ad_id");
            adid = IZTLibBase.getInstance().CallFuncWithSync("getValueByKey", hashMap);
        } catch (Exception e) {
            adid = "";
        }
        Log.d("bob", "GetTDChannalID: " + adid);
        return adid;
    }

    public String GetWifiSSID() {
        // Returns the SSID as the platform reports it, which can include surrounding quotes.
        // "noneWifi" is returned only when the query throws, not when Wi-Fi is simply off.
        try {
            WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getSSID();
        } catch (Exception e) {
            return "noneWifi";
        }
    }


    public int GetPlatform() {
        // Defaults to 1 when the SDK cannot be reached.
        int platform = 1;
        try {
            platform = IZTLibBase.getInstance().getPlatform();
        } catch (Exception e) {
        }

        return platform;
    }

    public void RunTracert(String host, int count) {
        new Tracert().executeTraceroute(host, count);
    }

    @Override
    protected void onDestroy() {
        // The Unity player quits before super.onDestroy. The receiver is unregistered only if
        // InitPhoneListener registered it. The remaining cleanup shares one try, so an exception
        // in one step skips the steps after it.
        unityPlayer.quit();
        super.onDestroy();
        try {
            if (amapLocation != null) {
                amapLocation.onDestroy();
            }

            if (networkReceiver != null && phoneListenerRegistered) {
                unregisterReceiver(networkReceiver);
            }

            if (payHandler != null) {
                payHandler.onDestroy();
            }

            IZTLibBase.getInstance().destroyQuadaNia();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent has to come first because readActionUrl reads getIntent(). Without it, the
        // original launch intent would be read again.
        setIntent(intent);
        readActionUrl();

        try {
            IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
        } catch (Exception e) {
        }
    }

    public void gameBackground() {
        GameMaster.gameBackground();
    }

    public void gameForeground() {
        GameMaster.gameForeground();
    }

    public boolean isExistPackage(String packagePath) {
        // getPackageInfo throws NameNotFoundException for a package it cannot see, and that
        // becomes false.
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packagePath, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAccelOpened() {
        boolean isOpen = GameMaster.isAccelOpened();
        Log.d("GameMaster", "GameMaster.isAccelOpened: " + String.valueOf(isOpen));
        return isOpen;
    }

    public void GameMasterInit(final int channel, final int game) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Channels 0, 1 and 3 differ in the channel id and the library list passed.
                // Channel 0 always passes game 0 and only libmono.so. Any other channel leaves ret
                // at -1 and only logs it.
                int ret = -1;
                if (channel == 0) {
                    ret = GameMaster.init(contextNow, 0, "YOUR_GAMEMASTER_KEY", "qqdzz", "libmono.so", 0);
                } else if (channel == 1) {
                    ret = GameMaster.init(contextNow, 1, "YOUR_GAMEMASTER_KEY", "qqdzz", "libmono.so,libscene.so", game);
                } else if (channel == 3) {
                    ret = GameMaster.init(contextNow, 3, "YOUR_GAMEMASTER_KEY", "qqdzz", "libmono.so,libscene.so", game);
                }
                Log.d("GameMaster", "GameMaster.init: " + String.valueOf(ret));
            }
        });
    }

    public long getAvailMemory() {// 获取android当前可用内存大小
        // MemoryInfo.availMem is the system-wide available memory in bytes, not this process's
        // share.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // mi.availMem; 当前系统的可用内存
        return mi.availMem;
    }

    public void setFreeFlowUser(int isUser) {
        GameMaster.setFreeFlowUser(isUser);
    }

    public void onNetDelay(int delay) {
        GameMaster.onNetDelay(delay);
        Log.d("GameMaster", "GameMaster.onNetDelay: " + String.valueOf(delay));
    }

    public void GameMasterSetGameServerIp(String zoneId, String serverIp, int port) {
        GameMaster.addAccelAddress(zoneId, serverIp, port);
        Log.d("GameMaster", "GameMaster.setGameServerIP: " + serverIp + "port: " + String.valueOf(port));
    }

    public void GameMasterSetUserToken(String openId, String token, String zoneId) {
        GameMaster.setUserToken(openId, token, zoneId);
        Log.d("GameMaster", "GameMaster.GameMasterSetUserToken UserId: " + openId);
    }

    public void onAccelRecommendationResult(int state, boolean bRecommend) {
        GameMaster.onAccelRecommendationResult(state, bRecommend);
        Log.d("GameMaster", "GameMaster.onAccelRecommendationResult: " + String.valueOf(state) + " isConfirm:" + String.valueOf(bRecommend));
    }

    public int getAccelerationStatus() {
        int status = GameMaster.getAccelerationStatus();
        Log.d("GameMaster", "GameMaster.getAccelerationStatus: " + String.valueOf(status));
        return status;
    }

    public void setPayTypeWhiteList(String data) {
        GameMaster.setPayTypeWhiteList(data);
    }

    public String getWebUIUrl() {
        String url = GameMaster.getWebUIUrl();
        Log.d("GameMaster", "GameMaster.getWebUIUrl: " + url);
        return url;
    }

    public int getAccelRecommendation() {
        int data = GameMaster.getAccelRecommendation();
        Log.d("GameMaster", "GameMaster.getAccelRecommendation: " + String.valueOf(data));
        return data;
    }

    public String getVIPValidTime() {
        String time = GameMaster.getVIPValidTime();
        Log.d("GameMaster", "GameMaster.getVIPValidTime: " + time);
        return time;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            IZTLibBase.getInstance().onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            IZTLibBase.getInstance().onRestartQuadaNia();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityPlayer.start();

        try {
            IZTLibBase.getInstance().onStartQuadaNia();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityPlayer.stop();

        try {
            IZTLibBase.getInstance().onStopQuadaNia();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When pauseEnabled is false (set by OpenWebView for the translucent page), Unity keeps
        // running through this one pause and the flag is reset, so the next pause behaves
        // normally.
        if (pauseEnabled)
            unityPlayer.pause();
        else
            pauseEnabled = true;

        try {
            // Tells the voice layer that playback is paused. onResume clears the flag.
            AudioManager.getInstance().isPausePlay = true;

            // The listener is unsubscribed here and subscribed again in onResume, so signal
            // callbacks only arrive while the activity is in the foreground.
            if (mTelephonyManager != null &&
                    mPhoneListener != null &&
                    phoneListenerRegistered) {
                mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            }

            if (payHandler != null) {
                payHandler.onPause();
            }

            IZTLibBase.getInstance().onPauseQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unity resumes on every onResume, including after a pause that was skipped, so it is
        // never left paused when the activity returns.
        unityPlayer.resume();

        try {
            AudioManager.getInstance().isPausePlay = false;

            if (mTelephonyManager != null &&
                    mPhoneListener != null &&
                    phoneListenerRegistered) {
                mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

            if (payHandler != null) {
                payHandler.onResume();
            }

            IZTLibBase.getInstance().onResumeQuadaNia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity; lower trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);

        try {
            IZTLibBase.getInstance().onConfigurationChangedQuadaNia(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);

        try {
            IZTLibBase.getInstance().onWindowFocusChangedQuadaNia(hasFocus);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events are not delivered to onKeyDown or onKeyUp, so they go straight to
        // Unity. All other keys take the normal path, which ends in the overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key up, key down, touch and generic motion events all go to Unity, and Unity's return
        // value decides whether the event counts as handled.
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    /**
     * The last TakePhoto arguments, used again when the storage permission grant arrives.
     */
    int photoWidth;
    int photoHeight;
    String photoPath;
    int photoQuality;
    int photoMode;

    // 启动二维码扫码
    public void StartBarcode(String numString) {
        try {
            // With the camera permission, the scanner opens on the UI thread. Otherwise the
            // permission is requested, and the grant branch calls this method again.
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UnityPlayerActivity.this.startBarcodeScan();
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCodeCamera);
            }
        } catch (Exception e) {
        }
    }

    // 获取定位
    public void GetGPS(int gpsMode) {
        // The mode is stored so the grant branch can retry with it. Only mode 1 checks the
        // location permission first; other modes go straight to amapLocation, which does nothing
        // before InitPlugins has created it.
        this.gpsMode = gpsMode;
        if (gpsMode == 1) {
            try {
                if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodeLocation);
                    return;
                }
            } catch (Exception e) {
            }
        }

        if (amapLocation != null) {
            amapLocation.GetGPS(gpsMode);
        }

    }

    public void GetPoiSearch(int pageNum, int pageSize, String keyword) {
        // Unlike GetGPS, this always checks the location permission. The saved arguments let the
        // grant branch run the same page of the same search.
        poiPageNum = pageNum;
        poiPageSize = pageSize;
        poiKeyword = keyword;
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCodePoiLocation);
                return;
            }
        } catch (Exception e) {
        }

        if (amapLocation != null) {
            amapLocation.GetPoiSearch(pageNum, pageSize, keyword);
        }
    }

    public String GetGameSign() {
        String jsonString = "";

        try {
            String packageName = getPackageName();
            // Returns the first signing certificate as hex text from Signature.toCharsString. It
            // returns an empty string when the app reports no signature or the lookup fails.
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures.length > 0) {
                jsonString = signatures[0].toCharsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public String GetMetaData(String key) {
        try {
            Object value = null;
            // Reads key from the application's manifest meta-data and returns its string form, so
            // an integer value comes back as digits. A missing key or any failure gives an empty
            // string.
            ApplicationInfo appInfo = contextNow.getPackageManager().getApplicationInfo(contextNow.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.get(key);
            }
            return (value == null ? new String() : value).toString();
        } catch (Exception e) {
            return new String();
        }
    }

    public String SecurityStorageGetString(String key) {
        String data = "";
        try {
            // Returns "" when storage is not set up or the read fails. The error code is logged
            // under "ali".
            if (securityStorage != null) {
                data = securityStorage.getString(key);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return data;
    }

    public void SecurityStoragePutString(String key, String data) {
        try {
            // Does nothing when storage is not set up. A failed write is only logged, so the
            // caller cannot tell it failed.
            if (securityStorage != null) {
                securityStorage.putString(key, data);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
    }

    public void SecurityStorageRemoveString(String key) {
        try {
            if (securityStorage != null) {
                securityStorage.removeString(key);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
    }

    //加签
    public String SecuritySignatureSign(String data) {
        String message = "";
        try {
            // Signs with encryptionKey. It returns "" when the signer was not created or signing
            // fails.
            if (securitySignature != null) {
                message = securitySignature.sign(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public String SecuritySignatureAtlasSign(String data) {
        String message = "";
        try {
            if (securitySignature != null) {
                message = securitySignature.atlasSign(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public String SecurityCipherEncryptString(String data) {
        String message = "";
        try {
            // Returns "" on failure. SecurityCipherDecryptString reverses it only with the same
            // encryptionKey.
            if (securityCipher != null) {
                message = securityCipher.encryptString(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public String SecurityCipherDecryptString(String data) {
        String message = "";
        try {
            if (securityCipher != null) {
                // Expects text produced by SecurityCipherEncryptString with the same key. It
                // returns "" on failure.
                message = securityCipher.decryptString(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public String SecurityCipherAtlasEncryptString(String data) {
        String message = "";
        try {
            if (securityCipher != null) {
                // The atlas variant takes no key argument, unlike the other cipher calls here.
                message = securityCipher.atlasEncryptString(data);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public byte[] SecurityCipherEncryptBinary(byte[] data) {
        byte[] message = null;
        try {
            // The binary variants return null, not an empty array, when the cipher is missing or
            // fails.
            if (securityCipher != null) {
                message = securityCipher.encryptBinary(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    public byte[] SecurityCipherDecryptBinary(byte[] data) {
        byte[] message = null;
        try {
            if (securityCipher != null) {
                message = securityCipher.decryptBinary(data, encryptionKey);
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "errorCode =" + error);
        }
        return message;
    }

    // 游戏语音

    /**
     * 开始录音
     */
    public void StartRecording(int engine, String type) {
        // Saves engine and type so recording can start after a permission grant. With the
        // permission it starts at once. The result arrives through the listener set in InitPlugins
        // as RecordOver "result|state".
        recordingType = engine;
        recordingParam = type;
        try {
            if (ContextCompat.checkSelfPermission(contextNow, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, requestCodeRecordAudio);
                return;
            }
        } catch (Exception e) {
        }
        GameVoiceManager.getInstance().startRecording(engine, type);
    }

    public void StopRecording() {
        GameVoiceManager.getInstance().stopRecording();
    }


    /**
     * 播报文字
     */
    public void PlayVoice(String msg) {
        // Passes the text to the game voice manager to be spoken. StopVoice ends playback.
        GameVoiceManager.getInstance().startPlayVoice(msg);
    }

    public void StopVoice() {
        GameVoiceManager.getInstance().stopPlayVoice();
    }



    public void QuitQuadaNia() {
        try {
            // Failures are swallowed. IsHasQuitDialog reports false when the SDK call throws.
            IZTLibBase.getInstance().quitQuadaNia();
        } catch (Exception e) {
        }
    }

    public boolean IsHasQuitDialog() {
        try {
            return IZTLibBase.getInstance().isHasQuitDialog();
        } catch (Exception e) {
        }

        return false;
    }

    public void LoginQuadaNia(String serverId, String serverName, boolean isOfficial) {

        try {
            // Logs the zone and the isOfficial flag after handing them to the SDK login. The login
            // result comes back as event 1 on ztListener.
            IZTLibBase.getInstance().loginQuadaNia(serverId, serverName, isOfficial);
            Log.d("bob", "LoginQuadaNia zoneId: " + serverId + "zoneName:" + serverName + "isAutoLogin:" + isOfficial);
        } catch (Exception e) {
        }
    }

    public void InitTalkingdata(String authorityId) {
    }

    public void appAuthDouYin() {
        LogHelper.logD("============ appAuthDouYin");
        // Starts the DouyinManager app-authorization flow with this activity.
        DouyinManager.getInstance().AppAuth(this);
    }

    public void ShareContent(int shareType, String jsonStr) {
        ShareManager.getInstance().Share(this, shareType, jsonStr);
    }

    public void appAuthKuaiShou() {
        LogHelper.logD("============ appAuthKuaiShou");
        KwaiManager.getInstance().AppAuth(this);
    }

    public void shareVideoDouYin(String[] videoPath, String[] hashtags, String openId) {
        // Null arrays become empty ones before logging and sharing, so the managers never receive
        // null arrays.
        if (videoPath == null) {
            videoPath = new String[0];
        }
        if (hashtags == null) {
            hashtags = new String[0];
        }
        LogHelper.logD("============ shareVideoDouYin" + hashtags.length);
        for (int i = 0; i < videoPath.length; i++) {
            LogHelper.logD("============ shareVideoDouYin videoPaths:" + videoPath[i]);
        }
        for (int i = 0; i < hashtags.length; i++) {
            LogHelper.logD("============ shareVideoDouYin msgInfo:" + hashtags[i]);
        }
        DouyinManager.getInstance().ShareVideo(this, videoPath, hashtags, openId);
    }

    public void shareVideoKuaiShou(String[] videoPath, String[] hashtags, String shareMsg) {
        // Same null handling as shareVideoDouYin. KwaiManager receives only the paths and
        // hashtags.
        if (videoPath == null) {
            videoPath = new String[0];
        }
        if (hashtags == null) {
            hashtags = new String[0];
        }
        for (int i = 0; i < videoPath.length; i++) {
            LogHelper.logD("============ shareVideoKuaiShou videoPaths:" + videoPath[i]);
        }
        LogHelper.logD("============ shareVideoKuaiShou" + hashtags.length);
        for (int i = 0; i < hashtags.length; i++) {
            LogHelper.logD("============ shareVideoKuaiShou msgInfo:" + hashtags[i]);
        }
        KwaiManager.getInstance().ShareVideo(this, videoPath, hashtags);
    }

    public void saveVideoToCamera(String[] videoPaths) {
        // A null array becomes empty, so FileProviderUtil always gets an array.
        if (videoPaths == null) {
            videoPaths = new String[0];
        }
        LogHelper.logD("============ saveVideoToCamera  videoPaths.length:" + videoPaths.length);
        FileProviderUtil.SaveVideo(this, videoPaths);
    }

    public String scanInstallApp() {
        String data = "";
        try {
            // Each installed package name is followed by '|', for example "a.b|c.d|". A failure
            // while fetching returns "".
            List<PackageInfo> packageInfoList = contextNow.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); ++i) {
                PackageInfo item = packageInfoList.get(i);
                data += item.packageName + "|";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void InitPlugins() {
        // Until this runs, the payment, location, permission-page, notch and security features
        // stay inactive. The first block shares one try, so a failure stops the steps after it: an
        // exception in AmapLocation.Init leaves payHandler and permissionPageUtils null.
        try {
            //初始化Giant相关配置
            IZTLibBase.getInstance().initQuadaNia("YOUR_GAME_ID", "球球大作战", true, ztListener);

            //初始化高德相关SDK
            amapLocation = new AmapLocation();
            amapLocation.Init(this);

            //初始化支付相关SDK
            payHandler = new PayHandler();
            payHandler.onCreate(contextNow, this);

            //初始化gaint相关SDK
            GiantSDK.onCreateGiant(this);

            //启动允许权限相关SDK
            permissionPageUtils = new PermissionPageUtils(this);

            //初始化手机刘海屏幕
            initNotch();

            LebianPrivacyChecked();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The helpers are built only when the return code is 0. Any other code leaves them
            // null, and the Security* methods then return empty defaults.
            if (0 == SecurityInit.Initialize(getApplicationContext())) {
                Log.e("ali", "SecurityInit.Initialize: success");
                securitySignature = new SecuritySignature(getApplicationContext());
                securityCipher = new SecurityCipher(getApplicationContext());
                securityStorage = new SecurityStorage(getApplicationContext());
            }
        } catch (JAQException e) {
            int error = e.getErrorCode();
            Log.e("ali", "SecurityInit.Initialize: errorCode =" + error);
        }

        // Recording results go to the game as RecordOver "result|state". Recording errors only
        // show a toast.
        GameVoiceManager.getInstance().setGameVoiceListener(new GameVoiceListener() {
            @Override
            public void onRecordCompletion(String resultStr, int state) {
                UnityPlayer.UnitySendMessage("Main Camera", "RecordOver", resultStr + "|" + state);
            }

            @Override
            public void onRecordError(String msg, int state) {
                Toast.makeText(getApplicationContext(), "error:" + msg, 2).show();
            }
        });


    }

    public void LebianPrivacyChecked() {
        try {
            // Tells the SDK the privacy step is done. A failure is swallowed.
            LebianSdk.setPrivacyChecked(getApplication(), getApplicationContext());
        } catch (Exception e) {
        }
    }

    /**
     * 数美反欺诈初始化，仅在主进程中执行
     *
     * @param channel 渠道
     */
    public void ShuMeiInit(final String channel) {
        // The process name equals the package name only in the app's default process, so secondary
        // processes skip the init.
        if (getProcessName(this).equals(getPackageName())) {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();

            option.setOrganization("YOUR_SHUMEI_ORGANIZATION");

            option.setPublicKey("YOUR_SHUMEI_PUBLIC_KEY");
            option.setChannel(channel);
            SmAntiFraud.create(this, option);
        }
    }

    /**
     * 获取当前进程的进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    String getProcessName(Context context) {
        // Finds this process by matching its pid against the running processes. It returns null
        // when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public String GetShuMeiDeviceId() {
        // Returns whatever device id the anti-fraud SDK currently holds.
        return SmAntiFraud.getDeviceId();
    }

    public boolean isSimulator() {
        boolean ret = false;
        try {
            // Returns false when the detection component throws SecException.
            ret = SecurityGuardManager
                    .getInstance(getApplicationContext()).getSimulatorDetectComp()
                    .isSimulator();
        } catch (SecException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
