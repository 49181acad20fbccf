/*
 * Keeps itself below the status bar and action bar through its own margins, and arranges its
 * children around a footer. System insets arrive in fitSystemWindows, which records the status
 * bar, bottom and right insets and then calls applyInsets. applyInsets rebuilds the margins from
 * those values and the inset flags, and layoutFooter then rewrites each child's layout params. The
 * status bar height is static, so every instance shares the latest value, whether it came from
 * window insets or from an Activity's visible frame.
 */
package com.htc.fm.ap.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.fm.R;
import com.htc.lib1.cc.widget.HtcFooter;

/**
 * A FrameLayout that offsets itself by the system window insets and places a
 * visible HtcFooter child beside (landscape) or below (portrait) the other children.
 */
public final class InsetLayout extends FrameLayout {
    /**
     * Shared by all instances. 0 means not yet known, and a negative value adds nothing to the top
     * margin.
     */
    private static int statusBarHeight = 0;

    private int actionBarHeight;
    /**
     * Last non-negative bottom and right insets from fitSystemWindows, used only when
     * insetNavigationBar is set.
     */
    private int bottomInset = 0;
    private int rightInset = 0;

    private boolean insetActionBar = true;
    private boolean insetStatusBar = true;
    private boolean insetNavigationBar = false;

    public InsetLayout(final Context context) {
        super(context);
    }

    public InsetLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isLandscape() {
        return getResources() != null
                && getResources().getConfiguration() != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Picks the first child that is an HtcFooter and not GONE; any later footer is treated as
     * content.
     */
    private void layoutFooter() {
        View footer = null;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child == null || View.GONE == child.getVisibility()) {
                continue;
            }

            if (child instanceof HtcFooter) {
                footer = child;
                break;
            }
        }

        // With no footer, every child fills the layout, with its top, right and bottom margins
        // cleared.
        if (footer == null) {
            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)child.getLayoutParams();
                if (l != null) {
                    l.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    l.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    l.topMargin = 0;
                    l.rightMargin = 0;
                    l.bottomMargin = 0;
                }
            }
        } else {
            // The footer is measured unconstrained so its natural size can be reserved beside the
            // other children.
            footer.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams)child.getLayoutParams();
                if (l != null) {
                    if (this.isLandscape()) {
                        if (footer == child) {
                            l.gravity = Gravity.RIGHT;
                        } else {
                            l.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            l.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            l.gravity = Gravity.LEFT;
                            // For a footer 120 pixels wide, each other child gets a right margin
                            // of 120 and ends where the footer begins.
                            l.rightMargin = footer.getMeasuredWidth();
                            l.bottomMargin = 0;
                        }
                    } else {
                        if (footer == child) {
                            l.gravity = Gravity.BOTTOM;
                        } else {
                            l.gravity = Gravity.TOP;
                            l.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            l.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            // Portrait mirrors landscape: the other children stop above the footer
                            // by its measured height.
                            l.bottomMargin = footer.getMeasuredHeight();
                            l.rightMargin = 0;
                        }
                    }
                    // The params were changed in place, so each child requests layout for the
                    // change to take effect.
                    child.requestLayout();
                }
            }
        }
    }

    /**
     * Reads the theme's action bar size in pixels, 0 when the theme lacks it,
     * and caches the result.
     */
    private int getActionBarHeight() {
        final TypedArray evaluatedAttributes = this.getContext().obtainStyledAttributes (
                R.styleable.Translucent);
        // Read fresh from the theme on every call, so a configuration change picks up a new size.
        this.actionBarHeight = evaluatedAttributes.getDimensionPixelSize(R.styleable.Translucent_android_actionBarSize, 0);
        evaluatedAttributes.recycle();

        return actionBarHeight;
    }

    public void applyInsets() {
        this.applyInsets((Activity)null);
    }

    public void applyInsets(Activity activity) {
        if (activity != null) {
            final Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // The visible frame's top is taken as the status bar height and replaces the shared
            // value.
            statusBarHeight = frame.top;
        }

        MarginLayoutParams l = (MarginLayoutParams)this.getLayoutParams();
        if (l == null) {
            // A layout with no params yet gets defaults here, which are set below.
            l = new MarginLayoutParams(
                    MarginLayoutParams.MATCH_PARENT,
                    MarginLayoutParams.MATCH_PARENT);
        }

        l.width = FrameLayout.LayoutParams.MATCH_PARENT;
        l.height = FrameLayout.LayoutParams.MATCH_PARENT;
        // Margins are rebuilt from zero each time, so repeated calls do not accumulate.
        l.topMargin = 0;
        l.bottomMargin = 0;
        l.rightMargin = 0;

        if (this.insetStatusBar) {
            if (statusBarHeight != 0) {
                // A negative height, which fitSystemWindows can store, adds nothing.
                l.topMargin += statusBarHeight > 0 ? statusBarHeight : 0;
            }
        }

        if (this.insetActionBar) {
            l.topMargin += this.getActionBarHeight();
        }

        // Only one navigation inset applies, and only when insetNavigationBar is set: right in
        // landscape, bottom in portrait.
        if (this.insetNavigationBar) {
            if (this.isLandscape()) {
                l.rightMargin = this.rightInset;
            } else {
                l.bottomMargin = this.bottomInset;
            }
        }

        this.setLayoutParams(l);

        // Footer placement is redone after the margins change, and then a layout pass is
        // requested.
        this.layoutFooter();

        this.requestLayout();
    }

    @Override
    protected boolean fitSystemWindows(final Rect insets) {
        super.fitSystemWindows(insets);
        Log.e("MyFrameLayout", "insets = " + insets);

        // The top inset includes the action bar, so its height is subtracted to leave the status
        // bar part; with a top of 200 and an action bar of 144, sb is 56.
        int sb = insets.top - getActionBarHeight();
        int nb = insets.bottom;
        int nr = insets.right;

       // An unknown height is set only from a positive sb. Once it is known, it follows every
       // later sb, including zero or a negative value.
       if (statusBarHeight == 0) {
            if (statusBarHeight == 0 && sb > 0) {
                statusBarHeight = sb;
            }
        } else {
            statusBarHeight = sb;
        }
        if (nb >= 0 && nb != bottomInset) {
            bottomInset = nb;
        }
        if (nr >= 0 && nr != rightInset) {
            rightInset = nr;
        }

        // Re-applies margins without an Activity, so the shared height updated above is used.
        applyInsets();

        // Returning false reports the insets as not consumed.
        return false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached action bar height for the new configuration; the margins are not
        // re-applied here.
        this.getActionBarHeight();
    }

    /**
     * Sets whether or not this InsetLayout adds the action bar height
     * to its top margin
     * @param insetActionBar true if you wish this InsetLayout to adjust for the action bar
     */
    public final void setInsetActionBar(final boolean insetActionBar) {
        this.insetActionBar = insetActionBar;
    }

    public final void setInsetNavigationBar(final boolean insetNavigationBar) {
        this.insetNavigationBar = insetNavigationBar;
    }

    /**
     * Sets whether or not this InsetLayout adds the status bar height
     * to its top margin
     * @param insetStatusBar true if you wish this InsetLayout to adjust for the status bar
     */
    public final void setInsetStatusBar(final boolean insetStatusBar) {
        this.insetStatusBar = insetStatusBar;
    }
}
