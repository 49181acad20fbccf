/*
 * Handles clicks on the favorite button. Each click only starts btnFavoriteClickAsync and writes
 * log lines before and after it; the change shows up later on the screen.
 */
package com.htc.fm.ap.activity;

import android.view.View;

import com.htc.fm.uiutil.LogHelper;

class FavoriteClickListener implements View.OnClickListener {
    final FMRadioMain radioMain;

    FavoriteClickListener(FMRadioMain _instance) {
        radioMain = _instance;
    }

    @Override
    public void onClick(View v) {
        LogHelper.logDebug("[AP]FMRadioMain", "+mBtnFavoriteClickListener.onClick()");
        // The click only starts btnFavoriteClickAsync; AsyncResultHandler calls
        // btnFavoriteClickCallback when message 102 arrives.
        radioMain.btnFavoriteClickAsync();
        LogHelper.logDebug("[AP]FMRadioMain", "-mBtnFavoriteClickListener.onClick()");
    }
}
