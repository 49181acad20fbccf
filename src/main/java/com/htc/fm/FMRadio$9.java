/*
 * Dialog button listener that starts a new FMRadio scan when pressed.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$9 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$9(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    radio.startScan();
  }

  final FMRadio radio;
}
