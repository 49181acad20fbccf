package com.htc.fm;

import android.content.DialogInterface;

/**
 * Handles a cancelled dialog by marking the scan cancelled and stopping it; unlike FMRadio$5, it
 * leaves queued handler messages in place.
 */
class FMRadio$6 implements android.content.DialogInterface.OnCancelListener
{

  FMRadio$6(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    radio.mIsScanCancelled = true;
    if(radio.mFMController != null)
      radio.mFMController.stopScan();
  }

  final FMRadio radio;
}
