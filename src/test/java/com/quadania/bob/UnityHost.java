/*
 * Drives the activity end to end from a text script. One Robolectric test builds
 * UnityPlayerActivity and rewrites every SDK property whose key ends in .url so that its scheme
 * and host point at the local SdkServer. It then sets the game-centre account and dispatches each
 * script line by reflection through invoke and convert. After every call, settle drains the main
 * looper until UnityPlayer.sentMessages stops growing, so asynchronous answers print next to the
 * call that caused them. Only then are the consent fragment and the latest toast checked. A single
 * server serves all lines and is stopped only after the last one, so its request log covers the
 * whole run.
 */
package com.quadania.bob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.sdkserver.SdkServer;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: plays the game's part. Launches UnityPlayerActivity, points the SDK config at the
 * SDK-server stand-in on 127.0.0.1, then calls the activity's methods named in a calls file
 * (-Dcalls, default examples/calls.txt), one a line as a JSON array ["Method", arg, ...] or a bare
 * method name, printing each return value and the toast it shows. Lines starting with # are skipped.
 * When the SDK's privacy consent shows after a call, it taps "agree" as the phone's user would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        // Created first because its base() feeds the URL rewrite below, and it is stopped only
        // after the last script line.
        SdkServer server = new SdkServer();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Iterates a HashMap copy so the set() calls cannot disturb the loop even if they write
        // into the map being read. The regex replaces only the leading scheme and host, up to the
        // first slash after them, with server.base(), and leaves the path and query as they were.
        for (Map.Entry<String, String> e : new HashMap<>(ZTUserInfo.getProps()).entrySet()) {
            if (e.getKey().endsWith(".url")) {
                IZTLibBase.getUserInfo().set(e.getKey(), e.getValue().replaceFirst("^https?://[^/]+", server.base()));
            }
        }
        // the player signed in on the game centre for this run
        MiCommplatform.getInstance().setAccount(Long.parseLong(System.getProperty("account", "10001")), "session-of-this-run");
        // All lines are read at once as UTF-8 from the calls property path; a missing file fails
        // the test with an I/O exception before any call is made.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line starting with [ is parsed as a full JSON array whose element 0 is the method
            // name. Anything else becomes a one-element array, so a bare InitPlugins calls the
            // zero-argument overload.
            JSONArray call = line.startsWith("[") ? new JSONArray(line) : new JSONArray().put(line);
            Object result = invoke(activity, call);
            System.out.println("call " + line + " -> " + result);
            // Waits for delayed answers first, because the consent fragment and the toast may only
            // appear after the main looper has run.
            settle();
            // Checked after every call, so a consent opened by any line is accepted before the
            // next line runs.
            Fragment consent = activity.getFragmentManager().findFragmentByTag("PrivacyDialog");
            if (consent != null && consent.isVisible()) {
                // the phone's user answers the SDK's privacy consent
                System.out.println("consent: agree");
                // After the agree click, settle runs again so whatever the agreement triggers is
                // printed before the toast check.
                consent.getView().findViewById(R.id.evvenia_base_privacy_agree).performClick();
                settle();
            }
            // Only the latest toast is printed, and earlier ones from the same step are lost;
            // reset makes the next line report only toasts it caused.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
        System.out.println("SDK server requests: " + server.requests);
        server.stop();
    }

    /**
     * Takes the first public method from getMethods, inherited ones included, whose name matches
     * and whose parameter count is exactly call.length()-1. Overloads with the same count are
     * resolved by whichever getMethods lists first, not by argument types. For example,
     * ["TakePhoto","0",200,100,"/d",80,1] needs a six-parameter TakePhoto.
     */
    private static Object invoke(UnityPlayerActivity activity, JSONArray call) throws Exception {
        String name = call.getString(0);
        for (Method m : UnityPlayerActivity.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != call.length() - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], call.get(i + 1));
            }
            return m.invoke(activity, args);
        }
        // Reached when no method matches both name and count; the message gives the argument count
        // that was tried.
        throw new NoSuchMethodException(name + " with " + (call.length() - 1) + " arguments");
    }

    /**
     * Converts through the value's string form, so 200 and "200" both give int 200, and text that
     * is not a number throws NumberFormatException. parseBoolean yields false for anything but
     * true, in any case, and byte[] receives the UTF-8 bytes of the text. Every other type, String
     * included, receives the text, so a JSON null arrives as "null".
     */
    private static Object convert(Class<?> type, Object value) throws Exception {
        String text = String.valueOf(value);
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == byte[].class) return text.getBytes(StandardCharsets.UTF_8);
        if (type == String[].class) {
            // A String[] parameter needs a nested JSON array; a scalar in that position fails the
            // cast with ClassCastException.
            JSONArray array = (JSONArray) value;
            String[] out = new String[array.length()];
            for (int i = 0; i < out.length; i++) {
                out[i] = array.getString(i);
            }
            return out;
        }
        return text;
    }

    /** Runs the main looper until the answers of background work stop arriving. */
    private static void settle() throws InterruptedException {
        // Ends after ten rounds in a row, about one second at 100 ms each, in which the
        // sent-message count did not change. seen starts at -1, so the first round never counts as
        // quiet. Any new message resets the count, so the wait has no upper bound while messages
        // keep arriving.
        int seen = -1;
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to post their answers before the next idle.
            Thread.sleep(100);
            int now = UnityPlayer.sentMessages.size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }
}
