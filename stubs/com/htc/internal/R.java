// Stand-in for the ids of HTC's framework resources (com.htc.internal.R) that the older list
// screens look up. Their layouts carry these views under Android's own public ids.
package com.htc.internal;

public final class R {
    public static final class id {
        public static final int commonTitleBar = android.R.id.widget_frame;
        public static final int commonTitleText = android.R.id.title;
        public static final int commonProgressBar = android.R.id.progress;
    }
}
