/*
 * Shares a picture through ShareSDK. showShareWindow lets the user pick a target, and
 * shareToWechat and shareToWechatMoments pass the platform name to share. share renders the
 * picture with ImageUtil.getShareBitMap, writes it to a cache file with saveBitmap and hands that
 * path to the platform. The outcome is reported only through toasts. Every share uses the same
 * cache file name, so each one overwrites the last picture.
 */
package com.leaf.catchdolls.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares the app's download picture (ImageUtil.getShareBitMap) to WeChat or WeChat Moments through
 * ShareSDK. The int type picks the picture, as ImageUtil.getShareBitMap reads it.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    /**
     * Asks where to share (WeChat or Moments) and shares there.
     */
    public static void showShareWindow(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item and any other index is the second. Both
                        // choices pass type 1.
                        if (which == 0) {
                            shareToWechat(activity, 1);
                        } else {
                            shareToWechatMoments(activity, 1);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static void shareToWechat(Context context, int type) {
        share(context, Wechat.NAME, type);
    }

    public static void shareToWechatMoments(Context context, int type) {
        share(context, WechatMoments.NAME, type);
    }

    private static void share(Context context, String platformName, int type) {
        // The toasts and the listener hold the application Context rather than the caller's
        // Context, so later callbacks do not refer to an Activity.
        final Context app = context.getApplicationContext();
        String imagePath = saveBitmap(context, ImageUtil.getShareBitMap(type, context));
        // A failed save is reported at once, and no platform call is made.
        if (imagePath == null) {
            Toast.makeText(app, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        // The share is of image type, with only a local file path set as its content.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share is called, so the completion, error and cancel
        // callbacks all reach it.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                Toast.makeText(app, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable error) {
                Toast.makeText(app, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(app, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        platform.share(sp);
    }

    /**
     * Writes the picture to the cache directory and returns its path, or null if that fails.
     */
    private static String saveBitmap(Context context, Bitmap bitmap) {
        // A fixed name in the cache directory means each share replaces the previous file.
        File file = new File(context.getCacheDir(), "share.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // An exception from opening the file lands here, and the null return makes share show
            // the failure toast.
            return null;
        } finally {
            // out stays null if opening failed, leaving nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
