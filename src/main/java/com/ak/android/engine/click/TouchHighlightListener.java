/*
 * Darkens a touched view with a translucent black background on press and clears it on release or
 * cancel. onTouch returns false, so the view's click listener still receives the event.
 */
package com.ak.android.engine.click;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class TouchHighlightListener
  implements View.OnTouchListener
{
  final CustomAlertDialog dialog;

  TouchHighlightListener(CustomAlertDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Alpha 130 of 255 is roughly half opacity.
      view.setBackgroundColor(Color.argb(130, 0, 0, 0));
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
      view.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }
    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
      view.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }
    return false;
  }
}
