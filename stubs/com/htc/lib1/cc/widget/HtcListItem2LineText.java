// Stand-in for HTC's HtcListItem2LineText (com.htc.lib1.cc.widget): the two text lines of a list
// row, laid out as the title view aa.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcListItem2LineText extends aa {
    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecondaryTextVisibility(int visibility) {
        setSecondaryVisibility(visibility);
    }
}
