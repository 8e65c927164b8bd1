/*
 * A fixed-size banner view that offers a purchasable pack. Its top row shows the pack title and
 * store price, and its bottom row shows a description, plus a boxed discount label for the filter
 * pack only; each row is centered horizontally. The constructor builds every child, fixes the
 * banner's own measured size and sets the row centers. The first onMeasure measures the children
 * and shrinks the title or description to fit 90% of the width, and onLayout places the rows using
 * the widths that pass stored. A translucent overlay shows while the banner is pressed, and
 * animate plays a short scale wobble before an optional callback.
 */
package com.minovo.nicecam.inapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.LinkedList;
import java.util.List;

public class InAppBanner extends ViewGroup {

    private static final String TAG = "InAppBanner";

    //////////////////////////////////////////////////
    //
    // INITIALIZE
    //
    //////////////////////////////////////////////////

    // Title.
    private JBCTextView titleTextView;
    private JBCTextView priceTextView;

    // Descriptions.
    private JBCTextView descriptionTextView;

    // Discount view.
    private JBCBaseLayout discountLayout;
    private ImageView discountBackgroundView;
    private JBCTextView discountTextView;

    // Overlay view.
    private View overlayView;

    /** Banner type. */
    private Type bannerType;

    /** Banner measurement values */
    private int maxContentWidth;
    /**
     * Width of title plus priceSpacing plus price. onMeasure computes it and caps it at
     * maxContentWidth, and onLayout uses it to center the top row.
     */
    private int topContentWidth;
    private int topContentCenterY;
    /**
     * Width of the bottom row: the description, plus discountSpacing and the discount layout when
     * that layout exists. It is capped the same way as topContentWidth.
     */
    private int bottomContentWidth;
    private int bottomContentCenterY;
    private int priceSpacing = JBResource.getPxInt(8);
    /**
     * Horizontal padding on each side of the discount text inside its badge. It stays 0 for types
     * without a discount layout, as does discountSpacing.
     */
    private int discountLayoutSpacing;
    /**
     * Gap between the right edge of the description and the discount badge.
     */
    private int discountSpacing;

    /**
     * Set by the first onMeasure call so that children are measured and row widths computed only
     * once. Later measure passes keep the stored values.
     */
    private boolean measured;

    ////////////////////////////////////////////////////////////////
    //
    // BANNER
    //
    ////////////////////////////////////////////////////////////////

    public static InAppBanner getBanner(Context context, Type type) {
        return new InAppBanner(context, type);
    }

    /**
     * The width is the display's shorter side, so the banner has the same width in either
     * orientation.
     */
    public static JBSize<Integer> getBannerSize(Type type) {
        return new JBSize<>(JBDevice.getDisplaySize().getShortLength(), getBannerHeight(type));
    }

    /**
     * The height is the same for every type, because the type argument is not read.
     */
    public static int getBannerHeight(Type type) {
        return JBResource.getPxInt(63);
    }

    private static int getPointColor() {
        return 0xff3FB1DC;
    }

    private static int getTitleColor() {
        return 0xffffffff;
    }

    private static String getTitleString(Type type) {
        if (type == Type.FILTER) {
            return JBResource.getString("iap_filters_pack");
        } else if (type == Type.LAYOUT) {
            return JBResource.getString("iap_magazines_pack");
        } else if (type == Type.STICKER) {
            return JBResource.getString("iap_stickers_pack");
        } else if (type == Type.SHAPE) {
            return JBResource.getString("iap_shapes_pack");
        }

        return null;
    }

    private static String getDescriptionString(Type type) {
        if (type == Type.FILTER) {
            return JBResource.getString("iap_filters_pack_description");
        } else if (type == Type.LAYOUT) {
            return JBResource.getString("iap_magazines_pack_description");
        } else if (type == Type.STICKER) {
            return JBResource.getString("iap_stickers_pack_description");
        } else if (type == Type.SHAPE) {
            return JBResource.getString("iap_shapes_pack_description");
        }

        return null;
    }

    /**
     * The price text comes from the in-app service, looked up by the type's asInAppKey. A null
     * type matches no branch and returns null.
     */
    private static String getPriceString(Type type) {
        if (type == Type.FILTER) {
            return JBCInAppService.getPriceString(Type.FILTER.asInAppKey());
        } else if (type == Type.LAYOUT) {
            return JBCInAppService.getPriceString(Type.LAYOUT.asInAppKey());
        } else if (type == Type.STICKER) {
            return JBCInAppService.getPriceString(Type.STICKER.asInAppKey());
        } else if (type == Type.SHAPE) {
            return JBCInAppService.getPriceString(Type.SHAPE.asInAppKey());
        }

        return null;
    }

    /**
     * Every type gets the same discount text, but only types for which useDiscountLayout is true
     * ever display it.
     */
    private static String getDiscountString(Type type) {
        return JBResource.getString("iap_discount_70_off");
    }

    /**
     * Only FILTER builds the discount badge. For the other types, discountLayout and its children
     * stay null, and onMeasure and onLayout check for that.
     */
    private static boolean useDiscountLayout(Type type) {
        return type == Type.FILTER;
    }

    /**
     * A white rounded rectangle. The discount text is drawn over it in the banner's point color,
     * so the badge reverses the banner's colors.
     */
    private static Drawable getDiscountDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getTitleColor());
        drawable.setCornerRadius(JBResource.getPx(2.0f));

        return drawable;
    }

    // INITIALIZE

    public InAppBanner(Context context, Type bannerType) {
        super(context);

        // Set background color.
        setBackgroundColor(InAppBanner.getPointColor());

        // Set banner type.
        this.bannerType = bannerType;

        // Set title.
        titleTextView = new JBCTextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setTextSizePx(JBResource.getPxInt(19.0f));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setText(getTitleString(bannerType));
        titleTextView.setTextColor(InAppBanner.getTitleColor());
        addView(titleTextView);

        // Set price.
        priceTextView = new JBCTextView(context);
        priceTextView.setGravity(Gravity.CENTER);
        priceTextView.setIncludeFontPadding(false);
        priceTextView.setTextSizePx(JBResource.getPxInt(19.0f));
        priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
        priceTextView.setText(getPriceString(bannerType));
        priceTextView.setTextColor(InAppBanner.getTitleColor());
        addView(priceTextView);

        // Set descriptions.
        descriptionTextView = new JBCTextView(context);
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setIncludeFontPadding(false);
        descriptionTextView.setTextSizePx(JBResource.getPxInt(12.0f));
        descriptionTextView.setText(getDescriptionString(bannerType));
        descriptionTextView.setTextColor(InAppBanner.getTitleColor());
        addView(descriptionTextView);

        // Set discount view.
        if (useDiscountLayout(bannerType)) {
            discountLayout = new JBCBaseLayout(context);
            discountLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);
            addView(discountLayout);

            discountBackgroundView = new ImageView(context);
            discountBackgroundView.setImageDrawable(getDiscountDrawable());
            discountLayout.addView(discountBackgroundView);

            discountTextView = new JBCTextView(context);
            discountTextView.setIncludeFontPadding(false);
            discountTextView.setGravity(Gravity.CENTER);
            discountTextView.setTextSizePx(JBResource.getPxInt(11.f));
            discountTextView.setTypeface(Typeface.DEFAULT_BOLD);
            discountTextView.setText(getDiscountString(bannerType));
            discountTextView.setTextColor(InAppBanner.getPointColor());
            discountLayout.addView(discountTextView);

            discountLayoutSpacing = JBResource.getPxInt(5.f);
            discountSpacing = JBResource.getPxInt(9.f);
        }

        // Set overlay view.
        overlayView = new View(context);
        // Black at alpha 25 of 255 darkens the banner slightly when pressed. It is added last, so
        // it draws above every other child.
        overlayView.setBackgroundColor(Color.argb(25, 0, 0, 0));
        overlayView.setVisibility(GONE);
        addView(overlayView);

        // Set measure size.
        JBSize<Integer> size = InAppBanner.getBannerSize(bannerType);
        // Content may use 90% of the banner width. For example, a 1080 px short side gives a
        // maxContentWidth of 972.
        maxContentWidth = (int) ((size.width * 0.9f));

        // The size is set here, before any measure pass, because onMeasure re-applies the current
        // measured size rather than reading the parent's specs.
        setMeasuredDimension(size.width, size.height);

        // Set center y position.
        topContentCenterY = JBResource.getPxInt(22.0f);
        bottomContentCenterY = JBResource.getPxInt(44.0f);

        // Set click listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the banner always keeps the size set in the
        // constructor.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        if (!measured) {
            measured = true;

            // overlayView
            overlayView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));


            // AT_MOST with the full banner size lets each text take its natural width. The same
            // pair of specs is reused for the price, description and discount text.
            int titleWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
            int titleHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

            // titleTextView
            titleTextView.measure(titleWidthSpec, titleHeightSpec);

            // priceTextView
            priceTextView.measure(titleWidthSpec, titleHeightSpec);

            // Example: a 300 px title and a 120 px price with an 8 px gap give a width of 428.
            topContentWidth = titleTextView.getMeasuredWidth() + priceTextView.getMeasuredWidth() + priceSpacing;

            // descriptionTextView
            descriptionTextView.measure(titleWidthSpec, titleHeightSpec);

            // discountLayout
            if (discountLayout != null) {
                discountTextView.measure(titleWidthSpec, titleHeightSpec);
                // The discount text's layout params are set to its measured size before it is
                // placed by the discount layout.
                discountTextView.setLayoutParams(new ViewGroup.LayoutParams(discountTextView.getMeasuredWidth(), discountTextView.getMeasuredHeight()));

                // Example: 60 px of text with 5 px padding on each side gives a 70 px badge.
                int discountLayoutWidth = discountTextView.getMeasuredWidth() + discountLayoutSpacing * 2;
                // The badge is made exactly as tall as the description, so the two share a top
                // edge and height in onLayout.
                int discountLayoutHeight = descriptionTextView.getMeasuredHeight();

                // The background is a fixed-height strip as wide as the badge, centered in the
                // discount layout by its CENTER alignment.
                discountBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(discountLayoutWidth, JBResource.getPxInt(14.f)));
                discountLayout.measure(
                        MeasureSpec.makeMeasureSpec(discountLayoutWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(discountLayoutHeight, MeasureSpec.EXACTLY));

                bottomContentWidth = descriptionTextView.getMeasuredWidth() + discountLayout.getMeasuredWidth() + discountSpacing;
            }
            else {
                bottomContentWidth = descriptionTextView.getMeasuredWidth();
            }

            // 가로 길이 체크.

            // top
            if (topContentWidth > maxContentWidth) {
                titleTextView.measure(MeasureSpec.makeMeasureSpec(maxContentWidth -
                        (priceTextView.getMeasuredWidth() + priceSpacing)
                        , MeasureSpec.EXACTLY), titleHeightSpec);
                titleTextView.adjustTextSingleLine();

                topContentWidth = maxContentWidth;
            }

            // bottom
            if (bottomContentWidth > maxContentWidth) {
                int descriptionWidth;

                if (discountLayout != null) {
                    descriptionWidth = maxContentWidth - discountLayout.getMeasuredWidth() - discountSpacing;
                }
                else {
                    descriptionWidth = maxContentWidth;
                }

                descriptionTextView.measure(MeasureSpec.makeMeasureSpec(descriptionWidth, MeasureSpec.EXACTLY), titleHeightSpec);
                descriptionTextView.adjustTextSingleLine();

                bottomContentWidth = maxContentWidth;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // overlayView
        overlayView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Init values.
        int left = 0;
        int top = 0;

        // titleTextView
        left = (getMeasuredWidth() - topContentWidth) / 2;
        // The price reuses this top, so both top-row texts share the title's top edge even if
        // their heights differ.
        top = topContentCenterY - titleTextView.getMeasuredHeight() / 2;
        titleTextView.layout(left, top, left + titleTextView.getMeasuredWidth(), top + titleTextView.getMeasuredHeight());

        // priceTextView
        left = titleTextView.getRight() + priceSpacing;
        priceTextView.layout(left, top, left + priceTextView.getMeasuredWidth(), top + priceTextView.getMeasuredHeight());

        // descriptionTextView
        left = (getMeasuredWidth() - bottomContentWidth) / 2;
        // The discount layout reuses this top value. Because it was measured to the description's
        // height, both views span the same vertical range.
        top = bottomContentCenterY - descriptionTextView.getMeasuredHeight() / 2;
        descriptionTextView.layout(left, top, left + descriptionTextView.getMeasuredWidth(), top + descriptionTextView.getMeasuredHeight());

        // discountLayout
        if (discountLayout != null) {
            left = descriptionTextView.getRight() + discountSpacing;
            discountLayout.layout(left, top, left + discountLayout.getMeasuredWidth(), top + discountLayout.getMeasuredHeight());
        }
    }

    //////////////////////////////////////////////////////////////
    //
    // ANIMATION
    //
    //////////////////////////////////////////////////////////////

    public void animate(final Runnable completion) {
        AnimatorSet animatorSet = new AnimatorSet();

        List<Animator> animators = new LinkedList<Animator>();

        animators.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1.05f, 1.05f)).setDuration(100));
        animators.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(0.95f, 0.95f)).setDuration(100));
        animators.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1.02f, 1.02f)).setDuration(100));
        animators.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(0.98f, 0.98f)).setDuration(100));
        animators.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1.0f, 1.0f)).setDuration(100));

        animatorSet.playSequentially(animators);
        animatorSet.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        animatorSet.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing shows the overlay and releasing or cancelling hides it. The result of
        // View.onTouchEvent is still returned, so normal click handling continues.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                overlayView.setVisibility(VISIBLE);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overlayView.setVisibility(GONE);
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Each pack type maps to its in-app product key. Since all four constants have a branch, the
     * final null is returned for none of them.
     */
    public enum Type {
        FILTER,
        SHAPE,
        STICKER,
        LAYOUT;

        public String asInAppKey() {
            if (this == FILTER) {
                return "rookie.iap001.filter";
            }
            else if (this == LAYOUT) {
                return "rookie.iap004.magazine";
            }
            else if (this == SHAPE) {
                return "rookie.iap003.shape";
            }
            else if (this == STICKER) {
                return "rookie.iap002.sticker";
            }

            return null;
        }
    }
}
