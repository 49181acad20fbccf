/*
 * A wrapper around android.util.Log. Every level goes through one static switch, mIsDebug, which
 * starts on, so turnOffDebug silences all of these calls in the process.
 */
package com.htc.fm;

import android.util.Log;

public class FMLog 
{
    /**
     * This flag is public and not final, so it can be changed directly as well as through the two
     * toggle methods.
     */
    public static boolean mIsDebug = true;
    public static void turnOnDebug() {
    	mIsDebug =  true;    	
    }
    
    public static void turnOffDebug() {
    	mIsDebug = false;    	
    }
    
    public static void v(String tag, String info) {
    	
        if(mIsDebug) {
            Log.v(tag,info);
        }        
    }
    
    public static void d(String tag, String info) {    	
        if(mIsDebug) {
            Log.d(tag,info);
        }
    }
    
    public static void i(String tag, String info) {    	
        if(mIsDebug) {
            Log.i(tag,info);
        }
    }
    
    public static void w(String tag, String info) {    	
        if(mIsDebug) {
            Log.w(tag,info);
        }
    }
    
    public static void e(String tag, String info) {    	
        if(mIsDebug) {
            Log.e(tag,info);
        }
    }
}
