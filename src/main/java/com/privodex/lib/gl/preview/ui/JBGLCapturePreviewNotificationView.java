/*
 * Shows the given message once, as white centred text on a fixed background colour, with no other
 * state.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line notice over the captured picture.
 */
public class JBGLCapturePreviewNotificationView extends TextView {

    public JBGLCapturePreviewNotificationView(Context context, String message) {
        super(context);
        setText(message);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xAA000000);
        setGravity(Gravity.CENTER);
    }
}
