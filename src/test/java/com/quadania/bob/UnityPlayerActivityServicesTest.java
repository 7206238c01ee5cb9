/*
 * Calls the activity's accelerator, security storage and cipher, anti-fraud, crash report, Lebian
 * and Alipay methods as the game would. It checks the state they leave in static fields of
 * GameMaster, SmAntiFraud, CrashReport, LebianSdk and OpenAuthTask. Each test starts from a fresh
 * activity after InitPlugins, with the sent message list cleared. Static fields a test reads are
 * reset at its start, because they outlive tests. Answers that reach the game later are read with
 * awaitSent from UnityPlayerActivityLocationTest.
 */
package com.quadania.bob;

import static com.quadania.bob.UnityPlayerActivityLocationTest.awaitSent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.app.OpenAuthTask;
import com.dalvolin.gamemaster.GameMaster;
import com.excelliance.lbsdk.LebianSdk;
import com.ishumei.smantifraud.SmAntiFraud;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The accelerator, security, anti-fraud, crash report, Lebian and Alipay jobs, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityServicesTest {
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.InitPlugins();
    }

    @Test
    public void acceleratorJobsReachGameMaster() {
        // These statics keep values from earlier tests, so they are reset before the first init.
        GameMaster.inited = false;
        GameMaster.accelOpened = false;
        GameMaster.accelAddresses.clear();
        activity.GameMasterInit(2, 7);
        // The looper is idled before each check, so any init posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("channel 2 is not one the game has", GameMaster.inited);
        // Channel 0 sets game id 0 and loads only libmono.so, whatever id is passed.
        activity.GameMasterInit(0, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 libmono.so 0", GameMaster.channel + " " + GameMaster.libs + " " + GameMaster.gameId);
        // Channel 1 keeps the passed id 7, sets the game name and adds a second library.
        activity.GameMasterInit(1, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 qqdzz libmono.so,libscene.so 7",
                GameMaster.channel + " " + GameMaster.gameName + " " + GameMaster.libs + " " + GameMaster.gameId);

        activity.GameMasterSetGameServerIp("z1", "127.0.0.1", 9000);
        activity.GameMasterSetUserToken("open1", "tok", "z1");
        activity.setFreeFlowUser(1);
        activity.setPayTypeWhiteList("wx,ali");
        assertEquals("127.0.0.1:9000 tok 1 wx,ali", GameMaster.accelAddresses.get("z1") + " " + GameMaster.token
                + " " + GameMaster.freeFlowUser + " " + GameMaster.payTypeWhiteList);
        assertFalse(activity.isAccelOpened());
        // A positive recommendation result is what turns the accelerator on.
        activity.onAccelRecommendationResult(1, true);
        assertTrue(activity.isAccelOpened());
        activity.gameBackground();
        // In the background, the status reads 0; back in the foreground, it reads 1.
        assertEquals(0, activity.getAccelerationStatus());
        activity.gameForeground();
        assertEquals(1, activity.getAccelerationStatus());
        assertEquals("", activity.getVIPValidTime());
    }

    @Test
    public void securityStorageSignatureCipherAndSimulatorCheck() {
        // The value is stored under the key and read back unchanged, non-ASCII text included.
        activity.SecurityStoragePutString("token", "令牌-1");
        assertEquals("令牌-1", activity.SecurityStorageGetString("token"));
        activity.SecurityStorageRemoveString("token");
        // A removed key gives null rather than "".
        assertNull(activity.SecurityStorageGetString("token"));

        // Only non-empty output is checked for signatures and encryption, not particular values.
        assertNotEquals("", activity.SecuritySignatureSign("uid=1"));
        assertNotEquals("", activity.SecuritySignatureAtlasSign("uid=1"));
        assertNotEquals("", activity.SecurityCipherEncryptString("球球"));
        assertNotEquals("", activity.SecurityCipherAtlasEncryptString("球球"));
        assertNotNull(activity.SecurityCipherEncryptBinary(new byte[] {1, 2, 3, 4}));
        // what the cipher refuses comes back empty
        assertEquals("", activity.SecurityCipherDecryptString("not%base64"));
        // Two bytes are refused, and the binary call answers null, where the string call answers
        // "".
        assertNull(activity.SecurityCipherDecryptBinary(new byte[] {1, 2}));
        assertFalse(activity.isSimulator());
    }

    @Test
    public void shuMeiBuglyAndLebianTakeTheirSettings() {
        activity.ShuMeiInit("xiaomi");
        // The channel passed to ShuMeiInit ends up in the anti-fraud option.
        assertEquals("xiaomi", SmAntiFraud.option.channel);
        assertNotEquals("", activity.GetShuMeiDeviceId());
        activity.BuglyInitCrashReport("bugly-app-1");
        assertEquals("bugly-app-1", CrashReport.appId);
        // The flag is cleared first, so only LebianPrivacyChecked can set it.
        LebianSdk.privacyChecked = false;
        activity.LebianPrivacyChecked();
        assertTrue(LebianSdk.privacyChecked);
    }

    @Test
    public void aliOpenAuthSendsTheCodeOrNullWithoutAlipay() throws Exception {
        // A null account stands for a device where authorization yields no code, and the game is
        // sent null.
        OpenAuthTask.account = null;
        activity.AliOpenAuth();
        assertNull(awaitSent("SetAliAuthCode", 5000)[2]);
        // Every request carries this scheme, as recorded by OpenAuthTask.
        assertEquals("__qiuqiudazuozhan__", OpenAuthTask.requests.get(OpenAuthTask.requests.size() - 1).scheme);

        UnityPlayer.sentMessages.clear();
        OpenAuthTask.account = "2088000000000001";
        // The finally block puts the account back to null, so a failed assertion does not leave it
        // set for later tests.
        try {
            activity.AliOpenAuth();
            String code = awaitSent("SetAliAuthCode", 5000)[2];
            // The code sent to the game maps to the account and the Alipay app id it was issued
            // for.
            assertArrayEquals(new String[] {"2088000000000001", "YOUR_ALIPAY_APP_ID"}, OpenAuthTask.issuedCodes.get(code));
        } finally {
            OpenAuthTask.account = null;
        }
    }
}
