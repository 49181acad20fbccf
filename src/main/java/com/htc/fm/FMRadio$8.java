/*
 * Dialog button listener for FMRadio whose click handler is empty, so pressing it adds no action
 * of its own.
 */
package com.htc.fm;

import android.content.DialogInterface;

class FMRadio$8 implements android.content.DialogInterface.OnClickListener
{

  FMRadio$8(FMRadio radio)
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
