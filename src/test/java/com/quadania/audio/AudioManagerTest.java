package com.quadania.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quadania.audio.net.P2PManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {

    private static byte[] packet(byte op, long id, byte... pcm) {
        ByteBuffer buf = ByteBuffer.allocate(9 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        return buf.put(op).putLong(id).put(pcm).array();
    }

    @Test
    public void sendsTheMicInARoomAndPlaysTheRoomUnlessPaused() throws Exception {
        // the voice server
        DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        // the microphone hears 7s, 20 ms at a time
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
        List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));

        // as InitUDPAudio("0", true, 0), SetUDPIP("127.0.0.1:<port>|42", false), RegisterMic, StartLive
        P2PManager p2p = P2PManager.getInstance();
        p2p.isAutoPort = true;
        p2p.InitSocket();
        p2p.InitNet("127.0.0.1", server.getLocalPort());
        AudioManager audio = AudioManager.getInstance();
        audio.playerID = 42;
        audio.startListen();
        byte[] register = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN)
                .put(P2PManager.RegisterMic).putLong(42).putInt(5).putInt(1).array();
        p2p.SendMsg(register, 17);
        audio.isRegisterMic = true;
        audio.isLiving = true;
        audio.startRecord();
        try {
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            server.receive(got);
            assertArrayEquals(register, Arrays.copyOf(got.getData(), got.getLength()));
            server.receive(got);
            assertEquals(9 + 320, got.getLength());
            byte[] pcm = new byte[320];
            Arrays.fill(pcm, (byte) 7);
            assertArrayEquals(packet(P2PManager.MESSAGE_VOICE, 42, pcm), Arrays.copyOf(got.getData(), got.getLength()));

            // the server relays another player's voice: dropped while paused, played after
            audio.isPausePlay = true;
            byte[] first = packet(P2PManager.MESSAGE_VOICE, 99, (byte) 1, (byte) 2);
            server.send(new DatagramPacket(first, first.length, got.getSocketAddress()));
            Thread.sleep(1000);
            audio.isPausePlay = false;
            byte[] second = packet(P2PManager.MESSAGE_VOICE, 99, (byte) 3, (byte) 4);
            server.send(new DatagramPacket(second, second.length, got.getSocketAddress()));
            for (int i = 0; i < 100 && played.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, played.size());
            assertArrayEquals(new byte[] {3, 4}, played.get(0));
        } finally {
            audio.stopRecord();
            audio.stopListen();
            server.close();
        }
    }
}
