// Stand-in for HTC's HtcListView (com.htc.lib1.cc.widget): a plain ListView. Its delete animation
// is reduced to telling the listener, on the next frame, that the rows are gone.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

public class HtcListView extends ListView {
    private cm deleteAnimationListener;

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeleteAnimationListener(cm listener) {
        deleteAnimationListener = listener;
    }

    /** Prepares a delete animation; the stand-in has none to prepare. */
    public void a() {
    }

    /** Animates the removal of the rows at these positions. */
    public void setDelPositionsList(ArrayList<Integer> positions) {
        if (deleteAnimationListener == null) {
            return;
        }
        deleteAnimationListener.a();
        postOnAnimation(() -> {
            deleteAnimationListener.c();
            deleteAnimationListener.b();
        });
    }
}
