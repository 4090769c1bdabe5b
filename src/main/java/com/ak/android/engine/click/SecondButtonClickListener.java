/*
 * Mirrors CloseClickListener for the positive button. The listener is read when the click happens,
 * and with none set the click does nothing.
 */
package com.ak.android.engine.click;

import android.view.View;

/**
 * The positive ("second") button.
 */
final class SecondButtonClickListener implements View.OnClickListener {
    final CustomAlertDialog dialog;

    SecondButtonClickListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.dialogListener != null) {
            dialog.dialogListener.onPositiveClicked(dialog);
        }
    }
}
