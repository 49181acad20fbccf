/*
 * Lists FM presets either as all scanned local stations or as favorites only, and lets the user
 * tune, favorite, rename, delete and rescan them while a mini player panel shows the current
 * channel. The int listType drives most of the screen: changeListType swaps the cursor given to
 * ChannelListAdapter, the visible options menu items, the action bar header, the footer buttons
 * and whether long click is active. Radio work goes to UIService as numeric commands through
 * uiService. State comes back through fmStateReceiver, whose frequency and RDS text onFreqChanged
 * reads. Scans are tracked by three flags that scan sets and onFreqChanged consumes. The options
 * menu exists only after onCreateOptionsMenu, so menu updates first check optionsMenu.
 */
package com.htc.fm.ap.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.fm.R;
import com.htc.fm.ap.channel.ChannelListAdapter;
import com.htc.fm.ap.channel.DropdownAdapter;
import com.htc.fm.ap.statusbar.StatusBarTapReceiver;
import com.htc.fm.ap.widget.FooterBar2LineText;
import com.htc.fm.storage.database.Preset;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.FavoriteStore;
import com.htc.fm.uiservice.UIService;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.ThemeResources;
import com.htc.fm.uiutil.UiServiceReceiver;
import com.htc.fm.uiutil.UiServiceSender;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lib1.cc.widget.aa;
import com.htc.lib1.cc.widget.az;
import com.htc.lib1.cc.widget.ba;
import com.htc.lib1.cc.widget.dk;
import com.htc.lib1.cc.widget.q;
import com.htc.lib1.cc.widget.w;
import com.htc.lib1.cc.widget.x;

public class FMRadioChannelList extends BaseActivity
implements AdapterView.OnItemClickListener {
    private static final String TAG = "[AP]FMRadioChannelList";

    /**
     * Dialog ids are offsets from DIALOG_BASE and are passed to onCreateDialog and hideDialog. The
     * list types 0 to 3 are the values listType takes and the cases the switches on listType
     * handle. Local stations and favorites are browsing views; delete and edit are modes over
     * favorites that are entered from the options menu.
     */
    static final int

    DIALOG_BASE = 0, DIALOG_TURN_ON = DIALOG_BASE + 1,
    DIALOG_TURN_OFF = DIALOG_BASE + 2, DIALOG_SCANNING = DIALOG_BASE + 5,
    DIALOG_RENAME = DIALOG_BASE + 7,
    DIALOG_CHANNEL_ACTION = DIALOG_BASE + 8,

    // ListView Types
    TYPE_LOCAL_STATIONS_VIEW = 0, TYPE_FAVORITES_VIEW = 1,
    TYPE_FAVORITES_DELETE = 2, TYPE_FAVORITES_EDIT = 3;

    // Layouts
    ChannelListAdapter listAdapter = null;
    /**
     * Its long click listener is attached or removed by initViews and changeListType, depending on
     * listType.
     */
    HtcListView listView;
    /**
     * updateFooterbarVisibility sets its visibility: always visible in portrait, and visible in
     * landscape only in delete mode.
     */
    private HtcFooter listFooter;


    /**
     * Its label carries the selected row count, and updateDeletedButtonTitle enables it only while
     * at least one row is selected; deleteSelectedItem disables it while a delete runs.
     */
    private HtcFooterButton deleteButton;
    HtcFooterButton cancelButton;

    /**
     * Null until onCreateOptionsMenu runs, so every method here that touches menu items through
     * this field checks it first.
     */
    private Menu optionsMenu;
    /**
     * Index 0 is the local stations label and index 1 the favorites label; changeListType reads
     * both to set the dropdown title.
     */
    private String[] dropdownItems = null;

    /**
     * setMiniPlayerPowerButton swaps this button's icon and content description between play and
     * stop.
     */
    HtcIconButton miniPlayerPowerButton = null;

    // application status
    boolean isPowerOn = false;
    /**
     * Read once in initViews from FmRadioUtil.isWiredHeadsetOn; while it is false,
     * onFrequencySelected shows a toast instead of tuning.
     */
    boolean isHeadsetPlugged = false;
    /**
     * Set by scan. While it is true, onFreqChanged leaves the mini player text alone and requeries
     * all presets on each new frequency, so stations appear in the list as they are found.
     */
    boolean isScanning = false;
    /**
     * Cleared by scan; while it is true, onFreqChanged also leaves the mini player text unchanged.
     */
    boolean isScanCancelled = false;
    /**
     * Cleared by scan. When it is true, onFreqChanged requeries the list once, shows a toast if no
     * station was stored, and then clears it.
     */
    boolean isScanFinished = false;
    /**
     * Set by onFrequencySelected when the radio is off and a power-on with a channel has been
     * requested.
     */
    boolean isPendingPowerOn = false;
    /**
     * While true, taps in the local stations and edit views do not select the row; a local
     * stations tap on the favorite area still toggles the favorite flag.
     */
    boolean isRivaLocked = false;
    /**
     * One of the TYPE_ constants. Change it only through changeListType, which returns early when
     * the value is the same and keeps cursor, menu, header and footer in step.
     */
    int listType = 0;
    /**
     * onItemClick passes this x to isTouchOnFavoriteIcon to tell a tap on the favorite area from a
     * tap on the rest of the row.
     */
    float touchLocationX = 0;

    // current Frequency and select position
    int currentFreq = 0;
    /**
     * onCreateDialog reads it to pick the preset for the channel action dialog; -1 means no row,
     * and it is reset to -1 whenever another dialog id is created.
     */
    int selectedPosition = -1;

    // dialogs
    com.htc.lib1.cc.app.m powerOnDialog = null;
    /**
     * These progress dialogs, like powerOnDialog, are built lazily by their show methods and
     * reused on later calls. hideDialog sets the field back to null only if the dialog was showing
     * at that moment.
     */
    com.htc.lib1.cc.app.m powerOffDialog = null;
    com.htc.lib1.cc.app.m scanningDialog = null;
    /**
     * Holds the dialog built by onCreateDialog for DIALOG_CHANNEL_ACTION so that onDestroy can
     * dismiss it.
     */
    private Dialog actionDialog = null;
    /**
     * Replaced on every showRenameDialog call, which dismisses the previous one first.
     */
    private az renameDialog = null;

    // FM Radio Service
    UiServiceSender uiService = new UiServiceSender(this, UIService.class);

    // favorite status
    FavoriteStore favoriteStore = null;

    // Action Bar..........
    private x actionBarController;
    /**
     * Taken from actionBarController.a() in setActionBar. changeListType clears its views, adds
     * either dropdownTitle or actionBarTitle, and toggles its back-up button.
     */
    private q backUpActionBar;
    /**
     * Header shown instead of the dropdown in edit and delete modes; setActionBarTitle sets its
     * text.
     */
    private aa actionBarTitle;
    /**
     * Feeds dropdownItems to dropdownList.
     */
    private DropdownAdapter dropdownAdapter;
    /**
     * Receives dropdownAdapter and an ActionBarItemClickListener in setActionBar.
     */
    dk dropdownList;
    /**
     * Shows the current browsing view's label; changeListType sets it from dropdownItems[0] or
     * dropdownItems[1].
     */
    w dropdownTitle;
    // Action Bar End.........

    // mini player
    private LinearLayout miniPlayerPanel = null;
    /**
     * setMiniPlayerChannelInfo fills its two lines.
     */
    private FooterBar2LineText miniPlayerDescription = null;
    /**
     * Shares miniPlayerClickListener with the description text.
     */
    private ImageView miniPlayerThumb = null;

    private int savedListType = 0;
    /**
     * Captured by initFontScale and handed to com.htc.b.a.a.a by isFontScaleChanged on each
     * resume.
     */
    private float fontScale = 0.0f;

    /**
     * Long click on a channel
     */
    AdapterView.OnItemLongClickListener longClickListener = new ChannelLongClickListener(
            this);

    /**
     * Receiver - Listening UIService's status
     */
    UiServiceReceiver fmStateReceiver = new ChannelListUiServiceReceiver(this);

    // mini player listeners
    private View.OnClickListener playClickListener = new MiniPlayerPowerListener(this);
    /**
     * Used by both the description text and the thumbnail, so a tap on either one acts the same.
     */
    private View.OnClickListener miniPlayerClickListener = new MiniPlayerPanelListener(this);

    /**
     * Statusbar Tap
     */
    private StatusBarTapReceiver serviceStateReceiver = new StatusBarTapListener(this);

    // -------------------------------------------------------------------------
    // Dialogs
    // -------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_CHANNEL_ACTION is built here. It takes the preset at selectedPosition, so
        // that field must be set before showDialog is called with this id. Every other id resets
        // selectedPosition to -1 and defers to the superclass. A null preset from getPresetByPos
        // is allowed, and showChannelActionDialog then leaves the title empty.
        Dialog dialog = null;
        Preset preset = null;
        LogHelper.logDebug(TAG, "onCreateDialog() id: " + id);
        switch (id) {
            case DIALOG_CHANNEL_ACTION:
                preset = listAdapter.getPresetByPos(selectedPosition);
                LogHelper.logDebug(TAG, "DIALOG_CHANNEL_ACTION");
                actionDialog = showChannelActionDialog(preset);
                dialog = actionDialog;
                break;
            default:
                selectedPosition = -1;
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Builds a two-item dialog with rename first and delete second. The title is formatFrequency's
     * text plus " MHz". A preset named Jazz adds " (Jazz)"; a null or empty name drops the part in
     * brackets; a null preset leaves the title empty. listID runs parallel to list so that
     * ChannelListDialogClickListener can map a clicked index back to a string id, so keep both
     * arrays in the same order.
     */
    private Dialog showChannelActionDialog(Preset pPreset) {
        LogHelper.logDebug(TAG, "showCannnelActionDialog()");
        String freqName = "";
        StringBuilder buff = new StringBuilder();
        if (pPreset != null) {
            buff.append(FmRadioUtil.formatFrequency(pPreset.getFrequency()));

            buff.append(" MHz");

            if ((pPreset.getName() != null) && (pPreset.getName().length()) > 0) {
                buff.append(" (").append(pPreset.getName()).append(")");
            }

            freqName = buff.toString();
        }

        // Create Dialog
        CharSequence[] list = { getString(R.string.common_va_rename),
                getString(R.string.common_va_delete) };
        int[] listID = { R.string.common_va_rename, R.string.common_va_delete };
        az dialog = new ba(this).a(freqName)
                .a(list, new ChannelListDialogClickListener(this, listID, pPreset))
                .a();
        dialog.setOnDismissListener(new ChannelListDismissListener(this));
        return dialog;
    }

    /**
     * Dismisses the dialog if it is non-null. Only when it is showing does this also call hide and
     * null the field that pDialogId selects. pDialogId must match the dialog passed in, or a
     * different field is cleared. A null dialog is ignored.
     */
    final void hideDialog(Dialog pDialog, int pDialogId) {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                switch (pDialogId) {
                case DIALOG_TURN_ON:
                    LogHelper.logDebug(TAG, "hidePowerOnDialog()");
                    powerOnDialog = null;
                    break;
                case DIALOG_TURN_OFF:
                    LogHelper.logDebug(TAG, "hidePowerOffDialog()");
                    powerOffDialog = null;
                    break;
                case DIALOG_SCANNING:
                    LogHelper.logDebug(TAG, "hideScanningDialog()");
                    scanningDialog = null;
                    break;
                case DIALOG_RENAME:
                    LogHelper.logDebug(TAG, "hideRenameDialog()");
                    renameDialog = null;
                    break;
                case DIALOG_CHANNEL_ACTION:
                    LogHelper.logDebug(TAG, "hideActionDialog()");
                    actionDialog = null;
                    break;
                default:
                    break;
                }
                pDialog.hide();
            }
            pDialog.dismiss();
        }
    }

    // -------------------------------------------------------------------------
    // Activity Lifecycles
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle state) {
        // Order matters here. dropdownItems must exist before setActionBar. requestWindowFeature
        // must come before setContentView, or Android throws. setContentView must come before
        // setActionBar and initViews, because both look views up by id. The receiver registered
        // here accepts only senders that hold the given permission, and onDestroy unregisters it.
        LogHelper.logDebug(TAG, "+onCreate()");
        super.onCreate(state);

        initFontScale();

        FmRadioUtil.setupVolumeControl(this);

        // Needs to be filled before setActionBar builds the dropdown adapter, and before
        // changeListType reads index 0 (local stations) and index 1 (favorites).
        dropdownItems = new String[] {
                getString(R.string.fm_actionbar_dropdown_local_stations),
                getString(R.string.common_nn_favorites) };

        registerReceiver(fmStateReceiver, UiServiceReceiver.uiUpdateFilter,
                "com.htc.permission.APP_DEFAULT", null);

        // Command 103 is sent tagged with this activity's hash code, with -1 as its second
        // argument.
        uiService.sendCommandWithHashCode(this.hashCode(), -1, 103);

        favoriteStore = new FavoriteStore(this);

        // Action bar overlays the content
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.specific_fm_radio_channel_list);

        // When the layout has root_layout, it is cast to HtcOverlapLayout; any other view type
        // there would throw ClassCastException.
        final View rootLayout = this.findViewById(R.id.root_layout);
        if (null != rootLayout) {
            final HtcOverlapLayout overlapLayout = (HtcOverlapLayout) rootLayout;
            overlapLayout.a(true);
            overlapLayout.setInsetStatusBar(true);
        }
        // action bar
        setActionBar();

        initViews();

        LogHelper.logDebug(TAG, "-onCreate()");

    }

    /**
     * Releases what onCreate and later calls set up: the UI service receiver, any of the five
     * dialogs still held, and the adapter's cursor.
     */
    @Override
    protected void onDestroy() {
        LogHelper.logDebug(TAG, "+onDestroy()");
        super.onDestroy();

        unregisterReceiver(fmStateReceiver);

        hideDialog(powerOnDialog, DIALOG_TURN_ON);
        hideDialog(powerOffDialog, DIALOG_TURN_OFF);
        hideDialog(scanningDialog, DIALOG_SCANNING);
        hideDialog(renameDialog, DIALOG_RENAME);
        hideDialog(actionDialog, DIALOG_CHANNEL_ACTION);

        if ((listAdapter != null) && (listAdapter.getCursor() != null)) {
            listAdapter.getCursor().close();
        }
        LogHelper.logDebug(TAG, "-onDestroy()");
    }

    /**
     * The font scale is checked first so that a changed scale recreates the activity; the rest of
     * this method still runs on this instance. It then sends command 110, rechecks menu
     * enablement, registers the status bar tap receiver that onPause unregisters, and acts on a
     * one-shot auto-scan request from the intent.
     */
    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "+onResume()");
        super.onResume();

        // recreate if the font scale changed
        if (isFontScaleChanged()) {
            FmRadioUtil.recreateActivity(this);
        }
        uiService.sendCommand(-1, 110);

        checkListData();

        this.registerReceiver(serviceStateReceiver, StatusBarTapReceiver.tapFilter,
                "com.htc.permission.APP_PLATFORM", null);

        autoScanFromIntent();
        LogHelper.logDebug(TAG, "-onResume()");
    }

    /**
     * Sends command 111 and unregisters the status bar tap receiver. Registration here and in
     * onResume must stay paired, because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    @Override
    protected void onPause() {
        LogHelper.logDebug(TAG, "+onPause()");

        uiService.sendCommand(-1, 111);

        super.onPause();
        unregisterReceiver(serviceStateReceiver);

        LogHelper.logDebug(TAG, "-onPause()");
    }

    // -------------------------------------------------------------------------
    // Option menu
    // -------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // First point where optionsMenu exists. While listType is still the local stations view,
        // changeListType is not called, so item visibility stays as declared in
        // channel_list_options. A stored favorite preference switches to the favorites view and
        // rewrites visibility. checkListData and updatePlayerIconVisibility then apply enablement
        // and the landscape-only player icon.
        LogHelper.logDebug(TAG, "+onCreateOptionsMenu()");
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = this.getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.channel_list_options, menu);
        }
        optionsMenu = menu;

        if (favoriteStore.isFavorite()) changeListType(TYPE_FAVORITES_VIEW);

        checkListData();
        updatePlayerIconVisibility();

        LogHelper.logDebug(TAG, "-onCreateOptionsMenu()");
        return true;
    }

    /**
     * Refresh, which starts a scan, is enabled here only while the radio is on; enableControls can
     * also set it directly between menu preparations.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogHelper.logDebug(TAG, "+onPrepareOptionsMenu()");

        MenuItem item = menu.findItem(R.id.OPTION_REFRESH);
        item.setEnabled(isPowerOn);

        LogHelper.logDebug(TAG, "-onPrepareOptionsMenu()");
        return true;
    }

    /**
     * Rename and delete set the header text before they switch mode. For delete, the button label
     * and the select-all items are updated after changeListType, so they count the favorites
     * cursor it installs. The superclass result is returned for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.logDebug(TAG, "+onOptionsItemSelected()");
        switch (item.getItemId()) {
        case R.id.OPTION_PLAYER:
            LogHelper.logDebug(TAG, "  onOptionsItemSelected() OPTION_PLAYER");
            finishActivity();
            break;
        case R.id.OPTION_RENAME:
            LogHelper.logDebug(TAG, "  onOptionsItemSelected() OPTION_RENAME");
            setActionBarTitle(R.string.fm_label_edit_message);
            changeListType(TYPE_FAVORITES_EDIT);
            break;
        case R.id.OPTION_DELETE:
            LogHelper.logDebug(TAG, "  onOptionsItemSelected() OPTION_DELETE");
            setActionBarTitle(R.string.fm_delete_presets_title);
            changeListType(TYPE_FAVORITES_DELETE);
            updateDeletedButtonTitle();
            updateSelectAllState();
            // prepare for delete
            refreshFooterbar(true);
            break;
        case R.id.OPTION_REFRESH:
            LogHelper.logDebug(TAG, "  onOptionsItemSelected() OPTION_REFRESH");
            scan();
            break;

        case R.id.OPTION_SELECT_ALL:
            LogHelper.logDebug(TAG,
                    "  onOptionsItemSelected() OPTION_SELECT_ALL");
            if (listAdapter != null) {
                listAdapter.selectAll();
                updateDeletedButtonTitle();
                updateSelectAllState();
            }
            break;

        case R.id.OPTION_DESELECT_ALL:
            LogHelper.logDebug(TAG,
                    "  onOptionsItemSelected() OPTION_DESELECT_ALL");
            if (listAdapter != null) {
                listAdapter.unselectAll();
                updateDeletedButtonTitle();
                updateSelectAllState();
            }
            break;
        }
        LogHelper.logDebug(TAG, "-onOptionsItemSelected()");

        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------
    // onBackPressed
    // -------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // The browsing views call finishAffinity, which finishes this activity and those below it
        // in the task that share its affinity; edit and delete modes return to the favorites view.
        // The footer is recomputed in every case, which in landscape hides it again after delete
        // mode ends.
        LogHelper.logDebug(TAG, "+onBackPressed() mListType: " + listType);
        switch (listType) {
        case TYPE_LOCAL_STATIONS_VIEW:
        case TYPE_FAVORITES_VIEW:
            this.finishAffinity();
            break;
        case TYPE_FAVORITES_DELETE:
        case TYPE_FAVORITES_EDIT:
            changeListType(TYPE_FAVORITES_VIEW);
            break;
        }
        refreshFooterbar(false);

        LogHelper.logDebug(TAG, "-onBackPressed()");
    }

    /**
     * Android calls this instead of restarting for configuration changes the activity handles
     * itself, so orientation-dependent UI is redone here. That covers the themed action bar
     * drawable through a fresh controller, footer visibility, the landscape-only player icon, and
     * the delete label, whose line break depends on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        LogHelper.logDebug(TAG, "+onConfigurationChanged() orientation: " + config.orientation);

        super.onConfigurationChanged(config);
        com.htc.b.a.a.b(this);

        final ActionBar actionBar = getActionBar();
        x controller =
                new x(getWindow(), actionBar);
        controller.a(this.getActionBarThemeDrawable(this));

        updateFooterbarVisibility();
        updatePlayerIconVisibility();
        updateDeletedButtonTitle();

        LogHelper.logDebug(TAG, "-onConfigurationChanged()");
    }

    /**
     * In local stations, a tap either goes to listAdapter.selectItem or toggles the favorite flag.
     * The favorites view and delete mode always select the row. Edit mode selects the row unless
     * isRivaLocked is set. Nothing happens while listAdapter is null.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        Preset preset;
        LogHelper.logDebug(TAG, "+onItemClick() position: " + position
                + ", view: " + view + ", id: " + id);

        if (listAdapter != null) {
            boolean isTouchListItem = (view instanceof HtcListItem);
            switch (listType) {
            case TYPE_LOCAL_STATIONS_VIEW:
                LogHelper.logDebug(TAG, "  onItemClick() TYPE_LOCAL_STATIONS_VIEW isTouchListItem: " + isTouchListItem
                        + ", isRivaLocked: " + isRivaLocked
                        + ", ListViewTouchLocationX: " + touchLocationX);
                // A tap counts as a row tap only when the clicked view is an HtcListItem and the
                // touch x lies outside the favorite area. Any other click, including one on a view
                // that is not an HtcListItem, toggles the favorite flag instead.
                if (isTouchListItem && !isTouchOnFavoriteIcon(touchLocationX)) {
                    LogHelper.logDebug(TAG, "  onItemClick() play the channel");
                    if (!isRivaLocked) {
                        listAdapter.selectItem(position);
                    }
                } else {
                    LogHelper.logDebug(TAG, "  onItemClick() toggle to favorite/unfavorite");
                    preset = listAdapter.getPresetByPos(position);
                    LogHelper.logDebug(TAG, "  onItemClick() toggle to favorite/unfavorite preset: " + preset);
                    if (preset != null) {
                        // The flag is flipped, written through PresetController, and the cursor
                        // requeried so the row redraws with its new state; a null preset at that
                        // position is skipped.
                        preset.setFavorite(!(preset.isFavorite()));
                        PresetController.updatePreset(this, preset);
                        listAdapter.getCursor().requery();
                    }
                }
                break;

            case TYPE_FAVORITES_VIEW:
                LogHelper.logDebug(TAG, "  onItemClick() TYPE_FAVORITES_VIEW");
                listAdapter.selectItem(position);
                break;

            case TYPE_FAVORITES_DELETE:
                LogHelper.logDebug(TAG, "  onItemClick() TYPE_FAVORITES_DELETE");
                listAdapter.selectItem(position);
                // In delete mode each selection changes the count shown on the delete button and
                // which of select all and deselect all are enabled.
                updateDeletedButtonTitle();
                updateSelectAllState();
                break;

            case TYPE_FAVORITES_EDIT:
                LogHelper.logDebug(TAG, "  onItemClick() TYPE_FAVORITES_EDIT isRivaLocked: " + isRivaLocked);
                if (!isRivaLocked) {
                    listAdapter.selectItem(position);
                }
                break;
            }
            LogHelper.logDebug(TAG, "-onItemClick()");
        }
    }

    /**
     * Stores the baseline font scale that isFontScaleChanged passes along on later resumes.
     */
    private void initFontScale() {
        com.htc.b.a.a.b(this);
        fontScale = getResources().getConfiguration().fontScale;
    }

    // -------------------------------------------------------------------------
    // other functions
    // -------------------------------------------------------------------------

    private void setActionBar() {
        // Builds the action bar: the themed background, the title used in edit and delete modes,
        // and the dropdown used in the browsing views. It starts on the local stations label with
        // back-up disabled. All of this is skipped when getActionBar returns null, which leaves
        // backUpActionBar, dropdownTitle and actionBarTitle null for changeListType.
        LogHelper.logDebug(TAG, "+setActionBar()");

        // Get the action bar controller
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBarController = new x(
                    this, actionBar);
            if (actionBarController != null) {
                backUpActionBar = actionBarController.a();
                actionBarController.a(this.getActionBarThemeDrawable(this));

                actionBarTitle = new aa(this);

                dropdownAdapter = new DropdownAdapter(this, dropdownItems);

                // title at initialization.
                dropdownTitle = new w(this);
                dropdownTitle.setPrimaryText(R.string.fm_actionbar_dropdown_local_stations);
                dropdownTitle.setSecondaryVisibility(View.GONE);
                dropdownTitle.setArrowEnabled(true);
                dropdownList = new dk(this);

                dropdownList.setAdapter(dropdownAdapter);

                dropdownTitle
                        .setOnClickListener(new ActionBarDropDownClickListener(this));

                dropdownList
                        .setOnItemClickListener(new ActionBarItemClickListener(this));

                dropdownTitle.setOnKeyListener(new ActionBarKeyListener(this));

                backUpActionBar.setBackUpOnClickListener(new BackClickListener(
                        this));
                backUpActionBar.setBackUpEnabled(false);

                backUpActionBar.a(dropdownTitle);
            }
        }
        LogHelper.logDebug(TAG, "-setActionBar()");
    }

    /**
     * Returns null until onCreateOptionsMenu has run, so callers such as enableControls may be
     * called before the menu exists.
     */
    private MenuItem getMenuItemByResourceId(int pResourceId) {
        LogHelper.logDebug(TAG,
                "+getMenuItemByResourceId() pResourceId: " + pResourceId);
        if (optionsMenu == null) {
            return null;
        }

        LogHelper.logDebug(TAG, "-getMenuItemByResourceId()");
        return optionsMenu.findItem(pResourceId);
    }

    /**
     * Takes a string resource id; does nothing when setActionBar found no action bar.
     */
    final void setActionBarTitle(int pTitleId) {
        LogHelper.logDebug(TAG, "+setActionBarTitle() pTitleId: " + pTitleId);
        LogHelper.logDebug(TAG, "  setActionBarTitle() mActionBarTitleText: "
                + actionBarTitle);

        if (actionBarTitle != null) {
            actionBarTitle.setPrimaryText(getString(pTitleId));
        }

        LogHelper.logDebug(TAG, "-setActionBarTitle()");
    }

    /**
     * onResume recreates the activity when this returns true; it passes the scale stored by
     * initFontScale.
     */
    private boolean isFontScaleChanged(){
        return com.htc.b.a.a.a(this, fontScale);
    }

    // -------------------------------------------------------------------------
    // FUNC: refreshFooterbar(boolean pShowLayout)
    // -------------------------------------------------------------------------
    final void refreshFooterbar(boolean pShowLayout) {

        // The footer state comes only from orientation and listType, through
        // updateFooterbarVisibility.
        updateFooterbarVisibility();
    }

    // -------------------------------------------------------------------------
    // FUNC: onAdapterContentChanged()
    // -------------------------------------------------------------------------
    public void onAdapterContentChanged() {
        // Rechecks menu enablement so that rename and delete become disabled once the list has no
        // rows.
        LogHelper.logDebug(TAG, "+onAdapterContentChanged()");

        // Update state
        checkListData();

        LogHelper.logDebug(TAG, "-onAdapterContentChanged()");
    }

    // -------------------------------------------------------------------------
    // FUNC: changeListType()
    // -------------------------------------------------------------------------
    final void changeListType(int pListType) {
        // The single entry point for switching list mode; nothing happens when pListType equals
        // the current type. On a change it hides all five mode-dependent menu items and shows
        // those for the new mode. It then swaps the header, footer buttons and long click
        // listener, installs a new cursor and rechecks enablement. Example: favorites view to
        // delete mode shows select all and deselect all, hides the mini player, shows cancel and
        // delete, and puts actionBarTitle with back-up enabled into the header.
        LogHelper.logDebug(TAG, "+changeListType() pListType: " + pListType
                + ", mListType: " + listType);

        if (listType != pListType) {
            listType = pListType;

            // Menu changes are skipped before onCreateOptionsMenu has set optionsMenu.
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.OPTION_RENAME).setVisible(false);
                optionsMenu.findItem(R.id.OPTION_DELETE).setVisible(false);
                optionsMenu.findItem(R.id.OPTION_REFRESH).setVisible(false);
                optionsMenu.findItem(R.id.OPTION_DESELECT_ALL).setVisible(false);
                optionsMenu.findItem(R.id.OPTION_SELECT_ALL).setVisible(false);

                switch (listType) {
                case TYPE_LOCAL_STATIONS_VIEW:
                    optionsMenu.findItem(R.id.OPTION_REFRESH).setVisible(true);
                    break;

                case TYPE_FAVORITES_VIEW:
                    optionsMenu.findItem(R.id.OPTION_RENAME).setVisible(true);
                    optionsMenu.findItem(R.id.OPTION_DELETE).setVisible(true);
                    break;

                case TYPE_FAVORITES_DELETE:
                    optionsMenu.findItem(R.id.OPTION_DESELECT_ALL).setVisible(
                            true);
                    optionsMenu.findItem(R.id.OPTION_SELECT_ALL).setVisible(
                            true);
                    break;

                // Edit mode shows none of the five items.
                case TYPE_FAVORITES_EDIT:
                    break;

                }
            }

            updatePlayerIconVisibility();

            // Relies on initViews having run and on setActionBar having found an action bar.
            // Otherwise the views and action bar fields used below are null.
            miniPlayerPanel.setVisibility(View.VISIBLE);

            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            // Edit and delete modes keep the favorites label, since both work on favorites.
            if (listType == TYPE_LOCAL_STATIONS_VIEW) {
                dropdownTitle.setPrimaryText(dropdownItems[0]);
            } else {
                dropdownTitle.setPrimaryText(dropdownItems[1]);
            }

            // The header is rebuilt from scratch. Browsing views get the dropdown with back-up
            // disabled and long click on; edit and delete get the plain title with back-up enabled
            // and long click off.
            backUpActionBar.removeAllViews();

            switch (listType) {
            case TYPE_LOCAL_STATIONS_VIEW:
            case TYPE_FAVORITES_VIEW:
                backUpActionBar.a(dropdownTitle);
                backUpActionBar.setBackUpEnabled(false);
                listView.setOnItemLongClickListener(longClickListener);
                break;
            // Delete mode swaps the mini player for the cancel and delete buttons, then falls
            // through to the header setup it shares with edit mode.
            case TYPE_FAVORITES_DELETE:
                miniPlayerPanel.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                listView.setOnItemLongClickListener(null);
                // falls through
            case TYPE_FAVORITES_EDIT:
                backUpActionBar.a(actionBarTitle);
                backUpActionBar.setBackUpEnabled(true);
                listView.setOnItemLongClickListener(null);
                break;
            }
            if (listAdapter != null) {
                Cursor cursor = null;
                // Local stations list the presets that a scan found; all other types list favorites
                // only.
                if (listType == FMRadioChannelList.TYPE_LOCAL_STATIONS_VIEW) {
                    cursor = PresetController.queryAllPresets(this);
                } else {
                    cursor = PresetController.queryFavoritePresets(this);
                }
                // After the cursor is swapped, the adapter is given the new mode, and enablement
                // is rechecked because the new list may have no rows.
                listAdapter.changeCursor(cursor);
                listAdapter.setCurrentType(listType);
                checkListData();
            }
        }

        LogHelper.logDebug(TAG, "-changeListType()");
    }

    // -------------------------------------------------------------------------
    // FUNC: checkListData()
    // -------------------------------------------------------------------------
    public void checkListData() {
        // Enables rename and delete by default, then disables both when there is no adapter or it
        // has zero rows. Example: switching to favorites with no favorite presets leaves both
        // disabled. Does nothing before the menu exists.
        LogHelper.logDebug(TAG, "+checkListData() mMenu: " + optionsMenu);

        if (optionsMenu != null) {
            // Default state is enabled
            optionsMenu.findItem(R.id.OPTION_DELETE).setEnabled(true);
            optionsMenu.findItem(R.id.OPTION_RENAME).setEnabled(true);

            LogHelper.logDebug(TAG, "  checkListData() mAdapter: "
                    + listAdapter);
            // If the list is empty set some corresponding options disabled
            if ((listAdapter == null) || (listAdapter.getCount() == 0)) {
                optionsMenu.findItem(R.id.OPTION_DELETE).setEnabled(false);
                optionsMenu.findItem(R.id.OPTION_RENAME).setEnabled(false);
            }
        }

        LogHelper.logDebug(TAG, "-checkListData()");
    }

    // -------------------------------------------------------------------------
    // FUNC: enableControls()
    // -------------------------------------------------------------------------
    final void enableControls(boolean pEnable) {
        // Enables or disables the refresh item; the call is ignored before the menu exists.
        LogHelper.logDebug(TAG, "+enableControls() enabled: " + pEnable);

        MenuItem item = getMenuItemByResourceId(R.id.OPTION_REFRESH);
        if (item != null) {
            item.setEnabled(pEnable);
        }

        LogHelper.logDebug(TAG, "-enableControls()");
    }

    // -------------------------------------------------------------------------
    // FUNC: initViews()
    // -------------------------------------------------------------------------
    private void initViews() {
        // Looks up and wires all content views, so it must run after setContentView. listFooter is
        // found before updateFooterbarVisibility runs, because that method uses it. The starting
        // state shows the mini player with cancel and delete hidden, which matches the browsing
        // views.
        LogHelper.logDebug(TAG, "+initViews()");

        listFooter = (HtcFooter) findViewById(R.id.list_footer);

        updateFooterbarVisibility();

        // -------------------------------------------------------
        // Mini player panel
        // -------------------------------------------------------
        miniPlayerPanel = (LinearLayout) findViewById(R.id.mini_player_panel);
        // The panel background follows the theme's bar color.
        final int color = ThemeResources.getBarColor(this);
        miniPlayerPanel.setBackgroundColor(color);
        // Mini player text
        miniPlayerDescription = (FooterBar2LineText) findViewById(R.id.mini_player_description);
        // Mini player button
        miniPlayerPowerButton = (HtcIconButton) findViewById(R.id.mini_player_power_btn);
        // Mini Image
        miniPlayerThumb = (ImageView) findViewById(R.id.mini_player_thumb);

        miniPlayerDescription.setPrimaryTextVisibility(View.VISIBLE);
        miniPlayerDescription.setSecondaryTextVisibility(View.VISIBLE);
        miniPlayerDescription
                .setOnClickListener(miniPlayerClickListener);

        miniPlayerPowerButton.setIconResource(R.drawable.icon_btn_play_dark_s);
        miniPlayerPowerButton.setOnClickListener(playClickListener);
        miniPlayerPowerButton.setEnabled(true);
        miniPlayerPowerButton.setFocusable(true);

        miniPlayerThumb.setOnClickListener(miniPlayerClickListener);

        // -------------------------------------------------------
        // Footbar
        // -------------------------------------------------------
        // initialize delete button
        deleteButton = (HtcFooterButton) findViewById(R.id.cmd_presets_delete);
        // initialize cancel button
        cancelButton = (HtcFooterButton) findViewById(R.id.cmd_presets_cancel);

        deleteButton.setOnClickListener(new DeleteClickListener(this));

        cancelButton.setOnClickListener(new CancelClickListener(this));

        miniPlayerPanel.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // The first cursor lists all presets, matching the local stations view that listType
        // starts in; the adapter is created only while listAdapter is null.
        Cursor cursor = PresetController.queryAllPresets(this);
        if (listAdapter == null) {
            listAdapter = new ChannelListAdapter(this, cursor);
            listAdapter.setCurrentType(listType);
        }

        listView = (HtcListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.emptyLayout));
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);

        // Long click opens the channel action dialog only in the two browsing views;
        // changeListType removes it again for edit and delete.
        if ((listType == TYPE_LOCAL_STATIONS_VIEW)
                || (TYPE_FAVORITES_VIEW == listType)) {
            listView.setOnItemLongClickListener(longClickListener);
        }

        // register listener when item with delete animation stopped
        listView.setDeleteAnimationListener(new DeleteAnimationListener(this));

        listView.setOnTouchListener(new ListTouchListener(this));

        listView.setOnScrollListener(new ChannelListScrollListener(this));

        // Both calls run before the menu exists, so only the delete label changes here;
        // updateSelectAllState has no effect until optionsMenu is set.
        updateDeletedButtonTitle();
        updateSelectAllState();

        // Initial headset state; onFrequencySelected refuses to tune while this is false.
        this.isHeadsetPlugged = FmRadioUtil.isWiredHeadsetOn(this);

        LogHelper.logDebug(TAG, "-initViews()");
    }

    // -------------------------------------------------------------------------
    // FUNC: updateDeletedButtonTitle()
    // -------------------------------------------------------------------------
    private void updateDeletedButtonTitle() {
        // Builds the delete label from the resource text plus the selected count. With 3 selected,
        // portrait gives the label, a space and "(3)" on one line, while landscape puts "(3)" on a
        // second line and allows two lines. With 0 selected the label is only the resource text
        // and the button is disabled. Does nothing while listAdapter is null.
        LogHelper.logDebug(TAG, "+updateDeletedButtonTitle() mAdapter: "
                + listAdapter);
        if (listAdapter != null) {
            StringBuilder buff = new StringBuilder(
                    getString(R.string.common_va_delete));
            int selectedItemCount = listAdapter.getSelectedItemCount();
            if (selectedItemCount > 0) {
                Configuration config = getResources().getConfiguration();
                LogHelper.logDebug(TAG, "Currnet orientation ="
                        + config.orientation);
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    buff.append('\n');
                    deleteButton.setMaxLines(2);
                    deleteButton.setSingleLine(false);
                } else {
                    buff.append(" ");
                    deleteButton.setMaxLines(1);
                    deleteButton.setSingleLine(true);
                }
                buff.append("(").append(selectedItemCount).append(")");
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }

            deleteButton.setText(buff.toString());
        }

        LogHelper.logDebug(TAG, "-updateDeletedButtonTitle()");
    }

    // -------------------------------------------------------------------------
    // FUNC: updateSelectAllState()
    // -------------------------------------------------------------------------
    private void updateSelectAllState() {
        // All rows selected disables select all, no rows selected disables deselect all, and
        // anything in between enables both. The all-selected test comes first, so an empty list (0
        // of 0) enables deselect all and disables select all. Needs both the adapter and the menu.
        LogHelper.logDebug(TAG, "+updateSelectAllState() mAdapter: "
                + listAdapter + ", mMenu: " + optionsMenu);

        if ((listAdapter != null) && (optionsMenu != null)) {
            int itemCount = listAdapter.getCount();
            int selectedItemCount = listAdapter.getSelectedItemCount();

            if (itemCount == selectedItemCount) {
                optionsMenu.findItem(R.id.OPTION_SELECT_ALL).setEnabled(false);
                optionsMenu.findItem(R.id.OPTION_DESELECT_ALL).setEnabled(true);
            } else if (selectedItemCount == 0) {
                optionsMenu.findItem(R.id.OPTION_SELECT_ALL).setEnabled(true);
                optionsMenu.findItem(R.id.OPTION_DESELECT_ALL).setEnabled(false);
            } else {
                optionsMenu.findItem(R.id.OPTION_SELECT_ALL).setEnabled(true);
                optionsMenu.findItem(R.id.OPTION_DESELECT_ALL).setEnabled(true);
            }
        }

        LogHelper.logDebug(TAG, "-updateSelectAllState()");
    }

    // -------------------------------------------------------------------------
    // FUNC: deleteSelectedItem()
    // -------------------------------------------------------------------------
    final void deleteSelectedItem() {
        // If the current frequency is among the rows to delete, the mini player shows only the
        // frequency. Both footer buttons are disabled before the removal starts, and the adapter
        // is told to ignore content changes during it. The adapter then deletes the rows, the list
        // gets the selected positions to animate, and command 114 is sent.
        LogHelper.logDebug(TAG, "+deleteSelectedItem() mAdapter: "
                + listAdapter);
        if (listAdapter != null) {
            if (listAdapter.isCurrentFreqInDeleteList()) {
                this.setMiniPlayerChannelInfo(currentFreq, "");
            }

            // disable action control
            deleteButton.setEnabled(false);
            cancelButton.setEnabled(false);

            listAdapter.setIgnoreContentChanged(true);

            listAdapter.deleteSelectedItems();
            listView.a();
            listView.setDelPositionsList(listAdapter.getSelectedItemList());
            this.uiService.sendCommand(-1, 114);
        }
        LogHelper.logDebug(TAG, "-deleteSelectedItem()");
    }

    // -------------------------------------------------------------------------
    // FUNC: scan()
    // -------------------------------------------------------------------------
    private void scan() {
        // The flags are set to the running state before the dialog is shown and command 106 is
        // sent with currentFreq, so that onFreqChanged sees isScanning for any update this command
        // causes.
        LogHelper.logDebug(TAG, "+scan()");
        isScanning = true;
        isScanCancelled = false;
        isScanFinished = false;
        showScanningDialog();
        uiService.sendCommand(currentFreq, 106);
        LogHelper.logDebug(TAG, "-scan()");
    }

    // -------------------------------------------------------------------------
    // FUNC: updateFooterbarVisibility()
    // -------------------------------------------------------------------------
    private void updateFooterbarVisibility() {
        // Portrait always shows the footer; landscape shows it only in delete mode. A null
        // configuration leaves visibility unchanged.
        Configuration config = getResources().getConfiguration();
        if (config == null) {
            LogHelper.logDebug(TAG, "footerbarVisibility() config is null");
            return;
        }
        if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
            LogHelper.logDebug(TAG, "footerbarVisibility() PORTRAIT");
            listFooter.setVisibility(View.VISIBLE);
        } else if (TYPE_FAVORITES_DELETE == listType) {
            LogHelper.logDebug(TAG, "footerbarVisibility() LANDSCAPE TYPE_FAVORITES_DELETE");
            listFooter.setVisibility(View.VISIBLE);
        } else {
            LogHelper.logDebug(TAG, "footerbarVisibility() LANDSCAPE");
            listFooter.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------------------------------------
    // FUNC: updatePlayerIconVisibility()
    // -------------------------------------------------------------------------
    private void updatePlayerIconVisibility() {
        // The player item is visible only in landscape and outside delete mode. A missing menu,
        // item or configuration leaves it as it was.
        LogHelper.logDebug(TAG, "+playerIconVisibility() mMenu: " + optionsMenu);
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.OPTION_PLAYER);
            if (item != null) {
                Configuration config = getResources().getConfiguration();
                if (config != null) {
                    boolean isLandscapeMode = (Configuration.ORIENTATION_LANDSCAPE == config.orientation);
                    boolean isDeleteMode = (TYPE_FAVORITES_DELETE == listType);
                    LogHelper.logDebug(TAG, "  playerIconVisibility()"
                            + " isLandscapeMode: " + isLandscapeMode
                            + ", isDeleteMode: " + isDeleteMode);
                    item.setVisible(isLandscapeMode && !isDeleteMode);
                }
            }
        }

        LogHelper.logDebug(TAG, "-playerIconVisibility()");
    }

    // -------------------------------------------------------------------------
    // FUNC: finishActivity()
    // -------------------------------------------------------------------------
    final void finishActivity() {
        // Finishes only this activity, unlike the browsing-view back press, which uses
        // finishAffinity.
        this.finish();

    }

    // -------------------------------------------------------------------------
    // FUNC: showPowerOnDialog()
    // -------------------------------------------------------------------------
    final void showPowerOnDialog() {
        // Non-cancelable dialog with the turning-on label, built once and shown again on later
        // calls; hideDialog with DIALOG_TURN_ON clears it.
        LogHelper.logDebug(TAG, "+showPowerOnDialog()");
        if (powerOnDialog == null) {
            powerOnDialog = new com.htc.lib1.cc.app.m(this);
            powerOnDialog.a(getResources().getString(
                    R.string.fm_dialog_turning_on_label));
            powerOnDialog.a(true);

            powerOnDialog.setCancelable(false);
        }

        powerOnDialog.show();

        LogHelper.logDebug(TAG, "-showPowerOnDialog()");
    }

    // -------------------------------------------------------------------------
    // FUNC: showPowerOffDialog()
    // -------------------------------------------------------------------------
    final void showPowerOffDialog() {
        // Same pattern as showPowerOnDialog, with the turning-off label and DIALOG_TURN_OFF.
        LogHelper.logDebug(TAG, "+showPowerOffDialog()");
        if (powerOffDialog == null) {
            powerOffDialog = new com.htc.lib1.cc.app.m(this);
            powerOffDialog.a(getResources().getString(
                    R.string.fm_label_turning_off));
            powerOffDialog.a(true);

            powerOffDialog.setCancelable(false);
        }

        powerOffDialog.show();

        LogHelper.logDebug(TAG, "-showPowerOffDialog()");
    }

    // -------------------------------------------------------------------------
    // FUNC: showScanningDialog()
    // -------------------------------------------------------------------------
    private void showScanningDialog() {
        // Built once with the app name as title and the seek label. It is not cancelable by back,
        // and its negative button goes to ConfirmDialogListener, so it is left through that button
        // or through hideDialog.
        LogHelper.logDebug(TAG, "+showScanningDialog()");
        if (scanningDialog == null) {
            scanningDialog = new com.htc.lib1.cc.app.m(this);

            scanningDialog.setTitle(R.string.fm_app_name);
            scanningDialog.a(getString(R.string.fm_label_seek));
            scanningDialog.a(true);

            scanningDialog.setCancelable(false);
            scanningDialog.a(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(android.R.string.no),
                    new ConfirmDialogListener(this));
        }

        scanningDialog.show();

        LogHelper.logDebug(TAG, "-showScanningDialog()");
    }

    // -------------------------------------------------------------------------
    // FUNC: showNoHeadsetToast()
    // -------------------------------------------------------------------------
    final void showNoHeadsetToast() {
        // Shown by onFrequencySelected when isHeadsetPlugged is false.
        LogHelper.logDebug(TAG, "showNoHeadsetToast()");
        FmRadioUtil.showToast(this, getString(R.string.fm_dialog_no_headset_msg));
    }

    // -------------------------------------------------------------------------
    // FUNC: autoScanForNoChannels()
    // -------------------------------------------------------------------------
    final void autoScanForNoChannels() {
        // Forces the local stations view and stores false as the favorite preference, so a later
        // onCreateOptionsMenu does not switch back to favorites, then starts a scan.
        LogHelper.logDebug(TAG, "+autoScanForNoChannels()");

        // Changed to the local stations view and save favorite status
        changeListType(TYPE_LOCAL_STATIONS_VIEW);
        favoriteStore.setFavorite(false);

        // Physical scan channels
        scan();

        LogHelper.logDebug(TAG, "-autoScanForNoChannels()");
    }

    // -------------------------------------------------------------------------
    // FUNC: setMiniPlayerPowerButton()
    // -------------------------------------------------------------------------
    public void setMiniPlayerPowerButton(boolean pIsTurnOn) {
        // true shows the stop icon and the stop description, false the play ones; the content
        // description keeps screen readers in step with the icon.
        LogHelper.logDebug(TAG, "setMiniPlayerPowerBtn() isTurnOn: "
                + pIsTurnOn);
        if (pIsTurnOn) {
            miniPlayerPowerButton
                    .setIconResource(R.drawable.icon_btn_stop_dark_s);
            miniPlayerPowerButton.setContentDescription(this
                    .getApplicationContext().getString(R.string.fm_stop));
        } else {
            miniPlayerPowerButton
                    .setIconResource(R.drawable.icon_btn_play_dark_s);
            miniPlayerPowerButton.setContentDescription(this
                    .getApplicationContext().getString(R.string.fm_play));
        }
    }

    // -------------------------------------------------------------------------
    // FUNC: setMiniPlayerChannelInfo()
    // -------------------------------------------------------------------------
    public void setMiniPlayerChannelInfo(int pFreq, String pProgramService) {
        // With programme service text, that text is the primary line and the formatted frequency
        // the secondary line. With null or empty text, the frequency becomes primary and the
        // second line is hidden. deleteSelectedItem passes "" to get this frequency-only form.
        LogHelper.logDebug(TAG,
                "setMiniPlayerChannelFreqAndInfo() freq: " + pFreq
                        + ", channelInfo: " + pProgramService);

        // Update program service if not empty string
        if ((pProgramService != null) && (pProgramService.length() > 0)) {
            // if has channel name then display channel name and channel
            // frequency
            miniPlayerDescription.setPrimaryText(pProgramService);
            miniPlayerDescription.setSecondaryText(FmRadioUtil
                    .formatFrequency(pFreq));
            miniPlayerDescription.setSecondaryTextVisibility(View.VISIBLE);
        } else {
            // if don't has channel name then display channel frequency only
            miniPlayerDescription.setPrimaryText(FmRadioUtil
                    .formatFrequency(pFreq));
            miniPlayerDescription.setSecondaryTextVisibility(View.GONE);
        }
    }

    /**
     * Handles an update in two independent parts. For freq within
     * FmRadioUtil.startFrequency..stopFrequency inclusive, it tells the adapter, updates the mini
     * player unless scanning or cancelled, requeries presets during a scan, and records
     * currentFreq. Separately, once a scan has finished, it requeries once, shows a toast if no
     * station was stored, clears the flag and resyncs currentFreq and the mini player from
     * fmStateReceiver. The second part runs even when freq is out of range.
     */
    final void onFreqChanged(int freq) {
        LogHelper.logDebug(TAG,
                "+onFreqChanged() freq: " + freq + ", currentFreq: "
                        + currentFreq + ", isScan: " + isScanning
                        + ", isScanFinish: " + isScanFinished + ", isScanCancel: "
                        + isScanCancelled);

        // Update mini player
        if ((FmRadioUtil.startFrequency <= freq)
                && (freq <= FmRadioUtil.stopFrequency)) {
            if (!isScanning && !isScanCancelled) {
                setMiniPlayerChannelInfo(freq, fmStateReceiver.getRdsText());
            }

            if (listAdapter != null) {
                listAdapter.setCurrentFrequency(freq);

                // During Scanning, requery cursor to refresh listview
                if (isScanning && (freq != currentFreq)) {
                    LogHelper.logDebug(TAG, "  onFreqChanged() Scan freq: "
                            + freq);
                    listAdapter.setIgnoreDataSetChanged(true);
                    Cursor cursor = PresetController.queryAllPresets(this);
                    listAdapter.changeCursor(cursor);
                }
            }
            currentFreq = freq;
            LogHelper.logDebug(TAG,
                    "  onFreqChanged() mCurrentFrequency: " + currentFreq);
        }

        // Update listview after stored physical scan channels
        if ((listAdapter != null) && isScanFinished) {
            LogHelper.logDebug(TAG, "  onFreqChanged() ScanFinish freq: "
                    + currentFreq);
            listAdapter.getCursor().requery();

            if (listAdapter.getCount() == 0) {
                // Stored zero local stations
                FmRadioUtil.showToast(this, getString(R.string.fm_dialog_no_station_msg));
            }
            isScanFinished = false;
            // After a scan the receiver's frequency, not the last scanned one, becomes
            // currentFreq.
            currentFreq = fmStateReceiver.getFrequency();
            setMiniPlayerChannelInfo(currentFreq, fmStateReceiver.getRdsText());
        }

        LogHelper.logDebug(TAG, "-onFreqChanged()");
    }

    /**
     * Out-of-range frequencies are ignored with no feedback, and without a headset only a toast is
     * shown. Otherwise the frequency is stored as FMRadioMain's pending frequency. When powered,
     * command 5 carries it and this screen closes. When off, isPendingPowerOn is set, the power-on
     * dialog is shown, FmRadioUtil.turnOnWithChannel is called with that channel, and the screen
     * stays open.
     */
    public void onFrequencySelected(int pFreq) {
        if ((FmRadioUtil.startFrequency <= pFreq)
                && (pFreq <= FmRadioUtil.stopFrequency)) {
            if (!isHeadsetPlugged) {
                showNoHeadsetToast();
            } else {
                FMRadioMain.setPendingFreq(pFreq);
                if (isPowerOn) {
                    uiService.sendCommandWithChannel(pFreq, 5, pFreq);
                    finishActivity();
                } else {
                    isPendingPowerOn = true;
                    showPowerOnDialog();
                    FmRadioUtil.turnOnWithChannel(uiService, pFreq);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // FUNC: showRenameDialog()
    // -------------------------------------------------------------------------
    public void showRenameDialog(Preset pPreset) {
        // Dismisses any earlier rename dialog, so at most one is held. The field is prefilled only
        // when the current name has non-blank text, with the cursor at its end; a name of only
        // spaces leaves the field empty with its hint. The title joins the edit label, the
        // formatted frequency and the MHz label. pPreset must not be null.
        LogHelper.logDebug(TAG, "+showRenameDialog()");

        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }

        View addView = LayoutInflater.from(this).inflate(
                R.layout.common_dialog_input_channel_name, null);
        EditText nameEditText = (EditText) addView
                .findViewById(R.id.input_channel_name);
        nameEditText.setHint(R.string.common_label_add_favorite_name);
        nameEditText.requestFocus();

        if ((pPreset.getName() != null)
                && (pPreset.getName().trim().length() > 0)) {
            nameEditText.setText(pPreset.getName());
            nameEditText.setSelection(pPreset.getName().length());
        }

        String title = getString(R.string.fm_preset_edit_title) + " "
                + FmRadioUtil.formatFrequency(pPreset.getFrequency()) + " " + getString(R.string.fm_label_mhz);

        renameDialog = new ba(this)
                .a(title)
                .a(addView)
                .a(R.string.common_va_save,
                        new RenameSaveListener(this, pPreset,
                                nameEditText)).b(R.string.common_va_cancel,
                        new RenameCancelListener(this)).a();

        renameDialog.show();

        LogHelper.logDebug(TAG, "-showRenameDialog()");
    }

    // -------------------------------------------------------------------------
    // FUNC: autoScanFromIntent()
    // -------------------------------------------------------------------------
    private void autoScanFromIntent() {
    	// The fm_auto_scan extra is cleared and the intent stored back before scanning, so a later
    	// onResume for the same intent does not scan again.
    	LogHelper.logDebug(TAG, "autoScanFromIntent()");

    	Intent intent = getIntent();
    	if (intent != null) {
    		boolean enableAutoScan = intent.getBooleanExtra(
    				"fm_auto_scan", false);
    		LogHelper.logDebug(TAG,
    				"  autoScanFromIntent() enableAutoScan: " + enableAutoScan);
    		if (enableAutoScan) {
    			intent.putExtra("fm_auto_scan", false);
    			setIntent(intent);
    			autoScanForNoChannels();
    		}
    	}
    }

    /**
     * Whether the touch x falls in the favorite toggle area of a list row
     */
    private boolean isTouchOnFavoriteIcon(float x) {
        // Treats a band at the right edge of the display as the favorite area. Portrait: x at or
        // beyond 0.853 of the width, so a width of 1080 gives 921.24. Landscape: the band is 0.147
        // of the height wide, so 1920 by 1080 gives 1920 - 158.76 = 1761.24. Since 0.853·w equals
        // w - 0.147·w, both cases use the same band size. x is compared against the full display
        // size.
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return x >= (0.853f * w);
        } else {
            return x >= (w - 0.147f * h);
        }
    }

}
