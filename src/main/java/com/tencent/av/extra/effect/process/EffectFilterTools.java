/*
 * Loads a color filter from a folder: setFilter reads the folder's config, createFilter reads the
 * shader file it names and wraps it in a QQAVImageFilter, and getFilter gives the current one to
 * the renderer. Any read or parse failure leaves no filter. Because replacing a filter destroys
 * the old one's GL objects, setFilter and destroy belong on the GL thread.
 */
package com.tencent.av.extra.effect.process;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.av.extra.effect.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 持有当前的颜色滤镜。滤镜目录与挂件一样有config.json, 其"filter"对象的"shader"为目录下片元着色器的文件名
 */
public class EffectFilterTools {
    private static final String TAG = "EffectFilterTools";

    private static final String CONFIG_FILE = "config.json";
    private static final String PARAM_FILTER = "filter";
    private static final String PARAM_SHADER = "shader";

    /**
     * A weak reference, so holding the tools does not keep the context alive; once it is
     * collected, setFilter only clears.
     */
    private WeakReference<Context> mContextReference;
    private QQAVImageFilter mFilter;

    public EffectFilterTools(Context context) {
        mContextReference = new WeakReference<Context>(context);
    }

    public QQAVImageFilter getFilter() {
        return mFilter;
    }

    /** 空路径去掉滤镜 */
    public void setFilter(String folderPath) {
        // The old filter is destroyed first, so a bad path or config leaves no filter rather than
        // the previous one.
        destroyFilter();
        Context context = mContextReference != null ? mContextReference.get() : null;
        if (TextUtils.isEmpty(folderPath) || context == null) {
            return;
        }
        String config = Utils.convertStreamToString(
                Utils.getInputStreamFromPath(context, folderPath + File.separator + CONFIG_FILE));
        // A null config read leaves no filter.
        if (config == null) {
            return;
        }
        try {
            // getJSONObject throws when the config has no filter object; the catch below then
            // leaves no filter.
            mFilter = createFilter(context, new JSONObject(config).getJSONObject(PARAM_FILTER), folderPath);
        } catch (JSONException e) {
            Log.e(TAG, "parse filter config:" + e);
        }
    }

    public void destroy() {
        destroyFilter();
        // After destroy, setFilter finds no context and only clears the current filter.
        mContextReference = null;
    }

    private void destroyFilter() {
        if (mFilter != null) {
            mFilter.destroy();
        }
        mFilter = null;
    }

    /** 读basePath下filterJson指定的着色器; 没有或读不到时返回null */
    public static QQAVImageFilter createFilter(Context context, JSONObject filterJson, String basePath) {
        // A missing shader key gives optString's empty result, which isEmpty catches, so
        // createFilter returns null.
        String shaderFile = filterJson.optString(PARAM_SHADER);
        if (TextUtils.isEmpty(shaderFile)) {
            return null;
        }
        String shader = Utils.convertStreamToString(
                Utils.getInputStreamFromPath(context, basePath + File.separator + shaderFile));
        // Only the source is read here; it is compiled later, on the filter's first draw.
        return shader == null ? null : new QQAVImageFilter(shader);
    }
}
