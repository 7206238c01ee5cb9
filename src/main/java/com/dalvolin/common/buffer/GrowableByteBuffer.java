/*
 * Accumulates bytes read from an InputStream in an array that grows on demand; size counts the
 * valid prefix of data, and toByteArray returns an exact-length copy of that prefix.
 */
package com.dalvolin.common.buffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 可变长的 byte[]
 */
public class GrowableByteBuffer {

    private byte[] data;
    private int size;

    public GrowableByteBuffer(int initSize) {
        this.data = new byte[initSize];
    }

    public int readFrom(InputStream in, int maxReadSize) throws IOException {
        int spare = this.data.length - this.size;
        // Grows only if the free tail can't take maxReadSize, by the larger of half the length and
        // the shortfall, e.g. length 8, size 6, max 4 gives shortfall 2, delta 4, new length 12.
        int deltaSize = maxReadSize - spare;
        if (deltaSize > 0) {
            // 需要扩充 this.data的容量
            int delta = Math.max(this.data.length / 2, deltaSize);
            byte[] newBuf = new byte[this.data.length + delta];
            System.arraycopy(this.data, 0, newBuf, 0, this.size);
            this.data = newBuf;
        }
        int n = in.read(this.data, this.size, maxReadSize);
        // End of stream (-1) or a zero count leaves size unchanged.
        if (n > 0) {
            this.size += n;
        }
        return n;
    }

    public byte[] toByteArray() {
        byte[] r = new byte[this.size];
        if (this.size > 0) {
            System.arraycopy(this.data, 0, r, 0, this.size);
        }
        return r;
    }
}
