package com.htc.fm.ap.channel;

import android.view.View;

import com.htc.fm.ap.activity.FMRadioChannelList;

/**
 *  Listener for delete button in the adapter, for Delete List
 */
class DeleteClickListener implements View.OnClickListener {
    final ChannelListAdapter adapter;
    final ChannelViewHolder holder;
    final int position;
    final int freq;

    /**
     * Captures the row's position and frequency at bind time.
     */
    DeleteClickListener(ChannelListAdapter adapter, ChannelViewHolder holder, int position, int freq) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.freq = freq;
    }

    /**
     * Requires the adapter's context to be FMRadioChannelList. The AdapterView argument is passed
     * as null.
     */
    @Override
    public void onClick(View v) {
        // Forward the click to the activity with the delete button as the clicked view
        ((FMRadioChannelList) adapter.context).onItemClick(null, holder.deleteButton, position, freq);
    }
}
