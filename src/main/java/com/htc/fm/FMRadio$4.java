/*
 * Dialog button listener that asks FMRadio to seek upward when pressed.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$4 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$4(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    // Seeks only while getState() returns 1; in any other state the click does nothing.
    if(radio.getState() == 1)
      radio.seekUp();
  }

  final FMRadio radio;
}
