/*
 * Checks that OpenWebView starts the right guide page and that later calls on the game activity
 * reach the page's WebView. It uses the act and controller set up by UnityPlayerActivitySdkBase.
 * The second OpenWebView argument sets the bottom layout extra, and the third picks the
 * translucent page.
 */
package com.quadania.bob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.braratra.CustomWebView;
import com.braratra.GuideWebActivity;
import com.braratra.GuideWebActivityTranslucent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class UnityPlayerActivityWebTest extends UnityPlayerActivitySdkBase {

    @Test
    public void webPageTakesTheGamesJavaScriptAndThePayResult() throws Exception {
        // Arguments 1, 0, 0 show the bottom layout and open the opaque GuideWebActivity with the
        // push_bottom_in animation.
        act.OpenWebView("https://example.test/guide", 1, 0, 0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(GuideWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(GuideWebActivity.KEY_SHOW_BOTTOM_LAYOUT, 0));
        assertEquals(R.anim.push_bottom_in, shadowOf(act).getPendingTransitionEnterAnimationResourceId());
        ActivityController<GuideWebActivity> page = Robolectric.buildActivity(GuideWebActivity.class, open).setup();
        // The page's WebView is the first child of the CustomWebView in its layout.
        WebView web = (WebView) ((CustomWebView) page.get().findViewById(R.id.guide_web_view)).getChildAt(0);
        assertEquals("https://example.test/guide", shadowOf(web).getLastLoadedUrl());

        act.CallJavaScript("ShowTip", "hi");
        assertEquals("javascript: ShowTip('hi')", shadowOf(web).getLastLoadedUrl());
        // With no payment made, the game's Main Camera gets -1, and the page gets the same result
        // as a JavaScript call.
        act.BuyMoney("600|gem6|Gems|coin|x|o-9|42", "{}");   // unpaid
        assertEquals("-1", gameGot("Main Camera", "PayGetResult"));
        assertEquals("javascript: PayGetResult(-1)", shadowOf(web).getLastLoadedUrl());
        page.pause().stop().destroy();
    }

    @Test
    public void translucentPageKeepsThePlayerRunningBehindIt() {
        act.OpenWebView("https://example.test/guide", 0, 1, 0);
        assertEquals(GuideWebActivityTranslucent.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.unityPlayer.calls.clear();
        // The first pause does not reach the player, which stays running behind the translucent
        // page; the resume and the next pause do.
        controller.pause().resume().pause();
        assertEquals(List.of("resume", "pause"), act.unityPlayer.calls);
    }
}
