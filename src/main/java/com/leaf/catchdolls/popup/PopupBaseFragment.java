/*
 * Dialog fragment bound to a PopupManager level: dismissing it frees that level's slot, and a
 * cancel that comes before the fragment is added is remembered and carried out once it attaches.
 */
package com.leaf.catchdolls.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

abstract class PopupBaseFragment extends DialogFragment implements PopupManager.Cancelable {
    private int mLevel;

    private boolean mDismissWhenAttach;

    PopupBaseFragment(int level) {
        super();
        mLevel = level;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mDismissWhenAttach) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PopupManager.removeCache(mLevel, this);
    }

    @Override
    public void cancel() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else {
            // Dismissal needs an added fragment, so the request waits for onAttach.
            mDismissWhenAttach = true;
        }
    }
}
