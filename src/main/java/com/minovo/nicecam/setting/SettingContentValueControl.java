/*
 * Builds a vertical camera-settings panel with a title, an interval row and five toggle rows:
 * grid, mirror, geo tag, auto save and silent shutter. The constructor's order matters: it loads
 * the default SharedPreferences, then computes sizes, then builds the views from those sizes, then
 * applies the stored states to the new widgets. Tapping a row or its switch runs the same handler,
 * which changes the switch, writes every toggle back to the preferences and reports the changed
 * key to the Listener. Interval changes are persisted but never reported, and the geo tag toggle
 * waits for the fine-location permission result before it changes.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class SettingContentValueControl extends SettingContent
        implements SettingIntervalControl.Listener {
    private final String TAG = "ValueControl";

    /**
     * Spacing and font values for the rows, filled by initViewSize before any view is created.
     */
    protected int menuLayoutMargin;
    protected int menuSubViewSpacingRight;
    protected int menuIntervalSubViewSpacingRight;
    protected int menuFontSize;

    public LinearLayout contentLayout;
    private RelativeLayout intervalButton;
    public SettingIntervalControl intervalControl;
    private RelativeLayout gridButton;
    public SettingSwitch gridSwitch;
    private RelativeLayout saveAsPreviewButton;
    public SettingSwitch saveAsPreviewSwitch;
    private RelativeLayout saveAutoButton;
    public SettingSwitch saveAutoSwitch;
    private RelativeLayout geoTagButton;
    public SettingSwitch geoTagSwitch;
    private RelativeLayout silentModeButton;

    public SettingSwitch silentModeSwitch;

    /**
     * Width is the settings content width; the height starts as WRAP_CONTENT and is replaced in
     * initCameraLayout by a value computed from the row count.
     */
    private JBSize<Integer> layoutSize;


    private JBSize<Integer> intervalButtonSize;
    private float intervalTextSize;
    private JBSize<Integer> contentButtonSize;
    private JBSize<Integer> contentIconSize;
    private JBSize<Integer> contentTextViewSize;
    public Listener listener;
    /**
     * Default SharedPreferences for the context; initToggleOns and both sync methods read and
     * write the keys of JBGLCaptureStoreManager.Key here.
     */
    private SharedPreferences pref;

    public SettingContentValueControl(Context context) {
        super();

        // pref must be set before initToggleOns runs, or the preference reads would throw a
        // NullPointerException.
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Must come before initCameraLayout, which passes these sizes to every row and uses the
        // row height for the panel height.
        initViewSize();
        initCameraLayout(context);

        // Runs last because it needs the interval control and the switches created in
        // initCameraLayout.
        initToggleOns();
    }

    /**
     * Reads every size from named dimension resources or SettingContent getters; no value is
     * computed here beyond casting floats to int.
     */
    public void initViewSize() {
        int displayWidth = SettingContent.getSettingContentLayoutWidth();

        layoutSize = new JBSize<>(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        intervalTextSize = JBResource.getDimension("setting_interval_button_text_size");

        intervalButtonSize = new JBSize<>(
                (int) JBResource.getDimension("setting_interval_button_width"),
                (int) JBResource.getDimension("setting_interval_button_height"));

        contentButtonSize = new JBSize<>(
                displayWidth,
                (int) JBResource.getDimension("setting_shop_menu_height"));

        int modeIconSide = (int) JBResource.getDimension("setting_shop_icon_length");

        // The icon is square, with each side equal to the icon length resource.
        contentIconSize = new JBSize<>(modeIconSide, modeIconSide);

        // The label spans the full width and is as tall as the icon.
        contentTextViewSize = new JBSize<>(displayWidth, modeIconSide);


        menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
        menuSubViewSpacingRight = SettingContent.getSettingSubViewSpacingRight();

        menuIntervalSubViewSpacingRight = (int) JBResource.getDimension("setting_interval_sub_view_spacing_right");

        menuFontSize = SettingContent.getSettingMenuFontSize();
    }

    /**
     * Builds all rows into contentLayout and wires their listeners; the return value is also kept
     * in the field, and the constructor ignores it.
     */
    private LinearLayout initCameraLayout(Context context) {
        contentLayout = new LinearLayout(context);

        RelativeLayout.LayoutParams helpingRp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These margins are raw pixel values, so their on-screen size changes with screen density.
        helpingRp.topMargin = 29;
        helpingRp.bottomMargin = 16;
        helpingRp.leftMargin = 20;

        TextView helpingTitle = new TextView(context);
        helpingTitle.setText("Camera Settings");

        helpingTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        helpingTitle.setTextColor(Color.parseColor("#333333"));
        // With no unit given, TextView.setTextSize treats 13 as scaled pixels (sp).
        helpingTitle.setTextSize(13);
        helpingTitle.setLayoutParams(helpingRp);

        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        // 매뉴 만들어줌.
        contentLayout.addView(helpingTitle);

        // The interval row holds a SettingIntervalControl instead of a switch; this class is
        // registered as its listener, so intervalControlClicked receives its taps.
        intervalButton = createMenuLayout(context, "setting_interval", JBResource.getString("interval"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        RelativeLayout.LayoutParams intervalCp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        intervalCp.addRule(RelativeLayout.CENTER_VERTICAL);
        intervalCp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Uses a separate right spacing from the switch rows because the interval control is a
        // different widget.
        intervalCp.setMargins(0, 0, menuIntervalSubViewSpacingRight, 0);
        intervalControl = new SettingIntervalControl(context);
        intervalControl.setOrientation(LinearLayout.HORIZONTAL);
        intervalControl.setLayoutParams(intervalCp);
        intervalControl.setIntervalValueControlListener(this);
        intervalButton.addView(intervalControl);


        gridButton = createMenuLayout(context, "setting_grid", JBResource.getString("grid"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        // Every switch starts off here; its stored state is applied later by initToggleOns. The
        // casts below need SettingSwitch to already carry RelativeLayout.LayoutParams, otherwise
        // they throw ClassCastException.
        gridSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) gridSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        gridButton.addView(gridSwitch);

        // The row is labelled mirror mode, but its switch is stored under the FRONT_REVERSE key.
        saveAsPreviewButton = createMenuLayout(context, "setting_mirror", JBResource.getString("mirror_mode"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        saveAsPreviewSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) saveAsPreviewSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        saveAsPreviewButton.addView(saveAsPreviewSwitch);

        geoTagButton = createMenuLayout(context, "setting_geo", JBResource.getString("geo_tag"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        geoTagSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) geoTagSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        geoTagButton.addView(geoTagSwitch);

        saveAutoButton = createMenuLayout(context, "setting_autosave", JBResource.getString("auto_save"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        saveAutoSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) saveAutoSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        saveAutoButton.addView(saveAutoSwitch);

        silentModeButton = createMenuLayout(context, "setting_silent", JBResource.getString("silent_shutter"), menuFontSize, contentButtonSize, contentIconSize, contentTextViewSize, true);
        silentModeSwitch = new SettingSwitch(context, false);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) silentModeSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        silentModeButton.addView(silentModeSwitch);

        // Both a row and its switch get listeners; each row listener forwards to its switch's
        // listener, so a tap anywhere on the row runs the same toggle logic exactly once.
        intervalButton.setOnClickListener(intervalButtonClickListener);
        gridButton.setOnClickListener(gridButtonClickListener);
        saveAsPreviewButton.setOnClickListener(saveAsPreviewButtonClickListener);
        geoTagButton.setOnClickListener(geoTagButtonClickListener);
        saveAutoButton.setOnClickListener(saveAutoButtonClickListener);
        silentModeButton.setOnClickListener(silentModeButtonClickListener);
        gridSwitch.setOnClickListener(gridSwitchClickListener);
        saveAsPreviewSwitch.setOnClickListener(saveAsPreviewSwitchClickListener);
        geoTagSwitch.setOnClickListener(geoTagSwitchClickListener);
        saveAutoSwitch.setOnClickListener(saveAutoSwitchClickListener);
        silentModeSwitch.setOnClickListener(silentModeSwitchClickListener);

        // The order of these addView calls sets the order in which the rows appear under the
        // title.
        contentLayout.addView(intervalButton);
        contentLayout.addView(gridButton);
        contentLayout.addView(saveAsPreviewButton);
        contentLayout.addView(geoTagButton);
        contentLayout.addView(saveAutoButton);
        contentLayout.addView(silentModeButton);

        // getChildCount includes the title, so the title is counted as one row height. For
        // example, with a row height of 100 and a margin of 20, the panel height is 7 × 100 + 20 =
        // 720.
        layoutSize.height = contentButtonSize.height.intValue() * contentLayout.getChildCount() + menuLayoutMargin;
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height));
        // The bottom padding uses the same margin that was added to the height, so the extra space
        // is taken up by padding.
        contentLayout.setPadding(0, 0, 0, menuLayoutMargin);
        return contentLayout;
    }


    /**
     * The interval is stored as a float and cast to int, so 3.0f becomes 3. When a key is absent,
     * mirror and geo tag default to on and the other toggles default to off.
     */
    public void initToggleOns() {
        intervalControl.setIntervalTime((int) pref.getFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), 0));

        gridSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.GRID.toString(), false));
        saveAsPreviewSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString(), true));
        geoTagSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.GEO_TAG.toString(), true));
        silentModeSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE.toString(), false));
        saveAutoSwitch.changeEnableStateWithAnimate(false, pref.getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO.toString(), false));
    }

    /**
     * Removes the view hierarchy and clears the listener, so taps that happen after this call no
     * longer call valueControlChanged.
     */
    public void release() {
        contentLayout.removeAllViews();

        intervalButton.removeAllViews();
        gridButton.removeAllViews();
        saveAsPreviewButton.removeAllViews();
        geoTagButton.removeAllViews();
        saveAutoButton.removeAllViews();
        silentModeButton.removeAllViews();

        intervalControl.release();

        gridSwitch.removeAllViews();
        saveAsPreviewSwitch.removeAllViews();
        geoTagSwitch.removeAllViews();
        saveAutoSwitch.removeAllViews();
        silentModeSwitch.removeAllViews();

        listener = null;
    }


    /**
     * Receives the key of the toggle that just changed. The interval row never calls it; interval
     * changes only reach the preferences.
     */
    public interface Listener {
        void valueControlChanged(SettingContentValueControl control, JBGLCaptureStoreManager.Key key);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }



    /**
     * commit writes synchronously on the calling thread, which here is the UI thread, and its
     * boolean result is ignored.
     */
    public void syncIntervalTime() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), intervalControl.intervalTime);
        editor.commit();
    }


    /**
     * Writes all five toggles on every change, not just the one that was tapped, so the
     * preferences always match the current on fields.
     */
    public void syncToggleOns() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(JBGLCaptureStoreManager.Key.GRID.toString(), gridSwitch.on);
        editor.putBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE.toString(), saveAsPreviewSwitch.on);
        editor.putBoolean(JBGLCaptureStoreManager.Key.GEO_TAG.toString(), geoTagSwitch.on);
        editor.putBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE.toString(), silentModeSwitch.on);
        editor.putBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO.toString(), saveAutoSwitch.on);
        editor.commit();
    }



    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// Interface ////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void intervalControlClicked(SettingIntervalControl control, float intervalTime) {
        // Logs the same event as a tap on the interval row.
        JBCLog.logEvent("Settings", JBCLog.getParams("All", "Interval"));

        // The control is updated first so that syncIntervalTime stores the new value and not the
        // old one.
        control.setIntervalTime(intervalTime);
        syncIntervalTime();
    }


    //////////////////////////////////////////////////////////////////////////
    /////////////////////////// Listener ////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    // Setting button Listener
    private View.OnClickListener intervalButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JBCLog.logEvent("Settings", JBCLog.getParams("All", "Interval"));

            // Persists whatever intervalTime holds after the control advances it.
            intervalControl.nextIntervalTime();
            syncIntervalTime();
        }
    };

    private View.OnClickListener gridButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the switch as the view, so the switch listener runs its usual path. The other
            // row listeners below forward the same way.
            gridSwitchClickListener.onClick(gridSwitch);
        }
    };

    private View.OnClickListener saveAsPreviewButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAsPreviewSwitchClickListener.onClick(saveAsPreviewSwitch);
        }
    };

    private View.OnClickListener geoTagButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            geoTagSwitchClickListener.onClick(geoTagSwitch);
        }
    };

    private View.OnClickListener saveAutoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAutoSwitchClickListener.onClick(saveAutoSwitch);
        }
    };

    private View.OnClickListener silentModeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            silentModeSwitchClickListener.onClick(silentModeSwitch);
        }
    };

    // Setting Switch Listener
    public View.OnClickListener gridSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks the switch to take the opposite of its current on state; syncToggleOns then
            // stores whatever on holds at that point.
            gridSwitch.setSelected(!gridSwitch.on);

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "Grid"));

            syncToggleOns();

            // Checked for null because release clears the listener and it may never have been set.
            if (listener != null)
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.GRID);
        }
    };


    public View.OnClickListener saveAsPreviewSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flip, log, sync and notify sequence as the grid switch, reported under
            // FRONT_REVERSE.
            saveAsPreviewSwitch.setSelected(!saveAsPreviewSwitch.on);

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "MirrorMode"));

            syncToggleOns();

            if (listener != null)
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.FRONT_REVERSE);
        }
    };

    public View.OnClickListener geoTagSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JBCLog.logEvent("Settings", JBCLog.getParams("All", "GeoTag"));
            // The shared tail for both permission paths: it persists all toggles and notifies the
            // listener with GEO_TAG.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    syncToggleOns();

                    if (listener != null)
                        listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.GEO_TAG);
                }
            };

            // If fine location is already granted, the switch flips and persists immediately.
            if (JBFeature.isGrantedPermission("android.permission.ACCESS_FINE_LOCATION")) {
                geoTagSwitch.setSelected(!geoTagSwitch.on);

                runnable.run();
            } else {
                // Otherwise the switch stays as it is until the permission result arrives; the
                // callback is cached here and then fired by performRequestPermissions.
                JBFeature.cacheRequestPermission("android.permission.ACCESS_FINE_LOCATION", new JBFeature.OnRequestPermissionResult() {
                    @Override
                    public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                        // Only the fine-location entry is acted on: if it is granted, the switch
                        // flips; if it is denied, the switch is forced off. If the array has no
                        // such entry, the switch is left unchanged.
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    geoTagSwitch.setSelected(!geoTagSwitch.on);
                                } else {
                                    geoTagSwitch.setSelected(false);
                                }
                            }
                        }

                        // Runs whatever the outcome, so the preferences are rewritten and the
                        // listener is notified even after a denial.
                        runnable.run();
                    }
                });

                // Must come after the callback is cached, because the request is what leads to the
                // callback being invoked.
                JBFeature.performRequestPermissions();
            }
        }
    };

    public View.OnClickListener saveAutoSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveAutoSwitch.setSelected(!saveAutoSwitch.on);

            // The event records the state after the flip; for example, a switch that was off logs
            // "On" after the tap.
            if (saveAutoSwitch.on)
                JBCLog.logEvent("Settings", JBCLog.getParams("All", "AutoSave", "AutoSave", "On"));
            else
                JBCLog.logEvent("Settings", JBCLog.getParams("All", "AutoSave", "AutoSave", "Off"));

            syncToggleOns();

            if (listener != null)
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.SAVE_AUTO);
        }
    };

    public View.OnClickListener silentModeSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flip, log, sync and notify sequence as the grid switch, reported under
            // SILENT_MODE.
            silentModeSwitch.setSelected(!silentModeSwitch.on);

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "SilentShutter"));

            syncToggleOns();

            if (listener != null)
                listener.valueControlChanged(SettingContentValueControl.this, JBGLCaptureStoreManager.Key.SILENT_MODE);
        }
    };
}
