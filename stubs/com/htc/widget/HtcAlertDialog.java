// Stand-in for HTC's HtcAlertDialog (com.htc.widget): a plain AlertDialog and its builder.
package com.htc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HtcAlertDialog extends AlertDialog {
    protected HtcAlertDialog(Context context) {
        super(context);
    }

    /** Shows the items as the dialog's list; a tap reports the item's index as which. */
    public static void setItems(AlertDialog dialog, CharSequence[] items, DialogInterface.OnClickListener listener) {
        ListView list = new ListView(dialog.getContext());
        list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> listener.onClick(dialog, position));
        dialog.setView(list);
    }

    public static class Builder {
        private final HtcAlertDialog dialog;

        public Builder(Context context) {
            dialog = new HtcAlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            HtcAlertDialog.setItems(dialog, items, listener);
            return this;
        }

        public HtcAlertDialog create() {
            return dialog;
        }
    }
}
