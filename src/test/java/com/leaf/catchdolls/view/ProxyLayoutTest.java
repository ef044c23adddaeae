/*
 * Checks under Robolectric that a ProxyLayout built around a view already inside a page takes that
 * view's place and its layout height. It also checks that each show call leaves only one of the
 * loading, empty, error and content views visible. shown() reduces visibility to a four-letter
 * code, so each step is one string assertion.
 */
package com.leaf.catchdolls.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyLayoutTest {

    /**
     * Returns the first direct child of the given class, or null; shown() calls isShown on the
     * result, so a missing state view fails the test with a NullPointerException.
     */
    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** Which of loading, empty, error and content is shown, e.g. "L---". */
    private static String shown(ProxyLayout<?> proxy, View content) {
        // the state views sit in the layer the proxy adds over the inflated refresh layout
        ViewGroup states = (ViewGroup) proxy.getChildAt(proxy.getChildCount() - 1);
        // isShown also requires every ancestor to be visible and the view to be attached, so the
        // page must already be the activity's content view for any letter to appear.
        return (find(states, LoadingView.class).isShown() ? "L" : "-")
                + (find(states, EmptyView.class).isShown() ? "E" : "-")
                + (find(states, ErrorView.class).isShown() ? "X" : "-")
                + (content.isShown() ? "C" : "-");
    }

    @Test
    public void switchesBetweenStates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        // A placeholder first child puts content at index 1, so the assertSame below shows that
        // the proxy takes the content's own index rather than being appended.
        page.addView(new View(activity));
        TextView content = new TextView(activity);
        page.addView(content, new LinearLayout.LayoutParams(-1, 300));
        activity.setContentView(page);

        ProxyLayout<TextView> proxy = new ProxyLayout<>(activity, content);

        assertSame(proxy, page.getChildAt(1));
        assertEquals(300, proxy.getLayoutParams().height);
        assertEquals("---C", shown(proxy, content));
        proxy.showLoadingView();
        assertEquals("L---", shown(proxy, content));
        proxy.showEmptyView();
        assertEquals("-E--", shown(proxy, content));
        proxy.showErrorView();
        assertEquals("--X-", shown(proxy, content));
        proxy.showContentView();
        assertEquals("---C", shown(proxy, content));
    }
}
