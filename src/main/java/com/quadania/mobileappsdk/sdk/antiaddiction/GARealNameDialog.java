/*
 * Shows a real-name verification dialog. The user can type a name and an ID number. When an app id
 * is configured and the Alipay app is installed, the user can instead authorise through Alipay.
 * Both paths end in realNameApi, which posts to the bind-idcard endpoint. onCreateView reads the
 * app id into appid, picks the layout and wires the buttons. On a server code of 0 the dialog
 * shows a styled success toast, passes the response to channelRealNameCallBack and dismisses; any
 * other outcome shows an error toast. dismiss and onDestroyView reset the anti-addiction API's
 * shared showing flag and drop its dialog reference.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.quadania.mobileappsdk.common.IGACommonListener;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.view.CleanEditText;
import com.quadania.mobileappsdk.sdk.view.GABaseDialogFragment;
import com.quadania.mobileappsdk.utils.AppUtils;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.ManifestMetaDataUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * appid is filled in onCreateView and read by aliRealName, so the Alipay path relies on the view
 * having been created first.
 */
@Keep
public class GARealNameDialog extends GABaseDialogFragment
{
    /**
     * A format template with one %s slot, which aliRealName fills with appid.
     */
    private static String ALIAUTH_URL = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=%s&scope=auth_user&state=init";
    private static final String KEY_APPID = "EVVENIA_ALIAUTH_APPID";
    public static final String TAG = "GARealNameDialog";
    /**
     * Resolved by reflection in both onCreateView and aliRealName, so this string must match the
     * manager's fully qualified class name.
     */
    public static final String alipayManager = "com.quadania.mobileappsdk.sdk.antiaddiction.GAAliAuthManager";
    /**
     * Static, so one 1200 ms debounce window is shared by every instance and by both submit paths:
     * a tap on next just after a tap on the Alipay button is ignored.
     */
    private static long lastClickTime;

    private CleanEditText evvenia_base_id_realname_et_id;
    private CleanEditText evvenia_base_id_realname_et_name;
    private int type = 2;
    /**
     * Stays empty if the metadata lookup throws, and an empty value makes onCreateView choose the
     * layout without the Alipay button.
     */
    private String appid = "";

    /**
     * Builds the auth URL from appid and passes it, with the activity and a listener, to
     * openAuthTask on a new reflected manager instance; the listener turns the returned auth code
     * into bind-idcard parameters.
     */
    private void aliRealName() {
        if (isFastDoubleClick()){
            return;
        }

        try {
            // Analytics event, wrapped so that a tracking failure cannot stop the auth flow.
            ZTBuriedPoint.sdkBuriedPoint("11056","");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String authInfo = String.format(ALIAUTH_URL, appid);

        GiantSDKLog.getInstance().d(TAG, "GARealNameDialog:aliRealName-authInfo" + authInfo);

        ReflectUtils.reflect(alipayManager).newInstance().method("openAuthTask", mActivity, authInfo, new IGACommonListener() {

            @Override
            public void onFinished(int requestCode, int resultCode, String authCode) {
                try {
                    // Only resultCode 0 counts as success; any other value shows a toast with the
                    // returned authCode appended.
                    if (resultCode == 0) {
                        RequestParams params = new RequestParams();
                        params.put("app_id", appid);
                        params.put("auth_code", authCode);
                        // entity, extra_data, sign and game_id come from the logged-in user's
                        // info, the same fields the manual path in realName sends.
                        params.put("entity", IZTLibBase.getUserInfo().get("entity"));
                        params.put("extra_data", IZTLibBase.getUserInfo().get("extra_data"));
                        params.put("sign", IZTLibBase.getUserInfo().get("sign"));
                        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
                        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
                        params.put("from", "client");

                        realNameApi(params);
                    } else {
                        Toast.makeText(mActivity, "授权失败" + authCode, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when the last accepted click was under 1200 ms ago. Rejected taps do not update
     * lastClickTime, so they don't extend the window. Example: accepted at 1000, a tap at 2000 is
     * rejected (1000 ms), a tap at 2300 is accepted (1300 ms). A gap of zero or less, from the
     * same millisecond or a clock moved back, is accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1200) {
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Manual path: records the typed values, checks that both fields are non-empty and that the
     * user is logged in, then posts the values through realNameApi.
     */
    private void realName() {
        if (isFastDoubleClick()){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ga_name", evvenia_base_id_realname_et_name.getText().toString());
            jsonObject.put("ga_idcard", evvenia_base_id_realname_et_id.getText().toString());
            // Sent before validation, so this event fires even when the fields are empty.
            ZTBuriedPoint.sdkBuriedPoint("11055",jsonObject.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(evvenia_base_id_realname_et_name.getText().toString())){
            ToastUtils.showToast(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_antiaddiction_hint_name")), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(evvenia_base_id_realname_et_id.getText().toString())){
            ToastUtils.showToast(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_antiaddiction_hint_id")), Toast.LENGTH_SHORT);
            return;
        }

        // When not logged in, the dialog closes instead of staying open for another try.
        if (!IZTLibBase.getInstance().isLogined()) {
            ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), "please log in first!");
            dismiss();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("name", evvenia_base_id_realname_et_name.getText().toString());
        params.put("idcard", evvenia_base_id_realname_et_id.getText().toString());
        // This path always sends contacts as an empty string.
        params.put("contacts", "");
        params.put("entity", IZTLibBase.getUserInfo().get("entity"));
        params.put("extra_data", IZTLibBase.getUserInfo().get("extra_data"));
        params.put("sign", IZTLibBase.getUserInfo().get("sign"));
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        params.put("from", "client");

        realNameApi(params);
    }

    /**
     * Posts params to bind-idcard under CONFIG_V4_LOGIN_URL; success is decided by the code field
     * in the JSON body, not only by the transport result.
     */
    private void realNameApi(RequestParams params) {
        ZTHttpService.post().url(ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/bind-idcard").addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            /**
             * 网络请求失败
             *
             * @param e
             */
            @Override
            public void onNetFailure(Throwable e) {
                // Only logged at this level; this override shows the user no message.
                super.onNetFailure(e);
                GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GARealNameDialog:realName-onNetFailure：" + e.getMessage());
            }

            @Override
            public void onServerFailure(int code, String msg) {
                super.onServerFailure(code, msg);
                showError(ZTException.ServerFail("", code));
            }

            /**
             * server 请求成功
             *
             * @param bean
             */
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                super.onSuccess(bean);
                String response = bean.rawResponse;
                int error = bean.errorCode;
                // Starts at -1, so a response with no code field goes to the error branch.
                int status = -1;
                try {
                    GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GARealNameDialog:realName-onSuccess：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        status = jsonObject.getInt("code");
                    }
                    if (status == 0) {
                        showSucc();
                        // Calls the static getInstance on the runtime class of the IZTLibBase
                        // instance, then calls channelRealNameCallBack on the result with the
                        // parsed response.
                        ReflectUtils.reflect(IZTLibBase.getInstance().getClass())
                                .method("getInstance")
                                .method("channelRealNameCallBack", jsonObject);
                        dismiss();
                    } else {
                        // Uses the server's error text when present, otherwise the code as text,
                        // but passes the bean's errorCode, not the parsed code; for example
                        // {"code":3} gives ServerFail("3", errorCode).
                        String errorMsg = jsonObject.has("error") ? jsonObject.getString("error") : status + "";
                        showError(ZTException.ServerFail(errorMsg, error));
                    }
                } catch (Throwable e) {
                    // Any throw inside the try, including one from the success steps after the
                    // toast, shows a generic error built from the bean's errorCode.
                    showError(ZTException.ServerFail("", error));
                }
            }
        });
    }

    /**
     * Shows the toast on the SDK's current activity, not on mActivity.
     */
    private void showError(String msg) {
        ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), msg);
    }

    /**
     * Builds a two-line toast. In the second line, the part of s matching deep is drawn in colour.
     * For example, s = "ab XY cd" and deep = "XY" give "ab " + coloured "XY" + " cd". If deep is
     * missing from s, or ends it, split yields one element, [1] throws, and the plain toast is
     * shown.
     */
    private void showSucc() {
        // Loaded before the try, so the fallback in the catch has text to show.
        String toastS = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_antiaddiction_toast_certification_succ"));
        try {
            String s = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_antiaddiction_toast_certification"));
            String deep = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_antiaddiction_toast_certification_deep"));
            String deepColor = mActivity.getString(ResourceUtil.getColorId(mActivity, "evvenia_base_color_antiaddiction_toast_certification_deep"));

            if (TextUtils.isEmpty(deep)) {
                showToast(mActivity, toastS, Toast.LENGTH_SHORT);
            } else {
                // split treats deep as a regular expression and runs twice, and only pieces [0]
                // and [1] are used: "a XY b XY c" split on "XY" drops the trailing " c".
                Spanned spanned = Html.fromHtml(String.format("%s<br>%s<font color='%s'>%s</font>%s", toastS, s.split(deep)[0], deepColor, deep, s.split(deep)[1]));
                showToast(mActivity, spanned, Toast.LENGTH_SHORT);
            }
        } catch (Throwable e) {
                    showToast(mActivity, toastS, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the toast view in code: a centred TextView with the SDK background and text colour,
     * 30dp side and 5dp vertical padding, shown in the middle of the screen.
     */
    private void showToast(Context context, CharSequence msg, int duration) {
        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setMinWidth(DipUtils.dip2px(60, context));
        textView.setGravity(Gravity.CENTER);
        // If either resource lookup fails, the catch sets a white background and grey text,
        // replacing the background even when it had already been set.
        try {
            textView.setBackgroundResource(ResourceUtil.getDrawableId(context, "evvenia_base_drawable_realname_toast_bg"));
            textView.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_toast_certification")));
        } catch (Exception e) {
            textView.setBackgroundResource(android.R.color.white);
            textView.setTextColor(Color.parseColor("#676666"));
        }
        textView.setText(msg);

         int TOP_BOTTOM_PADDING = DipUtils.dip2px(5, context);
        int LEFT_PADDING = DipUtils.dip2px(30, context);
        int ELEVATION = DipUtils.dip2px(5, context);

        textView.setPadding(LEFT_PADDING, TOP_BOTTOM_PADDING, LEFT_PADDING, TOP_BOTTOM_PADDING);
        // Elevation and translationZ are both 5dp; ViewCompat ignores them below API 21.
        ViewCompat.setElevation(textView, ELEVATION);
        ViewCompat.setTranslationZ(textView, ELEVATION);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(textView);
        toast.setDuration(duration);
        toast.show();

    }
    /**
     * Every dismissal, whether from a button or after success, also resets the shared isShowing
     * flag.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background, so only the layout's own drawable shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            appid = ManifestMetaDataUtils.getMetadata(mActivity, KEY_APPID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        View view = null;
        try {
            // The layout with the Alipay button is used only when appid is set, the package
            // com.eg.android.AlipayGphone is installed and the manager class resolves; a throw
            // from any check or from inflate falls back to the _p layout.
            view = inflater.inflate(!TextUtils.isEmpty(appid) && AppUtils.isAppInstalled("com.eg.android.AlipayGphone") && ReflectUtils.reflect(alipayManager).getClass() != null ? ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_antiaddiction_realname") : ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_antiaddiction_realname_p"), container, false);
        } catch (Throwable e) {
            e.printStackTrace();
            view = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_antiaddiction_realname_p"), container, false);
        }

        // close, switch_account and next are used without null checks, so both layouts must
        // contain these ids; only the Alipay button is optional.
        ImageView close = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_img_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button switch_account = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_btn_switch"));
        switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZTBuriedPoint.sdkBuriedPoint("11054","");
                // When the switch flag is "1", it sets auto-login, finishes the SDK activity and
                // ends the process; otherwise it switches account inside the running app.
                if (!TextUtils.isEmpty(IZTLibBase.getUserInfo().get("ga_is_switch_login"))
                        && "1".equals(IZTLibBase.getUserInfo().get("ga_is_switch_login"))) {
                    ZTSharedPrefs.putPair(mActivity, "ga_is_auto_login", true);

                    try {
                        IZTLibBase.getInstance().getActivity().finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    try {
                        IZTLibBase.getInstance().switchAccountQuadaNia();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                dismiss();
            }
        });

        Button next = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_btn_next"));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });

        Button ali = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_btn_ali"));
        if (ali != null) {
            ali.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        aliRealName();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // realName reads these two fields only when next is tapped, after they are assigned here.
        evvenia_base_id_realname_et_name = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_realname_et_name"));
        evvenia_base_id_realname_et_id = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_realname_et_id"));
        TextView tv_one = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_content_one"));
        TextView tv_two = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_antiaddiction_content_two"));
        // Lets each content TextView scroll its own text within its bounds.
        tv_one.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_two.setMovementMethod(ScrollingMovementMethod.getInstance());

        ZTBuriedPoint.sdkBuriedPoint("10013","");
        initBottomSmallBg(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Dismisses the dialog the API holds, which also resets isShowing, then drops the
            // reference so it is not reused.
            if (GAAntiAddictionApi.getInstance().mGARealNameDialog != null) {
                GAAntiAddictionApi.getInstance().mGARealNameDialog.dismiss();
                GAAntiAddictionApi.getInstance().mGARealNameDialog = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setType(int type) {
        this.type = type;
    }
}
