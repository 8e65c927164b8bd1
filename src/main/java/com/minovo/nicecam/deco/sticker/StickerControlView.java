/*
 * Provides a full-size RelativeLayout for sticker controls whose only tracked state is a static
 * list of transform views shared by every instance.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.privodex.lib.ui.transformView.JBTransformView;
import com.minovo.nicecam.deco.DecoItem;

import java.util.ArrayList;

public class StickerControlView extends RelativeLayout {
    private static String TAG =  "StickerControlView";

    private DecoItem selectedChild = null;
    /**
     * Static, so the list is shared across all instances and outlives any one view;
     * isDecoItemListEmpty reads this shared list.
     */
    public static ArrayList<JBTransformView> decoItemList = new ArrayList<>();

    public StickerControlView(Context context) {
        super(context);
        init(context);

        // ViewGroups skip onDraw by default; clearing the will-not-draw flag lets onDraw run.
        setWillNotDraw(false);

    }

    public boolean isDecoItemListEmpty() {
        return decoItemList.isEmpty();
    }

    private void init(Context context) {

        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void addStickerItem(int categoryIdx, int referenceItemIdx , Rect rect) {

    }
}
