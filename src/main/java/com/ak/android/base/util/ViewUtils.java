package com.ak.android.base.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewUtils {


    /**
     * Sets text in the TextView while protecting for null, empty strings,
     * and views.
     * @param view Can be null.
     * @param text Null and empty clear the text and no exception is thrown.
     */
    private static void setTextSafely(TextView view, CharSequence text) {
        // A null view is ignored. Null and empty text both become "".
        if (view == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            view.setText("");
        }
        else {
            view.setText(text);
        }
    }

    /**
     * Sets a Base64 string into an image view as a bitmap.
     * @param data Must be a Base64 representation of a picture.
     * @param view Image view.
     */
    public static void setBase64Image(String data, ImageView view) {
        // Malformed Base64 makes decode throw IllegalArgumentException.
        // Bytes that are not a decodable image give a null bitmap.
        if (!TextUtils.isEmpty(data) && view != null) {
            byte[] imgData = Base64.decode(data, Base64.DEFAULT);
            view.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
        }
    }
}
