/*
 * Null-tolerant emptiness check: a null collection counts as empty.
 */
package com.leaf.catchdolls.utils;

import java.util.Collection;

public final class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
