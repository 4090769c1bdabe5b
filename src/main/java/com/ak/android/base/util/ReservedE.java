/*
 * Declares an empty final class with no members of its own.
 */
package com.ak.android.base.util;

public final class ReservedE {
}
