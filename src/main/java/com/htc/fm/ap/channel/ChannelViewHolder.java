/*
 * Caches the four child views of one inflated channel row so that getView can rebind a recycled
 * row without repeating findViewById lookups.
 */
package com.htc.fm.ap.channel;

import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcLoveButton;

// View holder for channel list
class ChannelViewHolder {
    HtcListItem2LineText channelText;
    ImageView nowPlayingIcon;
    HtcLoveButton favoriteButton;
    HtcDeleteButton deleteButton;
}
