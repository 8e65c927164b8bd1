/*
 * Builds a full-screen purchase overlay. It dims the screen and centers a white panel scaled to
 * the display, holding an endlessly paging image carousel with dot indicators, a title, two
 * description lines and one of two purchase buttons. Every size and offset comes from
 * getContentScale and from the measured sizes of closeButtonWrapView and contentView, so init must
 * measure those containers before building the children that read them. While JBCInAppService
 * reports an active limited-time countdown, the discounted button is shown with a pop-in banner,
 * and a half-second Timer refreshes its countdown until it expires. present fades the overlay in;
 * release fades it out and frees the timer, pager and bitmaps.
 */
package com.minovo.nicecam.inapp;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCInAppFrameView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBAutoViewPager;
import com.privodex.lib.ui.text.JBTextAutoResizeView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the pager callback so that pageChanged can move the marked indicator dot as the
 * carousel turns.
 */
public class InAppView extends JBCInAppFrameView implements JBAutoViewPager.Callback {

    /**
     * Log tag used by getAnimateViewOffsetY.
     */
    private final String TAG = "InAppView";

    /**
     * Display-sized container holding only the close button; it is brought to the front so the
     * button is drawn over contentView.
     */
    private RelativeLayout closeButtonWrapView;
    /**
     * White panel centered in the overlay; its measured size is the base for most bounds getters,
     * so it must be measured before they run.
     */
    public RelativeLayout contentView;
    public JBAutoViewPager autoViewPager;
    private ImageButton closeButton;
    private JBTextLabel contentTitleLabel;
    /**
     * Two description rows that share one font size; init shrinks both together when either text
     * is too wide.
     */
    private JBCTextView[] contentDescriptionLabel;
    /**
     * Ticks every 500 ms while a limited-time offer runs. Being non-null also tells purchase and
     * getPurchaseComparison that the offer was live. It is set to null when release or countDown
     * cancels it.
     */
    public Timer countDownTimer;
    /**
     * Set by release so the delayed banner animation does not start a new timer once the view is
     * being torn down.
     */
    private boolean released;
    private View contentLineX, contentLineY;
    /**
     * Regular-price button, visible when no countdown is active.
     */
    private InAppButton purchaseButton;
    /**
     * Discounted button, placed at the same bounds as purchaseButton and shown in its place while
     * the countdown is active.
     */
    public InAppButton limitedPurchaseButton;

    private LinearLayout indicatorContainer;
    /**
     * One dot per carousel image; index k stands for real page k.
     */
    private ArrayList<InAppScrollIndicator> indicators;

    /**
     * Serves the carousel images from assets as a virtually endless pager. getCount reports
     * Integer.MAX_VALUE, and each position maps to one of the fixed image views by position modulo
     * the image count, so every position with the same remainder gets the same ImageView.
     */
    public class ImageAdapter extends PagerAdapter {

        /**
         * Asset paths of the carousel images; the length (7) sets the real page count and the
         * number of indicator dots.
         */
        public final String[] RESOURCE_NAME = {"setting/iap_upgrade_01.jpg", "setting/iap_upgrade_02.jpg", "setting/iap_upgrade_03.jpg", "setting/iap_upgrade_04.jpg", "setting/iap_upgrade_05.jpg", "setting/iap_upgrade_06.jpg", "setting/iap_upgrade_07.jpg"};
        /**
         * Decoded bitmaps, appended as their loads succeed; recycled by release.
         */
        public List<Bitmap> bitmapList = new ArrayList<>();
        /**
         * One ImageView per asset path, created up front and reused for every virtual position.
         */
        private List<ImageView> imageViewList = new ArrayList<>();

        public ImageAdapter(Context context) {

            initImageView(context);

        }

        private void initImageView(final Context context) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Each view is added at once with no bitmap; the bitmap is attached when its queued
            // load runs.
            for (int k = 0; k < RESOURCE_NAME.length; k++) {

                final ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);

                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                // Copy of k for the Runnable, which can only capture effectively final locals.
                final int index = k;
                // Queued through JBThread with Type.MAIN, so the bitmap is set on the view from
                // that thread. A null bitmap leaves the view empty and is not added to bitmapList.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bitmap = JBAssetUtil.getBitmap(RESOURCE_NAME[index]);
                        if (bitmap != null) {

                            imageView.setImageBitmap(bitmap);
                            bitmapList.add(bitmap);
                        }

                    }
                }, JBThread.Type.MAIN);

                imageViewList.add(imageView);
            }

        }

        /**
         * Recycles every loaded bitmap. release(Runnable) calls it only after the overlay has left
         * its parent, so nothing still on screen draws a recycled bitmap.
         */
        public void release() {

            for (Bitmap bitmap : bitmapList) {
                bitmap.recycle();
            }

        }

        /**
         * Number of distinct images, as opposed to getCount, which is the virtual page count.
         */
        public int getRealItemCount() {
            return RESOURCE_NAME.length;
        }

        @Override
        public int getCount() {
            // A huge virtual count lets the pager keep moving forward; initAutoPagerView starts
            // near the middle so both directions have room.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == (ImageView) object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Example: position 1073741823 gives 1073741823 % 7 = 0, the first image.
            int realPosition = position % RESOURCE_NAME.length;

            container.addView(imageViewList.get(realPosition), 0);

            // The catch covers a position whose bitmap is not in bitmapList, for example one still
            // loading or one that failed to decode; the view then keeps whatever its own load set,
            // or stays empty.
            try {
                imageViewList.get(realPosition).setImageBitmap(bitmapList.get(realPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageViewList.get(realPosition);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            ImageView view = (ImageView) object;
            // Drops the bitmap reference before removal; instantiateItem sets it again when this
            // view comes back.
            view.setImageBitmap(null);
            container.removeView(view);

        }
    }

    /**
     * Builds the whole view tree right away; the three-argument constructor assigns accessPoint
     * and the listener only after this returns.
     */
    public InAppView(Context context) {
        super(context);

        // set dummy size.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);

        init();

    }

    /** The upgrade view for the route it is opened from, reporting to listener. */
    public InAppView(Context context, String accessPoint, OnInAppViewListener listener) {
        // Chains to the one-argument constructor, so init runs before accessPoint and
        // inAppViewListener are set; neither is read until present, a purchase or a close.
        this(context);
        this.accessPoint = accessPoint;
        this.inAppViewListener = listener;
    }

    /**
     * Builds the tree in a fixed order. The close-button wrapper and the panel are measured first,
     * because getCloseButtonBounds, getContentScale and every panel bounds getter read their
     * measured sizes. The later blocks place children inside contentView by absolute x and y.
     */
    private void init() {

        // Override touch event - prevent touch event to parent.
        setOnTouchListener(noneTouchListener);
        // Translucent black backdrop, alpha 235 of 255.
        setBackgroundColor(Color.argb(235, 0, 0, 0));
        setClipChildren(false);

        {
            // close button wrap view.
            Rect closeButtonWrapViewBounds = getCloseButtonWrapViewBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonWrapViewBounds.width(), closeButtonWrapViewBounds.height());
            closeButtonWrapView = new RelativeLayout(getContext());
            // Measured explicitly with EXACTLY specs so that getMeasuredWidth is valid before any
            // layout pass; getCloseButtonBounds depends on it.
            closeButtonWrapView.measure(View.MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.height(), View.MeasureSpec.EXACTLY));
            closeButtonWrapView.setLayoutParams(layoutParams);
            addView(closeButtonWrapView);
        }

        // Content view.
        {
            Rect contentViewBounds = getContentViewBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentViewBounds.width(), contentViewBounds.height());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentView = new RelativeLayout(getContext());
            // Same explicit measure, so the bounds getters below, which read
            // contentView.getMeasuredWidth and getMeasuredHeight, see the final panel size during
            // construction.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(contentViewBounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentViewBounds.height(), View.MeasureSpec.EXACTLY));
            contentView.setLayoutParams(layoutParams);
            // Shrinks the panel to 90% on a display whose long side equals getPx(480). View scale
            // is applied when drawing, so the bounds computed below are unaffected.
            setContentViewMatrix(contentView);
            contentView.setBackgroundColor(Color.WHITE);
            contentView.setClipChildren(false);
            addView(contentView);
        }

        {
            // Scroll view for preview.
            Rect scrollViewBounds = getScrollViewBounds();
            // Square area as wide as the panel, pinned to its top; getContentStartY uses the same
            // width, so the title begins just below it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scrollViewBounds.width(), scrollViewBounds.height());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setLayoutParams(layoutParams);
            contentView.addView(relativeLayout);

            RelativeLayout.LayoutParams layoutParamsViewPager = new RelativeLayout.LayoutParams(scrollViewBounds.width(), scrollViewBounds.height());
            autoViewPager = new JBAutoViewPager(getContext());
            autoViewPager.setLayoutParams(layoutParamsViewPager);
            autoViewPager.setPageScrollingDuration(2.5f);
            autoViewPager.setFirstPageScrollingDuration(1.0f);
            // Registers this view so that pageChanged updates the dots.
            autoViewPager.setCallback(this);

            relativeLayout.addView(autoViewPager);
        }


        // Prepare close button.
        {
            // Circle close button.
            Rect closeButtonBounds = getCloseButtonBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(closeButtonBounds.width(), closeButtonBounds.height());
            closeButton = new ImageButton(getContext());
            closeButton.setLayoutParams(layoutParams);
            closeButton.setImageDrawable(JBResource.getDrawable("tutorial_close"));
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            // Absolute placement inside the wrapper, at its right edge and 3 px above its top; see
            // getCloseButtonBounds.
            closeButton.setX(closeButtonBounds.left);
            closeButton.setY(closeButtonBounds.top);
            closeButton.setOnClickListener(closeButtonClickListener);
            closeButtonWrapView.addView(closeButton);

            // The wrapper was added before contentView, so this raises it above the panel for
            // drawing and touch order.
            closeButtonWrapView.bringToFront();
        }

        // Title label.
        {
            Rect contentTitleBounds = getContentTitleBounds();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentTitleBounds.width(), contentTitleBounds.height());
            contentTitleLabel = new JBTextLabel(getContext());
            contentTitleLabel.setLayoutParams(layoutParams);
            contentTitleLabel.setClipChildren(false);
            contentTitleLabel.setText(JBResource.getString("upgrade_pack"));
            contentTitleLabel.setTextSize(getContentTitleFontSize());
            contentTitleLabel.setTextColor(Color.argb((int) (255), 47, 51, 53));
            contentTitleLabel.setTypeface(null, Typeface.BOLD);
            // setTextAlignment exists only from API 17; older versions rely on setGravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                contentTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            contentTitleLabel.setGravity(Gravity.CENTER);
            contentTitleLabel.setX(contentTitleBounds.left);
            contentTitleLabel.setY(contentTitleBounds.top);

            contentView.addView(contentTitleLabel);
        }

        // Content description label.
        contentDescriptionLabel = new JBCTextView[2];
        {
            // Row 0 sits just under the title; row 1 is one row height plus the negative padding
            // lower, per getContentDescriptionBounds.
            Rect contentDescriptionBounds = getContentDescriptionBounds(0);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentDescriptionBounds.width(), contentDescriptionBounds.height());
            contentDescriptionLabel[0] = new JBCTextView(getContext(), false);
            contentDescriptionLabel[0].setLayoutParams(layoutParams);
            contentDescriptionLabel[0].setText(JBResource.getString("iap_description_001"));
            contentDescriptionLabel[0].setTextColor(Color.argb((int) (255), 67, 72, 70));
            contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
            contentDescriptionLabel[0].setX(contentDescriptionBounds.left);
            contentDescriptionLabel[0].setY(contentDescriptionBounds.top);
            contentDescriptionLabel[0].setGravity(Gravity.CENTER);
            contentView.addView(contentDescriptionLabel[0]);
        }
        {
            Rect contentDescriptionBounds = getContentDescriptionBounds(1);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentDescriptionBounds.width(), contentDescriptionBounds.height());
            contentDescriptionLabel[1] = new JBCTextView(getContext(), false);
            contentDescriptionLabel[1].setLayoutParams(layoutParams);
            contentDescriptionLabel[1].setText(JBResource.getString("iap_description_002"));
            contentDescriptionLabel[1].setTextColor(Color.argb((int) (255), 67, 72, 70));
            contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
            contentDescriptionLabel[1].setX(contentDescriptionBounds.left);
            contentDescriptionLabel[1].setY(contentDescriptionBounds.top);
            contentDescriptionLabel[1].setGravity(Gravity.CENTER);
            contentView.addView(contentDescriptionLabel[1]);
        }

        {
            // Measures both texts with a Paint at the default description size to test whether
            // they fit their rows; the extra getPx(2) adds a small margin.
            Paint paint = new Paint();
            String description1 = JBResource.getString("iap_description_001");
            Rect bounds1 = new Rect();
            paint.setTextSize(getContentDescriptionFontSize());
            paint.getTextBounds(description1, 0, description1.length(), bounds1);

            Rect bounds2 = new Rect();
            String description2 = JBResource.getString("iap_description_002");
            paint.getTextBounds(description2, 0, description2.length(), bounds2);

            Rect contentDescriptionBounds1 = getContentDescriptionBounds(0);
            Rect contentDescriptionBounds2 = getContentDescriptionBounds(1);
            float[] widthList = {bounds1.width() + JBResource.getPx(2), bounds2.width() + JBResource.getPx(2)};

            // When a text is too wide, both labels get one reduced size: the default font size
            // times the smaller of the two fit ratios. Example: a row 302 wide, font size 16 and a
            // text 320 + 2 = 322 wide give 302 / 322 ≈ 0.938, so the new size is about 15.
            if (widthList[0] > contentDescriptionBounds1.width() || widthList[1] > contentDescriptionBounds1.width()) {

                float ratio1 = contentDescriptionBounds1.width() / widthList[0];
                float ratio2 = contentDescriptionBounds2.width() / widthList[1];
                // Starts as the font size and becomes the scaled pixel size after the
                // multiplication below.
                float ratio = getContentDescriptionFontSize();

                if (ratio1 < ratio2) {
                    ratio *= ratio1;
                } else {
                    ratio *= ratio2;
                }

                contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio);
                contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio);
            }

        }

        {
            // One-pixel divider across the panel, directly above the purchase button strip.
            Rect contentLineXBounds = getContentLineXBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentLineXBounds.width(), contentLineXBounds.height());
            contentLineX = new View(getContext());
            contentLineX.setLayoutParams(layoutParams);
            contentLineX.setBackgroundColor(Color.argb((int) (255), 240, 240, 240));
            contentLineX.setX(contentLineXBounds.left);
            contentLineX.setY(contentLineXBounds.top);
            contentView.addView(contentLineX);
        }


        {
            // Full-width button in the bottom strip of the panel; it gets no description (null)
            // and shows the price for "rookie.full2".
            Rect purchaseButtonBounds = getPurchaseButtonBounds();

            purchaseButton = new InAppButton(getContext(),
                    purchaseButtonBounds,
                    getPriceString("rookie.full2"),
                    null,
                    InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()),
                    getPurchaseDescriptionMarginTop(),
                    getPurchaseActionButtonMarginBottom(),
                    getPurchasePriceLabelMarginTop(),
                    getPurchaseFontSize());

            purchaseButton.setX(purchaseButtonBounds.left);
            purchaseButton.setY(purchaseButtonBounds.top);
            purchaseButton.setOnClickListener(purchaseButtonClickListener);
            contentView.addView(purchaseButton);
        }

        // Limited purchase button.
        {
            // Same bounds as purchaseButton, so both buttons share one slot and refreshCountDown
            // decides which one is visible. The description starts as a single space and is
            // replaced when the banner animation ends.
            Rect purchaseButtonBounds = getPurchaseButtonBounds();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(purchaseButtonBounds.width(), purchaseButtonBounds.height());

            limitedPurchaseButton = new InAppButton(getContext(),
                    purchaseButtonBounds,
                    getPriceString("rookie.full"),
                    InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), " "),
                    InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()),
                    getLimitedPurchaseDescriptionMarginTop(),
                    getLimitedPurchaseActionButtonMarginBottom(),
                    getLimitedPurchasePriceLabelMarginTop(),
                    getLimitedPurchaseFontSize());

            limitedPurchaseButton.setLayoutParams(layoutParams);
            limitedPurchaseButton.setClipChildren(false);
            limitedPurchaseButton.setX(purchaseButtonBounds.left);
            limitedPurchaseButton.setY(purchaseButtonBounds.top);
            limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);
            contentView.addView(limitedPurchaseButton);
        }

        // auto page view
        {
            // The adapter must be set before initIndicators, which reads its real item count.
            initAutoPagerView();
        }

        // Page indicators.
        {
            initIndicators();
        }

        {
            // Runs last because it toggles both purchase buttons and starts the pager's
            // auto-scroll, so both must already exist.
            initCountDown();
        }

    }

    private void initAutoPagerView() {

        ImageAdapter adapter = new ImageAdapter(this.getContext());
        autoViewPager.setAdapter(adapter);
        autoViewPager.setAdapterItemCount(adapter.getRealItemCount());
        // Starts on a virtual page that is a multiple of the image count, so the first page shown
        // is image 0. Example: getCount is 2147483647, so 2147483647 / 2 = 1073741823 and
        // 2147483647 % 7 = 1, giving 1073741823 − 1 + 1 = 1073741823, which is 7 × 153391689.
        autoViewPager.setStartPageIndex((adapter.getCount() / 2) - (adapter.getCount() % adapter.getRealItemCount()) + 1);

    }

    /**
     * Builds one dot per image in a horizontal row and centers the row in the panel; the first dot
     * starts marked, matching the start page.
     */
    private void initIndicators() {

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentView.addView(indicatorContainer);

        indicators = new ArrayList<>();

        JBSize<Integer> indicatorSize = getIndicatorSize();
        int paddingWidth = getIndicatorPaddingWidth();
        int maxX = 0;
        for (int k = 0; k < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); k++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize.width, indicatorSize.height);
            // Every dot carries a right margin, so the row width includes one trailing gap.
            layoutParams.setMargins(0, 0, paddingWidth, 0);

            InAppScrollIndicator indicator = new InAppScrollIndicator(getContext());
            indicator.setLayoutParams(layoutParams);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);

            if (k == 0) {
                indicator.setMarked(true);
            }

            maxX += indicatorSize.width + paddingWidth;

        }

        RelativeLayout.LayoutParams indicatorContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, indicatorSize.height);
        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);

        // Removes the trailing gap before centering. Example: seven 5 px dots with 6 px padding
        // give maxX 77 and a row 71 wide, so x = (342 − 71) / 2 = 135 in a 342 px panel.
        int x = (contentView.getMeasuredWidth() - (maxX - paddingWidth)) / 2;
        // Measured from the panel top, which places the row over the top of the carousel.
        int y = getIndicatorMarginTop();
        indicatorContainer.setX(x);
        indicatorContainer.setY(y);

    }

    /**
     * Starts the countdown state in JBCInAppService and takes one of two paths. With an active
     * countdown, it shows the discounted button and builds a temporary banner with the discount
     * and the remaining time. It pops that banner in after a delay, then moves the banner's text
     * onto the button and starts the timer. Otherwise it shows the regular button, starts paging
     * and checks once more before adding the tag and starting the timer.
     */
    private void initCountDown() {

        // Must come before the availability check below, which reads the countdown state.
        JBCInAppService.newCountDown();

        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {

            purchaseButton.setVisibility(View.INVISIBLE);
            limitedPurchaseButton.setVisibility(View.VISIBLE);

            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            Number num1 = JBCInAppService.getPriceNumber("rookie.full2");
            Number num2 = JBCInAppService.getPriceNumber("rookie.full");
            String priceString = getPriceString("rookie.full2");

            // Prepare animate view.
            RelativeLayout animateView = new RelativeLayout(getContext());

            // Set description view.
            int discountPrice = Math.round((1 - ((num2.floatValue() / num1.floatValue()))) * 10) * 10;
            TextView mainDescriptionView = InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), String.format("%1$s %2$d%%", priceString, discountPrice), getAnimatedTextFontSize());
            JBCViewGroup descriptionView = limitedPurchaseButton.getDescriptionView(mainDescriptionView);
            // Marks the first priceString.length() characters, which is the regular price at the
            // start of the description text.
            limitedPurchaseButton.addDescriptionStroke(0, priceString.length(), InAppButton.getDescriptionPointColor(), (JBTextLabel) descriptionView.getChildAt(0));

            // Add down arrow to description view.
            limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1), 0), getArrowSize(), descriptionView);

            // Set title view.
            JBTextLabel titleView = limitedPurchaseButton.getTagTitleView(String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration())));


            // Sizes are read from the views after the InAppButton helpers laid them out, then
            // moved to the origin so that only width and height matter.
            Rect descriptionViewBounds = new Rect(descriptionView.getLeft(), descriptionView.getTop(), descriptionView.getRight(), descriptionView.getBottom());
            Rect titleViewBounds = new Rect(titleView.getLeft(), titleView.getTop(), titleView.getRight(), titleView.getBottom());

            titleViewBounds.offsetTo(0, 0);
            descriptionViewBounds.offsetTo(0, 0);

            // The banner is as wide as the wider of the title and the description, and tall enough
            // to stack both plus getAnimateViewOffsetY.
            Rect animateViewBounds = new Rect(0, 0, Math.max(titleViewBounds.width(), descriptionViewBounds.width()), (int) (titleViewBounds.height() + descriptionViewBounds.height() + getAnimateViewOffsetY()));
            RelativeLayout.LayoutParams animateViewLayoutParams = new RelativeLayout.LayoutParams(animateViewBounds.width(), animateViewBounds.height());
            // Horizontally centered in the panel; the top is half a title height above the limited
            // button's top edge, so the title's middle sits on that edge.
            animateViewLayoutParams.setMargins(
                    ((contentView.getMeasuredWidth() - animateViewBounds.width()) / 2),
                    (contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight() - titleViewBounds.height() / 2),
                    0, 0);
            animateView.setLayoutParams(animateViewLayoutParams);

            View backGroundView = getBackGroundView(descriptionViewBounds, 3);

            RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(titleViewBounds.width(), titleViewBounds.height());
            titleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleView.setLayoutParams(titleViewLayoutParams);

            RelativeLayout.LayoutParams descriptionViewLayoutParams = new RelativeLayout.LayoutParams(descriptionViewBounds.width(), descriptionViewBounds.height());
            descriptionViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descriptionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            descriptionView.setLayoutParams(descriptionViewLayoutParams);

            // Description pinned to the bottom and title to the top of the banner, both
            // horizontally centered.
            animateView.addView(descriptionView);
            animateView.addView(titleView);

            contentView.addView(animateView);

            // Hidden until the animation chain fades it in.
            animateView.setAlpha(0);
            backGroundView.setAlpha(0);

            // Final copies so that the nested callbacks can capture them.
            final View _animateView = animateView;
            final String _priceString = priceString;
            final TextView _mainDescriptionView = mainDescriptionView;

            // Chained animations, each step started from the previous step's completion Runnable:
            // fade in (0.15), grow to 125% (0.25), shrink back to 100% (0.25). runAsync receives
            // 0.3f as its trailing argument.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    JBAnimator.animateView(_animateView, 0.15f, new JBAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {

                                    holderList.add(JBAnimator.getAlphaHolder(1.0f));

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                    JBAnimator.animateView(_animateView, 0.25f, new JBAnimator.AnimatorCallback() {
                                                @Override
                                                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                                                    holderList.add(JBAnimator.getScaleXHolder(1.25f));
                                                    holderList.add(JBAnimator.getScaleYHolder(1.25f));
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {

                                                    JBAnimator.animateView(_animateView, 0.25f, new JBAnimator.AnimatorCallback() {
                                                        @Override
                                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                                                            holderList.add(JBAnimator.getScaleXHolder(1.0f));
                                                            holderList.add(JBAnimator.getScaleYHolder(1.0f));
                                                        }
                                                    }, new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Replaces the temporary banner with the same
                                                            // description, stroke and arrow built directly on
                                                            // the limited button.
                                                            contentView.removeView(_animateView);
                                                            limitedPurchaseButton.setDescriptionAttributedString(_mainDescriptionView);
                                                            limitedPurchaseButton.addDescriptionStroke(0, _priceString.length(), InAppButton.getDescriptionPointColor());
                                                            limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1), 0), getArrowSize());
                                                            // Updates the countdown tag at once instead of
                                                            // waiting 500 ms for the first timer tick.
                                                            countDown();

                                                            // Skips the timer if release ran while the animation
                                                            // was playing, so no timer is left running for a
                                                            // released view.
                                                            if (!released) {
                                                                countDownTimer = new Timer();
                                                                countDownTimer.schedule(new TimerTask() {
                                                                    @Override
                                                                    public void run() {

                                                                        // TimerTask runs on the Timer's own thread; post
                                                                        // moves countDown onto the view's UI thread because
                                                                        // countDown changes views.
                                                                        post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                countDown();
                                                                            }
                                                                        });

                                                                    }
                                                                }, 500, 500);
                                                            }

                                                        }
                                                    });

                                                }
                                            }

                                    );


                                }
                            }

                    );

                }
            }

                    , 0.3f);

        } else {

            // Given the failed check above, this shows the regular button.
            refreshCountDown();
            autoViewPager.startAutoPageScroll();

            // Repeats the availability check; the tag is added and the timer started only if it
            // passes this time.
            if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {

                limitedPurchaseButton.addTagTitle(JBResource.getString("iap_limited_time").toUpperCase());

                {
                    countDownTimer = new Timer();
                    countDownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            post(new Runnable() {
                                @Override
                                public void run() {

                                    countDown();
                                }
                            });

                        }
                    }, 500, 500);
                }

            }

        }

    }


    /**
     * Logs the open event with the route, attaches the overlay to the parent, fades it from
     * transparent to opaque (0.3), then runs completion if one is given.
     */
    @Override
    public void present(final ViewGroup parentViewGroup, HashMap<String, String> parameters, final Runnable completion) {

        JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams("Route", accessPoint));

        parentViewGroup.addView(this);

        setAlpha(0.0f);
        JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(JBAnimator.getAlphaHolder(1.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {

                if (completion != null) {
                    completion.run();
                }

            }
        });

    }

    /**
     * Sets released and stops the countdown timer and the pager's auto-scroll. A second call finds
     * the timer already null. Used by closeButton and by release(Runnable).
     */
    private void release() {

        released = true;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            // purge clears cancelled tasks from the timer's queue; null then marks that no offer
            // timer is running.
            countDownTimer.purge();
            countDownTimer = null;
        }

        if (autoViewPager != null) {
            autoViewPager.stopAutoPageScroll();
        }

    }

    @Override
    public void release(final Runnable completion) {
        super.release(completion);

        release();

        // Starts from fully opaque so the fade always covers the full range.
        setAlpha(1.0f);
        JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(JBAnimator.getAlphaHolder(0.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {

                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(InAppView.this);
                }

                // The catch covers a null adapter, as on a second call after setAdapter(null).
                try {
                    if (autoViewPager != null) {
                        ((ImageAdapter) autoViewPager.getAdapter()).release();
                        // Detaching the adapter lets the pager drop its image views.
                        autoViewPager.setAdapter(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (completion != null) {
                    completion.run();
                }

            }
        });

    }

    /**
     * Scales the given group to 0.9 when the display's long side equals getPx(480); otherwise to
     * 1.
     */
    private void setContentViewMatrix(ViewGroup viewGroup) {

        if (JBDevice.getDisplaySize().getLongLength() == JBResource.getPx(480)) {

            viewGroup.setScaleX(0.9f);
            viewGroup.setScaleY(0.9f);

        } else {

            viewGroup.setScaleX(1f);
            viewGroup.setScaleY(1f);

        }

    }

    private String getPriceString(String key) {

        return JBCInAppService.getPriceString(key);

    }

    /**
     * Fits the panel to the short side first: scale = short side / getPx(320). If the panel height
     * (getPx(510) × scale, rounded to an even number) plus the close button height exceeds the
     * long side, it fits the long side instead: scale = long side / getPx(568). Needs
     * closeButtonWrapView to exist. Example, if getPx(n) returns n: a 360 × 640 display gives
     * 1.125, and 574 + 33 = 607 ≤ 640, so 1.125 stays.
     */
    private float getContentScale() {

        float contentScale = 1;

        float longLength = JBDevice.getDisplaySize().getLongLength();
        float shortLength = JBDevice.getDisplaySize().getShortLength();

        contentScale = shortLength / JBResource.getPx(320);

        float contentHeight = Math.round(JBResource.getPx(510) * contentScale / 2) * 2 + getCloseButtonBounds().height();
        if (contentHeight > longLength) {
            contentScale = longLength / JBResource.getPx(568);
        }

        return contentScale;
    }

    /**
     * Scales a 304 × 510 design size and rounds each side to an even number, so half of it is a
     * whole pixel count. Example at 1.125: 342 × 574, since 510 × 1.125 = 573.75, halved 286.875,
     * rounded 287, doubled 574.
     */
    private JBSize<Integer> getContentViewSize() {

        float contentScale = getContentScale();
        return new JBSize<Integer>((int) (Math.round(JBResource.getPx(304) * contentScale / 2) * 2), (int) (Math.round(JBResource.getPx(510) * contentScale / 2) * 2));

    }

    /**
     * When the short side is at most getPx(400), or the device is not a phone, returns the display
     * width and height as reported; otherwise a short × long rectangle, portrait-shaped whatever
     * the orientation.
     */
    private Rect getCloseButtonWrapViewBounds() {

        final float shortLength = JBDevice.getDisplaySize().getShortLength();
        final float longLength = JBDevice.getDisplaySize().getLongLength();

        if ((shortLength <= JBResource.getPx(400)) || !JBDevice.getScreenType().isPhone()) {

            return new Rect(0, 0, JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);

        }

        return new Rect(0, 0, (int) shortLength, (int) longLength);
    }

    private Point getCloseButtonWrapViewCenter() {
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    /**
     * Returns an identity matrix on small screens and non-phones. Otherwise the rotation angle is
     * chosen from Display.getRotation, and ROTATION_0 leaves it at 0.
     */
    private Matrix getCloseButtonWrapViewMatrix() {

        Matrix matrix = new Matrix();

        final float shortLength = JBDevice.getDisplaySize().getShortLength();

        if ((shortLength <= JBResource.getPx(400)) || !JBDevice.getScreenType().isPhone()) {

        } else {

            WindowManager windowManager = (WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE));
            int rotationPhase = windowManager.getDefaultDisplay().getRotation();
            float degrees = 0;

            if (rotationPhase == Surface.ROTATION_90) {

                degrees = (float) (Math.PI / 2);

            } else if (rotationPhase == Surface.ROTATION_180) {

                degrees = (float) (Math.PI);

            } else if (rotationPhase == Surface.ROTATION_270) {

                degrees = (float) (-1 * (Math.PI / 2));

            }

            matrix.setRotate(degrees);

        }

        return matrix;
    }

    /**
     * A getPxInt(33) square at the wrapper's right edge, 3 px above its top.
     */
    private Rect getCloseButtonBounds() {

        int x = closeButtonWrapView.getMeasuredWidth() - JBResource.getPxInt(33);
        int y = -3;

        return new Rect(x, y, x + JBResource.getPxInt(33), y + JBResource.getPxInt(33));

    }

    private Rect getContentViewBounds() {
        JBSize<Integer> contentViewSize = getContentViewSize();
        return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
    }

    private Point getContentViewCenter() {
        return new Point(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    /**
     * The title region starts below the square carousel, whose height equals the panel width.
     */
    private float getContentStartY() {
        float startY = 0;

        startY += getContentViewSize().width;

        return startY;
    }

    private float getContentTitleMarginTop() {
        return (float) Math.floor(JBResource.getPx(23) * getContentScale());
    }

    private float getContentTitleFontSize() {
        return (float) Math.floor(JBResource.getPx(21) * getContentScale());
    }

    private JBSize<Integer> getContentTitleSize() {
        return new JBSize<Integer>((int) Math.round(getContentViewSize().width - (JBResource.getPx(74) * getContentScale())), (int) getContentTitleFontSize());
    }

    /**
     * Horizontally centered; the top is startY plus the margin minus getPx(6), and the height is
     * the title font size plus getPxInt(8).
     */
    private Rect getContentTitleBounds() {
        JBSize<Integer> titleSize = getContentTitleSize();
        int x = (contentView.getMeasuredWidth() - titleSize.width) / 2;
        int y = Math.round(getContentStartY() + getContentTitleMarginTop() - JBResource.getPx(6));
        return new Rect(x, y, x + titleSize.width, y + titleSize.height + JBResource.getPxInt(8));
    }

    private float getContentDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(4) * getContentScale());
    }

    private float getContentDescriptionFontSize() {
        return (float) Math.floor(JBResource.getPx(15) * getContentScale());
    }

    /**
     * Negative, so consecutive description rows sit slightly closer together; at scale 1.125,
     * floor(−2.25) = −3.
     */
    private float getContentDescriptionPadding() {
        return (float) Math.floor(JBResource.getPx(-2) * getContentScale());
    }

    /**
     * Width is the panel width minus 40 × scale; the height reuses the title font size.
     */
    private JBSize<Integer> getContentDescriptionSize() {
        return new JBSize<Integer>((int) Math.round(getContentViewSize().width - (JBResource.getPx(40) * getContentScale())), (int) getContentTitleFontSize());
    }

    /**
     * Stacks rows under the title: y = title bottom + margin + position × (row height + padding).
     * Example at 1.125: row height floor(23.625) = 23, padding −3, margin floor(4.5) = 4, so row 1
     * starts 24 below the title bottom.
     */
    private Rect getContentDescriptionBounds(int position) {
        Rect titleBounds = getContentTitleBounds();
        JBSize<Integer> descriptionSize = getContentDescriptionSize();
        int x = (contentView.getMeasuredWidth() - descriptionSize.width) / 2;
        int y = Math.round(
                (getContentDescriptionSize().height + getContentDescriptionPadding()) * position
                        + getContentDescriptionMarginTop()
                        + titleBounds.bottom);
        return new Rect(x, y, x + descriptionSize.width, y + descriptionSize.height);
    }

    private float getButtonSizeHeight() {
        return (float) Math.floor(JBResource.getPx(92) * getContentScale());
    }

    private float getButtonSizeWidth() {
        return contentView.getMeasuredWidth();
    }

    private float getLineLength() {
        return JBResource.getPx(1);
    }

    /**
     * Sits directly above the purchase strip: top = panel height − button height − line thickness.
     */
    private Rect getContentLineXBounds() {
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(0, y, contentView.getMeasuredWidth(), (int) (y + getLineLength()));
    }

    private Rect getContentLineYBounds() {
        int x = Math.round(contentView.getMeasuredWidth() / 2 - JBResource.getPx(1));
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
        return new Rect(x, y, (int) (x + getLineLength()), (int) (y + getButtonSizeHeight()));
    }


    /**
     * Square: the height equals the panel width.
     */
    private JBSize<Integer> getScrollViewSize() {

        JBSize contentViewSize = getContentViewSize();
        float scrollViewSize = (Integer) contentViewSize.width;

        return new JBSize<Integer>((Integer) contentViewSize.width, (int) scrollViewSize);

    }

    private Rect getScrollViewBounds() {
        JBSize<Integer> scrollViewSize = getScrollViewSize();
        // Shifted up 1 px, so the top edge is at −1.
        return new Rect(0, -1, scrollViewSize.width, scrollViewSize.height - 1);
    }

    /**
     * Full-width bottom strip of the panel, shared by both purchase buttons.
     */
    private Rect getPurchaseButtonBounds() {
        int y = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
        return new Rect(0, y, (int) (0 + getButtonSizeWidth()), (int) (y + getButtonSizeHeight()));
    }

    private JBSize<Integer> getIndicatorSize() {

        return new JBSize<Integer>(JBResource.getPxInt(4.5f), JBResource.getPxInt(4.5f));

    }

    private int getIndicatorPaddingWidth() {
        return JBResource.getPxInt(6);
    }

    private int getIndicatorMarginTop() {
        return JBResource.getPxInt(9);
    }

    /**
     * Like the other metric getters below, scales a design value by getContentScale and floors it,
     * so text and margins grow or shrink with the panel.
     */
    private float getAnimatedTextFontSize() {
        return (float) Math.floor(JBResource.getPx(19) * getContentScale());
    }

    private float getPurchaseFontSize() {
        return (float) Math.floor(JBResource.getPx(30) * getContentScale());
    }

    private float getPurchaseDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(8) * getContentScale());
    }

    private float getPurchaseActionButtonMarginBottom() {
        return (float) Math.floor(JBResource.getPx(21) * getContentScale());
    }

    private float getPurchasePriceLabelMarginTop() {
        return (float) Math.floor(JBResource.getPx(15) * getContentScale());
    }

    private float getLimitedPurchaseFontSize() {
        return (float) Math.floor(JBResource.getPx(25) * getContentScale());
    }

    private float getLimitedPurchaseDescriptionMarginTop() {
        return (float) Math.floor(JBResource.getPx(13.5f) * getContentScale());
    }

    private float getLimitedPurchaseActionButtonMarginBottom() {
        return (float) Math.floor(JBResource.getPx(10) * getContentScale());
    }

    private float getLimitedPurchasePriceLabelMarginTop() {
        return (float) Math.floor(JBResource.getPx(27.5f) * getContentScale());
    }

    /**
     * Extra vertical space in the animated banner, 7 design px scaled; each call also logs the raw
     * values.
     */
    private float getAnimateViewOffsetY() {
        Log.i(TAG, "7.5 : " + JBResource.getPx(7.5f) + " / 7 : " + JBResource.getPx(7.0f) + " / 8 : " + JBResource.getPx(8.0f) + " /// scale : " + getContentScale());
        return JBResource.getPx(7.0f) * getContentScale();
    }

    /**
     * Arrow image size, floor(5.5 × scale) wide and floor(12 × scale) tall; used for both the
     * banner and the final description.
     */
    public JBSize<Integer> getArrowSize() {

        float scale = getContentScale();

        return new JBSize<Integer>((int) Math.floor(JBResource.getPx(5.5f) * scale), (int) Math.floor(JBResource.getPx(12) * scale));

    }

    /**
     * Reports which offer variant applies, based only on whether the countdown timer is running.
     */
    private String getPurchaseComparison() {

        if (countDownTimer != null) {
            return "PurchaseComparisonA";
        }

        return "PurchaseComparisonB";

    }

    /**
     * Maps a product key, ignoring case, to the label logged as the purchased item; any other key
     * is logged as "Monthly".
     */
    public String getPurchaseKey(String productKey) {

        if (productKey.equalsIgnoreCase("rookie.full2")) {
            return "9.99";
        } else if (productKey.equalsIgnoreCase("rookie.full")) {
            return "5.99";
        }

        return "Monthly";

    }

    /**
     * Builds a dark rectangle (alpha 229 of 255) at the given bounds; blurRatio is not read.
     */
    private View getBackGroundView(Rect descriptionViewBounds, float blurRatio) {

        int blurAlpha = (int) (229);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(descriptionViewBounds.width(), descriptionViewBounds.height());

        View backGroundView = new View(getContext());
        backGroundView.setLayoutParams(layoutParams);
        backGroundView.setX(descriptionViewBounds.left);
        backGroundView.setY(descriptionViewBounds.top);
        backGroundView.setBackgroundColor(Color.argb(blurAlpha, 6, 6, 6));

        return backGroundView;

    }


    ////////////////////////////////////////////////////////////////
    /////////////////////// On Click Listener //////////////////////
    ////////////////////////////////////////////////////////////////
    // Prepare close button listener.
    private OnClickListener closeButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            closeButton(v);

        }
    };

    // Prepare limited purchase button listener.
    private OnClickListener limitedPurchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            onLimitedPurchaseButtonClick(v);

        }
    };

    // Override touch event - prevent touch event to parent.
    private OnTouchListener noneTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Consuming every touch keeps taps from reaching views beneath the overlay.
            return true;

        }
    };

    // Prepare purchase button listener.
    private OnClickListener purchaseButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            onPurchaseButtonClick(v);

        }
    };


    /**
     * Logs the attempt with route and item label, then starts the purchase of the regular product.
     */
    public void onPurchaseButtonClick(View view) {

        JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams(
                "RoutePurchaseTry", accessPoint,
                "ItemPurchaseTry", getPurchaseKey("rookie.full2")));

        purchase("rookie.full2");

    }

    /**
     * Same as onPurchaseButtonClick, for the discounted product "rookie.full".
     */
    public void onLimitedPurchaseButtonClick(View view) {

        JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams(
                "RoutePurchaseTry", accessPoint,
                "ItemPurchaseTry", getPurchaseKey("rookie.full")));

        purchase("rookie.full");

    }

    @Override
    public void purchase(String productKey) {

        // On success it logs the route and item label, plus the remaining offer time from
        // getCountDownFiveMinuteString while the timer runs, then tells the listener which key was
        // bought. Errors produce no log and no callback.
        JBCInAppService.purchase(productKey, new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String key) {

                String logKey = getPurchaseKey(key);

                Map<String, String> params = new HashMap<String, String>();
                params.put("RoutePurchaseDone", InAppView.this.accessPoint);
                params.put("ItemPurchaseDone", logKey);
                if (countDownTimer != null) {
                    params.put("LimitedTimePurchased", JBCInAppService.getCountDownFiveMinuteString(JBCInAppService.getCountDownDuration()));
                }

                JBCLog.logEvent("PremiumUpgrade", params);

                if (inAppViewListener != null) {
                    inAppViewListener.onInAppViewPurchased(InAppView.this, key);
                }

            }

            @Override
            public void onPurchaseError(String key, int errorCode) {

            }
        });

    }

    /**
     * Stops the timer and paging, then notifies the listener; unlike release(Runnable), it neither
     * fades nor removes the view.
     */
    public void closeButton(View view) {

        release();

        if (inAppViewListener != null) {
            inAppViewListener.onInAppViewClosed(InAppView.this);
        }

    }

    @Override
    public void pageWillAutoChange(int position) {

    }

    @Override
    public void pageWillChange(int position) {

    }

    /**
     * Marks only the dot whose index equals position and clears the rest, so a position outside 0
     * to 6 leaves all of them cleared. Nothing happens once release has detached the adapter.
     */
    @Override
    public void pageChanged(int position) {

        if (autoViewPager != null && autoViewPager.getAdapter() != null) {

            for (int k = 0; k < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); k++) {

                InAppScrollIndicator indicator = indicators.get(k);
                if (k == position) {

                    indicator.setMarked(true);

                } else {

                    indicator.setMarked(false);

                }

            }

        }

    }

    /**
     * Shows exactly one of the two purchase buttons, chosen by countdown availability.
     */
    private void refreshCountDown() {

        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {

            limitedPurchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);

        } else {

            limitedPurchaseButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Runs on the UI thread for each timer tick. While the offer is active, it rewrites the tag
     * with the remaining time. Once the offer ends, it cancels and nulls the timer and switches to
     * the regular button, so later purchase logs omit the remaining time.
     */
    public void countDown() {

        if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {

            limitedPurchaseButton.addTagTitle(String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration())));

        } else {

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.purge();
                countDownTimer = null;
            }

            refreshCountDown();

        }

    }

    /**
     * Returns its argument unchanged.
     */
    private String getLocalizedFontName(String fontName) {

        return fontName;

    }



}
