/*
 * Builds a full-screen settings panel: a fixed title bar with a back arrow sits over a scroll view
 * holding the value and button control sections, and a banner ad container is pinned to the
 * bottom. presentSettingLayout adds the panel hidden to a parent, then after short delays slides
 * it up from below and loads the ad. dismissSettingLayout slides it down, hides it, runs the
 * caller's completion and then tears it down through didDismiss. Control events either go to the
 * host through Callback (close, shop, value changes) or launch external intents (store review,
 * share, tutorial video, social pages, support email). didDismiss nulls the view and control
 * fields, so it must be the last call made on a panel.
 */
package com.minovo.nicecam.setting;

import android.Manifest;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.gl.camera.JBGLCameraDevice;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBScrollView;
import com.minovo.nicecam.Helpers.AdsBuilder.BannerHelper;
import com.minovo.nicecam.Helpers.DialogFragment.RatingDialogFragment;
import com.minovo.nicecam.R;
import com.minovo.nicecam.RookieInfo;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The panel is its own listener for scroll events and for every control section, so each section
 * event arrives at one of the handler methods below.
 */
public class SettingLayout extends RelativeLayout implements JBScrollView.OnScrollListener, SettingContentValueControl.Listener, SettingContentButtonControl.Listener, SettingContentShopControl.Listener, SettingContentInstagramControl.Listener{

    /**
     * Each method is called only when a callback has been set; with none set, the events are
     * dropped, and didDismiss clears it.
     */
    public interface Callback {
        void settingLayoutClosed(SettingLayout settingLayout);
        void settingLayoutChanged(SettingLayout settingLayout, HashMap options);
        void settingLayoutShopOpened(SettingLayout settingLayout);
    }

    /**
     * presentSettingLayout takes two of these: one runs right after the panel is attached and one
     * runs once the slide-in animation ends.
     */
    public interface Completable {
        void complete(SettingLayout settingLayout);
    }

    // Instance variable
    private static final String TAG = "RKSettingLayout";
    private final int SETTING_BACKGROUND_COLOR = Color.parseColor("#f2f2f2");
    private Callback callback;
    /**
     * This is assigned only at the end of the constructor, so the init methods use their own
     * context parameter; reviewClicked reads this field.
     */
    private Context context;

    // Title
    private RelativeLayout titleLayout;
    private View titleBgView;
    /**
     * Read again by initBrandLayout as the brand block's top margin and extra height.
     */
    protected int menuLayoutMargin;
    /**
     * The width is reused as the ad width. The height is both the scroll view's top padding and
     * the denominator of the title fade.
     */
    private JBSize<Integer> titleLayoutSize;
    /**
     * This is a square back-arrow size; its width also sets how far the "Settings" label is offset
     * from the left edge.
     */
    private JBSize<Integer> titleCancelSize;
    /**
     * This holds a pixel value, applied with COMPLEX_UNIT_PX so the text is not scaled by density
     * a second time.
     */
    private float titleTextFontSize;

    // Scroll view
    private JBScrollView scrollView;
    public LinearLayout contentsLayout;
    private int brandSpacingTop;
    private JBSize<Integer> brandImageLayoutSize;

    // Controls
    private SettingContentValueControl valueControl;
    private SettingContentButtonControl buttonControl;

    // Ad
    public JBCInAppAdScrollView adScrollView;
    private int adWidth;
    /**
     * This is parsed from a string resource; a non-numeric value makes Integer.parseInt throw
     * during construction.
     */
    private int adHeightDip;

    /**
     * This is the bottom-aligned container that BannerHelper fills with the banner in the
     * constructor.
     */
    LinearLayout AdView;

    // Super
    @SuppressLint("ClickableViewAccessibility")
    public SettingLayout(Context context) {
        super(context);

        // Order matters here: sizes must exist before any view is built, and the controls must
        // exist before initTitleWithScrollView adds their layouts to the scroll contents.
        initViewSize();
        initControls(context);
        initSettingLayout(context);
        initTitleWithScrollView(context);

        // Later children draw on top, so the title bar covers scrolled content and the ad
        // container covers both.
        this.addView(scrollView);
        this.addView(titleLayout);
        this.addView(AdView);

        BannerHelper.instance().load(context, AdView);
        // This is set last, so any path that reads the field during construction would see null.
        this.context = context;
    }

    // Create view's size
    private void initViewSize() {
        int title_width;
        int content_width;

        // Define size
        title_width = SettingContent.getSettingLayoutWidth();
        content_width = SettingContent.getSettingContentLayoutWidth();

        // The title spans the full setting width; its height and the cancel length come from
        // dimension resources.
        titleLayoutSize = new JBSize<>(title_width, (int) JBResource.getDimension("setting_title_layout_height"));
        int length = (int) JBResource.getDimension("setting_title_cancel_length");
        titleCancelSize = new JBSize<>(length, length);
        titleTextFontSize = JBResource.getDimension("setting_title_text_size");

        menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();

        // Banner ad attribute
        adWidth = title_width;
        adHeightDip = Integer.parseInt(JBResource.getString("advertise_setting_height_dip"));
    }

    // Create & receive controls actions
    private void initControls(Context context) {
        // Create controls
        valueControl = new SettingContentValueControl(context);
        buttonControl = new SettingContentButtonControl(context);

        // Add listeners
        valueControl.setListener(this);
        buttonControl.setListener(this);
    }

    // Main
    private void initSettingLayout(Context context) {
        // Size
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Background color
        this.setBackgroundColor(SETTING_BACKGROUND_COLOR);

        // Touch
        this.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event){
                return true;
            }
        });
    }

    // Title layout
    private void initTitleWithScrollView(Context context){
        LayoutParams layoutParams;

        // init title
        layoutParams = new LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        layoutParams.addRule(ALIGN_PARENT_TOP);

        titleLayout = new RelativeLayout(context);
        titleLayout.setId(JBFeature.generateViewId());
        titleLayout.setLayoutParams(layoutParams);
        // The title bar swallows touches so that content scrolled beneath the translucent bar
        // cannot be tapped through it.
        titleLayout.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // background
        titleBgView = new View(context);
        titleBgView.setLayoutParams(layoutParams);
        titleBgView.setBackground(context.getResources().getDrawable(R.drawable.bg_top_settings));
        titleLayout.addView(titleBgView);

        // create ad
        LayoutParams adLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(ALIGN_PARENT_BOTTOM);

        AdView = new LinearLayout(context);
        AdView.setOrientation(LinearLayout.VERTICAL);
        AdView.setLayoutParams(adLayoutParams);

        // The back arrow is pinned to the left edge and centred vertically in the title bar.
        LayoutParams l2 = new LayoutParams(titleCancelSize.width, titleCancelSize.height);
        l2.addRule(ALIGN_PARENT_LEFT);
        l2.addRule(CENTER_VERTICAL);

        // Back image
        ImageView backImageView = new ImageView(context);
        backImageView.setImageResource(JBResource.getId("drawable", "setting_back"));
        backImageView.setLayoutParams(l2);
        titleLayout.addView(backImageView);
        backImageView.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                backButton();
            }
        });

        // Back text
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, titleLayoutSize.height);
        textLayoutParams.addRule(ALIGN_PARENT_LEFT);
        // The label starts 10 px past the arrow; with a 96 px arrow, for example, leftMargin is
        // 106.
        textLayoutParams.leftMargin = titleCancelSize.width + 10;

        TextView backTextView = new TextView(context);
        backTextView.setIncludeFontPadding(false);
        backTextView.setText("Settings");
        backTextView.setTextColor(Color.WHITE);
        backTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
        backTextView.setLayoutParams(textLayoutParams);
        // The label is as tall as the bar, so centre gravity centres the text vertically in it.
        backTextView.setGravity(Gravity.CENTER);
        titleLayout.addView(backTextView);

        // init scrollview
        LayoutParams scrollViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Scroll view
        scrollView = new JBScrollView(context);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        // With clipping off and a top padding equal to the title height, the first row starts
        // below the bar but can scroll up underneath it; the 80 px bottom padding leaves slack
        // after the last row.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, titleLayoutSize.height, 0, 80);
        // Each scroll change reaches onScrollChanged, which drives the title fade.
        scrollView.setOnScrollListener(this);

        // Scroll view contents
        contentsLayout = new LinearLayout(context);
        contentsLayout.setLayoutParams(scrollViewLayoutParams);
        contentsLayout.setOrientation(LinearLayout.VERTICAL);
        contentsLayout.setGravity(Gravity.CENTER);

        contentsLayout.addView(valueControl.contentLayout);
        contentsLayout.addView(buttonControl.contentLayout);

        // Force edittext to lose the focus
        contentsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Scroll view contents add to scroll view
        scrollView.addView(contentsLayout);
    }

    // Brand layout
    private void initBrandLayout(Context context){
        LayoutParams l1 = new LayoutParams(brandImageLayoutSize.width, brandImageLayoutSize.height + (menuLayoutMargin));
        l1.setMargins(0, menuLayoutMargin, 0, 0);

        LayoutParams l2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l2.addRule(CENTER_HORIZONTAL);
        l2.setMargins(0, brandSpacingTop, 0, 0);

    }

    // 화면 나가기
    public void willDismiss() {
    }

    /**
     * Tears the panel down after the slide-out: it empties the three containers, releases the
     * controls, drops the callback and detaches the panel from its parent. Every field it nulls
     * becomes unusable afterwards.
     */
    public void didDismiss() {
        // Title
        titleLayout.removeAllViewsInLayout();

        // Contents
        contentsLayout.removeAllViewsInLayout();

        // Scroll view
        scrollView.removeAllViewsInLayout();

        // Remove all of call back
        titleLayout = null;
        contentsLayout = null;
        scrollView = null;

        // The controls are released before their references are nulled; once nulled, they could no
        // longer be released.
        valueControl.release();
        buttonControl.release();

        valueControl = null;
        buttonControl = null;
        callback = null;

        if (adScrollView != null) {
            adScrollView.release();
        }

        // Remove all of view in parent view
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) parent.removeView(this);

        // Remove all of layout in setting layout
        removeAllViewsInLayout();
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * Creates and attaches a panel and returns it at once, before any animation has run. options
     * must be non-null, because containsKey is called on it; a "route" entry is logged as an
     * analytics event.
     */
    public static SettingLayout presentSettingLayout(ViewGroup parent
            , HashMap options, Completable loadCompletion, Completable presentCompletion){

        // load view to parent
        final SettingLayout settingLayout = new SettingLayout(parent.getContext());

        // Init views
        settingLayout.setVisibility(View.INVISIBLE);
        parent.addView(settingLayout);

        // This runs synchronously before the animation, which is where a caller can, for example,
        // set the callback.
        if(loadCompletion != null){
            loadCompletion.complete(settingLayout);
        }

        if (options.containsKey("route")) {
            JBCLog.logEvent("Settings", JBCLog.getParams("Route", (String) options.get("route")));
        }

        // The short delay lets a layout pass run first, so getMeasuredHeight below returns the
        // real height rather than 0.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Animation
                settingLayout.setVisibility(View.VISIBLE);
                JBAnimator.animateView(settingLayout, 0.4f,
                        new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view,
                                                            List<PropertyValuesHolder> propertyValuesHolders) {
                                // translationY animates from the panel's full height to 0, so the
                                // panel rises from just below its own bottom edge into place.
                                propertyValuesHolders.add(JBAnimator.getTranslationYHolder(
                                        settingLayout.getMeasuredHeight(), 0.0f));
                            }

                        }, new Runnable() {
                            @Override
                            public void run() {
                                if (presentCompletion != null) {
                                    presentCompletion.complete(settingLayout);
                                }

                                // A second delayed step runs after presentCompletion: it triggers
                                // the scroll-ended hook and then the ad load.
                                JBThread.runAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        settingLayout.onScrollEnded();

                                        settingLayout.loadAd();
                                    }
                                }, 0.1f);
                            }
                        });
            }
        }, 0.05f);

        return settingLayout;
    }

    /**
     * This is the mirror of presentSettingLayout. The panel animates from translationY 0 to its
     * current height, sliding down out of view; options is not read.
     */
    public static void dismissSettingLayout(final SettingLayout settingLayout, HashMap options, final Runnable completion){
        settingLayout.willDismiss();

        // Animation
        JBAnimator.animateView(settingLayout, 0.4f, 0.05f,
                new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view,
                                                    List<PropertyValuesHolder> propertyValuesHolders) {
                        propertyValuesHolders.add(JBAnimator.getTranslationYHolder(0.0f, settingLayout.getHeight()));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the panel here keeps it invisible during the delayed teardown
                        // that follows.
                        settingLayout.setVisibility(View.INVISIBLE);

                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                // completion runs before didDismiss, so the caller still finds the
                                // panel's fields intact when it runs.
                                if (completion != null) {
                                    completion.run();
                                }

                                settingLayout.didDismiss();
                            }
                        }, 0.05f);
                    }
                });
    }

    /**
     * This requests the ad with false as its argument. If no ad scroll view was ever set, it does
     * nothing.
     */
    public void loadAd() {
        if (adScrollView != null) {
            adScrollView.loadAd(false);
        }
    }

    public void backButton(){
        if(callback != null){
            callback.settingLayoutClosed(this);
        }
    }

    public void shopControlClicked(SettingContentShopControl control) {
        if (callback != null) {
            callback.settingLayoutShopOpened(this);
        }
    }

    @Override
    public void valueControlChanged(SettingContentValueControl control, JBGLCaptureStoreManager.Key key) {
        if (callback != null) {
            HashMap<String, Object> options = new HashMap<>();
            options.put("type", "value");
            options.put("userDefaultKey", key.toString());

            callback.settingLayoutChanged(this, options);
        }
    }

    @Override
    public void buttonControlChanged(SettingContentButtonControl control, JBGLCaptureStoreManager.Key key) {
    }

    @Override
    public void tutorialClicked(SettingContentButtonControl control, View view) {
        sendTutorialVideo();
    }

    @Override
    public void reviewClicked(SettingContentButtonControl control, View view) {
        // add move to goolge play
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            RatingDialogFragment.viewInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    @Override
    public void tellFriendClicked(SettingContentButtonControl control, View view) {
        // The shared text is the resource message, a blank line, and then the invite path.
        JBFeature.startActivityExternal(JBFeature.getSendMessageIntent(getContext(), JBResource.getString("tell_a_friend_message") + "\n\n" + RookieInfo.getInvitePath()));
    }

    @Override
    public void supportFeedbackClicked(SettingContentButtonControl control, View view) {
        sendFacebook();
    }

    @Override
    public void sendAppInfoClicked(SettingContentButtonControl control, View view) {
        sendEmailWithAppInfo();
    }

    public void instagramUserClicked(SettingContentInstagramControl control){
        // The first URI is the profile form sent to the pinned app package; the second is the
        // plain web profile.
        Uri uri = Uri.parse("http://instagram.com/_u/" + control.OFFICIAL_HASHTAG);
        Uri anotherUri = Uri.parse("http://instagram.com/" + control.OFFICIAL_HASHTAG);

        sendInstagram(uri, anotherUri);
    }

    public void instagramTagClicked(SettingContentInstagramControl control){
        // Both intents carry the same tag-page URL; only the first one is restricted to the app
        // package in sendInstagram.
        Uri uri = Uri.parse("https://www.instagram.com/explore/tags/" + control.uppercaseTag);
        Uri anotherUri = Uri.parse("https://www.instagram.com/explore/tags/" + control.uppercaseTag);

        sendInstagram(uri, anotherUri);
    }

    @Override
    public void onScrollStarted() {

    }

    @Override
    public void onScrollEnded() {

    }

    @Override
    public void onScrollChanged(JBScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Only the vertical offset affects the fade; x and the old values are ignored.
        changeTitleBackgroundOpacityWithOffset(y);
    }

    /**
     * The alpha is (height - offset) / height, with a floor of 0.7. With a 150 px title, an offset
     * of 30 gives 0.8, an offset of 100 gives 0.33 (clamped to 0.7), and a negative overscroll
     * offset gives a value above 1.
     */
    public void changeTitleBackgroundOpacityWithOffset(float offset) {
        float fraction = (titleLayoutSize.height - offset) / (float)titleLayoutSize.height;

        float min = 0.7f;
        float opacity = (fraction < min) ? min : fraction;

        titleBgView.setAlpha(opacity);
    }

    private void sendTutorialVideo() {
        // One intent uses the app scheme and one the web link for the same video. In external
        // mode, both are handed over; otherwise only the web link is started.
        Intent intentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:BDpSCycCkl8"));
        Intent intentRedirect = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/BDpSCycCkl8"));

        if (JBFeature.isAppExternalMode()) {
            JBFeature.startActivityCatchIntentExternal(intentUri, intentRedirect);
        } else {
            JBFeature.startActivityExternal(intentRedirect);
        }
    }


    private void sendInstagram(Uri uri, Uri anotherUri) {
        Intent intentUri = new Intent(Intent.ACTION_VIEW, uri);
        Intent intentRedirect = new Intent(Intent.ACTION_VIEW, anotherUri);

        // Only the first intent is restricted to the app package; the second has no package, so
        // any handler of the URL can take it.
        intentUri.setPackage("com.instagram.android");

        JBFeature.startActivityCatchIntentExternal(intentUri, intentRedirect);
    }


    /**
     * The web page URL is the default. If the Facebook app is installed, its version code picks
     * one of two app-scheme URIs. A missing package makes getPackageInfo throw
     * NameNotFoundException, and the catch keeps the web URL.
     */
    private void sendFacebook() {
        Intent intent;

        String uri = "https://touch.facebook.com/SampleCamPage";

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);

            if (packageInfo.versionCode >= 3002850) {
                uri = "fb://facewebmodal/f?href=https://touch.facebook.com/SampleCamPage";

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                // The result is discarded; the call matters only because it can throw, which sends
                // control to the catch and the web URL.
                getContext().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);

                uri = "fb://page/000000000000000";

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        JBFeature.startActivityExternal(intent);
    }

    /**
     * The subject has the form "<report title> - <app name> (Android <version name>)".
     */
    private String getEmailSubjectString() {
        return JBResource.getString("settings_report_title") + " - " + JBFeature.getAppName()
                + " (Android " + JBFeature.getAppPackageVersionName() + ")";
    }

    /**
     * The body is built from "Label : value" lines in three groups separated by blank lines. A
     * "---" separator and the report prompt come last, followed by two newlines so the user's own
     * text starts below them.
     */
    private String getEmailBodyString() {
        return "App" + " : " + JBFeature.getAppName() +

                "\nApp Version" + " : " + JBFeature.getAppPackageVersionName() +
                "(" + JBFeature.getAppPackageVersionCode() + ")" +

                "\nLocale" + " : " + JBFeature.getAppLocaleName() +

                "\n\n" + "Android Version" + " : " + JBDevice.getSystemVersionName() +
                "(" + JBDevice.getSystemVersion() + ")" +

                "\nModel" + " : " + JBDevice.getSystemModelName() +
                "(" + JBDevice.getSystemDeviceName() + "/" + JBDevice.getSystemProductName() + ")" +

                "\nManufacture" + " : " + JBDevice.getSystemManufactureName() +

                "\n\n" + "Hardware" + " : " + JBDevice.getSystemHardwareName() +

                "\nCPU" + " : " + JBDevice.getSystemCPUName() +

                "\nGPU" + " : " + JBDevice.getSystemGPUName() +
                "(" + JBDevice.getSystemGPUVersionName() + ")" +

                "\nResolution" + " : " +
                String.valueOf(JBDevice.getScreenSize().width) + "x" + String.valueOf(JBDevice.getScreenSize().height) +

                "\nInch" + " : " + JBDevice.getScreenInch() +

                "\nDensity" + " : " + JBDevice.getScreenDensity() +

                "\nDpi" + " : " + JBDevice.getScreenDensityDpi() +

                "\n\n---" + "\n" + JBResource.getString("settings_report_body") + "\n\n";
    }

    private String getEmailAttachmentString() {
        DecimalFormat decimalFormat = new DecimalFormat();
        // Setting the minimum and maximum fraction digits to 2 always prints exactly two decimals.
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        // Integer division truncates to whole MB before formatting, so the printed decimals are
        // always .00. For example, 30,500,000 bytes / 1048576 is 29, which prints as "29.00MB".
        long nativeHeapSize = Debug.getNativeHeapSize() / 1048576l;
        long jvmMaxMemory = Runtime.getRuntime().maxMemory() / 1048576l;

        String string =
                "Memory Information\n" +
                        "\nName : " + JBDevice.getSystemMemoryName() +
                        "\nNative Heap : " + decimalFormat.format(new Double(nativeHeapSize)) + "MB" +
                        "\nJVM Max : " + decimalFormat.format(new Double(jvmMaxMemory)) + "MB" +
                        "\n";

        string +=
                "\n\nStorage Information\n\n";
        long availableBlocks = 0;
        long availableTotal = 0;
        StatFs statFs = null;
        String description = "";

        // Pass 0 reads the system root volume and pass 1 reads the external storage volume; each
        // pass adds one "... Free : N MB" line.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                try {
                    statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    description = "Root Free : ";
                } catch (Exception e) {
                }
            } else {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                description = "Extra Free : ";
            }

            // The long getters need API 18; older releases use the int getters. In both branches,
            // the first variable holds the block size and the second holds the free block count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = statFs.getBlockSizeLong();
                availableTotal = statFs.getAvailableBlocksLong();
            } else {
                availableBlocks = statFs.getBlockSize();
                availableTotal = statFs.getAvailableBlocks();
            }

            // Block size times available block count is the volume's free size. For example,
            // 4096-byte blocks × 262144 free blocks = 1073741824 bytes, which is 1024 MB before formatting.
            string +=
                    description + decimalFormat.format(
                            new Double((availableBlocks * availableTotal) / 1048576l)) + "MB" + "\n";
        }

        string +=
                "\n\nCamera Information\n\n";

        JBSize<Integer> size;

        // The assignment inside the condition both fetches the size and skips the line when none
        // is recorded.
        if ((size = JBGLCameraDevice.getRecentCaptureSize()) != null) {
            string += "Capture Size : "
                    + size.width + "x" + size.height + "\n";
        }

        if ((size = JBGLCameraDevice.getRecentPreviewSize()) != null) {
            string += "Preview Size : "
                    + size.width + "x" + size.height + "\n";
        }

        String text;

        // An orientation string is written only when it is non-null and non-empty; the parameter
        // string below is appended as it is, whenever it is non-null.
        if ((text = JBGLCameraDevice.getRecentOrientationString()) != null
                && !text.equals("")) {
            string += "Orientation : "
                    + text + "\n";
        }

        if ((text = JBGLCameraDevice.getRecentParameterString()) != null) {
            string += text + "\n";
        }

        string += "\n\n";
        return string;
    }

    /**
     * The attachment is written under the store path, so write permission is checked first. If
     * permission is missing, a result handler is cached, the request is fired, and the method
     * returns. The send then happens only if that permission is granted, and a denial does
     * nothing.
     */
    @SuppressLint("NewApi")
    private void sendEmailWithAppInfo() {

        boolean granted = JBFeature.isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!granted) {
            JBFeature.cacheRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            sendReadPermissionPerform();
                        }
                    }
                }
            });
            JBFeature.performRequestPermissions();
            return;
        }

        sendReadPermissionPerform();
    }

    /**
     * Writes the device report to info_log.txt, replacing any earlier file, and then opens a
     * chooser limited to email apps with the report attached. Any exception ends the method
     * silently.
     */
    public void sendReadPermissionPerform(){

        try {
            File fi = new File(JBFeature.getStorePath(), "info_log.txt");
            FileWriter fw = new FileWriter(fi);
            fw.write(getEmailAttachmentString());
            fw.flush();
            fw.close();

            String email = "mailto.support.example";
            String subject = getEmailSubjectString();
            String body = getEmailBodyString();

            // The SENDTO intent with a mailto-style URI is never started; it only serves to find
            // which activities handle email.
            Intent i = new Intent(Intent.ACTION_SENDTO);
            Uri dataUri = Uri.parse(email);
            i.setData(dataUri);

            String[] recipients = {"help.support.example"};
            Uri uri = Uri.fromFile(fi);

            PackageManager pm = getContext().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities( i, PackageManager.MATCH_DEFAULT_ONLY);
            List<Intent> targets = new ArrayList<Intent>();
            // Each matching email activity gets its own ACTION_SEND with the recipients, subject,
            // body and attachment, pinned to that exact component by package and class name.
            for (final ResolveInfo info : matches) {
                Intent targetIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetIntent.setType("text/plain");
                targetIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                targetIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                targetIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                targetIntent.putExtra(Intent.EXTRA_STREAM, uri);

                targetIntent.setPackage(info.activityInfo.packageName);
                targetIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

                targets.add(targetIntent);
            }
            // The first target becomes the chooser's base intent and the rest are offered as
            // initial intents. With no matches, remove(0) throws, and the catch returns without
            // opening anything.
            final Intent chooserIntent = Intent.createChooser(targets.remove(0), JBResource.getString("settings_report_a_problem"));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray( new Parcelable[] {} ));

            JBFeature.startActivityExternal(chooserIntent);
        }
        catch (Exception e) {
            return;
        }
    }
}
