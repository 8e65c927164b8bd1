/*
 * Builds and drives one horizontal row of bottom-bar icons. A subclass's createBottomLayout, run
 * from the constructor, fills bottomLayout by calling one of the two factory methods with parallel
 * arrays of actions and drawables. The constructor then paints the background and attaches a touch
 * listener. That listener tracks the finger across children by x position, highlights the child
 * under it, and on release hands that child's ActionType tag to onClickChild, which reports it to
 * the delegate. dismiss and init detach and reattach the context and delegate so a row can be kept
 * and reused.
 */
package com.minovo.nicecam.root.bottom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.ui.RKMainAlphaSelectorImageView;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

public abstract class BottomLayout {
	
	/**
	 * Root view of the row; it is null until createBottomLayout runs, and again after a forced or
	 * resetting dismiss.
	 */
	public ViewGroup bottomLayout;
    /**
     * Child currently drawn as pressed during a touch gesture, or null when no press is active.
     */
    public View selectedChild;
    
    protected Context context;
    protected RootControllerDelegate delegate;

    protected RookieType.ActionCategoryType categoryType;
    /**
     * Cached row height in pixels; zero means it has not yet been read from resources.
     */
    protected int bottomHeight = 0;

    public BottomLayout(Context context, RookieType.ActionCategoryType categoryType, RootControllerDelegate delegate){
        this.context = context;
        this.delegate = delegate;

        // Must come first: the background and touch listener below both act on the bottomLayout
        // that createBottomLayout assigns. It runs before a subclass's own field initializers, so
        // an override can rely only on its arguments and inherited fields.
        createBottomLayout(context);
        setCategoryType(categoryType);
        setBottomLayoutBg(context, categoryType);

        bottomLayout.setOnTouchListener(getTouchListener());
    }
    
    /**
     * Drawable ids, one per menu entry and in the same order as the ActionType array given to a
     * factory; a null entry skips that slot.
     */
    public abstract Integer[] getBottomRes();
    public abstract void createBottomLayout(Context context);

    public int getFxIconSize(){
        return JBResource.getPxInt(21.0f);
    }

    /**
     * Rebinds a row kept after a non-forced dismiss, which cleared both references, and shows it
     * again.
     */
    public void init(Context context, RootControllerDelegate delegate){
        this.context = context;
        this.delegate = delegate;

        bottomLayout.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Lays out one icon per non-null resource in a LinearLayout placed at the bottom center of a
	 * RelativeLayout. SPACE_GAP spreads the screen width left over after icons, inside gaps and
	 * both outer margins across MENU_LENGTH + 1 slots. Example: width 1080, three 100px icons,
	 * insideSpace 20 and outsideSpace 30 give (1080 - 400) / 4 = 170, so the margins are 200|95,
	 * 95|95 and 95|200, and the row sums to exactly 1080.
	 */
	public void createBottomLayoutFactory(Context context, RookieType.ActionType[] menuArray, Integer[] resArray, Size<Integer> iconSize, int insideSpace, int outsideSpace){

		final int MENU_LENGTH = menuArray.length;
        final int INSIDE_SPACE_LEFT;
        final int INSIDE_SPACE_RIGHT;
        final int SPACE_GAP;

        // An odd insideSpace puts the extra pixel on the right, so the inside parts of two
        // neighbouring margins add up to insideSpace; 21 gives 10 and 11.
        if(insideSpace%2 == 0){
            INSIDE_SPACE_LEFT = insideSpace/2;
            INSIDE_SPACE_RIGHT = insideSpace/2;
        }else{
            INSIDE_SPACE_LEFT = insideSpace/2;
            INSIDE_SPACE_RIGHT = insideSpace/2 + insideSpace%2;
        }

        // Integer division drops the remainder, and the result goes negative when the fixed parts
        // are wider than the screen.
        SPACE_GAP = (context.getResources().getDisplayMetrics().widthPixels - (iconSize.width * MENU_LENGTH + insideSpace * (MENU_LENGTH - 1) + outsideSpace * 2))/(MENU_LENGTH + 1);

        // add icon
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(rp);

        for(int i = 0; i < MENU_LENGTH; i++){
            // A null drawable leaves no view, but index i still decides the margins, so the
            // remaining icons keep their first, middle or last spacing.
            if(resArray[i] != null){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize.width, iconSize.height);
                RKMainAlphaSelectorImageView imageView = new RKMainAlphaSelectorImageView(context);
                imageView.setSelectorWithAlpha(127, 255);

                if(i == 0){
                    lp.setMargins(outsideSpace + SPACE_GAP, 0, INSIDE_SPACE_RIGHT + SPACE_GAP/2, 0);
                }else if(i == MENU_LENGTH - 1){
                    lp.setMargins(INSIDE_SPACE_LEFT + SPACE_GAP/2, 0, outsideSpace + SPACE_GAP, 0);
                }else{
                    lp.setMargins(INSIDE_SPACE_LEFT + SPACE_GAP/2, 0, INSIDE_SPACE_RIGHT + SPACE_GAP/2, 0);
                }

                imageView.setLayoutParams(lp);
                imageView.setImageResource(resArray[i]);
                imageView.setBackgroundResource(R.drawable.adjust_bot_bg_switch);
                // The tag carries the ActionType that onClickChild reads back when the icon is
                // tapped.
                imageView.setTag(menuArray[i]);
                bottomLayout.addView(imageView);
            }
        }
	}

    /**
     * Uses the same spacing as createBottomLayoutFactory, but each slot is a vertical LinearLayout
     * with the icon above a caption made from the action's asFlurryValueString. The tag, and so
     * hit testing and clicks, belong to that container rather than to the icon.
     */
    public void createBottomLayoutFactoryNew(Context context, RookieType.ActionType[] menuArray, Integer[] resArray, Size<Integer> iconSize, int insideSpace, int outsideSpace){

        final int MENU_LENGTH = menuArray.length;
        final int INSIDE_SPACE_LEFT;
        final int INSIDE_SPACE_RIGHT;
        final int SPACE_GAP;


        if(insideSpace%2 == 0){
            INSIDE_SPACE_LEFT = insideSpace/2;
            INSIDE_SPACE_RIGHT = insideSpace/2;
        }else{
            INSIDE_SPACE_LEFT = insideSpace/2;
            INSIDE_SPACE_RIGHT = insideSpace/2 + insideSpace%2;
        }

        SPACE_GAP = (context.getResources().getDisplayMetrics().widthPixels - (iconSize.width * MENU_LENGTH + insideSpace * (MENU_LENGTH - 1) + outsideSpace * 2))/(MENU_LENGTH + 1);

        // add icon
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(rp);

        for(int i = 0; i < MENU_LENGTH; i++){
            if(resArray[i] != null){

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if(i == 0){
                    // Slot width comes from its content here, so only the margins set the spacing;
                    // the 9px bottom margin lifts every slot off the row's bottom edge.
                    linearLp.setMargins(outsideSpace + SPACE_GAP, 0, INSIDE_SPACE_RIGHT + SPACE_GAP/2, 9);
                }else if(i == MENU_LENGTH - 1){
                    linearLp.setMargins(INSIDE_SPACE_LEFT + SPACE_GAP/2, 0, outsideSpace + SPACE_GAP, 9);
                }else{
                    linearLp.setMargins(INSIDE_SPACE_LEFT + SPACE_GAP/2, 0, INSIDE_SPACE_RIGHT + SPACE_GAP/2, 9);
                }
                linearLp.gravity = Gravity.CENTER_HORIZONTAL;
                layout.setLayoutParams(linearLp);

                JBCTextView jbcTextView = new JBCTextView(context);
                jbcTextView.setText(menuArray[i].asFlurryValueString());
                jbcTextView.setTextSize(11);
                jbcTextView.setTextColor(Color.parseColor("#2D2D2D"));
                LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                jbcTextView.setGravity(Gravity.CENTER);
                txtLp.bottomMargin = 9;
                jbcTextView.setLayoutParams(txtLp);

                RKMainAlphaSelectorImageView imageView = new RKMainAlphaSelectorImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize.width, iconSize.height);
                imageView.setSelectorWithAlpha(127, 255);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(resArray[i]);
                imageView.setBackgroundResource(R.drawable.adjust_bot_bg_switch);

                layout.addView(imageView);
                layout.addView(jbcTextView);


                layout.setTag(menuArray[i]);
                bottomLayout.addView(layout);

            }
        }
    }
	
	/**
	 * categoryType is not used here; every row gets the same white background unless a subclass
	 * overrides this.
	 */
	public void setBottomLayoutBg(Context context, RookieType.ActionCategoryType categoryType){
        bottomLayout.setBackgroundColor(Utils.getColor(context, R.color.bg_bottom_white));
	}
	
	public void setCategoryType(RookieType.ActionCategoryType categoryType){
		this.categoryType = categoryType;
	}
	
	public RookieType.ActionCategoryType getType(){
		return categoryType;
	}

    /**
     * Reads the dimension once and caches it; BottomManager uses this height as the distance a row
     * slides in and out.
     */
    public int getBottomHeight(Context context){
        if (bottomHeight == 0) {
            bottomHeight = (int) context.getResources().getDimension(R.dimen.main_bot_icon_height);
        }
        return bottomHeight;
    }
	
	/**
	 * Duration in milliseconds of the slide animations BottomManager builds for this row.
	 */
	public long getAnimationDuration(){
		return 300;
	}

    /**
     * Screen position of the top center of the child at index 1: the center of its visible rect,
     * raised by half of getFxIconSize. It needs a second child to exist.
     */
    public PointF getFxIconPosition(){

        Rect rect = new Rect();
        View child = bottomLayout.getChildAt(1);
        child.getGlobalVisibleRect(rect);
        return new PointF(rect.centerX(), rect.centerY() - getFxIconSize()/2);
    }

    /**
     * When a subclass returns true, a plain dismiss() also clears and drops the view, as a forced
     * dismiss does.
     */
    public boolean isResetDismiss(){
        return false;
    }

    //// Touch Event ////

    private View.OnTouchListener getTouchListener(){
        // Touches are ignored while AnimationCommon.isAnimationWorking is set by a running row
        // animation, and true is always returned so the row keeps the whole gesture.
        return new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent){
                if(!AnimationCommon.isAnimationWorking){
                    // Raw screen coordinates are passed to getSelectedChildView, which compares
                    // them with each child's x inside the row.
                    float x = motionEvent.getRawX();
                    float y = motionEvent.getRawY();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            View child = getSelectedChildView(x, y);
                            if(child != null){
                                selectedChild = child;
                                selectedChild.setSelected(true);
                                selectedChild.invalidate();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            View child = getSelectedChildView(x, y);
                            // The highlight follows the finger only if the press began on a child;
                            // unhighlighting the old child first keeps at most one child selected.
                            if(child != null && selectedChild != null){
                                if(child != selectedChild){
                                    selectedChild.setSelected(false);
                                    selectedChild.invalidate();
                                }
                                child.setSelected(true);
                                child.invalidate();
                                selectedChild = child;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if(selectedChild != null){
                                selectedChild.setSelected(false);
                                selectedChild.invalidate();
                            }
                            // The click is decided by where the finger lifts, not where it went
                            // down, so releasing over a different icon triggers that icon.
                            selectedChild = null;

                            View child = getSelectedChildView(x, y);
                            if(child != null){
                                onClickChild(child);
                            }
                            break;
                        }

                    }
                }
                return true;
            }
        };
    }

    /**
     * Returns the first child whose horizontal span from getX to getX + width contains x. y is not
     * checked, and a point on the shared edge of two children matches the left one.
     */
    public View getSelectedChildView(float x, float y){
        for(int i = 0; i < bottomLayout.getChildCount(); i++){
            View child = bottomLayout.getChildAt(i);
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);

            if(child.getX() <= x && x <= child.getX() + child.getWidth()){
                return child;
            }
        }
        return null;
    }

    /**
     * The default routes the tag to onChangeMenuTo; BottomLoadLayout overrides this to send
     * actions instead.
     */
    public void onClickChild(View view){
        delegate.onChangeMenuTo((RookieType.ActionType)view.getTag());
    }

    public void dismiss(){
        dismiss(false);
    }

    /**
     * context and delegate are always cleared, so init must run before the row is used again; the
     * views are released only when forced or when isResetDismiss is true.
     */
    public void dismiss(boolean force){
        context = null;
        delegate = null;
        if(isResetDismiss() || force){
            bottomLayout.removeAllViewsInLayout();
            bottomLayout = null;
        }
    }
}
