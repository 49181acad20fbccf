// Stand-in for HTC's HtcAdapterView (com.htc.widget): the item listeners of HtcListView and the
// context menu info of a long-pressed row.
package com.htc.widget;

import android.view.View;
import android.widget.AdapterView;

public interface HtcAdapterView {
    interface OnItemClickListener {
        void onItemClick(HtcAdapterView parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(HtcAdapterView parent, View view, int position, long id);
    }

    class AdapterContextMenuInfo extends AdapterView.AdapterContextMenuInfo {
        public AdapterContextMenuInfo(View targetView, int position, long id) {
            super(targetView, position, id);
        }
    }
}
