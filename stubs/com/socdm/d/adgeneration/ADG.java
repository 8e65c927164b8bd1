/*
 * Stand-in for the AdGeneration banner SDK, which is not served here (its R.java is a first-commit
 * file). The app leaves its id empty, so it is never configured; it would report no ad.
 */
package com.socdm.d.adgeneration;

import android.content.Context;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        SP
    }

    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String id) {
    }

    public void setAdFrameSize(AdFrameSize size) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }
}
