/*
 * Dialog button listener that closes the FMRadio activity by calling finish() when pressed.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$2 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$2(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    radio.finish();
  }

  final FMRadio radio;
}
