// Stand-in for HTC's action-bar container q (com.htc.lib1.cc.widget): the custom view of the
// action bar. While back-up is enabled, a tap on it goes to the back-up listener.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class q extends LinearLayout {
    public q(Context context) {
        super(context);
    }

    public void a(View view) {
        addView(view);
    }

    public void setBackUpEnabled(boolean enabled) {
        setClickable(enabled);
        setEnabled(enabled);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        setClickable(isEnabled());
    }
}
