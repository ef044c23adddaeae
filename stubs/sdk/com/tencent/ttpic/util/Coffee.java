/* Stand-in for Tencent ttpic's Coffee (not served by any registry): the material decryptor; it decrypts nothing and returns its input. */
package com.tencent.ttpic.util;

public final class Coffee {

    private Coffee() {
    }

    public static byte[] drink(byte[] data) {
        return data;
    }
}
