package com.ak.android.engine.click;

import android.content.DialogInterface;

import com.ak.android.engine.ad.AdBean;

class ClickHandler$4
  implements DialogInterface.OnCancelListener
{
  final ClickHandler handler;
  final AdBean adBean;
  final ClickEventListener eventListener;

  ClickHandler$4(ClickHandler handler, AdBean adBean, ClickEventListener eventListener)
  {
    this.handler = handler;
    this.adBean = adBean;
    this.eventListener = eventListener;
  }
  
  @Override
  public void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
    handler.onAlertEvent(2, adBean, eventListener);
  }
}
