/*
 * Builds the bottom toolbar for the NONE action category: a horizontal LinearLayout pinned to the
 * bottom of its RelativeLayout parent, with one alpha-selector icon for each action type.
 * createBottomLayout matches the action types to the drawables from getBottomRes by index, so both
 * arrays must keep the same order and length. The result is stored in the inherited bottomLayout
 * field, and the constructor only hands the category and delegate to BottomLayout.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.ui.RKMainAlphaSelectorImageView;

public class BottomNoneLayout extends BottomLayout {

    private final String TAG = "BottomNoneLayout";

    public BottomNoneLayout(Context context, RootControllerDelegate delegate) {
        super(context, RookieType.ActionCategoryType.NONE, delegate);
    }

    public void createBottomLayout(Context context) {

        // res id
        RookieType.ActionType[] bottomTypeRes = {RookieType.ActionType.ACTION_LOAD, RookieType.ActionType.ACTION_FX,
                RookieType.ActionType.ACTION_ADJUST_BASIC, RookieType.ActionType.ACTION_ADJUST_DECO,
                RookieType.ActionType.ACTION_SAVE};

        // Entry i of this array is the icon for bottomTypeRes[i], so reordering one array without
        // the other mismatches icons and actions.
        Integer[] bottomIconRes = getBottomRes();
        int bottomIconCount = bottomTypeRes.length;

        // icons dp
        Resources res = context.getResources();
        int width = (int)res.getDimension(R.dimen.main_bot_icon_width);
        int height = (int)res.getDimension(R.dimen.main_bot_icon_height);

        int padding = (int)res.getDimension(R.dimen.main_bot_layout_padding);
        int spacing = (int)res.getDimension(R.dimen.main_bot_icon_spacing);
        // Even gap left over once padding, icon widths and the double spacing between icons are
        // taken out, shared across count + 1 slots; e.g. screen 1080, padding 10, width 100,
        // spacing 5, five icons: (1080 - 20 - 440 - 100) / 6 = 86.
        int space = (res.getDisplayMetrics().widthPixels - (padding * 2) - ((width + (spacing * 2)) * (bottomIconCount - 1)) - width) / (bottomIconCount + 1);

        // root layout
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, height);
        rootLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(rootLayoutParams);
        ((LinearLayout) bottomLayout).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        for (int i = 0; i < bottomIconCount; i++) {

            // A null icon entry adds no view, but the margins of the other icons are still worked
            // out for the full count.
            if(bottomIconRes[i] != null) {

                // layout params.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        width, height,
                        0.0f);

                // The end icons get the full gap on their outer side; inner sides get spacing plus
                // half the gap, so with the example numbers the margins are 86/48 at the edges and
                // 48/48 in the middle.
                if (i == 0) {
                    layoutParams.leftMargin = space;
                    layoutParams.rightMargin = spacing + (space / 2);
                } else if (i == bottomIconCount - 1) {
                    layoutParams.leftMargin = spacing + (space / 2);
                    layoutParams.rightMargin = space;
                }
                else
                {
                    layoutParams.leftMargin = spacing + (space / 2);
                    layoutParams.rightMargin = spacing + (space / 2);
                }

                RKMainAlphaSelectorImageView iconImageView = new RKMainAlphaSelectorImageView(context);
                // The view's tag carries its action type, so the action can be read back from the
                // view itself.
                iconImageView.setTag(bottomTypeRes[i]);
                iconImageView.setLayoutParams(layoutParams);
                iconImageView.setImageResource(bottomIconRes[i]);
                iconImageView.setSelectorWithAlpha(127, 255);
                iconImageView.setBackgroundResource(R.drawable.main_bot_bg_switch);

                bottomLayout.addView(iconImageView);
            }
        }
    }

    public Integer[] getBottomRes() {

        Integer[] bottomRes = {
                R.drawable.main_camera_off,
                R.drawable.main_fx_off,
                R.drawable.main_basic_off,
                R.drawable.main_deco_off,
                R.drawable.main_save_off
        };

        return bottomRes;
    }
}
