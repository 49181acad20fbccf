// Stand-in for HTC's font-scale helper a (com.htc.b.a).
package com.htc.b.a;

import android.content.Context;

public class a {
    /** Whether the font scale differs from the one given. */
    public static boolean a(Context context, float fontScale) {
        return context.getResources().getConfiguration().fontScale != fontScale;
    }

    /** Applies HTC's font scale to the context's resources; the host's own scale stands. */
    public static void b(Context context) {
    }
}
