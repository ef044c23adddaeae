/*
 * Stores arbitrary objects in the app_objects preferences file by Java-serializing them and saving
 * the bytes as Base64 text. set writes or removes a key, and getObject reads it back and casts it
 * to the requested class. Both reach the preferences through MyApp's instance.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.leaf.catchdolls.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以序列化对象保存数据; 保存null即删除
 */
public final class PreferenceUtil {

    private static SharedPreferences prefs() {
        return MyApp.getInstance().getSharedPreferences("app_objects", Context.MODE_PRIVATE);
    }

    public static void set(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing flushes the object stream's buffered data into bytes before toByteArray
            // reads it.
            out.close();
            prefs().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // Any failure, such as a value that is not Serializable, surfaces as an
            // IllegalArgumentException that names the key and carries the cause.
            throw new IllegalArgumentException("cannot store " + key, e);
        }
    }

    public static <T> T getObject(String key, Class<T> cls) {
        String text = prefs().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            // Bad Base64, a class that can no longer be read, or a stored object that is not a cls
            // all end in the catch below and give null, as a missing key does.
            return cls.cast(in.readObject());
        } catch (Exception e) {
            return null;
        }
    }
}
