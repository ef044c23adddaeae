/*
 * Stand-in for the Java side of the project's customised Cocos2d-x Cocos2dxActivity (not served by
 * any registry). It runs on a support FragmentActivity; onCreate builds the layout, the surface view
 * and the edit box, then calls setCocosView, which subclasses override to set their own layout. No
 * engine is loaded and nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public class Cocos2dxActivity extends FragmentActivity {

    private static Context sContext;

    protected ResizeLayout mFrameLayout;

    /** The activity created or resumed last. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new ResizeLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Cocos2dxEditBox editBox = new Cocos2dxEditBox(this);
        editBox.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Cocos2dxGLSurfaceView surfaceView = new Cocos2dxGLSurfaceView(this);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCocosView(surfaceView, editBox);
    }

    /** Places the engine's views; by default in mFrameLayout as the whole content. */
    public void setCocosView(Cocos2dxGLSurfaceView surfaceView, Cocos2dxEditBox editBox) {
        mFrameLayout.addView(editBox);
        mFrameLayout.addView(surfaceView);
        setContentView(mFrameLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        sContext = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
