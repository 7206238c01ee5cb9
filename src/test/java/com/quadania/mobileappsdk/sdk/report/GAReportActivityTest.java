/*
 * Drives the feedback screen end to end. A local MockWebServer plays the feedback endpoint, and
 * the SDK is initialised on a plain host activity. A ReportBean passed in the intent pre-fills the
 * form. After the content is edited and submit is clicked, the test pumps the main looper until
 * the SDK callback reports event 81 with code 0. It then checks the callback type, that the screen
 * is finishing, and that the uploaded body carries both the edited text and the role id.
 */
package com.quadania.mobileappsdk.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GAReportActivityTest {

    @Test
    public void feedbackFromTheGameIsSubmittedToTheServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Binds to the loopback address on port 0, so the system picks a free port that
        // server.url() reads back later.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(host);
        final List<JSONObject> answers = new ArrayList<>();
        // Only event 81 with result code 0 is collected; any other callback the SDK sends, such as
        // the one from init, is ignored.
        IZTLibBase.getInstance().initQuadaNia("1001", "Game", true, (id, code, json) -> {
            if (id == 81 && code == 0) {
                answers.add(json);
            }
        });
        // Points the feedback upload at the mock server by writing the URL into the SDK's user
        // info.
        IZTLibBase.getUserInfo().set("config.feedback.url", server.url("/feedback").toString());
        // The single queued reply carries code 0, which is the case the callback filter above
        // waits for.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));

        // as IZTLibBaseExtend.feedBack opens the screen
        ReportBean report = new ReportBean();
        report.setRole_id("r9");
        report.setFeedcontent("lag");
        Intent intent = new Intent(host, GAReportActivity.class).putExtra("ReportData", report);
        ActivityController<GAReportActivity> controller = Robolectric.buildActivity(GAReportActivity.class, intent).setup();
        GAReportActivity screen = controller.get();
        EditText content = screen.findViewById(ResourceUtil.getId(screen, "evvenia_base_id_report_et_content"));
        assertEquals("lag", content.getText().toString());
        content.setText("lag in zone 2");
        screen.findViewById(ResourceUtil.getId(screen, "evvenia_base_id_report_btn_submit")).performClick();

        // The loop idles the main looper so posted callbacks run, sleeping 20 ms between rounds,
        // for up to 10 seconds. If no answer comes, answers.get(0) fails with
        // IndexOutOfBoundsException rather than a timeout message.
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("feedBack", answers.get(0).getString("type"));
        assertTrue(screen.isFinishing());
        // takeRequest is read only after the callback arrived, so the upload has already been
        // recorded.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("lag in zone 2") && body.contains("r9"));
        server.shutdown();
    }
}
