/* Stand-in for Cocos2d-x's Cocos2dxGLSurfaceView (not served by any registry): a plain View where the engine would draw; the engine is absent, so nothing is drawn. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
