package com.privodex.lib.control.inapp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * An in-app purchase overlay. The one on screen is the shared in-app view: it becomes shared when
 * attached to a window and stops being shared when released, so back presses can close it once.
 */
public abstract class JBCAbstractInAppView extends RelativeLayout {

    public interface OnInAppViewListener {
        void onInAppViewPurchased(JBCAbstractInAppView view, String productId);

        void onInAppViewClosed(JBCAbstractInAppView view);
    }

    private static JBCAbstractInAppView sharedInAppView;

    public JBCAbstractInAppView(Context context) {
        super(context);
    }

    /** The in-app view on screen, or null. */
    public static JBCAbstractInAppView getSharedInAppView() {
        return sharedInAppView;
    }

    /** Attaches the view to parentViewGroup; completion runs once it is shown. */
    public abstract void present(ViewGroup parentViewGroup, HashMap<String, String> parameters, Runnable completion);

    /** Starts the purchase of productKey. */
    public abstract void purchase(String productKey);

    /**
     * Stops this view from being the shared one. Subclasses then detach it and run completion.
     */
    public void release(Runnable completion) {
        if (sharedInAppView == this) {
            sharedInAppView = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sharedInAppView = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sharedInAppView == this) {
            sharedInAppView = null;
        }
    }
}
