package com.ak.android.engine.click;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class TouchHighlightListener
  implements View.OnTouchListener
{
  final CustomAlertDialog dialog;

  private TouchHighlightListener(CustomAlertDialog dialog)
  {
    this.dialog = dialog;
  }

  // Package-level entry point to the private constructor
  TouchHighlightListener(CustomAlertDialog dialog, byte unused)
  {
    this(dialog);
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == 0) {
      view.setBackgroundColor(Color.argb(130, 0, 0, 0));
    }
    if (event.getAction() == 1) {
      view.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }
    if (event.getAction() == 3) {
      view.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }
    return false;
  }
}
