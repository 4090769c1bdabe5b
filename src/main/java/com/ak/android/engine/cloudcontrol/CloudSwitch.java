/*
 * Holds process-wide feature flags that cloud-control parsing overwrites. Until a response
 * arrives, CORE is off and CUSBROWSER is on, and the accessors unbox the values and log a trace
 * line when a flag is off.
 */
package com.ak.android.engine.cloudcontrol;

import com.ak.android.base.util.Logger;

public final class  CloudSwitch {

  public static Boolean coreEnabled;

  public static Boolean cusBrowserEnabled;

  static {
    CloudSwitch.coreEnabled = false;
    CloudSwitch.cusBrowserEnabled = true;
  }

  public static boolean isCoreEnabled() {
    if (!coreEnabled.booleanValue()) {
      Logger.logTrace("云控开关CORE关闭");
    }
    return coreEnabled.booleanValue();
  }

  public static boolean isCusBrowserEnabled() {
    if (!cusBrowserEnabled.booleanValue()) {
      Logger.logTrace("云控开关CUSBROSWER关闭");
    }
    return cusBrowserEnabled.booleanValue();
  }
}
