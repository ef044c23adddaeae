/*
 * Bitmap helpers: decoding a file downsampled to fit a target size or the screen, drawing one
 * bitmap near the bottom centre of another, building a share image from a chosen background and a
 * QR code of the configured download URL, and scaling a bitmap to exact dimensions. File decoding
 * takes two passes: bounds first, then pixels at the sample size computed from them.
 */
package com.leaf.catchdolls.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.leaf.catchdolls.R;
import com.leaf.catchdolls.context.AppCookie;

import java.io.File;

public final class ImageUtil {

    public static Bitmap decodeFile(Context context, File file) {
        // Zero targets make computeSampleSize fit each side to the screen instead.
        return decodeFile(context, file, 0, 0);
    }

    public static Bitmap decodeFile(Context context, File file, int maxWidth, int maxHeight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return decodeFile(file, maxWidth, maxHeight, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * @param file   图片文件
     * @param mw     需要生成图片的宽度
     * @param mh     需要生成图片的高度
     * @param width  当前屏幕宽度
     * @param height 当前屏幕高度
     */
    public static Bitmap decodeFile(File file, int mw, int mh, int width, int height) {
        Bitmap src = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass fills only outWidth and outHeight; no pixel memory is allocated.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, mw, mh, width, height);
            options.inJustDecodeBounds = false;
            src = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
        }
        // Any exception yields null, as does a file BitmapFactory cannot decode.
        return src;
    }

    /**
     * Each side's ratio is its target (or the screen size when the target is not positive) over
     * the source size, capped at 1, and the inverse of the smaller ratio, rounded up, is the
     * sample size; e.g. 4000x3000 on a 1080x1920 screen gives ratios 0.27 and 0.64, so 1/0.27 ≈
     * 3.7 becomes 4.
     */
    private static int computeSampleSize(int outWidth, int outHeight, int mw, int mh, int width, int height) {
        float wh = 1;
        float hh = 1;
        float wq = 1;
        float wh1; // 宽度压缩比例
        float hh1; // 高度压缩比例

        if (mw <= 0) {
            if (outWidth > width) {
                wh1 = width / (float) (outWidth);
            } else {
                wh1 = 1;
            }
        } else {
            if (outWidth > mw) {
                wh1 = mw / (float) (outWidth);
            } else {
                wh1 = 1;
            }
        }
        if (mh <= 0) {
            if (outHeight > height) {
                hh1 = height / (float) (outHeight);
            } else {
                hh1 = 1;
            }
        } else {
            if (outHeight > mh) {
                hh1 = mh / (float) (outHeight);
            } else {
                hh1 = 1;
            }
        }
        wq = wh1 < hh1 ? wh1 : hh1;
        wh = 1.0f / wq;
        hh = 1.0f / (hh1 < wh1 ? hh1 : wh1);
        return (int) Math.ceil(wh < hh ? hh : wh);
    }

    /**
     * 将两张图片合二为一
     */
    public static Bitmap mergeBitmap(Bitmap src, Bitmap other) {
        // The result takes src's size and config, so parts of other beyond src's edges are
        // clipped.
        Bitmap temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(temp);
        canvas.drawBitmap(src, new Matrix(), null);

        // other is centred horizontally with its top 1.8 of its heights above src's bottom,
        // leaving 0.8 of its height below it; e.g. src 1080 tall and other 200 gives top 720.
        int left = src.getWidth() / 2 - other.getWidth() / 2;
        int top = src.getHeight() - (int)(1.8 * other.getHeight());
        canvas.drawBitmap(other, left, top , null);
        return temp;
    }

    public static Bitmap getShareBitMap(int index, Context context) {
        int size = AndroidUtil.dip2px(120);
        Bitmap qrCode = QRCode.createQRCode(AppCookie.getConfig().AndroidDownloadUrl, size);
        Bitmap background;
        // Any index other than 1 or 3 uses ad_download_2.
        if (index == 1) {
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.ad_download_1);
        } else if (index == 3) {
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_logo);
        } else {
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.ad_download_2);
        }
        return mergeBitmap(background, qrCode);
    }

    /***
     * 按目标宽高缩放图片
     *
     * @param origin    原图
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */
    public static Bitmap getZoomImage(Bitmap origin, double newWidth, double newHeight) {
        if (origin == null) {
            return null;
        }
        if (origin.isRecycled()) {
            return null;
        }
        if (newWidth <= 0 || newHeight <= 0) {
            return null;
        }

        float width = origin.getWidth();
        float height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are per axis, so the aspect ratio follows the targets; e.g. 200x100 to
        // 100x100 halves only the width. Filtering is on for smoother scaling.
        matrix.postScale((float) newWidth / width, (float) newHeight / height); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);
    }
}
