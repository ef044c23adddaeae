/* Stand-in for Cocos2d-x's Cocos2dxEditBox (not served by any registry): the text field the engine shows for typing; hidden, since the engine never asks for it. */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {

    public Cocos2dxEditBox(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    public Cocos2dxEditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }
}
