// Stand-in for HTC's HtcListView (com.htc.widget): a plain ListView that reports item clicks and
// long clicks as an HtcAdapterView, and describes a long-pressed row to its context menu with an
// HtcAdapterView.AdapterContextMenuInfo.
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

public class HtcListView extends ListView implements HtcAdapterView {
    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(HtcAdapterView.OnItemClickListener listener) {
        setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) ->
                listener.onItemClick(this, view, position, id));
    }

    public void setOnItemLongClickListener(HtcAdapterView.OnItemLongClickListener listener) {
        setOnItemLongClickListener((AdapterView.OnItemLongClickListener) (parent, view, position, id) ->
                listener.onItemLongClick(this, view, position, id));
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        ContextMenu.ContextMenuInfo info = super.getContextMenuInfo();
        if (info instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo row = (AdapterView.AdapterContextMenuInfo) info;
            return new HtcAdapterView.AdapterContextMenuInfo(row.targetView, row.position, row.id);
        }
        return info;
    }
}
