// Stand-in for HTC's HtcAbsListView (com.htc.widget): its scroll listener.
package com.htc.widget;

public interface HtcAbsListView {
    interface OnScrollListener {
        void onScroll(HtcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(HtcAbsListView view, int scrollState);
    }
}
