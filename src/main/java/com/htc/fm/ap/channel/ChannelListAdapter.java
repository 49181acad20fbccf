package com.htc.fm.ap.channel;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.htc.fm.R;
import com.htc.fm.ap.activity.FMRadioChannelList;
import com.htc.fm.storage.database.Preset;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.database.PresetCursors;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.ThemeResources;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcLoveButton;

import java.util.ArrayList;

/**
 *  ChannelListAdapter for channel list, favorite list and edit list
 */
public class ChannelListAdapter extends CursorAdapter {

    private static final String TAG = "[AP]ChannelListAdapter";

    // List type
    public static final int LIST_TYPE_CHANNELS = 0;
    public static final int LIST_TYPE_CHANNELS_DELETE = 1;
    public static final int LIST_TYPE_DELETE = 2;
    public static final int LIST_TYPE_FAVORITE = 3;

    private int mCurrentType = LIST_TYPE_CHANNELS;
    private int mCurrentFrequency = 0; // Frequency now playing
    private boolean mIgnoreContentChanged = false;
    private boolean mIgnoreDataSetChanged = false;

    Context context;
    private LayoutInflater mInflater; // Layout Inflater

    private boolean[] mCheckedList; // Delete list checked status

    private int mNowPlayingColor; // Color of now playing icon



    /**
     *  Constructor
     */
    public ChannelListAdapter(Context context, Cursor cursor) {
        // Passing true makes content changes reach onContentChanged(), where mIgnoreContentChanged
        // can suppress them.
        super(context, cursor, true);
        if (LogHelper.isDebugEnabled()) {
            LogHelper.logInfo(TAG, "ChannelListAdapter(): " + getCursor().getCount());
        }
        this.context = context;
        mNowPlayingColor = ThemeResources.getHighlightColor(this.context);
        mInflater = LayoutInflater.from(context);

        // The cursor must not be null, because its count sizes the checked list here and in
        // getCount().
        resetCheckedList();
    }



    private void resetCheckedList() {
        int count = getCursor().getCount();
        LogHelper.logDebug(TAG, "resetCheckedList() count: " + count);
        // A new array starts all unchecked, so every resize drops the current selection. Indexes
        // match cursor positions.
        mCheckedList = new boolean[count];
    }



    /**
     *  Get selected channel count
     */
    public int getSelectedItemCount() {
        LogHelper.logInfo(TAG, "getSelectedItemCount()");

        int count = 0;
        for (boolean checked : mCheckedList) {
            if (checked) {
                count++;
            }
        }

        return count;
    }



    /**
     *  Set current type of list, this option will decide what layout we will use
     *
     *  @param type to decide the current list type
     *    {LIST_TYPE_CHANNELS, LIST_TYPE_CHANNELS_DELETE, LIST_TYPE_DELETE, LIST_TYPE_FAVORITE}
     */
    public void setCurrentType(int type) {
        LogHelper.logInfo(TAG, "setCurrentType()");

        // Setting the same type again keeps the selection and sends no notification.
        if (mCurrentType != type) {
            // Need to clean all checked status from mCheckedList
            unselectAll();

            // Set current type and notify the list content changed
            mCurrentType = type;
            notifyDataSetChanged();
        }
    }



    /**
     *  Set if ignore next data set changed notification
     */
    public void setIgnoreDataSetChanged(boolean isIgnoreDataSetChanged) {
        LogHelper.logDebug(TAG, "setIgnoreContentChanged() isIgnoreDataSetChanged: " + isIgnoreDataSetChanged);
        // Only one notification is swallowed, because notifyDataSetChanged() clears this flag when
        // it consumes it.
        mIgnoreDataSetChanged = isIgnoreDataSetChanged;
    }



    /**
     *  Get checked channel position list, this function will start from the end side of the list
     */
    public ArrayList<Integer> getSelectedItemList() {
        LogHelper.logInfo(TAG, "getSelectedItemList()");

        ArrayList<Integer> list = new ArrayList<Integer>();

        // Positions are collected from highest to lowest. For example, checks at 1 and 4 give [4,
        // 1].
        for (int i = mCheckedList.length - 1; i >= 0; i--) {
            if (mCheckedList[i]) {
                list.add(i);
            }
        }

        return list;
    }



    /**
     *  Invoked when an item in the list is selected.
     */
    public void selectItem(int position) {
        LogHelper.logInfo(TAG, "selectItem() position: " + position);

        switch (mCurrentType) {
            case LIST_TYPE_CHANNELS:
            case LIST_TYPE_CHANNELS_DELETE:
                // With any other context, taps in the channel modes do nothing.
                if (context instanceof FMRadioChannelList) {
                    FMRadioChannelList activity = (FMRadioChannelList) context;

                    Cursor cursor = getCursor();
                    // A position outside the cursor is ignored.
                    if (!cursor.moveToPosition(position)) {
                        break;
                    }
                    int freq = PresetCursors.getColumnInt(cursor, "_id");
                    // Integer.MAX_VALUE is treated as no usable frequency, and the tap is ignored.
                    if (Integer.MAX_VALUE == freq) {
                        break;
                    }
                    LogHelper.logInfo(TAG, "selectItem() freq: " + freq);
                    activity.onFrequencySelected(freq);
                }
                break;

            case LIST_TYPE_DELETE:
                // The position must be inside the checked list. Tapping the same row twice
                // unchecks it again.
                mCheckedList[position] = !mCheckedList[position];
                notifyDataSetChanged();
                break;

            case LIST_TYPE_FAVORITE:
            {
                // This branch casts the context without an instanceof check, so it requires an
                // FMRadioChannelList.
                Cursor cursor = getCursor();
                if (!cursor.moveToPosition(position)) {
                    break;
                }
                Preset preset = PresetController.readPreset(cursor);
                if (null != preset) {
                    ((FMRadioChannelList) context).showRenameDialog(preset);
                }
                break;
            }

            default:
                break;
        }
    }



    /**
     *  Set if content changed notifications should be ignored.
     */
    public void setIgnoreContentChanged(boolean isIgnoreContentChanged) {
        LogHelper.logDebug(TAG, "setIgnoreContentChanged() isIgnoreContentChanged: " + isIgnoreContentChanged);
        mIgnoreContentChanged = isIgnoreContentChanged;
    }



    /**
     * All binding happens in getView(), so nothing is left to do here.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Do nothing here
    }



    /**
     *  Read preset from current index
     *
     *  @param position the position of preset in database
     *  @return return the preset found in the position or null if no preset
     */
    public Preset getPresetByPos(int position) {
        LogHelper.logInfo(TAG, "getPresetByPos()");

        Cursor cursor = getCursor();
        if (cursor.moveToPosition(position)) {
            return PresetCursors.fromCursor(cursor);
        }

        return null;
    }



    /**
     *  Delete selected items by their position
     */
    public void deleteSelectedItems() {
        LogHelper.logInfo(TAG, "deleteSelectedItems()");
        Cursor cursor = getCursor();

        // A row is processed only if it is checked and the cursor can still reach its position.
        for (int i = mCheckedList.length - 1; i >= 0; i--) {
            if (mCheckedList[i] && cursor.moveToPosition(i)) {
                Preset preset = PresetController.readPreset(cursor);

                if (null != preset) {
                    // A favorite preset only loses its favorite flag. Other presets are deleted by
                    // frequency.
                    if (preset.isFavorite()) {
                        preset.setFavorite(false);
                        PresetController.updatePreset(context, preset);
                    } else {
                        // Delete
                        PresetController.deletePreset(context, preset.getFrequency());
                    }
                }
            }
        }

        // Swallows the refresh that changeCursor() triggers for the new cursor.
        mIgnoreDataSetChanged = true;
        // The list is replaced with favorite presets only, whatever the current type is.
        changeCursor(PresetController.queryFavoritePresets(context));
    }



    /**
     *  Select all channels in the list
     */
    public void selectAll() {
        LogHelper.logInfo(TAG, "selectAll()");
        for (int i = mCheckedList.length - 1; i >= 0; i--) {
            mCheckedList[i] = true;
        }
        notifyDataSetChanged();
    }



    /**
     *  Set selected item by position index
     */
    public void setSelectedItem(int position) {
        LogHelper.logInfo(TAG, "setSelectedItem() position: " + position);

        // An out-of-range position is ignored. No notification is sent, so the caller must refresh
        // the list.
        if (position >= 0 && position < mCheckedList.length) {
            mCheckedList[position] = true;
        }
    }



    /**
     *  Unselect all channels in the list
     */
    public void unselectAll() {
        LogHelper.logInfo(TAG, "unselectAll()");

        for (int i = mCheckedList.length - 1; i >= 0; i--) {
            mCheckedList[i] = false;
        }
        notifyDataSetChanged();
    }



    public void setCurrentFrequency(int freq) {
        LogHelper.logDebug(TAG, "setCurrentFrequency() freq: " + freq);

        mCurrentFrequency = freq;
        notifyDataSetChanged();
    }



    /**
     * Is current frequency in delete list
     * @return true means current frequency is a preset in the list that is not favorite,
     *         otherwise return false
     */
    public boolean isCurrentFreqInDeleteList() {
        LogHelper.logDebug(TAG, "isCurrentFreqInDeleteList()");

        // This relies on the checked list length matching the cursor count. Each call moves the
        // cursor as a side effect.
        for (int i = mCheckedList.length - 1; i >= 0; i--) {
            Preset preset = getPresetByPos(i);
            if (null == preset) {
                continue;
            }

            if (preset.getFrequency() == mCurrentFrequency && !preset.isFavorite()) {
                return true;
            }
        }

        return false;
    }



    @Override
    public int getCount() {
        // A count change resets the checked list, which clears all selections.
        int count = getCursor().getCount();
        LogHelper.logDebug(TAG, "getCount() count: " + count);

        // Keep the checked list in sync with the cursor
        if (mCheckedList.length != count) {
            resetCheckedList();
        }

        return count;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout. This matches getViewTypeCount() returning 1, so any recycled
        // view carries a ChannelViewHolder tag.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = getCursor().getCount();
        if (position >= count) {
            // Clamp an out of range position to the last item
            position = count - 1;
        }
        getCursor().moveToPosition(position);
        // The "_id" column is read as the frequency. The same value is compared with
        // mCurrentFrequency and passed to the click listeners.
        int freq = PresetCursors.getColumnInt(getCursor(), "_id");
        // R.id.channel TextView text
        String text = PresetCursors.getColumnString(getCursor(), "name");
        // Favorite state
        boolean isFavorite = (1 == PresetCursors.getColumnInt(getCursor(), "favorite"));

        ChannelViewHolder holder;
        if (convertView == null) {
            // No parent is given, so the item root's layout params from the XML are not applied.
            convertView = mInflater.inflate(R.layout.common_channel_list_item, null);
            holder = new ChannelViewHolder();

            // Set channel name and frequency
            holder.channelText = (HtcListItem2LineText) convertView.findViewById(R.id.channel);
            // Set now playing icon at the left side of the channel text
            holder.nowPlayingIcon = (ImageView) convertView.findViewById(R.id.icon_nowplaying);
            // Set favorite mark if current layout type equals to LIST_TYPE_CHANNELS
            holder.favoriteButton = (HtcLoveButton) convertView.findViewById(R.id.favorite_button);
            // Set delete button if current layout type equals to LIST_TYPE_DELETE
            holder.deleteButton = (HtcDeleteButton) convertView.findViewById(R.id.delete_button);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }


        // Set channel name and frequency
        if (text == null || text.length() <= 0) {
            // If no name, we use "frequency" text as primary text and hide the secondary text view
            holder.channelText.setPrimaryText(FmRadioUtil.formatFrequency(freq));
            // Recycled views may have the secondary text shown, so visibility is set in both
            // branches.
            holder.channelText.setSecondaryTextVisibility(View.GONE);
        } else {
            // If channel has name, we use "name" as primary text and "frequency" as secondary text
            holder.channelText.setPrimaryText(text);
            holder.channelText.setSecondaryText(FmRadioUtil.formatFrequency(freq));
            holder.channelText.setSecondaryTextVisibility(View.VISIBLE);
        }


        // Set now playing icon at the left side of the channel text
        boolean isDeleteMode = (LIST_TYPE_DELETE == mCurrentType);
        // mCurrentFrequency starts at 0, so no row shows the icon until setCurrentFrequency() is
        // called, unless a preset has frequency 0.
        if ((freq == mCurrentFrequency) && !isDeleteMode) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            holder.nowPlayingIcon.setColorFilter(mNowPlayingColor);
        } else {
            // INVISIBLE keeps the icon's space, so the text does not shift between rows.
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
        }


        // Set favorite mark if layout type equals to LIST_TYPE_CHANNELS
        // Set delete button if layout type equals to LIST_TYPE_DELETE
        holder.favoriteButton.setVisibility(View.GONE);
        // A recycled view may still show a button from another mode, so both buttons are hidden
        // before the switch.
        holder.deleteButton.setVisibility(View.GONE);
        ((HtcListItem) convertView).setVerticalDividerEnabled(false);
        switch (mCurrentType) {
            case LIST_TYPE_CHANNELS:
                // A new listener per bind captures this row's position and frequency, so a reused
                // view never reports an earlier row.
                holder.favoriteButton.setOnClickListener(new FavoriteClickListener(this, holder, position, freq));
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.favoriteButton.setClickable(true);
                holder.favoriteButton.setChecked(isFavorite);
                ((HtcListItem) convertView).setVerticalDividerEnabled(true);
                break;

            case LIST_TYPE_DELETE:
                holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder, position, freq));
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setFocusable(false);
                // Reads the checked state by position. getCount() has already sized the list to
                // the cursor.
                holder.deleteButton.setChecked(mCheckedList[position]);
                break;

            case LIST_TYPE_FAVORITE:
                // Do nothing
                break;

            default:
                break;
        }


        // Set focusable to false so the item click event is not conflict with button event,
        // this is now only work on favorite button
        holder.favoriteButton.setFocusable(false);

        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        LogHelper.logInfo(TAG, "getViewTypeCount()");
        return 1;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Do nothing here, views are created in getView()
        return null;
    }


    /**
     *  Update show for Preset List View, when cursor changed
     */
    @Override
    public void notifyDataSetChanged() {
        LogHelper.logDebug(TAG, "notifyDataSetChanged() mIgnoreDataSetChanged: " + mIgnoreDataSetChanged);
        // A one-shot skip: the flag is cleared here.
        if (mIgnoreDataSetChanged) {
            /* Set back to false immediately, so only the next notification is ignored */
            mIgnoreDataSetChanged = false;
        } else {
            LogHelper.logDebug(TAG, "  notifyDataSetChanged()");
            super.notifyDataSetChanged();
        }
    }



    /**
     *  Rebind the views when the content changed, unless it should be ignored
     */
    @Override
    protected void onContentChanged() {
        LogHelper.logDebug(TAG, "onContentChanged() mIgnoreContentChanged: " + mIgnoreContentChanged);
        // While ignored, the base class never runs, and the checked list and the activity are left
        // untouched.
        if (!mIgnoreContentChanged) {
            super.onContentChanged();

            // After the change, positions may point to other presets, so the selection is reset
            // and the activity is told.
            LogHelper.logInfo(TAG, "  onContentChanged()");

            // Need to reset checked list here for delete operation
            resetCheckedList();

            // Notify the activity that the list content changed
            ((FMRadioChannelList) context).onAdapterContentChanged();
        }
    }

}
