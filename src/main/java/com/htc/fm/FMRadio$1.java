/*
 * Dialog button listener that sets the FMRadio activity's mPreShowTime to -1 when pressed.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$1 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$1(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    radio.mPreShowTime = -1;
  }

  final FMRadio radio;
}
