// Stand-in for Unity's UnityPlayer: a FrameLayout holding a SurfaceView, no engine; records lifecycle calls and UnitySendMessage calls for readers.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The activity that made the latest player, as Unity keeps it (read by reflection in the tree). */
    public static Activity currentActivity;
    /** Every UnitySendMessage call as {object, method, text}, in order. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /** This player's lifecycle calls in order, e.g. "resume", "windowFocusChanged true", "injectEvent MotionEvent". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        addView(new SurfaceView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Here the call is only printed and recorded, whereas in Unity it calls the named method on
     * the named GameObject in the running scene.
     */
    public static void UnitySendMessage(String obj, String method, String text) {
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + text + ")");
        sentMessages.add(new String[] {obj, method, text});
    }

    public View getView() {
        return this;
    }

    /**
     * Here quit is only recorded, whereas Unity's quit shuts the player down.
     */
    public void quit() {
        calls.add("quit");
    }

    public void start() {
        calls.add("start");
    }

    public void stop() {
        calls.add("stop");
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration config) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged " + hasFocus);
    }

    /** No engine takes the event, so it is recorded and reported as not handled. */
    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent " + event.getClass().getSimpleName());
        return false;
    }
}
