/*
 * Replacement for PictureSelector 2.x's entry point (small working version): picking goes through
 * the platform's picker (see PictureSelectionModel.forResult). obtainMultipleResult reads the
 * picked Uris back from the result intent: a file:// Uri is used as it is, any other Uri is copied
 * into the app's cache so that getCompressPath names a readable file.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** The app context of the last create(), for copying picked content into its cache. */
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        appContext = fragment.getActivity().getApplicationContext();
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, fragment, mimeType);
    }

    /**
     * Uris are read from the intent's ClipData or data Uri, unlike the library, which returns the
     * LocalMedia list its own gallery put in the result intent.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> picked = new ArrayList<>();
        if (data == null) {
            return picked;
        }
        ClipData clips = data.getClipData();
        if (clips != null) {
            for (int i = 0; i < clips.getItemCount(); i++) {
                addPicked(picked, clips.getItemAt(i).getUri());
            }
        } else {
            addPicked(picked, data.getData());
        }
        return picked;
    }

    private static void addPicked(List<LocalMedia> picked, Uri uri) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            picked.add(new LocalMedia(path, path));
            return;
        }
        String copy = copyToCache(uri, picked.size());
        // When no copy was made (create() never called, the cache directory unavailable, or a read
        // failure), the compress path falls back to the Uri's path, which for a content Uri is not
        // a file on disk.
        picked.add(new LocalMedia(path, copy != null ? copy : path));
    }

    private static String copyToCache(Uri uri, int index) {
        if (appContext == null) {
            return null;
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, "picked_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            out.delete();
            return null;
        }
    }
}
