package com.quadania.bob;

import static com.quadania.bob.UnityPlayerActivityLocationTest.awaitSent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quadania.audio.AudioManager;
import com.quadania.audio.net.P2PManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Room voice over UDP (a socket on 127.0.0.1 plays the voice server) and voice clips, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityVoiceTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    /**
     * Stands for the voice server, bound in setUp to a free port on loopback.
     */
    private DatagramSocket server;
    /**
     * The activity's voice socket address, taken from the last received packet; it stays null
     * until receive has run, so replies can only be sent after joinRoom.
     */
    private SocketAddress client;

    @Before
    public void setUp() throws Exception {
        // sentMessages is static and outlives a test, so it is cleared here; otherwise an isEmpty
        // check could see messages from an earlier test.
        UnityPlayer.sentMessages.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        activity.InitPlugins();
        // Port 0 lets the system pick a free port, which getLocalPort reads back when the address
        // is passed to SetUDPIP.
        server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Five seconds bounds every receive, so a packet that never comes fails with
        // SocketTimeoutException instead of hanging the test.
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() {
        AudioManager.getInstance().stopRecord();
        AudioManager.getInstance().stopListen();
        server.close();
    }

    /**
     * Starts a buffer of exactly size bytes with the opcode in byte 0, and callers append the
     * rest; array() returns the whole backing array, so size must be 1 plus the field widths, e.g.
     * 1 + 8 + 4 + 4 = 17 for RegisterMic.
     */
    private static ByteBuffer le(int size, byte op) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put(op);
    }

    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        server.receive(packet);
        // Storing the sender lets a test reply to the activity's socket, whose port the test never
        // chose.
        client = packet.getSocketAddress();
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** Takes what is still on its way and says how much came within 300 ms. */
    private int drain() throws Exception {
        // The short timeout ends the loop 300 ms after the last packet; the usual 5000 ms is
        // restored before returning.
        server.setSoTimeout(300);
        int count = 0;
        try {
            while (true) {
                receive();
                count++;
            }
        } catch (SocketTimeoutException e) {
            server.setSoTimeout(5000);
            return count;
        }
    }

    private void joinRoom(long playerId) throws Exception {
        activity.InitUDPAudio("1", true, 0);
        // The address string is host:port|playerId, and the id 42 then heads every outgoing
        // packet.
        activity.SetUDPIP("127.0.0.1:" + server.getLocalPort() + "|" + playerId, false);
        activity.RegisterMic("5|1|0");
        // "5|1|0" gives 17 bytes: the opcode, the player id as a long, then 5 and 1 as ints; a
        // zero third value adds no field.
        assertArrayEquals(le(17, P2PManager.RegisterMic).putLong(playerId).putInt(5).putInt(1).array(), receive());
        assertTrue(AudioManager.getInstance().isRegisterMic);
    }

    @Test
    public void roomPacketsReachTheVoiceServer() throws Exception {
        joinRoom(42);
        // A second call with different arguments leaves the open audio process as it was.
        activity.InitUDPAudio("0", false, 1);
        assertTrue("only the first InitUDPAudio counts", AudioManager.getInstance().isOpenAudioProcess);

        // the server relays another player's voice: dropped while the game is paused, played after
        List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
        // The list is synchronized so the test thread can poll it while audio writes add to it.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        controller.pause();
        // A voice packet is 1 + 8 + payload bytes: the opcode, sender id 99, then the audio bytes
        // 1 and 2, which must be dropped while paused.
        server.send(new DatagramPacket(le(11, P2PManager.MESSAGE_VOICE).putLong(99).put((byte) 1).put((byte) 2).array(), 11, client));
        // The pause gives the activity time to receive and drop the first packet before resume, so
        // "exactly one played" can tell the two packets apart.
        Thread.sleep(1000);
        controller.resume();
        server.send(new DatagramPacket(le(11, P2PManager.MESSAGE_VOICE).putLong(99).put((byte) 3).put((byte) 4).array(), 11, client));
        // Polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && played.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, played.size());
        // Only the payload after the 9-byte header reaches the track.
        assertArrayEquals(new byte[] {3, 4}, played.get(0));

        // A nonzero third value adds a long, giving 1 + 8 + 4 + 4 + 8 = 25 bytes.
        activity.RegisterMic("5|1|9000000001");
        assertArrayEquals(le(25, P2PManager.RegisterMic).putLong(42).putInt(5).putInt(1).putLong(9000000001L).array(), receive());
        // Both shield calls carry the two ids from "7|8" as longs: 1 + 8 + 8 = 17 bytes.
        activity.ShieldSpeakMic("7|8");
        assertArrayEquals(le(17, P2PManager.MESSAGE_SHIELD_VOIVE).putLong(7).putLong(8).array(), receive());
        activity.BackShieldSpeakMic("7|8");
        assertArrayEquals(le(17, P2PManager.MESSAGE_BACK_SHIELD_VOIVE).putLong(7).putLong(8).array(), receive());

        // a new server address with a fresh socket and player id
        activity.SetUDPIP("127.0.0.1:" + server.getLocalPort() + "|43", true);
        // After the reset, DegisterMic sends 1 + 8 + 4 = 13 bytes with the new id 43, so the
        // header id comes from the latest SetUDPIP.
        activity.DegisterMic("5");
        assertArrayEquals(le(13, P2PManager.DegisterMic).putLong(43).putInt(5).array(), receive());
        assertFalse(AudioManager.getInstance().isRegisterMic);
    }

    @Test
    public void micSendsWhileLiveOrSpeakingAndARefusalIsExplained() throws Exception {
        joinRoom(42);
        // Without RECORD_AUDIO, StartMicRecoder asks for it under request code 6, and a denial is
        // explained in an alert dialog.
        activity.StartMicRecoder();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, asked.requestCode);
        activity.onRequestPermissionsResult(6, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("麦克风权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every read fills the buffer with 7s and blocks 20 ms, giving a steady stream of frames;
        // an interrupt makes the read return 0.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        activity.StartLive();
        activity.StartMicRecoder();
        byte[] voice = receive();
        // Each frame is a 9-byte header, the opcode and player id 42, followed by 320 bytes of
        // audio.
        assertEquals(9 + 320, voice.length);
        assertArrayEquals(le(9, P2PManager.MESSAGE_VOICE).putLong(42).array(), Arrays.copyOf(voice, 9));

        activity.StopLive();
        // The first drain takes in frames already on their way when StopLive returned, and only
        // the second one must be empty.
        drain();
        assertEquals("silent while neither live nor speaking", 0, drain());
        // A speak notice alone is enough to send frames again.
        activity.NoticeStartSpeak();
        assertEquals(P2PManager.MESSAGE_VOICE, receive()[0]);
        activity.NoticeStopSpeak();
        activity.StopMicRecoder();
        // After NoticeStopSpeak and StopMicRecoder, nothing more arrives once the in-flight frames
        // are drained.
        drain();
        assertEquals(0, drain());
    }

    @Test
    public void micThatGivesNothingTipsTheGameOnlyWhenChecked() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A source whose reads always return 0 bytes is a mic that records nothing.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return 0;
            }
        });
        // With checking off, 200 ms of empty reads tell the game nothing.
        activity.SetCheckMicOpen("0");
        activity.StartMicRecoder();
        Thread.sleep(200);
        activity.StopMicRecoder();
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        // With checking on, the same mic makes the activity send CheckOpenMicTip with an empty
        // argument within 5 s.
        activity.SetCheckMicOpen("1");
        activity.StartMicRecoder();
        assertEquals("", awaitSent("CheckOpenMicTip", 5000)[2]);
    }

    @Test
    public void recordingAfterTheGrantReachesTheGameAndPlays() throws Exception {
        File clip = new File(activity.getFilesDir(), "voice/clip.amr");
        // StartRecording asks for RECORD_AUDIO under request code 5, and recording goes on only
        // after the granted result arrives.
        activity.StartRecording(30, clip.getPath());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(5, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // the encoder writes the clip (Robolectric's MediaRecorder writes nothing)
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // StopRecording finds this 15000-byte file at the clip path and tells the game
            // path|10.
            out.write(new byte[15000]);
        }
        activity.StopRecording();
        assertEquals(clip.getPath() + "|10", awaitSent("RecordOver", 5000)[2]);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener captures the shadow of the player that PlayVoice builds, so its
        // state can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registering a 2000 ms duration with no preparation delay lets the shadow player prepare
        // and start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        activity.PlayVoice(clip.getPath());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        activity.StopVoice();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void recordingWithNoClipWrittenShowsTheError() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Permission is granted up front, and nothing is ever written at this path.
        activity.StartRecording(30, new File(activity.getFilesDir(), "voice/none.amr").getPath());
        activity.StopRecording();
        // Running the main looper's pending work lets the toast be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error:录制的音频文件不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
