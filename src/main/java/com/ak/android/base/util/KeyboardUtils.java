/*
 * Hides and shows the soft keyboard through the input method service taken from AppContext. The
 * activity helper hands its focused view to hideKeyboard, which needs that view's window token;
 * showKeyboard asks to show input for one EditText and then toggles it.
 */
package com.ak.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ak.android.base.app.AppContext;

public final class KeyboardUtils {
    private static void hideKeyboardForActivity(Activity activity) {
        hideKeyboard(activity.getCurrentFocus());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view, such as an activity with no focus, or a view without a window token leaves
        // the keyboard as it is.
        if (view != null) {
            IBinder token = view.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        }
    }

    private static void showKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
