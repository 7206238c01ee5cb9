/*
 * Shows a consent dialog for the app's terms, privacy policy and children's notice. Remote config
 * values read through IZTLibBase.getUserInfo() decide the layout, which policy links appear and
 * which permission rows are listed. Tapping a link loads that policy in an embedded WebView
 * overlay with its own back and close button. Agreeing stores a flag in shared preferences and
 * notifies the registered callback; disagreeing only dismisses and notifies. onCreateView must
 * call initView first, because the later init steps read the arrays, strings and views it loads.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.api.GADCWritePolicy;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionH5Dialog;
import com.quadania.mobileappsdk.sdk.view.GABaseDialogFragment;
import com.quadania.mobileappsdk.sdk.view.GAScreenAdapterLayout;
import com.quadania.mobileappsdk.sdk.view.GAScreenAdapterLinear;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

@Keep
public class GAPrivacyDialog extends GABaseDialogFragment {


    /**
     * Used only as the log tag in onPause.
     */
    public final static String TAG="GAPrivacyDialog";

    //勾选框文字底下的条款,隐私，儿童须知
    private TextView evvenia_base_id_privacy_check_text;

    /**
     * Holds one row per permission, appended by initPItem.
     */
    private LinearLayout evvenia_base_id_private_permission_ll;
    /**
     * Text after the permission list; it is hidden when no permission config is present.
     */
    private TextView evvenia_base_id_tv_privacy_content_end;
    /**
     * Only a starting value: onCreateView replaces it with the configured list before
     * initPPermissionList reads it.
     */
    String[] permissions = new String[]{"201"};//授权系统设备ID

    //不同意
    protected Button disAgreePrivacy;
    //同意
    protected Button agreePrivacy;

    //文章内容Button关闭和返回
    private Button evvenia_base_privacy_btn;
    //圈点
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    //条款隐私文字培训
    private TextView evvenia_base_id_tv_privacy_content;

    /**
     * Static, so the 800 ms debounce window is shared by every instance of the dialog.
     */
    private static long lastClickTime;
    //条款隐私文章
    private GAScreenAdapterLayout evvenia_base_id_lin_privacy_web;

    //条款隐私Layout层
    private GAScreenAdapterLinear evvenia_base_id_lin_privacy_content;

    //WebView设置
    private WebView mWebView;

    //WebView背景
    private LinearLayout evvenia_base_id_lin_webview_content;

    /**
     * One-shot request, consumed in doUpdateVisitedHistory, to wipe the WebView back stack once
     * the next page commits.
     */
    private boolean isclearHistory = false;

    //条款
    private String serviceRule;

    //隐私
    private String privacyRule;

    //儿童须知
    private String childrenRule;

    //第一次是否打开隐私
    public static final String KEY_PRIVACY = "config.showfirstprivacy";

    //权限列表
    public static final String KEY_PERMISSION = "config.permission.list";

    /**
     * Shared-preferences key set to Boolean.TRUE when the user agrees.
     */
    public static final String GIANT_USER_AGREE_PRIVACY = "giant_user_agree_privacy";

    //Privacy权限对话框文字标题
    private String titles[];

    //Privacy权限内容
    private String contents[];

    //Privacy权限名称
    private String keys[];

    //Privacy权限图标
    private String images[];

    //勾选框
    private CheckBox privacyCheckBox;

    /**
     * Builds the dialog view in a fixed order: layout choice, then initView, the permission list,
     * the policy link text and the button listeners. Each step after initView depends on fields
     * that initView fills.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // A transparent window background means only the inflated layout's own drawables are
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//最底部的

        // The pattern is an escaped regex, so a literal pipe separates the configured permission
        // keys.
        permissions = RegexUtils.getSplits(IZTLibBase.getUserInfo().get(KEY_PERMISSION), "\\|");
        View view;
        // Only the exact value "1" selects the first layout. A null or any other value falls
        // through to the "_p" layout.
        boolean isShowFirstPrivacy = TextUtils.equals(IZTLibBase.getUserInfo().get(KEY_PRIVACY), "1");

        if (isShowFirstPrivacy) {
            //服务端要显示在前面
            view = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_privacy"), container, false);
        } else {
            view=inflater.inflate(ResourceUtil.getLayoutId(mActivity,"evvenia_base_layout_privacy_p"),container,false);
        }
        // Must run before the steps below, because they use keys, the rule strings, the text views
        // and the buttons that it sets.
        initView(view);

        //初始化权限列表弹出框
        initPPermissionList(view);

        //初始化隐私协议
        initPrivate();

        //一些需要初始化的
        initData();

        initBottomSmallBg(view);

        // The background is set only when the overlay exists and the lookup returns a non-zero id.
        // Any failure here is swallowed, so a missing drawable does not stop the dialog from
        // showing.
        try {
            if (evvenia_base_id_lin_privacy_web != null) {
                final int backgroundId =ResourceUtil.getDrawableId(getActivity(),"evvenia_base_main_ui_bg");//背景
                if (0 != backgroundId) {
                    evvenia_base_id_lin_privacy_web.setBackgroundResource(backgroundId);
                }

            }
        } catch (Throwable e) {

        }
        return view;
    }

    /**
     * 防止快速双击
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Compares against the last accepted click, not the last attempt. Example: a click at 1000
        // is accepted, a click at 1500 (gap 500) is rejected without updating, and a click at 1900
        // (gap 900) is accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap, such as one caused by the clock moving back, counts as a normal
        // click. On the first call lastClickTime is 0, so the gap is huge and the click passes.
        if (0 < timeD && timeD < 800) {
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Wires the two consent buttons. It relies on initView having found both buttons, and the
     * agree path also uses privacyCheckBox.
     */
    protected void initData() {
        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree has no debounce and writes nothing to preferences. It dismisses, which
                // also tears down the WebView, and then reports.
                dismiss();
                if (null != gaPrivacyResultCallBack) {
                    gaPrivacyResultCallBack.disagree();
                }
            }
        });

        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only agree is debounced, so a double tap cannot store the flag and fire agree()
                // twice within 800 ms.
                if (isFastDoubleClick()) {
                    return;
                }
                try {
                    // When the layout has no checkbox, the gate is skipped and agreement proceeds
                    // directly.
                    if (null != privacyCheckBox) {
                        if (!privacyCheckBox.isChecked()) {
                            ToastUtils.showToast(
                                    mActivity,
                                    mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_need_private_read")),
                                    Toast.LENGTH_SHORT);
                            // Returning here keeps the dialog open after the "please read" toast.
                            return;
                        }
                    }
                } catch (Throwable e) {
                    // An exception inside the gate is logged and execution falls through to
                    // agreement.
                    e.printStackTrace();
                }


                // The order is dismiss, then persist the agreement flag, then notify, so the
                // callback runs after the dialog is gone and the flag is already saved.
                dismiss();
                ZTSharedPrefs.putPair(mActivity, GIANT_USER_AGREE_PRIVACY, Boolean.TRUE);
                if (null != gaPrivacyResultCallBack) {
                    gaPrivacyResultCallBack.agree();
                }
            }
        });


    }

    /**
     * 初始化pitem
     *
     * @param position
     */
    public void initPItem(int position) {
        // position indexes titles and contents in parallel with keys, so the three arrays must
        // line up entry for entry.
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated with no parent, so the item's root layout params from XML are dropped and
        // addView applies the container's defaults.
        View item=inflater.inflate(ResourceUtil.getLayoutId(mActivity,"evvenia_base_layout_permission_list_item_p"),null);
        TextView title=item.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_permission_item_tv_title"));
        TextView content=item.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_permission_item_tv_content"));
        // A full-width colon joins the title to its description.
        title.setText(titles[position] + "：");
        content.setText(contents[position]);
        evvenia_base_id_private_permission_ll.addView(item);
    }

    /**
     * 初始化权限列表弹出框
     *
     * @param v
     */
    @SuppressLint("InflateParams")
    public void initPPermissionList(View v) {
        evvenia_base_id_private_permission_ll=v.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_private_permission_ll"));
        evvenia_base_id_tv_privacy_content_end=v.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_tv_privacy_content_end"));

        // Hides the trailing text when the config value is empty or null, or when splitting
        // produced no entries.
        if (TextUtils.isEmpty(IZTLibBase.getUserInfo().get(KEY_PERMISSION)) || permissions.length == 0) {
            evvenia_base_id_tv_privacy_content_end.setVisibility(View.GONE);
        }
        // Rows follow the config order, not the resource order. Example: config "b|a" with keys
        // [a, b, c] adds the row for b, then the row for a. Unknown config entries add nothing,
        // and a repeated entry adds a repeated row.
        for (int i = 0; i < permissions.length; i++) {
            String userPermission = permissions[i];
            for (int j = 0; j < keys.length; j++) {
                String key = keys[j];
                if (userPermission.equals(key)) {
                    initPItem(j);
                }
            }
        }
    }

    /**
     * 设置隐私框
     */
    public void initPrivate() {
        // Picks the link set: user switch "1" with children switch "1" gives three links, user
        // switch "1" alone gives terms plus privacy, and anything else gives the privacy policy
        // only. Each Top variant fills the main text and each Bottom variant fills the checkbox
        // text.
        String userPrivacySwitch = IZTLibBase.getUserInfo().get(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH);
        String childrenPrivacySwitch = IZTLibBase.getUserInfo().get(ZTConsts.Config.CONFIG_CHILDREN_PRIVACY_SWITCH);
        if (!TextUtils.isEmpty(userPrivacySwitch) && "1".equals(userPrivacySwitch)) {
            if (!TextUtils.isEmpty(childrenPrivacySwitch) && "1".equals(childrenPrivacySwitch)) {
                //用户协议（条款+隐私）+儿童须知
                initPrivateTop3();
                initPrivateBottom3();
            } else {
                //用户协议（条款+隐私）
                initPrivateTop2();
                initPrivateBottom2();
            }
        } else {
            //用户隐私政策
            initPrivateTop1();
            initPrivateBottom1();
        }
    }

    /**
     * 用户隐私政策(勾协议内容)
     */
    public void initPrivateBottom1() {
        // Layouts without the checkbox text skip all of this; the Top variants have no such check.
        if (null == evvenia_base_id_privacy_check_text) {
            return;
        }
        String s = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_private_bottom_channel_read"));
        // The resource text must contain privacyRule verbatim. Otherwise indexOf returns -1 and
        // setSpan rejects the negative start. Only the first occurrence becomes a link.
        int pos1 = s.indexOf(privacyRule);
        SpannableStringBuilder spannedString = new SpannableStringBuilder(s);

        // 点击开头文字时切换勾选框
        try {
            // The first seven characters act as a second tap target for the checkbox. The try
            // guards against a resource string shorter than seven characters, where setSpan would
            // throw.
            spannedString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (null != privacyCheckBox) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Turns off the default link underline and applies the protocol text color
                    // from resources.
                    ds.setUnderlineText(false);//是否带下划线
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_permission_protocol_text")));//设置颜色
                }
            }, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                // Loads the privacy URL, then reveals the overlay that holds the WebView.
                intentWeb(2);

                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos1, pos1 + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod leaves a selection over a span it handled, so -1 at both ends means
        // the tap hit plain text. Only then does it toggle the box, which keeps a link tap from
        // also flipping the checkbox.
        evvenia_base_id_privacy_check_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != privacyCheckBox) {
                    if (evvenia_base_id_privacy_check_text.getSelectionStart() == -1 && evvenia_base_id_privacy_check_text.getSelectionEnd() == -1) {
                        privacyCheckBox.performClick();
                    }
                }
            }
        });

        // Without LinkMovementMethod the ClickableSpans receive no taps.
        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        // A transparent highlight hides the selection tint drawn over a tapped link.
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        // Set after all spans are attached; the spans live in this builder, not in the view.
        evvenia_base_id_privacy_check_text.setText(spannedString);
    }


    /**
     * 用户协议（条款+隐私）(勾协议内容)
     */
    public void initPrivateBottom2() {
        if (null == evvenia_base_id_privacy_check_text) {
            return;
        }

        String s = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_private_bottom_read"));
        // Both serviceRule and privacyRule must appear in this string, and each links only its
        // first occurrence.
        int[] pos = new int[]{s.indexOf(serviceRule), s.indexOf(privacyRule)};

        SpannableStringBuilder spannedString = new SpannableStringBuilder(s);

        // 点击开头文字时切换勾选框
        try {
            spannedString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (null != privacyCheckBox) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//是否带下划线
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_permission_protocol_text")));//设置颜色
                }
            }, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Type 1 loads the terms URL in the overlay.
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[0], pos[0] + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[1], pos[1] + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same plain-text tap handling as initPrivateBottom1: toggle only when no span is
        // selected.
        evvenia_base_id_privacy_check_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != privacyCheckBox) {
                    if (evvenia_base_id_privacy_check_text.getSelectionStart() == -1 && evvenia_base_id_privacy_check_text.getSelectionEnd() == -1) {
                        privacyCheckBox.performClick();
                    }
                }
            }
        });

        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        evvenia_base_id_privacy_check_text.setText(spannedString);

    }


    /**
     * 用户协议（条款+隐私），儿童须知(勾协议内容)
     */
    public void initPrivateBottom3() {
        if (null == evvenia_base_id_privacy_check_text) {
            return;
        }

        // All three rule strings must appear in this text. Unlike the other two Bottom variants,
        // no plain-text tap listener is attached here. Taps outside the spans toggle nothing
        // except through the first-seven-character span, the checkbox itself or the board view.
        String s = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_private_bottom_read_children"));
        int[] pos = new int[]{s.indexOf(serviceRule), s.indexOf(privacyRule), s.indexOf(childrenRule)};

        SpannableStringBuilder spannedString = new SpannableStringBuilder(s);

        // 点击开头文字时切换勾选框
        try {
            spannedString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (null != privacyCheckBox) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);//是否带下划线
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_permission_protocol_text")));//设置颜色
                }
            }, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[0], pos[0] + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[1], pos[1] + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Type 3 loads the children's notice URL.
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[2], pos[2] + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        evvenia_base_id_privacy_check_text.setText(spannedString);

    }

    /**
     * 用户隐私政策
     */
    public void initPrivateTop1() {
        // Links only the privacy policy inside the main content text. The Top variants carry no
        // checkbox-toggle span.
        String text = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_privacy_channel_content"));

        int pos1 = text.indexOf(privacyRule);

        SpannableStringBuilder spannedString = new SpannableStringBuilder(text);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos1, pos1 + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The movement method makes the spans tappable, and the transparent highlight hides the
        // tap tint.
        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        evvenia_base_id_tv_privacy_content.setText(spannedString);
    }

    /**
     * 用户协议（条款+隐私）
     */
    public void initPrivateTop2() {
        String text = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_privacy_content"));

        // The order in pos matters: index 0 pairs with serviceRule and index 1 with privacyRule in
        // the setSpan calls below.
        int[] pos = new int[]{text.indexOf(serviceRule), text.indexOf(privacyRule),};
        SpannableStringBuilder spannedString = new SpannableStringBuilder(text);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[0], pos[0] + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[1], pos[1] + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        evvenia_base_id_tv_privacy_content.setText(spannedString);
    }

    /**
     * 用户协议（条款+隐私），儿童须知
     */
    public void initPrivateTop3() {
        String text = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_privacy_content_children"));

        // Same layout as initPrivateTop2 plus a third span for the children's notice, which calls
        // intentWeb(3).
        int[] pos = new int[]{text.indexOf(serviceRule), text.indexOf(privacyRule), text.indexOf(childrenRule)};
        SpannableStringBuilder spannedString = new SpannableStringBuilder(text);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[0], pos[0] + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[1], pos[1] + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(ResourceUtil.getColorId(mActivity,"evvenia_base_color_privacy_policy")));//设置颜色
            }
        }, pos[2], pos[2] + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());//响应链接
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent)); //然后就是设置背景色
        evvenia_base_id_tv_privacy_content.setText(spannedString);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    protected void initView(View view) {
        // Raised here and lowered only in dismiss, so it stays true for as long as this dialog's
        // view exists.
        GAAntiAddictionApi.isShowing = true;
        // The four arrays are looked up by name at runtime. A missing name yields id 0, and
        // getStringArray then throws. Entry j in keys pairs with entry j in titles and contents.
        titles = getActivity().getResources().getStringArray(
                getActivity().getResources().getIdentifier(
                        "evvenia_base_string_permission_title", "array",
                        getActivity().getPackageName()));

        contents = getActivity().getResources().getStringArray(
                getActivity().getResources().getIdentifier(
                        "evvenia_base_string_permission_value", "array",
                        getActivity().getPackageName()));

        keys = getActivity().getResources().getStringArray(
                getActivity().getResources().getIdentifier(
                        "evvenia_base_string_permission_name", "array",
                        getActivity().getPackageName()));

        images = getActivity().getResources().getStringArray(
                getActivity().getResources().getIdentifier(
                        "evvenia_base_string_permission_icon", "array",
                        getActivity().getPackageName()));

        disAgreePrivacy = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_privacy_dis_agree"));
        agreePrivacy = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_privacy_agree"));
        evvenia_base_id_tv_privacy_content = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_tv_privacy_content"));
        //条款
        serviceRule = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_privacy_user_policy"));
        //隐私政策
        privacyRule = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_privacy_policy"));

        //儿童须知
        childrenRule = mActivity.getString(ResourceUtil.getStringId(mActivity,"evvenia_base_string_kids_policy"));
        //条款隐私文章
        evvenia_base_id_lin_privacy_web = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_lin_privacy_web"));
        //条款布局
        evvenia_base_id_lin_privacy_content = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_lin_privacy_content"));
        evvenia_base_id_lin_webview_content = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_lin_webview_content"));//装webview
        // 加载框布局
        evvenia_base_id_webview_loading_dialog_lay = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_webview_loading_dialog_lay"));

        //关闭按钮
        evvenia_base_privacy_btn = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_privacy_btn"));
        // The WebView is created in code from the application context and added to fill its
        // container, so dismiss can tear it down independently of the layout.
        mWebView = new WebView(mActivity.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);// 禁止水平滚动条显示
        mWebView.setVerticalScrollBarEnabled(false);// 禁止垂直滚动条显示
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        evvenia_base_id_lin_webview_content.addView(mWebView);

        // Acts as back inside the overlay. It goes back one page while history exists, and at the
        // root it blanks the page and hides the overlay.
        evvenia_base_privacy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    isclearHistory = false;
                    mWebView.goBack();
                } else {
                    // loadUrl is asynchronous, so the clearHistory just below runs before
                    // about:blank commits. The flag makes doUpdateVisitedHistory clear again once
                    // it does, leaving nothing to go back to on the next open.
                    isclearHistory = true;
                    mWebView.loadUrl("about:blank");// 清空WebView内容
                    mWebView.clearHistory();
                    // 无法后退时隐藏条款窗口
                    evvenia_base_id_lin_privacy_web.setVisibility(View.GONE);
                }
            }
        });
        // These views are optional in some layouts. A missing id or failed lookup is logged, and
        // the fields may stay null; every later use checks for null.
        try {
            evvenia_base_id_privacy_check_text = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_privacy_check_text"));
            privacyCheckBox = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_privacy_check_box"));
            View boardView = view.findViewById(ResourceUtil.getId(mActivity,"evvenia_base_id_privacy_view_board"));
            if (null != boardView) {
                // The board view is an extra tap target that simply forwards to the checkbox.
                boardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != privacyCheckBox) {
                            privacyCheckBox.performClick();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Must follow the WebView creation above, since it configures mWebView.
        initWebviewData();
    }

    @SuppressLint({"AddJavascriptInterface", "JavascriptInterface"})
    private void initWebviewData() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // 支持js
        webSettings.setJavaScriptEnabled(true);

        // With the wide viewport and overview mode together, a page laid out for a wider screen is
        // scaled to fit the view's width.
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);


        // 设置缓存：优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this fragment to page scripts as forgetpwJsObject. Only methods marked
        // @JavascriptInterface, here browser_open_url, are callable on API 17 and above.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject");

        mWebView.getSettings().setSavePassword(false);
        // Pages loaded from file URLs may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // 移除系统注入的JS接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these platform-added interfaces so page scripts see only the bridge
            // registered above.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = mWebView.getClass().getDeclaredMethod(
                        "removeJavascriptInterface");
                method.invoke("searchBoxJavaBridge_");
            } catch (Exception ex) {

            }
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs once per request. The first committed page after intentWeb or a close
                // becomes the history root, and later same-origin navigations stack up so the
                // button can step back. Example: open privacy (history cleared), follow a link
                // (two entries), tap once to go back, tap again to hide the overlay.
                if (isclearHistory) {
                    mWebView.clearHistory();
                    isclearHistory = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading indicator and relabels the overlay button as back once a page
                // finishes.
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                evvenia_base_privacy_btn.setText("返回");
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the loading indicator for every page start, including the about:blank load
                // used for clearing.
                evvenia_base_id_webview_loading_dialog_lay
                        .setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Any exception while building or showing the alert is swallowed, so the WebView
                // callback never throws.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(ResourceUtil.getStringId(mActivity,"evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(getString(ResourceUtil.getStringId(mActivity,"evvenia_base_webview_alert_continue")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    handler.cancel();
                                }
                            });
                    builder.setNegativeButton(getString(ResourceUtil.getStringId(mActivity,"evvenia_base_webview_data_cancel")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    handler.cancel();
                                }
                            });
                    builder.create().show();
                } catch (Throwable e) {

                }

            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Always returns true, so the WebView never follows a link on its own; every
            // navigation goes through one of the two branches below.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // only the shown policy's site loads beside the bridge; other sites open in the browser
                if (GAAntiAddictionH5Dialog.isSameOrigin(view.getUrl(), url)) {
                    // Loaded explicitly because returning true cancels the original navigation.
                    mWebView.loadUrl(url);
                } else {
                    try {
                        // Failures such as no app being able to handle the URL are swallowed, and
                        // the tap does nothing.
                        browser_open_url(url);
                    } catch (Throwable e) {

                    }
                }
                return true;
            }

        });
    }

    /**
     * Maps type 1, 2 and 3 to the terms, privacy and children URL resources; any other type keeps
     * the built-in default. It then appends the platform id as channel_id and may insert a
     * language suffix. Example: "p.html?channel_id=7" with language "en" becomes
     * "p.en.html?channel_id=7".
     */
    protected void intentWeb(int type) {
        String base_url = "https://www.portal.example/plall.html";

        // Type 0 labels the button as confirm; every other type labels it as back.
        evvenia_base_privacy_btn.setText(type == 0 ? "确认" : "返回");

        if (type == 1) {
            base_url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_service_rule_url"));//条款
        } else if (type == 2) {
            base_url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_rule_url"));//隐私政策
        } else if (type == 3) {
            base_url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_child_url"));//儿童须知
        } else if (TextUtils.isEmpty(base_url)) {
            base_url = "https://www.portal.example/plall.html";
        }

        // The query is appended before the language step, so that step's last-dot search runs on
        // the full string, query included.
        base_url = base_url + "?channel_id=" + IZTLibBase.getInstance().getPlatform();
        try {
            String language = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
            // 非中文时在最后一个点前插入语言后缀
            if (!(TextUtils.isEmpty(language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language))) {
                int lastDotIndex = base_url.lastIndexOf('.');
                base_url = base_url.substring(0, lastDotIndex) + '.' + language + base_url.substring(lastDotIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes the page about to load the new history root, so back from it hides the overlay
        // instead of returning to an earlier policy.
        isclearHistory = true;
        mWebView.loadUrl(base_url);
    }

    /**
     * Called both from page JavaScript through the bridge and from shouldOverrideUrlLoading. A
     * null or empty URL is ignored.
     */
    @JavascriptInterface
    public void browser_open_url(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector makes the intent resolve only by action,
            // category and data, so any browsable handler can take it.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Lowers the anti-addiction showing flag and tears down the WebView. mWebView is nulled, so a
     * second dismiss hits the null inside the try and is silently ignored.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
        try {
            // Blanking the page and clearing history before detaching the clients drops the loaded
            // page and its back stack.
            mWebView.loadUrl("about:blank");// 清空WebView内容
            mWebView.clearHistory();
            mWebView.setTag(null);
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);

            mWebView.removeAllViews();
            mWebView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Result hook for the two buttons. agree() runs after the agreement flag is stored, and
     * disagree() runs after dismiss.
     */
    public interface GAPrivacyResultCallBack {
        void agree();

        void disagree();
    }

    private GAPrivacyResultCallBack gaPrivacyResultCallBack;

    /**
     * Holds a single callback, and a later call replaces it. With none registered, both buttons
     * only dismiss.
     */
    public void registerLoginCallback(GAPrivacyResultCallBack gaPrivacyResultCallBack){
        this.gaPrivacyResultCallBack = gaPrivacyResultCallBack;
    }

    /**
     * Reports an analytics event each time the fragment pauses, not only once per dialog. A
     * failure while building or sending it is only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ga_name", "10013");
            GADCSDKApi.instance(mActivity).event("12001", jsonObject.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork,false);
        }catch (Throwable e){
            Log.e(TAG, "CompatibleApplicationHandles:logAppSwitch-error");
        }
    }
}
