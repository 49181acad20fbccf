// Stand-in for HTC's HtcDeleteButton (com.htc.lib1.cc.widget): the check box of a row in delete
// mode, here a plain CheckBox.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HtcDeleteButton extends CheckBox {
    public HtcDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
