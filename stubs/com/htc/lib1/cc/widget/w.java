// Stand-in for HTC's action-bar drop-down title w (com.htc.lib1.cc.widget): the title view aa
// with an arrow after the primary text.
package com.htc.lib1.cc.widget;

import android.content.Context;

public class w extends aa {
    public w(Context context) {
        super(context);
    }

    public void setArrowEnabled(boolean enabled) {
        primary.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                enabled ? android.R.drawable.arrow_down_float : 0, 0);
    }
}
