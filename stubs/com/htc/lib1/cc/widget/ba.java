// Stand-in for HTC's dialog builder ba (com.htc.lib1.cc.widget): builds an az from a title, a
// message, a list of items or a view, and two buttons.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class ba {
    private final Context context;
    private final az dialog;

    public ba(Context context) {
        this.context = context;
        dialog = new az(context);
    }

    public ba a(int titleId) {
        dialog.setTitle(titleId);
        return this;
    }

    public ba a(String title) {
        dialog.setTitle(title);
        return this;
    }

    public ba b(int messageId) {
        dialog.setMessage(context.getText(messageId));
        return this;
    }

    public ba a(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(textId), listener);
        return this;
    }

    public ba b(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(textId), listener);
        return this;
    }

    public ba a(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /** A list of items; a tap reports the item's index as which. */
    public ba a(CharSequence[] items, DialogInterface.OnClickListener listener) {
        com.htc.widget.HtcAlertDialog.setItems(dialog, items, listener);
        return this;
    }

    public ba a(View view) {
        dialog.setView(view);
        return this;
    }

    public az a() {
        return dialog;
    }
}
