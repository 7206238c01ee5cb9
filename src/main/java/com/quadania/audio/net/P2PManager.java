/*
 * Keeps one UDP socket, with a 200 ms receive timeout, and one server address, and either can be
 * replaced at any time. Senders and the receive loop read each once per call, so a swap takes
 * effect on the next packet. InitSocket must run before anything is sent or received, and InitNet
 * before sending.
 */
package com.quadania.audio.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * 语音服务器的 UDP 通道：本地绑定一个端口，包发往 InitNet 给出的服务器。
 * 每个包的第一个字节是操作码，整数为小端序。
 */
public class P2PManager {
    private static final String TAG = "P2PManager";

    // 操作码
    public static final byte RegisterMic = 1;                // [op][playerID:8][房间:4][座位:4]([uid:8])
    public static final byte DegisterMic = 2;                // [op][playerID:8][房间:4]
    public static final byte MESSAGE_VOICE = 3;              // [op][说话人 playerID:8][PCM 16 位 8 kHz 单声道]
    public static final byte MESSAGE_SHIELD_VOIVE = 4;       // [op][id1:8][id2:8]
    public static final byte MESSAGE_BACK_SHIELD_VOIVE = 5;  // [op][id1:8][id2:8]

    // 等待一个包的最长时间，收包线程借此查看是否该停下
    private static final int RECEIVE_TIMEOUT_MS = 200;

    private static P2PManager instance;

    /**
     * Local port used when isAutoPort is false.
     */
    public int myPort;
    public boolean isAutoPort;

    private volatile DatagramSocket socket;
    private volatile InetSocketAddress server;

    public static synchronized P2PManager getInstance() {
        if (instance == null) {
            instance = new P2PManager();
        }
        return instance;
    }

    // 重新绑定本地端口：isAutoPort 时由系统分配，否则用 myPort
    public synchronized void InitSocket() {
        // Closing the old socket first frees its port for rebinding and wakes a thread blocked in
        // receive on it.
        if (socket != null) {
            socket.close();
        }
        try {
            // Port 0 asks the system for any free port.
            DatagramSocket s = new DatagramSocket(isAutoPort ? 0 : myPort);
            s.setSoTimeout(RECEIVE_TIMEOUT_MS);
            socket = s;
        } catch (SocketException e) {
            Log.e(TAG, "InitSocket: " + e);
            // After a failed bind the channel stays unusable: SendMsg logs and drops, and Receive
            // sleeps and returns 0.
            socket = null;
        }
    }

    public void InitNet(String ip, int port) {
        server = new InetSocketAddress(ip, port);
    }

    public void SendMsg(byte[] data, int len) {
        // Both volatile fields are copied once, so a concurrent InitSocket or InitNet cannot
        // change them mid-send.
        DatagramSocket s = socket;
        InetSocketAddress to = server;
        if (s == null || to == null) {
            Log.e(TAG, "SendMsg: socket or server not set");
            return;
        }
        try {
            // Only the first len bytes of data are sent, so a reused larger buffer works.
            s.send(new DatagramPacket(data, len, to));
        } catch (IOException e) {
            Log.e(TAG, "SendMsg: " + e);
        }
    }

    /**
     * 收一个包到 buf，返回其长度；RECEIVE_TIMEOUT_MS 内没有包（或还没有端口）时返回 0。
     */
    public int Receive(byte[] buf) {
        DatagramSocket s = socket;
        try {
            if (s == null) {
                // Sleeping keeps a receive loop from spinning while no socket exists.
                Thread.sleep(RECEIVE_TIMEOUT_MS);
                return 0;
            }
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            s.receive(packet);
            return packet.getLength();
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException | InterruptedException e) {
            // InitSocket 换了端口时旧的被关闭，下一次读新的
            return 0;
        }
    }
}
