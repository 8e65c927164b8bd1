/*
 * Builds a horizontal white bar of three equal-width text buttons and forwards their clicks to one
 * OnBottomListener: Delete calls onBottomCancel, Edit calls onBottomEdit and Save calls
 * onBottomShare. Each button takes both its id and its label from JBResource under the same
 * resource name. The listener is checked for null on every click, so clicks before
 * setOnBottomListener do nothing.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

/**
 * The bar under a captured picture: Delete, Edit and Save, reported to the listener.
 */
public class JBGLCapturePreviewBottomLayout extends LinearLayout {

    public interface OnBottomListener {
        void onBottomCancel();
        void onBottomEdit();
        void onBottomShare();
    }

    private OnBottomListener listener;

    public JBGLCapturePreviewBottomLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);

        addButton(context, "camera_preview_delete", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBottomCancel();
                }
            }
        });
        addButton(context, "camera_preview_edit", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBottomEdit();
                }
            }
        });
        addButton(context, "camera_preview_save", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBottomShare();
                }
            }
        });
    }

    /**
     * Width 0 with weight 1 gives each added button an equal share of the bar, so the three
     * buttons each get a third whatever their text length.
     */
    private void addButton(Context context, String name, OnClickListener clickListener) {
        TextView button = new TextView(context);
        button.setId(JBResource.getId("id", name));
        button.setText(JBResource.getString(name));
        button.setTextColor(Color.DKGRAY);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(clickListener);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnBottomListener(OnBottomListener listener) {
        this.listener = listener;
    }

    /**
     * After release, setting a new listener brings no clicks back, because the buttons' own click
     * handlers are removed too.
     */
    public void release() {
        listener = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(null);
        }
    }
}
