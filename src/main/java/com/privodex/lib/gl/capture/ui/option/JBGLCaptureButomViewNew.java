package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

/**
 * A main-row menu button: an icon of the given size above a short label. labelSize is the
 * label's text size in thirds of an sp (45 gives 15sp).
 */
public class JBGLCaptureButomViewNew extends LinearLayout {

    public ImageView imageView;
    public TextView labelView;

    /**
     * True when the whole button turns with the device; false when only its icon is turned, at
     * once, by setButtonOrientation.
     */
    public boolean useButtonTransform = true;

    public JBGLCaptureButomViewNew(Context context, JBSize<Integer> size, String label, int labelSize) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new LayoutParams(size.width, size.height));
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView);

        labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(Color.DKGRAY);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize / 3f);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setClickable(true);
    }

    public void setButtonOrientation(JBOrientation orientation) {
        imageView.setRotation(orientation.asInt());
    }

    public void release() {
        setOnClickListener(null);
        imageView.setImageDrawable(null);
    }
}
