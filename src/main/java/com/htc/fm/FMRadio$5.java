/*
 * Dialog button listener that cancels a running FMRadio scan: it sets mIsScanCancelled, drops
 * queued handler messages with code 26 and stops the scan.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$5 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$5(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    radio.mIsScanCancelled = true;
    // The null checks let the click still work when the handler or controller is absent.
    if(radio.mActionHandler != null)
      radio.mActionHandler.removeMessages(26);
    if(radio.mFMController != null)
      radio.mFMController.stopScan();
  }

  final FMRadio radio;
}
