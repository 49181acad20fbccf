// Stand-in for HTC's ThemeUtil (com.htc.lib1.cc.theme): the theme's colours, and no theme
// textures, so callers fall back to the colours.
package com.htc.lib1.cc.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ThemeUtil {
    /** The theme colours by index: 6 highlight, 8 bars and panels, 10 tint. */
    public static int getThemeInt(Context context, int index) {
        switch (index) {
            case 6:
                return 0xFFFF9800;
            case 8:
                return 0xFF37474F;
            default:
                return 0xFF4FC3F7;
        }
    }

    public static Drawable getThemeDrawable(Context context, int index) {
        return null;
    }
}
