package com.htc.fm.ap.channel;

import android.view.View;

import com.htc.fm.ap.activity.FMRadioChannelList;

/**
 *  Listener for favorite button in the adapter
 */
class FavoriteClickListener implements View.OnClickListener {
    final ChannelListAdapter adapter;
    final ChannelViewHolder holder;
    final int position;
    final int freq;

    /**
     * Captures the row's position and frequency at bind time.
     */
    FavoriteClickListener(ChannelListAdapter adapter, ChannelViewHolder holder, int position, int freq) {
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
        // Forward the click to the activity with the favorite button as the clicked view
        ((FMRadioChannelList) adapter.context).onItemClick(null, holder.favoriteButton, position, freq);
    }
}
