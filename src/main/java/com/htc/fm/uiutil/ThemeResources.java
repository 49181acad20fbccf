package com.htc.fm.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Thin wrappers that pass fixed index numbers to ThemeUtil along with the given context. Which
 * value each index selects is decided by ThemeUtil, not here; the ints are the theme's colours.
 */
public class ThemeResources {

    public static int getTintColor(Context context) {
        return com.htc.lib1.cc.theme.ThemeUtil.getThemeInt(context, 10);
    }

    public static int getBarColor(Context context) {
        return com.htc.lib1.cc.theme.ThemeUtil.getThemeInt(context, 8);
    }

    public static int getHighlightColor(Context context) {
        return com.htc.lib1.cc.theme.ThemeUtil.getThemeInt(context, 6);
    }

    public static Drawable getNormalDrawable(Context context) {
        return com.htc.lib1.cc.theme.ThemeUtil.getThemeDrawable(context, 0);
    }

    public static Drawable getPressedDrawable(Context context) {
        return com.htc.lib1.cc.theme.ThemeUtil.getThemeDrawable(context, 2);
    }

}
