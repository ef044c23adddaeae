/*
 * Runs camera frames through an optional filter and pendant stage. The constructor loads the
 * native library once per process and, only if that works, builds the filter, pendant and render
 * helpers and initializes the renderer. setFilter and setPendant then configure the helpers, and
 * effectProcess picks a base filter and hands the frame, pendant list and ordering flag to the
 * renderer. destroy releases everything, after which effectProcess passes frames through
 * unchanged.
 */
package com.tencent.av.extra.effect.process;

import android.content.Context;
import android.util.Log;

import com.tencent.av.extra.effect.filter.qqavimage.QQAVImageFilter;
import com.tencent.ttpic.util.FilterUtils;

import java.lang.ref.WeakReference;

/**
 * Wraps the optional effect pipeline; when the "qav_effect" library fails to load, every tool
 * stays null and effectProcess returns input frames unchanged.
 */
public class EffectController {
    static {
        // Runs once when the class is loaded, before any constructor or static native call.
        FilterUtils.checkLibraryInit();
    }

    /**
     * Static, so a successful load is shared by every controller; after a failure, each new
     * controller retries the load.
     */
    private static boolean mIsSoLoaded = false;
    private static final String TAG = "EffectController";

    private boolean isInitial = false;

    private WeakReference<Context> mContextReference;
    private EffectFilterTools mFilterTools;
    private EffectPendantTools mPendantTools;
    private FilterRenderProcess mFilterRenderProcess;

    public EffectController(Context context) {
        mContextReference = new WeakReference<Context>(context);
        loadSo();
        if (mIsSoLoaded) {
            mFilterTools = new EffectFilterTools(context);
            mPendantTools = new EffectPendantTools(context);
            mFilterRenderProcess = new FilterRenderProcess(context);
            initial();
        }
    }

    public EffectFrame effectProcess(EffectFrame inFrame) {
        // The do/while(false) lets each failed check break out to the pass-through return below
        // instead of nesting the main path.
        do {
            if (inFrame == null || inFrame.frameData == null) {
                Log.d(TAG, "inFrame is null");
                break;
            }
            if (mFilterRenderProcess == null) {
                Log.e(TAG, "mFilterRenderProcess is null");
                break;
            }
            if (mPendantTools == null || mFilterTools == null) {
                Log.e(TAG, "mPendantTools or mFilterTools is null");
                break;
            }

            // A filter supplied by the current pendant's config wins; the one chosen through
            // setFilter is used only when the pendant has none.
            QQAVImageFilter baseFilter = mPendantTools.getAdditionFilter();
            if (baseFilter == null) {
                baseFilter = mFilterTools.getFilter();
            }
            return mFilterRenderProcess.process(inFrame, baseFilter, mPendantTools.getPendantList(),
                    mPendantTools.getProcessFirst());
        } while (false);

        return inFrame;
    }

    private void initial() {
        if (isInitial) {
            return;
        }
        isInitial = true;
        if (mFilterRenderProcess != null) {
            mFilterRenderProcess.initial();
        }
    }

    public void destroy() {
        // There is nothing to release when the library never loaded, since initial was then never
        // called. After a destroy, the null helpers make setFilter and setPendant do nothing.
        if (!isInitial) {
            return;
        }
        if (mFilterTools != null) {
            mFilterTools.destroy();
        }
        mFilterTools = null;

        if (mPendantTools != null) {
            mPendantTools.destroy();
        }
        mPendantTools = null;

        if (mFilterRenderProcess != null) {
            mFilterRenderProcess.clear();
        }
        mFilterRenderProcess = null;

        mContextReference = null;
        isInitial = false;
    }

    public void setFilter(String folderPath) {
        if (mFilterTools != null) {
            mFilterTools.setFilter(folderPath);
        }
    }

    public void setPendant(String pendantPath) {
        if (mPendantTools != null) {
            mPendantTools.setPendant(pendantPath);
        }
    }

    private static void loadSo() {
        if (!mIsSoLoaded) {
            try {
                System.loadLibrary("qav_effect");
                mIsSoLoaded = true;
            } catch (UnsatisfiedLinkError | Exception e) {
                mIsSoLoaded = false;
                Log.d(TAG, "loadSo fail:" + e);
            }
        }
    }

    /**
     * Requires the native library to be loaded; calling either native method otherwise throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeScalePlane(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth,
            int dstHeight);

    public static native void nativeRotatePlane(byte[] src, byte[] dst, int srcWidth, int srcHeight, int degree);
}
