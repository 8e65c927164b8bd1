/*
 * Builds a full-screen sticker color panel: a touchable background image covers the display, and a
 * bottom panel stacks an opacity and a shadow seek bar side by side, a divider line, and a color
 * palette strip with its indicator. Every user action goes to the RKStickerColorControlDelegate:
 * seek bar changes, palette touches with the picked color, and a touch release on the background
 * as a close request. The listeners call delegate with no null check, so setDelegate has to run
 * before the view can receive touches. onMeasure and onLayout size both children from the display
 * size, not the parent's bounds, which pins the panel to the bottom edge.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView_Indicator;

import java.util.ArrayList;

public class StickerColorControl extends JBCBaseLayout {
    private static final String TAG = "RKStickerColorControl";

    private LinearLayout seekBarLayout; // 투명도, 그림자 seekbar를 담는 레이아웃
    private ArrayList<JBSeekBar> seekBars;
    private JBSeekBar opacitySeekBar;
    private JBSeekBar shadowSeekBar;

    private View barLineView; // 하단 seekbar 팔레트 사이 라인

    private ImageView controlBackgroundImageView; // 배경

    public enum StickerColorViewMode {
        StickerColorViewModeColorPicker, StickerColorViewModeHueSlider
    }
    private StickerColorViewMode mode;

    /**
     * Public fields; within this file spoidListener moves the indicator to follow each touch on
     * colorSpoidView.
     */
    public ColorSpoidView colorSpoidView;
    public ColorSpoidView_Indicator stickerSpoidIndicator;
    private LinearLayout bottomLayout;

    private Context context;
    /**
     * The listener fields are instance initializers, so they are already assigned once
     * super(context) returns and before init wires them to the views.
     */
    public StickerColorControl(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // 하단 seekbar 팔레트의 공통적인 사이즈 설정
        int lineHeight = (int) JBResource.getDimension("sticker_edit_line_height");
        int paletteLayoutHeight = (int) JBResource.getDimension("sticker_edit_palette_layout_height");
        int paletteBarHeight = (int) JBResource.getDimension("sticker_edit_palette_bar_height");
        int paletteBarSideMargin = (int) JBResource.getDimension("sticker_edit_palette_bar_side_margin");
        // Palette width is the display's short side minus one side margin at each end, e.g. 1080
        // with a 40 margin gives 1000.
        int paletteBarWidth = JBDevice.getDisplaySize().getShortLength() - paletteBarSideMargin * 2;
        int seekbarHeight = (int) JBResource.getDimension("sticker_edit_seekbar_height");
        JBResource.getDimension("sticker_edit_seekbar_side_margin");
        // The cast applies to the dimension before halving, and each half goes on the inner edge
        // of a bar (opacity right, shadow left), so the gap between the bars equals the full
        // spacing: 20 becomes 10 plus 10.
        int seekBarSpacing = (int) JBResource.getDimension("sticker_edit_seekbar_spacing") / 2;
        int thumbSize = (int) JBResource.getDimension("sticker_edit_thumb_size");
        int halfPaletteBarWidth = paletteBarWidth / 2;

        mode = StickerColorViewMode.StickerColorViewModeColorPicker;

        seekBars = new ArrayList<>();

        // seekBar Layout
        ViewGroup.LayoutParams seekBarLayoutParams= new ViewGroup.LayoutParams(-1, seekbarHeight);
        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        // With clipping off, children may draw outside their own bounds, e.g. a thumb sitting at
        // either end of its bar.
        seekBarLayout.setClipChildren(false);
        seekBarLayout.setClipToPadding(false);
        // Side padding equals the palette margin, so the seek bar row lines up with the palette
        // strip below it.
        seekBarLayout.setPadding(paletteBarSideMargin, 0, paletteBarSideMargin, 0);

        // seekbar 에 쓰이는 drawable 변수들
        Drawable progressOnDrawable = JBResource.getDrawable("bar_on");
        Drawable progressOffDrawable = JBResource.getDrawable("bar_off");
        Drawable thumbDrawable = JBResource.getDrawable("bar_but_off");
        Drawable thumbShadowDrawable = JBResource.getDrawable("bar_but_shadow2");

        // seekbar thumb 그려질 size 정보 설정
        thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);
        thumbShadowDrawable.setBounds(0, 0, thumbSize, thumbSize);

        // One LayoutParams instance with MATCH_PARENT width and weight 1 is shared by both bars,
        // so the row splits its width equally between them.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, -2, 1);

        // 투명도 seekbar
        opacitySeekBar = new JBSeekBar(context, 0f, 1f, 0f);
        opacitySeekBar.setLayoutParams(barParams);
        opacitySeekBar.setThumb(thumbDrawable);
        // The thumb offset is a seventh of the thumb size by integer division, e.g. 42 px gives 6.
        opacitySeekBar.setThumbOffset(thumbSize / 7);
        opacitySeekBar.setProgressDrawable(progressOnDrawable, progressOffDrawable);
        opacitySeekBar.setPadding(0, 0, seekBarSpacing, 0);
        opacitySeekBar.updateSeekBarValue(0f, 1f, 0f);
        // Both bars share seekBarListener; the delegate tells them apart by the JBSeekBar passed
        // back, which getOpacitySeekBar and getShadowSeekBar expose.
        opacitySeekBar.setOnEventListener(seekBarListener);
        seekBarLayout.addView(opacitySeekBar);

        // 그림자 seekbar
        shadowSeekBar = new JBSeekBar(context, 0f, 1f, 0f);
        shadowSeekBar.setLayoutParams(barParams);
        shadowSeekBar.setThumb(thumbShadowDrawable);
        shadowSeekBar.setThumbOffset(thumbSize / 7);
        shadowSeekBar.setProgressDrawable(progressOnDrawable, progressOffDrawable);
        shadowSeekBar.setPadding(seekBarSpacing, 0, 0, 0);
        shadowSeekBar.updateSeekBarValue(0f, 1f, 0f);
        shadowSeekBar.setOnEventListener(seekBarListener);
        seekBarLayout.addView(shadowSeekBar);

        // background view
        controlBackgroundImageView = new ImageView(context);
        controlBackgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        controlBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        controlBackgroundImageView.setOnTouchListener(controlBackgroundImageViewListener);
        // Index 0 puts the background beneath bottomLayout, which is added last, so the panel
        // draws on top and gets touches first.
        addView(controlBackgroundImageView, 0);

        // 하단 팔레트 사이 line
        ViewGroup.LayoutParams barLineParams= new ViewGroup.LayoutParams(-1, lineHeight);
        barLineView = new View(context);
        barLineView.setLayoutParams(barLineParams);
        barLineView.setBackgroundColor(0xFF2B2B2B);

        // 색상 팔레트 관련 bar ----------------------------------------------------------
        LinearLayout.LayoutParams barsParams = new LinearLayout.LayoutParams(-1, paletteLayoutHeight);
        LinearLayout barsLayout = new LinearLayout(context);
        barsLayout.setLayoutParams(barsParams);
        barsLayout.setClipChildren(false);

        // chip, 드래그, 컬러 가져오는 팔레트
        int overlapMargin = (JBDevice.getDisplaySize().getShortLength() - (paletteBarSideMargin * 2 + paletteBarWidth)) / 2;

        LinearLayout.LayoutParams turnOnRedColorParams = new LinearLayout.LayoutParams(paletteBarWidth, paletteBarHeight);
        turnOnRedColorParams.setMargins(paletteBarSideMargin + overlapMargin,0, paletteBarSideMargin + overlapMargin,0);
        turnOnRedColorParams.gravity = Gravity.CENTER_VERTICAL;
        colorSpoidView = new ColorSpoidView(context, true);
        colorSpoidView.setLayoutParams(turnOnRedColorParams);

        // colorSpoidView 이미지 ------------------------------------------------------------------------
        BitmapDrawable drawable = (BitmapDrawable) JBResource.getDrawable("text_color_palette_bar");
        Rect drawBound = drawable.getBounds();
        // The palette image is upscaled to the bar size only when its drawable bounds are narrower
        // than the bar; otherwise its bitmap is used at its own size.
        if (drawBound.width() < paletteBarWidth) {
            Bitmap bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), paletteBarWidth, paletteBarHeight, true);
            colorSpoidView.setImageBitmap(bitmap);
        } else {
            colorSpoidView.setImageBitmap(drawable.getBitmap());
        }
        colorSpoidView.setOnTouchListener(spoidListener);
        barsLayout.addView(colorSpoidView);
        //--------------------------------------------------------------------------------------------

        stickerSpoidIndicator = new ColorSpoidView_Indicator(context, false);
        barsLayout.addView(stickerSpoidIndicator);

        // bottemLayout : 하단 팔레트 시크바
        ViewGroup.LayoutParams bottemLayoutParams = new ViewGroup.LayoutParams(-1, -2);
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(bottemLayoutParams);
        bottomLayout.setBackgroundColor(0xFF1A1A1A);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);

        // 하단 영역의 터치가 배경으로 전달되지 않도록 클릭을 소비
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Children stack top to bottom: seek bar row, divider line, palette row.
        bottomLayout.addView(seekBarLayout);
        bottomLayout.addView(barLineView);
        bottomLayout.addView(barsLayout);

        addView(bottomLayout);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The background is measured to the whole display, short side by long side, exactly,
        // whatever size the parent offers.
        controlBackgroundImageView.measure(MeasureSpec.makeMeasureSpec(JBDevice.getDisplaySize().getShortLength(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(JBDevice.getDisplaySize().getLongLength(), MeasureSpec.EXACTLY));
        // The panel width is forced to the display's short side.
        bottomLayout.measure(MeasureSpec.makeMeasureSpec(JBDevice.getDisplaySize().getShortLength(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.AT_MOST));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        controlBackgroundImageView.layout(0, 0, controlBackgroundImageView.getMeasuredWidth(),
                controlBackgroundImageView.getMeasuredHeight());
        // The panel's bottom sits at the display's long length and its top is that minus its
        // measured height, e.g. 1920 - 400 = 1520.
        bottomLayout.layout(0, JBDevice.getDisplaySize().getLongLength() - bottomLayout.getMeasuredHeight(),
                bottomLayout.getMeasuredWidth(), JBDevice.getDisplaySize().getLongLength());
    }

    public JBSeekBar getOpacitySeekBar() {
        return opacitySeekBar;
    }

    public JBSeekBar getShadowSeekBar() {
        return shadowSeekBar;
    }

    public ImageView getControlBackgroundImageView() {
        return controlBackgroundImageView;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    // 이미지 터치 리스너
    private View.OnTouchListener controlBackgroundImageViewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Only the release reports a close, so a drag across the background ends in a
                // single close call.
                case MotionEvent.ACTION_UP:
                    delegate.stickerColorControlClosed(StickerColorControl.this);
                    break;
            }
            // Returning true for every action keeps this view as the touch target after
            // ACTION_DOWN, which is what lets it receive the ACTION_UP.
            return true;
        }
    };

    private View.OnTouchListener spoidListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // colorSpoidView handles the event first; the indicator is then placed from it and the
            // color read from it, so both reflect the current touch.
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    colorSpoidView.onTouchEventAction(event);
                    stickerSpoidIndicator.setIndicatorPosition(colorSpoidView);
                    // The indicator's touch flag is raised on ACTION_DOWN and dropped on
                    // ACTION_UP; ACTION_MOVE leaves it set.
                    stickerSpoidIndicator.toggleTouchFlag(true);

                    delegate.simpleColorPickerChanged(StickerColorControl.this, colorSpoidView.getSelectedColor());
                    break;

                case MotionEvent.ACTION_MOVE:
                    colorSpoidView.onTouchEventAction(event);
                    stickerSpoidIndicator.setIndicatorPosition(colorSpoidView);

                    delegate.simpleColorPickerChanged(StickerColorControl.this, colorSpoidView.getSelectedColor());
                    break;

                // Release reports no color; the last one sent came from DOWN or MOVE.
                case MotionEvent.ACTION_UP:
                    stickerSpoidIndicator.toggleTouchFlag(false);
                    break;
            }
            return true;
        }
    };

    JBSeekBar.OnEventListener seekBarListener = new JBSeekBar.OnEventListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
            // The cast holds for the two bars in this file, the only ones this listener is
            // registered on here.
            delegate.onStopTrackingTouch(StickerColorControl.this, (JBSeekBar) seekBar, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float val, int progress, boolean fromUser) {
            delegate.onProgressChanged(StickerColorControl.this, (JBSeekBar) seekBar, val, progress, fromUser);
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            delegate.onSeekBarReset(StickerColorControl.this, (JBSeekBar) seekBar);
        }
    };

    public void setDelegate(RKStickerColorControlDelegate delegate) {
        this.delegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {

        controlBackgroundImageView.setImageBitmap(bitmap);
    }

    /**
     * Maps a 0-255 value onto the bar's 0-1 range, e.g. 255 gives 1.0 and 128 about 0.502.
     */
    public void setOpacitySeekBarValue(float color) {
        opacitySeekBar.setValue(color / 255f);
    }
        /**
         * Same 0-255 to 0-1 mapping as the opacity bar.
         */
        public void setShadowSeekBarValue(float color) {
        shadowSeekBar.setValue(color / 255f);
    }

    /**
     * Read directly by every forwarding listener above; stays null until setDelegate is called.
     */
    public RKStickerColorControlDelegate delegate;

    // interface --------------------------------------------------------------------------------------------------
    public interface RKStickerColorControlDelegate {
        void onProgressChanged(StickerColorControl stickerColorControl, JBSeekBar seekBar, float val, int progress, boolean fromUser);
        void onStopTrackingTouch(StickerColorControl stickerColorControl, JBSeekBar seekBar, boolean fromUser);
        void onStartTrackingTouch(StickerColorControl stickerColorControl, JBSeekBar seekBar);
        void onSeekBarReset(StickerColorControl stickerColorControl, JBSeekBar seekBar);

        /**
         * selectedColor is the int returned by colorSpoidView.getSelectedColor after the touch was
         * applied.
         */
        void simpleColorPickerChanged(StickerColorControl stickerColorControl, int selectedColor);
        /**
         * Sent on each ACTION_UP over the background image.
         */
        void stickerColorControlClosed(StickerColorControl stickerColorControl);
    }
    // interface --------------------------------------------------------------------------------------------------
}
