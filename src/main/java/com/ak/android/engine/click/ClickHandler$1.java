package com.ak.android.engine.click;

import com.ak.android.engine.ad.AdBean;

class ClickHandler$1
  implements DialogCallback
{
  final ClickHandler handler;
  final AdBean adBean;
  final ClickEventListener eventListener;

  ClickHandler$1(ClickHandler handler, AdBean adBean, ClickEventListener eventListener)
  {
    this.handler = handler;
    this.adBean = adBean;
    this.eventListener = eventListener;
  }
  
  @Override
  public void onCancel()
  {
    handler.onAlertEvent(2, adBean, eventListener);
  }
  
  @Override
  public void onNegativeClicked(CustomAlertDialog dialog)
  {
    dialog.dismiss();
    handler.onAlertEvent(4, adBean, eventListener);
    handler.onAlertEvent(2, adBean, eventListener);
  }
  
  @Override
  public void onPositiveClicked(CustomAlertDialog dialog)
  {
    dialog.dismiss();
    handler.onAlertEvent(3, adBean, eventListener);
    handler.onAlertEvent(2, adBean, eventListener);
  }
}
