// Stand-in for HTC's HtcIconButton (com.htc.lib1.cc.widget): a plain ImageButton.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class HtcIconButton extends ImageButton {
    public HtcIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
    }
}
