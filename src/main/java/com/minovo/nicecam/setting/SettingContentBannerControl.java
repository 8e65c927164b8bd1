/*
 * Builds the promotion area of the settings screen: a vertical LinearLayout holding two app cards.
 * Each card is a banner image over a name-and-description block, with an app icon in the
 * bottom-right corner. The constructor must run initViewSize first, because the builders read its
 * sizes, then initBannerLayout, because the cards are added to the contentLayout it creates. For
 * each card, one of two banner assets is picked at random, and the pick is exposed as a log name.
 * createPromotionLayout resizes shared size fields to each banner's aspect ratio before using
 * them, so each card's height follows its own image.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.Random;

public class SettingContentBannerControl {

    private final String TAG = "BannerControl";

    /**
     * Text colours for the card's app name and description.
     */
    private final int PROMOTION_APP_NAME_TEXT_COLOR = Color.parseColor("#2f3336");
    private final int PROMOTION_DESC_TEXT_COLOR = Color.parseColor("#737b80");

    /**
     * Held for callers; set through setListener and cleared by release.
     */
    public Listener listener;

    /**
     * Side margin of the settings layout, also used as the gap below the first card.
     */
    protected int menuLayoutMargin;

    /**
     * Card size; its height is recomputed in createPromotionLayout for each banner.
     */
    private JBSize<Integer> promotionLayoutSize;
    /**
     * Banner area size; the height loaded here is replaced by one computed from each banner's
     * aspect ratio.
     */
    private JBSize<Integer> promotionTopLayoutSize;
    private JBSize<Integer> promotionBottomLayoutSize;
    private JBSize<Integer> promotionIcontSize;
    private int promotionIconSpacingRight;
    private int promotionIconSpacingBottom;
    private JBSize<Integer> promotionTextLayoutSize;
    private int promotionTextSpacingBottom;
    private float promotionAppNameSize;
    private float promotionAppDescSize;
    private int promotionTextSpacingLeft;

    /**
     * Which of the two banner variants this card shows, "BannerA" or "BannerB", readable by the
     * caller.
     */
    public String bannerMoldivLayoutLogName;
    private String bannerMoldivLayoutBannerName;
    private RelativeLayout bannerMoldivLayout;

    /**
     * Variant pick for the second card, set the same way as the first.
     */
    public String bannerPicsPlayLayoutLogName;
    private String bannerPicsPlayLayoutBannerName;
    private RelativeLayout bannerPicsPlayLayout;

    /**
     * Vertical container holding both cards in creation order.
     */
    public LinearLayout contentLayout;

    public SettingContentBannerControl(Context context) {

        initViewSize();

        initBannerLayout(context);
        initPromotionMoldivLayout(context);
        initPromotionPicsPlayLayout(context);

        contentLayout.addView(bannerMoldivLayout);
        contentLayout.addView(bannerPicsPlayLayout);

    }

    /**
     * Reads every dimension into fields and must run before any layout is built. Every width field
     * takes the content width, which is the display width minus both side margins.
     */
    public void initViewSize () {

        int promotionLayoutWidth = SettingContent.getSettingContentLayoutWidth();
        menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();

        promotionLayoutSize = new JBSize<Integer>(promotionLayoutWidth, (int) JBResource.getDimension("setting_promotion_layout_height"));
        promotionTopLayoutSize = new JBSize<Integer>(promotionLayoutWidth, (int) JBResource.getDimension("setting_promotion_top_height"));
        promotionBottomLayoutSize = new JBSize<Integer>(promotionLayoutWidth, (int) JBResource.getDimension("setting_promotion_bottom_height"));

        int promotionIconLength = (int) JBResource.getDimension("setting_promotion_icon_length");
        promotionIcontSize = new JBSize<Integer>(promotionIconLength, promotionIconLength);
        promotionIconSpacingRight = (int) JBResource.getDimension("setting_promotion_icon_spacing_right");
        promotionIconSpacingBottom = (int) JBResource.getDimension("setting_promotion_icon_spacing_bottom");

        promotionTextLayoutSize = new JBSize<Integer>(promotionLayoutWidth, (int) JBResource.getDimension("setting_promotion_text_layout_height"));
        promotionTextSpacingBottom = (int) JBResource.getDimension("setting_promotion_text_spacing_bottom");

        promotionAppNameSize = JBResource.getDimension("setting_promotion_app_name_text_size");
        promotionAppDescSize = JBResource.getDimension("setting_promotion_desc_text_size");

        promotionTextSpacingLeft = (int) JBResource.getDimension("setting_promotion_text_spacing_left");
    }

    private void initBannerLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams;

        // Width matches the cards and height wraps, so the container grows with the two cards'
        // computed heights.
        layoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(layoutParams);
    }

    private RelativeLayout initPromotionMoldivLayout(Context context) {
        final String APP_NAME = "MOLDIV";
        String appDesc = JBResource.getString("settings_moldiv");
        String iconName = "setting_moldiv_i";
        String bannerDirectory = "setting/";

        // nextInt(2) yields 0 or 1 with equal chance, choosing variant A or B.
        int random = new Random().nextInt(2);

        if(random == 0) {
            this.bannerMoldivLayoutBannerName = bannerDirectory + "setting_moldiv_banner_a.jpg";
            this.bannerMoldivLayoutLogName = "BannerA";
        } else {
            this.bannerMoldivLayoutBannerName = bannerDirectory + "setting_moldiv_banner_b.jpg";
            this.bannerMoldivLayoutLogName = "BannerB";
        }

        bannerMoldivLayout = createPromotionLayout(context, APP_NAME, this.bannerMoldivLayoutBannerName, iconName, APP_NAME, appDesc);

        // getLayoutParams returns the card's own parameter object, so raising its height here
        // resizes the card. The equal bottom padding keeps the added space empty as a gap before
        // the second card.
        ViewGroup.LayoutParams layoutParams = bannerMoldivLayout.getLayoutParams();
        layoutParams.height += menuLayoutMargin;
        bannerMoldivLayout.setPadding(0, 0, 0, menuLayoutMargin);

        return bannerMoldivLayout;
    }

    private RelativeLayout initPromotionPicsPlayLayout(Context context) {
        final String APP_NAME = "PICSPLAY";
        String appDesc = JBResource.getString("settings_picsplay");
        String iconName = "setting_picsplay_i";
        String bannerDirectory = "setting/";

        // Picked independently of the first card, so the two cards may show different variants.
        int random = new Random().nextInt(2);

        if(random == 0) {
            this.bannerPicsPlayLayoutBannerName = bannerDirectory + "setting_pics_banner_a.jpg";
            this.bannerPicsPlayLayoutLogName = "BannerA";
        } else {
            this.bannerPicsPlayLayoutBannerName = bannerDirectory + "setting_pics_banner_b.jpg";
            this.bannerPicsPlayLayoutLogName = "BannerB";
        }

        bannerPicsPlayLayout = createPromotionLayout(context, APP_NAME, this.bannerPicsPlayLayoutBannerName, iconName, APP_NAME, appDesc);

        return bannerPicsPlayLayout;
    }

    /**
     * The TAG parameter hides the field of the same name. Callers pass the app name, which becomes
     * the tag of both the banner image and the icon, so either view identifies its card.
     */
    private RelativeLayout createPromotionLayout(Context context, final String TAG, String bannerFileName, String iconName, String appName, String description) {

        LinearLayout.LayoutParams bannerParams;
        RelativeLayout.LayoutParams bottomParams;
        RelativeLayout.LayoutParams topParams;
        LinearLayout.LayoutParams textParams;
        RelativeLayout.LayoutParams iconParams;
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams textLayoutParams;

        SettingRoundedLayout roundedLayout;

        ImageView bannerImageView;
        RelativeLayout bottomLayout;
        TextView appNameTextView;
        TextView descTextView;
        ImageView appIconImageView;
        RelativeLayout layout;
        RelativeLayout textLayout;

        // The banner is decoded before layout because its pixel dimensions set the card height.
        Bitmap banner = JBAssetUtil.getBitmap(bannerFileName);
        // Scales the banner to the card width while keeping its aspect ratio, and integer division
        // truncates. For example, a 720 x 360 image at 1020 px width gives 1020 * 360 / 720 = 510,
        // and with a 150 px text area the card is 660 high. These fields are shared, so the second
        // call overwrites them, but only after the first card's values were copied into its
        // parameters.
        promotionTopLayoutSize.height = (promotionTopLayoutSize.width * banner.getHeight()) / banner.getWidth();
        promotionLayoutSize.height = promotionBottomLayoutSize.height + promotionTopLayoutSize.height;

        layoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

        layout = new RelativeLayout(context);
        layout.setLayoutParams(layoutParams);

        // The container fills the whole card, stacking the banner over the text block.
        textLayoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);

        roundedLayout = new SettingRoundedLayout(context);
        roundedLayout.setOrientation(LinearLayout.VERTICAL);
        roundedLayout.setGravity(Gravity.CENTER);
        // Children are drawn only within the container's bounds.
        roundedLayout.setClipChildren(true);
        roundedLayout.setLayoutParams(textLayoutParams);

        bannerParams = new LinearLayout.LayoutParams(promotionTopLayoutSize.width, promotionTopLayoutSize.height);

        bannerImageView = new ImageView(context);
        bannerImageView.setId(JBFeature.generateViewId());
        bannerImageView.setLayoutParams(bannerParams);
        bannerImageView.setImageBitmap(banner);
        bannerImageView.setTag(TAG);

        textParams = new LinearLayout.LayoutParams(promotionTextLayoutSize.width, promotionBottomLayoutSize.height);

        textLayout = new RelativeLayout(context);
        textLayout.setId(JBFeature.generateViewId());
        textLayout.setLayoutParams(textParams);
        textLayout.setGravity(Gravity.CENTER);
        textLayout.setPadding(promotionTextSpacingLeft, 0, 0, 0);
        // Takes its drawable state from the container, so its state background follows the
        // container instead of its own touches.
        textLayout.setDuplicateParentStateEnabled(true);
        Drawable background = JBStateList.getColorStateList(0, Color.argb(255, 255, 255, 255), Color.argb(255, 229, 229, 229), Color.argb(255, 229, 229, 229));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textLayout.setBackground(background);
        } else {
            textLayout.setBackgroundDrawable(background);
        }

        // The name-and-description block is pinned to the bottom of the text area with a bottom
        // margin. The name aligns to its top and the description to its bottom.
        bottomParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, promotionTextLayoutSize.height);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.setMargins(0, 0, 0, promotionTextSpacingBottom);

        bottomLayout = new RelativeLayout(context);
        bottomLayout.setId(JBFeature.generateViewId());
        bottomLayout.setLayoutParams(bottomParams);

        topParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        appNameTextView = new TextView(context);
        appNameTextView.setIncludeFontPadding(false);
        appNameTextView.setText(appName);
        appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppNameSize);
        appNameTextView.setTextColor(PROMOTION_APP_NAME_TEXT_COLOR);
        appNameTextView.setGravity(Gravity.CENTER_VERTICAL);
        appNameTextView.setLayoutParams(topParams);

        RelativeLayout.LayoutParams bottomTextParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        descTextView = new TextView(context);
        descTextView.setIncludeFontPadding(false);
        descTextView.setText(description);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppDescSize);
        descTextView.setTextColor(PROMOTION_DESC_TEXT_COLOR);
        descTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        descTextView.setLayoutParams(bottomTextParams);

        bottomLayout.addView(appNameTextView);
        bottomLayout.addView(descTextView);
        textLayout.addView(bottomLayout);

        roundedLayout.addView(bannerImageView);
        roundedLayout.addView(textLayout);

        // The icon sits in the card's bottom-right corner over the text block; it is added after
        // the container so it draws above it.
        iconParams = new RelativeLayout.LayoutParams(promotionIcontSize.width, promotionIcontSize.height);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconParams.setMargins(0, 0, promotionIconSpacingRight, promotionIconSpacingBottom);

        appIconImageView = new ImageView(context);
        appIconImageView.setImageDrawable(JBResource.getDrawable(iconName));
        appIconImageView.setLayoutParams(iconParams);
        appIconImageView.setTag(TAG);

        View lineView = SettingContent.createLineView(context);
        // Places the divider exactly at the seam between the banner and the text block.
        lineView.setY(promotionTopLayoutSize.height);

        layout.addView(roundedLayout);
        layout.addView(lineView);
        layout.addView(appIconImageView);

        return layout;
    }

    public void release() {
        // removeAllViewsInLayout detaches children without requesting a new layout pass. The
        // fields are null afterwards, so no method that reads them may run after this.
        contentLayout.removeAllViewsInLayout();

        bannerMoldivLayout.removeAllViewsInLayout();
        bannerPicsPlayLayout.removeAllViewsInLayout();

        contentLayout = null;

        bannerMoldivLayout = null;
        bannerPicsPlayLayout = null;

        listener = null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public interface Listener {
        void bannerControlClicked(SettingContentBannerControl control);
    }

    /**
     * Replaces any earlier listener; release sets it back to null.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
