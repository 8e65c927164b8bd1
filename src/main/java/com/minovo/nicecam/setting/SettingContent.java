/*
 * Static helpers shared by the settings screen. They derive layout widths from the display size
 * and a side margin, read named dimensions through JBResource and cast them to int, and build a
 * tappable menu row and a thin divider. createMenuLayout builds an icon-then-text row and can
 * reuse createLineView for its bottom divider. That reuse relies on the divider carrying
 * RelativeLayout parameters.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

public class SettingContent {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Layout
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static int getSettingLayoutWidth() {
        // Full display width; the content width below is derived from it.
        return JBDevice.getDisplaySize().width;
    }

    public static int getSettingContentLayoutWidth() {
        // Display width minus the margin on both sides; for example, 1080 - 2 * 30 = 1020 px with
        // a 30 px margin.
        return (getSettingLayoutWidth() - getSettingMenuLayoutMargin() * 2);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Resource
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static int getSettingMenuLayoutMargin() {
        // The cast drops any fractional pixel value, and every getter below does the same.
        return (int) JBResource.getDimension("setting_layout_margin");
    }

    public static int getSettingMenuIconSpacingLeft() {
        return (int) JBResource.getDimension("setting_icon_spacing_left");
    }

    public static int getSettingMenuIconSpacingRight() {
        return (int) JBResource.getDimension("setting_icon_spacing_right");
    }

    public static int getSettingSubViewSpacingRight() {
        return (int) JBResource.getDimension("setting_sub_view_spacing_right");
    }

    public static int getSettingMenuFontSize() {
        return (int) JBResource.getDimension("setting_shop_font_size");
    }

    public static int getSettingMenuLayoutRoundRadius() {
        return (int) JBResource.getDimension("setting_layout_round_radius");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Create
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static RelativeLayout createMenuLayout(Context context, String iconName, String text, int textSize, JBSize<Integer> layoutSize, JBSize<Integer> iconSize, JBSize<Integer> textLayoutSize, boolean isNeededLine) {
        // Builds one row. The icon sits at the left edge, with left padding and a right gap taken
        // from the spacing dimensions. The text sits to the right of the icon, both are vertically
        // centred, and an optional one-pixel divider runs along the bottom.
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams iconParams;
        RelativeLayout.LayoutParams textParams;

        ImageView iconImageView;
        View lineView;
        TextView textTextView;

        RelativeLayout layout;

        int padding = getSettingMenuIconSpacingLeft();
        int margin = getSettingMenuIconSpacingRight();

        layoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

        layout = new RelativeLayout(context);
        layout.setLayoutParams(layoutParams);
        // State-dependent background built from one white and two light-grey colours; JBStateList
        // decides which slot applies to which state.
        Drawable background = JBStateList.getColorStateList(0, Color.argb(255, 255, 255, 255), Color.argb(255, 229, 229, 229), Color.argb(255, 229, 229, 229));
        // setBackground exists only from API 16 (Jelly Bean); older devices take the same drawable
        // through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(background);
        } else {
            layout.setBackgroundDrawable(background);
        }

        iconParams = new RelativeLayout.LayoutParams(iconSize.width, iconSize.height);
        iconParams.setMargins(padding, 0, margin, 0);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        iconImageView = new ImageView(context);
        // A generated id is needed so the text's RIGHT_OF rule below has an anchor. Without it,
        // the text would sit at the left edge over the icon.
        iconImageView.setId(JBFeature.generateViewId());
        iconImageView.setImageDrawable(JBResource.getDrawable(iconName));
        iconImageView.setLayoutParams(iconParams);

        textParams = new RelativeLayout.LayoutParams(textLayoutSize.width, textLayoutSize.height);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());

        textTextView = new TextView(context);
        textTextView.setText(text);
        textTextView.setTextColor(JBResource.getColor("setting_text_button"));
        // COMPLEX_UNIT_PX keeps textSize as given, so it is not scaled by density a second time.
        textTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Keeps the label on one line inside its fixed text box.
        textTextView.setSingleLine();
        textTextView.setLayoutParams(textParams);
        textTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Without font padding, the text centres on its glyphs rather than on the font's extra top
        // and bottom space.
        textTextView.setIncludeFontPadding(false);

        layout.addView(iconImageView);
        layout.addView(textTextView);

        if (isNeededLine) {
            // createLineView returns RelativeLayout parameters, so the cast on the next line
            // holds; the added rule pins the divider to the row's bottom edge.
            lineView = createLineView(context);
            ((RelativeLayout.LayoutParams) lineView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(lineView);
        }

        return layout;
    }

    public static View createLineView(Context context) {
        RelativeLayout.LayoutParams layoutParams;

        View lineView;

        // Full width of the parent, one pixel high.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#D6D6D6"));
        lineView.setLayoutParams(layoutParams);

        return lineView;
    }

}
