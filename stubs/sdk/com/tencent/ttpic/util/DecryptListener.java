/* Stand-in for Tencent ttpic's DecryptListener (not served by any registry): decrypts an effect material file. */
package com.tencent.ttpic.util;

public interface DecryptListener {

    byte[] decrypt(byte[] data);
}
