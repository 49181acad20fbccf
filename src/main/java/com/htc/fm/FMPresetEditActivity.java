/*
 * Lets the user name a preset in a small screen. It reads the mode, row id, frequency, title and
 * RDS text from the launch intent, then shows a header with the frequency in MHz and a name field
 * filled with the title. Save returns RESULT_OK, echoing the inputs plus the typed name. Cancel
 * hides the keyboard, waits 100 ms and returns RESULT_CANCELED. A radio state receiver lives from
 * onCreate to onDestroy and closes the screen when the radio goes off. A keyboard receiver lives
 * from onResume to onPause.
 */
package com.htc.fm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;

public class FMPresetEditActivity extends Activity 
{
    private static final String TAG = "FMPresetEditActivity";
    /**
     * No code in this class branches on the mode. It is passed back to the caller unchanged.
     */
    public static final int MODE_NEW = 0;
    public static final int MODE_LIST_NEW = 1;
    public static final int MODE_LIST_EDIT = 2;
    private static final int DIALOG_NO_HEADSET = 0;
    
    private Context mContext;
    private EditText mEditPresetName;
    private Button mBtnSave;
    private Button mBtnCancel;
    private TextView mEditTitle;
    
    /**
     * The -1 defaults are overwritten by initParam in onCreate. They remain -1 only when the
     * intent lacks these extras.
     */
    private int mMode = -1;
    private int mRowId = -1;
    private int mFreq = -1;
    private String mTitle = "";
    private String mRds = "";
    
    private BroadcastReceiver mReceiver;    
    
    private InputMethodManager mInputManager;
    
    private IntentFilter mSipIntentFilter = null;
    /**
     * These are minimum heights in pixels, used by expandScreen (218) and collapseScreen (66).
     */
    private static final int mScreenIMEHeight = 66;
    private static final int mScreenNonIMEHeight = 218;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	FMLog.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        
        mContext = this;
        
        // This must run before updateUi, which reads mFreq and mTitle.
        initParam();
        
        mSipIntentFilter = new IntentFilter("HTC_IME_CURRENT_STATE");
              
        // The layout must be set before initUi. Otherwise findViewById returns null and the
        // setText calls on the buttons throw.
        setContentView(R.layout.fm_preset_add);
        
        setIntentReceiver();
        
        initUi();
        
        updateUi();
    }
    
    private void setIntentReceiver() {        
	    	// The null check keeps registration to one time. onDestroy unregisters only when a
	    	// receiver exists.
	    	if(mReceiver==null) {
	    	    mReceiver = new AppBroadcastReceiver();       
		        IntentFilter intentFilter = new IntentFilter(FMDef.ACTION_STATE_CHANGED);	
		        registerReceiver(mReceiver, intentFilter);
	    	}
    }
    
    @Override
	public Dialog onCreateDialog(int id) {
    	Dialog d = null;
    	switch (id) {
	    	case DIALOG_NO_HEADSET:
	    		d = new HtcAlertDialog.Builder(this).setTitle(R.string.fm_app_name)
	    		.setMessage(R.string.fm_dialog_no_headset_msg)
	    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	FMPresetEditActivity.this.finish();
	                }
	            })
	    		.create();
	    		break;
    	}
    	return d;
	}

	@Override
    public void onDestroy() 
    {      
        Log.i(TAG, "[FMPresetEditActivity] onDestroy()");
       
        if(mReceiver!=null) unregisterReceiver(mReceiver); 
        
        super.onDestroy();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerReceiver(mIMERecever, mSipIntentFilter);
    }
    
    // Logs the soft keyboard height reported by the IME
    private BroadcastReceiver mIMERecever = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                // A missing extra falls back to 66, the same value as mScreenIMEHeight. The value
                // is only logged.
                int action = intent.getIntExtra("SIP_HEIGHT", 66);
                FMLog.d("FMTunner", "!!!! action:" + action);
            }
        }
    };

    private class AppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {            
            String action = intent.getAction();
            Log.i(TAG, "[FMPresetEditActivity] onReceive("+action+")");
            if (action.equals(FMDef.ACTION_STATE_CHANGED)) {
            	// A missing "state" extra gives 0, which is STATE_OFF, so such a broadcast also
            	// closes the screen.
            	int state = intent.getIntExtra("state", 0);  
            	Log.d(TAG, "[FMPresetBrowserActivity] onReceive() - ACTION_STATE_CHANGED "+"state("+state+")");
            	switch(state)
            	{        	
            		case FMDef.STATE_OFF:
            			finish();
            			break;
            		case FMDef.STATE_TURNING_OFF:
            			finish();
            			break;
                 }
            	     }                    
        	}
    }

	private void hideIME()
    {
        if (mInputManager == null)
        {
            // Looked up once and cached for later calls.
            this.mInputManager = ((InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        }
        if (mEditPresetName !=null)
            this.mInputManager.hideSoftInputFromWindow(mEditPresetName.getWindowToken(), 0);
    }
    
    @Override
    protected void onPause()
    {
        hideIME();
        super.onPause();
        if (mIMERecever != null)
            unregisterReceiver(mIMERecever);
    }
    private void initParam() 
    {
    	// A missing mode defaults to MODE_NEW.
    	mMode =  getIntent().getIntExtra("fm_mode", MODE_NEW);
    	// Missing int extras become -1. After the checks below, mTitle is never null. With no
    	// title and RDS "ABC", the field starts as "ABC". An empty title "" stays empty and gets
    	// the hint.
    	mRowId = getIntent().getIntExtra("fm_rowid", -1);
    	mFreq = getIntent().getIntExtra("fm_freq", -1);
    	mTitle =  getIntent().getStringExtra("fm_title");
    	mRds =  getIntent().getStringExtra("fm_rds");
    	if(mRds==null) mRds="";
    	if(mTitle==null) mTitle=mRds;
    	
    	FMLog.d(TAG, "!!!! mMode:"+mMode+" mRowId:"+mRowId+" mFreq:"+mFreq);
    	FMLog.d(TAG, "!!!! mTitle:"+mTitle+" mRds:"+mRds);
    	
    }  

    private void initUi() 
    {
        mEditTitle = (TextView)findViewById(R.id.edit_title); 
        mEditPresetName = (EditText)findViewById(R.id.preset_name);       
        mBtnSave = (Button) findViewById(R.id.preset_save);
        mBtnSave.setText(R.string.htc_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
    	  	 	public void onClick(View v) {   
    	  	 	    // The name is returned exactly as typed, even when empty, with the RDS text it
    	  	 	    // came with.
    	  	 	    String title = mEditPresetName.getText().toString();
    	  	 		
    	  	 		// The inputs are echoed so the caller can tell which row and frequency the new
    	  	 		// name belongs to.
    	  	 		Intent intent = new Intent();    	  	 		
    	  	 		intent.putExtra("fm_mode", mMode);
    	  	 		intent.putExtra("fm_rowid", mRowId);
    	  	 		intent.putExtra("fm_freq", mFreq);
    	  	 		intent.putExtra("fm_title", title);
    	  	 		intent.putExtra("fm_rds", mRds);
    	  	 		setResult(RESULT_OK, intent);
    	  	 		finish();
    	  	 	}
    	    	});
        
        mBtnCancel = (Button) findViewById(R.id.preset_cancel);
        mBtnCancel.setText(R.string.cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
    	  	 	public void onClick(View v) {
    	  	 	    hideIME();
    	  	 		try
                    {
    	  	 		    // Blocks the UI thread for 100 ms after hiding the keyboard. An interrupt
    	  	 		    // is ignored and the cancel still completes.
    	  	 		    Thread.sleep(100L);
                    }
                    catch (InterruptedException localInterruptedException)
                    {
                    }
    	  	        setResult(RESULT_CANCELED);
    	  	 		finish();
    	  	 	}
    	    	});
    }
    
    private void updateUi() 
    {
		if(mEditTitle!=null) {
        	String str =  getResources().getString(R.string.fm_preset_edit_title);        	        
        	// For example, 98760 kHz shows the title string followed by " 98.8".
        	mEditTitle.setText(str + " " + getFreq(mFreq)); 
        	
		}
    	if(mEditPresetName!=null) { 
    		mEditPresetName.setText(mTitle);
    		// The hint shows only when the field is empty. Otherwise it is cleared so it cannot
    		// linger behind text.
    		if((mTitle!=null)&&(mTitle.length()==0)) {
    			mEditPresetName.setHint(R.string.fm_editor_hint_add_preset);
    		}
    		else
    		{
    			mEditPresetName.setHint("");
    		}
    	}
	}    
    
    /**
     * Converts kHz to MHz text with one decimal, rounding up only when the remainder past the
     * tenths digit exceeds 50. For example, 98760 gives 98 and 760; 60 > 50, so the result is
     * "98.8", and 98960 carries to "99.0". 98750 gives "98.7", and 87500 gives "87.5". The default
     * -1 gives "0.0".
     */
    private String getFreq(long frequency) {    
        long freqInMHz = frequency/1000;
        long freqInKHz = frequency%1000;
        if((freqInKHz%100)>50) {
        	// At most one recursion happens. A remainder of 51 to 99 becomes 1 to 49 after adding
        	// 50, so the test then fails. A negative remainder is never above 50.
        	return getFreq(frequency + 50);
        }
        return freqInMHz + "." + (freqInKHz/100);        
    }
    
	public void expandScreen()
	{
        LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.mainScreen);
        // requestLayout makes the new minimum height take effect on the next layout pass, and the
        // same holds in collapseScreen.
        localLinearLayout.setMinimumHeight(mScreenNonIMEHeight);
       	localLinearLayout.requestLayout();
	}
	
	
	public void collapseScreen()
	{
       	LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.mainScreen);
        localLinearLayout.setMinimumHeight(mScreenIMEHeight);
        localLinearLayout.requestLayout();
	}
}
