/*
 * Runs the main FM radio screen: it inflates the layout, binds the frequency roll bar, the touch
 * seek bar, the signal bar and the tune, seek, play/pause, speaker and favorite buttons, and
 * forwards user actions to UIService as numeric commands through uiServiceHelper. Updates come
 * back through fmReceiver and rollHandler, and favorite and track lookups go through
 * AsyncPresetController with dbHandler; the public callbacks then act only when the returned
 * frequency still equals currentFreq. The static currentFreq is the shared state: updateFreq wraps
 * it into the band and then moves the roll bar and seek bar to it. onCreate registers the receiver
 * and inflates the views, onResume applies any pending frequency and sets isVisible, onPause
 * clears it so dialogs stay hidden, and onDestroy unregisters and dismisses the dialogs.
 */
package com.htc.fm.ap.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.fm.R;
import com.htc.fm.ap.widget.FMSeekBar;
import com.htc.fm.ap.widget.FMTuneButton;
import com.htc.fm.ap.widget.FreqRollBar;
import com.htc.fm.ap.widget.FreqTouchListener;
import com.htc.fm.ap.widget.InsetLayout;
import com.htc.fm.ap.widget.RepeatListener;
import com.htc.fm.ap.widget.SignalBar;
import com.htc.fm.storage.database.AsyncPresetController;
import com.htc.fm.storage.database.Preset;
import com.htc.fm.storage.database.PresetController;
import com.htc.fm.storage.prefs.PlayTypeStore;
import com.htc.fm.uiservice.UIService;
import com.htc.fm.uiutil.FmRadioUtil;
import com.htc.fm.uiutil.LogHelper;
import com.htc.fm.uiutil.ThemeResources;
import com.htc.fm.uiutil.UiServiceSender;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcLoveButton;
import com.htc.lib1.cc.widget.az;
import com.htc.lib1.cc.widget.ba;

import java.util.Timer;

/**
 * Implements FreqTouchListener because initViews registers this activity with the seek bar, which
 * then reports drags through onTouchStart, onFreqChanged, onTouchEnd and onTouchCancel.
 */
public class FMRadioMain extends BaseActivity implements FreqTouchListener
{
	private static final String LOGTAG = "[AP]FMRadioMain";

	/**
	 * Read once when the class loads. When true, initViews widens the scale area, and in landscape
	 * also the seek bar area, and gives the seek bar its own margin and length.
	 */
	private static final boolean japanBand = FmRadioUtil.isJapanBand();

	private com.htc.lib1.cc.widget.aa actionBarItem;
	private com.htc.lib1.cc.widget.x actionBarHelper;
	private Context appContext;

	ImageView background;
	FreqRollBar freqRollBar;

	private TextView titleText;
	private SignalBar signalBar;
	private FMSeekBar seekBar;
	private FMTuneButton tuneBackButton;
	private FMTuneButton tuneNextButton;
	private ImageView mhzImage;
	private ImageView dotImage;
	HtcImageButton speakerButton;

	private HtcImageButton seekBackButton;
	private HtcImageButton seekNextButton;
	private HtcImageButton playPauseButton;
	private HtcLoveButton favoriteButton;

	/**
	 * Read from the theme in onCreate; enableControls lays it over the background as an OVERLAY
	 * filter while the controls are enabled.
	 */
	int tintColor;
	/**
	 * Read by autoSwitchToListActivity, and by onConfigurationChanged to restore the enabled or
	 * locked look of the rebuilt views.
	 */
	boolean isTurnOn = false;
	boolean isHeadsetPlugged = false;
	/**
	 * True from onResume until onPause; the three show*Dialog methods do nothing while it is
	 * false.
	 */
	boolean isVisible = false;
	boolean isSeekLocked = false;
	/**
	 * Set by onTouchStart, cleared by onTouchEnd, and also cleared in onResume.
	 */
	boolean isTrackingTouch = false;
	long lastUpdateTime = 0L;
	boolean hasAutoScanned = false;

	/**
	 * A value other than -1 is applied once by onResume and then reset to -1; onCreate also resets
	 * it so a new instance starts with none.
	 */
	private static int pendingFreq = -1;
	/**
	 * Static, so the last frequency carries over to new instances and is used by initViews. -1
	 * means none is known yet.
	 */
	static int currentFreq = -1;

	/**
	 * The three dialogs are built on first show, reused on later shows, and set back to null by
	 * hideDialog with tags 1, 2 and 3.
	 */
	com.htc.lib1.cc.app.m powerOnDialog = null;
	com.htc.lib1.cc.app.m powerOffDialog = null;
	az airplaneModeDialog = null;

	/**
	 * The first argument of sendCommand is a frequency, or -1 where no frequency applies, and the
	 * second is the command code.
	 */
	UiServiceSender uiServiceHelper = new UiServiceSender(this, UIService.class);

	private Timer timer = null;
	private int retryCount = 0;

	/**
	 * Set by initFontScale in onCreate; onResume compares it with the current setting to decide
	 * whether to recreate the activity.
	 */
	private float fontScale = 0.0f;

	/**
	 * Each listener is built once per instance, so when onConfigurationChanged rebinds the views,
	 * initViews attaches these same objects to the new buttons.
	 */
	private OnClickListener playPauseClickListener = new PlayPauseClickListener(this);
	private OnClickListener speakerClickListener = new SpeakerClickListener(this);
	private OnClickListener favoriteClickListener = new FavoriteClickListener(this);

	private OnClickListener nextClickListener = new TuneUpClickListener(this);
	private OnClickListener backClickListener = new TuneDownClickListener(this);
	private RepeatListener nextRepeatListener = new TuneUpRepeatListener(this);
	private RepeatListener backRepeatListener = new TuneDownRepeatListener(this);
	private OnClickListener seekBackClickListener = new PreviousChannelClickListener(this);
	private OnClickListener seekNextClickListener = new NextChannelClickListener(this);
	
	public static int getPendingFreq() {
		return pendingFreq;
	}
	
	public static void setPendingFreq(int freq) {
		pendingFreq = freq;
	}
	
	static
	{
		LogHelper.logDebug(LOGTAG, "JAPAN_BAND: " + japanBand);
	}	
	
	/* package */ final void showTrackInfo(int currentTrack, int totalTrack) {
		// Both counts must be positive to show "current/total", e.g. 3 and 12 give "3/12". A zero
		// or negative count, such as the -1, -1 from btnFavoriteClickCallback, clears and hides
		// the secondary text.
		LogHelper.logDebug(LOGTAG, "showTrackInfo() currentTrack: " + currentTrack + ", totalTrack" + totalTrack);

		// Show track info to action bar.
		if (currentTrack > 0 && totalTrack > 0) {
			actionBarItem.setSecondaryText(currentTrack + "/" + totalTrack);
			actionBarItem.setSecondaryVisibility(View.VISIBLE);
		} else {
			actionBarItem.setSecondaryText("");
			actionBarItem.setSecondaryVisibility(View.GONE);
		}
	}

	/* package */ final void startChannelList(boolean autoScan)
	{
		Intent it = new Intent(this, FMRadioChannelList.class);
		// With CLEAR_TOP plus SINGLE_TOP, an existing FMRadioChannelList in the task is brought to
		// the front and gets the intent through onNewIntent rather than a second copy being
		// stacked. The autoScan flag travels as fm_auto_scan, the same key checkNeedAutoScan reads
		// here.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("fm_auto_scan", autoScan);
		this.startActivity(it);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. It is also read directly for RSSI, RDS
	 * text, track counts, speaker state and transient mute whenever views are rebuilt.
	 */
	com.htc.fm.uiutil.UiServiceReceiver fmReceiver = new MainUiServiceReceiver(this);

	/* package */ final void updateRssi(int rssi) {
		LogHelper.logDebug(LOGTAG, "updateRssi() rssi: " + rssi);
		// Readings map onto bar steps of 7 units. -110 gives 0, -75 gives 35 / 7 = 5, and -40
		// gives 10. The int cast truncates, so -100 gives 10 / 7 = 1.
		int pixel = (int)((double)(rssi + 110) * 1 / 7.0);
		// Readings far enough below -110 come out negative, e.g. -118 gives -1, so they are
		// clamped to 0. This keeps -1, which lockUi sends while locked, apart from any measured
		// value.
		pixel = (pixel < 0 ? 0 : pixel);
		
		signalBar.setRssi(pixel);
	}

	/**
	 * Compared against the fontScale captured in onCreate; onResume recreates the activity when
	 * this returns true.
	 */
	private boolean isFontScaleChanged() {
		return com.htc.b.a.a.a(this, fontScale);
	}

	/* package */ final void updateTitle(String titleString) {
		LogHelper.logDebug(LOGTAG, "+updateTitle() title: " + titleString);

		titleText.setText(titleString);
		
		LogHelper.logDebug(LOGTAG, "-updateTitle()");
	}

	private void initActionBar() 
	{
		LogHelper.logDebug(LOGTAG, "+initActionBar()");
		
		ActionBar actionBar = getActionBar();
		
		// actionBarItem is created even when getActionBar returns null, so showTrackInfo can
		// always write to it. Only actionBarHelper stays null then, and updateActionBar checks for
		// that.
		this.actionBarItem = new com.htc.lib1.cc.widget.aa(this);
		if (actionBar != null) {
			actionBarHelper = new com.htc.lib1.cc.widget.x(this, actionBar);
			actionBarHelper.a(getActionBarThemeDrawable(this));
		}

		LogHelper.logDebug(LOGTAG, "-initActionBar()");
	}

	/* package */ final void autoSwitchToListActivity(int allChannelSize) {
		LogHelper.logDebug(LOGTAG, "autoSwitchToListActivity() isTurnOn: " + isTurnOn + ", allChannelSize" + allChannelSize);

		// The list activity is opened with auto scan only when no channels are stored and the
		// radio is on. For example, 0 channels with isTurnOn true calls startChannelList(true),
		// while 5 channels, or the radio off, does nothing.
		boolean needSwitch = (int)allChannelSize == 0;
		if (isTurnOn && needSwitch)
			startChannelList(true);
	}

	/* package */ final void updateActionBar() 
	{
		LogHelper.logDebug(LOGTAG, "+updateActionBar()");
		
		if (actionBarHelper != null) {

			com.htc.lib1.cc.widget.q customActionBar = actionBarHelper.a();
			// Clearing first means a repeated call rebuilds the bar with one actionBarItem and one
			// back-up listener instead of adding them again.
			if (customActionBar.getChildCount() != 0)
				customActionBar.removeAllViews();

			if (customActionBar.getChildCount() == 0) {

				actionBarItem.setPrimaryText(R.string.fm_app_name);

				customActionBar.a(actionBarItem);
				customActionBar.setBackUpEnabled(true);
				customActionBar.setBackUpOnClickListener(new BackUpClickListener(this));
			}
			
			// Update track info to action bar.
			showTrackInfo(fmReceiver.getCurrentTrack(), fmReceiver.getTotalTrack());
		}

		LogHelper.logDebug(LOGTAG, "-updateActionBar()");
	}

	private void initViews() {
		LogHelper.logDebug(LOGTAG, "+initViews()");
		
		InsetLayout inset_layout = (InsetLayout) this.findViewById(R.id.root_layout);
		if (inset_layout != null) {
			inset_layout.applyInsets(this);
		}

		background = (ImageView)findViewById(R.id.background);
		tuneNextButton = (FMTuneButton)findViewById(R.id.btn_next);
		tuneNextButton.setOnClickListener(nextClickListener);
		tuneNextButton.setRepeatListener(nextRepeatListener);
		tuneNextButton.setEnabled(true);
		tuneNextButton.setFocusable(true);

		tuneBackButton = (FMTuneButton)findViewById(R.id.btn_back);
		tuneBackButton.setOnClickListener(backClickListener);
		tuneBackButton.setRepeatListener(backRepeatListener);
		tuneBackButton.setEnabled(true);
		tuneBackButton.setFocusable(true);

		freqRollBar = (FreqRollBar)findViewById(R.id.freqRollBar);
		// Seeded from the static currentFreq, which is -1 before any frequency is known.
		// updateFreq later passes freqRollBar.getFreq() == -1 as the third argument of applyFreq.
		freqRollBar.initWithFreq(currentFreq);
		freqRollBar.setHandler(rollHandler);
		
		boolean isWVGA = FmRadioUtil.isWvgaDevice(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Border is 14.3% of the screen width and is used as the seek button margins in portrait.
		// For example, 1080 px gives 154.44, cast to 154.
		float border = screenWidth * 0.143f;
		float scaleRatioH = 0;
		float scaleRatioV = 0;
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The resource holds a percentage as an integer, picked by orientation and by whether
			// the device is WVGA. It is divided by 100 below, so a value of 85 would scale the
			// roll bar to 0.85 on both axes.
			scaleRatioH = isWVGA ?  (float)getResources().getInteger(R.integer.view_ratio_landscape_WVGA) :
									(float)getResources().getInteger(R.integer.view_ratio_landscape);
		} else {
			scaleRatioH = isWVGA ?	(float)getResources().getInteger(R.integer.view_ratio_portrait_WVGA) :
									(float)getResources().getInteger(R.integer.view_ratio_portrait);
		}
		scaleRatioH /= 100;
		scaleRatioV = scaleRatioH;

		freqRollBar.setScaleX(scaleRatioH);
		freqRollBar.setScaleY(scaleRatioV);

		titleText = (TextView)findViewById(R.id.text_freq);

		seekBar = (FMSeekBar)findViewById(R.id.seekbar);
		// Routes the seek bar's touch events to the FreqTouchListener methods of this activity,
		// and places its thumb at currentFreq.
		seekBar.setTouchListener(this);
		seekBar.setFreq(currentFreq);

		signalBar = (SignalBar)findViewById(R.id.signalbar);
		signalBar.setFocusable(false);
		
		seekBackButton = (HtcImageButton)findViewById(R.id.seekBack);
		seekBackButton.setOnClickListener(seekBackClickListener);
		seekBackButton.setEnabled(true);
		seekBackButton.setFocusable(true);

		seekNextButton = (HtcImageButton)findViewById(R.id.seekNext);
		seekNextButton.setOnClickListener(seekNextClickListener);
		seekNextButton.setEnabled(true);
		seekNextButton.setFocusable(true);

		playPauseButton = (HtcImageButton)findViewById(R.id.play_pause_button);
		playPauseButton.setOnClickListener(playPauseClickListener);
		playPauseButton.setEnabled(true);
		playPauseButton.setFocusable(true);

		speakerButton = (HtcImageButton)findViewById(R.id.speaker_button);
		speakerButton.setOnClickListener(speakerClickListener);
		speakerButton.setEnabled(true);
		speakerButton.setFocusable(true);
		speakerButton.a(true);
		toggleSpeakerButtonColor(fmReceiver.isSpeakerOn());

		favoriteButton = (HtcLoveButton)findViewById(R.id.favorite_button);
		favoriteButton.setOnClickListener(favoriteClickListener);
		favoriteButton.setEnabled(true);
		favoriteButton.setFocusable(true);

		dotImage = (ImageView)findViewById(R.id.dot);
		mhzImage = (ImageView)findViewById(R.id.mhz);

		// Portrait: adjust seek button margins and info area height
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// adjust seekNextButton
			RelativeLayout.LayoutParams lp_next = (RelativeLayout.LayoutParams) seekNextButton.getLayoutParams();
			// The two seek buttons get mirrored margins of border pixels: a left margin for next
			// and a right margin for back.
			lp_next.setMargins((int)border, 0, 0, 0);
			seekNextButton.setLayoutParams(lp_next);
			// adjust seekBackButton
			RelativeLayout.LayoutParams lp_back = (RelativeLayout.LayoutParams) seekBackButton.getLayoutParams();
			lp_back.setMargins(0, 0, (int)border, 0);
			seekBackButton.setLayoutParams(lp_back);

			// WVGA: set height to 88% of the screen width
			View fminfo = findViewById(R.id.fminfo);
			RelativeLayout.LayoutParams lp_fminfo = (RelativeLayout.LayoutParams) fminfo.getLayoutParams();
			// For example, a 480 px wide WVGA screen gives (int)(480 * 0.88) = 422. Other devices
			// get a height equal to the width, making the info area square.
			if (isWVGA) {
				lp_fminfo.height = (int)((float)screenWidth * 0.88);
			} else {
				lp_fminfo.height = screenWidth;
			}
			fminfo.setLayoutParams(lp_fminfo);
		}		

		if (japanBand) {
			View scaleArea = findViewById(R.id.scale_area);
			RelativeLayout.LayoutParams lp_scaleArea = (RelativeLayout.LayoutParams) scaleArea.getLayoutParams();
			lp_scaleArea.width = getResources().getDimensionPixelSize(R.dimen.scale_area_width_japan);
			scaleArea.setLayoutParams(lp_scaleArea);

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				View seekBarArea = findViewById(R.id.seekbar_area);
				RelativeLayout.LayoutParams lp_seekBarArea = (RelativeLayout.LayoutParams) seekBarArea.getLayoutParams();
				lp_seekBarArea.width = getResources().getDimensionPixelSize(R.dimen.scale_area_width_japan);
				seekBarArea.setLayoutParams(lp_seekBarArea);
			}

			// Looks up the same view as the seekBar field. The new WRAP_CONTENT params replace the
			// inflated ones entirely, so only the Japan left margin is carried over.
			FMSeekBar seekBar = (FMSeekBar)findViewById(R.id.seekbar);
			RelativeLayout.LayoutParams lp_SeekBarLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_SeekBarLayout.setMargins((int)getResources().getDimension(R.dimen.seekbar_margin_left_japan), 0, 0, 0);
			if (null != seekBar) {
				seekBar.setLayoutParams(lp_SeekBarLayout);
				seekBar.setLength(getResources().getInteger(R.integer.seekbar_length_japan));				
			}
		}

		// Captured at view setup; onResume reads it again each time the activity comes back.
		isHeadsetPlugged = FmRadioUtil.isWiredHeadsetOn(this);
		LogHelper.logDebug(LOGTAG, "-initViews()");
	}

	/* package */ final void frequencyUp() {
		LogHelper.logDebug(LOGTAG, "+frequencyUp()");

		// Steps by 100 with no range check here. updateFreq wraps the result, so stepping up from
		// stopFrequency lands on startFrequency.
		currentFreq += 100;
		updateFreq(currentFreq, false);
		
		LogHelper.logDebug(LOGTAG, "-frequencyUp()");
	}

	/* package */ final void frequencyDown() {
		LogHelper.logDebug(LOGTAG, "+frequencyDown()");

		// Same as frequencyUp in the other direction. A step below startFrequency is replaced by
		// stopFrequency in updateFreqInfo.
		currentFreq -= 100;
		updateFreq(currentFreq, false);
		
		LogHelper.logDebug(LOGTAG, "-frequencyDown()");
	}

	/* package */ final void toggleSpeakerButtonColor(boolean isOnButton) {
		LogHelper.logDebug(LOGTAG, "toggleSpeakerButtonColor() isSpeaker: " + isOnButton);

		speakerButton.setColorOn(isOnButton);
		// The description tells what a tap will do: with the speaker on, it offers switching to
		// headphones.
		speakerButton.setContentDescription(isOnButton ? appContext.getString(R.string.fm_use_headphones) : appContext.getString(R.string.fm_turn_speaker_on));
	}

	/* package */ final void showPowerOnDialog() {
		LogHelper.logDebug(LOGTAG, "+showPowerOnDialog() mIsVisible: " + isVisible + ", mPowerOnDialog: " + powerOnDialog);

		if (isVisible) {
			// The dialog is built once and shown again on later calls. Because it is not
			// cancelable, only hideDialog closes it.
			if (null == powerOnDialog) {
				powerOnDialog = new com.htc.lib1.cc.app.m(this);
				powerOnDialog.a(getResources().getString(R.string.fm_dialog_turning_on_label));
				powerOnDialog.a(true);
				powerOnDialog.setCancelable(false);
			}

			powerOnDialog.show();
			
			LogHelper.logDebug(LOGTAG, "-showPowerOnDialog()");
		}
	}

	/* package */ final void showPowerOffDialog() {
		LogHelper.logDebug(LOGTAG, "+showPowerOffDialog() mIsVisible: " + isVisible);

		if (isVisible) {
			if (null == powerOffDialog) {
				powerOffDialog = new com.htc.lib1.cc.app.m(this);
				powerOffDialog.a(getResources().getString(R.string.fm_label_turning_off));
				powerOffDialog.a(true);
				powerOffDialog.setCancelable(false);
			}

			powerOffDialog.show();
			
			LogHelper.logDebug(LOGTAG, "-showPowerOffDialog()");
		}
	}

	/* package */ final void showAirplaneModeDialog() {
		LogHelper.logDebug(LOGTAG, "+showAirplaneModeDialog() mIsVisible: " + isVisible);

		if (isVisible) {
			if (null == airplaneModeDialog) {
				// Built once and cached in airplaneModeDialog until hideDialog with tag 3 clears
				// the field.
				airplaneModeDialog = new ba(this)
						.a(R.string.fm_app_name)
						.b(R.string.fm_dialog_airplane_msg)
						.a(android.R.string.yes, new AirplaneDialogClickListener(this))
						.a(false)
						.a();
			}

			airplaneModeDialog.show();
			
			LogHelper.logDebug(LOGTAG, "-showAirplaneModeDialog()");
		}
	}

	/* package */ final boolean isOnAirplane() {
		LogHelper.logDebug(LOGTAG, "isOnAirplane()");

		return (FmRadioUtil.isOnAirplane(this));
	}

	/* package */ final void enableControls(boolean enable) {
		LogHelper.logDebug(LOGTAG, "+enableControls() enabled: " + enable);

		// Enabled means a tinted background, the stop icon and full opacity. Disabled means no
		// filter, the play icon and 0.4 opacity on both the background and the roll bar. The
		// button lock then follows with the inverse flag.
		float alpha = (float)1.0;
		if (enable) {
			background.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.OVERLAY);
			playPauseButton.setImageResource(R.drawable.icon_btn_stop_light_xl);
			playPauseButton.setContentDescription(appContext.getString(R.string.fm_stop));
			alpha = (float)1.0f;
		} else {
			background.setColorFilter(Color.TRANSPARENT);
			playPauseButton.setImageResource(R.drawable.icon_btn_play_light_xl);
			playPauseButton.setContentDescription(appContext.getString(R.string.fm_play));
			alpha = (float)0.4f;
		}
		background.setAlpha(alpha);
		freqRollBar.setAlpha(alpha);

		lockUi(!enable);
		
		LogHelper.logDebug(LOGTAG, "-enableControls()");
	}

	/* package */ final void lockUi(boolean isLock) {
		LogHelper.logDebug(LOGTAG, "+lockUi() isLock: " + isLock);

		tuneBackButton.setEnabled(!isLock);
		tuneNextButton.setEnabled(!isLock);

		seekBackButton.setEnabled(!isLock);
		seekNextButton.setEnabled(!isLock);
		
		seekBar.setEnabled(!isLock);
		// The speaker button stays disabled during a transient mute even when the rest of the UI
		// is unlocked.
		speakerButton.setEnabled(!isLock && !fmReceiver.isTransientMute());
		favoriteButton.setEnabled(!isLock);

		// Only locking writes -1. Unlocking leaves the bar as it is until the next updateRssi.
		if (isLock) {
			signalBar.setRssi(-1);
		}
		
		LogHelper.logDebug(LOGTAG, "-lockUi()");
	}

	/* package */ final void toggleFavoriteButtonColorAsync() {
		LogHelper.logDebug(LOGTAG, "+toggleFavoriteButtonColorAsync() currentFreq: " + currentFreq);

		// The result arrives later, so toggleFavoriteButtonColorCallback compares its frequency
		// with currentFreq. This lookup passes code 101, the favorite click passes 102 and the
		// track lookup passes 103, all with dbHandler.
		AsyncPresetController.getPreset(this, dbHandler, 101, currentFreq);
		
		LogHelper.logDebug(LOGTAG, "-toggleFavoriteButtonColorAsync()");
	}

	private void showTrackInfoAsync(boolean isFavoritePlayType) {
		LogHelper.logDebug(LOGTAG, "+showTrackInfoAsync() isFavoritePlayType: " + isFavoritePlayType);
		AsyncPresetController.getPosition(this, dbHandler, 103, currentFreq, isFavoritePlayType);
		LogHelper.logDebug(LOGTAG, "-showTrackInfoAsync()");
	}

	/* package */ final void btnFavoriteClickAsync() {
		LogHelper.logDebug(LOGTAG, "+btnFavoriteClickAsync() currentFreq: " + currentFreq);

		AsyncPresetController.getPreset(this, dbHandler, 102, currentFreq);
		
		LogHelper.logDebug(LOGTAG, "-btnFavoriteClickAsync()");
	}

	public void btnFavoriteClickCallback(int freq, Preset preset) {
		LogHelper.logDebug(LOGTAG, "+btnFavoriteClickCallback() preset: " + preset + ", freq: " + freq + ", currentFreq: " + currentFreq);

		PlayTypeStore playTypeStore = new PlayTypeStore(this);
		LogHelper.logDebug(LOGTAG, "  btnFavoriteClickCallback() playTypePref.isFavorite: " + playTypeStore.isFavorite() + ", preset: " + preset);
		
		// Three cases. With no row, the frequency is inserted as a favorite. A non-favorite row is
		// marked as a favorite. A favorite row is unmarked if it is tagged, and deleted otherwise.
		if (null == preset)
		{	// Insert frequency to preset table as Favorite item.
			PresetController.insertPreset(this, freq, null, Boolean.valueOf(true), Boolean.valueOf(false));

			// The database change happens for any freq, but the button and track info change only
			// if the user is still on that frequency when the answer arrives.
			if (freq == currentFreq) {
				// Track numbering is re-queried only when the stored play type is favorite.
				if (playTypeStore.isFavorite())
					showTrackInfoAsync(playTypeStore.isFavorite());

				favoriteButton.setChecked(true);
				favoriteButton.setContentDescription(appContext.getString(R.string.fm_remove_from_favorite));
			}
		}
		else if (!preset.isFavorite())
		{	// Just mark as Favorite item.
			preset.setFavorite(true);

			PresetController.updatePreset(FMRadioMain.this, preset);

			if (freq == currentFreq) {
				if (playTypeStore.isFavorite())
					showTrackInfoAsync(playTypeStore.isFavorite());

				favoriteButton.setChecked(true);
				favoriteButton.setContentDescription(appContext.getString(R.string.fm_remove_from_favorite));
			}		
		}
		else
		{	// Remove preset item from Favorite list or delete it from preset table.
			// A tagged preset keeps its row and only loses the favorite mark. An untagged one has
			// nothing left to keep, so its row is deleted.
			if (preset.isTagged()) {	// Just mark as Non-Favorite item.
				preset.setFavorite(false);

				PresetController.updatePreset(FMRadioMain.this, preset);
			} else {			// Remove it from preset table for UN_TAGGED frequency.
				PresetController.deletePreset(this, freq);

				// Clear title and notify the service when the current channel is deleted
				if (freq == currentFreq)
				{
					updateTitle("");
					uiServiceHelper.sendCommand(-1, 114);
				}
			}

			// When the play type is favorite, the track info is hidden through showTrackInfo(-1,
			// -1), since the current channel is no longer a favorite.
			if (freq == currentFreq) {
				if (playTypeStore.isFavorite())
					showTrackInfo(-1, -1);

				favoriteButton.setChecked(false);
				favoriteButton.setContentDescription(appContext.getString(R.string.fm_add_to_favorite));
			}
		}
		
		LogHelper.logDebug(LOGTAG, "-btnFavoriteClickCallback()");
	}

	public void toggleFavoriteButtonColorCallback(int freq, Preset preset) {
		LogHelper.logDebug(LOGTAG,
				"toggleFavoriteButtonColorCallback() preset: "
				+ preset + ", freq: " + freq + ", currentFreq: " +
				currentFreq);

		// A stale answer for another frequency is ignored. A null preset counts as not favorite,
		// so the button is unchecked.
		if (freq == currentFreq) {		
			if (null != preset && preset.isFavorite()) {
				favoriteButton.setChecked(true);
				favoriteButton.setContentDescription(appContext.getString(R.string.fm_remove_from_favorite));
			} else {
				favoriteButton.setChecked(false);
				favoriteButton.setContentDescription(appContext.getString(R.string.fm_add_to_favorite));
			}
		}

		LogHelper.logDebug(LOGTAG, "-toggleFavoriteButtonColorCallback()");
	}

	public void showTrackInfoCallback(int freq, int currentTrack, int totalTrack) {
		LogHelper.logDebug(LOGTAG, "+showTrackInfoCallback() currentTrack: " + currentTrack + ", totalTrack: " + totalTrack
				+ ", freq: " + freq);

		// Dropped when the user has tuned elsewhere since the lookup was sent.
		if (freq == currentFreq)
			showTrackInfo(currentTrack, totalTrack);
		
		LogHelper.logDebug(LOGTAG, "-showTrackInfoCallback()");
	}

	public void updateFreqInfo(int freq, boolean useAnimation) {
		LogHelper.logDebug(LOGTAG, "+updateFreqInfo() freq: " + freq + ", currentFreq: " + currentFreq + ", useAnimation: " + useAnimation);

		// Wraps to the opposite limit rather than carrying the overshoot: anything above
		// stopFrequency becomes startFrequency, and anything below startFrequency becomes
		// stopFrequency. Values inside the band are kept as given.
		currentFreq = freq;
		// Wrap around at the band limits
		if (freq < FmRadioUtil.startFrequency) {
			currentFreq = FmRadioUtil.stopFrequency;
		} else if (FmRadioUtil.stopFrequency < freq) {
			currentFreq = FmRadioUtil.startFrequency;
		}

		// Shows the receiver's RDS text, or an empty title when fmReceiver is null.
		updateTitle(fmReceiver != null ? fmReceiver.getRdsText() : "");
		// Refreshes the favorite button for the wrapped frequency through the asynchronous lookup.
		toggleFavoriteButtonColorAsync();
		
		LogHelper.logDebug(LOGTAG, "-updateFreqInfo()");
	}

	public void updateFreq(int freq, boolean useAnimation) {
		LogHelper.logDebug(LOGTAG, "+updateFreq() freq: " + freq + ", currentFreq: " + currentFreq + ", useAnimation: " + useAnimation);

		// Runs first so that currentFreq is already wrapped. The views below get currentFreq, not
		// the raw freq argument.
		updateFreqInfo(freq, useAnimation);

		// The third argument is true only while the roll bar holds no frequency yet (-1), which is
		// the case right after initViews on first launch.
		freqRollBar.applyFreq(currentFreq, useAnimation, (freqRollBar.getFreq() == -1));
		seekBar.setFreq(currentFreq);

		LogHelper.logDebug(LOGTAG, "-updateFreq()");
	}

	/**
	 * Created with the instance, so the same handler is given to each roll bar that initViews
	 * binds, including after a configuration change.
	 */
	Handler rollHandler = new MainMessageHandler(this);

	public void showNoHeadsetToast() {
		LogHelper.logDebug(LOGTAG, "showNoHeadsetToast()");

		showMessage(R.string.fm_dialog_no_headset_msg);
	}

	/* package */ final void showMessage(int pStringId) {
		LogHelper.logDebug(LOGTAG, "+showMessage() pStringId: " + pStringId);
		
		FmRadioUtil.showToast(this, getString(pStringId));
		
		LogHelper.logDebug(LOGTAG, "-showMessage()");
	}

	/* package */ final void hideDialog(Dialog dialog, int tagId) {
		// A null dialog is skipped. A showing dialog has its cached field cleared by tag and is
		// hidden. Every non-null dialog is then dismissed; one that was not showing keeps its
		// cached field.
		if (null != dialog) {
			if (dialog.isShowing()) {
				switch (tagId) {
					case 0x01:
						LogHelper.logDebug(LOGTAG, "hidePowerOnDialog()");
						powerOnDialog = null;
						break;

					case 0x02:
						LogHelper.logDebug(LOGTAG, "hidePowerOffDialog()");
						powerOffDialog = null;
						break;

					case 0x03:
						LogHelper.logDebug(LOGTAG, "hideAirplaneModeDialog()");
						airplaneModeDialog = null;
						break;
				}

				dialog.hide();
			}

			dialog.dismiss();
		}
	}

	@Override
	public void onTouchStart(int freq) {
		LogHelper.logDebug(LOGTAG, "+onStartTrackingTouch() freq: " + freq);

		isTrackingTouch = true;
		// Dropping queued animations first lets the roll bar go straight to the touched frequency.
		freqRollBar.clearAnimationQueue();
		freqRollBar.setFreqAnimated(freq, true);
		
		LogHelper.logDebug(LOGTAG, "-onStartTrackingTouch()");
	}

	@Override
	public void onFreqChanged(int freq) {
		// Called during the drag. Only the roll bar moves; currentFreq, the title and the favorite
		// state change in onTouchEnd.
		freqRollBar.setFreqAnimated(freq, false);
	}

	@Override
	public void onTouchEnd(int freq) {
		LogHelper.logDebug(LOGTAG, "+onStopTrackingTouch() freq: " + freq);

		isTrackingTouch = false;
		// Commits the dragged frequency, which wraps currentFreq, refreshes the title and favorite
		// state and moves both bars.
		updateFreq(freq, false);		
		
		// Command 5 is sent unless one is still in flight; onTuned at this frequency, a timeout or
		// an unlock clears hasAutoScanned again.
		if (!hasAutoScanned) {
			uiServiceHelper.sendCommand(currentFreq, 5);
			hasAutoScanned = true;
		}

		LogHelper.logDebug(LOGTAG, "-onStopTrackingTouch()");
	}

	@Override
	public void onTouchCancel() {
		LogHelper.logDebug(LOGTAG, "+onPrepareProgressChanged()");

		// Unlike onTouchEnd, this does not call updateFreq or send a command, and it leaves
		// isTrackingTouch as it was.
		freqRollBar.clearAnimationQueue();
		
		LogHelper.logDebug(LOGTAG, "-onPrepareProgressChanged()");
	}


	/**
	 * Passed to every AsyncPresetController request, together with the request code that
	 * identifies the lookup.
	 */
	private Handler dbHandler = new AsyncResultHandler(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogHelper.logDebug(LOGTAG, "+onConfigurationChanged() orientation: " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);

		com.htc.b.a.a.b(this);
		// Inflating a new layout discards the old views, so every view field is rebound by
		// initViews before anything below touches them.
		setContentView(R.layout.specific_fm_radio_main);

		// Set & push actionBar style to new view
		ActionBar actionBar = getActionBar();
		// A fresh helper is built on the window for the new content. The actionBarHelper field
		// from initActionBar is not replaced.
		new com.htc.lib1.cc.widget.x(this.getWindow(), actionBar).a(getActionBarThemeDrawable(this));

		initViews();

		// Update rssi
		updateRssi(fmReceiver.getRssi());		

		// Update screen
		enableControls(isTurnOn);
		
		// Re-applies the kept currentFreq to the new roll bar and seek bar. This also refreshes
		// the title and re-queries the favorite state.
		updateFreq(currentFreq, false);
		
		// Update title
		updateTitle(fmReceiver.getRdsText());

		LogHelper.logDebug(LOGTAG, "-onConfigurationChanged()");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogHelper.logDebug(LOGTAG, "+onCreate()");

		super.onCreate(savedInstanceState);

		// Must be set before initViews, which calls toggleSpeakerButtonColor, and that reads
		// appContext.
		appContext = getApplicationContext();
		// Records the font scale now, so that onResume can detect a change made while the activity
		// was in the background.
		initFontScale();

		// Clear any pending frequency
		setPendingFreq(-1);

		FmRadioUtil.setupVolumeControl(this);

		// Only senders holding com.htc.permission.APP_DEFAULT can reach fmReceiver. It is
		// registered before the command below is sent, so any broadcast sent in response finds it
		// in place.
		registerReceiver(fmReceiver, com.htc.fm.uiutil.UiServiceReceiver.uiUpdateFilter,
				"com.htc.permission.APP_DEFAULT", null);
		// Passes this instance's hashCode along with the command code, and -1 where no frequency
		// applies.
		uiServiceHelper.sendCommandWithHashCode(hashCode(), -1, 103);

		// The layout must exist before initActionBar and initViews look up views.
		setContentView(R.layout.specific_fm_radio_main);

		// Tint color for the background
		tintColor = ThemeResources.getTintColor(this);

		this.initActionBar();

		initViews();

		LogHelper.logDebug(LOGTAG, "-onCreate()");
	}

	private void initFontScale() {
		com.htc.b.a.a.b(this);
		fontScale = getResources().getConfiguration().fontScale;
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.logDebug(LOGTAG, "+onDestroy()");

		// Pairs with the registration in onCreate.
		unregisterReceiver(fmReceiver);

		// Dismissing all three dialogs before super.onDestroy keeps any that are still showing
		// from outliving the activity window.
		hideDialog(powerOffDialog, 0x02);
		hideDialog(powerOnDialog, 0x01);
		hideDialog(airplaneModeDialog, 0x03);

		super.onDestroy();
		
		LogHelper.logDebug(LOGTAG, "-onDestroy()");
	}

	private void checkNeedAutoScan() {
		LogHelper.logDebug(LOGTAG, "checkNeedAutoScan()");

		// Check if auto scan is needed
		Intent intent = getIntent();
		if (intent != null) {
			boolean enableAutoScan = intent.getBooleanExtra("fm_auto_scan", false);
			LogHelper.logDebug(LOGTAG, "  checkNeedAutoScan() enableAutoScan: " + enableAutoScan);
			if (enableAutoScan) {
				// The extra is reset and stored back, so a later onResume on the same intent does
				// not start another scan.
				intent.putExtra("fm_auto_scan", false);
				setIntent(intent);
				startChannelList(true);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		LogHelper.logDebug(LOGTAG, "onNewIntent() intent: " + intent);

		// Stored so that checkNeedAutoScan in the following onResume sees the new extras.
		setIntent(intent);
	}

	@Override
	protected void onPause()
	{
		LogHelper.logDebug(LOGTAG, "+onPause()");

		super.onPause();
		// Cleared right after super.onPause, so show*Dialog calls that arrive while paused do
		// nothing.
		isVisible = false;
		uiServiceHelper.sendCommand(-1, 111);

		LogHelper.logDebug(LOGTAG, "-onPause()");
	}

	@Override
	public void onResume()
	{
		// Read before the debug log that prints it, and refreshed on every resume because the
		// headset may have changed while paused.
		isHeadsetPlugged = FmRadioUtil.isWiredHeadsetOn(this);
		if (LogHelper.isDebugEnabled())
		{
			LogHelper.logDebug(LOGTAG, "+onResume() isOnAirplaneMode: " +
				isOnAirplane() + ", isHeadsetPlugged: " + isHeadsetPlugged);
		}

		super.onResume();
		// The rest of onResume still runs on this instance after the recreate request.
		if (isFontScaleChanged())
		{
			// Recreate the activity when the font scale has changed
			FmRadioUtil.recreateActivity(this);
		}

		isVisible = true;
		// Reset so that a drag interrupted by a pause, and never ended with onTouchEnd, does not
		// leave the flag set.
		isTrackingTouch = false;

		// Apply the pending frequency, if one was set
		if (-1 != getPendingFreq()) {
			// The pending value goes straight to the roll bar and seek bar without updateFreq, so
			// it is not wrapped and the title and favorite state are not refreshed here.
			currentFreq = getPendingFreq();
			setPendingFreq(-1);
			freqRollBar.applyFreq(currentFreq, false, true);
			seekBar.setFreq(currentFreq);
		}

		uiServiceHelper.sendCommand(-1, 110);

		checkNeedAutoScan();

		MessageQueue queuer = Looper.myQueue();
		// The idle handler runs once the main thread's message queue has no pending work, after
		// the messages queued during this resume have been handled.
		queuer.addIdleHandler(new ResumeIdleHandler(this));

		LogHelper.logDebug(LOGTAG, "-onResume()");
	}

}
