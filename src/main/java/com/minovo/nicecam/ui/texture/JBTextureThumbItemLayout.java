/*
 * One cell in a row of texture thumbnails: a fixed-size container with a bordered square image, a
 * caption below it and, when the in-app item checked in init is not owned, a small round badge.
 * Sizes come from dimension resources in the Context constructor, the only constructor that builds
 * the children. setPaddingPositionAt gives the first and last cells wider outer padding and shows
 * the badge only for premium textures. onMeasure forces the padded width and fixed height.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.ui.JBBorderedImageView;

public class JBTextureThumbItemLayout extends RelativeLayout {

    // member : contentLayout : 레이아웃 전체를 담고있는 컨테이너 뷰
    private RelativeLayout contentLayout;
    // member : layoutWidth : 전체 콘테이너 뷰의 넓이 (레이아웃 전체 사이즈로 적용됨)
    private int layoutWidth;
    // member : layoutHeight : 전체 콘테이너 뷰의 높이 (레이아웃 전체 사이즈로 적용됨)
    private int layoutHeight;
    // member : layoutPaddingLeft : 전체 콘테이너 뷰의 좌측 여백
    private int layoutPaddingLeft;
    // member : layoutPaddingRight : 전체 콘테이너 뷰의 우측 여백
    private int layoutPaddingRight;
    // member : layoutPaddingDefault : 전체 콘테이너 뷰의 기본 여백
    private int layoutPaddingDefault;
    // member : image : 썸네일 이미지
    public JBBorderedImageView image;
    // member : icon : 유료 아이콘
    public ImageView icon;
    // member : text : 레이아웃 텍스트
    public TextView text;
    // member : badgeView : 유료 배지 뷰
    public ImageView badgeView;
    /**
     * Static, so every badge in every cell shares one drawable; its size and color come from
     * whichever cell creates it first.
     */
    private static ShapeDrawable badgeDrawable;

    // 로그
    private static final String TAG = "ThumbItemLayout";

    /*
     * JBTextureThumbItemLayout : 생성자
     *
     * @param context : Context - 사용 영역 context
     */
    public JBTextureThumbItemLayout(Context context) {
        super(context);

        // Layout height covers the image and the caption; layoutWidth is also the side of the
        // square image.
        this.layoutHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);
        this.layoutWidth = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size);
        this.layoutPaddingDefault = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);

        // Children placed partly outside their parent, like the badge on the image's corner, are
        // not cut off.
        this.setClipChildren(false);


        init(context);
    }

    /**
     * These constructors skip sizing and init, so no child views are created.
     */
    public JBTextureThumbItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTextureThumbItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * init : 기본 값 적용
     */
    private void init(Context context) {

        // member : imagePaddingTop : 이미지 영역 상단 여백값
        int imagePaddingTop = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_image_top_padding);
        // member : textPaddingTop : 텍스트 영역 상단 여백값
        int textPaddingTop = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_top_padding);
        // member : textPaddingBottom : 텍스트 영역 하단 여백값
        int textPaddingBottom = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_bottom_padding);

        // 레이아웃
        this.contentLayout = new RelativeLayout(context);

        this.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight));

        this.contentLayout.setClipChildren(false);

        // 이미지
        this.image = new JBBorderedImageView(context);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutWidth);
        imageLayoutParams.setMargins(0, imagePaddingTop, 0, 0);
        this.image.setLayoutParams(imageLayoutParams);
        this.image.setBorderColor(Color.WHITE);
        this.image.setBgColor(Color.argb(128, 0, 0, 0));

        // 텍스트
        this.text = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(this.layoutWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Caption sits under the image: its top margin is image top padding + image height
        // (layoutWidth) + caption top padding.
        textLayoutParams.setMargins(0, imagePaddingTop + textPaddingTop + this.layoutWidth, 0, textPaddingBottom);
        this.text.setLayoutParams(textLayoutParams);
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_size));
        this.text.setGravity(Gravity.CENTER_HORIZONTAL);
        this.text.setIncludeFontPadding(false);
        this.text.setTextColor(Color.WHITE);
        this.text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        this.text.setPaintFlags(this.text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        this.contentLayout.addView(this.image);

        this.contentLayout.addView(this.text);

        // The badge view exists only when the item is not owned at build time; otherwise badgeView
        // stays null and setPaddingPositionAt skips badge work.
        if (!JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {

            // badge
            // member : badgeLength : 유료 아이콘의 폭, 높이
            int badgeLength = getBadgeLength();

            if (badgeDrawable == null) {

                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeLength);
                badgeDrawable.setIntrinsicHeight(badgeLength);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(badgeLength, badgeLength);
            // Badge 설정
            this.badgeView = new ImageView(context);
            this.badgeView.setMinimumWidth(badgeLength);
            this.badgeView.setMinimumHeight(badgeLength);
            this.badgeView.setImageDrawable(badgeDrawable);
            this.badgeView.setLayoutParams(badgeLayoutParams);

            this.contentLayout.addView(this.badgeView);
        }

        this.addView(this.contentLayout);
    }

    private void refreshMeasure() {
        // Passes UNSPECIFIED specs, but onMeasure ignores them, so this just re-runs measurement
        // with the new padding.
        this.measure(0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Incoming specs are ignored: width is layoutWidth plus both side paddings and height is
        // layoutHeight, both EXACTLY; e.g. width 60 and default padding 4 give 60+8+4 = 72 for the
        // first cell.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(this.layoutWidth + this.layoutPaddingLeft + this.layoutPaddingRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.layoutHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Paddings stay 0 until this runs. Position 0 gets double left padding, position >=
     * totalCount-1 double right, others single on both sides; with a single item, position 0 takes
     * only the first case.
     */
    public void setPaddingPositionAt(int position, int totalCount) {

        // 각 포지션 별 위치 조절
        if (position == 0) {
            this.layoutPaddingLeft = this.layoutPaddingDefault * 2;
            this.layoutPaddingRight = this.layoutPaddingDefault;
        } else if (position >= totalCount - 1) {
            this.layoutPaddingLeft = this.layoutPaddingDefault;
            this.layoutPaddingRight = this.layoutPaddingDefault * 2;
        } else {
            this.layoutPaddingLeft = this.layoutPaddingDefault;
            this.layoutPaddingRight = this.layoutPaddingDefault;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // contentLayout takes the padded width and is shifted right by the left padding.
        layoutParams.width = this.layoutWidth + this.layoutPaddingLeft + this.layoutPaddingRight;
        layoutParams.height = this.layoutHeight;
        layoutParams.leftMargin = this.layoutPaddingLeft;
        this.contentLayout.setLayoutParams(layoutParams);

        if (this.badgeView != null) {

            // A position beyond the shared list hides the badge instead of reading a missing
            // entry.
            if (position < TextureController.textureList.getItemSize() && TextureController.textureList.getItemInfo(position).isPremium()) {

                // badgeTopMargin : Badge 상단 마진 조절
                int badgeTopMargin = ((RelativeLayout.LayoutParams) this.image.getLayoutParams()).topMargin - this.getBadgeLength() / 2 + JBResource.getPxInt(1.0f);
                RelativeLayout.LayoutParams badgeLayoutParams = (RelativeLayout.LayoutParams) this.badgeView.getLayoutParams();
                badgeLayoutParams.leftMargin = this.layoutWidth - this.getBadgeLength() / 2;
                badgeLayoutParams.topMargin = badgeTopMargin;
                this.badgeView.setLayoutParams(badgeLayoutParams);
                this.badgeView.setAlpha(1.0f);
            } else {
                // Alpha 0 hides the badge but keeps it in the layout; a later premium binding sets
                // it back to 1.
                this.badgeView.setAlpha(0);
            }
        }

        this.refreshMeasure();
    }

    /**
     * Side of the square badge, used for its size and for centering it on the corner.
     */
    private int getBadgeLength() {
        return JBResource.getPxInt(8.0f);
    }

    private static int getPointColor() {
        return 0xff3fb1dc;
    }
}
