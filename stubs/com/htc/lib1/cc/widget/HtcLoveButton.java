// Stand-in for HTC's HtcLoveButton (com.htc.lib1.cc.widget): the favorite heart, here a plain
// CheckBox whose check mark shows the favorite state.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HtcLoveButton extends CheckBox {
    public HtcLoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
