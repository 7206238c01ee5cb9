/*
 * onCreate binds the views and shows the bean's content and the screenshot name. onClick either
 * finishes or hands the edited content to submit. submit builds a form from the bean, two
 * user-info keys and the optional screenshot, then enqueues it. All three callback paths end in
 * done. State shared between them is the bean, whose content onClick overwrites, and the submit
 * button, which submit disables and done enables again.
 */
package com.quadania.mobileappsdk.sdk.report;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * 反馈界面：IZTLibBaseExtend.feedBack 以 extra "ReportData"（ReportBean）打开。
 * 玩家可修改反馈内容后提交到配置 config.feedback.url（截图 feedScreenshot 随表单上传）；
 * 结果以消息 81 {type:"feedBack", msg} 回给游戏，成功后关闭。
 */
@Keep
public class GAReportActivity extends Activity implements View.OnClickListener {

    private ReportBean mReportBean;
    private EditText mContent;
    private View mSubmit;
    private View mClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReportBean = (ReportBean) getIntent().getSerializableExtra("ReportData");
        // Without the extra the screen works on an empty bean, so every field posts as an empty
        // string.
        if (mReportBean == null) {
            mReportBean = new ReportBean();
        }
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_base_layout_report"));
        mContent = findViewById(ResourceUtil.getId(this, "evvenia_base_id_report_et_content"));
        mContent.setText(mReportBean.getFeedcontent());
        TextView screenshot = findViewById(ResourceUtil.getId(this, "evvenia_base_id_report_tv_screenshot"));
        // Only an existing regular file is named; otherwise the label stays blank.
        screenshot.setText(screenshotFile() == null ? "" : screenshotFile().getName());
        mSubmit = findViewById(ResourceUtil.getId(this, "evvenia_base_id_report_btn_submit"));
        mClose = findViewById(ResourceUtil.getId(this, "evvenia_base_id_report_btn_close"));
        mSubmit.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than close counts as submit, since only these two views get this
        // listener.
        if (v == mClose) {
            finish();
            return;
        }
        // The trimmed text overwrites the bean's content, so the form carries the edit rather than
        // the text the game passed in.
        mReportBean.setFeedcontent(mContent.getText().toString().trim());
        submit();
    }

    private File screenshotFile() {
        String path = IZTLibBase.getUserInfo().get("feedScreenshot");
        return TextUtils.isEmpty(path) || !new File(path).isFile() ? null : new File(path);
    }

    private void submit() {
        // Stays disabled until done runs, so further taps cannot start a second request in the
        // meantime.
        mSubmit.setEnabled(false);
        ZTPostFormBuilder builder = ZTHttpService.postForm().url(IZTLibBase.getUserInfo().get("config.feedback.url"));
        for (Map.Entry<String, String> entry : mReportBean.toParams().entrySet()) {
            // Null values become empty strings so every field is sent.
            builder.addParams(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (String key : new String[]{"game_id", "accid"}) {
            String value = IZTLibBase.getUserInfo().get(key);
            builder.addParams(key, value == null ? "" : value);
        }
        // screenshotFile is checked again here, so a file removed after onCreate is simply not
        // attached.
        if (screenshotFile() != null) {
            builder.addFile("feedScreenshot", screenshotFile());
        }
        builder.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                super.onSuccess(bean);
                try {
                    JSONObject json = new JSONObject(bean.rawResponse);
                    // Only an explicit code 0 counts as success; a missing code reads as -1.
                    if (json.optInt("code", -1) == 0) {
                        done(0, getString(ResourceUtil.getStringId(GAReportActivity.this, "evvenia_base_string_report_succ")));
                        // The screen closes only on success; failures leave it open for another
                        // attempt.
                        finish();
                        return;
                    }
                    done(-1, ZTException.ServerFail(json.optString("error"), json.optInt("code", -1)));
                } catch (Exception e) {
                    // A body that is not valid JSON ends here.
                    done(-1, ZTException.RuntimeException);
                }
            }

            @Override
            public void onServerFailure(int code, String msg) {
                super.onServerFailure(code, msg);
                done(-1, ZTException.ServerFail("", code));
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                done(-1, ZTException.ConnectException);
            }
        });
    }

    /**
     * Shared by every outcome: errcode is 0 on success and -1 otherwise, and msg serves both as
     * the toast and as the message text.
     */
    private void done(int errcode, String msg) {
        mSubmit.setEnabled(true);
        ToastUtils.showToast(this, msg, 0);
        ZTMessage message = new ZTMessage();
        message.errcode = errcode;
        message.put("type", "feedBack");
        message.put("msg", msg);
        IZTLibBase.getInstance().sendMessage(81, message);
    }
}
