package com.htc.fm;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.internal.database.ArrayListCursor;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Vector;

public class FMPresetBrowserActivity extends HTCListActivity implements AbsListView.OnScrollListener {
    private static final String TAG = "FMPresetBrowserActivity";

    public static final String mDataPrefix = "htcfm://";
    /**
     * Marks a media-table row as a preset; getPresetCursor selects on this value and toValues
     * writes it.
     */
    private static String FM_MIME_TYPE = "application/fm";
    /**
     * Set when the adapter is handed to the next instance across a configuration change; onDestroy
     * then leaves the adapter's cursor open for that instance.
     */
    private boolean mAdapterSent;
    PresetCursorAdapter mAdapter = null;
    Context mContext = null;

    Cursor mCursor = null;

    private View mSavePanel = null;
    private Button mSaveBtn = null;
    private Preset mPreset = null;

    private View mPresetAddView = null;

    private static final int DIALOG_NO_HEADSET = 0;

    /**
     * Row ids gathered by exportSelected; the Delete button handler clears it first, fills it, and
     * turns it into an IN clause.
     */
    private ArrayList<Integer> mArraySeletcedId = new ArrayList<Integer>();
    
    private Drawable mDeleteCheckedIcon;
    private Drawable mDeleteUnCheckedIcon;
    private Drawable mDrawableNowPlaying;

    int[] mLayoutlist = { R.layout.fm_preset_list_item };

    /**
     * Acquired on first use in submitPresetToDB and kept until onDestroy releases it.
     */
    private IContentProvider mMediaProvider;
    
    /**
     * Group mode
     */
    public static final int MODE_LIST = 0; // List Mode
    public static final int MODE_DELETE = 1;
    public static final int MODE_RENAME = 2;

    public static final int SELECT_ALL = 3;
    public static final int SELECT_CANCEL = 4;
    /**
     * Read by both the activity and the adapter to decide row binding, clicks, menus and the
     * title; initParam overwrites it with the caller's "fm_mode" extra, which may be any int.
     */
    private int mMode = MODE_LIST;
    
    /**
     * Row id of the preset to report back; starts from the "fm_rowid" extra and is replaced by the
     * row written in onActivityResult.
     */
    private int mRowId = -1;
    /**
     * Currently tuned frequency; bindArtist shows the now-playing icon on rows whose frequency
     * equals it, and the receiver keeps it current.
     */
    private int mFreq = -1;
    private String mTitle = "";
	private String mRds = "";

    private BroadcastReceiver mReceiver;

    boolean scanning = false;
    int albumTitleLen = 30;

    /**
     * Column order matters because rows are read by index: 0 is _ID, 1 is DATA (prefixed
     * frequency), 2 is TITLE, 3 is COMPOSER (RDS text). SIZE also stores the frequency and is the
     * sort column.
     */
    String[] mPresetCols = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE };

    /**
     * Set when editing starts from the long-press menu, so the edit result returns to list mode
     * instead of staying in rename mode.
     */
    private boolean mIsLongPressToEdit = false;

	/**
	 * Captured by onCreateContextMenu for the row that was long-pressed and consumed by
	 * onContextItemSelected; -1 means no usable row.
	 */
	private int mSelectRowId = -1;
    private Cursor mSelectCursor = null;
    private int mSelectCursorPosition = -1;

    /**
     * Receives the asynchronous preset query started from onCreate.
     */
    class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver res) {
            super(res);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	Log.e("@@@","query complete");
        	// The result is always wrapped with the add row here, whatever mMode is, before init
        	// installs it and setTitle relabels the screen.
        	cursor = mAdapter.getCursor4NewMode(cursor);
        	mAdapter.mActivity.init(cursor);
        	mAdapter.mActivity.setTitle();
        }
    }

    /**
     * Binds preset rows for the list and turns clicks into tuning, editing or delete selection
     * according to mMode.
     */
    private class PresetCursorAdapter extends HTCCursorAdapter implements SectionIndexer {
    	
        private FMPresetBrowserActivity mActivity;

        private AsyncQueryHandler mQueryHandler;
        int mArtistIdx = 0;
        int mNumAlbumsIdx = 0;
        int mNumSongsIdx = 0;
        private Resources mResources = null;
        private StringBuffer mAlphabet = new StringBuffer("");
        /**
         * Column 1 is DATA, so setAlphabet collects first characters of the stored DATA strings.
         */
        private int mAlphabetColumnIndex = 1;

        public PresetCursorAdapter(Context context, FMPresetBrowserActivity currentActivity, Cursor cursor, int[] layoutlist, int cacheCapacity) {
            super(context, cursor, true, layoutlist, cacheCapacity);
            mActivity = currentActivity;
            mQueryHandler = new QueryHandler(context.getContentResolver());
            mResources = context.getResources();
        }

		/**
		 * Entering delete mode with no presets falls back to list mode and also resets the
		 * activity's mMode. List mode gets the add row. Rename mode keeps the cursor queried
		 * above; delete mode closes it and queries again.
		 */
		public void changeMode(int mode) {
			Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ changeMode(" + mode + ") - 3");
            // Queried synchronously each time; the result may be null if the provider query fails.
            Cursor tempCursor = getPresetCursor(null, -1);
            
			// With no presets there is nothing to delete, so a request for delete mode is turned
			// into list mode on both the local argument and the activity's mMode.
			if (tempCursor == null || tempCursor.getCount() == 0) {
                if (mode == MODE_DELETE) {
                    mMode = MODE_LIST;
                    mode = mMode;
                }
            }

			Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ changeMode(" + mode + ") - 4");
            switch (mode) {
                case MODE_LIST: {
    				Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ changeMode(" + mode + ") - 5");
                	// Puts the placeholder add row at merged position 0; bindView and onClick rely
                	// on that offset.
                	tempCursor = getCursor4NewMode(tempCursor);
                    break;
                }

                case MODE_DELETE: {
                    tempCursor.close();
                    tempCursor = getPresetCursor(null, -1);
                    break;
                }
                    
                default:
                    break;
            }

            // init passes the cursor to changeCursor, which records it as mCursor, and setTitle
            // then reads mMode to label the screen.
            mActivity.init(tempCursor);
            mActivity.setTitle();
		}
		
		/**
		 * Builds a one-row ArrayListCursor whose _ID is "-1" and merges it ahead of normalCursor,
		 * so every real row moves down by one. The placeholder's text is never shown because
		 * bindView returns mPresetAddView for that row.
		 */
		private Cursor getCursor4NewMode(Cursor normalCursor) {
			Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ getCursor4NewMode()");
            ArrayList<ArrayList> firstList = new ArrayList<ArrayList>();
            ArrayList<String> list = new ArrayList<String>(3);
            list.add("-1");
            list.add("Click to add!");
            list.add("");
            list.add("");
            list.add("-1");
            list.add("");
            firstList.add(0, list);
            ArrayListCursor firstCursor = new ArrayListCursor(mPresetCols, firstList);
            Cursor mergeCursor = new MergeCursor(new Cursor[] { firstCursor, normalCursor });
            return mergeCursor;
		}

		/**
		 * Builds a cursor holding only one placeholder row with _ID "-1" and no presets.
		 */
		private Cursor getCursor4EditMode() {
			Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ getCursor4NewMode() - 2");
            ArrayList<ArrayList> firstList = new ArrayList<ArrayList>();
            ArrayList<String> list = new ArrayList<String>(3);
            list.add("-1");
            list.add("");
            list.add("");
            list.add("");
            list.add("-1");
            list.add("");
            firstList.add(0, list);
            ArrayListCursor firstCursor = new ArrayListCursor(mPresetCols, firstList);
            Cursor mergeCursor = new MergeCursor(new Cursor[] { firstCursor });
            return mergeCursor;
		}

        public void setActivity(FMPresetBrowserActivity newactivity) {
            mActivity = newactivity;
        }

        public AsyncQueryHandler getQueryHandler() {
            return mQueryHandler;
        }

        /**
         * Only level 0 is bound; any other level returns null.
         */
        @Override
        public View bindView(View view, Cursor cursor, final int level, int cursorPosition, final int position,
                boolean isExpanded, boolean isSelected) {

            View v = null;

            switch (level) {
                case 0:
                    // In list mode position 0 is the add row and the first preset is at 1; in the
                    // other modes the first preset is at 0. The first preset gets the rounded top
                    // edge.
                    if (mMode == MODE_LIST) {
                        if (position == 0) {
                            // A count of 1 means the add row is the only row, so it draws the
                            // closing divider itself; otherwise the preset rows below continue the
                            // group.
                            if (getCount() == 1) {
                                mPresetAddView.findViewById(R.id.bottomDivider).setVisibility(View.VISIBLE);
                                mPresetAddView.findViewById(R.id.bottomDivider2).setVisibility(View.INVISIBLE);
                                mPresetAddView.findViewById(R.id.bottomRound).setVisibility(View.INVISIBLE);
                            }else{
                                mPresetAddView.findViewById(R.id.bottomDivider).setVisibility(View.INVISIBLE);
                                mPresetAddView.findViewById(R.id.bottomDivider2).setVisibility(View.VISIBLE);
                                mPresetAddView.findViewById(R.id.bottomRound).setVisibility(View.VISIBLE);
                            }
                            v = mPresetAddView;
                        } else if (position == 1) {
                            v = bindArtist(view, cursor, isExpanded, true, isSelected);
                        } else {                            
                            v = bindArtist(view, cursor, isExpanded, false, isSelected);
                        }
                    } else {
                        if (position == 0) {
                            v = bindArtist(view, cursor, isExpanded, true, isSelected);
                        } else {                            
                            v = bindArtist(view, cursor, isExpanded, false, isSelected);
                        }
                    }
                    break;
                default:
                    break;
            }
            return v;
        }
        
        private String toFreq(String path) {
            String freq = path;
            if (path == null){
                return null;
            }
            
            if (path.indexOf(mDataPrefix) == -1){
                return path;
            }
            freq = path.replaceAll(mDataPrefix, "");
            return freq;
        }

        /**
         * Fills one preset row: delete mark in delete mode, frequency text, title, and the
         * now-playing icon.
         */
        private View bindArtist(View view, Cursor cursor, boolean isExpanded, boolean isShowTop, boolean isSelected) {
            // The rounded top edge; it was looked up by HTC framework id 34406579, which a layout built
            // here cannot carry.
            ImageView roundTop = (ImageView) view.findViewById(R.id.topRound);
            // Top rounded edge is shown only on the first preset row
            if (isShowTop) {
                roundTop.setVisibility(View.VISIBLE);
            } else {
                roundTop.setVisibility(View.GONE);
            }

			ImageView deleteCheckedView = (ImageView) view.findViewById(R.id.delete_mark);
			// The delete mark is shown only in delete mode, with the checked or unchecked icon
			// following the row's selected state.
			if (mMode == MODE_DELETE){
                deleteCheckedView.setVisibility(View.VISIBLE);
                if (isSelected){
                    deleteCheckedView.setImageDrawable(mDeleteCheckedIcon);
                }else{
                    deleteCheckedView.setImageDrawable(mDeleteUnCheckedIcon);
                }
            }else{
                deleteCheckedView.setVisibility(View.GONE);
            }

            String freqText = "";
            //Frequency
            TextView frequency = (TextView) view.findViewById(R.id.freq);
            // DATA must be an integer once the prefix is stripped, because Integer.parseInt throws
            // NumberFormatException otherwise; getFreqText then formats it, so 98100 shows as
            // "98.1".
            int freq = Integer.parseInt(toFreq(cursor.getString(1)));
            freqText = getFreqText(freq);
            frequency.setText(freqText);
            
            TextView hz = (TextView) view.findViewById(R.id.fm_mhz);
            hz.setText(R.string.fm_label_mhz);

            TextView title = (TextView) view.findViewById(R.id.title);
            String titleText = cursor.getString(2);
			String rdsText = cursor.getString(3);
			
			// A blank or whitespace-only title falls back to the RDS text kept in COMPOSER.
			if (titleText == null || titleText.trim().length() == 0) {
				title.setText(rdsText);
			} else {
            	title.setText(titleText);
			}
            
            // Check tuned preset
            ImageView tuned = (ImageView) view.findViewById(R.id.fm_preset_nowplaying);
            // The icon is assigned once per view; a recycled view keeps the drawable it already
            // has.
            if (tuned.getDrawable() == null){
                tuned.setImageDrawable(mDrawableNowPlaying);
            }
            // The now-playing icon stays hidden in delete mode even on the tuned row.
            if (freq == mFreq && mMode != MODE_DELETE){
                tuned.setVisibility(View.VISIBLE);
            }else{
                tuned.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public Cursor getChildrenCursor(Cursor groupCursor, int groupPosition, int childPosition, int level) {
            switch (level){
                case 0:
                default:
                    return null;
            }
        }
        
        /**
         * A null cursor is ignored; otherwise the action depends on mMode.
         */
        @Override
        public void onClick(View view, Cursor cursor, int cursorPosition, int level, int position, boolean isExpanded) {
            if (cursor == null) {
                return;
            }
            switch (level) {
                case 0:
                    switch (mMode) {
                        case MODE_LIST: {                                                  
							// Position 0 in list mode is the add row, so it opens the new-preset
							// editor instead of tuning.
							if (position == 0){
								goToNewPreset();
							}else{
								// cursorPosition indexes the cursor behind this node, so it is
								// used rather than the list position.
								cursor.moveToPosition(cursorPosition);
								int rid = cursor.getInt(0);
								tune2Channel(rid);
							}
                            break;
                        }
                        case MODE_RENAME: {
                            // The rename editor receives mPreset, which setPreset fills from the
                            // clicked row before goToEditPreset reads it.
                            updateUi();
                            setPreset(cursorPosition, cursor);
                            goToEditPreset();
                            break;
                        }
                        case MODE_DELETE: {
                            // The Delete button is enabled only while at least one row is
                            // selected.
                            if (getSelectedCount() > 0) {
                                mSaveBtn.setEnabled(true);
                            } else {
                                mSaveBtn.setEnabled(false);
                            }
                            break;
                        }
                        
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

		/**
		 * Opens the editor in MODE_LIST_NEW with no row, prefilled with the tuned frequency and title.
		 * The result arrives in onActivityResult.
		 */
		private void goToNewPreset() {
            Log.e(TAG, "[" + TAG + "]@@@@ #### goToNewPreset() - fm_freq(" + mFreq + ") fm_title(" + mTitle + ")");
            Intent intent = new Intent(mContext, FMPresetEditActivity.class);
            intent.putExtra("fm_mode", FMPresetEditActivity.MODE_LIST_NEW);
            intent.putExtra("fm_rowid", -1L);
            intent.putExtra("fm_freq", mFreq);
            intent.putExtra("fm_title", mTitle);
            startActivityForResult(intent, 111);
		}

        @Override
        public void exportSelected(int level, int cursorPosition, Cursor cursor){
            if (mSaveBtn != null) {
                mSaveBtn.setEnabled(false);
            }

            if (cursor != null) {
                Log.i(TAG, "[" + TAG + "]deleteRow:" + cursorPosition);
                cursor.moveToPosition(cursorPosition);
                mArraySeletcedId.add(Integer.valueOf(cursor.getInt(0)));
                Log.e(TAG, "[" + TAG + "]deleteRow:" + cursorPosition);
            }
        }
        
        /**
         * Walks every row of the cursor and appends to mAlphabet each first character not yet
         * present. mAlphabet is never cleared, so characters pile up across cursors.
         */
        private void setAlphabet(Cursor groupCursor) {
            if (groupCursor != null && groupCursor.moveToFirst()) {
                String artist = groupCursor.getString(mAlphabetColumnIndex);
                if (artist != null && artist.length() >= 1) {
                    String w = artist.substring(0, 1);
                    Log.i(TAG, "w:" + w);
                    if (mAlphabet.indexOf(w) == -1) {
                        mAlphabet.append(w); 
                        Log.i(TAG, w);
                    }
                }
                while (groupCursor.moveToNext()) {
                    artist = groupCursor.getString(mAlphabetColumnIndex);
                    if (artist != null && artist.length() >= 1) {
                        String w = artist.substring(0, 1);
                        if (mAlphabet.indexOf(w) == -1) {
                            mAlphabet.append(w); 
                            Log.i(TAG, w);
                        }
                    }
                }
            }
        }

        /**
         * Sorts the array in place into descending order by swapping whenever an earlier element
         * is smaller; for example ['a','c','b'] becomes ['c','b','a']. Null returns null.
         */
        private char[] bubleSort(char[] numbers) {
            if (numbers == null) {
                return null;
            }
            
            int size = numbers.length;
            char temp;
            for (int i = 0; i < size; i++) {
                for (int j = i + 1; j < size; j++) {
                    if (numbers[i] < numbers[j]) {
                        temp = numbers[j];
                        numbers[j] = numbers[i];
                        numbers[i] = temp;
                    }
                }
            }
            return numbers;
        }
        
        @Override
        public void changeCursor(Cursor cursor) {
            // Passing the cursor that is already mActivity.mCursor does nothing, so init can be
            // called again with the same cursor without re-swapping it.
            if (cursor != mActivity.mCursor) {
                // mCursor is recorded before the base adapter switches, so the activity's mCursor
                // always follows the adapter's latest cursor.
                mActivity.mCursor = cursor;
                if (cursor != null) {
                    setAlphabet(cursor);
                    char[] alphabet = mAlphabet.toString().toCharArray();
                    int size = alphabet.length;
                    // Sorts a local copy of the collected characters in ascending order by string
                    // comparison.
                    for (int i = 0; i < size; i++) {
                        for (int j = i + 1; j < size; j++) {
                            if (String.valueOf(alphabet[i]).compareTo(String.valueOf(alphabet[j])) > 0) {
                                char temp = alphabet[j];
                                alphabet[j] = alphabet[i];
                                alphabet[i] = temp;
                            }
                        }
                    }
                }
                super.changeCursor(cursor);
            }
        }
        
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return mActivity.getPresetCursor(null, -1);
        }

        /**
         * getSections returns null and both lookups return 0, so no sections are defined.
         */
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            return 0;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "[" + TAG + "] onCreate()");

        requestWindowFeature(5);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mContext = this;
        setContentView(R.layout.fm_media_picker_activity);
        // The button bar stays hidden until delete mode shows it through showButtonsPanel.
        findViewById(R.id.buttonBar).setVisibility(View.GONE);

        mDeleteCheckedIcon = getResources().getDrawable(R.drawable.htc_music3);
        mDeleteUnCheckedIcon = getResources().getDrawable(R.drawable.htc_music2);
        mDrawableNowPlaying = getResources().getDrawable(R.drawable.fm_list_playing_ic_speak);        
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated once and returned by bindView for the add row every time.
        mPresetAddView = inflater.inflate(R.layout.fm_preset_list_add_item, mList, false);
        ((TextView) mPresetAddView.findViewById(R.id.freq_title)).setText(R.string.fm_new_preset);
                
        initParam();

        // An adapter returned by onRetainNonConfigurationInstance survives a rotation together
        // with its cursor. Its cursor is reused instead of running the query again.
        mAdapter = (PresetCursorAdapter) getLastNonConfigurationInstance();

        if (mAdapter == null) {
            Log.i("####", "start query");
            // mCursor is still null here; the preset cursor arrives later in
            // QueryHandler.onQueryComplete, which calls init.
            mAdapter = new PresetCursorAdapter(this, this, mCursor, mLayoutlist, 16);
            setListAdapter(mAdapter);
            updateUi();
            mAdapter.setActivity(this);
            // With a handler, getPresetCursor starts the query in the background and returns null,
            // so its result is not used here.
            getPresetCursor(mAdapter.getQueryHandler(), -1);
        } else {
            // The retained adapter still answers to the instance that made it, so a new one takes
            // over its cursor.
            Cursor retained = mAdapter.getCursor();
            mAdapter = new PresetCursorAdapter(this, this, mCursor, mLayoutlist, 16);
            mAdapter.setActivity(this);
            setListAdapter(mAdapter);
            if (retained != null) {
                init(retained);
                updateUi();
            } else {
                getPresetCursor(mAdapter.getQueryHandler(), -1);
            }
        }

        // Registered once per instance; onDestroy unregisters it.
        setIntentReceiver();
    }

    private void setIntentReceiver(){
        if (mReceiver == null){
            mReceiver = new AppBroadcastReceiver();
            IntentFilter iFilter = new IntentFilter("com.htc.fm.RemoteControl");
            iFilter.addAction("com.htc.fm.cmdstatechanged");
            iFilter.addAction("com.htc.fm.statechanged");
            registerReceiver(mReceiver, iFilter);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NO_HEADSET:
                // The only dialog here; confirming it finishes the activity.
                dialog = new HtcAlertDialog.Builder(this).setTitle(R.string.fm_app_name).setMessage(R.string.fm_dialog_no_headset_msg).setPositiveButton(
                        android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[" + TAG + "] onDestroy()");
        if (!mAdapterSent) {
            Cursor c = mAdapter.getCursor();
            if (c != null) {
                c.close();
            }
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mMediaProvider != null) {
            getContentResolver().releaseProvider(mMediaProvider);
            mMediaProvider = null;
        }
        if (mArraySeletcedId != null) {
            mArraySeletcedId.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "[" + TAG + "] onResume()");
        super.onResume();

        // Redraws the rows on return, for example after the editor closes, so titles and the
        // now-playing icon are current.
        if (mCursor != null) {
            getListView().invalidateViews();
        }
    }

    /**
     * Returns the row id in "fm_rowid" with RESULT_OK and closes the browser; the caller does the
     * tuning.
     */
    private void tune2Channel(int id){
        Log.i(TAG, "[" + TAG + "] Tune2Channel:" + id);
        Intent intent = new Intent();
        intent.putExtra("fm_rowid", id);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                FMLog.v(TAG, "[" + TAG + "]PresetBrowserActivity] onKeyDown: back!");                    
                // Back in delete or rename mode returns to list mode and consumes the key; if
                // mAdapter is null the key falls through to the default handling.
                if (mMode != MODE_LIST) {
                    mMode = MODE_LIST;
                    if (mAdapter != null) {
                        mAdapter.changeMode(mMode);
                        return true;
                    }
                }else{
					FMLog.v(TAG, "[" + TAG + "]mRowId:" + mRowId + ", " + mPreset.rowId);
					FMLog.v(TAG, "[" + TAG + "]mFreq:" + mFreq);
					FMLog.v(TAG, "[" + TAG + "]mTitle:" + mTitle);
					// mRowId differs from mPreset.rowId when a preset was written or picked during
					// this visit; that row is returned for tuning. Otherwise the original values
					// are returned, and super.onKeyDown then handles Back.
					if (mRowId != mPreset.rowId){
						tune2Channel(mRowId);
					}else{
						Intent intent = new Intent();
						intent.putExtra("fm_mode", 1);
						intent.putExtra("fm_rowid", mRowId);
						intent.putExtra("fm_freq", mFreq);
						intent.putExtra("fm_title", mTitle);
						setResult(Activity.RESULT_OK, intent);
					}
				}
            }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "[" + TAG + "]onPause()");
        super.onPause();
    }

    /**
     * Installs newCursor as the adapter's cursor, which also sets mCursor. A null cursor shows the
     * database error, an empty one leaves the list as is, and a non-empty one sets up the list and
     * scrolls to the tuned frequency.
     */
    public void init(Cursor newCursor) {
        mAdapter.changeCursor(newCursor);

        if (mCursor == null) {
            showDatabaseError();
        } else if (mCursor.getCount() == 0) {
        } else {
            hideEmptyErrorView();
            HtcListView lv = getListView();
            lv.setFastScrollEnabled(true);
            lv.setOnCreateContextMenuListener(this);
            mAdapter.init(lv, mCursor);
            updateUi();
            // Uses mPreset.freq, which the broadcast receiver keeps equal to the tuned frequency.
            setSelectPosition(mCursor, mPreset.freq);
        }
    }

    /**
     * Copies the launch extras into the fields and mPreset; missing ints become -1 and missing
     * strings become "". A null intent leaves the defaults and mPreset null.
     */
    private void initParam() {
        Intent i = getIntent();
        if (i == null){
           Log.e(TAG, "[" + TAG + "]intent is null!!");
           return;
        }
    
        int mode = getIntent().getIntExtra("fm_mode", -1);
        mRowId = getIntent().getIntExtra("fm_rowid", -1);
        mFreq = getIntent().getIntExtra("fm_freq", -1);
        mTitle = getIntent().getStringExtra("fm_title");
        if (mTitle == null){
            mTitle = "";
        }
        mRds = getIntent().getStringExtra("fm_rds");
        if (mRds == null){
            mRds = "";
        }
        Log.e(TAG, "[" + TAG + "]@@@@ #### mode:" + mode + " freq:" + mFreq + " rowid:" + mRowId);
        mMode = mode;
        mPreset = new Preset();
        mPreset.id = mRowId;
        mPreset.rowId = mRowId;
        mPreset.freq = mFreq;
        mPreset.title = mTitle;
        mPreset.rds = mRds;
        updateUi();
    }

    /**
     * Scans rows from the first and selects the first one whose frequency equals freq; without a
     * match nothing is selected. The count p follows merged cursor positions, so in list mode with
     * rows [add, 88000, 98100] and freq 98100 it selects position 2. The add row reads as -1
     * because its DATA does not parse.
     */
    private void setSelectPosition(Cursor cursor, int freq) {
        if (cursor == null)
            return ;
        
        Log.d(TAG, "[" + TAG + "]setSelectPosition(" + freq + ")");    
        if (cursor.moveToFirst()) {
            int p = 0;
            int f = getFreq(cursor);
            if (f != freq) {
                do {
                    if (cursor.moveToNext()) {
                        p++;
                        if (getFreq(cursor) == freq) {
                            setSelection(p);
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            } else {
                setSelection(p);
            }
        }
    }

    /**
     * Any exception from parsing leaves -1, so rows without a numeric frequency never match a real
     * frequency.
     */
    private int getFreq(Cursor cursor) {
        int result = -1;
        if (cursor == null){
            return result;
        }
        
        try {
            result = Integer.parseInt(FMUtils.toFreq(cursor.getString(1)));
        } catch (Exception e) {
        }
        return result;
    }

    // Utils
    void showButtonsPanel() {
        if (mSavePanel != null) {
            mSavePanel.setVisibility(View.VISIBLE);
            return;
        }

        mSavePanel = findViewById(R.id.buttonBar);

        mSaveBtn = (Button) findViewById(R.id.save);
        mSaveBtn.setText(R.string.htc_delete);
        mSaveBtn.setEnabled(false);
        // In delete mode this gathers the selected ids and removes them in one statement, for
        // example "_id IN (3,7,9)", against the internal audio table, then re-queries through
        // changeMode in list mode.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Log.e("FMPresetBrowserActivity","[" + TAG + "]@@@@ mode:" + mMode);
                if (mAdapter != null) {
                    if (mMode == MODE_DELETE) {
						Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ delete - 1");						
                        if (mArraySeletcedId != null) {
                            // Cleared before exportSelectedList so that only the current selection
                            // is deleted.
                            mArraySeletcedId.clear();
                        }
                        mAdapter.exportSelectedList();
                        String where = null;
                        // With nothing selected no delete is issued, but the cursor is still
                        // closed and the list rebuilt.
                        if (mArraySeletcedId != null && mArraySeletcedId.size() > 0) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(MediaStore.Audio.Media._ID);
                            builder.append(" IN (");
                            for (int i = 0; i < mArraySeletcedId.size(); i++) {
                                if (i > 0) {
                                    builder.append(",");
                                }
                                builder.append(mArraySeletcedId.get(i));
                            }
                            builder.append(")");
                            where = builder.toString();
                            Log.d(TAG, "where= " + where);
                            getContentResolver().delete(MediaStore.Audio.Media.getContentUri("internal"), where, null);
                            mArraySeletcedId.clear();
                        }
                        
                        // The mode returns to list and the list is re-queried only when a cursor
                        // is installed.
                        if (mCursor != null) {
							Log.e("FMPresetBrowserActivity", "[" + TAG + "]@@@@ delete - 2");
                            mCursor.close();
                            mCursor = null;

                            mMode = MODE_LIST;
                            mAdapter.changeMode(mMode);
                        }
                    }
                }

                updateUi();
                // The button is disabled again until a new selection enables it.
                mSaveBtn.setEnabled(false);
            }
        });

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            // Cancel leaves delete mode without deleting; updateUi hides the panel before
            // changeMode rebuilds the list with the add row. Without an adapter it closes the
            // activity.
            public void onClick(View v) {
                if (mAdapter != null) {
                    mMode = MODE_LIST;
                    updateUi();
                    mAdapter.changeMode(mMode);
                } else {
                    finish();
                }
            }
        });

        mSavePanel.setVisibility(View.VISIBLE);
    }

	/**
	 * Deletes the single row whose _id matches; -1 means no row and does nothing. Afterwards the
	 * list is re-queried in list mode and the service is told that presets changed.
	 */
	private void deletePreset(int rowId) {
		if (rowId == -1) return;
		StringBuilder builder = new StringBuilder();
		builder.append("_id=='" + rowId + "'");
		FMLog.d(TAG, "[FMPresetBrowser] deletePreset() " + builder.toString());
		getContentResolver().delete(MediaStore.Audio.Media.getContentUri("internal"), builder.toString(), null);
					
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
			mMode = MODE_LIST;
			mAdapter.changeMode(mMode);
		}
		notifyPresetDataChanged();
	}

	/**
	 * Broadcasts the service action with CMD_PRESET_DATACHANGED so the radio side can reload its
	 * presets.
	 */
	private void notifyPresetDataChanged() {
		Intent intent = new Intent(FMDef.SERVICE_ACTION);
		intent.putExtra(FMDef.CMD_NAME, FMDef.CMD_PRESET_DATACHANGED);
		sendBroadcast(intent);
	}

    /**
     * A rowId of -1 inserts a new row and stores the id taken from the returned URI's last path
     * segment back into nowPlaying; any other rowId updates that row by its id URI. A null preset
     * does nothing.
     */
    private void submitPresetToDB(Preset nowPlaying) throws RemoteException {
        if (nowPlaying == null) {
            return;
        }
        Log.d(TAG, "[" + TAG + "]submitPresetToDB:" + nowPlaying.rowId);
        if (mMediaProvider == null) {
            mMediaProvider = getContentResolver().acquireProvider("media");
        }

        long rowId = -1;

        Uri tableUri = MediaStore.Audio.Media.getContentUri("internal");
        ContentValues map = toValues(false, nowPlaying.freq, nowPlaying.title, nowPlaying.rds);

        if (nowPlaying.rowId == -1) {
            Log.d(TAG, "[" + TAG + "]Save to db:" + nowPlaying.freq + ":" + nowPlaying.title + ", " + nowPlaying.rds);
            Uri uri = mMediaProvider.insert(getPackageName(), tableUri, map);
            if (uri != null) {
                try {
                    // If the last segment is not a number the rowId stays -1 and only a stack
                    // trace is printed.
                    nowPlaying.rowId = Integer.parseInt(uri.getLastPathSegment());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "[" + TAG + "]Save to db rowId:" + nowPlaying.rowId);
        } else {
            rowId = nowPlaying.rowId;
            Log.d(TAG, "[" + TAG + "]Update to db:" + nowPlaying.freq + ":" + nowPlaying.title + ", " + nowPlaying.rds);
            Uri uri = ContentUris.withAppendedId(tableUri, rowId);
            mMediaProvider.update(getPackageName(), uri, map, null, null);
        }
    }

    private ContentValues toValues(boolean nowPlaying, long path, String title, String rds) {
        ContentValues map = new ContentValues();

        map.put(MediaStore.Audio.Media.DATA, mDataPrefix + String.valueOf(path));
        map.put(MediaStore.Audio.Media.MIME_TYPE, FM_MIME_TYPE);
        map.put(MediaStore.Audio.Media.TITLE, title);
        map.put(MediaStore.Audio.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis()));
        map.put(MediaStore.Audio.Media.SIZE, path);
        map.put(MediaStore.Audio.Media.COMPOSER, rds);
        map.put(MediaStore.Audio.Media.IS_MUSIC, Integer.valueOf(-1));
        return map;
    }

    /**
     * Shows or hides the delete button panel to match mMode and relabels the screen through
     * setTitle.
     */
    private void updateUi() {
        switch (mMode) {
            case MODE_LIST:
                hideButtonsPanel();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case MODE_DELETE:
                showButtonsPanel();
                // This overrides the label that showButtonsPanel gives the button on its first
                // call.
                mSaveBtn.setText(R.string.fm_btn_edit_done);
                break;
            case MODE_RENAME:
                hideButtonsPanel();
                break;
            default:
                break;
        }
        setTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FMLog.v(TAG, "@@@@@@@@@@@@@@@@@ onConfigurationChanged");
        updateUi();
        super.onConfigurationChanged(newConfig);
    }

    private void hideButtonsPanel() {
        if (mSavePanel != null) {
            mSavePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the adapter as handed over before returning it, so onDestroy leaves its cursor
        // open.
        mAdapterSent = true;
        return mAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outcicle) {
        super.onSaveInstanceState(outcicle);
    }

    /**
     * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
     * callers must allow for a null cursor.
     */
    private Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
        }

        return c;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A rowId of -1 selects every preset by MIME type, and any other value selects that one _id.
     * Rows are ordered by SIZE, which is the frequency, so the list runs from low to high. With a
     * handler the query runs asynchronously (token 0, result in QueryHandler) and null is
     * returned; without one the cursor is returned directly.
     */
    private Cursor getPresetCursor(AsyncQueryHandler async, int rowId) {
        StringBuilder where = new StringBuilder();
        
        if (rowId == -1){
            where.append(MediaStore.Audio.Media.MIME_TYPE + " == '" + FM_MIME_TYPE + "' ");
        }else{
            where.append("_id == '" + rowId + "' ");
        }
        
        String whereclause = where.toString();
        String[] keywords = null;
        Uri uri = MediaStore.Audio.Media.getContentUri("internal");
        Cursor result = null;
        if (async != null) {
            async.startQuery(0, null, uri, mPresetCols, whereclause, keywords, MediaStore.Audio.Media.SIZE + " ASC");
        } else {
            result = query(mContext, uri, mPresetCols, whereclause, keywords, MediaStore.Audio.Media.SIZE + " ASC");
        }        
        return result;
    }

    private String toFreq(String path) {
        if (path == null){
            return null;
        }
        if (path.indexOf(mDataPrefix) == -1){
            return path;
        }
        return path.replaceAll(mDataPrefix, "");
    }
    
    /**
     * The value is in thousandths of the MHz shown, with one decimal. It rounds up only when the
     * tens and units exceed 50. For example, 98100 gives "98.1", 98150 gives "98.1", 98160
     * gives "98.2", and 98960 carries to "99.0".
     */
    private String getFreqText(int freq) {
        // Recursion happens at most once, because adding 50 brings the remainder under 100 to 50
        // or less.
        String freqText = "";

        int a = freq / 1000;
		int b = freq % 1000;
        if (b % 100 > 50){
            freqText += getFreqText(freq + 50);
        }else{
            freqText += a + "." + (b / 100);
        }            
        return freqText;
    }

    /**
     * Opens the editor on mPreset's row, frequency, title and RDS text; onActivityResult handles
     * the result. Without an mPreset nothing happens.
     */
    private void goToEditPreset(){
        if (mPreset == null){
            return ;
        }
        Intent intent = new Intent(mContext, FMPresetEditActivity.class);
        intent.putExtra("fm_mode", FMPresetEditActivity.MODE_LIST_EDIT);
        intent.putExtra("fm_rowid", mPreset.rowId);
        intent.putExtra("fm_freq", mPreset.freq);
        intent.putExtra("fm_title", mPreset.title);
        intent.putExtra("fm_rds", mPreset.rds);
        startActivityForResult(intent, 111);
    }

    /**
     * Moves the cursor to cursorPosition and copies its id, frequency, title and RDS text into
     * mPreset, creating mPreset if needed.
     */
    private void setPreset(int cursorPosition, Cursor cursor){
        cursor.moveToPosition(cursorPosition);
        if (mPreset == null){
            mPreset = new Preset();
        }
        mPreset.rowId = cursor.getInt(0);
        mPreset.freq = Integer.parseInt(FMUtils.toFreq(cursor.getString(1)));
        mPreset.title = cursor.getString(2);
		mPreset.rds = cursor.getString(3);
    }

    /**
     * Picks the window title from mMode; an unknown mode sets an empty title.
     */
    private void setTitle() {
        String selection = "";
        switch (mMode) {
            case MODE_LIST:
                selection = getString(R.string.fm_all_presets_title);
                break;
            case MODE_DELETE:
                selection = getString(R.string.fm_delete_presets_title);
                break;
            case MODE_RENAME:
                selection = getString(R.string.fm_label_edit_message);
                break;

            default:
                break;
        }
        int length = 0;
        if (mCursor != null) {
            length = mCursor.getCount();
            if (mMode == MODE_LIST) {
                length -= 1;
            }
        }

        setTitle(selection);
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenus(menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        createMenus(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids are the mode constants and SELECT_ALL / SELECT_CANCEL, matching
        // createMenus. Choosing the current mode again does nothing.
        switch (item.getItemId()) {
            case MODE_LIST:
                if (mMode == MODE_LIST) {
                    break;
                }
                mMode = MODE_LIST;
                updateUi();
                if (mAdapter != null) {
                    mAdapter.changeMode(mMode);
                }
                break;

            case MODE_DELETE:
                if (mMode == MODE_DELETE) {
                    break;
                }
                mMode = MODE_DELETE;
                updateUi();
                if (mAdapter != null) {
                    mAdapter.changeMode(mMode);
                }
                break;

            case MODE_RENAME:
                if (mMode == MODE_RENAME) {
                    break;
                }
                mMode = MODE_RENAME;
                updateUi();
                if (mAdapter != null) {
                    mAdapter.changeMode(mMode);
                }
                break;
                
            case SELECT_ALL:
                if (mAdapter != null) {
                    // Select all enables the Delete button only if at least one row ends up
                    // selected.
                    mAdapter.setSelectAll();
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getSelectedCount() > 0) {
                        mSaveBtn.setEnabled(true);
                    }
                }
                break;
                
            case SELECT_CANCEL:
                if (mAdapter != null) {
                    mAdapter.setUnSelect();
                    mAdapter.notifyDataSetChanged();
                    mSaveBtn.setEnabled(false);
                }
                break;

            default:
                break;
        }
        return true;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
		// Reset first, so a menu that fails below leaves no row for onContextItemSelected to act
		// on.
		mSelectRowId = -1;

        HtcAdapterView.AdapterContextMenuInfo mi;
		try {
			mi = (HtcAdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
			e.printStackTrace();
			FMLog.e(TAG, "[FMPresetBrowser] " + e.getMessage());
            return;
        }

		// Position 0 never gets a menu; in list mode that is the add row.
		if (mi.position <= 0) return;

		FMLog.e(TAG, "[FMPresetBrowser] position(" + mi.position + ")");
		menu.add(0, MODE_DELETE, 0, R.string.htc_delete);
		menu.add(0, MODE_RENAME, 0, R.string.rename_playlist_menu);

		// The node gives the cursor and cursor position behind the list position, which are saved
		// for onContextItemSelected.
		HtcListNode node = mAdapter.getNode(mi.position);
		if (node.cursor == null) {
			FMLog.d(TAG, "[FMPresetBrowser] deletePreset() cursor is null!!");
			return;
		}
		if (!node.cursor.moveToPosition(node.cursorPosition)) {
			FMLog.d(TAG, "[FMPresetBrowser] deletePreset() move failed!!");
			return;
		}
		mSelectCursor = node.cursor;
		mSelectCursorPosition = node.cursorPosition;
		mSelectRowId = node.cursor.getInt(0);
		int freq = Integer.parseInt(toFreq(node.cursor.getString(1)));
		// The header shows the frequency and, in brackets, the title or else the RDS text, for
		// example "98.1 MHz (News)".
		String title = getFreqText(freq) + " MHz";
		String text = node.cursor.getString(2);
		String rds = node.cursor.getString(3);
		if (text != null && text.trim().length() > 0) {
			title += " (" + text + ")";
		} else if (rds != null && rds.trim().length() > 0) {
			title += " (" + rds + ")";
		}

		menu.setHeaderTitle(title);
	}

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MODE_DELETE: {
				FMLog.d(TAG, "[FMPresetBrowser] delete(" + mSelectRowId + ")");
				// A menu whose row could not be resolved leaves mSelectRowId at -1, so Delete does
				// nothing.
				if(mSelectRowId != -1) {
					deletePreset(mSelectRowId);
				}
			} return true;

            case MODE_RENAME: {
				if (mSelectCursorPosition != -1) {
					// Marks the edit as started by long press, so onActivityResult goes back to
					// list mode afterwards.
					mIsLongPressToEdit = true;
					setPreset(mSelectCursorPosition, mSelectCursor);
					goToEditPreset();
				}
			} return true;

            default:
                return super.onContextItemSelected(item);
		}
    }

    /**
     * Clears the menu and adds the items for mMode. List mode offers delete and rename, disabled
     * when there is no cursor or only the add row (count 1); delete mode offers select all and
     * cancel; other modes get no items.
     */
    private void createMenus(Menu menu) {
        if (menu == null) {
            return;
        }
        MenuItem item = null;
        menu.clear();
        switch (mMode) {
            case MODE_LIST:
                item = menu.add(0, MODE_DELETE, 0, R.string.htc_delete);
                item.setIcon(R.drawable.icon_menu_delete);

                item = menu.add(0, MODE_RENAME, 0, R.string.rename_playlist_menu);
                item.setIcon(R.drawable.icon_menu_rename_playlist);
                
                if (mCursor == null || mCursor.getCount() == 1) {
                    item = menu.findItem(MODE_DELETE);
                    item.setEnabled(false);
                    
                    item = menu.findItem(MODE_RENAME);
                    item.setEnabled(false);
                }            
                break;

            case MODE_DELETE:
                item = menu.add(0, SELECT_ALL, 0, R.string.select_all);
                item.setIcon(R.drawable.ic_menu_select_all);

                item = menu.add(0, SELECT_CANCEL, 0, R.string.cancel_select);
                item.setIcon(R.drawable.ic_menu_cancel_select);
                break;

            default:
                break;
        }
    }

    String mLowerSearchFilter = null;

    @Override
    public void onSearch(String filter) {

        mLowerSearchFilter = (filter == null) ? null : filter.toLowerCase();
        Cursor cursor = getPresetCursor(null, -1);
        if (mMode == MODE_LIST) {
            cursor = mAdapter.getCursor4NewMode(cursor);
        }

        init(cursor);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// Implement Activity result
        FMLog.d(TAG, "[" + TAG + "]Request Code:" + requestCode);
        FMLog.d(TAG, "[" + TAG + "]Result Code:" + resultCode);

        // Anything but RESULT_OK, including a cancelled editor, changes nothing.
        if (resultCode != Activity.RESULT_OK) return;

		int mode = data.getIntExtra("fm_mode", -1);
		int rowid = data.getIntExtra("fm_rowid", -1);
		int freq = data.getIntExtra("fm_freq", -1);
		String title = data.getStringExtra("fm_title");
		String rds = data.getStringExtra("fm_rds");
		FMLog.d(TAG, "[" + TAG + "]mode:" + mode + " rowid:" + rowid + " freq:" + freq);
		FMLog.d(TAG, "[" + TAG + "]title:" + title + " rds:" + rds);

		// MODE_LIST_NEW comes back from the new-preset screen. If a preset with this frequency already
		// exists, the first one returned is updated instead of adding a duplicate row.
		if (mode == FMPresetEditActivity.MODE_LIST_NEW && freq != -1) {
			// add new preset and save to DB
			FMLog.d(TAG, "[FMPresetEditActivity] onActivityResult() MODE_LIST_NEW");
			// A new Preset gets rowId -1, so submitPresetToDB inserts it; an existing one keeps
			// its row id and is updated.
			Preset p = null;
			Vector<Preset> presets = FMUtils.queryPreset(this, (long) freq);
			if (presets == null || presets.size() == 0) {
				p = new Preset();
				p.rowId = -1;
			} else {
				p = presets.get(0);
			}
			p.freq = freq;
			p.title = title;
			p.rds = rds;

			try {
				submitPresetToDB(p);
			} catch (RemoteException e) {
			}
			// After submitPresetToDB, p.rowId holds the written row, so Back in list mode later
			// returns it for tuning.
			mRowId = p.rowId;
			mMode = MODE_LIST;
			if (mAdapter != null) {
				mAdapter.changeMode(mMode);
			}
			notifyPresetDataChanged();
        }

        
        // Mode 2 carries an edited preset with the rowid from the editor; submitPresetToDB updates
        // that row, or inserts if the rowid is -1. A freq of -1 skips the write.
        if (mode == 2){
            FMLog.d(TAG, "[FMPresetEditActivity] onActivityResult() MODE_LIST_EDIT");
            if (freq != -1) {
                // edit preset(title) and save to DB
                Preset p = new Preset();
                p.rowId = rowid;
                p.freq = freq;
                p.title = title;
				p.rds = rds;

                mRowId = rowid;
                try {
                    submitPresetToDB(p);
                } catch (RemoteException e) {
                }
				// An edit started by long press returns to list mode; one started from rename mode
				// stays in rename mode for further edits.
				if (mIsLongPressToEdit) {
					mMode = MODE_LIST;
					mIsLongPressToEdit = false;
				} else {
					mMode = MODE_RENAME;
				}
                if (mAdapter != null) {
                    // The old cursor is closed before changeMode queries the presets again.
                    mCursor.close();
                    mCursor = null;
                    mAdapter.changeMode(mMode);
                }
				notifyPresetDataChanged();
            }
            // When the edited preset is the tuned frequency, mTitle follows the new title, so Back
            // reports it.
            if (mFreq == freq && freq != -1){
                mTitle = title;
            }
		}
    }

    /**
     * Follows the radio's tuned frequency to move the now-playing icon and selection, and closes
     * the browser on certain state changes.
     */
    private class AppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "[" + TAG + "] onReceive(" + action + ")");

            if (action.equals("com.htc.fm.RemoteControl") || action.equals("com.htc.fm.cmdstatechanged")) {
                if (mPreset == null){
                    mPreset = new Preset();
                }
                // Frequencies below FMDef.FREQUENCE_START, or equal to the one already recorded,
                // are ignored, so the list is refreshed only when the tuned frequency really
                // changes.
                if (FMDef.Frequency >= FMDef.FREQUENCE_START && FMDef.Frequency != mPreset.freq) {
                    mPreset.freq = FMDef.Frequency;
					mFreq = FMDef.Frequency;
					Log.i(TAG, "[" + TAG + "] onReceive() - mFreq(" + mFreq + ")");
                    if (mAdapter != null) {
                        // Update NOW PLAYING ICON and set selection for LIST MODE
                        mAdapter.notifyDataSetChanged();
                        setSelectPosition(mCursor, mPreset.freq);
                    }
				} else {
					Log.i(TAG, "[" + TAG + "] onReceive() - mFreq(" + mFreq + ") same!!");
				}
            }

            if (action.equals("com.htc.fm.statechanged")) {
                int state = intent.getIntExtra("state", 0);
                Log.d(TAG, "[" + TAG + "] onReceive() - ACTION_STATE_CHANGED state(" + state + ")");

                // State values 0 and 3 close the browser; all other values are ignored.
                switch (state) {
                    case 0:
                        finish();
                        break;

                    case 3:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
