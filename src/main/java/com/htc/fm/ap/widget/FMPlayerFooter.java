/*
 * Footer whose child order follows the screen orientation. In landscape, children appended without
 * an index go to the front. An orientation change reverses the existing children, so both
 * orientations keep a consistent order.
 */
package com.htc.fm.ap.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.htc.fm.uiutil.LogHelper;
import com.htc.lib1.cc.widget.HtcFooter;

public class FMPlayerFooter extends HtcFooter {
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	public FMPlayerFooter(Context context) {
		super(context);
		orientation = getResources().getConfiguration().orientation;
	}

	public FMPlayerFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		orientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Reverses the child order by moving each child from index 1 onward to index 0; for A, B, C
	 * this gives B, A, C and then C, B, A.
	 */
	private void moveChildrenToFront() {
		int childCount = getChildCount();
		for (int i = 1; i < childCount; ++i) {
			View child = getChildAt(i);
			removeView(child);
			addView(child, 0);
		}
    }

    @Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		LogHelper.logDebug("[FMPlayerFooter]", "addView... child:" + child + ",index:" + index + ",mOrientation:" + orientation);
		// Index -1 means append, and in landscape it becomes 0 instead.
		super.addView(child, (-1 == index) && (Configuration.ORIENTATION_LANDSCAPE == orientation) ? 0 : index, params);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientation != newConfig.orientation) {
			orientation = newConfig.orientation;
			moveChildrenToFront();
		}
	}

}
