/*
 * An immutable value, built once by DialogStyleReader and read through its getters. layout is a
 * LinearLayout orientation. The three colours are packed ints from Color.parseColor. The two sizes
 * are sp values that DialogView passes to TextView.setTextSize.
 */
package com.ak.android.engine.click;

/**
 * The look the host app gives the download dialog in its logo XML.
 */
final class DialogStyle {
    private final int layout;
    private final int headerColor;
    private final int messageColor;
    private final int messageSize;
    private final int buttonSize;
    private final int buttonColor;

    DialogStyle(int layout, int headerColor, int messageColor, int messageSize, int buttonSize,
                int buttonColor) {
        this.layout = layout;
        this.headerColor = headerColor;
        this.messageColor = messageColor;
        this.messageSize = messageSize;
        this.buttonSize = buttonSize;
        this.buttonColor = buttonColor;
    }

    int getLayout() {
        return layout;
    }

    int getHeaderColor() {
        return headerColor;
    }

    int getMessageColor() {
        return messageColor;
    }

    int getMessageSize() {
        return messageSize;
    }

    int getButtonSize() {
        return buttonSize;
    }

    int getButtonColor() {
        return buttonColor;
    }
}
