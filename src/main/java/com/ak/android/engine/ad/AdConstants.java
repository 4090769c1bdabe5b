/*
 * Declares one shared constant, a retry limit of three.
 */
package com.ak.android.engine.ad;

public interface AdConstants {
    int MAX_RETRIES = 3;
}
