// Stand-in for HTC's action-bar title view aa (com.htc.lib1.cc.widget): a primary and a
// secondary line of text.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class aa extends LinearLayout {
    final TextView primary;
    final TextView secondary;

    public aa(Context context) {
        this(context, null);
    }

    public aa(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        primary = new TextView(context);
        primary.setTextSize(18);
        secondary = new TextView(context);
        addView(primary);
        addView(secondary);
    }

    public void setPrimaryText(int resId) {
        primary.setText(resId);
    }

    public void setPrimaryText(String text) {
        primary.setText(text);
    }

    public void setSecondaryText(String text) {
        secondary.setText(text);
    }

    public void setSecondaryVisibility(int visibility) {
        secondary.setVisibility(visibility);
    }
}
