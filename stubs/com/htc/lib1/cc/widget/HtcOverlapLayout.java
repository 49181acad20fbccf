// Stand-in for HTC's HtcOverlapLayout (com.htc.lib1.cc.widget): the root of a screen whose action
// bar and status bar overlay the content. It keeps its children below the bars it is told of.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HtcOverlapLayout extends FrameLayout {
    private boolean insetActionBar = false;
    private boolean insetStatusBar = false;

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the children start below the action bar. */
    public void a(boolean insetActionBar) {
        this.insetActionBar = insetActionBar;
        updateTopPadding();
    }

    public void setInsetStatusBar(boolean insetStatusBar) {
        this.insetStatusBar = insetStatusBar;
        updateTopPadding();
    }

    private void updateTopPadding() {
        int top = 0;
        if (insetActionBar) {
            TypedArray a = getContext().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
            top += a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (insetStatusBar && statusBarId > 0) {
            top += getResources().getDimensionPixelSize(statusBarId);
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
