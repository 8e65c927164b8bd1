/*
 * Builds an expandable horizontal list in which layouts are grouped by slot count. Each group gets
 * an icon, loaded asynchronously from a resource named after the slot count, and a row of layout
 * buttons that starts hidden. Groups are kept in ascending order of slot count. Each one is
 * wrapped in a container with its children placed to the right of the icon. Clicks go to the
 * superclass handlers first and are then forwarded to the listener set through
 * setOnListItemClickListener, which must be set before any click arrives.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListLayout extends JBHorizontalExpandableListLayout {

    private final String TAG = "MagazineListLayout";

    /**
     * Has no initializer, so a value stored during the superclass constructor is kept. The
     * constructor assigns it again after super returns.
     */
    private JBLayoutCollection collection;

    // Delegate
    private OnListItemClickListener magazineListItemClickListener;


    public JBGLCaptureLayoutMagazineListLayout(Context context, JBLayoutCollection collection) {
        super(context, collection);
        this.collection = collection;
    }

    @Override
    public void initOptionValue(Object loadObject) {
        // Casts the option object to the collection that initListLayout reads. Any other type
        // throws ClassCastException.
        collection = (JBLayoutCollection)loadObject;
    }

    @Override
    public void initSizeValues() {
        // Group icons and child buttons are both squares with the icon-length dimension. Spacing
        // values are rounded to whole pixels.
        groupItemSize = new JBSize<>((int)JBResource.getDimension("capture_layout_magazine_icon_length"), (int)JBResource.getDimension("capture_layout_magazine_icon_length"));
        childItemSize = new JBSize<>((int)JBResource.getDimension("capture_layout_magazine_icon_length"), (int)JBResource.getDimension("capture_layout_magazine_icon_length"));
        layoutMarginW = 0;
        groupSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
        childSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
    }

    @Override
    public void initListLayout(Context context) {

        for (int i = 0; i < collection.getLayouts().size(); i++) {

            JBLayout layout = collection.getLayouts().get(i);

            // Looks for an existing group whose groupIndex equals slotCount - 1, so layouts with
            // the same slot count share one group.
            boolean exist = false;
            int existIndex = 0;
            for (int j = 0; j < groupDetailList.size(); j++) {
                if(layout.slotCount-1 == groupDetailList.get(j).groupIndex){
                    exist = true;
                    existIndex = j;
                    break;
                }
            }

            if (!exist) {

                ArrayList<View> childList = new ArrayList<>();

                RelativeLayout.LayoutParams groupParam = new RelativeLayout.LayoutParams(
                        groupItemSize.width,
                        groupItemSize.height);
                groupParam.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView groupItem = new ImageView(context);
                groupItem.setLayoutParams(groupParam);
                // The tag holds the zero-based group index: slotCount 3 gives tag 2 and loads the
                // resource "camera_frame_magazine_group3".
                groupItem.setTag(layout.slotCount-1);
                groupItem.setOnClickListener(groupClickListener);


                JBHorizontalExpandableListLayout.ResourceLoadTask resourceLoadTask =
                        new ResourceLoadTask(groupItem,
                                String.format("camera_frame_magazine_group%d", layout.slotCount));
                resourceLoadTask.execute();

                // The child row starts with zero width and is invisible, so it takes no space
                // until the group is expanded.
                LinearLayout.LayoutParams childParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setClipChildren(false);
                childLayout.setGravity(Gravity.CENTER);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                childLayout.setLayoutParams(childParam);
                childLayout.setVisibility(View.INVISIBLE);

                GroupDetailInfo detailInfo =
                        new GroupDetailInfo(layout.slotCount-1, groupItem, childLayout, childList, 0);
                detailInfo.addChildView(initChildView(context, layout.slotCount, layout));

                // Keeps groups sorted by groupIndex. For existing indices [0, 2], a new index 1
                // stops at position 1, giving [0, 1, 2].
                int insertIndex = 0;
                while (insertIndex < groupDetailList.size()
                        && groupDetailList.get(insertIndex).groupIndex < layout.slotCount - 1) {
                    insertIndex++;
                }
                groupDetailList.add(insertIndex, detailInfo);

            } else {
                // Uses the list position of the group matched above.
                groupDetailList.get(existIndex).addChildView(initChildView(context, layout.slotCount, layout));
            }

        }

        for (int i = 0; i < groupDetailList.size(); i++) {

            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout expandableItem = new RelativeLayout(context);
            expandableItem.setGravity(Gravity.CENTER);
            expandableItem.setLayoutParams(rootLayoutParams);

            RelativeLayout.LayoutParams buttonParams =
                    (RelativeLayout.LayoutParams)groupDetailList.get(i).groupView.getLayoutParams();
            // The right margin separates each icon from its child row or from the next group.
            buttonParams.setMargins(0, 0, groupSpacingLength, 0);
            groupDetailList.get(i).groupView.setLayoutParams(buttonParams);

            // A generated id is needed so that the RIGHT_OF rule below can refer to the icon.
            groupDetailList.get(i).groupView.setId(JBFeature.generateViewId());

            // addView turns the row's LinearLayout params into RelativeLayout params, so the cast
            // below only works after this call.
            expandableItem.addView(groupDetailList.get(i).childLayout);
            expandableItem.addView(groupDetailList.get(i).groupView);

            RelativeLayout.LayoutParams childLayoutParams =
                    (RelativeLayout.LayoutParams)groupDetailList.get(i).childLayout.getLayoutParams();
            childLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupDetailList.get(i).groupView.getId());
            groupDetailList.get(i).childLayout.setLayoutParams(childLayoutParams);

            addView(expandableItem);
        }

        // Clears any selection state, since every group and child view has just been rebuilt.
        currentGroupView = null;
        currentSelectedGroupView = null;
        currentSelectedChildView = null;
    }

    private View initChildView(Context context, int key, JBLayout loadObject) {

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                childItemSize.width,
                groupItemSize.height);
        buttonParams.setMargins(0, 0, childSpacingLength, 0);

        JBGLCaptureLayoutButton listItemButton =
                new JBGLCaptureLayoutButton(context);
        listItemButton.setLayoutParams(buttonParams);
        listItemButton.setOnClickListener(childClickListener);
        listItemButton.setLayout(loadObject);
        listItemButton.shown = true;
        listItemButton.setSelected(false);
        // Each button starts loading its image as soon as it is created, with no completion.
        listItemButton.loadLayoutImageAsyncWithCompletion(null, null);

        return listItemButton;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Widens the width spec by one group spacing. For example, an available width of 1000 with
        // a spacing of 20 is measured as 1020.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(defaultWidth + groupSpacingLength, MeasureSpec.getMode(widthMeasureSpec)),
                heightMeasureSpec);

        // The left padding equals the group spacing, giving the first icon the same gap as the
        // others. The check prevents setting the same padding again on every measure.
        if(getPaddingLeft() != groupSpacingLength){
            this.setPadding(groupSpacingLength, 0, 0, 0);
        }

    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        magazineListItemClickListener = listener;
    }

    public interface OnListItemClickListener{
        void onGroupClick(View view);
        void onChildClick(JBGLCaptureLayoutButton layoutButton);
    }

    @Override
    public void groupClick(View view) {
        super.groupClick(view);

        magazineListItemClickListener.onGroupClick(view);

    }

    @Override
    public void childClick(View view) {
        super.childClick(view);

        // Clears the selected state on the tapped button after the superclass has handled it, then
        // passes the button on.
        view.setSelected(false);
        magazineListItemClickListener.onChildClick((JBGLCaptureLayoutButton)view);

    }

    @Override
    public AnimatorSet getSelectChildAnimator(View selectView) {
        // Returns no animator, so no animation is supplied for child selection.
        return null;
    }
}
