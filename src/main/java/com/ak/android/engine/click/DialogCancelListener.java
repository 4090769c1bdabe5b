/*
 * Turns the platform's cancel into DialogCallback.onCancel. dialogListener is checked when the
 * cancel happens, so with none set, cancel does nothing here.
 */
package com.ak.android.engine.click;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final CustomAlertDialog dialog;

    DialogCancelListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (dialog.dialogListener != null) {
            dialog.dialogListener.onCancel();
        }
    }
}
