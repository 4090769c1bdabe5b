/*
 * Builds the whole view tree in the constructor: a vertical column of header (title over
 * description), message, and a button row whose orientation the caller picks. The setters only
 * change the text, colours and sizes of these fixed children. The getters hand out the two buttons
 * so the dialog can attach its click listeners, and release detaches them after dismissal.
 */
package com.ak.android.engine.click;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ak.android.base.battery.DeviceInfo;

/**
 * The download dialog's content, built in code: a header with title and description, the message,
 * and a row with the negative "close" and the positive "second" button.
 */
final class DialogView extends LinearLayout {
    private TextView title;
    private TextView description;
    private TextView message;
    private TextView secondButton;
    private TextView closeButton;
    private LinearLayout header;

    /**
     * The default look, buttons side by side.
     */
    DialogView(Context context) {
        this(context, LinearLayout.HORIZONTAL);
    }

    /**
     * The host's look: layout is the orientation of the button row.
     */
    DialogView(Context context, int layout) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels with the device density; at density 2.0 this is 32 px. The
        // header's bottom and the message's top each use half of it, so the gap between them is
        // one full padding.
        int padding = (int) (16 * DeviceInfo.getDensity());

        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setPadding(padding, padding, padding, padding / 2);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title);
        description = new TextView(context);
        description.setTextColor(Color.DKGRAY);
        header.addView(description);
        addView(header);

        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(padding, padding / 2, padding, padding);
        addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(layout);
        // close is added before second, so it sits on the left in a horizontal row and on top in a
        // vertical one.
        closeButton = newButton(context, padding);
        secondButton = newButton(context, padding);
        // In a horizontal row each button gets width 0 and weight 1, so the two split the row
        // equally. In a vertical row each button fills the width.
        LayoutParams params = layout == HORIZONTAL
                ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttons.addView(closeButton, params);
        // The second button gets its own copy of the params rather than the same instance.
        buttons.addView(secondButton, new LayoutParams(params));
        addView(buttons);
    }

    private static TextView newButton(Context context, int padding) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        // The default button colour; setButtonColor replaces it when the host's style is applied.
        button.setTextColor(Color.parseColor("#1976D2"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setClickable(true);
        return button;
    }

    TextView getSecondButton() {
        return secondButton;
    }

    TextView getCloseButton() {
        return closeButton;
    }

    void setTitle(CharSequence text) {
        title.setText(text);
    }

    void setDescription(CharSequence text) {
        description.setText(text);
    }

    void setMessage(CharSequence text) {
        message.setText(text);
    }

    void setPositiveText(CharSequence text) {
        secondButton.setText(text);
    }

    void setNegativeText(CharSequence text) {
        closeButton.setText(text);
    }

    void setTitleColor(int color) {
        title.setTextColor(color);
    }

    /**
     * The header takes the colour as its background, with white text on it.
     */
    void setHeaderColor(int color) {
        header.setBackgroundColor(color);
        // This overwrites the title colour too, so call setTitleColor after setHeaderColor if a
        // title that isn't white is wanted.
        title.setTextColor(Color.WHITE);
        description.setTextColor(Color.WHITE);
    }

    void setMessageColor(int color) {
        message.setTextColor(color);
    }

    void setMessageSize(int size) {
        // The size is in sp, for example 14 as read from the host's XML.
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    void setButtonColor(int color) {
        secondButton.setTextColor(color);
        closeButton.setTextColor(color);
    }

    void setButtonSize(int size) {
        secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Drops the buttons' listeners and the views once the dialog is dismissed.
     */
    void release() {
        secondButton.setOnClickListener(null);
        secondButton.setOnTouchListener(null);
        closeButton.setOnClickListener(null);
        closeButton.setOnTouchListener(null);
        // The children are removed, but the fields still point at them, so later setters change
        // views that are no longer shown.
        removeAllViews();
    }
}
