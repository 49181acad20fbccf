// Stand-in for HTC's progress dialog m (com.htc.lib1.cc.app): a plain ProgressDialog.
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class m extends ProgressDialog {
    public m(Context context) {
        super(context);
    }

    public void a(String message) {
        setMessage(message);
    }

    public void a(boolean indeterminate) {
        setIndeterminate(indeterminate);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }
}
