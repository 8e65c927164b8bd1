package com.privodex.lib.control.inapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * A full-screen in-app overlay with the route it was opened from and the listener it reports to.
 */
public abstract class JBCInAppFrameView extends JBCAbstractInAppView {

    /** The route logged with the purchase events, e.g. "Settings" or "Camera". */
    protected String accessPoint;

    protected OnInAppViewListener inAppViewListener;

    public JBCInAppFrameView(Context context) {
        super(context);
        // Sized to the display before the first layout, since subclasses read these params while
        // they build their content.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
    }
}
