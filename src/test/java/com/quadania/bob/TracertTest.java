package com.quadania.bob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TracertTest {

    @Test
    public void traceToThisMachineReportsToUnity() throws Exception {
        UnityPlayer.sentMessages.clear();
        new Tracert().executeTraceroute("127.0.0.1", 3);
        long end = System.currentTimeMillis() + 20000;
        while (UnityPlayer.sentMessages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("Main Camera", sent[0]);
        assertEquals("SetTracertResult", sent[1]);
    }
}
