/*
 * Builds the activity window background as a three-layer LayerDrawable: layer 0 is the status bar
 * band, layer 1 the action bar band, and layer 2 the app background below both bars. onCreate
 * sizes and builds the layers, and onConfigurationChanged rebuilds the bar bands for the new
 * orientation. In landscape both bands use the plain theme bar color. In portrait they use theme
 * textures and fall back to that color when no texture is available. onResume posts a
 * RecreateRunnable on the next animation frame once whenever pendingAnimation has been set.
 */
package com.htc.fm.ap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.htc.fm.R;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.ThemeResources;

/**
 *  Base activity that draws the window background behind the status bar and action bar
 */
public abstract class BaseActivity extends Activity {

    /**
     * Package-visible flag read by onResume; setting it makes the next resume post exactly one
     * RecreateRunnable.
     */
    boolean pendingAnimation = false;

    /**
     * Listener bound to this activity; the same instance is passed when registering in onCreate
     * and when unregistering in onDestroy.
     */
    private com.htc.lib1.cc.c.f themeChangeListener = new ThemeChangeListener(this);

    private int statusBarHeight;
    /**
     * Built once in onCreate; updateWindowLayers swaps its first two layers in place rather than
     * creating a new LayerDrawable.
     */
    private LayerDrawable windowLayers;



    static public Drawable getActionBarThemeDrawable(Context context) {
        if (null == context) {
            LogHelper.logDebug("BaseActivity", "[getActionBarThemeTextureDrawable] context is null");
        } else if (Configuration.ORIENTATION_LANDSCAPE == context.getResources()
                .getConfiguration().orientation) {
            return createThemeColorDrawable(context);
        } else {
            final Drawable drawable = ThemeResources.getPressedDrawable(context);
            if ((null != drawable) && (null != drawable.getConstantState())) {
                // Returns a new Drawable built from the theme drawable's constant state. A
                // drawable without constant state yields null, and callers then fall back to the
                // bar color.
                return drawable.getConstantState().newDrawable();
            }
        }

        return null;
    }



    private void updateWindowLayers(int orientation) {
        if (null == windowLayers) {
            LogHelper.logDebug("BaseActivity", "Window background is null");
            return;
        }

        getWindow().setBackgroundDrawable(windowLayers);

        // Gives layers 0 and 1 ids equal to their indexes so setDrawableByLayerId can replace
        // them; layer 2 gets no id and keeps the app background.
        windowLayers.setId(0, 0);
        windowLayers.setId(1, 1);
        // Limits layer 1 to the action bar band. For example, with a 24px status bar, a 56px
        // action bar and a 1920px display, the top inset is 24 and the bottom inset is
        // 1920-24-56=1840, so the band spans 24..80.
        windowLayers.setLayerInset(1, 0, statusBarHeight, 0,
                getResources().getDisplayMetrics().heightPixels - statusBarHeight - getActionBarHeight(this));
        // The app background starts below both bars, at 80px in the same example.
        windowLayers.setLayerInset(2, 0, statusBarHeight + getActionBarHeight(this), 0, 0);

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            windowLayers.setDrawableByLayerId(0, createThemeColorDrawable(this));
        } else {
            // The cast below requires the theme's normal drawable to be a BitmapDrawable; any
            // other type throws ClassCastException.
            final Drawable drawable = getStatusBarThemeDrawable(this);
            if (null != drawable) {
                // Align the status bar texture to the top
                ((BitmapDrawable) drawable).setGravity(Gravity.TOP);
                windowLayers.setDrawableByLayerId(0, drawable);
            } else {
                windowLayers.setDrawableByLayerId(0, createThemeColorDrawable(this));
            }
        }

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            windowLayers.setDrawableByLayerId(1, createThemeColorDrawable(this));
        } else {
            final Drawable drawable = getActionBarThemeDrawable(this);
            if (null != drawable) {
                windowLayers.setDrawableByLayerId(1, drawable);
            } else {
                windowLayers.setDrawableByLayerId(1, createThemeColorDrawable(this));
            }
        }
    }



    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        if (null != context) {
            final Resources res = context.getResources();
            // getIdentifier returns 0 when the system dimension is absent, and the height then
            // stays 0.
            final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }



    private static int getActionBarHeight(Context context) {
        int height = 0;

        if (null == context) {
            LogHelper.logDebug("BaseActivity", "[getActionBarHeight] context is null");
        } else {
            // Reads the theme's actionBarSize, defaulting to 0 when the attribute is unset; the
            // TypedArray must be recycled after reading.
            TypedArray array = context.obtainStyledAttributes(R.styleable.Translucent);
            if (null == array) {
                LogHelper.logDebug("BaseActivity", "[getActionBarHeight] attibute is null");
            } else {
                // First attribute of the Translucent styleable
                height = array.getDimensionPixelSize(R.styleable.Translucent_android_actionBarSize, 0);
                array.recycle();
            }
        }

        return height;
    }



    private static ColorDrawable createThemeColorDrawable(Context context) {
        return new ColorDrawable(getThemeColor(context));
    }



    private static int getThemeColor(Context context) {
        return ThemeResources.getBarColor(context);
    }



    static private Drawable getStatusBarThemeDrawable(Context context) {
        if (null == context) {
            LogHelper.logDebug("BaseActivity", "[getStatusBarThemeTextureDrawable] context is null");
        } else {
            final Drawable drawable = ThemeResources.getNormalDrawable(context);
            if ((null != drawable) && (null != drawable.getConstantState())) {
                return drawable.getConstantState().newDrawable();
            }
        }

        return null;
    }



    static private Drawable getAppBackgroundDrawable(Context context) {
        // Requires a non-null context, unlike the other helpers here.
        return context.getResources().getDrawable(R.drawable.common_app_bkg);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.htc.lib1.cc.c.c.a(this);
        updateWindowLayers(newConfig.orientation);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.htc.lib1.cc.c.c.a(this, 3);
        com.htc.lib1.cc.c.c.a(this, 0, themeChangeListener);
        com.htc.lib1.cc.c.c.a(this, 1, themeChangeListener);

        // Let the status bar overlay the window background
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Must be set before updateWindowLayers runs, because the layer insets are computed from
        // it.
        statusBarHeight = getStatusBarHeight(this);

        // The two color layers are placeholders that updateWindowLayers replaces for the current
        // orientation; the third becomes the fixed layer 2.
        Drawable[] drawables = new Drawable[] {
                createThemeColorDrawable(this),
                createThemeColorDrawable(this),
                getAppBackgroundDrawable(this), };
        windowLayers = new LayerDrawable(drawables);

        updateWindowLayers(getResources().getConfiguration().orientation);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.htc.lib1.cc.c.c.a(0, themeChangeListener);
        com.htc.lib1.cc.c.c.a(1, themeChangeListener);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Run the pending task on the next animation frame
        if (pendingAnimation) {
            getWindow().getDecorView().postOnAnimation(new RecreateRunnable(this));
            // Cleared so that later resumes do not post another recreate until the flag is set
            // again.
            pendingAnimation = false;
        }
    }

}
