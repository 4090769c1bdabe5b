/*
 * Looks up the logo XML by name in the host's own resources once, at construction. If the file is
 * found and readable it keeps a DialogStyle; otherwise style stays null. Callers must check
 * containsLogoXml first, because every getter dereferences style and would throw
 * NullPointerException without one.
 */
package com.ak.android.engine.click;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.ak.android.base.util.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the download dialog's style from the host app's res/xml/ak_dialog_logo.xml, e.g.
 * {@code <dialog-style layout="vertical" headerColor="#1565C0" messageColor="#212121"
 * messageSize="14" buttonSize="16" buttonColor="#1565C0"/>}: layout is the button row
 * (vertical or horizontal), colours are #RRGGBB, sizes are sp.
 */
final class DialogStyleReader {
    static final String LOGO_XML = "ak_dialog_logo";

    private DialogStyle style;

    DialogStyleReader(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the host has no such resource, and then nothing is parsed.
        int id = resources.getIdentifier(LOGO_XML, "xml", context.getPackageName());
        if (id != 0) {
            XmlResourceParser parser = resources.getXml(id);
            try {
                // Skips ahead to the first start tag, the root element, which carries all the
                // attributes. Its tag name is not checked.
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                // A missing attribute reads as null. For layout, null or any value other than
                // exactly "vertical" (so "Vertical" too) gives HORIZONTAL. For a colour or a size,
                // null makes the parse throw, the catch below drops the whole style and the host's
                // other values are ignored too.
                style = new DialogStyle(
                        "vertical".equals(parser.getAttributeValue(null, "layout"))
                                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL,
                        Color.parseColor(parser.getAttributeValue(null, "headerColor")),
                        Color.parseColor(parser.getAttributeValue(null, "messageColor")),
                        Integer.parseInt(parser.getAttributeValue(null, "messageSize")),
                        Integer.parseInt(parser.getAttributeValue(null, "buttonSize")),
                        Color.parseColor(parser.getAttributeValue(null, "buttonColor")));
            } catch (Exception e) {
                // A logo XML that can't be read counts as none: the system dialog is used.
                Logger.logException(e);
            } finally {
                // Runs whether or not parsing succeeded, so the parser is closed on both paths.
                parser.close();
            }
        }
    }

    boolean containsLogoXml() {
        return style != null;
    }

    int getLayout() {
        return style.getLayout();
    }

    int getHeaderColor() {
        return style.getHeaderColor();
    }

    int getMessageColor() {
        return style.getMessageColor();
    }

    int getMessageSize() {
        return style.getMessageSize();
    }

    int getButtonSize() {
        return style.getButtonSize();
    }

    int getButtonColor() {
        return style.getButtonColor();
    }
}
