/*
 * Hands each list click to the list adapter, cast to HTCCursorAdapter, which toggles the node's
 * flags and expands or collapses its children.
 */
package com.htc.fm;

import android.util.Log;
import android.view.View;

import com.htc.widget.HtcAdapterView;

public class HTCListActivity extends MusicListActivity {

    private static final String TAG = "HTCListActivity";

    @Override
    public void onListItemClick(HtcAdapterView l, View v, int position, long id) {
        Log.i(TAG, "click:" + position);
        ((HTCCursorAdapter) getListAdapter()).onListItemClick(l, v, position, id);
    }

}
