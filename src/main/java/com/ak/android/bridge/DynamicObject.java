/*
 * Codes are plain ints. HostExample, for instance, calls 4001 on a loader to start a load.
 */
package com.ak.android.bridge;

/**
 * The one call that crosses between the host and the core: a code picks the method, the arguments
 * follow in order.
 */
public interface DynamicObject {
  Object invoke(int method, Object... objs);
}
