/*
 * A confirmation dialog whose whole content is a DialogView. When a logo layout exists, the view
 * is built from that layout and styled with the colors and sizes DialogStyleReader provides;
 * otherwise a default DialogView with touch highlighting is used. The standard AlertDialog view,
 * icon, button and custom-title setters do nothing, so text reaches the dialog only through
 * setTitle, setMessage, setDescription and the positive and negative text setters. Button and
 * cancel events go to the DialogCallback, and dismiss releases the view, after which every setter
 * does nothing.
 */
package com.ak.android.engine.click;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class CustomAlertDialog extends AlertDialog {
    /**
     * Package-private, so the click and cancel listener classes in this package can reach the
     * callback set by setDialogListener.
     */
    DialogCallback dialogListener;
    /**
     * True when no logo layout was found and the default DialogView is in use.
     */
    private boolean useFallbackStyle = false;
    private DialogView contentView;

    public CustomAlertDialog(Context context) {
        super(context);
        DialogStyleReader styleReader = new DialogStyleReader(getContext());
        if (styleReader.containsLogoXml()) {
            // In this path, setButtonColor and setButtonSize also attach the second-button and
            // close-button click listeners, because initLayout binds them only in the fallback
            // path.
            contentView = new DialogView(context, styleReader.getLayout());
            setHeaderColor(styleReader.getHeaderColor());
            setMessageColor(styleReader.getMessageColor());
            setMessageSize(styleReader.getMessageSize());
            setButtonSize(styleReader.getButtonSize());
            setButtonColor(styleReader.getButtonColor());
            useFallbackStyle = false;
            initLayout();
        } else {
            contentView = new DialogView(context);
            useFallbackStyle = true;
            initLayout();
        }
    }

    /**
     * Apply all style properties from a DialogStyle object
     */
    private void applyStyle(DialogStyle style) {
        setHeaderColor(style.getHeaderColor());
        setMessageColor(style.getMessageColor());
        setMessageSize(style.getMessageSize());
        setButtonSize(style.getButtonSize());
        setButtonColor(style.getButtonColor());
    }

    /**
     * Installs the content view; the fallback layout also gets touch highlighting and button listeners
     */
    private void initLayout() {
        // Calls super because this class's own setView overloads do nothing; zero spacing lets the
        // content fill the dialog.
        super.setView(contentView, 0, 0, 0, 0);

        if (useFallbackStyle) {
            TouchHighlightListener touchHighlightListener = new TouchHighlightListener(this);
            contentView.getSecondButton().setOnTouchListener(touchHighlightListener);
            contentView.getCloseButton().setOnTouchListener(touchHighlightListener);
            bindSecondButtonClick();
            bindCloseButton();
        }
        // The cancel listener is bound in both paths.
        bindCancelListener();
    }

    private void bindCancelListener() {
        setOnCancelListener(new DialogCancelListener(this));
    }

    private void setTitleColor(int color) {
        if (contentView != null) {
            contentView.setTitleColor(color);
        }
    }

    private void setHeaderColor(int color) {
        if (contentView != null) {
            contentView.setHeaderColor(color);
        }
    }

    private void setMessageColor(int color) {
        if (contentView != null) {
            contentView.setMessageColor(color);
        }
    }

    private void setMessageSize(int size) {
        if (contentView != null) {
            contentView.setMessageSize(size);
        }
    }

    /**
     * Besides setting the color, this is where the styled layout's second button gets its click
     * listener; setButtonSize does the same for the close button.
     */
    private void setButtonColor(int color) {
        if (contentView != null) {
            contentView.setButtonColor(color);
            bindSecondButtonClick();
        }
    }

    private void setButtonSize(int size) {
        if (contentView != null) {
            contentView.setButtonSize(size);
            bindCloseButton();
        }
    }

    private void bindSecondButtonClick() {
        contentView.getSecondButton().setOnClickListener(new SecondButtonClickListener(this));
    }

    private void bindCloseButton() {
        contentView.getCloseButton().setOnClickListener(new CloseClickListener(this));
    }

    private void setBackgroundRes(int resId) {
        if (contentView != null) {
            contentView.setBackgroundResource(resId);
        }
    }

    public final void setDialogListener(DialogCallback callback) {
        dialogListener = callback;
    }

    @Override
    public final void setTitle(CharSequence title) {
        if (contentView != null)
            contentView.setTitle(title);
    }

    /**
     * These empty overrides keep outside code from replacing the view, icon, buttons or title
     * view.
     */
    @Override
    public final void setView(View view) {
    }

    @Override
    public final void setView(View view, int left, int top, int right, int bottom) {
    }

    @Override
    public final void setIcon(Drawable drawable) {
    }

    @Override
    public final void setIcon(int resId) {
    }

    @Override
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
    }

    @Override
    public final void setMessage(CharSequence message) {
        if (contentView != null)
            contentView.setMessage(message);
    }

    public final void setPositiveText(CharSequence text) {
        if (contentView != null)
            contentView.setPositiveText(text);
    }

    public final void setNegativeText(CharSequence text) {
        if (contentView != null)
            contentView.setNegativeText(text);
    }

    public final void setDescription(CharSequence text) {
        if (contentView != null)
            contentView.setDescription(text);
    }

    @Override
    public final void setCustomTitle(View view) {
    }

    /**
     * After super.dismiss the view is released and dropped. Later setters see null and do nothing,
     * so a dismissed dialog cannot be refilled.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }
    }
}
