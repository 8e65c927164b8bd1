/*
 * Builds a horizontal strip of layout buttons over a tinted background. The constructor stores the
 * view size, creates the scroll view, the inner row and a translucent background image, then
 * passes the collection to setCollection, which calls the initContents hook. Subclasses add their
 * own content through the initAdditions and initContents hooks, and initAdditions runs while the
 * base views are still being added, before any collection is set. The buttons list is shared with
 * subclasses, and the load and unload methods walk it to fetch or drop each button's image.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class JBGLCaptureLayoutListView extends RelativeLayout {

    private final String TAG = "LayoutListView";

    public JBLayoutCollection collection;
    protected JBSize<Integer> layoutSize;

    protected HorizontalScrollView listScroll;
    protected LinearLayout listLayout;

    protected ArrayList<JBGLCaptureLayoutButton> buttons;

    public boolean shown = false;

    public LayoutListItemClickListener delegate;

    public JBGLCaptureLayoutListView(Context context, JBSize<Integer> viewSize, JBLayoutCollection collection) {
        super(context);
        // initViewSize must run before initContent, because initContent reads layoutSize.height
        // for its layout params.
        initViewSize(viewSize);
        initContent(context);
        // setCollection runs last so that the initContents hook sees the base views already built.
        setCollection(collection);
    }

    public void initViewSize(JBSize<Integer> viewSize) {
        this.layoutSize = viewSize;
    }

    public void initContent(Context context) {

        buttons = new ArrayList<>();

        // listScroll
        LayoutParams listScrollParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                layoutSize.height);
        listScroll = new HorizontalScrollView(context);
        listScroll.setLayoutParams(listScrollParams);
        listScroll.setHorizontalScrollBarEnabled(false);
        listScroll.setVerticalScrollBarEnabled(false);

        // listParams
        LayoutParams listParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                layoutSize.height);
        // Both listLayout and backgroundView use listParams, so this vertical centering applies to
        // both.
        listParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // listLayout
        listLayout = new LinearLayout(context);
        listLayout.setClipChildren(false);
        listLayout.setLayoutParams(listParams);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setGravity(Gravity.CENTER);

        // backgroundView
        backgroundView = new ImageView(context);
        // Because it reuses listParams, the background gets the same full width and list height as
        // the row.
        backgroundView.setLayoutParams(listParams);
        // With alpha 0.8, the color set below shows at 80% opacity.
        backgroundView.setAlpha(0.8f);
        addView(backgroundView);

        // The overridden setBackgroundColor draws onto backgroundView, so this call only works
        // once backgroundView has been assigned above.
        setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));

        // Runs after the background is added and before listScroll, so any view a subclass adds
        // here is drawn between the two.
        initAdditions();

        addView(listScroll);

    }

    public void initContents() {

    }

    public void initAdditions() { }

    /**
     * Drops the collection and empties the button list, but leaves all views attached.
     */
    public void release() {
        collection = null;
        buttons.clear();
    }

    public void setCollection(JBLayoutCollection collection) {

        // A null argument leaves the field null, since only a non-null collection is stored.
        // initContents then runs on every call, even for null.
        if (this.collection != null) {
            this.collection = null;
        }

        if (collection != null) {
            this.collection = collection;
        }

        initContents();

    }

    // Background color
    @Override
    public void setBackgroundColor(int color) { backgroundView.setBackgroundColor(color); }
    /**
     * Declared here but assigned in initContent, before the first setBackgroundColor call made
     * there.
     */
    private ImageView backgroundView;

    /**
     * Returns layout-param values, not measured pixels, so MATCH_PARENT or WRAP_CONTENT come back
     * as their negative constants.
     */
    public JBSize<Integer> listScrollSize() {
        return new JBSize<>(listLayout.getLayoutParams().width, listLayout.getLayoutParams().height);
    }

    public void loadLayoutImages() {
        for (int index = 0; index < buttons.size(); index++) {
            // Null arguments mean nothing runs when each load finishes.
            buttons.get(index).loadLayoutImageAsyncWithCompletion(null, null);
        }
    }

    public void unloadLayoutImages() {
        for (int index = 0; index < buttons.size(); index++) {
            buttons.get(index).unloadLayoutImage();
        }
    }

    public interface LayoutListItemClickListener {
        void listItemClickListener(JBGLCaptureLayoutListView listView,
                                       JBGLCaptureLayoutButton layoutButton);
    }

    public void refreshListScrollContentSizeWidth() {

        JBSize<Integer> listScrollContentSize = listScrollSize();

        // Copies the listLayout param size onto the scroll's first child and onto the scroll
        // itself. The scroll must already hold a child, or getChildAt(0) returns null.
        listScroll.getChildAt(0).getLayoutParams().width = listScrollContentSize.width;
        listScroll.getChildAt(0).getLayoutParams().height = listScrollContentSize.height;
        listScroll.getLayoutParams().width = listScrollContentSize.width;
        listScroll.getLayoutParams().height = listScrollContentSize.height;

    }

    public boolean useOrientation() {
        return false;
    }

    /**
     * Scales by display density: at a density of 2.0, a value of 10 returns 20 pixels.
     */
    public float convertDip(Context context, float value) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics());

    }

}
