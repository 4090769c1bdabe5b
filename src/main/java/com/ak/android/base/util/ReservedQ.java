/*
 * Declares an empty final class that has no members at all.
 */
package com.ak.android.base.util;

public final class ReservedQ {
}
