/*
 * Builds the filter panel once from the theme manager: a 0..100 opacity slider above a horizontal
 * row. In that row, each theme gets a name tile followed by one item per filter. Filter taps and
 * user slider moves go to the listener, and the panel never applies them itself. filterViews maps
 * each filter to its item in row order, and both refresh methods walk it: one highlights the
 * current filter and syncs the slider, the other dims filters not yet available.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.others.JBResource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Filter panel: an opacity slider above a row of every theme's filters. Filters not yet
 * bought are dimmed; taps and slider moves go to the listener.
 */
public class JBGLCaptureThemeLayout extends LinearLayout {

    public interface OnThemeListener {
        void onFilterClick(JBGLCaptureFilter filter);
        void onOpacityChanged(float opacity);
    }

    private final SeekBar opacityBar;
    /**
     * Insertion order follows the row: each theme's filters in turn.
     */
    private final Map<JBGLCaptureFilter, View> filterViews = new LinkedHashMap<JBGLCaptureFilter, View>();
    private OnThemeListener themeListener;

    public JBGLCaptureThemeLayout(Context context, int itemLength) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        opacityBar = new SeekBar(context);
        opacityBar.setMax(100);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are reported, so setProgress in refreshViewsForCurrentFilter
                // does not echo back; progress 40 gives 0.4.
                if (fromUser && themeListener != null) {
                    themeListener.onOpacityChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(opacityBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout list = new LinearLayout(context);
        list.setGravity(Gravity.CENTER_VERTICAL);
        for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
            // The theme tile shows the theme's name over its image, is the same size as a filter
            // item, and has no click handler.
            TextView themeLabel = new TextView(context);
            themeLabel.setText(theme.name);
            themeLabel.setTextColor(Color.WHITE);
            themeLabel.setGravity(Gravity.CENTER);
            themeLabel.setBackground(JBResource.getDrawable(theme.imageName));
            list.addView(themeLabel, new LayoutParams(itemLength, itemLength));

            for (final JBGLCaptureFilter filter : theme.getFilters()) {
                LinearLayout item = new LinearLayout(context);
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER);
                ImageView image = new ImageView(context);
                image.setImageDrawable(JBResource.getDrawable(filter.imageName));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Lets the image follow the item's pressed and selected state.
                image.setDuplicateParentStateEnabled(true);
                // The image takes three quarters of the item side, so an itemLength of 120 gives
                // 90.
                item.addView(image, new LayoutParams(itemLength * 3 / 4, itemLength * 3 / 4));
                TextView name = new TextView(context);
                name.setText(filter.name);
                name.setTextColor(Color.DKGRAY);
                name.setSingleLine(true);
                item.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (themeListener != null) {
                            themeListener.onFilterClick(filter);
                        }
                    }
                });
                list.addView(item, new LayoutParams(itemLength, itemLength));
                filterViews.put(filter, item);
            }
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.addView(list);
        // The row's height is one item side.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, itemLength));

        refreshViewsForPurchased();
    }

    public void setOnThemeListener(OnThemeListener themeListener) {
        this.themeListener = themeListener;
    }

    /**
     * Highlights the current filter and sets the slider to its opacity.
     */
    public void refreshViewsForCurrentFilter() {
        JBGLCaptureFilter current = JBGLCaptureThemeManager.getManager().getCurrentFilter();
        for (Map.Entry<JBGLCaptureFilter, View> entry : filterViews.entrySet()) {
            boolean selected = entry.getKey() == current;
            entry.getValue().setSelected(selected);
            entry.getValue().setBackgroundColor(selected ? JBResource.getColor("capture_selected") : Color.TRANSPARENT);
        }
        // The slider is disabled for a filter with no processes. A current filter must be set
        // here, since it is dereferenced.
        opacityBar.setEnabled(!current.getProcesses().isEmpty());
        // Opacity 0..1 becomes slider steps, rounded, so 0.456 gives 46.
        opacityBar.setProgress(Math.round(JBGLCaptureThemeManager.getManager().getCurrentOpacity() * 100));
    }

    public void refreshViewsForPurchased() {
        for (Map.Entry<JBGLCaptureFilter, View> entry : filterViews.entrySet()) {
            // Unavailable filters are drawn at 0.4 alpha but still accept taps.
            entry.getValue().setAlpha(JBGLCaptureThemeManager.getManager().isFilterAvailable(entry.getKey()) ? 1f : 0.4f);
        }
    }
}
