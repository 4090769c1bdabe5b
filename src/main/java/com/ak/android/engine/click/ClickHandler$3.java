package com.ak.android.engine.click;

import android.content.DialogInterface;

import com.ak.android.engine.ad.AdBean;

class ClickHandler$3
  implements DialogInterface.OnClickListener
{
  final ClickHandler handler;
  final AdBean adBean;
  final ClickEventListener eventListener;

  ClickHandler$3(ClickHandler handler, AdBean adBean, ClickEventListener eventListener)
  {
    this.handler = handler;
    this.adBean = adBean;
    this.eventListener = eventListener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    handler.onAlertEvent(4, adBean, eventListener);
    handler.onAlertEvent(2, adBean, eventListener);
  }
}
