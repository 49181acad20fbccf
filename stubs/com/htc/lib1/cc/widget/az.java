// Stand-in for HTC's dialog az (com.htc.lib1.cc.widget): a plain AlertDialog, built by ba.
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;

public class az extends AlertDialog {
    az(Context context) {
        super(context);
    }
}
