// Stand-in for HTC's action-bar helper x (com.htc.lib1.cc.widget): sets the bar's background and
// puts one container q in it as its custom view.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Window;

public class x {
    private final ActionBar actionBar;

    public x(Activity activity, ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public x(Window window, ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(Drawable background) {
        if (actionBar != null && background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    public q a() {
        if (!(actionBar.getCustomView() instanceof q)) {
            actionBar.setCustomView(new q(actionBar.getThemedContext()));
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        return (q) actionBar.getCustomView();
    }
}
