package com.htc.fm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcAlertDialog;
import com.htc.widget.HtcListView;
import com.htc.widget.SearchBoxView;

/**
 * Base list activity. It binds the HtcListView at android.R.id.list, shows an optional search bar
 * in place of the title bar, tracks the open options menu and offers a dialog-based context menu.
 * Subclasses override the empty hooks.
 */
public class MusicListActivity extends Activity implements
		HtcAbsListView.OnScrollListener {

	/**
	 * Dialog id used with showDialog and removeDialog; onCreateDialog and onPrepareDialog switch
	 * on it.
	 */
	public static final int HTC_CONTEXT_MENU = 1000;

	// HtcContextMenu
	private String mHtcContextMenuTitle;
	private HtcAlertDialog mHtcContextMenu;
	private CharSequence[] mHtcContextMenuItems;
	private int[] mHtcContextMenuIds;

	private ProgressDialog mbufferdialog = null;
	private Looper mLooper;

	/**
	 * Created with the activity, so its messages are handled on the activity's thread whichever
	 * thread sends them. what 0 dismisses the progress dialog if one was shown.
	 */
	private Handler messageDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0: {
				if (mbufferdialog != null)
					mbufferdialog.dismiss();

				android.util.Log.d("MusicList", "runable 300 pd dismiss");
			}
			}
		}
	};

	/**
	 * Init must be called before the instance is given to a Thread; run does nothing while no
	 * context is set.
	 */
	private class DeleteCursorRunnable implements Runnable {

		private Context mContext = null;
		private Cursor mCursor = null;
		private String mWhere = null;

		public void Init(Context context, Cursor cursor, String where) {
			mContext = context;
			mCursor = cursor;
			mWhere = where;
		}

		@Override
		public void run() {
			if (mContext != null) {

				// Looper.prepare throws if the thread already has a Looper, so each instance needs
				// a fresh thread.
				Looper.prepare();
				android.util.Log.d("MusicList", "at runable thread run");
				// The dialog is dismissed through messageDialogHandler, because the dialog belongs
				// to the activity's thread.
				messageDialogHandler.sendEmptyMessage(0);
				android.util.Log.d("MusicList", "at runable thread run after");
				// Nothing is sent to this thread's looper, so it quits once it has looped.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}

		}

	}

	/**
	 * This method will delete songs in cursor
	 * 
	 * @param context
	 *            - context object
	 * @param cursor
	 *            - data cursor
	 * @param where
	 *            - 'where' string
	 */
	public void deleteTracksByCursor(Context context, Cursor cursor,
			String where) {
		// Indeterminate and not cancelable, so it stays up until the handler's what 0 message
		// dismisses it. Each call dismisses and replaces mbufferdialog.
		if (mbufferdialog != null)
			mbufferdialog.dismiss();
		mbufferdialog = ProgressDialog.show(context, "",
				getString(R.string.htc_deleting_songs), true, false);

		DeleteCursorRunnable mDeleteAlbum = new DeleteCursorRunnable();
		mDeleteAlbum.Init(context, cursor, where);

		// Each call starts a new thread, so the caller returns at once.
		Thread deletethread = new Thread(mDeleteAlbum);

		deletethread.start();

	}

	protected void onListItemClick(HtcAdapterView l, View v, int position,
			long id) {

	}

	protected boolean onListItemLongClick(HtcAdapterView l, View v,
			int position, long id) {
		return false;

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// The list must exist before the framework restores saved view state.
		ensureList();
		super.onRestoreInstanceState(state);
	}

	/**
	 * Runs after every setContentView and rebinds mList and its listeners. It throws if the layout
	 * has no android.R.id.list.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View emptyView = findViewById(android.R.id.empty);
		mList = (HtcListView) findViewById(android.R.id.list);
		if (mList == null) {
			throw new RuntimeException(
					"Your content must have a ListView whose id attribute is "
							+ "'android.R.id.list'");
		}
		if (emptyView != null) {
			mList.setEmptyView(emptyView);
		}
		mList.setOnItemClickListener(mOnClickListener);
		mList.setOnItemLongClickListener(mOnLongClickListener);
		// The first call only records that startup finished; later calls reattach mAdapter to the
		// newly inflated list.
		if (mFinishedStart) {
			setListAdapter(mAdapter);
		}
		// Posted, so focus is requested after the current message completes.
		mHandler.post(mRequestFocus);
		mFinishedStart = true;
	}

	public void setListAdapter(ListAdapter adapter) {
		// Locks the activity, the same monitor the options menu code uses.
		synchronized (this) {
			ensureList();
			mAdapter = adapter;
			mList.setAdapter(adapter);
		}
	}

	/**
	 * These delegate to mList without ensureList and throw before any content is set.
	 */
	public void setSelection(int position) {
		mList.setSelection(position);
	}

	public int getSelectedItemPosition() {
		return mList.getSelectedItemPosition();
	}

	public long getSelectedItemId() {
		return mList.getSelectedItemId();
	}

	public HtcListView getListView() {
		ensureList();
		return mList;
	}

	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	protected HtcListView mList;
	protected ListAdapter mAdapter;

	private Handler mHandler = new Handler();
	private boolean mFinishedStart = false;

	private Menu mOptionsMenu = null;

	private Runnable mRequestFocus = new Runnable() {
		public void run() {
			mList.focusableViewAvailable(mList);
		}
	};

	private HtcAdapterView.OnItemClickListener mOnClickListener = new HtcAdapterView.OnItemClickListener() {
		public void onItemClick(HtcAdapterView parent, View v, int position,
				long id) {
			onListItemClick(parent, v, position, id);
		}
	};

	private HtcAdapterView.OnItemLongClickListener mOnLongClickListener = new HtcAdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(HtcAdapterView parent, View v,
				int position, long id) {
			return onListItemLongClick(parent, v, position, id);
		}
	};

	/**
	 * setContentView triggers onContentChanged, which fills mList.
	 */
	private void ensureList() {
		if (mList != null) {
			return;
		}
		// default list layout from the framework resources
		setContentView(17367099);
	}

	// Search related start
	boolean mEnableSearch = false;

	InputMethodManager mImm;

	private EditText mEditor;

	private RelativeLayout mTitleBar;

	private SearchBoxView mSearchBar;

	private int mSearchHint = 0;

	/**
	 * set hint string resource of search bar
	 */
	void setSearchHint(int rid) {
		mSearchHint = rid;
	}

	public class EditTextWatcher implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Whitespace-only text counts as empty and reaches onSearch as null.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String condition = s.toString().trim();
			if (condition != null && !condition.equals("")) {
				onSearch(condition);
			} else {
				onSearch(null);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	public TextWatcher mEditTextWatcher;

	/**
	 * onSearch(String condition) will be called when the search text changes;
	 * sub-class should override this method, and use condition string
	 * to implement search logic
	 * 
	 * @param condition
	 *            - search condition String
	 */
	public void onSearch(String condition) {

	}

	/**
	 * show/hide virtual keyboard
	 * 
	 * @param show
	 *            - show keyboard
	 */
	void showInputMethod(boolean show) {
		if (mEditor != null) {
			if (mImm == null) {
				mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			if (show) {
				mEditor.requestFocus();
				if (mImm != null) {
					mImm.showSoftInput(mEditor, 0);
				}
			} else {
				if (mImm != null) {
					mImm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * show search bar
	 */
	void showSearchBar() {
		if (mSearchBar == null) {
			if (mSearchBar != null && mEditor == null) {
				mEditor = mSearchBar.getTextField();
				if (mEditor != null) {
					if (mSearchHint != 0) {
						mEditor.setHint(getString(mSearchHint));
					}
					mEditTextWatcher = new EditTextWatcher();
					mEditor.addTextChangedListener(mEditTextWatcher);
				}
			}
		}
		// Avoid older search string
		if (mEditor != null && mEditor.getText() != null && mEditor.getText().length() > 0) {

			// The watcher is detached while clearing, so the reset does not call onSearch.
			mEditor.removeTextChangedListener(mEditTextWatcher);
			mEditor.setText("");
			mEditor.addTextChangedListener(mEditTextWatcher);
		}

		// Looked up lazily; it is hidden while the search bar shows, and hideSearchBar swaps them
		// back.
		if (mTitleBar == null) {
			mTitleBar = (RelativeLayout) findViewById(com.htc.internal.R.id.commonTitleBar);
		}
		if (mSearchBar != null) {
			mSearchBar.setVisibility(View.VISIBLE);
		}
		if (mTitleBar != null) {
			mTitleBar.setVisibility(View.GONE);
		}
		showInputMethod(true);
	}

	/**
	 * hide search bar
	 */
	void hideSearchBar() {
		if (mSearchBar != null) {
			mSearchBar.setVisibility(View.GONE);
		}
		if (mTitleBar != null) {
			mTitleBar.setVisibility(View.VISIBLE);
		}
		// Clean old search string
		if (mEditor != null) {
			// The watcher stays attached here, so clearing the text calls onSearch(null).
			mEditor.setText("");
		}
		showInputMethod(false);
	}

	/**
	 * get current state of search bar
	 * 
	 * @return - current state of search bar
	 */
	boolean isSearchMode() {
		return (mSearchBar != null && mSearchBar.getVisibility() == View.VISIBLE) ? true
				: false;
	}

	/**
	 * sub-class should override this method to do initial work start search
	 * task will be executed when search button is pushed
	 */
	void startSearch() {
	}

	/**
	 * disable search task
	 */
	void disableSearch() {
		mEnableSearch = false;
	}

	/**
	 * enable search task
	 */
	void enableSearch() {
		mEnableSearch = true;
	}

	/**
	 * handle search and back keys while search is enabled
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The search key acts on key up only, and its key down is consumed. Back closes the search
		// bar on key down.
		if (event.getAction() == KeyEvent.ACTION_UP && mEnableSearch) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				startSearch();
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN && mEnableSearch) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			case KeyEvent.KEYCODE_BACK:
				// Back hides the search bar when it is shown
				if (isSearchMode()) {
					hideSearchBar();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	// Search related end

	/**
	 * set title text
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Writes to the common title view, not the window title; throws if the layout lacks
		// commonTitleText.
		TextView tv = (TextView) findViewById(com.htc.internal.R.id.commonTitleText);
		tv.setText(title);

	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	/**
	 * toggle empty text view
	 * 
	 * @param rid
	 *            - resource id for text
	 */
	public void setEmptyViewText(int rid) {
	};

	/**
	 * show empty text view
	 * 
	 * @param rid
	 *            - resource id for text
	 */
	public void showEmptyView(int rid) {
	};

	/**
	 * hide empty text view
	 */
	public void hideEmptyErrorView() {
	};

	/**
	 * Gets marked string (String with color span) for String
	 * 
	 * @param base
	 *            - base String
	 * @param pattern
	 *            - part of base string which will be marked.
	 * @return - Marked string.
	 */
	CharSequence getMarkedString(String base, String pattern) {
		// Returns null for a null base, and unmarked text for a null pattern or no match.
		SpannableString span;
		if (base == null) {
			span = null;
		} else {
			span = new SpannableString(base);
			int start = -1;
			if (pattern != null) {
				int pattLength = pattern.length();
				// Only the first match is marked. It is sought in the lowercased base, so an
				// uppercase pattern never matches. For base "Radio One" and pattern "one", start
				// is 6 and the span covers 6 to 9.
				start = base.toLowerCase().indexOf(pattern, start + 1);
				if (start > -1) {
					span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), start,
							pattLength + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new BackgroundColorSpan(0xFF7FB118), start,
							pattLength + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return span;
	}

	/**
	 * show/hide spinner
	 * 
	 * @param show
	 *            - show spinner
	 */
	public void showSpinner(boolean show) {
		ProgressBar bar = (ProgressBar) findViewById(com.htc.internal.R.id.commonProgressBar);
		if (bar != null) {
			bar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * hide list and title bar on database error
	 */
	public void showDatabaseError() {
		View v = findViewById(android.R.id.list);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		v = findViewById(com.htc.internal.R.id.commonTitleBar);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * override Activity's OnPause() method
	 */
	@Override
	public void onPause() {
		// The menu is closed before the activity pauses.
		closeOptionsMenu();
		super.onPause();
	}

	/**
	 * override activity's onPrepareOptionMenu() to hook menu to update it in
	 * the future
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the open menu so updateOptionsMenu can prepare it again.
		synchronized (this) {
			mOptionsMenu = menu;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * override activity's onOptionsMenuClosed() to reset option Menu hook
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		synchronized (this) {
			mOptionsMenu = null;
		}
		super.onOptionsMenuClosed(menu);
	}

	/**
	 * update onPrepareMenu after user did something
	 */
	public void updateOptionsMenu() {
		synchronized (this) {
			// Does nothing once onOptionsMenuClosed has cleared the menu.
			if (mOptionsMenu != null) {
				onPrepareOptionsMenu(mOptionsMenu);
			}
		}
	}

	public void onScroll(HtcAbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(HtcAbsListView view, int scrollState) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case HTC_CONTEXT_MENU:
			// showDialog builds this once and caches it, and onPrepareDialog refreshes only the
			// title. New items need hideHtcContextMenu first.
			HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
					.setTitle(mHtcContextMenuTitle).setItems(mHtcContextMenuItems,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (mHtcContextMenuIds != null) {
										// which indexes ids, so ids must be at least as long as
										// items.
										onHtcContextItemSelected(mHtcContextMenuIds[which]);
									}
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case HTC_CONTEXT_MENU:
			((HtcAlertDialog) dialog).setTitle(mHtcContextMenuTitle);
			break;
		}
	}

	/**
	 * items and ids are parallel arrays: ids[i] is reported for items[i].
	 */
	void showHtcContextMenu(String title, CharSequence[] items, int[] ids) {
		mHtcContextMenuTitle = title;
		mHtcContextMenuItems = items;
		mHtcContextMenuIds = ids;
		showDialog(HTC_CONTEXT_MENU);
	}

	void hideHtcContextMenu() {
		// Drops the cached dialog so the next show rebuilds it with current items.
		removeDialog(HTC_CONTEXT_MENU);
	}

	public boolean onHtcContextItemSelected(int itemId) {
		return true;
	}
}
