/*
 * Renders editable multi-line text as a decoration item and, in custom (editing) mode, lets touch
 * move a caret or a selection across its characters, scroll the text vertically and fling it.
 * TextLineManager supplies per-line bounds, per-character rects and character numbers, and
 * getAlignX adds each line's horizontal offset. setRectBounds sizes the item and getCenterPosition
 * places it through dragRectTo, while createTextBitmapResource caches the rendered glyphs in a
 * bitmap that onDraw paints under scale, rotate and translate transforms. In edit mode, touches
 * pass through onTouchAction, GestureEditListener and onScrollAction, which map points into item
 * space, resolve characters into cursorStartInfo and cursorStopInfo, and report them to
 * delegateListener both as character numbers and, via setCursorPosition, as screen rects. The
 * static TextMenuManager.textTabMenu decides whether touches edit the cursor, and most style
 * setters do nothing while isDecoAnimationWorking is set.
 */
package com.minovo.nicecam.deco.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.minovo.nicecam.R;
import com.minovo.nicecam.deco.DecoItem;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.util.old.Size;

import java.util.ArrayList;

/**
 * Also serves as its own DecoInfo. Position, scale and rotation come from the base fields (transX,
 * transY, itemScale, itemRotation); this class keeps the text-specific rects, the cursor state and
 * the scrolling state.
 */
public class TextDecoView extends DecoItem implements DecoItem.DecoInfo {

    /**
     * Declaration order matters: toggleTextAlign steps through values() by ordinal, giving LEFT,
     * CENTER, RIGHT and back to LEFT.
     */
    public enum TEXT_ALIGN {
        LEFT, CENTER, RIGHT;

        /**
         * Maps each constant to a fixed label string. Every one of the three constants has a
         * branch, so the null initial value is never returned.
         */
        public String asFlurryValueString() {
            String retval = null;

            if (this == LEFT) {
                retval = "AlignLeft";
            } else if (this == CENTER) {
                retval = "AlignCenter";
            } else if (this == RIGHT) {
                retval = "AlignRight";
            }

            return retval;
        }
    }

    /**
     * Upper bound on the custom-mode scale, set in setDefaultValues as 9% of the view width
     * divided by the text size. For example, a 1080-px view with text size 40 gives 1080 × 0.09 /
     * 40 = 2.43. clampingCustomScale applies it only to the width ratio and only in custom mode.
     */
    private float DEFAULT_MAX_SCALE_SIZE;
    /**
     * Step values stored in autoScrollMessage.arg1; each autoScrollRunnable pass adds the step to
     * transY, so UP shifts the text 5 px down the screen and DOWN shifts it 5 px up.
     */
    private final int AUTO_SCROLL_DOWN = -5;
    private final int AUTO_SCROLL_UP = 5;
    /**
     * Clamp range for transY while scrolling, recomputed by getCenterPosition in custom mode.
     * isScrollableArea treats TOP as the lowest allowed value and BOT as the highest.
     */
    private float SCROLL_TO_TOP_LIMIT;
    private float SCROLL_TO_BOT_LIMIT;

    /**
     * Extra vertical offset that is nonzero only while setActionBarHeight finds the scaled text
     * taller than the scroll band minus the bar but shorter than the whole band.
     */
    private float actionBarHeight = 0;
    /**
     * True for an item created through the add flow, which also starts it in custom mode;
     * prepareAddNewItem clears it the first time custom mode is left, and clones always get false.
     */
    private boolean addItemMode = false;

    private TEXT_ALIGN align = TEXT_ALIGN.CENTER;

    private GestureDetector mGestureEditDetector;
    private GestureEditListener mGestureEditListener;

    public TextLineManager textLineManager;

    /**
     * Runs on the main looper, so autoScrollRunnable can touch the view and the scroller directly.
     */
    public Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Each pass adds the current step to transY and asks isScrollableArea, which already moves the
     * item to the clamped position. While inside the limits it redraws and reposts itself with no
     * delay, giving one step per looper pass. At a limit it turns auto-scroll off.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            float ty = transY + autoScrollMessage.arg1;
            if (isScrollableArea(itemRect.centerX(), ty)) {
                scroller.startScroll((int) transX, (int) transY, 0, (int) -ty, 0);

                invalidate();
                autoScrollHandler.post(autoScrollRunnable);
            } else {
                toggleAutoScroll(false, 0);
            }
        }
    };

    /**
     * Serves only as a holder for the step in arg1; it is null whenever auto-scroll is off, which
     * checkCursorAutoScrollPosition reads as step 0.
     */
    public Message autoScrollMessage;

    /**
     * Horizontal offset taken from the grabbed cursor at ACTION_DOWN and added to every later
     * touch X in onScrollAction, so the handle keeps its position relative to the finger.
     */
    private float cursorDistance = 0f;
    /**
     * Records which handle the current gesture grabbed; NONE makes onScrollAction give up on
     * cursor dragging.
     */
    private TextCursorInfo.TEXT_CURSOR_INDEX cursorIndex = TextCursorInfo.TEXT_CURSOR_INDEX.NONE;
    /**
     * Caret or selection ends, held in item coordinates. In single (caret) mode the stop cursor is
     * kept as a copy of the start cursor.
     */
    public TextCursorInfo cursorStartInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.START);
    public TextCursorInfo cursorStopInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.STOP);
    private Paint cursorPaint;

    /**
     * Screen height minus keyboard height. It is written only in the custom-mode branch of
     * getCenterPosition and stays 0 until then, and getTextScrollBounds builds its band from it.
     */
    private float editAreaHeight = 0;

    /**
     * True while editing shows a caret; false while a range is selected, which enables
     * drawCursorArea and start/stop reordering.
     */
    public boolean isCursorSingleMode = true;
    /**
     * Set at ACTION_DOWN when a handle is hit. It sends move events to cursor dragging instead of
     * text scrolling and blocks fling and long press.
     */
    public boolean isCursorTouch = false;
    /**
     * Lets a tap that lands on a handle collapse the selection to a caret at the existing
     * positions instead of moving the caret to the tap.
     */
    public boolean isCursorTouchForSingleTap = false;

    /**
     * While true, onDraw advances the scroller through checkFlingEvent once per frame.
     */
    public boolean isFling = false;

    /**
     * Remembers that the action-bar offset was applied, so a later call with 0 lays the item out
     * again once.
     */
    private boolean isSetActionBarModeFlag = false;
    /**
     * Set once GestureDetector reports a scroll. onTouchAction then stops applying its own
     * ACTION_MOVE deltas, so the same motion is not scrolled twice; it is cleared at ACTION_UP.
     */
    public boolean isSingleTapConfirmed = false;

    public Scroller scroller = null;

    /**
     * Rect of the character last resolved by setCursorInfo, in item space with the line's
     * alignment applied. onScrollAction uses its vertical centre to aim drag points at the
     * character row.
     */
    private RectF selectedCharBounds = new RectF();
    private Paint selectedCharPaint = new Paint();

    /**
     * Line index and index within that line of the last resolved character; both are -1 when
     * dragTouchedCursor finds no lines.
     */
    private int selectedLinePosition = -1;
    private int selectedPosition = -1;

    /**
     * Smaller of the width and height fit ratios, taken in custom mode; prepareAddNewItem uses it
     * to size the item when it leaves custom mode.
     */
    private float tempItemScale = 1F;
    /**
     * Raw screen coordinates of the previous touch event, used to turn ACTION_MOVE positions into
     * per-event deltas.
     */
    private float touchDistanceX = 0F;

    private float touchDistanceY = 0F;

    public TextDecoView(Context context) {
        super(context, DECO_TYPE.TEXT);
    }

    /**
     * An item created in add mode also starts in custom mode, so the editing UI is active right
     * away.
     */
    public TextDecoView(Context context, boolean addItemMode) {
        super(context, DECO_TYPE.TEXT);
        this.addItemMode = addItemMode;
        this.isCustomMode = addItemMode;
    }

    public boolean isAddItemMode() {
        return addItemMode;
    }

    /**
     * Applies the bar offset only in a narrow band. For example, with a scroll band 1000 px tall
     * and a 120-px bar, text 950 px tall (between 880 and 1000) takes the offset; text 800 px tall
     * fits without it and text 1050 px tall scrolls anyway. Outside the band the offset becomes 0,
     * and a relayout happens only when a previously applied offset is being cleared with 0.
     */
    public void setActionBarHeight(float actionBarHeight) {
        RectF trb = getTextScrollBounds();
        float ch = itemRect.height() * itemScale;
        if (ch > (trb.height() - actionBarHeight) && ch < trb.height()) {
            this.actionBarHeight = actionBarHeight;
            isSetActionBarModeFlag = true;
            setRectBounds();
            createTextBitmapResource();
        } else {
            this.actionBarHeight = 0;
            if (isSetActionBarModeFlag && actionBarHeight == 0) {
                isSetActionBarModeFlag = false;
                setRectBounds();
                createTextBitmapResource();
            }
        }
    }

    /**
     * The trailing true passed to GestureDetector asks it to ignore multitouch, so pinches are not
     * read as edit gestures.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        textLineManager = new TextLineManager();
        this.mGestureEditListener = new GestureEditListener();
        this.mGestureEditDetector = new GestureDetector(context, this.mGestureEditListener, null, true);
    }

    /**
     * Must run after init, because it reads textLineManager.getTextSize. It replaces
     * defaultItemRect, itemRect and lineRect with empty rects and creates the scroller; until then
     * scroller is null, which addTextItem and ACTION_DOWN guard against.
     */
    @Override
    public void setDefaultValues(RectF view_bounds, RectF area_bounds) {
        super.setDefaultValues(view_bounds, area_bounds);
        DEFAULT_MAX_SCALE_SIZE = view_bounds.width() * 0.09F / textLineManager.getTextSize();

        defaultItemRect = new RectF();
        itemRect = new RectF();
        lineRect = new RectF();

        selectedCharPaint = new Paint();
        selectedCharPaint.setColor(Color.WHITE);
        selectedCharPaint.setStyle(Paint.Style.STROKE);
        selectedCharPaint.setStrokeWidth(5f);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.CYAN);
        cursorPaint.setAlpha(80);

        this.scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /**
     * Builds a second view on the application context and copies geometry, alignment, text layout
     * state, the centre snapshot and the scroll limits. Cursor, fling and action-bar state start
     * fresh. The clone is never in add-item mode and is marked as set, so onDraw paints it at
     * once.
     */
    @Override
    public TextDecoView clone() {
        Context context = getContext().getApplicationContext();
        TextDecoView cloned = new TextDecoView(context);
        cloned.setDefaultValues(this.viewRect, this.pictureRect);

        cloned.addItemMode = false;

        cloned.delegateListener = this.delegateListener;
        cloned.setTag(this.getTag());

        cloned.transX = this.transX;
        cloned.transY = this.transY;
        cloned.itemRect = new RectF(this.itemRect);
        cloned.itemScale = this.itemScale;
        cloned.setRotate(this.itemRotation);
        cloned.defaultItemRect = new RectF(this.defaultItemRect);
        cloned.lineRect = new RectF(this.lineRect);

        cloned.align = this.align;
        cloned.textLineManager.set(this.textLineManager);

        cloned.centerPosition_tempItemRect = new RectF(this.centerPosition_tempItemRect);
        cloned.centerPosition_tempItemScale = this.centerPosition_tempItemScale;
        cloned.centerPosition_tempItemRotate = this.centerPosition_tempItemRotate;

        cloned.SCROLL_TO_TOP_LIMIT = this.SCROLL_TO_TOP_LIMIT;
        cloned.SCROLL_TO_BOT_LIMIT = this.SCROLL_TO_BOT_LIMIT;

        // Copies the pixels into a new mutable ARGB_8888 bitmap so the two views do not share one
        // bitmap; the drawable keeps the source bounds and gets the source opacity just below.
        if (this.bitmap != null) {
            Resources res = context.getResources();
            cloned.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            cloned.resDrawable = new BitmapDrawable(res, cloned.bitmap);
            cloned.resDrawable.setBounds(resDrawable.getBounds());
        }

        int opacity = textLineManager.getTextOpacity();
        if (cloned.resDrawable != null) {
            cloned.resDrawable.setAlpha(opacity);
        }

        Log.e("test", "opacity : " + opacity);

        Log.e("test", getTag() + " // Clone itemRect : " + cloned.itemRect.toShortString());

        // The trash hit area is copied as a new Rect, so changes to one view's area do not reach
        // the other.
        cloned.trashRect = new android.graphics.Rect(this.trashRect);

        cloned.isViewSet = true;
        return cloned;
    }

    /**
     * Reflows the text and recomputes the rects, but does not rebuild the bitmap; refreshTextItem
     * follows this with createTextBitmapResource.
     */
    private void setStringValueToLineManager(String sv) {
        this.textLineManager.setStringValue(sv);
        setRectBounds();
    }

    /**
     * Stops any fling first so the scroller does not keep moving the item after the reflow. Both
     * cursors get the new total character count, and the view is marked as set so onDraw draws it.
     * The bitmap is not rebuilt here.
     */
    @Override
    public void addTextItem(String text) {
        if (scroller != null && !scroller.isFinished()) {
            isFling = false;
            scroller.forceFinished(true);
        }

        this.cursorStartInfo.setTotalStringCount(text.length());
        this.cursorStopInfo.setTotalStringCount(text.length());

        setStringValueToLineManager(text);
        if (this.isViewSet == false) {
            this.isViewSet = true;
        }
    }

    /**
     * Text items take no sticker, so this is a no-op.
     */
    @Override
    public void addStickerItem(int position_X, int position_Y) {}

    /**
     * Discards the old bitmap and renders every line character by character at its laid-out rect,
     * shifted by getAlignX. Each line gets up to three passes, shadow then stroke then fill, so
     * the fill ends on top. The baseline is the character rect's bottom minus the line's draw
     * offset. With no lines, no new bitmap is made and resDrawable is left as it was.
     */
    public void createTextBitmapResource() {
        removeBitmap();

        int l = textLineManager.getLineCount();

        if (l > 0) {
            int t_width = (int) itemRect.width();
            int t_height = (int) itemRect.height();
            float scale = 1F;

            // Small text areas are rendered at double resolution
            if (t_width * t_height < 70000) {
                // Example: a 300×200 item (60000 px²) gets a 600×400 bitmap whose canvas is scaled
                // by 2, so drawing stays in item units. A 400×200 item (80000 px²) stays at 1×. In
                // both cases the drawable bounds are the unscaled item size.
                scale = 2F;
            } else {
                scale = 1F;
            }

            bitmap = Bitmap.createBitmap((int) (t_width * scale), (int) (t_height * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (scale != 1F) {
                canvas.scale(scale, scale, 0F, 0F);
            }

            // The save/restore pair keeps the scale set above in effect for all passes.
            canvas.save();

            boolean is_shadow = textLineManager.isShadow();
            boolean is_shadow_soft = textLineManager.isShadowSoft();
            boolean is_stroke = textLineManager.isStroke();

            Paint p = textLineManager.getTextPaint();
            Paint page = textLineManager.getTextStrokePaint();

            for (int i = 0; i < l; i++) {
                float align_x = getAlignX(i);
                String tls = textLineManager.getTextLineStringAt(i);

                // Empty line strings are skipped; such lines only take vertical space in the
                // layout.
                if (!tls.isEmpty()) {
                    char[] tlc = tls.toCharArray();
                    ArrayList<RectF> tlrl = textLineManager.getCharBoundsListAt(i);
                    float draw_y_offset = textLineManager.getTextDrawOffsetYAt(i);

                    // The shadow is each glyph redrawn with both x and y shifted by the shadow
                    // distance, using the soft or the solid shadow paint.
                    if (is_shadow) {
                        Paint shadow_paint = null;
                        if (is_shadow_soft) {
                            shadow_paint = textLineManager.getTextShadowSoftPaint();
                        } else {
                            shadow_paint = textLineManager.getTextShadowSolidPaint();
                        }

                        for (int j = 0; j < tlrl.size(); j++) {
                            RectF crf = new RectF(tlrl.get(j));
                            crf.offset(align_x, 0F);

                            float shadowDistance = textLineManager.getTextShadowDistance();
                            float pny = crf.bottom - draw_y_offset + shadowDistance;
                            float pnx = crf.left + shadowDistance;
                            // Draws exactly one character, index j of the line string. This relies
                            // on position j of the character-rect list matching character j of the
                            // line string.
                            canvas.drawText(tlc, j, 1, pnx, pny, shadow_paint);
                        }
                    }

                    // The stroke pass comes before the fill pass, so the fill covers the inner
                    // side of the outline.
                    if (is_stroke) {
                        for (int j = 0; j < tlrl.size(); j++) {
                            RectF crf = new RectF(tlrl.get(j));
                            crf.offset(align_x, 0F);

                            canvas.drawText(tlc, j, 1, crf.left, crf.bottom - draw_y_offset, page);
                        }
                    }

                    for (int j = 0; j < tlrl.size(); j++) {
                        RectF crf = new RectF(tlrl.get(j));
                        crf.offset(align_x, 0F);
                        canvas.drawText(tlc, j, 1, crf.left, crf.bottom - draw_y_offset, p);
                    }
                }
            }

            canvas.restore();
        }

        // Bounds are defaultItemRect, the unscaled text box at the origin. onDraw's canvas
        // transforms move and scale it, so the drawable itself never carries the position.
        if (this.bitmap != null) {
            this.resDrawable = new BitmapDrawable(getResources(), this.bitmap);
            this.resDrawable.setBounds((int) defaultItemRect.left, (int) defaultItemRect.top, (int) defaultItemRect.right, (int) defaultItemRect.bottom);
            this.resDrawable.setAlpha(textLineManager.getTextOpacity());
        }
    }

    /**
     * Sizes the item from the text's total bounds. In custom mode itemScale becomes the width fit
     * ratio (capped by DEFAULT_MAX_SCALE_SIZE) and tempItemScale the smaller ratio. Outside custom
     * mode itemScale only shrinks when the text no longer fits the picture. For example, with a
     * 1000×800 picture and 500×100 text the ratios are 900/500 = 1.8 and 720/100 = 7.2.
     */
    private void setRectBounds() {
        RectF rtb = textLineManager.getTextTotalBounds();
        float w = rtb.width();
        float h = rtb.height();

        Size<Float> textSize = getTextCustomModeScaleRatio();

        if (isCustomMode) {
            itemScale = textSize.width;
            tempItemScale = Math.min(textSize.width, textSize.height);
        } else {
            float tempScale = Math.min(textSize.width, textSize.height);
            if (tempScale < this.itemScale) {
                this.itemScale = tempScale;
            }
        }

        // Both rects are reset to the text size at the origin; placement comes only from
        // setCenterPosition at the end.
        defaultItemRect.set(0F, 0F, w, h);
        itemRect.set(0F, 0F, w, h);

        float tc_width = (this.itemScale * w) / 2F;
        float tc_height = (this.itemScale * h) / 2F;

        // In custom mode the guide rect is sized by the saved centre scale instead of the live
        // itemScale.
        if (isCustomMode) {
            tc_width = (this.centerPosition_tempItemScale * w) / 2F;
            tc_height = (this.centerPosition_tempItemScale * h) / 2F;
        }

        lineRect.set(itemRect.centerX() - tc_width, itemRect.centerY() - tc_height, itemRect.centerX() + tc_width, itemRect.centerY() + tc_height);

        setCenterPosition();
    }

    private Size<Float> getTextCustomModeScaleRatio() {
        RectF rtb = this.textLineManager.getTextTotalBounds();

        // Width ratio is 90% of the picture width over the text width, capped in custom mode; the
        // height ratio is never capped. Text bounds of zero width make the float division give
        // Infinity, which is capped only in custom mode.
        return new Size<Float>(clampingCustomScale((this.pictureRect.width() * 0.9F) / rtb.width()),
                (this.pictureRect.height() * 0.9F) / rtb.height());
    }

    /**
     * Clears the four drag and translation fields before dragRectTo, so the move starts from
     * zeroed gesture state.
     */
    private void setCenterPosition() {
        PointF cp = getCenterPosition();

        dragStartDistanceX = 0F;
        dragStartDistanceY = 0F;
        transDistanceX = 0F;
        transDistanceY = 0F;

        dragRectTo(cp.x, cp.y);
    }

    /**
     * Custom mode centres the item on the screen width. If the scaled text fits the scroll band,
     * it is centred vertically in the area above the keyboard and the scroll limits are set.
     * Otherwise the limits are set and transY is chosen to keep the stop cursor in view. Outside
     * custom mode the item is centred on the picture.
     */
    private PointF getCenterPosition() {
        PointF centerPosition = new PointF();
        if (isCustomMode) {
            // editAreaHeight must be updated before getTextScrollBounds is called a few lines
            // below, since the band is derived from it.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            float vw = dm.widthPixels;
            editAreaHeight = dm.heightPixels - KeyboardManager.getKeyboardHeight();

            centerPosition.x = (vw / 2F) - (itemRect.width() / 2);

            RectF tr = getTextScrollBounds();
            Size<Float> textSize = getTextCustomModeScaleRatio();
            // Uses the width ratio because that is the itemScale setRectBounds assigns in custom
            // mode.
            float th = itemRect.height() * textSize.width;
            if (th < tr.height()) {
                SCROLL_TO_TOP_LIMIT = tr.bottom - (th / 2F) - defaultItemRect.centerY() - cursorStopInfo.getSelectedItemBounds().height();
                // Only in the fitting case is the action-bar offset added to the lower limit and
                // to the centred position.
                SCROLL_TO_BOT_LIMIT = tr.top + (th / 2F) - defaultItemRect.centerY() + actionBarHeight;
                centerPosition.y = (editAreaHeight / 2F) - (itemRect.height() / 2F) - tr.top + actionBarHeight;

            } else {
                RectF stopCursorRect = cursorStopInfo.getSelectedItemBounds();

                SCROLL_TO_TOP_LIMIT = tr.bottom - (th / 2F) - defaultItemRect.centerY() - stopCursorRect.height();
                SCROLL_TO_BOT_LIMIT = tr.top + (th / 2F) - defaultItemRect.centerY();

                // Equals SCROLL_TO_TOP_LIMIT plus the scaled distance from the stop cursor's
                // bottom to the item's bottom, i.e. the offset at which the stop cursor sits at
                // the lower edge of the band.
                float SCROLL_TO_STOP_CURSOR = tr.bottom - (th / 2F) - defaultItemRect.centerY() + (itemRect.height() - stopCursorRect.bottom) * textSize.width - stopCursorRect.height();
                float SCROLL_TO_START_CURSOR = (tr.top + (th / 2F) - defaultItemRect.centerY()) - (th / 2F) + (stopCursorRect.top * textSize.width);
                float SCROLL_OFFSET_TO_START_CURSOR = transY - (tr.top + (th / 2F) - defaultItemRect.centerY());

                // Kept at 0, so the comparison below reads transY directly.
                int scrollOffsetY = 0;

                // When the text has moved past the stop-cursor offset, it jumps to that offset, or
                // to the top limit when the cursor is on the last line.
                if (transY + scrollOffsetY > SCROLL_TO_STOP_CURSOR) {
                    if (cursorStopInfo.getCursorLineIndex() == (textLineManager.getLineCount() - 1)) {
                        centerPosition.y = SCROLL_TO_TOP_LIMIT;
                    } else {
                        centerPosition.y = SCROLL_TO_STOP_CURSOR;
                    }
                } else if ((tr.top + (th / 2F) - defaultItemRect.centerY()) - (th / 2F) - SCROLL_TO_START_CURSOR > SCROLL_OFFSET_TO_START_CURSOR) {
                    centerPosition.y = (tr.top + (th / 2F) - defaultItemRect.centerY()) - stopCursorRect.top * textSize.width;
                } else {
                    if (cursorStopInfo.getCursorLineIndex() == (textLineManager.getLineCount() - 1)) {
                        centerPosition.y = SCROLL_TO_TOP_LIMIT;
                    } else {
                        centerPosition.y = transY;
                    }
                }
            }
        } else {
            centerPosition.x = this.pictureRect.centerX() - itemRect.width() / 2;
            centerPosition.y = this.pictureRect.centerY() - itemRect.height() / 2;
        }

        return centerPosition;
    }

    /**
     * Caps only in custom mode; outside it any ratio passes unchanged.
     */
    private float clampingCustomScale(float scale) {
        if (isCustomMode && scale > DEFAULT_MAX_SCALE_SIZE) {
            return DEFAULT_MAX_SCALE_SIZE;
        } else {
            return scale;
        }
    }

    /**
     * Outside custom mode the base class handles the touch. In custom mode the raw events feed
     * cursor hit-testing and manual scrolling while the keyboard tab is active. Every event then
     * reaches the edit gesture detector, and the event is always consumed.
     */
    @Override
    public boolean onTouchAction(MotionEvent event) {
        if (!isCustomMode) {
            return super.onTouchAction(event);
        }

        if (TextMenuManager.textTabMenu == TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops a running fling so the finger takes hold of the text where
                    // it is.
                    if (scroller != null && !scroller.isFinished()) {
                        isFling = false;
                        scroller.forceFinished(true);
                    }

                    // The handle hit-test has to run before a move is processed, because it sets
                    // isCursorTouch, cursorIndex and the grab offsets.
                    checkTouchedCursor(event.getRawX(), event.getRawY());

                    touchDistanceX = event.getRawX();
                    touchDistanceY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // In selection mode a start handle dragged past the stop handle is swapped
                    // back and reported as a range (false).
                    if (isCursorSingleMode == false) {
                        if (cursorStartInfo.getCursorRealNumber() > cursorStopInfo.getCursorRealNumber()) {
                            swapCursorInfo();

                            this.delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), false);
                            invalidate();
                        }
                    }

                    // Lifting the finger always stops edge auto-scroll.
                    toggleAutoScroll(false, 0);

                    isCursorTouch = false;
                    isSingleTapConfirmed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is previous minus current, the same sign as GestureDetector's
                    // distances. For example, a finger moving from y 500 to 480 gives distanceY
                    // 20, and onScrollAction targets transY − 20.
                    if (!isSingleTapConfirmed) {
                        float distanceX = touchDistanceX - event.getRawX();
                        float distanceY = touchDistanceY - event.getRawY();

                        onScrollAction(event.getRawX(), event.getRawY(), distanceX, distanceY);

                        touchDistanceX = event.getRawX();
                        touchDistanceY = event.getRawY();
                    }
                    break;
            }
        }
        // The detector sees every event, even outside the keyboard tab, so taps, long presses,
        // scrolls and flings still arrive.
        this.mGestureEditDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Maps the raw touch into item coordinates through mappingPoint (pivot at the translated item
     * centre, inverse scale, item rotation, negated translation) and tests it against both
     * cursors' handle bounds. The start handle wins when both contain the point. It records the
     * offset of the touch from the handle centre and the handle's cursor distance for dragging.
     */
    private void checkTouchedCursor(float touched_X, float touched_Y) {
        isCursorTouchForSingleTap = false;

        PointF tp = mappingPoint(touched_X, touched_Y, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY, 1.0F / itemScale, itemRotation, -transX, -transY);

        RectF startCursorRect = null;
        RectF stopCursorRect = null;

        if (isCursorSingleMode) {
            startCursorRect = new RectF(cursorStartInfo.getCursorBounds(true));
            stopCursorRect = new RectF(cursorStopInfo.getCursorBounds(true));
        } else {
            startCursorRect = new RectF(cursorStartInfo.getCursorBounds(false));
            stopCursorRect = new RectF(cursorStopInfo.getCursorBounds(false));
        }

        if (startCursorRect.contains(tp.x, tp.y)) {
            isCursorTouch = true;
            isCursorTouchForSingleTap = true;

            cursorIndex = cursorStartInfo.getCursorIndex();

            dragStartDistanceX = tp.x - startCursorRect.centerX();
            dragStartDistanceY = tp.y - startCursorRect.centerY();

            cursorDistance = cursorStartInfo.getCursorDistance(isCursorSingleMode);
        } else if (stopCursorRect.contains(tp.x, tp.y)) {
            isCursorTouch = true;
            isCursorTouchForSingleTap = true;

            cursorIndex = cursorStopInfo.getCursorIndex();

            dragStartDistanceX = tp.x - stopCursorRect.centerX();
            dragStartDistanceY = tp.y - stopCursorRect.centerY();

            cursorDistance = cursorStopInfo.getCursorDistance(isCursorSingleMode);
        } else {
            isCursorTouch = false;
            cursorIndex = TextCursorInfo.TEXT_CURSOR_INDEX.NONE;

            dragStartDistanceX = 0F;
            dragStartDistanceY = 0F;

            cursorDistance = 0F;
        }
    }

    @Override
    public void translate(float distance_X, float distance_Y) {
        if (this.isTouchedRect) {
            dragRectTo(distance_X, distance_Y);
        } else {
            if (!this.isTouchedRect && this.selectedEdge != null) {
                if (this.selectedEdge == DecoItem.EDGE_POSITION.RT) {
                    setScaleWithRotate(distance_X, distance_Y, lineRect.centerX(), lineRect.centerY());
                }
            }
        }
    }

    @Override
    public void dragRectTo(float position_X, float position_Y) {
        super.dragRectTo(position_X, position_Y);
        lineRect.offset(this.defaultItemRect.centerX(), this.defaultItemRect.centerY());

        if (TextMenuManager.textTabMenu == TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {
            setCursorPosition(false);
        }

        invalidate();
    }

    @Override
    public boolean checkTouchObject(float position_X, float position_Y) {
        PointF tp = mappingPoint(position_X, position_Y, lineRect.centerX(), lineRect.centerY(), 1.0F, itemRotation, 0F, 0F);

        float lr_left = lineRect.left;
        float lr_top = lineRect.top;
        float lr_right = lineRect.right;
        float lr_bottom = lineRect.bottom;
        float lr_center_x = lineRect.centerX();
        float lr_center_y = lineRect.centerY();

        // Corner-handle square around the right-top corner, and the whole guide rect for body
        // drags.
        float[] lrp = new float[] { lr_left, lr_top, lr_right, lr_bottom, lr_center_x, lr_center_y };

        // float[] 00:left 01:top 02:right 03:bottom 04:centerX 05:centerY
        RectF rt_s_r = new RectF(lrp[2] - EDGE_TOUCH_BOUND, lrp[1] - EDGE_TOUCH_BOUND, (int) (lrp[2] + EDGE_TOUCH_BOUND), (int) (lrp[1] + EDGE_TOUCH_BOUND));
        RectF lrr_s_r = new RectF(lrp[0], lrp[1], lrp[2], lrp[3]);

        this.selectedEdge = null;

        if (rt_s_r.contains(tp.x, tp.y)) {
            this.selectedEdge = DecoItem.EDGE_POSITION.RT;
            resetScaleStartValues();

            // Starting distance is centre to corner, not centre to touch, so scaling starts from
            // the item's current half-diagonal.
            float dx = lineRect.centerX() - lineRect.right;
            float dy = lineRect.centerY() - lineRect.top;

            multiPointDistance = (float) Math.sqrt(dx * dx + dy * dy);
            // The starting angle uses the unmapped touch position plus the current rotation.
            multiPointRotate = (float) Math.toDegrees((float) (Math.atan2(lr_center_y - position_Y, lr_center_x - position_X))) + itemRotation;
        } else if (lrr_s_r.contains(tp.x, tp.y)) {
            this.isTouchedRect = true;
        }

        if (this.isTouchedRect || this.selectedEdge != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called once per frame from onDraw. Each call advances the scroller and moves the item to its
     * current Y through isScrollableArea. At a limit that call returns false and the fling ends;
     * otherwise invalidate asks for the next frame.
     */
    private void checkFlingEvent() {
        if (!isFling) {
            return;
        }

        if (scroller.computeScrollOffset()) {
            if (isScrollableArea(itemRect.centerX(), scroller.getCurrY())) {
                invalidate();
            } else {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                isFling = false;
            }
        } else {
            isFling = false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!this.isViewSet) {
            return;
        }

        canvas.save();
        if (this.isCustomMode) {
            canvas.drawARGB(150, 0, 0, 0);
        }

        checkFlingEvent();

        canvas.save();
        // Clipping to the picture is skipped in remove mode.
        if (this.isClippingOn && !this.isRemoveMode) {
            canvas.clipRect(this.pictureRect, Region.Op.INTERSECT);
        }

        canvas.scale(this.itemScale, this.itemScale, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
        canvas.rotate(-this.itemRotation, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY);
        canvas.translate(transX, transY);

        drawCursorArea(canvas);

        if (this.resDrawable != null && this.bitmap != null) {
            this.resDrawable.draw(canvas);
        }

        canvas.restore();

        if (this.isGuideLineOn && !this.isCustomMode && !this.isDecoAnimationWorking) {
            canvas.save();
            // The guide rect is drawn in screen space, so it is rotated separately by the rotation
            // times flipH.
            canvas.rotate(-(itemRotation * flipH), lineRect.centerX(), lineRect.centerY());
            canvas.drawRect(lineRect, linePaint);
            canvas.restore();
        }

        drawSubButtons(canvas);

        canvas.restore();
    }

    @Override
    public void drawSubButtons(Canvas canvas) {
        if (DecoItem.deco_sub_scale == null || (((BitmapDrawable)DecoItem.deco_sub_scale).getBitmap().isRecycled())) {
            return;
        }

        PointF tp = null;

        tp = mappingPoint(this.lineRect.right, this.lineRect.top, this.lineRect.centerX(), this.lineRect.centerY(), 1.0F, -itemRotation, 0F, 0F);

        if (this.isGuideLineOn && !this.isCustomMode && !this.isDecoAnimationWorking) {
            DecoItem.deco_sub_scale.setBounds(
                new Rect((int) (tp.x - EDGE_TOUCH_BOUND), (int) (tp.y - EDGE_TOUCH_BOUND), (int) (tp.x + EDGE_TOUCH_BOUND),
                    (int) (tp.y + EDGE_TOUCH_BOUND)));
            DecoItem.deco_sub_scale.draw(canvas);
        }
    }

    /**
     * Collapses to a caret, finds both cursors again by character number in the current layout,
     * and pushes their screen rects.
     */
    public void returnToKeyboardMenu() {
        isCursorSingleMode = true;
        isCursorTouchForSingleTap = false;

        refreshSelectedCursorItem();

        setCursorPosition(false);
    }

    /**
     * Only the vertical extent matters: the band runs from padding to editAreaHeight − padding.
     * For example, a 1200-px edit area with 40-px padding gives top 40, bottom 1160, height 1120.
     * Left and right are 0.
     */
    private RectF getTextScrollBounds() {
        float padding = getContext().getResources().getDimension(R.dimen.text_scroll_bounds_padding);
        return new RectF(0F, padding, 0F, editAreaHeight - padding);
    }

    /**
     * Either drags a grabbed handle or scrolls the text. For a handle, the point is mapped into
     * item space, shifted so it aims at the selected character's row and by the grab offset, and
     * then resolved to a character; caret mode copies start to stop, selection mode reorders them.
     * Without a handle, the text scrolls when isScrollableArea accepts the target.
     */
    public boolean onScrollAction(float touched_X, float touched_Y, float distanceX, float distanceY) {
        if (TextMenuManager.textTabMenu == TextMenuManager.TEXT_TAB.TAB_KEYBOARD && isCustomMode && isCursorTouch) {

            // Auto-scroll is checked before the NONE test, so a drag near the band edges can start
            // or stop it even when no handle was grabbed.
            checkCursorAutoScrollPosition(touched_X, touched_Y, distanceY);

            if (cursorIndex == TextCursorInfo.TEXT_CURSOR_INDEX.NONE) {
                return false;
            }

            TextCursorInfo cursorInfo = null;
            if (cursorIndex == TextCursorInfo.TEXT_CURSOR_INDEX.START) {
                cursorInfo = cursorStartInfo;
            } else if (cursorIndex == TextCursorInfo.TEXT_CURSOR_INDEX.STOP) {
                cursorInfo = cursorStopInfo;
            }

            RectF rectf = new RectF(cursorInfo.getCursorBounds(isCursorSingleMode));
            float lx = touched_X + cursorDistance;
            PointF ptr = mappingPoint(lx, touched_Y, defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY, 1.0f / itemScale, itemRotation, -transX, -transY);

            // Subtracting the gap between the handle centre and the character centre moves the
            // point from the handle onto the character's row.
            ptr.y = ptr.y - (rectf.centerY() - selectedCharBounds.centerY());
            ptr.y = ptr.y - dragStartDistanceY;

            if (isCursorSingleMode) {
                dragTouchedCursor(cursorInfo, ptr.x, ptr.y);

                // In caret mode both cursors always share the same bounds, and the report passes
                // true for a single position.
                cursorStopInfo.setCursorBounds(cursorStartInfo);

                delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                setCursorPosition(false);
            } else {
                dragTouchedCursor(cursorInfo, ptr.x, ptr.y);
                if (cursorStartInfo.getCursorRealNumber() > cursorStopInfo.getCursorRealNumber()) {
                    swapCursorInfo();
                }

                delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), false);
                setCursorPosition(false);
            }

            invalidate();

            return true;
        }

        // isScrollableArea has already moved the item when this branch runs; the zero-duration
        // startScroll only updates the scroller's position.
        if (isScrollableArea(itemRect.centerX(), transY - distanceY)) {
            scroller.startScroll((int) transX, (int) transY, (int) -distanceX, (int) -distanceY, 0);
            invalidate();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false and does nothing when the scaled text fits the band minus the action bar.
     * Otherwise it moves the item to the clamped target. For example, with TOP −400 and BOT 100, a
     * target of 150 moves the item to 100 and returns false, and a target of 0 moves it there and
     * returns true.
     */
    public boolean isScrollableArea(float position_x, float dest_position_y) {
        if (itemRect.height() * itemScale < (getTextScrollBounds().height() - actionBarHeight)) {
            return false;
        }

        dragStartDistanceX = 0F;
        dragStartDistanceY = 0F;
        transDistanceX = 0F;
        transDistanceY = 0F;

        if (dest_position_y <= SCROLL_TO_TOP_LIMIT) {
            dragRectTo(position_x, SCROLL_TO_TOP_LIMIT);
            return false;
        } else if (dest_position_y >= SCROLL_TO_BOT_LIMIT) {
            dragRectTo(position_x, SCROLL_TO_BOT_LIMIT);
            return false;
        } else {
            dragRectTo(position_x, dest_position_y);
            return true;
        }
    }

    /**
     * Starts upward auto-scroll when the finger is above the band and moving up (positive dy), and
     * downward when it is below the band and moving down. It stops auto-scroll inside the band.
     * Outside the band while moving back, or exactly on an edge, the current state is kept. A
     * direction already running is not started again.
     */
    private void checkCursorAutoScrollPosition(float tx, float ty, float dy) {
        RectF scroll_bounds_rectf = getTextScrollBounds();

        int autoScrollArg1 = 0;
        if (autoScrollMessage != null) {
            autoScrollArg1 = autoScrollMessage.arg1;
        }

        if (ty < scroll_bounds_rectf.top && dy > 0) {
            if (autoScrollArg1 != AUTO_SCROLL_UP) {
                toggleAutoScroll(true, AUTO_SCROLL_UP);
            }
        } else if (ty > scroll_bounds_rectf.bottom && dy < 0) {
            if (autoScrollArg1 != AUTO_SCROLL_DOWN) {
                toggleAutoScroll(true, AUTO_SCROLL_DOWN);
            }
        } else if (ty > scroll_bounds_rectf.top && ty < scroll_bounds_rectf.bottom) {
            toggleAutoScroll(false, 0);
        }
    }

    /**
     * Turning on creates a fresh Message just to carry the step and posts the runnable
     * immediately. Turning off removes pending runs and clears the message, which
     * checkCursorAutoScrollPosition then reads as step 0.
     */
    public void toggleAutoScroll(boolean isActive, int position_y) {
        if (isActive) {
            autoScrollMessage = new Message();
            autoScrollMessage.arg1 = position_y;

            autoScrollHandler.post(autoScrollRunnable);
        } else {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollMessage = null;
        }
    }

    /**
     * Positions are character indices counted across all lines. Both area markers are cleared,
     * equal positions collapse stop onto start, and the result is pushed to the listener.
     */
    public void setSelection(int start, int stop) {
        cursorStartInfo.resetCursorAreaIndex();
        cursorStopInfo.resetCursorAreaIndex();

        setCursorInfo(start, cursorStartInfo);

        if (start == stop) {
            cursorStopInfo.setCursorBounds(cursorStartInfo);
        } else {
            setCursorInfo(stop, cursorStopInfo);
        }

        setCursorPosition(false);
    }

    public void setSelection(int start, int stop, boolean isCursorSingleMode) {
        this.isCursorSingleMode = isCursorSingleMode;
        setSelection(start, stop);
    }

    private void setCursorInfo(int position, TextCursorInfo cursorinfo) {
        int shift = 0;
        int lc = textLineManager.getLineCount();

        for (int i = 0; i < lc; i++) {
            float align_x = getAlignX(i);

            ArrayList<RectF> trb = textLineManager.getCharBoundsListAt(i);
            ArrayList<Integer> cn = textLineManager.getCharNumberListAt(i);

            if (position <= trb.size() - 1 + shift) {
                selectedLinePosition = i;
                selectedPosition = position - shift;

                RectF rect = new RectF(trb.get(selectedPosition));
                rect.offset(align_x, 0F);

                selectedCharBounds.set(rect);

                cursorinfo.setCursorBounds(cn.get(selectedPosition), rect);
                cursorinfo.setCursorLineIndex(selectedLinePosition, selectedPosition);
                break;
            } else {
                // Adds the line's full character count; size − 1 + 1 is just size.
                shift += (trb.size() - 1 + 1);
            }
        }
    }

    /**
     * Resolves a cursor from a known line and index. A line consisting only of the "\0" marker is
     * forced to index 0, since it has a single entry.
     */
    private void setCursorInfo(int lineindex, int childindex, TextCursorInfo cursorinfo) {
        float align_x = getAlignX(lineindex);

        ArrayList<RectF> trb = textLineManager.getCharBoundsListAt(lineindex);
        ArrayList<Integer> cn = textLineManager.getCharNumberListAt(lineindex);
        String tls = textLineManager.getTextLineStringAt(lineindex);

        if (tls.startsWith("\0") && tls.length() == 1) {
            childindex = 0;
        }

        RectF rect = new RectF(trb.get(childindex));
        rect.offset(align_x, 0F);

        this.selectedCharBounds.set(rect);

        this.selectedLinePosition = lineindex;
        this.selectedPosition = childindex;

        cursorinfo.setCursorBounds(cn.get(childindex), rect);
        cursorinfo.setCursorLineIndex(this.selectedLinePosition, this.selectedPosition);
    }

    /**
     * Stores an already aligned rect and number without reading the layout.
     */
    private void setCursorInfo(int lineindex, int childindex, RectF charbound, int cursornumber, TextCursorInfo cursorinfo) {
        selectedCharBounds.set(charbound);

        selectedLinePosition = lineindex;
        selectedPosition = childindex;

        cursorinfo.setCursorBounds(cursornumber, charbound);
        cursorinfo.setCursorLineIndex(selectedLinePosition, selectedPosition);
    }

    /**
     * Resolves an item-space point to a character. A point inside a line selects the character
     * under it, but not the "\0" marker. A point in a line's row but beyond its ends selects that
     * line's first or last character. Points outside the whole text snap to the nearest line's
     * first or last character, or by X on the first or last line. With no lines, the selected
     * bounds become a 1-px strip at the item centre.
     */
    public void dragTouchedCursor(TextCursorInfo cursorinfo, float touched_X, float touched_Y) {
        int lc = textLineManager.getLineCount();

        if (lc > 0) {
            ArrayList<RectF> rl = null;
            for (int i = 0; i < lc; i++) {
                float align_x = getAlignX(i);

                RectF tr = textLineManager.getTextTotalBounds();
                RectF trb = textLineManager.getTextLineBoundsAt(i);
                trb.offset(align_x, 0F);

                // The int casts truncate the point before testing, unlike the line test just
                // below.
                if (tr.contains((int) touched_X, (int) touched_Y)) {
                    rl = textLineManager.getCharBoundsListAt(i);
                    ArrayList<Integer> cn = textLineManager.getCharNumberListAt(i);

                    if (trb.contains(touched_X, touched_Y)) {
                        String tls = textLineManager.getTextLineStringAt(i);

                        for (int j = 0; j < rl.size(); j++) {
                            RectF crf = new RectF(rl.get(j));
                            crf.offset(align_x, 0F);

                            if (crf.contains((int) touched_X, (int) touched_Y)) {
                                // Touching the "\0" marker's slot leaves the cursor where it was.
                                if (tls.indexOf("\0") == j) {
                                    return;
                                } else {
                                    setCursorInfo(i, j, crf, cn.get(j), cursorinfo);
                                    cursorinfo.resetCursorAreaIndex();
                                    return;
                                }
                            }
                        }
                    } else {
                        if (trb.contains(trb.centerX(), touched_Y)) {
                            if (touched_X < trb.left) {
                                setCursorInfo(i, 0, cursorinfo);
                                // In caret mode, landing before a real line's first character
                                // marks both cursors FRONT, meaning the caret stands before that
                                // character rather than after it.
                                if (isCursorSingleMode == true && !textLineManager.getTextLineStringAt(i).startsWith("\0")) {
                                    cursorStartInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                    cursorStopInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                }
                                return;
                            } else if (touched_X > trb.right) {
                                setCursorInfo(i, textLineManager.getCharBoundsListAt(i).size() - 1, cursorinfo);
                                // In selection mode with a non-empty range, landing past the line
                                // end marks the dragged cursor LAST.
                                if (isCursorSingleMode == false) {
                                    if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                        cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                } else {
                    if (touched_X < tr.left) {
                        rl = textLineManager.getCharBoundsListAt(i);
                        ArrayList<Integer> cn = textLineManager.getCharNumberListAt(i);

                        RectF crf = new RectF(rl.get(0));
                        crf.offset(align_x, 0F);

                        // Above the first line or below the last, the left-side snap uses that
                        // line's first character without the FRONT marker.
                        if (i == 0 && trb.top > touched_Y) {
                            setCursorInfo(i, 0, cursorinfo);
                            return;
                        }

                        if (i == (lc - 1) && trb.bottom < touched_Y) {
                            setCursorInfo(i, 0, cursorinfo);
                            return;
                        }

                        if (crf.contains(crf.centerX(), touched_Y)) {
                            setCursorInfo(i, 0, crf, cn.get(0), cursorinfo);
                            if (isCursorSingleMode == true && !textLineManager.getTextLineStringAt(i).startsWith("\0")) {
                                cursorStartInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                cursorStopInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                            }
                            return;
                        }

                    } else if (touched_X > tr.right) {
                        rl = textLineManager.getCharBoundsListAt(i);
                        ArrayList<Integer> cn = textLineManager.getCharNumberListAt(i);

                        RectF crf = new RectF(rl.get(rl.size() - 1));
                        crf.offset(align_x, 0F);

                        if (i == 0 && trb.top > touched_Y) {
                            setCursorInfo(i, (rl.size() - 1), cursorinfo);
                            if (isCursorSingleMode == false) {
                                if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                    cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                    return;
                                }
                            }
                            return;
                        }

                        if (i == (lc - 1) && trb.bottom < touched_Y) {
                            setCursorInfo(i, (rl.size() - 1), cursorinfo);
                            if (isCursorSingleMode == false) {
                                if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                    cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                    return;
                                }
                            }
                            return;
                        }

                        if (crf.contains(crf.centerX(), touched_Y)) {
                            setCursorInfo(i, (rl.size() - 1), crf, cn.get(rl.size() - 1), cursorinfo);
                            if (isCursorSingleMode == false) {
                                if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                    cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                    return;
                                }
                            }
                            return;
                        }
                    } else if (touched_Y < tr.top) {
                        if (i == 0) {
                            RectF tlb = textLineManager.getTextLineBoundsAt(0);
                            tlb.offset(align_x, 0F);
                            ArrayList<Integer> cn = textLineManager.getCharNumberListAt(0);

                            // Above the text, the X position picks a character of the first line
                            // by column; outside the line's horizontal span it falls back to that
                            // line's first or last character.
                            if (tlb.contains(touched_X, tlb.centerY())) {
                                rl = textLineManager.getCharBoundsListAt(0);
                                for (int j = 0; j < rl.size(); j++) {
                                    RectF crf = new RectF(rl.get(j));
                                    crf.offset(align_x, 0F);

                                    if (crf.contains(touched_X, crf.centerY())) {
                                        setCursorInfo(0, j, crf, cn.get(j), cursorinfo);
                                        return;
                                    } else {
                                        cursorinfo.resetCursorAreaIndex();
                                    }
                                }
                            } else {
                                if (touched_X < tlb.left) {
                                    setCursorInfo(0, 0, cursorinfo);
                                    if (isCursorSingleMode == true && !textLineManager.getTextLineStringAt(i).startsWith("\0")) {
                                        cursorStartInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                        cursorStopInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                    }

                                    return;
                                } else if (touched_X > tlb.right) {
                                    setCursorInfo(0, textLineManager.getCharBoundsListAt(0).size() - 1, cursorinfo);
                                    if (isCursorSingleMode == false) {
                                        if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                            cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    } else if (touched_Y > tr.bottom) {
                        // Below the text, the last line is used the same way as the first line
                        // above it.
                        if (lc - 1 == i) {
                            RectF tlb = textLineManager.getTextLineBoundsAt(lc - 1);
                            tlb.offset(align_x, 0F);
                            ArrayList<Integer> cn = textLineManager.getCharNumberListAt(lc - 1);

                            if (tlb.contains(touched_X, tlb.centerY())) {
                                rl = textLineManager.getCharBoundsListAt(lc - 1);
                                for (int j = 0; j < rl.size(); j++) {
                                    RectF crf = new RectF(rl.get(j));
                                    crf.offset(align_x, 0F);

                                    if (crf.contains(touched_X, crf.centerY())) {
                                        setCursorInfo(lc - 1, j, crf, cn.get(j), cursorinfo);
                                        return;
                                    }
                                }
                            } else {
                                if (touched_X < tlb.left) {
                                    setCursorInfo(lc - 1, 0, cursorinfo);
                                    if (isCursorSingleMode == true && !textLineManager.getTextLineStringAt(i).startsWith("\0")) {
                                        cursorStartInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                        cursorStopInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
                                    }
                                    return;
                                } else if (touched_X > tlb.right) {
                                    setCursorInfo(lc - 1, textLineManager.getCharBoundsListAt(lc - 1).size() - 1, cursorinfo);
                                    if (isCursorSingleMode == false) {
                                        if (cursorStartInfo.getCursorRealNumber() != cursorStopInfo.getCursorRealNumber()) {
                                            cursorinfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.i("test", "checkTouchedCursor NULL");

            // With no lines there is no character to select, so a 1-px-wide strip at the item
            // centre stands in for the caret.
            this.selectedCharBounds.left = this.itemRect.centerX() - 1F;
            this.selectedCharBounds.top = this.itemRect.top;
            this.selectedCharBounds.right = this.itemRect.centerX();
            this.selectedCharBounds.bottom = this.itemRect.bottom;

            selectedLinePosition = -1;
            selectedPosition = -1;
        }
    }

    /**
     * Used by long press to widen a caret into a selection. Above the first line or below the
     * last, the whole edge line is selected and false is returned. On a line with spaces, a
     * touched character selects its word and returns true. On a line without spaces, the whole
     * line is selected but false is still returned.
     */
    public boolean setTouchedLine(float touched_X, float touched_Y) {
        int l = textLineManager.getLineCount();

        if (l > 0) {
            RectF tlr = textLineManager.getTextLineBoundsAt(0);

            if (touched_Y < tlr.top) {
                setCursorArea(0, -1);
                return false;
            } else if (touched_Y > textLineManager.getTextLineBoundsAt(l - 1).bottom) {
                setCursorArea(l - 1, -1);
                return false;
            }

            for (int i = 0; i < l; i++) {
                float align_x = getAlignX(i);

                tlr = textLineManager.getTextLineBoundsAt(i);
                tlr.offset(align_x, 0F);

                if (tlr.contains(touched_X, touched_Y)) {
                    ArrayList<RectF> rl = textLineManager.getCharBoundsListAt(i);
                    String tls_string = textLineManager.getTextLineStringAt(i);

                    if (tls_string.contains(" ")) {
                        for (int j = 0; j < rl.size(); j++) {
                            if (tls_string.contains(" ")) {
                                RectF crb = new RectF(rl.get(j));
                                crb.offset(align_x, 0F);

                                if (crb.contains(touched_X, touched_Y)) {
                                    setCursorArea(i, j);
                                    return true;
                                }
                            }
                        }
                    } else {
                        setCursorArea(i, -1);
                    }
                }
            }
        }

        return false;
    }

    /**
     * With position −1, selects the whole line, skipping a leading "\0". Otherwise it selects the
     * word around position. For "hi there you" at position 5, the text before holds its last space
     * at 2, so start is 3; the text after ("ere you") has a space at 3, so end is 5 + 3 − 1 = 7,
     * covering "there".
     */
    private void setCursorArea(int line, int position) {
        if (position == -1) {
            int sp = 0;
            int ep = 0;

            ArrayList<RectF> rl = textLineManager.getCharBoundsListAt(line);
            ep = rl.size() - 1;

            String tls = textLineManager.getTextLineStringAt(line);

            if (tls.startsWith("\0")) {
                sp = 1;
            } else {
                sp = 0;
            }

            setCursorInfo(line, sp, cursorStartInfo);
            setCursorInfo(line, ep, cursorStopInfo);

            return;
        }

        int sp = 0;
        int ep = 0;

        String tls = textLineManager.getTextLineStringAt(line);

        String sl = tls.substring(0, position);
        String el = tls.substring(position);

        int first_space = sl.lastIndexOf(" ");

        if (first_space != -1) {
            sp = first_space + 1;
        } else {
            if (tls.startsWith("\0")) {
                sp = 1;
            } else {
                sp = 0;
            }
        }

        int last_space = el.indexOf(" ");
        if (last_space != -1) {
            ep = position + last_space;
        } else {
            ep = tls.length();
        }

        ep -= 1;

        setCursorInfo(line, sp, cursorStartInfo);
        setCursorInfo(line, ep, cursorStopInfo);
    }

    /**
     * Does nothing during animation. Otherwise it orders the two cursors by character number, maps
     * their item-space bounds to the screen (item centre pivot, itemScale, rotation 0,
     * translation), and hands these new copies to the listener. The flag is passed on and tells
     * the listener whether the edit text may be redrawn.
     */
    public void setCursorPosition(boolean isEditTextDrawingPermition) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        TextCursorInfo leftCursorInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.START);
        TextCursorInfo rightCursorInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.STOP);

        // StartCursor가 StopCursor보다 우측에 있을 경우.
        if (cursorStartInfo.getCursorNumber() > cursorStopInfo.getCursorNumber()) {
            leftCursorInfo.setCursorBounds(cursorStopInfo);
            rightCursorInfo.setCursorBounds(cursorStartInfo);

            leftCursorInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
            rightCursorInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
        } else {
            leftCursorInfo.setCursorBounds(cursorStartInfo);
            rightCursorInfo.setCursorBounds(cursorStopInfo);

            leftCursorInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
            rightCursorInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
        }

        RectF ltb_rect = mappingPoint(leftCursorInfo.getSelectedItemBounds(), defaultItemRect.centerX(), defaultItemRect.centerY(), itemScale, 0F, transX, transY);
        RectF rtb_rect = mappingPoint(rightCursorInfo.getSelectedItemBounds(), defaultItemRect.centerX(), defaultItemRect.centerY(), itemScale, 0F, transX, transY);

        leftCursorInfo.setCursorBounds(ltb_rect);
        rightCursorInfo.setCursorBounds(rtb_rect);

        this.delegateListener.onChangeCursorPositionToCursorManager(leftCursorInfo, rightCursorInfo, isCursorSingleMode, isEditTextDrawingPermition);
    }

    /**
     * Swaps the bounds through a temporary copy. cursorIndex is flipped so the finger keeps
     * dragging the same on-screen handle, and the new start is marked FRONT unless it sits on its
     * line's last index.
     */
    private void swapCursorInfo() {
        TextCursorInfo tempCursorInfo = new TextCursorInfo(cursorStartInfo);
        cursorStartInfo.setCursorBounds(cursorStopInfo);
        cursorStopInfo.setCursorBounds(tempCursorInfo);

        if (cursorIndex == TextCursorInfo.TEXT_CURSOR_INDEX.START) {
            cursorIndex = TextCursorInfo.TEXT_CURSOR_INDEX.STOP;
        } else {
            cursorIndex = TextCursorInfo.TEXT_CURSOR_INDEX.START;
        }

        if (cursorStartInfo.getCursorChildIndex() < textLineManager.getCharNumberListAt(cursorStartInfo.getCursorLineIndex()).size() - 1) {
            cursorStartInfo.setCursorAreaIndex(TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT);
        }
    }

    @Override
    public void startToggleCustomMode(boolean isCustomMode, boolean withAni) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        this.isDecoAnimationWorking = true;

        this.isCustomMode = isCustomMode;
        customModeHandler.removeCallbacks(customModeRunnable);

        if (addItemMode) {
            prepareAddNewItem(isCustomMode);
        }

        this.delegateListener.onDoubleTapListener(false, isCustomMode);

        PointF cp = getCenterPosition();

        float scale = getTextCustomModeScaleRatio().width;
        setCustomModeValues(cp.x, cp.y, scale, isCustomMode);

        customModeHandler.post(customModeRunnable);
    }

    /**
     * Runs only for a newly added item leaving custom mode. It clears addItemMode and seeds the
     * saved centre snapshot and guide rect around the picture centre at tempItemScale, so the item
     * leaves editing placed on the picture. When called from startToggleCustomMode, isCustomMode
     * is already false, so the tempItemScale sizing applies.
     */
    private void prepareAddNewItem(boolean willOn) {
        if (addItemMode) {
            if (!willOn) {
                addItemMode = false;

                float newWidth = itemRect.width() / 2F;
                float newHeight = itemRect.height() / tempItemScale / 2F;

                centerPosition_tempItemRect = new RectF(
                    itemRect.centerX() - newWidth,
                    pictureRect.centerY() - defaultItemRect.height() / 2f - newHeight,
                    itemRect.centerX() + newWidth,
                    pictureRect.centerY() - defaultItemRect.height() / 2f + newHeight);
                centerPosition_tempItemScale = tempItemScale;
                centerPosition_tempItemRotate = 0F;

                RectF trb = textLineManager.getTextTotalBounds();
                float w = trb.width();
                float h = trb.height();
                float tc_width = (tempItemScale * w) / 2F;
                float tc_height = (tempItemScale * h) / 2F;
                if (isCustomMode) {
                    tc_width = (centerPosition_tempItemScale * w) / 2F;
                    tc_height = (centerPosition_tempItemScale * h) / 2F;
                }

                lineRect.set(pictureRect.centerX() - tc_width, pictureRect.centerY() - tc_height, pictureRect.centerX() + tc_width, pictureRect.centerY() + tc_height);
            }
        }
    }

    /**
     * Moves to the next alignment and reflows. In the keyboard tab, both cursors are resolved
     * again by line and index, because alignment shifts every character's X.
     */
    public void toggleTextAlign() {
        if (this.isDecoAnimationWorking) {
            return;
        }

        int index = align.ordinal();
        index += 1;
        TEXT_ALIGN[] aligns = TEXT_ALIGN.values();
        index = index >= aligns.length ? 0 : index;
        align = aligns[index];

        refreshTextItem();
        if (TextMenuManager.textTabMenu == TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {
            setCursorInfo(cursorStartInfo.getCursorLineIndex(), cursorStartInfo.getCursorChildIndex(), cursorStartInfo);
            setCursorInfo(cursorStopInfo.getCursorLineIndex(), cursorStopInfo.getCursorChildIndex(), cursorStopInfo);

            setCursorPosition(false);
        }
        invalidate();
    }

    /**
     * Like most style setters below, it is ignored during animation, updates the line manager,
     * then reflows and rebuilds the bitmap through refreshTextItem.
     */
    public void setFontTypeFace(String fontKey, Typeface typeface) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        this.textLineManager.setFontTypeFace(fontKey, typeface);
        refreshTextItem();
        invalidate();
    }

    public void setFontLetterSpacing(int progress, float size) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        Log.e("test", "setLetterSpacing : " + getTag() + " / progress : " + progress);

        this.textLineManager.setLetterSpacing(progress, size);
        refreshTextItem();
        invalidate();
    }

    public void setFontLineSpacing(int progress, float size) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        this.textLineManager.setLineSpacing(progress, size);
        refreshTextItem();
        invalidate();
    }

    /**
     * Opacity needs no reflow: it updates the stored value and the drawable's alpha directly.
     */
    public void setFontOpacity(int progress, float size) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        this.textLineManager.setTextOpacity(progress, (int) size);
        if (this.resDrawable != null) {
            this.resDrawable.setAlpha((int) size);
        }

        invalidate();
    }

    public void setTextColor(int color) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextColor(color);
        refreshTextItem();
        invalidate();
    }

    /**
     * Unlike the other style setters, it has no animation check and runs even while
     * isDecoAnimationWorking is set.
     */
    public void setTextShadowColor(int color) {
        textLineManager.setTextShadowColor(color);
        refreshTextItem();
        invalidate();
    }

    public void setTextStrokeColor(int color) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextStrokeColor(color);
        refreshTextItem();
        invalidate();
    }

    public void setTextShadowDistance(int progress, float distance) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextShadowDistance(progress, distance);
        refreshTextItem();
        invalidate();
    }

    public void setTextStrokeThickness(int progress, float thickness) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextStrokeThickness(progress, thickness);
        refreshTextItem();
        invalidate();
    }

    public void setTextShadowFlag(boolean isOn) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextShadowFlag(isOn);
        refreshTextItem();
        invalidate();
    }

    public void setTextStrokeFlag(boolean isOn) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextStrokeFlag(isOn);
        refreshTextItem();
        invalidate();
    }

    public void setTextStyleShadowOptionFlag(boolean isOn) {
        if (this.isDecoAnimationWorking) {
            return;
        }

        textLineManager.setTextStyleShadowOptionFlag(isOn);
        refreshTextItem();
        invalidate();
    }

    public boolean isCustomMode() {
        return this.isCustomMode;
    }

    public String getStringValues() {
        return this.textLineManager.getTextFullString();
    }

    public boolean isStringValueEmpty() {
        return this.textLineManager.isTextFullStringEmpty();
    }

    public TextLineManager getTextLineManager() {
        return this.textLineManager;
    }

    public TEXT_ALIGN getAlign() {
        return this.align;
    }

    /**
     * Offset from the item's left edge for one line. For example, with item width 400, line width
     * 300 and padding 10: CENTER gives 50, RIGHT gives 90, LEFT gives 10. CENTER ignores the
     * padding.
     */
    private float getAlignX(int lineIndex) {
        RectF trb = null;
        float align_x = 0F;

        trb = textLineManager.getTextLineBoundsAt(lineIndex);
        float defaultRect_width = itemRect.width();
        float line_width = trb.width();
        float text_padding = textLineManager.getTextPaddingSize();

        if (align == TEXT_ALIGN.CENTER) {
            align_x = (defaultRect_width - line_width) / 2F;
        } else if (align == TEXT_ALIGN.RIGHT) {
            align_x = defaultRect_width - line_width - text_padding;
        } else {
            align_x = text_padding;
        }

        return align_x;
    }

    public Paint getTextPaint() {
        return textLineManager.getTextPaint();
    }

    public int getLetterSpacingProgress() {
        return textLineManager.getLetterSpacingProgress();
    }

    public float getLetterSpacingSize() {
        return textLineManager.getLetterSpacingSize();
    }

    public int getLineSpacingProgress() {
        return textLineManager.getLineSpacingProgress();
    }

    public float getLineSpacingSize() {
        return textLineManager.getLineSpacingSize();
    }

    public int getTextOpacityProgress() {
        return textLineManager.getTextOpacityProgress();
    }

    public int getTextShadowDistanceProgress() {
        return textLineManager.getTextShadowDistanceProgress();
    }

    public int getTextStrokeThicknessProgress() {
        return textLineManager.getTextStrokeThicknessProgress();
    }

    public boolean isTextShadowOn() {
        return textLineManager.isShadow();
    }

    public boolean isTextStrokeOn() {
        return textLineManager.isStroke();
    }

    /**
     * Feeds the full string back in so the layout reflects the current style. setRectBounds runs
     * inside setStringValueToLineManager and again here, then the bitmap is rebuilt.
     */
    public void refreshTextItem() {
        setStringValueToLineManager(textLineManager.getTextFullString());
        setRectBounds();

        createTextBitmapResource();
    }

    /**
     * Finds each cursor's character number in the per-line number lists and resolves it to a line
     * and index. Lines whose last number is below both cursors are skipped, the search ends once
     * both are found, and a number that is not found leaves that cursor unchanged.
     */
    private void refreshSelectedCursorItem() {
        if (cursorStartInfo == null || cursorStopInfo == null) {
            return;
        }

        boolean isSetStartCursor = false;
        boolean isSetStopCursor = false;

        int startCursorNumber = cursorStartInfo.getCursorNumber();
        int stopCursorNumber = cursorStopInfo.getCursorNumber();

        int lineCount = textLineManager.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            ArrayList<Integer> cursorNumberList = textLineManager.getCharNumberListAt(i);
            int lastNumberIndex = cursorNumberList.size() - 1;

            if (startCursorNumber <= cursorNumberList.get(lastNumberIndex) || stopCursorNumber <= cursorNumberList.get(lastNumberIndex)) {
                for (int j = 0; j < cursorNumberList.size(); j++) {
                    if (!isSetStartCursor && startCursorNumber == cursorNumberList.get(j)) {
                        setCursorInfo(i, j, cursorStartInfo);
                        isSetStartCursor = true;
                    }

                    if (!isSetStopCursor && stopCursorNumber == cursorNumberList.get(j)) {
                        setCursorInfo(i, j, cursorStopInfo);
                        isSetStopCursor = true;
                    }

                    if (isSetStartCursor && isSetStopCursor) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws the selection highlight in item space, only in custom selection mode. On a single
     * line, one rect spans from the start character's left to the stop character's right over the
     * line's height. Across lines, the first line starts at the start cursor (at its right edge
     * when marked LAST), the last line ends at the stop cursor's right, and middle lines are
     * filled whole.
     */
    private void drawCursorArea(Canvas canvas) {
        if (!isCustomMode || isCursorSingleMode) {
            return;
        }

        int lineCount = textLineManager.getLineCount();

        if (lineCount > 0) {
            canvas.save();

            TextCursorInfo startInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.START);
            TextCursorInfo stopInfo = new TextCursorInfo(TextCursorInfo.TEXT_CURSOR_INDEX.STOP);

            if (cursorStartInfo.getCursorNumber() > cursorStopInfo.getCursorNumber()) {
                startInfo.setCursorBounds(cursorStopInfo);
                stopInfo.setCursorBounds(cursorStartInfo);

                startInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
                stopInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
            } else {
                startInfo.setCursorBounds(cursorStartInfo);
                stopInfo.setCursorBounds(cursorStopInfo);

                startInfo.setCursorAreaIndex(cursorStartInfo.getCursorAreaIndex());
                stopInfo.setCursorAreaIndex(cursorStopInfo.getCursorAreaIndex());
            }

            RectF startInfoBounds = startInfo.getSelectedItemBounds();
            RectF stopInfoBounds = stopInfo.getSelectedItemBounds();

            int startInfoLineIndex = startInfo.getCursorLineIndex();
            int stopInfoLineIndex = stopInfo.getCursorLineIndex();

            if (startInfoLineIndex == stopInfoLineIndex) {
                RectF trb = textLineManager.getTextLineBoundsAt(startInfoLineIndex);
                trb.left = startInfoBounds.left;
                trb.right = stopInfoBounds.right;

                canvas.drawRect(trb, this.cursorPaint);
            } else {
                for (int i = startInfoLineIndex; i <= stopInfoLineIndex; i++) {
                    float align_x = getAlignX(i);
                    RectF trb = textLineManager.getTextLineBoundsAt(i);
                    trb.offset(align_x, 0F);

                    if (i == startInfoLineIndex) {
                        TextCursorInfo.TEXT_CURSOR_AREA_INDEX startInfoCursorAreaIndex = startInfo.getCursorAreaIndex();

                        if (startInfoCursorAreaIndex == TextCursorInfo.TEXT_CURSOR_AREA_INDEX.LAST) {
                            trb.left = startInfoBounds.right - 1F;
                        } else {
                            trb.left = startInfoBounds.left;
                        }
                    } else if (i == stopInfoLineIndex) {
                        trb.right = stopInfoBounds.right;
                    }

                    canvas.drawRect(trb, this.cursorPaint);
                }
            }

            canvas.restore();
        }
    }

    /**
     * Receives taps, long presses, scrolls and flings for edit mode from mGestureEditDetector.
     */
    protected class GestureEditListener extends GestureDetector.SimpleOnGestureListener {
        public GestureEditListener() {}

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            cursorStartInfo.resetCursorAreaIndex();
            cursorStopInfo.resetCursorAreaIndex();

            if (isCursorTouchForSingleTap) {
                isCursorSingleMode = true;
                isCursorTouchForSingleTap = false;

                delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                setCursorPosition(true);
            } else {
                if (TextMenuManager.textTabMenu == TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {
                    isCursorSingleMode = true;

                    PointF tp = mappingPoint(e.getRawX(), e.getRawY(), defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY, 1.0F / itemScale, itemRotation, -transX, -transY);
                    dragTouchedCursor(cursorStartInfo, tp.x, tp.y);

                    cursorStopInfo.setCursorBounds(cursorStartInfo);
                    delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);

                    setCursorPosition(false);
                } else {
                    delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                    returnToKeyboardMenu();
                }

                invalidate();
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isCursorTouch) {
                return;
            }

            if (TextMenuManager.textTabMenu != TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {
                return;
            }

            cursorStartInfo.resetCursorAreaIndex();
            cursorStopInfo.resetCursorAreaIndex();

            if (textLineManager.getTextFullString().isEmpty()) {
                delegateListener.onChangeCursorPositionToEditText(cursorStartInfo.getCursorNumber(), cursorStopInfo.getCursorNumber(), true);
                setCursorPosition(true);
            } else {
                TextDecoView.this.isCursorSingleMode = false;

                PointF tp = mappingPoint(e.getRawX(), e.getRawY(), defaultItemRect.centerX() + transX, defaultItemRect.centerY() + transY, 1.0F / itemScale, itemRotation, -transX, -transY);
                TextDecoView.this.dragTouchedCursor(cursorStartInfo, tp.x, tp.y);

                cursorStopInfo.setCursorBounds(cursorStartInfo);

                boolean is_one_word = setTouchedLine(tp.x, tp.y);

                // Reflows and rebuilds the bitmap before the cursor numbers are read for
                // reporting.
                TextDecoView.this.refreshTextItem();

                int startNumber = cursorStartInfo.getCursorNumber();
                int stopNumber = cursorStopInfo.getCursorNumber();

                if (is_one_word == false && startNumber == stopNumber) {
                    TextDecoView.this.isCursorSingleMode = true;
                    delegateListener.onChangeCursorPositionToEditText(startNumber, stopNumber, true);
                    setCursorPosition(true);
                } else {
                    delegateListener.onChangeCursorPositionToEditText(startNumber, stopNumber, false);
                    setCursorPosition(true);
                }
            }

            invalidate();
            return;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isDecoAnimationWorking) {
                return false;
            }

            if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            TextDecoView.this.isSingleTapConfirmed = true;
            return onScrollAction(e2.getRawX(), e2.getRawY(), distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (isCursorTouch || !isCustomMode) {
                return false;
            }

            if (isDecoAnimationWorking) {
                return false;
            }

            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            float ty = itemRect.height() * itemScale;
            scroller.fling((int) transX, (int) transY, (int) velocityX / 2, (int) velocityY / 2, 0, 0, -(int) ty, (int) ty);

            isFling = true;

            invalidate();
            return true;
        }

    }
}
