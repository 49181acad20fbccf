// Stand-in for HTC's notification helper r (com.htc.lib1.cc.c): marks a notification with an HTC
// feature flag in its extras.
package com.htc.lib1.cc.c;

import android.app.Notification;

public class r {
    public static void a(Notification notification, String feature) {
        notification.extras.putBoolean(feature, true);
    }
}
