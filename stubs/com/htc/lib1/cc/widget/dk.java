// Stand-in for HTC's drop-down popup dk (com.htc.lib1.cc.widget): a plain ListPopupWindow.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.widget.ListPopupWindow;

public class dk extends ListPopupWindow {
    public dk(Context context) {
        super(context);
    }
}
