/*
 * Checks PopupManager's level rules for dialog fragments under Robolectric. Each popup is
 * registered in PopupManager's cache by level through a weak reference, and canShow tells whether
 * a level may appear. Showing a popup of higher or equal level removes the one already shown. The
 * show helper registers, shows, then idles the main looper so the fragment transaction has
 * committed before the assertions. Each test ends by dismissing the popup still showing.
 */
package com.leaf.catchdolls.popup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    /**
     * Minimal concrete subclass, so the tests can create PopupBaseFragment instances at any level.
     */
    public static class Popup extends PopupBaseFragment {
        public Popup(int level) {
            super(level);
        }
    }

    private static Popup show(FragmentActivity activity, int level) {
        Popup popup = new Popup(level);
        // Held through a weak reference, so the cache does not keep a dismissed fragment alive.
        PopupManager.addCache(level, new WeakReference<PopupManager.Cancelable>(popup));
        popup.show(activity.getSupportFragmentManager(), "popup" + level);
        // DialogFragment.show commits its transaction asynchronously; idling runs the commit so
        // the dialog exists when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void higherPopupReplacesLowerAndBlocksIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(PopupManager.canShow(PopupManager.POPUP_AD));
        Popup ad = show(activity, PopupManager.POPUP_AD);
        assertTrue(ad.getDialog().isShowing());

        assertTrue(PopupManager.canShow(PopupManager.POPUP_UPGRADE));
        Popup upgrade = show(activity, PopupManager.POPUP_UPGRADE);
        assertFalse(ad.isAdded());
        assertTrue(upgrade.getDialog().isShowing());
        // the cancelled lower popup's dismissal leaves the higher one registered
        assertFalse(PopupManager.canShow(PopupManager.POPUP_AD));

        upgrade.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the upgrade popup is dismissed, the lower level may show again.
        assertTrue(PopupManager.canShow(PopupManager.POPUP_AD));
    }

    @Test
    public void popupReplacedByOneOfItsLevelLeavesTheNewOneRegistered() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Popup first = show(activity, PopupManager.POPUP_UPGRADE);
        Popup second = show(activity, PopupManager.POPUP_UPGRADE);
        assertFalse(first.isAdded());
        // The second upgrade popup stays registered even though the first was cancelled, so a
        // lower level is still blocked.
        assertFalse(PopupManager.canShow(PopupManager.POPUP_AD));
        second.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupCancelledBeforeAttachIsDismissedOnAttach() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Popup ad = new Popup(PopupManager.POPUP_AD);
        PopupManager.addCache(PopupManager.POPUP_AD, new WeakReference<PopupManager.Cancelable>(ad));
        // Shown without idling, so the ad is cancelled while its commit is still pending; it must
        // still end up removed.
        ad.show(activity.getSupportFragmentManager(), "ad");
        Popup upgrade = show(activity, PopupManager.POPUP_UPGRADE);

        assertFalse(ad.isAdded());
        assertTrue(upgrade.getDialog().isShowing());
        upgrade.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
