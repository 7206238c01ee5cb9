/*
 * A full-screen demo screen whose buttons drive a single SDK instance, created in init and then
 * reached through IZTLibBase.getInstance(). The buttons cover login, payment, quit, account
 * switch, user center, ads and named custom functions. Results arrive asynchronously in one
 * listener that switches on an integer code and can trigger further SDK calls or close the
 * activity. Every lifecycle callback and onActivityResult is forwarded to the SDK after the
 * framework's own handling. View ids are looked up by name at runtime, not through generated R.id
 * constants.
 */
package com.galbevel.channel.demo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener{

    /**
     * Resolves a resource id from its type and name in this app's package at runtime;
     * Resources.getIdentifier returns 0 when no resource of that name exists.
     */
    private int getResourceId(String resType, String resName) {
        return getResources().getIdentifier(resName, resType, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the framework
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.giant_activity_main);
        init();
    }

    /**
     * The SDK instance is created here before any getInstance call below, and initQuadaNia runs
     * before the capability checks that enable buttons.
     */
    private void init() {
        findViewById(getResourceId("id", "quadania_test_btn_login")).setOnClickListener(this);
        findViewById(getResourceId("id", "quadania_test_btn_pay")).setOnClickListener(this);
        findViewById(getResourceId("id", "quadania_test_btn_quit")).setOnClickListener(this);
        //Create the SDK instance
        IZTLibBase.newInstance(MainActivity.this);
        //Set to true for debugging
        ZTHttpService.isDebug = true;
        //Game id, game name and the callback listener
        IZTLibBase.getInstance().initQuadaNia("YOUR_GAME_ID", "GameName", true, mListener);
        // The center and switch-account buttons are disabled first and re-enabled only when the
        // SDK reports the capability, so they stay inert on platforms without it.
        View center = findViewById(getResourceId("id", "quadania_test_btn_center"));
        center.setOnClickListener(this);
        center.setEnabled(false);
        if (IZTLibBase.getInstance().isHasCenterQuadaNia()) {
            center.setEnabled(true);
        }
        View switchAccount = findViewById(getResourceId("id", "quadania_test_btn_switch"));
        switchAccount.setOnClickListener(this);
        switchAccount.setEnabled(false);
        if (IZTLibBase.getInstance().isHasSwitchAccountQuadaNia()) {
            switchAccount.setEnabled(true);
        }
        View loadAdBtn = findViewById(getResourceId("id", "quadania_test_btn_loadad"));
        View showAdBtn = findViewById(getResourceId("id", "quadania_test_btn_showad"));
        View communityBtn = findViewById(getResourceId("id", "quadania_test_btn_community"));
        loadAdBtn.setOnClickListener(this);
        showAdBtn.setOnClickListener(this);
        communityBtn.setOnClickListener(this);
        // The ad and community buttons are only ever enabled here, never disabled, so when the
        // platform id does not match they keep whatever state the layout gives them.
        int platformId = IZTLibBase.getInstance().getPlatform();
        //if the platform of this demo is Xiaomi, enable the ad buttons
        if (platformId == 28) {
            loadAdBtn.setEnabled(true);
            showAdBtn.setEnabled(true);
        }
        if (platformId == 37) {
            communityBtn.setEnabled(true);
        }
        findViewById(getResourceId("id", "quadania_test_btn_realname")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch resolves its id by name on every click, and only the first matching branch
        // runs; an unmatched view does nothing.
        int vid = view.getId();
        if (vid == getResourceId("id", "quadania_test_btn_login")) {
            IZTLibBase.getInstance().loginQuadaNia("1", "ZoneName", true);
        }
        else if (vid == getResourceId("id", "quadania_test_btn_pay")) {
            //The creation of the order requires some information from the game cp, for example, the name of the commodity. The cp developer fills in here.
            ZTPayInfo payInfo = new ZTPayInfo();

            // Every order field is a fixed sample value that the game fills in with its real
            // product, zone and character data.
            payInfo.setProductId("susho04ww00077ho01usd01");
            payInfo.setZoneId("1");
            payInfo.setProductName("红领巾");
            payInfo.setMoneyName("红领巾");
            payInfo.setAmount(100);
            payInfo.setCharName("giant");
            payInfo.setExchangeRatio(1);

            // The extra string becomes a nested object, for example
            // {"extra":{"moneyName":"moneyName"}}; if building it throws, the error is printed and
            // payment proceeds without extra set.
            JSONObject obj = new JSONObject();
            try {
                JSONObject extraData = new JSONObject();
                extraData.put("moneyName", "moneyName");
                obj.put("extra", extraData);
                payInfo.setExtra(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IZTLibBase.getInstance().payQuadaNia(payInfo);
        }
        else if (vid == getResourceId("id", "quadania_test_btn_quit")) {
            // Quitting from the button happens only when the SDK reports its own quit dialog;
            // otherwise the click has no effect.
            if (IZTLibBase.getInstance().isHasQuitDialog()) {
                IZTLibBase.getInstance().quitQuadaNia();
            }
        }
        else if (vid == getResourceId("id", "quadania_test_btn_switch")) {
            IZTLibBase.getInstance().switchAccountQuadaNia();
        }
        else if (vid == getResourceId("id", "quadania_test_btn_center")) {
            IZTLibBase.getInstance().enterCenterQuadaNia();
        } else if (vid == getResourceId("id", "quadania_test_btn_loadad")) {
            // Named functions go through callFunction with no parameter map; the outcome, if any,
            // comes back through mListener.
            IZTLibBase.getInstance().callFunction("loadChannelAd", null);
            ZTGiantCommonUtils.ZTLog.d("要去加载广告-----");
        } else if (vid == getResourceId("id", "quadania_test_btn_showad")) {
            IZTLibBase.getInstance().callFunction("showChannelAd", null);
            ZTGiantCommonUtils.ZTLog.d("要去展示广告-----");
        } else if (vid == getResourceId("id", "quadania_test_btn_community")) {
            IZTLibBase.getInstance().callFunction("checkLicense", null);
        } else if (vid == getResourceId("id", "quadania_test_btn_realname")) {
            //成就提交例子
            HashMap<String, String> map = new HashMap<>();
            map.put("achievementId", "ACH_11");
            map.put("achievement_type", "1");
            map.put("reach_value", "1");
            // The achievement fields travel as string key and value pairs in the map passed to
            // callFunction.
            IZTLibBase.getInstance().callFunction("setAchievement", map);

            try {

                // This block only builds and logs sample JSON: test is turned into a string and
                // stored under msg, so the log shows msg as an escaped string such as
                // "{\"type\":\"1\",\"type1\":12.12}" rather than a nested object.
                JSONObject test1 = new JSONObject();
                test1.put("type","1");
                test1.put("type1",Double.valueOf("12.12"));

                JSONObject test = new JSONObject();
                test.put("type", "1");
                test.put("type1", Double.valueOf("12.12"));
                test1.put("msg",test.toString());
                Log.i("json", "---"+test1.toString());

            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always hands control to quitQuadaNia and returns true, which consumes the
        // event so the default back behaviour does not finish the activity; other keys fall
        // through to the superclass.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                IZTLibBase.getInstance().quitQuadaNia();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //定义监听器，接收处理函数响应结果
    private IZTListener mListener = new IZTListener() {
        @Override
        public void onFinished(int what, int errorcode, JSONObject json) {
            Log.d("giant","回调返回："+ "what:" + what + " errorcode:" + errorcode + " json:" + json);
            // The listener is a field initializer, so it exists before onCreate passes it to
            // initQuadaNia; callbacks dispatch on what, and codes without a case are only logged.
            switch (what) {
                case 1:
                    //处理登录的回调
                    IZTLibBase.getInstance().loginOkQuadaNia("123", "roleName", "12", "1", "zone1");
                    IZTLibBase.getInstance().createRoleQuadaNia("123", "roleName", "12", "1", "zone1");
                    IZTLibBase.getInstance().roleLevelUpQuadaNia("123", "roleName", "12", "1", 1);
                    Toast.makeText(MainActivity.this, json.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Only errorcode 0 takes the completion branch; any other code logs what,
                    // errorcode and the JSON separately and shows the failure toast.
                    if (errorcode == 0) {
                        Toast.makeText(MainActivity.this, json.toString() + "支付完成", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("giant", "onFinished: "+what);
                        Log.d("giant", "onFinished: "+errorcode);
                        Log.d("giant", "onFinished: "+json.toString());
                        Toast.makeText(MainActivity.this, json.toString() + "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Code 81 is matched explicitly but handled as a no-op beyond the log line above.
                case 81:
                    break;
                case 7:
                    //切换账号回调
                    IZTLibBase.getInstance().isLogined();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, json.toString(), Toast.LENGTH_SHORT).show();
                    // Code 4 shows the returned JSON and then closes this activity.
                    finish();
                    break;
                case 8:
                    //初始化成功后回调
                    IZTLibBase.getInstance().callFunction("checkLicense", null);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // Each lifecycle override runs the framework's handling first and then notifies the SDK of
        // the same transition.
        super.onPause();
        IZTLibBase.getInstance().onPauseQuadaNia();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IZTLibBase.getInstance().onStopQuadaNia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IZTLibBase.getInstance().onResumeQuadaNia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is torn down when the activity is destroyed, after which getInstance calls from
        // this activity are no longer expected.
        IZTLibBase.getInstance().destroyQuadaNia();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IZTLibBase.getInstance().onStartQuadaNia();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IZTLibBase.getInstance().onRestartQuadaNia();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on unchanged so the SDK can handle results of screens it
        // launched.
        IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
    }

    /**
     * 获得系统总内存
     */
    private String getSystemTotalMemorySize(){
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the MemoryInfo object in place; totalMem is in bytes.
        am.getMemoryInfo(info);
        // The byte count is returned as a decimal string by concatenating it with an empty string.
        return "" + info.totalMem;
    }

    /**
     * 获得系统可用内存
     */
    private String getSystemAvailableMemorySize(){
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is the memory currently available to the system in bytes, returned in the same
        // decimal-string form as the total.
        return "" + info.availMem;
    }
}
