// Stand-in for HTC's HtcListItem (com.htc.lib1.cc.widget): the row of a list, here a horizontal
// LinearLayout that draws a divider before its last child when asked.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcListItem extends LinearLayout {
    public HtcListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerDrawable(new ColorDrawable(0xFF9E9E9E));
    }

    public void setVerticalDividerEnabled(boolean enabled) {
        setShowDividers(enabled ? SHOW_DIVIDER_END : SHOW_DIVIDER_NONE);
    }
}
