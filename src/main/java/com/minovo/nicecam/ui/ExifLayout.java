/*
 * Shows a strip of photo capture details over an image: a darkened glass image behind a text
 * block. The text has an optional detail line (exposure, aperture, ISO) and a basic line (pixel
 * size, capture date). setExifDataWithLayoutBounds reads metadata from ImageService, fills the
 * text, picks a one- or two-line height and places the strip over layoutRect.
 * refreshBlurWithGlassImage then fills the glass from a preview bitmap and needs that width
 * already set. showAnimate slides the glass and text in; hideAnimate waits on a Timer, slides them
 * out on the UI thread, and recycles the glass bitmap. The timer and animatorSet fields are shared
 * between calls so that only one hide is pending at a time.
 */
package com.minovo.nicecam.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.service.ImageService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;

public class ExifLayout extends RelativeLayout {

    private final String TAG = "ExifLayout";

    /**
     * Height with both text lines; exifLayoutSingleLineHeight is used when the detail line is
     * empty.
     */
    private int exifLayoutTotalHeight;
    private int exifLayoutSingleLineHeight;
    private int exifLayoutPaddingLeft;
    private int exifLayoutPaddingTop;
    private int exifLayoutPaddingBottom;
    private int exifTextPaddingCenter;

    private float exifDetailTextSize;
    private float exifBasicTextSize;

    /**
     * Height chosen by the last setExifDataWithLayoutBounds call; it is also the slide distance in
     * showAnimate and hideAnimate.
     */
    public int currentLayoutHeight;

    // Glass
    public ImageView glassView;

    private TextView detailTextView;
    private TextView basicTextView;

    public RelativeLayout textLayout;

    /**
     * Pending hide timer; each new hideAnimate call cancels and replaces it.
     */
    public Timer timer;

    /**
     * Running hide animation. It is non-null only from its start to its end, and while it is set,
     * hide requests are ignored.
     */
    public AnimatorSet animatorSet;

    public ExifLayout(Context context) {
        super(context);

        initViewSize();
        initExifLayout(context);

        this.addView(glassView);
        this.addView(textLayout);

    }

    private void initViewSize() {

        exifLayoutTotalHeight = (int) JBResource.getDimension("top_exif_total_height");
        exifLayoutSingleLineHeight = (int) JBResource.getDimension("top_exif_single_line_height");
        exifLayoutPaddingLeft = (int) JBResource.getDimension("top_exif_padding_left");
        exifLayoutPaddingTop = (int) JBResource.getDimension("top_exif_padding_top");
        exifLayoutPaddingBottom = (int) JBResource.getDimension("top_exif_padding_bottom");
        exifTextPaddingCenter = (int) JBResource.getDimension("top_exif_padding_center");

        exifDetailTextSize = JBResource.getDimension("top_exif_detail_font_size");
        exifBasicTextSize = JBResource.getDimension("top_exif_basic_font_size");
    }

    public void initExifLayout(Context context) {

        float textShadowRadius = 0.0f, textShadowOffset = 0.0f;

        // Width stays WRAP_CONTENT until setExifDataWithLayoutBounds sets it to the target
        // rectangle's width.
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, exifLayoutTotalHeight));
        // Clipping hides the glass and text while they slide outside the strip's bounds.
        this.setClipChildren(true);

        // Glass Layout Setting
        RelativeLayout.LayoutParams glassLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                exifLayoutTotalHeight);

        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.FIT_XY);
        glassView.setLayoutParams(glassLayoutParams);
        // DARKEN with black at alpha 38 keeps each glass pixel no brighter than that overlay,
        // which dims the image behind the text.
        glassView.setColorFilter(Color.argb(38, 0, 0, 0), PorterDuff.Mode.DARKEN);

        // text shadow
        textShadowRadius = JBResource.getPx(0.25f);
        textShadowOffset = JBResource.getPx(0.5f);

        // The shadow radius is kept at 1.0 or more.
        if (textShadowRadius < 1.0f) {
            textShadowRadius = 1.0f;
        }

        // textLayout
        textLayout = new RelativeLayout(context);

        // detailTextLayout
        LayoutParams detailTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (exifDetailTextSize * 1.2f));
        // Each text view is 1.2 times its font size tall. The detail line sits at the top of
        // textLayout and the basic line at the bottom.
        detailTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        detailTextView = new TextView(context);
        detailTextView.setLayoutParams(detailTextLayoutParams);
        detailTextView.setTextColor(Color.WHITE);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exifDetailTextSize);
        detailTextView.setShadowLayer(textShadowRadius, 0.0f, textShadowOffset, Color.argb(204, 0, 0, 0));

        // TextView Style
        detailTextView.setIncludeFontPadding(false);
        detailTextView.setSingleLine();
        detailTextView.setGravity(Gravity.CENTER);

        textLayout.addView(detailTextView);

        // basicTextLayout
        RelativeLayout.LayoutParams basicTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (exifBasicTextSize * 1.2f));
        basicTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        basicTextView = new TextView(context);
        basicTextView.setLayoutParams(basicTextLayoutParams);
        basicTextView.setTextColor(Color.WHITE);
        basicTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exifBasicTextSize);
        basicTextView.setShadowLayer(textShadowRadius, 0.0f, textShadowOffset, Color.argb(204, 0, 0, 0));

        // TextView Style
        basicTextView.setIncludeFontPadding(false);
        basicTextView.setSingleLine();
        basicTextView.setGravity(Gravity.CENTER);

        textLayout.addView(basicTextView);
    }

    /**
     * Recycles any glass bitmap when the view is garbage collected.
     */
    @Override
    public void finalize() throws Throwable {
        this.recycleGlassBitmap();
        super.finalize();
    }

    /**
     * Any exception while reading metadata is printed, and the lists keep whatever was added
     * before it, so the strip can still show partial text.
     */
    public void setExifDataWithLayoutBounds(int imageWidth, int imageHeight, RectF layoutRect) {

        ArrayList<String> exifDetailList = new ArrayList<String>();
        ArrayList<String> exifBasicList = new ArrayList<String>();

        try {

            JBMetadata metaData = ImageService.sharedInstance().getMetaData();

            String imageCreationTime = metaData.getImageCreationTimeString();
            // Metadata that is not JPEG fails this cast; the exception is caught below and both
            // lists stay empty.
            JpegImageMetadata jpegMetaData = (JpegImageMetadata) metaData.getMetadata();

            if (jpegMetaData != null) {

                TiffField exposureTime = jpegMetaData.findEXIFValue(ExifTagConstants.EXIF_TAG_EXPOSURE_TIME);
                TiffField aperture = jpegMetaData.findEXIFValue(ExifTagConstants.EXIF_TAG_APERTURE_VALUE);
                TiffField fnumber = jpegMetaData.findEXIFValue(ExifTagConstants.EXIF_TAG_FNUMBER);
                TiffField iso = jpegMetaData.findEXIFValue(ExifTagConstants.EXIF_TAG_ISO);

                // An exposure of one second or more prints as seconds with one decimal, so 2.5
                // gives "2.5s". Shorter times print as a rounded reciprocal, so 0.008 gives
                // "1/125s". Zero or negative values add nothing.
                if (exposureTime != null) {
                    double exposureSeconds = exposureTime.getDoubleValue();
                    if (exposureSeconds >= 1.0) {
                        exifDetailList.add(String.format("%.1fs", exposureSeconds));
                    } else if (exposureSeconds > 0.0) {
                        exifDetailList.add(String.format("1/%ds", Math.round(1 / exposureSeconds)));
                    }
                }

                // The APEX aperture value converts to an f-number as √2 raised to that value, so 4
                // gives "f/4.0". FNumber is used only when the aperture tag is missing.
                if (aperture != null) {
                    exifDetailList
                            .add(String.format("f/%.1f", Math.pow(Math.sqrt(2), aperture.getDoubleValue())));
                } else if (fnumber != null) {
                    exifDetailList.add(String.format("f/%.1f", fnumber.getDoubleValue()));
                }

                if (iso != null) {
                    // Only the first ISO value is shown, and only when it is positive.
                    int[] isoValue = iso.getIntArrayValue();
                    if (isoValue.length > 0 && isoValue[0] > 0) {
                        exifDetailList.add(String.format("ISO %d", isoValue[0]));
                    }
                }
            }

            // For example, 4000 and 3000 give "4000 x 3000".
            exifBasicList.add(imageWidth + " x " + imageHeight);

            if (imageCreationTime != null) {
                exifBasicList.add(convertDateString(imageCreationTime));
            }

        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set The Layout Params
        RelativeLayout.LayoutParams textAreaLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        textAreaLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Without detail text, the strip uses the single-line height and the text block is just
        // the basic line. Otherwise it uses the full height, and the block stacks the detail line,
        // the center padding and the basic line.
        if (exifDetailList.isEmpty()) {
            detailTextView.setVisibility(View.GONE);
            currentLayoutHeight = exifLayoutSingleLineHeight;
            textAreaLayoutParams.height = basicTextView.getLayoutParams().height;
        } else {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(this.getConvertedExifStringValue(exifDetailList));

            currentLayoutHeight = exifLayoutTotalHeight;
            textAreaLayoutParams.height = basicTextView.getLayoutParams().height + exifTextPaddingCenter
                    + detailTextView.getLayoutParams().height;
        }

        basicTextView.setText(this.getConvertedExifStringValue(exifBasicList));

        // The strip takes the target rectangle's width, and glassView gets the same size so the
        // glass fills it.
        RelativeLayout.LayoutParams exifLayoutParams = new LayoutParams((int) layoutRect.width(),
                currentLayoutHeight);

        this.setLayoutParams(exifLayoutParams);
        glassView.setLayoutParams(exifLayoutParams);
        textLayout.setLayoutParams(textAreaLayoutParams);
        textLayout.setPadding(exifLayoutPaddingLeft, 0, 0, 0);

        // A top-left pivot makes later scaling in setLayoutTransform grow from the strip's
        // top-left corner.
        this.setPivotX(0.0f);
        this.setPivotY(0.0f);

        this.setScaleX(1.0f);
        this.setScaleY(1.0f);
        this.setTranslationX(layoutRect.left);
        // The strip is placed by translation at the rectangle's top-left corner, half a pixel
        // higher.
        this.setTranslationY(layoutRect.top - 0.5f);
    }

    /**
     * setX and setY replace the translation set in setExifDataWithLayoutBounds, so the top-left
     * corner lands on photoRect's corner at the given scale.
     */
    public void setLayoutTransform(float scale, RectF photoRect) {

        this.setScaleX(scale);
        this.setScaleY(scale);
        this.setX(photoRect.left);
        this.setY(photoRect.top);
    }

    /**
     * Joins entries with ", ", so "1/125s", "f/4.0" and "ISO 200" become "1/125s, f/4.0, ISO 200";
     * null or empty input gives "".
     */
    private String getConvertedExifStringValue(ArrayList<String> exifList) {
        if (exifList != null && !exifList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < exifList.size(); i++) {
                builder.append(exifList.get(i));
                if (i != exifList.size() - 1) {
                    builder.append(", ");
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Only the text before the first whitespace is parsed, as year:month:day with colons. It is
     * reformatted as a long date in the default locale, and a parse failure returns "".
     */
    private String convertDateString(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return "";
        }

        String conversionString = "";

        String seperatedString[] = dateString.split("\\s+");

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", getContext().getResources()
                    .getConfiguration().locale);
            String dateFormatString = DateFormat.getDateInstance(DateFormat.LONG).format(
                    dateFormat.parse(seperatedString[0]));

            conversionString = dateFormatString;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return conversionString;
    }

    public void recycleGlassBitmap() {

        if (glassView != null) {
            if (glassView.getDrawable() != null) {

                // The glass drawable must be a BitmapDrawable, as set by
                // refreshBlurWithGlassImage, or this cast throws.
                BitmapDrawable oldBitmapDrawable = (BitmapDrawable) glassView.getDrawable();

                if (oldBitmapDrawable != null) {

                    Bitmap oldBitmap = oldBitmapDrawable.getBitmap();

                    if (oldBitmap != null) {
                        // Recycles the bitmap, then clears the view so it no longer draws a
                        // recycled bitmap.
                        oldBitmap.recycle();
                        glassView.setImageBitmap(null);

                    }
                }
            }
        }
    }

    /**
     * Crops the top of the preview so its aspect matches the strip. The height is
     * currentLayoutHeight scaled by the bitmap width over the layout width, so 100 × 540 / 1080 =
     * 50 rows. The layout width must already be a concrete size from setExifDataWithLayoutBounds,
     * and the height must not exceed the bitmap's, or createBitmap throws.
     */
    public void refreshBlurWithGlassImage(Bitmap previewImageBitmap) {

        int width = previewImageBitmap.getWidth();
        int height = (int) (this.currentLayoutHeight * ((float) width / (float) this.getLayoutParams().width));

        Bitmap croppedBlurBitmap = Bitmap.createBitmap(previewImageBitmap, 0, 0, width, height);

        glassView.setImageBitmap(croppedBlurBitmap);
    }

    public void showAnimate(final Runnable completion) {

        AnimatorSet slideSet = new AnimatorSet();

        // The glass and text run translationY from getTop() minus the strip height to getTop()
        // over 200 ms, while the container stays in place.
        float initPositionY = this.getTop();

        Animator glassSlideAnimator = JBAnimator.getObjectAnimator(glassView, JBAnimator.Property.TRANSLATION_Y,
                initPositionY - currentLayoutHeight, initPositionY);
        Animator textSlideAnimator = JBAnimator.getObjectAnimator(textLayout, JBAnimator.Property.TRANSLATION_Y,
                initPositionY - currentLayoutHeight, initPositionY);

        glassSlideAnimator.setDuration(200);
        textSlideAnimator.setDuration(200);
        slideSet.playTogether(glassSlideAnimator, textSlideAnimator);
        slideSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The strip is made visible at the start so the slide-in shows from its first
                // frame.
                ExifLayout.this.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null)
                    completion.run();

            }
        });
        slideSet.start();
    }

    public void hideAnimate(float delayTime, final Runnable completion) {

        // While a hide is already animating, this call is ignored, including its completion.
        if (animatorSet != null && animatorSet.isStarted() && animatorSet.isRunning()) {
            return;
        } else {

            // Cancelling the previous timer keeps only the latest hide pending and restarts its
            // delay.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            final Timer hideTimer = new Timer();
            timer = hideTimer;

            // The Timer runs on a background thread, so the work is posted to the view's UI
            // thread. delayTime is in seconds, so 1.5 becomes 1500 ms.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    ExifLayout.this.post(new Runnable() {

                        @Override
                        public void run() {

                            // The captured hideTimer is cancelled so its thread ends, and the
                            // field is cleared because no hide is pending any longer.
                            hideTimer.cancel();
                            timer = null;

                            float initPositionY = ExifLayout.this.getTop();

                            Animator glassSlideAnimator = JBAnimator.getObjectAnimator(glassView,
                                    JBAnimator.Property.TRANSLATION_Y, initPositionY, initPositionY - currentLayoutHeight);
                            Animator textSlideAnimator = JBAnimator.getObjectAnimator(textLayout,
                                    JBAnimator.Property.TRANSLATION_Y, initPositionY, initPositionY - currentLayoutHeight);

                            glassSlideAnimator.setDuration(200);
                            textSlideAnimator.setDuration(200);

                            // Stored in the field so that hide calls arriving during the slide-out
                            // are ignored.
                            animatorSet = new AnimatorSet();

                            animatorSet.addListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    if (completion != null)
                                        completion.run();

                                    // Clearing the set allows the next hideAnimate; the glass
                                    // bitmap is recycled once the strip is hidden.
                                    animatorSet = null;

                                    ExifLayout.this.recycleGlassBitmap();

                                }

                            });
                            animatorSet.play(textSlideAnimator).with(glassSlideAnimator);
                            animatorSet.start();

                        }
                    });
                }
            }, (long) (delayTime * 1000l));
        }

    }
}
