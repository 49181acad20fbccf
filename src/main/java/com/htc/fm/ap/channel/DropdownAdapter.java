/*
 * Shows each string as a plain one-line row from the platform's simple_list_item_1 layout, with
 * positions in the order of the array passed in.
 */
package com.htc.fm.ap.channel;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Items of the action bar drop-down: index 0 local stations, index 1 favorites.
 */
public class DropdownAdapter extends ArrayAdapter<String> {
    public DropdownAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
