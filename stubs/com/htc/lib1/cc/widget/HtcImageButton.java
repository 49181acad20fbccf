// Stand-in for HTC's HtcImageButton (com.htc.lib1.cc.widget, not served by any registry):
// a plain ImageButton that tints its image while "colour on" is set.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcImageButton extends ImageButton {
    private static final int COLOR_ON = 0xFF1E88E5;

    private boolean colorOnEnabled = false;

    public HtcImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets setColorOn tint the image. */
    public void a(boolean enabled) {
        colorOnEnabled = enabled;
    }

    public void setColorOn(boolean on) {
        if (colorOnEnabled && on) {
            setColorFilter(COLOR_ON, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
