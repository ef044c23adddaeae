/*
 * Keeps one active popup, tracked by numeric priority level in static state: sLevel is the current
 * level and sPopupMap weakly references its popup. Callers check canShow; addCache cancels the
 * current popup before recording the new one, and removeCache clears the slot on dismissal.
 */
package com.leaf.catchdolls.popup;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class PopupManager {
    public static final int POPUP_AD = 1;
    public static final int POPUP_UPGRADE = 5;
    private static int sLevel;
    private static SparseArray<WeakReference<Cancelable>> sPopupMap = new SparseArray<>();

    public static boolean canShow(int level) {
        // Level 0 means nothing is shown, so any level passes; otherwise only equal or higher
        // levels do, e.g. POPUP_UPGRADE (5) over POPUP_AD (1).
        return sLevel == 0 || level >= sLevel;
    }

    public static void addCache(int level, WeakReference<Cancelable> cancelable) {
        if (sLevel > 0) {
            dismissPopup(sLevel);
        }
        sPopupMap.put(level, cancelable);
        sLevel = level;
    }

    public static void removeCache(int level, Cancelable cancelable) {
        // Only the popup cached under the level frees it, so dismissing an already-replaced popup,
        // even one of the same level, leaves the newer one in place.
        WeakReference<Cancelable> reference = sPopupMap.get(level);
        if (reference == null || reference.get() != cancelable) {
            return;
        }
        sPopupMap.remove(level);
        if (sLevel == level) {
            sLevel = 0;
        }
    }

    private static void dismissPopup(int level) {
        WeakReference<Cancelable> reference = sPopupMap.get(level);
        if (reference != null && reference.get() != null) {
            reference.get().cancel();
        }
        sPopupMap.remove(level);
    }

    public interface Cancelable {
        void cancel();
    }
}
