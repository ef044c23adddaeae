/*
 * Recycles byte arrays so callers can reuse them instead of allocating new ones. Each returned
 * array is held in two lists at once: one sorted by length for lookup and one in return order for
 * eviction. mCurrentSize tracks the arrays' total length against the limit. Both public methods
 * are synchronized, so the two lists and the size stay consistent across threads.
 */
package com.leaf.catchdolls.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 字节数组缓存池: 归还的数组按大小保存, 总大小不超过sizeLimit, 超出时先丢弃最久未用的
 */
public class ByteArrayPool {

    private static final Comparator<byte[]> BUF_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    /**
     * Holds the oldest returned array first, and eviction removes from this head.
     */
    private final List<byte[]> mBuffersByLastUse = new LinkedList<>();
    /**
     * Sorted ascending by length, so the first fit getBuf finds is the smallest array that is
     * large enough.
     */
    private final List<byte[]> mBuffersBySize = new ArrayList<>(64);
    private final int mSizeLimit;
    private int mCurrentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    /** 取一个长度至少为len的数组, 池中没有时新建 */
    public synchronized byte[] getBuf(int len) {
        // Example: the pool holds lengths 100, 512 and 4096, and len is 300. The 512 array is
        // taken and removed from both lists.
        for (int i = 0; i < mBuffersBySize.size(); i++) {
            byte[] buf = mBuffersBySize.get(i);
            if (buf.length >= len) {
                mCurrentSize -= buf.length;
                mBuffersBySize.remove(i);
                mBuffersByLastUse.remove(buf);
                return buf;
            }
        }
        // A newly made array is not counted in mCurrentSize until it is returned.
        return new byte[len];
    }

    /** 归还数组, 超过池大小的数组不保存 */
    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffersByLastUse.add(buf);
        int pos = Collections.binarySearch(mBuffersBySize, buf, BUF_COMPARATOR);
        if (pos < 0) {
            // binarySearch gives -(insertion point)-1 when no equal length exists, and converting
            // it keeps the list sorted. An equal length inserts at the found index.
            pos = -pos - 1;
        }
        mBuffersBySize.add(pos, buf);
        mCurrentSize += buf.length;
        // Evicts the least recently returned arrays until the total fits. Because buf.length is at
        // most mSizeLimit, the loop stops before it reaches the array just added at the tail.
        while (mCurrentSize > mSizeLimit) {
            byte[] old = mBuffersByLastUse.remove(0);
            mBuffersBySize.remove(old);
            mCurrentSize -= old.length;
        }
    }
}
