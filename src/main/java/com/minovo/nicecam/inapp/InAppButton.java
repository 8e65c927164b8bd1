/*
 * Builds a tile view that shows a centred price string, an optional description row, a blue action
 * button with its own text label, and an optional red tag badge straddling the top edge. Sizes
 * come from getContentScale, which scales fixed base sizes to the display. Each constructor first
 * fixes the tile's measured size and then calls init, because every bounds helper centres its
 * child against getMeasuredWidth and getMeasuredHeight. Children are measured and laid out by
 * hand, once, at fixed rectangles. Later calls such as setDescriptionAttributedString,
 * addDescriptionTailImage, addDescriptionStroke and addTagTitle rebuild or extend those children
 * in place.
 */
package com.minovo.nicecam.inapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextLabel;

public class InAppButton extends JBCViewGroup {

    private static final String TAG = "InAppButton";

    /**
     * Vertical offset of the description row from the tile's top; read by both
     * getDescriptionViewBounds overloads, so it must be set before any of them runs.
     */
    private float descriptionLabelMarginTop;
    /**
     * Gap between the action button's bottom and the tile's bottom, used by getActionButtonBounds.
     */
    private float actionButtonMarginBottom;
    private float priceLabelMarginTop;

    private JBTextLabel priceLabel;
    /**
     * Public and replaced whenever setDescriptionAttributedString runs; addDescriptionStroke(int,
     * int, int) always targets the current instance.
     */
    public JBTextLabel descriptionLabel;
    private JBTextLabel actionLabel;

    /**
     * Null when the tile was built without a description; setDescriptionAttributedString then does
     * nothing.
     */
    private JBCViewGroup descriptionView;

    private Button actionButton;

    private JBTextLabel tagTitleLabel;

    /**
     * Returns the short-side scale unless that scale would make the content too tall. For example,
     * with a long side of 1136 and getPx(568f) of 568, the portrait scale is 2.
     */
    public static float getContentScale() {

        float portraitContentScale = JBDevice.getDisplaySize().getLongLength() /  JBResource.getPx(568f);
        float lanscapeContentScale = JBDevice.getDisplaySize().getShortLength() / JBResource.getPx(320f);

        // Fall back to the long-side scale when the scaled content would not fit the display height
        if (Math.round(JBResource.getPx(510f) * lanscapeContentScale / 2) * 2 + JBResource.getPx(33f) > JBDevice.getDisplaySize().height) {
            lanscapeContentScale = portraitContentScale;
        }
        return lanscapeContentScale;
    }

    private float getActionButtonHeight() {
        // Floored so the button height is a whole pixel count and matches the rounded bounds in
        // getActionButtonBounds.
        return (float) Math.floor(JBResource.getPx(18f) * getContentScale());
    }

    private float getActionButtonMarginWidth() {
        // Horizontal padding around the action text grows with the button font size, so the button
        // stays proportionate at every scale.
        return JBResource.getPx(2f) + getButtonStringFontSize();
    }

    /**
     * Centres the button horizontally and pins it above actionButtonMarginBottom. With a width of
     * 300, a string width of 60 and a margin width of 15, x = round(225 / 2) = 113, and the right
     * edge is 113 + 75 = 188.
     */
    private Rect getActionButtonBounds(float stringWidth) {

        int x = (int) Math.round(Math.floor(this.getMeasuredWidth() - (stringWidth + this.getActionButtonMarginWidth())) / 2);
        int y = (int) Math.round(this.getMeasuredHeight() - actionButtonMarginBottom - this.getActionButtonHeight());

        return new Rect(x, y, (int) (x + stringWidth + this.getActionButtonMarginWidth()), (int) (y + this.getActionButtonHeight()));
    }

    private float getPriceLabelFontSize() {
        return (float) Math.floor(JBResource.getPx(30f) * getContentScale());
    }

    /**
     * Width is a fixed 110 units; height is the scaled font size plus 2, rounded.
     */
    private JBSize<Integer> getPriceLabelSize() {
        return new JBSize<Integer>(JBResource.getPxInt(110f), Math.round(this.getPriceLabelFontSize() + JBResource.getPx(2f)));
    }

    private Typeface getPriceLabelFont() {
        return null;
    }

    private Rect getPriceLabelBounds() {

        JBSize<Integer> labelSize = this.getPriceLabelSize();
        // Integer division, so an odd leftover width puts the extra pixel on the right.
        int x = (this.getMeasuredWidth() - labelSize.width) / 2;
        int y = Math.round(priceLabelMarginTop);

        return new Rect(x, y, x + labelSize.width, y + labelSize.height);
    }

    // description
    public static float getDescriptionAttributedStringFontSize() {
        // Floored to a whole pixel so text sizes derived from it stay integral.
        return (float) Math.floor(JBResource.getPx(14.5f) * getContentScale());
    }

    public static int getDescriptionPointColor() {
        return Color.argb(255, 255, 54, 54);
    }

    public static String getLocalizedFontName(String name) {

        return name;
    }

    /**
     * Sizes the view to fontSize × character count by fontSize, which gives every character one
     * font-size of width. It then styles the text centred, in red, at fontSize pixels, without
     * font padding. A null label is returned unchanged.
     */
    public static TextView getDescriptionAttributedString(TextView descriptionLabel, String string, float fontSize) {

        if (descriptionLabel != null) {

            // The layout params and the exact measure use the same estimate, so the view keeps
            // that size if a parent lays it out later.
            descriptionLabel.setLayoutParams(new ViewGroup.LayoutParams(Math.round(fontSize * string.length()), Math.round(fontSize)));
            descriptionLabel.measure(MeasureSpec.makeMeasureSpec(Math.round(fontSize * string.length()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.round(fontSize), MeasureSpec.EXACTLY));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                descriptionLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            descriptionLabel.setGravity(Gravity.CENTER);
            descriptionLabel.setTextColor(InAppButton.getDescriptionPointColor());
            descriptionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            descriptionLabel.setIncludeFontPadding(false);
            descriptionLabel.setText(string);
        }

        return descriptionLabel;
    }

    public static TextView getDescriptionAttributedString(TextView descriptionLabel, String string) {
        return getDescriptionAttributedString(descriptionLabel, string, getDescriptionAttributedStringFontSize());
    }

    private float getDescriptionLabelHeight() {
        return InAppButton.getDescriptionAttributedStringFontSize() + JBResource.getPx(2f);
    }

    /**
     * Rounds the width, then divides as integers, while the JBSize overload divides and then
     * rounds. With a tile width of 301 and a view width of 100, this gives x = 100 and the other
     * overload gives x = 101.
     */
    private Rect getDescriptionViewBounds(float descriptionLabelWidth, float descriptionViewMargin, float descriptionTailImageMargin) {

        JBSize<Integer> descriptionSize = this.getDescriptionLabelSize(descriptionLabelWidth);
        float viewWidth = descriptionSize.width + descriptionViewMargin + descriptionTailImageMargin;
        int x = Math.round(this.getMeasuredWidth() - viewWidth) / 2;
        int y = Math.round(this.descriptionLabelMarginTop);

        return new Rect(x, y, Math.round(x + viewWidth), Math.round(descriptionSize.height + y));
    }

    /**
     * The height comes from the given size, so a description in a larger font gets a taller row
     * than the fixed label height.
     */
    private Rect getDescriptionViewBounds(JBSize<Integer> descriptionSize, float descriptionViewMargin, float descriptionTailImageMargin) {

        float viewWidth = descriptionSize.width + descriptionViewMargin + descriptionTailImageMargin;
        int x = Math.round((this.getMeasuredWidth() - viewWidth) / 2);
        int y = Math.round(this.descriptionLabelMarginTop);

        return new Rect(x, y, Math.round(x + viewWidth), Math.round(descriptionSize.height + y));
    }

    private JBSize<Integer> getDescriptionLabelSize(float width) {
        return new JBSize<Integer>(Math.round(width), Math.round(this.getDescriptionLabelHeight()));
    }

    /**
     * The given text in its own font (it may be larger than the tile's description font), with its
     * full advance width so that it stays on one line.
     */
    private static JBSize<Integer> getDescriptionTextSize(TextView description) {
        // measureText gives the advance width, which includes side bearings, so it is wider than
        // getTextBounds' ink width. Ceiling it keeps the text from wrapping inside an
        // EXACTLY-measured label.
        return new JBSize<Integer>((int) Math.ceil(description.getPaint().measureText(description.getText().toString())), description.getLineHeight());
    }

    // TagTitleView
    private float getTagTitleViewFontSize() {
        return (float) Math.floor(JBResource.getPx(11f) * getContentScale());
    }

    private float getTagTitleViewHeight() {
        return JBResource.getPx(3f) + this.getTagTitleViewFontSize();
    }

    /**
     * Horizontal padding equals the badge height, so the badge's end caps scale together with it.
     */
    private float getTagTitleViewMarginWidth() {
        return this.getTagTitleViewHeight();
    }

    private Rect getTagTitleViewBounds(float stringWidth) {

        float viewWidth = stringWidth + this.getTagTitleViewMarginWidth();
        int x = Math.round((this.getMeasuredWidth() - viewWidth) / 2);
        // A negative top centres the badge on the tile's top edge. It shows only because init
        // turns off child clipping.
        int y = -Math.round(this.getTagTitleViewHeight() / 2);

        return new Rect(x, y, Math.round(x + viewWidth), Math.round(y + this.getTagTitleViewHeight()));
    }

    // init
    private void init(String priceString, TextView description, TextView actionString, float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float priceLabelTextSize) {

        // Needed for the tag badge, whose bounds start above y = 0.
        this.setClipChildren(false);

        // The margins are stored before any bounds helper runs, because those helpers read them.
        this.descriptionLabelMarginTop = descriptionLabelMarginTop;
        this.actionButtonMarginBottom = actionButtonMarginBottom;
        this.priceLabelMarginTop = priceLabelMarginTop;

        Rect bounds = getPriceLabelBounds();
        priceLabel = new JBTextLabel(this.getContext());
        priceLabel.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
        priceLabel.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        priceLabel.setTextColor(Color.argb(0xff, 0x24, 0x24, 0x24));
        // The price is sized from the caller's value; getPriceLabelSize only fixes its frame.
        priceLabel.setTextSize(priceLabelTextSize);
        priceLabel.setText(priceString);
        priceLabel.setTypeface(null, Typeface.BOLD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            priceLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        priceLabel.setGravity(Gravity.CENTER);
        this.addView(priceLabel);

        Rect actionLabelRect = new Rect();
        // Ink bounds of the action text, taken with the caller's paint, so the button width
        // follows that font rather than the tile's own button font.
        actionString.getPaint().getTextBounds(actionString.getText().toString(), 0, actionString.getText().length(), actionLabelRect);
        Drawable squareBlue = JBResource.getDrawable("iap_square_blue");
        actionButton = new Button(this.getContext());
        // The button only draws the background; the tile itself receives touches, and setPressed
        // forwards the pressed state.
        actionButton.setClickable(false);
        bounds = getActionButtonBounds(actionLabelRect.width());
        actionButton.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
        actionButton.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionButton.setBackground(squareBlue);
        } else {
            actionButton.setBackgroundDrawable(squareBlue);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the default pressed elevation animation, which would otherwise lift the flat
            // button above the action label drawn over it.
            actionButton.setStateListAnimator(null);
        }
        this.addView(actionButton);

        actionLabel = new JBTextLabel(this.getContext());
        // The label is 2 pixels larger than the button in each direction and is centred on the
        // button's centre, so the text is not cropped by the button's exact size.
        int actionLabelWidth = bounds.width()+2;
        int actionLabelHeight = bounds.height()+2;
        actionLabel.measure(MeasureSpec.makeMeasureSpec(actionLabelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(actionLabelHeight, MeasureSpec.EXACTLY));
        // bounds.centerX() and actionLabelWidth / 2 are both integer divisions; Math.round here
        // only converts an int.
        int x = Math.round(bounds.centerX() - actionLabelWidth/2);
        int y = Math.round(bounds.centerY() - actionLabelHeight/2);
        actionLabel.layout(x, y, x + actionLabelWidth, y + actionLabelHeight);
        actionLabel.setTextColor(actionString.getCurrentTextColor());
        actionLabel.setTextSize(actionString.getTextSize());
        actionLabel.setText(actionString.getText().toString());
        this.addView(actionLabel);

        if (description != null) {
            Rect descriptionSizeRect = new Rect();
            description.getPaint().getTextBounds(description.getText().toString(), 0, description.getText().length(), descriptionSizeRect);
            // The row width is the description's ink width with no margins, and its height is the
            // fixed description label height, whatever the caller's font.
            bounds = getDescriptionViewBounds(descriptionSizeRect.width(), 0, 0);
            descriptionView = new JBCViewGroup(this.getContext());
            descriptionView.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
            descriptionView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            this.addView(descriptionView);

            JBSize<Integer> labelSize = getDescriptionLabelSize(descriptionSizeRect.width());
            descriptionLabel = new JBTextLabel(this.getContext());
            descriptionLabel.measure(MeasureSpec.makeMeasureSpec(labelSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(labelSize.height, MeasureSpec.EXACTLY));
            // Placed at the row's origin; the row itself carries the centring offset.
            descriptionLabel.layout(0, 0, labelSize.width, labelSize.height);
            descriptionLabel.setTextColor(description.getCurrentTextColor());
            descriptionLabel.setTextSize(description.getTextSize());
            descriptionLabel.setText(description.getText().toString());
            descriptionView.addView(descriptionLabel);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Mirrors the tile's pressed state onto the non-clickable button so its background
        // drawable can show a pressed look.
        super.setPressed(pressed);
        actionButton.setPressed(pressed);
    }

    /**
     * Builds a detached description row sized from the text's advance width and line height; the
     * returned group is measured but not laid out or added to this tile.
     */
    public JBCViewGroup getDescriptionView(TextView description) {
        Rect bound = new Rect();
        description.getGlobalVisibleRect(bound);

        JBSize<Integer> size = getDescriptionTextSize(description);
        Rect descriptionViewRect = getDescriptionViewBounds(size, 0, 0);

        JBCViewGroup descriptionViewGroup = new JBCViewGroup(this.getContext());
        descriptionViewGroup.setClipChildren(false);
        descriptionViewGroup.measure(MeasureSpec.makeMeasureSpec(descriptionViewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(descriptionViewRect.height(), MeasureSpec.EXACTLY));

        JBTextLabel label = new JBTextLabel(this.getContext());
        label.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        label.layout(0, 0, size.width, size.height);
        label.setTextColor(description.getCurrentTextColor());
        label.setTextSize(description.getTextSize());
        label.setText(description.getText().toString());
        descriptionViewGroup.addView(label);

        return descriptionViewGroup;
    }

    /**
     * Replaces the description row with one sized to the new text. Any tail image or stroke added
     * to the old row is dropped with it. A tile built without a description ignores the call.
     */
    public void setDescriptionAttributedString(TextView description) {
        if (descriptionView != null) {
            this.removeView(descriptionView);
        } else {
            return;
        }

        // This uses the advance width, while init uses ink width, so a replaced row can be
        // slightly wider than the original.
        JBSize<Integer> size = getDescriptionTextSize(description);
        Rect rect = getDescriptionViewBounds(size, 0, 0);

        descriptionView = new JBCViewGroup(this.getContext());
        descriptionView.setClipChildren(false);
        descriptionView.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        descriptionView.layout(rect.left, rect.top, rect.right, rect.bottom);
        this.addView(descriptionView);

        descriptionLabel = new JBTextLabel(this.getContext());
        descriptionLabel.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        descriptionLabel.layout(0, 0, size.width, size.height);
        descriptionLabel.setTextColor(description.getCurrentTextColor());
        descriptionLabel.setTextSize(description.getTextSize());
        descriptionLabel.setText(description.getText().toString());
        descriptionView.addView(descriptionLabel);
    }

    /**
     * Floored scaled button font size, also used for the button's horizontal padding.
     */
    public static float getButtonStringFontSize() {
        return (float) Math.floor((JBResource.getPx(13f) * getContentScale()));
    }

    /**
     * Styles a label as button text: centred, sized fontSize × character count by fontSize, at the
     * floored button font size in pixels. A null label is returned unchanged.
     */
    public static TextView getButtonAttributedString(TextView actionLabel, String string) {

        // Check if there is a label to apply the string
        if (actionLabel != null) {
            int fontSize = (int) getButtonStringFontSize();
            actionLabel.setLayoutParams(new ViewGroup.LayoutParams(fontSize*string.length(), fontSize));
            actionLabel.measure(MeasureSpec.makeMeasureSpec(fontSize*string.length(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fontSize, MeasureSpec.EXACTLY));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                actionLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            actionLabel.setGravity(Gravity.CENTER);
            actionLabel.setTextColor(Color.argb(255, 63, 177, 220));
            actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getButtonStringFontSize());
            actionLabel.setText(string);

            Rect rect = new Rect();
            actionLabel.getPaint().getTextBounds(string, 0, string.length(), rect);
        }

        return actionLabel;
    }

    public InAppButton(Context context, Rect rect, String price, TextView description, TextView action) {
        super(context);

        // Must come first: init centres children against the measured width and height set here.
        this.setMeasuredDimension(rect.width(), rect.height());

        float descriptionLableMarginTop = JBResource.getPx(12f);
        float actionButtonMarginBottom = JBResource.getPx(10f);
        float priceLabelMarginTop = JBResource.getPx(29f);

        // This constructor passes the default price font size.
        init(price, description, action, descriptionLableMarginTop, actionButtonMarginBottom, priceLabelMarginTop, getPriceLabelFontSize());
    }

    /**
     * The last float is passed to init as the button's bottom margin; the price offset stays at
     * its default.
     */
    public InAppButton(Context context, Rect rect, String price, TextView description, TextView action, float descriptionLabelMarginTop, float actionButtonTopMargin) {
        super(context);

        this.setMeasuredDimension(rect.width(), rect.height());

        float priceLabelMarginTop = JBResource.getPx(29f);

        init(price, description, action, descriptionLabelMarginTop, actionButtonTopMargin, priceLabelMarginTop, getPriceLabelFontSize());
    }

    public InAppButton(Context context, Rect rect, String price, TextView description, TextView action, float descriptionLabelMarginTop, float actionButtonTopMargin, float priceLabelMarginTop, float priceLabelFontSize) {
        super(context);

        this.setMeasuredDimension(rect.width(), rect.height());
        // Only this constructor also sets layout params, so a parent that reads them sizes the
        // tile to rect.
        this.setLayoutParams(new ViewGroup.LayoutParams(rect.width(), rect.height()));

        init(price, description, action, descriptionLabelMarginTop, actionButtonTopMargin, priceLabelMarginTop, priceLabelFontSize);
    }

    // Add description tail
    public void addDescriptionTailImage(Drawable image, Point point, JBSize<Integer> size) {
        // Attaches the image to the current description row; with no description that row is null.
        addDescriptionTailImage(image, point, size, descriptionView);
    }

    public void addDescriptionStroke(int start, int end, int color) {
        // Uses the current descriptionLabel, so call it again after setDescriptionAttributedString
        // if the stroke should stay.
        addDescriptionStroke(start, end, color, (JBTextLabel) descriptionLabel);
    }

    public void addTagTitle(String title) {
        // Removing the old badge first keeps at most one tag badge on the tile.
        if( tagTitleLabel!=null ){
            this.removeView(tagTitleLabel);
        }
        tagTitleLabel = getTagTitleView(title);
        this.addView(tagTitleLabel);
    }

    /**
     * Places the image just past the group's current right edge, offset by point, and vertically
     * centred plus point.y. It then widens the group by size.width + point.x and re-centres it in
     * this tile. With a group width of 100, point.x of 4 and an image width of 12, the image spans
     * 104 to 116 and the group becomes 116 wide, so the image fits exactly.
     */
    public void addDescriptionTailImage(Drawable image, Point point, JBSize<Integer> size, ViewGroup viewGroup) {

        ImageView tailImageView = new ImageView(this.getContext());
        tailImageView.measure(MeasureSpec.makeMeasureSpec((int)size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)size.height, MeasureSpec.EXACTLY));
        int x = viewGroup.getMeasuredWidth() + (int)point.x;
        int y = (viewGroup.getMeasuredHeight() - (int)size.height)/2 + point.y;
        tailImageView.layout(x, y, x + (int)size.width, y + (int)size.height);
        tailImageView.setImageDrawable(image);
        viewGroup.addView(tailImageView);

        // The vertical position comes from descriptionLabelMarginTop, so the group is always
        // re-placed on the description row.
        Rect rect = getDescriptionViewBounds(new JBSize<Integer>(viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight()), 0, (int)size.width + (int)point.x);
        viewGroup.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        viewGroup.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Draws a 1-unit horizontal line through characters start to end at the label's vertical
     * middle, a strike-through. start and end must be valid substring indices, or substring
     * throws. It assumes the text is centred in the label.
     */
    public void addDescriptionStroke(int start, int end, int color, JBTextLabel description) {

        Rect rect = new Rect();
        int x = 0;
        int w = 0;

        // Left inset of centred text. With a label 200 wide and text 120 wide, the inset is 40.
        int marginLeft = (description.getMeasuredWidth() - description.getTextBounds().width())/2;

        // From the first character, the stroke starts at the substring's own ink left edge.
        if( start==0 ){
            String str = description.getLabelText().substring(start, end);
            description.label.getPaint().getTextBounds(str, 0, str.length(), rect);
            x = marginLeft + rect.left;
            w = rect.width();
        }else{
            String str = description.getLabelText();
            String subStr = str.substring(start, end);
            Rect rect1 = new Rect();
            Rect rect2 = new Rect();
            description.label.getPaint().getTextBounds(str, 0, start, rect1);
            description.label.getPaint().getTextBounds(subStr, 0, subStr.length(), rect2);
            // Otherwise the stroke starts after the ink width of the prefix, so a trailing space
            // in that prefix adds no width.
            x = marginLeft + rect1.width();
            w = rect2.width();
        }

        int h = JBResource.getPxInt(1);
        // Centres the line vertically; the 1-unit height is rounded the same way as h.
        int y = (description.getMeasuredHeight() - JBResource.getPxInt(1))/2;
        rect.set(x, y, x + w, y + h);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);

        View view = new View(this.getContext());
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
        view.setLayoutParams(params);
        view.setBackgroundColor(color);
        description.addView(view);
    }

    /**
     * White-text badge for addTagTitle.
     */
    public JBTextLabel getTagTitleView(String string) {
        return getTagTitleView(string, Color.WHITE);
    }

    public JBTextLabel getTagTitleView(String string, int textColor) {
        Drawable squareRed = JBResource.getDrawable("iap_square_red");

        float tagTitleViewFontSize = getTagTitleViewFontSize();
        // The width is measured on a fixed template string, not on the argument, so the badge
        // keeps the same width whatever title it shows.
        String str = JBResource.getString("iap_limited_time") + " 00:00:00";
        Paint paint = new Paint();
        paint.setTextSize(tagTitleViewFontSize);
        // An extra 3 units goes on top of the measured text before the badge's own padding is
        // added in getTagTitleViewBounds.
        float width = paint.measureText(str) + JBResource.getPx(3);
        Rect rect = getTagTitleViewBounds(width);
        JBTextLabel label = new JBTextLabel(this.getContext());
        label.measure(MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        label.layout(rect.left, rect.top, rect.right, rect.bottom);
        // Lets children of the badge draw past its rounded bounds.
        label.setClipChildren(false);
        label.setTextColor(textColor);
        label.setTextSize(tagTitleViewFontSize);
        label.setText(string);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        label.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            label.setBackground(squareRed);
        } else {
            label.setBackgroundDrawable(squareRed);
        }
        return label;
    }
}
