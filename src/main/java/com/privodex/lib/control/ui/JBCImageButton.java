package com.privodex.lib.control.ui;

import android.content.Context;
import android.widget.ImageButton;

/**
 * An image button whose picture fills it: no padding, scaled to fit and centred.
 */
public class JBCImageButton extends ImageButton {

    public JBCImageButton(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
