/*
 * Writes raw image bytes to a file in an "opensdk/av_image_data/" folder under external storage.
 * writeImageDataToFile works out the expected byte count from the format and dimensions, returns
 * without writing when the buffer is shorter, and otherwise writes exactly that many bytes to a
 * file whose name carries the name, type and size.
 */
package com.tencent.av.extra.effect.utils;

import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class VideoUtils {

    /**
     * Evaluated once when the class loads, from the external storage path at that moment.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/opensdk/";
    public static final String AV_FOLDER = SDCARD_PATH + "av_image_data/";

    public static final String IMAGE_TYPE_YUV = "yuv";
    public static final String IMAGE_TYPE_RGB = "rgb";
    public static final String IMAGE_TYPE_RGBA = "rgba";
    public static void writeImageDataToFile(String type,byte[] buf, int shot_width, int shot_height,String fileName) {
        // 写文件
        int destSize = buf.length;
        // An unrecognized type keeps destSize at buf.length, so the whole buffer is written.
        if (type.equals(IMAGE_TYPE_YUV)) {
            // Uses 1.5 bytes per pixel, for example 640x480 gives 460,800 bytes.
            destSize = shot_width * shot_height * 3 / 2;
        } else if (type.equals(IMAGE_TYPE_RGB)) {
            destSize = shot_width * shot_height * 3;
        }else if (type.equals(IMAGE_TYPE_RGBA)) {
            destSize = shot_width * shot_height * 4;
        }

        // A buffer that is too short is skipped silently and no file is created.
        if (buf.length < destSize) {
            return;
        }

        File imageFolder = new File(AV_FOLDER);
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }

        try {
            // For example, fileName "frame" with RGBA at 640x480 produces
            // "frame_rgba_640_480.dat"; an existing file with that name is overwritten.
            String imageName = AV_FOLDER + fileName +"_"+type +"_"+ shot_width + "_" + shot_height + ".dat";
            // try-with-resources closes the stream, and the outer catch swallows any I/O error, so
            // a failed write goes unreported.
            try (DataOutputStream output = new DataOutputStream(
                    new FileOutputStream(imageName))) {
                output.write(buf, 0, destSize);
            }
        } catch (Exception ex) {

        }
    }

}
