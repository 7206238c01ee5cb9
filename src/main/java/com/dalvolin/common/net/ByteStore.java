/*
 * Saves and loads whole byte arrays as named files inside a StorageFile; saving null deletes the
 * named file instead of writing anything.
 */
package com.dalvolin.common.net;

import com.dalvolin.common.IoUtils;
import com.dalvolin.common.storage.StorageFile;

import java.io.IOException;
import java.io.OutputStream;

public class ByteStore {

    private final StorageFile storage;

    public ByteStore(StorageFile storage) {
        this.storage = storage;
    }

    public void save(String fileName, byte[] value) throws IOException {
        StorageFile file = storage.getFile(fileName);
        if (value == null) {
            file.delete();
            return;
        }
        // The stream is closed in finally so a failed write still releases it.
        OutputStream out = file.openOutputStream();
        try {
            out.write(value);
        } finally {
            IoUtils.close(out);
        }
    }

    public byte[] load(String fileName) throws IOException {
        StorageFile file = this.storage.getFile(fileName);
        return file.readAll();
    }
}
