/*
 * Forwards headset media-button broadcasts and Bluetooth AVRCP panel broadcasts to FMRadioService
 * as command intents, and does so only when the system setting "headsetowner" equals "htcfm".
 * onReceive first offers each intent to handleAVRCPEvent. When that declines, onReceive reads the
 * KeyEvent and uses static flags plus delayed Handler messages to tell single clicks, double
 * clicks, key repeats and long presses apart. Timer messages fire later and send their own service
 * intents through the context saved by the latest onReceive. wakeForStarting takes a partial wake
 * lock and schedules a message that releases it.
 */
package com.htc.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {	
    /**
     * The extra key and the operation names that handleAVRCPEvent compares the AVRCP panel intent
     * against.
     */
    private static final String AVRCP_INTENT_OPERATION = "android.bluetooth.avrcp.intent.PANEL_OP";
    private static final String AVRCP_PLAY  = "Play";
    private static final String AVRCP_STOP  = "Stop";
    private static final String AVRCP_PAUSE = "Pause";
    private static final String AVRCP_FFSTART = "Fastforward_Start";
    private static final String AVRCP_FFSTOP = "Fastforward_Stop";
    private static final String AVRCP_RWSTART = "Rewind_Start";
    private static final String AVRCP_RWSTOP = "Rewind_Stop";
    private static final String AVRCP_BACKWARD = "Backward";
    private static final String AVRCP_FORWARD  = "Forward";
	private static final String ACTION_AVRCP_PANEL_OPERATION = "android.bluetooth.avrcp.intent.action.AVRCP_PANEL_OPERATION";
    
    /**
     * Raw key codes compared with event.getKeyCode(); they match the media key constants of
     * Android's KeyEvent.
     */
    private static final int KEYCODE_MEDIA_PLAY_PAUSE = 85;
    private static final int KEYCODE_MEDIA_NEXT = 87;
    private static final int KEYCODE_MEDIA_PREVIOUS = 88; 
    private static final int KEYCODE_MEDIA_FAST_FORWARD = 90;
    private static final int KEYCODE_MEDIA_REWIND = 89;
    private static final int KEYCODE_MEDIA_STOP = 86;
    
    /**
     * Delays in milliseconds. A headset-hook click waits 500 ms for a second press before it
     * toggles pause, and a key held for 1000 ms counts as a long press.
     */
    private static final int DOUBLE_CLICK_TIMEOUT = 500;
    private static final int LONG_PRESS_DELAY = 1000;
    private static final int MSG_LONGPRESS_TIMEOUT_FF = 1;
    private static final int MSG_LONGPRESS_TIMEOUT_RW = 2;
    private static final int MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT = 3;
    private static final int MSG_HEADSETHOOK_LONGPRESS_TIMEOUT = 4;
    private static final int MSG_RELEASE_WAKELOCK = 5;
    
    /**
     * Gesture state is kept static so that it survives from one broadcast to the next, since each
     * broadcast may reach a fresh receiver object.
     */
    private static boolean DoubleClickDown = false;
    private static boolean LongPressTimeout = false;
    private static boolean inFFOrRWMode = false;
    private static boolean previousIsDown = false;
    private static boolean FForRWIsDone = false;
    
    private static final String TAG = "MediaButtonIntentReceiver_FM";
    private static boolean DEBUG = true;
    /**
     * Set at the start of every onReceive; the handler relies on it, so no timer message can fire
     * before some broadcast has stored a context.
     */
    private static Context mContext = null;
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * A no-argument Handler binds to the looper of the thread that first initialises this class;
     * its messages perform the delayed actions that onReceive arms.
     */
    private static Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg)
      {
        Intent intent = new Intent(mContext, FMRadioService.class);
        
        switch (msg.what) {
          // NEXT was held for 1000 ms, so fast-forward starts; inFFOrRWMode makes the later
          // release send CMD_FFSTOP instead of CMD_NEXT.
          case MSG_LONGPRESS_TIMEOUT_FF:
            if (DEBUG) Log.d(TAG,"Handler:MSG_LONGPRESS_TIMEOUT_FF");
            mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT_FF);
            inFFOrRWMode = true;
            intent.setAction(FMDef.SERVICE_ACTION);
            intent.putExtra(FMDef.CMD_NAME, FMDef.CMD_FFSTART);
            mContext.startService(intent);
            break;
          case MSG_LONGPRESS_TIMEOUT_RW:
            if (DEBUG) Log.d(TAG,"Handler:MSG_LONGPRESS_TIMEOUT_RW");
            mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT_RW);
            inFFOrRWMode = true;
            intent.setAction(FMDef.SERVICE_ACTION);
            intent.putExtra(FMDef.CMD_NAME, FMDef.CMD_RWSTART);
            mContext.startService(intent);
            break;
          // No second hook press arrived within 500 ms of the release, so the single click toggles
          // pause.
          case MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT:
            if (DEBUG) Log.d(TAG,"Handler:MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT");
            mHandler.removeMessages(MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT);
            intent.setAction(FMDef.SERVICE_ACTION);
            intent.putExtra(FMDef.CMD_NAME, FMDef.CMD_TOGGLEPAUSE);
            mContext.startService(intent);
            break;
          // Only raises the flag, so the hook release that follows a long hold sends nothing.
          case MSG_HEADSETHOOK_LONGPRESS_TIMEOUT:
            if (DEBUG) Log.d(TAG,"Handler:MSG_HEADSETHOOK_LONGPRESS_TIMEOUT");
            LongPressTimeout = true;
            mHandler.removeMessages(MSG_HEADSETHOOK_LONGPRESS_TIMEOUT);
            break;
          // Because the lock is not reference counted, a single release drops it however many
          // times wakeForStarting acquired it.
          case MSG_RELEASE_WAKELOCK:
            if (DEBUG) Log.d(TAG,"Handler:MSG_RELEASE_WAKELOCK");
            if (mWakeLock != null)
            	mWakeLock.release();
            break;
          default:
            break;
        }
      }
    };
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (DEBUG) Log.d(TAG, "[MediaButtonIntent][FMTuner] onReceive(" + intent + ")");
        mContext = context;
        intent.getAction();
        // Any other owner, including a missing setting, makes the receiver ignore the broadcast
        // and let it pass on.
        String headsetOwner = Settings.System.getString(context.getContentResolver(), "headsetowner");
        FMLog.d(TAG, "[MediaButtonIntent][FMTuner]  headsetOwner(" + headsetOwner + ")");
		
		if (headsetOwner != null && !headsetOwner.equals("") && headsetOwner.equals("htcfm"))
		{
			boolean bConsumed = handleAVRCPEvent(context, intent);
			if(!bConsumed){
				// A broadcast that is neither a known AVRCP operation nor a key event is ignored.
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event == null) {
				   return;
				}
				
				int keycode = event.getKeyCode();
				int action1 = event.getAction();
				long eventtime = event.getEventTime();
				
				if (DEBUG)
				{
					if(action1 == KeyEvent.ACTION_DOWN)
						Log.d(TAG, "Down Key,Key Code:"+keycode+",inFForRWMode:"+inFFOrRWMode+",time:" + eventtime);
					else if(action1 == KeyEvent.ACTION_UP)
						Log.d(TAG, "Up Key,Key Code:"+keycode+",inFForRWMode:"+inFFOrRWMode+",time:" + eventtime);
					if (mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT_FF)) Log.d(TAG, "MSG_LONGPRESS_TIMEOUT_FF in queue");
					if (mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT_RW)) Log.d(TAG, "MSG_LONGPRESS_TIMEOUT_RW in queue");
					if (mHandler.hasMessages(MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT)) Log.d(TAG, "MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT in queue");
					if (mHandler.hasMessages(MSG_HEADSETHOOK_LONGPRESS_TIMEOUT)) Log.d(TAG, "MSG_HEADSETHOOK_LONGPRESS_TIMEOUT in queue");
				}
				
				String command = null;
				if (action1 == KeyEvent.ACTION_DOWN) 
				{
					// Example: press, release, then press again within 500 ms. The first release
					// arms the double-click timeout. The second press finds it pending, removes it
					// and sets DoubleClickDown, so neither click toggles pause.
					if (keycode == KeyEvent.KEYCODE_HEADSETHOOK)
					{
						DoubleClickDown = false;
						if(previousIsDown == false)
						{
							// a pending single-click timeout means this is the second press
							if (mHandler.hasMessages(MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT)) {
								mHandler.removeMessages(MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT);
								DoubleClickDown = true;
							}
							else
							{
								// A first press clears the long-press flag and arms its 1000 ms
								// timer.
								LongPressTimeout = false;
								mHandler.sendEmptyMessageDelayed(MSG_HEADSETHOOK_LONGPRESS_TIMEOUT, LONG_PRESS_DELAY);
							}
						}
					}
					
					// previousIsDown is still true for auto-repeated DOWN events of a held key, so
					// long-press timers are armed only once per hold.
					if(previousIsDown == false)
					{
						if (keycode == KEYCODE_MEDIA_NEXT) {
							if (DEBUG) Log.d(TAG,"send MSG_LONGPRESS_TIMEOUT_FF");
							mHandler.sendEmptyMessageDelayed(MSG_LONGPRESS_TIMEOUT_FF, LONG_PRESS_DELAY);
						} else if (keycode == KEYCODE_MEDIA_PREVIOUS) {
							if (DEBUG) Log.d(TAG,"send MSG_LONGPRESS_TIMEOUT_RW");
							mHandler.sendEmptyMessageDelayed(MSG_LONGPRESS_TIMEOUT_RW, LONG_PRESS_DELAY);
						}
					}
					previousIsDown = true;
					
					// Only the first DOWN of a fast-forward or rewind hold sends a start command;
					// the UP resets the flag.
					if (FForRWIsDone == false)
					{
						if (keycode == KEYCODE_MEDIA_FAST_FORWARD) {
							FForRWIsDone = true;
							command = FMDef.CMD_FFSTART;
						} else if (keycode == KEYCODE_MEDIA_REWIND) {
							FForRWIsDone = true;
							command = FMDef.CMD_RWSTART;
						}
					}
				} 
				else if(action1 == KeyEvent.ACTION_UP)
				{
					switch (keycode) {
						case KeyEvent.KEYCODE_HEADSETHOOK:
							// The long-press timer is cancelled on release. Only a click that was
							// neither the second of a double click nor a long hold arms the
							// toggle. The wake lock keeps the CPU up until the delayed message
							// runs.
							mHandler.removeMessages(MSG_HEADSETHOOK_LONGPRESS_TIMEOUT);
							if (!DoubleClickDown && !LongPressTimeout) {
								mHandler.sendEmptyMessageDelayed(MSG_HEADSETHOOK_DOUBLECLICK_TIMEOUT, DOUBLE_CLICK_TIMEOUT);
								wakeForStarting();
							}
							break;
						case KEYCODE_MEDIA_STOP:
							command = FMDef.CMD_STOP;
							break;
						case KEYCODE_MEDIA_PLAY_PAUSE:
							command = FMDef.CMD_TOGGLEPAUSE;
							break;
						// A release before the 1000 ms timer fires means a plain next; after it
						// fires, the release stops fast-forward instead.
						case KEYCODE_MEDIA_NEXT:
							mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT_FF);
							if(inFFOrRWMode){
								command = FMDef.CMD_FFSTOP;
								inFFOrRWMode = false;
							}
							else
									command = FMDef.CMD_NEXT;
							break;
						case KEYCODE_MEDIA_PREVIOUS:
							mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT_RW);
							if(inFFOrRWMode){
								command = FMDef.CMD_RWSTOP;
								inFFOrRWMode = false;
							}
							else
								command = FMDef.CMD_PREVIOUS;
							break;
						case KEYCODE_MEDIA_FAST_FORWARD:
							command = FMDef.CMD_FFSTOP;
							break;
						case KEYCODE_MEDIA_REWIND:
							command = FMDef.CMD_RWSTOP;
							break;
					}
					
					// Cleared on every release, whatever the key, so the next DOWN counts as a
					// fresh press.
					previousIsDown = false;
					FForRWIsDone = false;
				}

				if (DEBUG) {
					Log.d(TAG, "command=" + command);
				}

				// Hook clicks leave command null, so they neither abort the broadcast nor reach
				// this path; their service intent is sent later by the handler.
				if (command != null) {
							Intent i = new Intent(context, FMRadioService.class);
							i.setAction(FMRadioService.SERVICECMD);
							i.putExtra(FMDef.CMD_NAME, command);
							context.startService(i);
							abortBroadcast();
							wakeForStarting();
				}
			}
		}
    }

    /**
     * Each call creates a new lock that replaces mWakeLock and holds it for at most 10 s. The
     * release message is re-armed at 15 s, so at most one such message stays queued.
     */
    private void wakeForStarting() {
            final PowerManager pm = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                            .getName());
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire(10000);
            
            mHandler.removeMessages(MSG_RELEASE_WAKELOCK);
            mHandler.sendEmptyMessageDelayed(MSG_RELEASE_WAKELOCK, 15000);
    }
    
    /**
     * Returns true only when the intent has the AVRCP panel action and a recognised operation.
     * Each recognised operation maps to one service command.
     */
    boolean handleAVRCPEvent(Context context, Intent intent){
		
    	if (!intent.getAction().equals(ACTION_AVRCP_PANEL_OPERATION))
			return false;
		
    	String operation = intent.getStringExtra(AVRCP_INTENT_OPERATION);
		Intent i = new Intent(context, FMRadioService.class);
		i.setAction(FMRadioService.SERVICECMD);

		// Play and Pause both send the toggle command, and only these two also take the wake lock.
		if (operation.equals(AVRCP_PLAY)) {			
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_TOGGLEPAUSE);
			context.startService(i);
			wakeForStarting();
		} else if (operation.equals(AVRCP_PAUSE)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_TOGGLEPAUSE);
			context.startService(i);
			wakeForStarting();
		} else if (operation.equals(AVRCP_FORWARD)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_NEXT);
			// Forward and Backward add a forcePlay=true extra to the next and previous commands.
			i.putExtra("forcePlay", true);
			context.startService(i);
		} else if (operation.equals(AVRCP_BACKWARD)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_PREVIOUS);
			i.putExtra("forcePlay", true);
			context.startService(i);
		} else if (operation.equals(AVRCP_STOP)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_STOP);
			context.startService(i);
		}
		else if (operation.equals(AVRCP_FFSTART)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_FFSTART);
			context.startService(i);
		}
		else if (operation.equals(AVRCP_FFSTOP)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_FFSTOP);
			context.startService(i);
		}
		else if (operation.equals(AVRCP_RWSTART)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_RWSTART);
			context.startService(i);
		}
		else if (operation.equals(AVRCP_RWSTOP)) {
			i.putExtra(FMDef.CMD_NAME, FMDef.CMD_RWSTOP);
			context.startService(i);
		}
		else
			return false;
		
		return true;
	}
}
