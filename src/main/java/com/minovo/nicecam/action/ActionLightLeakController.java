/*
 * Sets up the inherited texture controller for light leaks. It overrides only the title, read from
 * the filter_light_leak string resource, the fixed event and log strings, and defaultHueSeekBar,
 * which returns true. All image handling comes from ActionTextureController.
 */
package com.minovo.nicecam.action;

import android.content.Context;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;

public class ActionLightLeakController extends ActionTextureController {

    // String. (Main Title)
    @Override
    public String defaultTitleString() {
        return JBResource.getString("filter_light_leak");
    }

    /**
     * These fixed strings name the event and its parameters when this controller reports use.
     */
    @Override
    public String getFlurryAllParamString() {
        return "AllLightLeak";
    }

    @Override
    public String getFlurryShuffleParamString() {
        return "LightLeakShuffle";
    }

    @Override
    public String getFlurryEventString() {
        return "LightLeak";
    }

    @Override
    public String defaultLogString() {
        return "LightLeak";
    }

    @Override
    public boolean defaultHueSeekBar() {
        return true;
    }

    public ActionLightLeakController(Context context,
                                     RootControllerViewHolder controllerViewHolder,
                                     ActionControllerDelegate actionControllerDelegate) {
        super(context, controllerViewHolder, actionControllerDelegate);
    }
}
