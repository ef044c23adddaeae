/*
 * Loads a pendant from a folder path and keeps the resulting filter list, an optional extra filter
 * and an ordering flag for the caller to read through the getters. setPendant first releases the
 * previous pendant, then reads an optional config.json for the renderFirst flag and a filter
 * description. It then parses the params material, loads its images into the shared video image
 * cache and builds the filter list. An empty path only releases. destroyPendant resets every field
 * to its default, so a missing or unreadable config leaves renderFirst true and no extra filter.
 */
package com.tencent.av.extra.effect.process;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.av.extra.effect.utils.Utils;
import com.tencent.ttpic.cache.VideoMemoryManager;
import com.tencent.ttpic.filter.VideoFilterList;
import com.tencent.ttpic.model.VideoMaterial;
import com.tencent.ttpic.util.Coffee;
import com.tencent.ttpic.util.DecryptListener;
import com.tencent.ttpic.util.VideoFilterUtil;
import com.tencent.ttpic.util.VideoTemplateParser;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EffectPendantTools {
    private static final String TAG = "EffectPendantTools";

    private static final String PARAMS_FILE_NAME = "params";
    private static final String ADDITION_CONFIG_FILE = "config.json";
    private static final String PARAM_RENDER_FIRST = "renderFirst";
    private static final String PARAM_FILTER = "filter";

    /**
     * Defaults to true and returns to true on every release or config parse failure.
     */
    private boolean mProcessFirst = true;
    private QQAVImageFilter mAdditionFilter = null;
    private VideoFilterList mPendantList = null;

    private String mPendantPath = null;

    private WeakReference<Context> mContextReference;

    public EffectPendantTools(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    public void destroy() {
        destroyPendant();
        mContextReference = null;
    }

    public void setPendant(String pendantPath) {
        // release pendant
        if (TextUtils.isEmpty(pendantPath)) {
            destroyPendant();
            return;
        }

        // equals old pendant
        if (mPendantPath != null && mPendantPath.equals(pendantPath) && mPendantList != null
                && mPendantList.isValid()) {
            return;
        }

        // update new pendant
        destroyPendant();
        // Must follow destroyPendant, which nulls the stored path.
        mPendantPath = pendantPath;

        // 解析额外的配置文件
        try {
            // If the context has been collected, the config is skipped and the defaults set by
            // destroyPendant stay in place.
            if (mContextReference != null && mContextReference.get() != null) {
                InputStream additionInputStream = Utils.getInputStreamFromPath(mContextReference.get(), mPendantPath
                        + File.separator + ADDITION_CONFIG_FILE);
                String additionParamTxt = Utils.convertStreamToString(additionInputStream);
                if (additionParamTxt != null) {
                    JSONObject configJsonObject = new JSONObject(additionParamTxt);
                    if (configJsonObject.has(PARAM_RENDER_FIRST)) {
                        mProcessFirst = configJsonObject.getBoolean(PARAM_RENDER_FIRST);
                    }
                    if (configJsonObject.has(PARAM_FILTER)) {
                        JSONObject filterJsonObject = configJsonObject.getJSONObject(PARAM_FILTER);
                        mAdditionFilter = EffectFilterTools.createFilter(mContextReference.get(), filterJsonObject,
                                mPendantPath);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as malformed JSON or a value of the wrong type, drops both
            // config values back to their defaults, but the pendant material below is still
            // loaded.
            mProcessFirst = true;
            mAdditionFilter = null;
            Log.e(TAG, "parse addition cofig:" + e);
        }

        VideoMaterial material = VideoTemplateParser.parseVideoMaterial(mPendantPath, PARAMS_FILE_NAME, false, mDecryptListener);
        VideoMemoryManager.getInstance().getVideoImageCache().loadAllImages(material);
        material.setLoadImageFromCache(true);
        mPendantList = VideoFilterUtil.createFilters(material);
        mPendantList.ApplyGLSLFilter();
    }

    public boolean getProcessFirst() {
        return mProcessFirst;
    }

    public QQAVImageFilter getAdditionFilter() {
        return mAdditionFilter;
    }

    public VideoFilterList getPendantList() {
        return mPendantList;
    }

    private void destroyPendant() {
        // Clears the singleton image cache as a whole, not just the images this pendant loaded.
        VideoMemoryManager.getInstance().getVideoImageCache().clear();
        if (mPendantList != null) {
            mPendantList.destroy();
        }
        mPendantList = null;

        mPendantPath = null;

        if (mAdditionFilter != null) {
            mAdditionFilter.destroy();
        }
        mAdditionFilter = null;
        mProcessFirst = true;
    }

    /**
     * Shared by all instances; it hands the bytes the template parser passes in to Coffee.drink
     * and returns that output.
     */
    private static final DecryptListener mDecryptListener = new DecryptListener() {
        @Override
        public byte[] decrypt(byte[] bytes) {
            return Coffee.drink(bytes);
        }
    };

}
