/*
 * The dialog's owner hears of a cancel and of both button clicks. The two click calls pass the
 * dialog back.
 */
package com.ak.android.engine.click;

public interface DialogCallback {
    void onCancel();

    void onPositiveClicked(CustomAlertDialog dialog);

    void onNegativeClicked(CustomAlertDialog dialog);
}
