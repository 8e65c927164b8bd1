/*
 * Hosts the draggable decoration items over a picture and drives their text-editing mode. Items
 * live in a static list whose order matches their child-view order, so the last entry is drawn on
 * top and is hit first. Touches go through onTouchAction, which picks the topmost hit item as
 * selectedChild, toggles clipping and guide lines, removes items dropped on the trash, and
 * forwards the event to that item. In custom mode a hidden one-pixel EditText receives typing, and
 * a TextWatcher pushes each change into the selected TextDecoView while TextMenuManager callbacks
 * restyle it. Leaving custom mode either keeps the edits or swaps back a clone taken on entry, and
 * setDefaultValues must run before guide lines can be drawn, since it sets the picture rect and
 * creates the paints that two handlers fade.
 */
package com.minovo.nicecam.deco.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minovo.nicecam.R;
import com.minovo.nicecam.deco.DecoItem;
import com.minovo.nicecam.deco.DecoItem.DECO_TYPE;
import com.minovo.nicecam.deco.DecoItemDelegate;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.deco.text.TextMenuManager.TEXT_SEEKBAR;
import com.minovo.nicecam.deco.text.TextMenuManager.TEXT_TAB;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Executor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Acts as the TextMenuManager's delegate and as the EditText's pre-IME key listener, so every menu
 * and key callback lands in this class.
 */
public class TextControlView extends RelativeLayout implements TextMenuManagerDelegate, TextKey_EditText.EditTextKeyDelegate {
    private static final String TAG = "TextControlView";

    /**
     * The centre lines change alpha by this plus 2, that is 12, per fade tick; the grid lines
     * change by a fixed 6.
     */
    private final int GUIDE_FADE_COUNT = 10;
    private final float GUIDE_LINE = 2f;
    /**
     * Final alphas after a fade-in: 120 for the centre lines and 60 for the grid lines.
     */
    private final int STROKE_ALPHA_120 = 120;
    private final int STROKE_ALPHA_60 = 60;

    /**
     * Static, so every instance shares one list. Its order matches the order of the item views
     * among this layout's children. Index 0 is lowest and the last entry is on top: it is hit
     * first by checkTouchObject and becomes the selection after a removal.
     */
    public static ArrayList<DecoItem> decoItemList = new ArrayList<DecoItem>();
    /**
     * Receives apply, cancel and keyboard toggle events, and is also handed to every new or cloned
     * item.
     */
    private DecoItemDelegate delegateListener;

    /** Cursor Menu Properties **/
    public TextMenuManager textMenuManager;
    /**
     * Holds the clip built by the last copy or cut made from the action mode.
     */
    public ClipData textClipDate;
    /**
     * Hidden 1x1 pixel input field that receives keyboard typing. addEditTextView creates it
     * lazily and re-attaches it each time the keyboard is shown.
     */
    public TextKey_EditText editTextView;
    /**
     * Clone of the selected text view, taken when custom mode opens on an existing item.
     * setOffCustomMode(false) restores it to undo edits, and it is cleared when the custom layout
     * is hidden.
     */
    public TextDecoView tempTextDecoView;

    /**
     * Only isGuideLineOn starts true; the other three flags start false.
     */
    private boolean isCustomMode, isViewSet, isGridLineDraw, isGuideLineOn = true;
    /**
     * Current target of touches and menu callbacks. It can be any DecoItem, but most text
     * callbacks cast it to TextDecoView without checking, so they need a text item to be selected.
     */
    public DecoItem selectedChild;
    /**
     * True when the last ACTION_DOWN hit an item. onDraw shows the grid while it is set, and the
     * fade-out handler clears it once alpha reaches zero.
     */
    public boolean isTouchDown;

    public boolean isDecoItemListEmpty() { return decoItemList.isEmpty(); }
    public boolean isViewSet() { return isViewSet; }
    public boolean getTouchDown() { return isTouchDown; }
    public boolean getGridLineDraw() { return isGridLineDraw; }
    public boolean isCustomMode() { return isCustomMode; }

    /** ActionMode Components **/
    public boolean isActionMode;
    public ActionMode actionMode;
    /**
     * Callback for the floating copy, cut, paste and select-all menu started from
     * setCursorPosition; its state is mirrored in isActionMode and actionMode.
     */
    private ActionMode.Callback clipboardCallback = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Whenever the mode ends, the selection collapses to its end in both the TextDecoView
            // and the EditText. The action bar height offset used to place the menu is also reset.
            isActionMode = false;
            TextControlView.this.actionMode = null;
            int after = editTextView.getSelectionEnd();
            TextDecoView tv = (TextDecoView) selectedChild;
            tv.setSelection(after, after, true);
            tv.invalidate();
            editTextView.setSelection(after, after);
            tv.setActionBarHeight(0f);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            isActionMode = true;
            actionMode.getMenuInflater().inflate(R.menu.text_action_style, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Returning true consumes the item. Copy and cut end the mode, and paste ends it
            // inside pasteAction. Select all leaves the mode open with the full text selected in
            // both views.
            switch (menuItem.getItemId()) {
                case android.R.id.closeButton :
                    Log.e("test", "Close Button!!!");
                    return true;

                case R.id.copy :
                    copyTextToClipboard(false);
                    finishActionMode();
                    return true;

                case R.id.cut :
                    copyTextToClipboard(true);
                    finishActionMode();
                    return true;

                case R.id.paste :
                    pasteAction();
                    return true;

                case R.id.selectall :
                    Toast.makeText(getContext(), "Select All button", Toast.LENGTH_SHORT).show();
                    int len = editTextView.getText().length();
                    TextDecoView tv = (TextDecoView) selectedChild;
                    tv.setSelection(0, len);
                    tv.invalidate();
                    editTextView.setSelection(0, len);
                    return true;

                default :
                    return false;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        // Copies the whole text when the EditText lacks focus; otherwise it copies the selection
        // with start and end ordered. A backwards selection from 5 to 2 therefore copies
        // characters 2 to 5. The variable len ends up holding the end index, not a length.
        private void copyTextToClipboard(boolean isCutClicked){
            int len = editTextView.getText().length();
            int start = 0;
            if (editTextView.isFocused()) {
                int selStart = editTextView.getSelectionStart();
                int selEnd = editTextView.getSelectionEnd();

                start = Math.max(0, Math.min(selStart, selEnd));
                len = Math.max(0, Math.max(selStart, selEnd));
            }
            String selectedText = editTextView.getText().subSequence(start, len).toString();

            // The clipboard singleton was given a context in init and is fetched here with null.
            ClipboardManager cManager = TextClipboardInfo.sharedInstance(null);
            textClipDate = ClipData.newPlainText("text", selectedText);
            cManager.setPrimaryClip(textClipDate);

            /** For Cut Gesture **/
            if (isCutClicked) {
                // Deleting from the Editable fires the TextWatcher, which rebuilds the selected
                // text view.
                editTextView.getText().delete(start, len);
            }
        }
    };

    public TextControlView(Context context) {
        super(context);
        init(context);

        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the guide
        // grid.
        setWillNotDraw(false);
    }


    /**
     * Returns null when nothing is selected or the selection is not a text item.
     */
    public TextDecoView getSelectedTextDecoView() {
        if (selectedChild instanceof TextDecoView) {
            return (TextDecoView) selectedChild;
        }
        return null;
    }

    public void setOnDecoDelegate(DecoItemDelegate l) {
        delegateListener = l;
    }

    /**
     * Fills the parent, builds the text menu manager, gives the clipboard singleton its context,
     * and opens the private preferences used for the font history.
     */
    private void init(Context context) {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // text
        textMenuManager = new TextMenuManager(context, this);

        TextClipboardInfo.sharedInstance(context);

        /** Font History Storage **/
        pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /** 텍스트 메뉴 레이아웃 추가 **/
    public void addTextLayout() {
        // The menu layout is built only once; later calls only attach it.
        if (!textMenuManager.isViewSet()) {
            textMenuManager.createLayout(getContext());
        }
        textMenuManager.addMenuLayout(this);
    }

    /** EditText Handling **/
    private void addEditTextView() {
        // The first call creates and configures the field. Later calls detach it first, so the
        // single addView below never adds a view that already has a parent.
        if (editTextView == null) {
            editTextView = new TextKey_EditText(getContext());
            LayoutParams params = new LayoutParams(1, 1);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            editTextView.setLayoutParams(params);
            editTextView.addTextChangedListener(watcher);
            editTextView.setBackgroundColor(Color.TRANSPARENT);
            editTextView.setOnKeyPreImeListener(this);

            /** EditText Length Filter **/
            editTextView.setFilters(new InputFilter[]{new TextByteLengthFilterUtil(200, "utf-8")});
        } else {
            removeEditTextView();
        }
        addView(editTextView);
    }

    private void removeEditTextView() {
        if (editTextView != null && indexOfChild(editTextView) != -1) removeView(editTextView);
    }

    /** 개체에 대한 터치 감지 **/
    public boolean onTouchAction(MotionEvent event) {
        // Touches are swallowed while a push or bounce animation runs, because the listener from
        // createDefaultAnimationListener sets this shared flag.
        if (AnimationCommon.isAnimationWorking) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // In custom mode no new item is picked and guide lines are untouched, but the
                // event still goes to the current selection. A down that hits nothing sets
                // isTouchDown false and keeps the previous selectedChild.
                if (!isCustomMode) {
                    isTouchDown = checkTouchObject(event.getRawX(), event.getRawY());
                    setGuideLineOff();
                }
                break;

            case MotionEvent.ACTION_UP :
                if (!isCustomMode && selectedChild != null) {
                    // On release, an item over the trash area is removed with the drag flag, so
                    // clipping comes back on after its removal animation; otherwise clipping is
                    // restored at once.
                    if (!selectedChild.checkTrashPosition()) {
                        setClippingOn();
                    } else {
                        /** 삭제 HostSpot이 있을 경우는 setClippingOn 하지 않고 바로 삭제 **/
                        startDecoRemove(true);
                    }
                }
                break;
        }

        // The event is forwarded to the selection even while that item is being removed.
        DecoItem item = selectedChild;
        if (item == null) return false;
        else return item.onTouchAction(event);
    }

    /**
     * Walks from the top of the z-order down, so the topmost item under the raw screen point wins.
     */
    private boolean checkTouchObject(float rX, float rY) {
        for (int index = decoItemList.size() - 1; index >= 0; index--) {
            DecoItem item = decoItemList.get(index);
            if (item.checkTouchObject(rX, rY)) {
                selectedChild = item;
                return true;
            }
        }
        return false;
    }

    /**
     * Clears clipping on every item and hides guide lines on all but the selected one, so only the
     * touched item keeps its guides.
     */
    private void setGuideLineOff() {
        for (int i = decoItemList.size() - 1; i >= 0; i--) {
            DecoItem tempChild = decoItemList.get(i);
            tempChild.toggleClippingFlag(false);

            if (tempChild != selectedChild) {
                tempChild.setGuideLineOff();
            }
        }
    }

    /**
     * Re-enables clipping on every item once a gesture has ended.
     */
    public void setClippingOn() {
        for (int i = decoItemList.size() - 1; i >= 0; i--) {
            DecoItem tempChild = decoItemList.get(i);
            tempChild.toggleClippingFlag(true);
        }
    }


    /**
     * Creates an empty text item using the first font in the font list and inserts its view just
     * below the text menu, so the menu stays on top. setDefaultValues must have run first, because
     * viewRect and pictureRect are passed in. The tag is the item's list index at creation.
     */
    public void addTextItem(Rect trashBounds) {
        int lastIndex = indexOfChild(textMenuManager);

        TextDecoView lastView = new TextDecoView(getContext(), true);
        lastView.setDecoDelegate(delegateListener);
        lastView.setDefaultValues(viewRect, pictureRect);
        lastView.setFontTypeFace(textMenuManager.getTextFontListAdapter().getFontName(0),
                textMenuManager.getTextFontListAdapter().getFontTypefaceAt(0));
        lastView.setTrashBound(trashBounds);
        lastView.setTag(decoItemList.size());
        lastView.addTextItem("");
        lastView.createTextBitmapResource();

        addView(lastView, lastIndex);
        decoItemList.add(lastView);
        selectedChild = lastView;
        /** 선택 범위 초기화 **/
        lastView.setSelection(0, 0);
        lastView.invalidate();
    }

    public void removeDecoLayout() {
        textMenuManager.removeMenu(this);
    }

    /**
     * Plays the selected item's remove animation, then removes the item. It does nothing when
     * there is no selection, the list is empty, or the item is already animating.
     */
    public void startDecoRemove(final boolean isDragRemove) {
        if (selectedChild == null || decoItemList.isEmpty()) return;
        if (selectedChild.isDecoAnimationWorking()) return;

        selectedChild.startDecoRemove(new Executor() {
            @Override
            public void execute() {
                // dismiss gets false when another item holds the very same Bitmap object
                // (reference equality), as after a copy, and true otherwise.
                boolean removeNewBitmap = true;
                int i = 0;
                while (i < decoItemList.size()) {
                    final DecoItem item = decoItemList.get(i);
                    if (item != selectedChild && item.getBitmap() == selectedChild.getBitmap()) {
                        removeNewBitmap = false;
                        break;
                    }
                    i++;
                }

                refreshSelectedChild(removeNewBitmap);

                if (isDragRemove) setClippingOn();
            }
        });
    }

    /**
     * Detaches the selection from the view tree and the list, dismisses it, and selects the new
     * top item. If the list is now empty, selectedChild keeps referring to the removed item.
     */
    public void refreshSelectedChild(boolean removeNewBitmap) {
        removeView(selectedChild);
        decoItemList.remove(selectedChild);
        selectedChild.dismiss(removeNewBitmap);

        if (!decoItemList.isEmpty()) {
            /** RESET SelectedItem AFTER REMOVE  **/
            selectedChild = decoItemList.get(decoItemList.size() - 1);
        }
    }

    /**
     * Clones the selection and tags the clone with its new index. The clone becomes the selection
     * and is added on top of the z-order before its copy animation starts.
     */
    public void startDecoCopy() {
        if (selectedChild != null && !decoItemList.isEmpty() && !selectedChild.isDecoAnimationWorking()) {
            selectedChild.setGuideLineOff();

            final DecoItem tempChild = selectedChild.clone();
            tempChild.setDecoDelegate(delegateListener);
            tempChild.setTag(decoItemList.size());
            selectedChild = tempChild;

            /** ADD AT THE TOP POSITION !!!!!! **/
            addDecoPositionAt(decoItemList.size(), selectedChild);
            tempChild.startDecoCopy();
        }
    }

    /**
     * Only runs when there is a selection that is not already animating.
     */
    public void startDecoStraighten() {
        if (selectedChild != null && !decoItemList.isEmpty() && !selectedChild.isDecoAnimationWorking()) {
            selectedChild.startDecoStraighten();
        }
    }


    /** 그리드 선 그리기 **/
    public Paint centerLinePaint;
    public Paint gridLinePaint;
    private RectF topAreaRect;
    /**
     * viewRect is the outliers rect extended down by the toolbar height, and pictureRect bounds
     * the guide grid. setDefaultValues sets both and removeGuideLineValues clears them.
     */
    private RectF viewRect;
    private RectF pictureRect;

    /**
     * Also changes the caller's outliersRect, whose bottom grows by toolbarHeight; topAreaRect
     * keeps the value from before that growth. The paints are created once with alpha 0, so
     * nothing shows until a fade-in runs.
     */
    public void setDefaultValues(int toolbarHeight, RectF outliersRect, RectF pictureRect) {
        topAreaRect = new RectF(outliersRect);    //위아래 여백 영역
        outliersRect.bottom += toolbarHeight;    // 아래쪽 범위를 toolbarHeight 만큼 확장
        viewRect = new RectF(outliersRect);
        this.pictureRect = new RectF(pictureRect);

        // line
        if (centerLinePaint == null && gridLinePaint == null) {
            centerLinePaint = new Paint();
            centerLinePaint.setAntiAlias(true);
            centerLinePaint.setColor(Color.WHITE);
            centerLinePaint.setStyle(Paint.Style.STROKE);
            centerLinePaint.setAlpha(0);
            centerLinePaint.setStrokeWidth(GUIDE_LINE);

            gridLinePaint = new Paint();
            gridLinePaint.setAntiAlias(true);
            gridLinePaint.setColor(Color.WHITE);
            gridLinePaint.setStyle(Paint.Style.STROKE);
            gridLinePaint.setAlpha(0);
            gridLinePaint.setStrokeWidth(GUIDE_LINE);
        }

        isViewSet = true;
    }

    /**
     * Grid Line Handling
     **/
    public Handler fadeInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int alpha = centerLinePaint.getAlpha();

            alpha += GUIDE_FADE_COUNT + 2;
            int gridAlpha = gridLinePaint.getAlpha();
            gridAlpha += 6;

            if (alpha < STROKE_ALPHA_120) {
                centerLinePaint.setAlpha(alpha);
                gridLinePaint.setAlpha(gridAlpha);
                invalidate();

                fadeInHandler.sendEmptyMessageDelayed(0, 20);
            } else {
                centerLinePaint.setAlpha(STROKE_ALPHA_120);
                gridLinePaint.setAlpha(STROKE_ALPHA_60);
                invalidate();
            }
        }
    };

    /**
     * Mirror of the fade-in: from 120 and 60, alpha falls by 12 and 6 per 20 ms tick. When centre
     * alpha would reach 0, both paints are set to 0 and isTouchDown is cleared, which stops onDraw
     * from drawing the grid.
     */
    public Handler fadeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int alpha = centerLinePaint.getAlpha();
            alpha -= GUIDE_FADE_COUNT + 2;
            int gridAlpha = gridLinePaint.getAlpha();
            gridAlpha -= 6;

            if (alpha > 0) {
                centerLinePaint.setAlpha(alpha);
                gridLinePaint.setAlpha(gridAlpha);
                invalidate();

                fadeOutHandler.sendEmptyMessageDelayed(0, 20);
            } else {
                isTouchDown = false;
                centerLinePaint.setAlpha(0);
                gridLinePaint.setAlpha(0);
                invalidate();
            }
        }
    };

    /**
     * Does nothing while guide lines are switched off. Pending messages of both handlers are
     * cancelled first so two fades never run together. Alpha is then reset to the chosen fade's
     * start value, so each fade runs its full length.
     */
    public void toggleDrawFlag(boolean flag) {
        if (!isGuideLineOn) {
            return;
        }

        isGridLineDraw = flag;

        if (fadeInHandler.hasMessages(0)) fadeInHandler.removeMessages(0);
        if (fadeOutHandler.hasMessages(0)) fadeOutHandler.removeMessages(0);

        if (flag) {
            centerLinePaint.setAlpha(0);
            gridLinePaint.setAlpha(0);
            fadeInHandler.sendEmptyMessage(0);
        } else {
            centerLinePaint.setAlpha(STROKE_ALPHA_120);
            gridLinePaint.setAlpha(STROKE_ALPHA_60);
            fadeOutHandler.sendEmptyMessage(0);
        }

        invalidate();
    }

    /**
     * Only gates later toggleDrawFlag and drawGridLine calls; a fade that is already running
     * continues.
     */
    public void toggleGridLineFlag(boolean flag) {
        isGuideLineOn = flag;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is nothing to draw before setDefaultValues or after removeGuideLineValues, since
        // pictureRect and the paints are null then.
        if (!isViewSet) return;

        if (isTouchDown || isGridLineDraw) {
            if (isCustomMode) return;

            canvas.save();
            drawGridLine(canvas);
            canvas.restore();
        }
    }

    /**
     * Draws the two centre lines through pictureRect, then grid lines spaced by an eighth of the
     * shorter side, working outward from the centre. For an 800x600 picture, guideSize is 75 and
     * widthCount is (int)(800/75) = 10 halved to 5. heightCount is 8 halved to 4. That gives
     * vertical lines at centerX plus or minus 75 to 375 and horizontal lines at centerY plus or
     * minus 75 to 300.
     */
    private void drawGridLine(Canvas canvas) {
        if (!isGuideLineOn) {
            return;
        }

        float guideWidth = pictureRect.width();
        float guideHeight = pictureRect.height();
        float centerX = pictureRect.centerX();
        float centerY = pictureRect.centerY();
        float outliersLeft = pictureRect.left;
        float outliersTop = pictureRect.top;
        float outliersRight = pictureRect.right;
        float outliersBottom = pictureRect.bottom;

        /** Center X **/
        canvas.drawLine(centerX, outliersTop, centerX, outliersBottom, centerLinePaint);
        /** Center Y **/
        canvas.drawLine(outliersLeft, centerY, outliersRight, centerY, centerLinePaint);

        /** 작은 사각형 각 부분의 크기 **/
        int guideSize = (int) (Math.min(guideWidth, guideHeight) / 8);
        int widthCount = (int) (guideWidth / (float) guideSize) / 2;
        int heightCount = (int) (guideHeight / (float) guideSize) / 2;

        for (int index = 1; index <= widthCount; index++) {
            canvas.drawLine(centerX - (guideSize * index), outliersTop, centerX - (guideSize * index), outliersBottom, gridLinePaint);
            canvas.drawLine(centerX + (guideSize * index), outliersTop, centerX + (guideSize * index), outliersBottom, gridLinePaint);
        }

        for (int index = 1; index <= heightCount; index++) {
            canvas.drawLine(outliersLeft, centerY - (guideSize * index), outliersRight, centerY - (guideSize * index), gridLinePaint);
            canvas.drawLine(outliersLeft, centerY + (guideSize * index), outliersRight, centerY + (guideSize * index), gridLinePaint);
        }
    }

    /**
     * Cancels pending fades before nulling the paints, since the handlers read them.
     * setDefaultValues must run again before the grid can be shown.
     */
    private void removeGuideLineValues() {
        if (fadeInHandler.hasMessages(0)) {
            fadeInHandler.removeMessages(0);
        }
        if (fadeOutHandler.hasMessages(0)) {
            fadeOutHandler.removeMessages(0);
        }

        isViewSet = false;
        centerLinePaint = null;
        gridLinePaint = null;
        viewRect = null;
        pictureRect = null;
    }

    /**
     * Runs in this order: items are dismissed, guide values are cleared, child views are removed,
     * and the text menu is detached.
     */
    public void dismiss() {
        removeAllDeco();
        removeGuideLineValues();
        removeAllViews();
        removeDecoLayout();
    }

    public void removeDeco(DecoItem child) {
        removeView(child);
        decoItemList.remove(child);
    }

    /**
     * Dismisses each item with its bitmap released and empties the list. The item views stay
     * attached here; dismiss() removes them with removeAllViews.
     */
    public void removeAllDeco() {
        selectedChild = null;

        for (int i = decoItemList.size() - 1; i >= 0; i--) {
            DecoItem child = decoItemList.get(i);
            child.dismiss(true);
        }

        decoItemList.clear();
    }

    /**
     * The list is emptied right away, while each item's view removal and dismiss run later from
     * its remove-animation callback. By then, the callback's list removal finds nothing.
     */
    public void removeAllDecoWithAnimation() {
        for (int i = decoItemList.size() - 1; i >= 0; i--) {
            final DecoItem child = decoItemList.get(i);
            child.startDecoRemove(new Executor() {
                @Override
                public void execute() {
                    removeView(child);
                    decoItemList.remove(child);
                    child.dismiss(true);
                }
            });
        }

        decoItemList.clear();
    }

    /**
     * Needs at least two items and no running animation. It sends the selection to the bottom of
     * the z-order, shrinks it briefly, and pushes away each item whose line rect overlaps its own.
     * The work runs through a Handler message, so it happens on a later pass of the thread's
     * message loop rather than inside the caller.
     */
    public void startDecoLongPress() {
        if (decoItemList.size() <= 1 || AnimationCommon.isAnimationWorking) {
            return;
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Removing the item and re-adding it at index 0 moves both its list entry and its
                // child view to the bottom.
                removeDeco(selectedChild);
                addDecoPositionAt(0, selectedChild);

                Animation.AnimationListener defaultListener = createDefaultAnimationListener();
                RectF selectedLineRect = selectedChild.getLineRect();

                AnimationSet animSet = new AnimationSet(false);
                for (int index = 0; index < decoItemList.size(); index++) {
                    final DecoItem tempChild = decoItemList.get(index);
                    if (tempChild == selectedChild) {
                        Animation anim = createPushAnimation(selectedLineRect, null, true);
                        // Only the selected item's animation carries the listener that sets and
                        // clears the shared busy flag.
                        anim.setAnimationListener(defaultListener);
                        tempChild.setAnimation(anim);
                        animSet.addAnimation(anim);
                        continue;
                    }

                    /** CHECK BOUNDS INTERSECT !!!!! **/
                    RectF childRect = tempChild.getLineRect();
                    // Items that do not overlap the selection are left where they are.
                    if (selectedLineRect.intersects(childRect.left, childRect.top, childRect.right, childRect.bottom)) {
                        // 푸쉬 애니메이션 생성
                        Animation anim = createPushAnimation(childRect, pushAnimation(index, selectedLineRect, childRect), false);
                        tempChild.setAnimation(anim);
                        animSet.addAnimation(anim);
                    }
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * With withZoom set, scales to 70 percent around the rect centre; otherwise translates by
     * cordinate, which must then be non-null. One reverse repeat makes the motion go out and come
     * back, 280 ms each way.
     */
    public Animation createPushAnimation(RectF oldRect, PointF cordinate, boolean withZoom) {
        Animation anim;
        if (withZoom) {
            anim = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, oldRect.centerX(), oldRect.centerY());
        } else {
            anim = new TranslateAnimation(0f, cordinate.x, 0f, cordinate.y);
        }

        // 애니메이션 설정
        anim.setRepeatCount(1);
        anim.setDuration(280);
        anim.setRepeatMode(Animation.REVERSE);

        return anim;
    }

    /**
     * While an animation using this listener runs, AnimationCommon.isAnimationWorking stays true,
     * which blocks touches, single taps and long presses.
     */
    public Animation.AnimationListener createDefaultAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AnimationCommon.isAnimationWorking = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // not used
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationCommon.isAnimationWorking = false;
            }
        };
    }

    /**
     * Computes how far an overlapping child is pushed, along the line between the two centres.
     * Example: a 300x400 selected rect has half-diagonal 250, and a child centre 60 right and 80
     * below gives half-distance 50. So A3 is 200 and v is 80/60. Then x squared is 40000/(16/9+1)
     * = 14400, so x is 120, times 1.15 gives 138. y is 138 times 4/3, which is 184, and both are
     * positive because the child is right of and below the selection.
     */
    public PointF pushAnimation(int index, RectF selectedRect, RectF childRect) {
        float multiplyValue = Math.abs((childRect.centerY() - selectedRect.centerY())
                / (childRect.centerX() - selectedRect.centerX()));

        Random rand = new Random();
        // Near-vertical offsets (slope above 60, or infinite when the centres share an x) and
        // identical centres (NaN) get a random slope from 0 to 5.99 in steps of 0.01.
        if (multiplyValue > 60 || Float.isNaN(multiplyValue)) {
            multiplyValue = 0.01f * (rand.nextInt(600) % 600);
        }

        // ----------------------------------------------------------------------------------------
        //
        // A1 : 선택된 스티커의 대각선 길이
        // A2 : 선택된 스티커의 중심점과 현재 차일드의 중심점 사이의 간격
        // A3 = (A1/2) - (A2/2)
        //
        // v = |centerY 차이 / centerX 차이|
        // A3^2 = x^2 + (vx)^2
        // x = sqrt(A3^2 / (v^2 + 1))
        //
        // ----------------------------------------------------------------------------------------

        /** LEFT VARIABLE OF THE EQUATION (A3)^2 = x^2 + (vx)^2 **/
        float selectedRectLen = (float) Math.sqrt(Math.pow(selectedRect.width(), 2)
                + Math.pow(selectedRect.height(), 2)) / 2;

        float originalRectLen = (float) Math.sqrt(Math.pow(childRect.centerY() - selectedRect.centerY(), 2)
                + Math.pow(childRect.centerX() - selectedRect.centerX(), 2)) / 2;

        /** A3 **/
        float leftDistance = (selectedRectLen - originalRectLen);
        // Squaring A3 drops its sign, so the push length is positive even when the centres are
        // farther apart than the half-diagonal.
        leftDistance = (float) Math.pow(leftDistance, 2);

        /** (v^2 + 1) **/        // x^2 = A3^2 / (v^2 + 1)
        float rightDistance = (float) (Math.pow(multiplyValue, 2) + 1);
        rightDistance = leftDistance / rightDistance;

        /** MOVE DISTANCE (x 1.15) **/
        float xDistance = (float) Math.sqrt(rightDistance) * 1.15f;
        float yDistance = xDistance * multiplyValue;

        // When the centres are within 2 px on an axis, the direction on that axis is random;
        // otherwise the push points away from the selection. The vertical check below follows the
        // same rule.
        if (Math.abs(childRect.centerX() - selectedRect.centerX()) <= 2) {
            xDistance = xDistance * (rand.nextInt(2) % 2 == 1 ? -1 : 1);
        } else if (childRect.centerX() < selectedRect.centerX()) {
            xDistance = -xDistance;
        }

        if (Math.abs(childRect.centerY() - selectedRect.centerY()) <= 2) {
            yDistance = yDistance * (rand.nextInt(2) % 2 == 1 ? -1 : 1);
        } else if (childRect.centerY() <= selectedRect.centerY()) {
            yDistance = -yDistance;
        }

        return new PointF(xDistance, yDistance);
    }

    /**
     * Raises the selection to the top of the z-order and plays a brief 1.3x bounce on it, using a
     * Handler message as startDecoLongPress does.
     */
    public void onSingleTapListener() {
        if (AnimationCommon.isAnimationWorking) {
            return;
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                removeDeco(selectedChild);
                addDecoPositionAt(decoItemList.size(), selectedChild);

                Animation anim = createBounceAnimation(selectedChild.getLineRect());
                Animation.AnimationListener defaultListener = createDefaultAnimationListener();
                anim.setAnimationListener(defaultListener);
                selectedChild.startAnimation(anim);
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * The pivot is the rect centre in pixels. With one reverse repeat, the item grows for 280 ms
     * and shrinks back for 280 ms.
     */
    public Animation createBounceAnimation(RectF lineRect) {
        // 새 ScaleAnimation 생성
        // 1f - 1.3f => 그래픽의 원래 크기에 따라 증가할 배율
        // ex) 원래 200px 이면, 200px 의 1.3배가 됨
        Animation anim = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, lineRect.centerX(), lineRect.centerY());

        // 애니메이션 설정
        anim.setRepeatCount(1);
        anim.setDuration(280);
        anim.setRepeatMode(Animation.REVERSE);

        return anim;
    }

    /**
     * index counts from the first item's view, so item views are expected to sit together among
     * the children in list order. With an empty list, the view goes after all current children.
     * The text menu is brought back to the front when selectedChild is a text item.
     */
    public void addDecoPositionAt(int index, DecoItem tempChild) {
        if (decoItemList.isEmpty()) {
            addView(tempChild, getChildCount() + index);
            decoItemList.add(index, tempChild);
        } else {
            addView(tempChild, indexOfChild(decoItemList.get(0)) + index);
            decoItemList.add(index, tempChild);
        }

        if (selectedChild.getDecoItemType() == DECO_TYPE.TEXT) {
            bringChildToFront(textMenuManager);
        }
    }


    /**
     * Text Cursor Handling
     **/
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Attached to editTextView. setTextToEditText detaches it around its own setText call, so
     * loading a text does not echo back into the view.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each edit ends any action mode and replaces the whole text of the selected TextDecoView.
        // The other tabs are disabled while the text is empty.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /** Cancel ActionMode & Popup **/
            finishActionMode();
            setText(s.toString());

            if (((TextDecoView) selectedChild).isStringValueEmpty()) {
                textMenuManager.setDisableTabIcon();
            } else {
                textMenuManager.setAbleTabIcon();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Only acts in custom mode. If another tab is open, it switches to the keyboard tab and
     * ignores start and end. On the keyboard tab, doDraw true collapses the EditText selection to
     * end and closes the action mode. doDraw false selects start to end, opens the action mode
     * once, and stores the action bar height in the text view.
     */
    public void setCursorPosition(int start, int end, boolean doDraw) {
        if (!isCustomMode) return;

        if (TEXT_TAB.TAB_KEYBOARD != TextMenuManager.textTabMenu) {
            TextMenuManager.textTabMenu = TEXT_TAB.TAB_KEYBOARD;
            textMenuManager.toggleTopButton(true);
            onTextTabListener(TEXT_TAB.TAB_KEYBOARD);
        }
        /** doDraw == true 일 경우는 Cancel ActionMode  **/
        else {
            /** EditText 선택 범위 적용 **/
            if (doDraw) {
                editTextView.setSelection(end, end);
                /** doDraw == true 일 때, Cancel ActionMode **/
                finishActionMode();
            }
            /** ActionMode **/
            else {
                editTextView.setSelection(start, end);
                if (actionMode == null) {
                    /** 뷰의 정중앙에 ActionMode 표시하기 위해 상단 ActionMode 높이 저장 **/
                    actionMode = startActionMode(clipboardCallback);
                    ((TextDecoView) selectedChild).setActionBarHeight(getActionBarHeight());
                }
            }
        }
    }

    public void onTextCursorListener(TextCursorInfo selectionStart, TextCursorInfo selectionEnd, boolean isAlreadyVisible, boolean isNewLine) {
        textMenuManager.onTextCursorListener(selectionStart, selectionEnd, isAlreadyVisible, isNewLine);
    }

    /**
     * Does nothing outside custom mode. The keyboard is hidden and the delegate notified now; the
     * cancel itself runs 250 ms later.
     */
    public void onBackPress() {
        if (isCustomMode) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelCustomTextItem();
                }
            }, 250);

            toggleKeyboard(false);
            delegateListener.onTextCancelClickListener();
        }
    }

    /**
     * isTextUpdated true keeps the edits and dismisses the snapshot clone. False, with a snapshot,
     * dismisses the edited view and puts the snapshot in its list slot and child index. The clone
     * is inserted before the original, which is then removed, so the clone lands where the
     * original was. With no snapshot, as for a newly added item, nothing is swapped.
     */
    public void setOffCustomMode(boolean isTextUpdated) {
        if (isTextUpdated && tempTextDecoView != null) {
            /** KeyboardMode 적용 시 생성된 복사본 인스턴스 삭제 **/
            tempTextDecoView.dismiss(true);
        } else if (!isTextUpdated && tempTextDecoView != null) {
            // 선택된 TextDecoView 를 생성된 복제본으로 대체
            selectedChild.dismiss(true);

            int index = decoItemList.indexOf(selectedChild);
            int index2 = indexOfChild(selectedChild);

            decoItemList.add(index, tempTextDecoView);
            decoItemList.remove(selectedChild);

            addView(tempTextDecoView, index2);
            removeView(selectedChild);

            selectedChild = tempTextDecoView;
        }

        // Runs on every path; hiding the custom layout also clears tempTextDecoView.
        selectedChild.startToggleCustomMode(false, isTextUpdated);
        setCustomLayoutVisiblity(false);
    }

    /**
     * Caches the selected text view's text in TextCacheContext on each call. Entering syncs the
     * menu from the selection, opens the custom layout and hides the other items; leaving shows
     * them again.
     */
    public void toggleDecoCustomMode(boolean flag, Bitmap bitmap) {
        Log.i(TAG, "toggleDecoCustomMode");
        isCustomMode = flag;
        textMenuManager.createFontMenuLayout(getContext());
        TextCacheContext.cacheText(getSelectedTextDecoView());

        if (flag) {
            syncCustomValues();
            setCustomLayoutVisiblity(true);
            fadeDecoItems(true);
            delegateListener.onToggleKeyboardListener(true);
        } else {
            setCustomLayoutVisiblity(false);
            fadeDecoItems(false);
            delegateListener.onToggleKeyboardListener(false);
        }
    }

    /**
     * The keyboard opens 250 ms later. Everything else runs now: the selected text view's spacing,
     * opacity, shadow, stroke and alignment are copied into the menu, and its text is loaded into
     * the EditText.
     */
    private void syncCustomValues() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleKeyboard(true);
            }
        }, 250);

        TextDecoView tv = (TextDecoView) selectedChild;
        textMenuManager.setSeekBarProgress(TEXT_SEEKBAR.FONT_LETTER_SPACING, tv.getLetterSpacingProgress());
        textMenuManager.setSeekBarProgress(TEXT_SEEKBAR.FONT_LINE_SPACING, tv.getLineSpacingProgress());
        textMenuManager.setSeekBarProgress(TEXT_SEEKBAR.FONT_OPACITY, tv.getTextOpacityProgress());

        textMenuManager.setSeekBarProgress(TEXT_SEEKBAR.STYLE_SHADOW, tv.getTextShadowDistanceProgress());
        textMenuManager.setSeekBarProgress(TEXT_SEEKBAR.STYLE_STROKE, tv.getTextStrokeThicknessProgress());
        textMenuManager.setShadowStrokeFlagState(tv.isTextShadowOn(), tv.isTextStrokeOn());

        textMenuManager.setAlignResource(tv.getAlign());

        setTextToEditText();
        invalidate();
    }

    /**
     * Puts the cursor at the end of the loaded text and mirrors that cursor in the text view;
     * selections that are not text items are skipped.
     */
    private void setTextToEditText() {
        if (selectedChild.getDecoItemType() == DECO_TYPE.TEXT) {
            TextDecoView lastView = (TextDecoView) selectedChild;

            /** EditText 텍스트 추가 **/
            editTextView.removeTextChangedListener(watcher);
            String value = lastView.getStringValues();
            editTextView.setText(value);
            editTextView.setSelection(value.length(), value.length());
            editTextView.addTextChangedListener(watcher);

            /** STYLE-APPLIED CURSOR **/
            lastView.setSelection(editTextView.getSelectionStart(), editTextView.getSelectionEnd());

            if (lastView.isStringValueEmpty()) {
                textMenuManager.setDisableTabIcon();
            } else {
                textMenuManager.setAbleTabIcon();
            }
        }
    }

    /**
     * Showing sets the static tab to keyboard. In the callback after the layout is shown, it
     * snapshots the selection unless it is a new item, then places the cursor 100 ms later. Hiding
     * sets the tab to apply, drops the snapshot reference and hides the cursor.
     */
    private void setCustomLayoutVisiblity(boolean flag) {
        if (flag) {
            TextMenuManager.textTabMenu = TEXT_TAB.TAB_KEYBOARD;
            textMenuManager.setCustomLayoutVisiblity(flag, new Executor() {
                @Override
                public void execute() {
                    final TextDecoView lastView = (TextDecoView) selectedChild;

                    /** CUSTOM MODE 가 처음 활성화된 때의 텍스트를 보관하기 위한 임시 저장 장소 (복사본) **/
                    if (!lastView.isAddItemMode()) tempTextDecoView = lastView.clone();

                    Log.i("test", "setCustomLayoutVisiblity 1");
                    lastView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("test", "setCustomLayoutVisiblity 2");
                            lastView.setCursorPosition(false);
                        }
                    }, 100);
                }
            });
        } else {
            TextMenuManager.textTabMenu = TEXT_TAB.TAB_APPLY;
            if (tempTextDecoView != null) tempTextDecoView = null;

            textMenuManager.setCustomLayoutVisiblity(flag, null);
            textMenuManager.toggleCursorView(false);
        }
    }

    /**
     * Sets every item except the selection to GONE while editing, and back to VISIBLE afterwards.
     */
    private void fadeDecoItems(boolean flag) {
        for (int i = decoItemList.size() - 1; i >= 0; i--) {
            DecoItem child = decoItemList.get(i);
            if (child != selectedChild) {
                if (flag) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the selected text view's whole content and copies the EditText selection into it.
     * It then rebuilds the view's bitmap before redrawing.
     */
    public void setText(String text) {
        if (selectedChild != null && selectedChild.getDecoItemType() == DECO_TYPE.TEXT) {
            TextDecoView lastView = (TextDecoView) selectedChild;
            lastView.addTextItem(text);
            lastView.setSelection(editTextView.getSelectionStart(), editTextView.getSelectionEnd());
            lastView.createTextBitmapResource();
            lastView.invalidate();
        }
    }

    /**
     * Text Style Handling
     **/
    private ArrayList<String> historyList;

    /**
     * Only the keyboard tab opens while the text is empty. Each accepted tab ends the action mode
     * and moves the selected-tab mark. Keyboard shows the keyboard and cursor, while the font,
     * colour and style tabs hide them. Apply saves the font history and leaves custom mode 250 ms
     * later.
     */
    @Override
    public void onTextTabListener(TEXT_TAB tab) {
        TextDecoView tv = (TextDecoView) selectedChild;

        if (tab != TEXT_TAB.TAB_KEYBOARD && tv.isStringValueEmpty()) {
            return;
        }

        /** Cancel ActionMode & Popup **/
        finishActionMode();

        if (textMenuManager.getSelectedView() != null) {
            textMenuManager.getSelectedView().setSelected(false);
        }

        /** 키보드 모드 변경 처리부 **/
        if (tab == TEXT_TAB.TAB_KEYBOARD) {
            toggleKeyboard(true);
            textMenuManager.toggleCursorView(true);

            textMenuManager.getTextTabKeyboard().setSelected(true);
            textMenuManager.setSelectedView(textMenuManager.getTextTabKeyboard());
        } else if (tab == TEXT_TAB.TAB_FONT) {
            toggleKeyboard(false);
            textMenuManager.toggleCursorView(false);

            textMenuManager.getTextTabFont().setSelected(true);
            textMenuManager.setSelectedView(textMenuManager.getTextTabFont());
        } else if (tab == TEXT_TAB.TAB_COLOR) {
            toggleKeyboard(false);
            textMenuManager.toggleCursorView(false);

            textMenuManager.getTextTabColor().setSelected(true);
            textMenuManager.setSelectedView(textMenuManager.getTextTabColor());
        } else if (tab == TEXT_TAB.TAB_STYLE) {
            toggleKeyboard(false);
            textMenuManager.toggleCursorView(false);

            textMenuManager.getTextStyle().setSelected(true);
            textMenuManager.setSelectedView(textMenuManager.getTextStyle());
        } else if (tab == TEXT_TAB.TAB_APPLY) {
            delegateListener.onTextApplyClickListener();

            // The font history is one string of names joined by ##, most recent first.
            String history = pref.getString("fontHistoryList", "");

            // An empty string is handled separately, because splitting it would yield a single
            // empty name.
            if (history.length() != 0) {
                historyList = new ArrayList<String>(Arrays.asList(history.split("##")));
            } else {
                historyList = new ArrayList<String>();
            }

            // Moves the current font to the front without duplicates: stored A##B##C with font B
            // becomes B##A##C. With no history, the result is just the font name.
            if (historyList.contains(tv.getTextLineManager().getFontName())) {
                historyList.remove(tv.getTextLineManager().getFontName());
            }

            historyList.add(0, tv.getTextLineManager().getFontName());

            history = "";
            for (int i = 0; i < historyList.size(); i++) {
                history += historyList.get(i);
                if (i != historyList.size() - 1) {
                    history += "##";
                }
            }

            editor.putString("fontHistoryList", history);
            // commit writes the preference synchronously before returning.
            editor.commit();

            // Custom mode ends with isTextUpdated true, so the snapshot is dismissed and the edits
            // stay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setOffCustomMode(true);
                    textMenuManager.toggleCursorView(false);
                }
            }, 250);

            toggleKeyboard(false);
        }
    }

    @Override
    public void onTextFontListener(String strFont, Typeface font) {
        ((TextDecoView) selectedChild).setFontTypeFace(strFont, font);
    }

    /**
     * Passes the slider's raw progress and mapped value to the matching setter; seek bars not
     * listed here are ignored.
     */
    @Override
    public void onTextSeekBarListener(TEXT_SEEKBAR menu, int progress, float value) {
        TextDecoView tv = (TextDecoView) selectedChild;
        Log.i("test", "SeekBar : " + tv.getTag() + " // progress : " + progress + " / value : " + value);

        if (menu == TEXT_SEEKBAR.FONT_LETTER_SPACING) {
            tv.setFontLetterSpacing(progress, value);
        } else if (menu == TEXT_SEEKBAR.FONT_LINE_SPACING) {
            tv.setFontLineSpacing(progress, value);
        } else if (menu == TEXT_SEEKBAR.FONT_OPACITY) {
            tv.setFontOpacity(progress, value);
        } else if (menu == TEXT_SEEKBAR.STYLE_SHADOW) {
            tv.setTextShadowDistance(progress, value);
        } else if (menu == TEXT_SEEKBAR.STYLE_STROKE) {
            tv.setTextStrokeThickness(progress, value);
        }
    }

    @Override
    public void onTextColorListener(int color) {
        ((TextDecoView) selectedChild).setTextColor(color);
    }

    @Override
    public void onTextStyleShadowColorListener(int color) {
        ((TextDecoView) selectedChild).setTextShadowColor(color);
    }

    @Override
    public void onTextStyleStrokeColorListener(int color) {
        ((TextDecoView) selectedChild).setTextStrokeColor(color);
    }

    @Override
    public void onTextStyleShadowToggleListener(boolean flag) {
        ((TextDecoView) selectedChild).setTextShadowFlag(flag);
    }

    @Override
    public void onTextStyleStrokeToggleListener(boolean flag) {
        ((TextDecoView) selectedChild).setTextStrokeFlag(flag);
    }

    @Override
    public void onTextStyleShadowOptionListener(boolean flag) {
        ((TextDecoView) selectedChild).setTextStyleShadowOptionFlag(flag);
    }

    @Override
    public void onTextAlignClickListener() {
        // Cycles the alignment, then shows the icon for the new value.
        TextDecoView tv = (TextDecoView) selectedChild;
        tv.toggleTextAlign();
        textMenuManager.setAlignResource(tv.getAlign());
    }


    /** TextKeyOption (Cancel, PopUp) **/
    @Override
    public void onTextCancelClickListener() {
        onBackPress();
    }

    @Override
    public void onTextPopUpClickListener() {
        pasteAction();
    }


    /** Keyboard Handling **/
    public void toggleKeyboard(boolean flag) {
        // Showing re-attaches the hidden EditText, returns the selected view to its keyboard menu,
        // focuses the field and opens the soft keyboard. Hiding only closes the keyboard. Showing
        // casts selectedChild to TextDecoView.
        Context context = getContext();
        if (flag) {
            addEditTextView();

            if (selectedChild != null) {
                ((TextDecoView) selectedChild).returnToKeyboardMenu();
            }

            if (!editTextView.hasFocus()) {
                editTextView.requestFocus();
            }

            KeyboardManager.toggleKeyboard(context, editTextView, true);
        } else {
            KeyboardManager.toggleKeyboard(context, editTextView, false);
        }
    }

    /** 백버튼 강제 이벤트 발생 후 뷰 삭제 **/
    @Override
    public boolean onKeyPreImeListener(int keyCode, KeyEvent event) {
        Log.i("test", "onKeyPreImeListener back)))");
        // In custom mode, a key first closes an open action mode and is consumed. Otherwise the
        // delegate is told and the edit is cancelled 250 ms later. keyCode and event are not
        // checked, and returning false lets the key continue to the IME.
        if (isCustomMode) {
            if (isActionMode) {
                finishActionMode();
                return true;
            }
            delegateListener.onTextCancelClickListener();

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelCustomTextItem();
                }
            }, 250);
        }
        return false;
    }

    /**
     * The add-mode flag is read before setOffCustomMode runs. A newly added item has no snapshot,
     * so after custom mode ends it is removed outright with its bitmap released.
     */
    public void cancelCustomTextItem() {
        if(selectedChild != null) {
            boolean isAddItemMode = false;
            if(selectedChild.getDecoItemType() == DECO_TYPE.TEXT) isAddItemMode = ((TextDecoView) selectedChild).isAddItemMode();
            setOffCustomMode(false);

            if(isAddItemMode) refreshSelectedChild(true);
        }
    }


    /** Custom Clipboard Handling **/
    public void pasteAction() {
        // Splices the first clip item's text over the EditText selection, trims the result to the
        // 200-byte UTF-8 limit, and puts the cursor after the pasted text. Example: with abc, 1 to
        // 2 selected and XY pasted, the result is aXYc with the cursor at 3. A clip item without
        // text does nothing.
        ClipboardManager cManager = TextClipboardInfo.sharedInstance(getContext());
        if (cManager.hasPrimaryClip()) {
            int start = editTextView.getSelectionStart();
            int end = editTextView.getSelectionEnd();

            CharSequence urlText = cManager.getPrimaryClip().getItemAt(0).getText();
            if (urlText == null) return;
            TextByteLengthFilterUtil filterUtil = new TextByteLengthFilterUtil(200, "utf-8");
            String srcText = editTextView.getText().toString();

            String newAttr = srcText.substring(0, start) + urlText + srcText.substring(end, srcText.length());
            int byteLength = filterUtil.getMaxByteLength(newAttr);
            // The result of getMaxByteLength is used as a character end index. setText fires the
            // watcher, which updates the text view.
            editTextView.setText(newAttr.substring(0, byteLength));

            int selectionPoint = urlText.length() + start;
            // Clamped so the cursor never lands past the truncated text.
            if (selectionPoint > byteLength) selectionPoint = byteLength;
            setCursorPosition(selectionPoint, selectionPoint, true);
            textMenuManager.togglePopUpLayout(false);
            finishActionMode();
        }
    }

    /**
     * finish triggers onDestroyActionMode, which collapses the selection; nulling here as well
     * keeps a second call from finishing again.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }


    public void refreshKeyboardMenu() { textMenuManager.refreshKeyboardMenu(); }
    /**
     * Resolves the theme's action bar size to pixels, or returns 0 when the theme does not define
     * it.
     */
    private float getActionBarHeight() {
        Context context = getContext();
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0f;
    }
}
