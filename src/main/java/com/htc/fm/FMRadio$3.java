/*
 * Dialog button listener for FMRadio whose click handler is empty, so pressing it triggers no
 * action of its own.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$3 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$3(FMRadio radio)
  {
    super();
    this.radio = radio;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
  }

  final FMRadio radio;
}
