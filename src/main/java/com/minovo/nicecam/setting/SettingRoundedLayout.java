/*
 * Linear layout with rounded corners; the radius comes from the setting_layout_round_radius
 * dimension resource and is set at construction.
 */
package com.minovo.nicecam.setting;

import android.content.Context;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBRoundedLinearLayout;

public class SettingRoundedLayout extends JBRoundedLinearLayout{

    public SettingRoundedLayout(Context context){
        super(context);

        setRoundRadius(JBResource.getDimension("setting_layout_round_radius"));
    }

}
