/*
 * A ByteArrayOutputStream whose backing array is taken from a ByteArrayPool and given back on
 * close, so repeated use reuses memory.
 */
package com.leaf.catchdolls.utils;

import java.io.ByteArrayOutputStream;

/**
 * 从ByteArrayPool取缓冲区的ByteArrayOutputStream, close时归还
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private static final int DEFAULT_SIZE = 256;

    private final ByteArrayPool mPool;

    /** size只是初始大小的提示, 可为-1(长度未知) */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        // At least 256 bytes are requested, so a size of -1 or any smaller value still gets a
        // usable buffer.
        buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        // Growth doubles the needed size. With count 200 and len 100 on a 256-byte buffer, a
        // 600-byte array comes from the pool, the 200 bytes are copied over, and the old array is
        // returned.
        if (count + len > buf.length) {
            byte[] newBuf = mPool.getBuf((count + len) * 2);
            System.arraycopy(buf, 0, newBuf, 0, count);
            mPool.returnBuf(buf);
            buf = newBuf;
        }
        super.write(buffer, offset, len);
    }

    @Override
    public void close() {
        mPool.returnBuf(buf);
        // Clearing buf stops this stream from using an array that another caller may now take from
        // the pool.
        buf = null;
    }
}
