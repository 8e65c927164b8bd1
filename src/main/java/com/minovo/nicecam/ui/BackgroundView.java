/*
 * Shares one dimming view among callers through a retain count. The first add creates or reuses
 * the view, sizes it and attaches it to the given parent. Each add increments the count. Each
 * remove decrements it, and at zero the view is detached and dropped.
 */
package com.minovo.nicecam.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.others.JBDevice;

public class BackgroundView {

    public static View sharedView;
    public static int sharedRetainCount;

    /**
     * The count is overwritten first, so a nonzero value skips attaching the view.
     */
    public static View addBackgroundView(ViewGroup parentView, int initialRetainCount) {

        sharedRetainCount = initialRetainCount;

        return addBackgroundView(parentView);
    }

    public static View addBackgroundView(ViewGroup parentView) {

        // Alloc
        if (sharedRetainCount == 0) {

            float width = JBDevice.getDisplaySize().width;
            float height = JBDevice.getDisplaySize().height;

            // For a 1080 by 1920 display, 1080² + 2 × 1920² = 8,539,200, whose square root
            // truncates to 2922, so the view reaches well past the screen.
            int backviewSize = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2) * 2);

            if (sharedView == null) {

                sharedView = new View(parentView.getContext());
                sharedView.setBackgroundColor(Color.argb(229, 0, 0, 0));
                sharedView.setAlpha(0.0f);
            }

            sharedView.setLayoutParams(new ViewGroup.LayoutParams(backviewSize, backviewSize));
            parentView.addView(sharedView);

        }

        sharedRetainCount++;

        return sharedView;
    }

    /**
     * Needs a held view, because sharedView is null after the last remove.
     */
    public static void setBackgroundViewAlpha(float leftButtonViewAlphaTo) {

        sharedView.setAlpha(leftButtonViewAlphaTo);
    }

    public static void removeBackgroundView() {

        sharedRetainCount--;

        if (sharedRetainCount == 0) {
            ViewGroup parentView = (ViewGroup) sharedView.getParent();
            parentView.removeView(sharedView);
            sharedView = null;
        } else if (sharedRetainCount < 0) {
            // Extra removes leave the count at zero instead of going negative.
            sharedRetainCount = 0;
        }
    }

}
