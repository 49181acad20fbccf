// Stand-in for HTC's theme helper c (com.htc.lib1.cc.c). HTC themes and their change events do
// not exist on this host, so applying a theme category leaves the context as it is and the
// registered listeners are never told of a change.
package com.htc.lib1.cc.c;

import android.content.Context;

public class c {
    /** Applies the HTC theme category to the context. */
    public static void a(Context context, int category) {
    }

    /** Registers a listener for theme changes of one type. */
    public static void a(Context context, int type, f listener) {
    }

    /** Unregisters a listener. */
    public static void a(int type, f listener) {
    }

    /** Re-reads the theme after a configuration change. */
    public static void a(Context context) {
    }
}
