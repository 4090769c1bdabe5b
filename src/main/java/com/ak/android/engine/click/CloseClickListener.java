/*
 * Reads dialogListener when the click happens, not at construction, so a listener set or cleared
 * later is honoured. With no listener set, the click does nothing.
 */
package com.ak.android.engine.click;

import android.view.View;

/**
 * The negative ("close") button.
 */
final class CloseClickListener implements View.OnClickListener {
    final CustomAlertDialog dialog;

    CloseClickListener(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.dialogListener != null) {
            dialog.dialogListener.onNegativeClicked(dialog);
        }
    }
}
