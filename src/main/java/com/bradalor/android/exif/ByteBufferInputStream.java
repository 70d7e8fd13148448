/*
 * Reads the remaining bytes of a ByteBuffer as an InputStream, advancing the buffer's position as
 * it goes.
 */
package com.bradalor.android.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {

    private final ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    public int read() {
        // Masking with 0xFF returns a byte of 0xFF as 255 instead of -1, the end-of-stream value.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xFF;
    }

    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        // Reads fewer bytes than asked when fewer are left.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
