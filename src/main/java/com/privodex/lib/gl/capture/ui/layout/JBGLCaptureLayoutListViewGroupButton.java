/*
 * Holds the state of one group entry: a key string, an image view whose bitmap or drawable can be
 * swapped, the layout buttons belonging to the group, and an opened flag.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class JBGLCaptureLayoutListViewGroupButton extends RelativeLayout {

    public ArrayList<JBGLCaptureLayoutButton> buttons;

    public String key;
    public ImageView imageView;

    public boolean opened;

    public JBGLCaptureLayoutListViewGroupButton(Context context) {
        super(context);
        initContent(context);
    }

    private void initContent(Context context) {

        buttons = new ArrayList<>();

        imageView = new ImageView(context);
    }

    /**
     * Clears the image by passing a null bitmap and empties the button list. The buttons
     * themselves are not released.
     */
    public void release() {
        setImage(null);
        buttons.clear();
    }

    public void setImage(Bitmap newImage) {
        imageView.setImageBitmap(newImage);
    }

    public void setDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

}
