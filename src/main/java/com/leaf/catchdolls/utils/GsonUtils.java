/*
 * Wraps one shared Gson instance so that JSON parse failures yield null instead of an exception.
 */
package com.leaf.catchdolls.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class GsonUtils {

    private static final Gson GSON = new Gson();

    /** 解析失败时返回null */
    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Gson also returns null for a null or empty input string, so callers must null-check
            // in either case.
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
