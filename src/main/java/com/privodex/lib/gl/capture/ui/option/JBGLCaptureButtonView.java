/*
 * A clickable container that holds one state image of the given size, centred.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

/**
 * A sub-row menu button: a state image of the given size, centred.
 */
public class JBGLCaptureButtonView extends RelativeLayout {

    public JBStateImageView imageView;

    public JBGLCaptureButtonView(Context context, JBSize<Integer> size) {
        super(context);
        imageView = new JBStateImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(size.width, size.height);
        // Centring keeps the image in the middle of a larger container.
        params.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        addView(imageView);
        setClickable(true);
    }

    /**
     * Drops the click listener and the image so this view no longer holds them.
     */
    public void release() {
        setOnClickListener(null);
        imageView.setImageDrawable(null);
    }
}
