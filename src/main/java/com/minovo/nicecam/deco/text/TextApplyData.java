/*
 * Holds a snapshot of a text decoration's layout and transform, and renders it onto a canvas that
 * may be larger than the view it was edited in. The RectF and PointF setters store copies, so
 * later changes to the caller's objects leave the snapshot unchanged. drawTextToCanvas reads the
 * snapshot and builds one matrix from view space to canvas space. It then draws each line
 * character by character from the TextLineManager's per-character bounds, with shadow, stroke and
 * fill inside one opacity layer.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class TextApplyData
{
    private TextLineManager textLineManager;
	private TextDecoView.TEXT_ALIGN 		textAlign;
	private RectF 			pictureRect;
	private RectF 			defaultItemRect;
	private RectF 			itemRect;
	private float			itemScale;
	private float 			itemRotation;
	private PointF 			translatePoint;

	public TextLineManager getTextLineManager()
	{
		return textLineManager;
	}
	public TextDecoView.TEXT_ALIGN getTextAlign()
	{
		return textAlign;
	}
	public RectF getPictureRect()
	{
		return pictureRect;
	}
	public RectF getDefaultItemRect()
	{
		return defaultItemRect;
	}
	public RectF getItemRect()
	{
		return itemRect;
	}
	public float getItemScale()
	{
		return itemScale;
	}
	public float getItemRotation()
	{
		return itemRotation;
	}
	public PointF getTranslatePoint()
	{
		return translatePoint;
	}

	public void setTextLineManager(TextLineManager textLineManager)
	{
		this.textLineManager = textLineManager;
	}
	public void setTextAlign(TextDecoView.TEXT_ALIGN textAlign)
	{
		this.textAlign = textAlign;
	}
	public void setPictureRect(RectF pictureRect)
	{
		this.pictureRect = new RectF(pictureRect);
	}
	public void setDefaultItemRect(RectF defaultItemRect)
	{
		this.defaultItemRect = new RectF(defaultItemRect);
	}
	public void setItemRect(RectF itemRect)
	{
		this.itemRect = new RectF(itemRect);
	}
	public void setItemScale(float itemScale)
	{
		this.itemScale = itemScale;
	}
	public void setItemRotation(float itemRotation)
	{
		this.itemRotation = itemRotation;
	}
	public void setTranslatePoint(PointF translatePoint)
	{
		this.translatePoint = new PointF(translatePoint.x, translatePoint.y);
	}

	public static void drawTextToCanvas(Canvas canvas, TextApplyData applyData)
	{
		TextLineManager textLineManager = applyData.getTextLineManager();
		TextDecoView.TEXT_ALIGN textAlign = applyData.getTextAlign();
		RectF pictureRect = applyData.getPictureRect();
		RectF itemRect = applyData.getDefaultItemRect();
		RectF itemRectReal = applyData.getItemRect();
		// Ratio of output canvas to edited picture: a 2000 px canvas for a 1000 px wide picture
		// gives 2, so an item scale of 1.5 becomes 3.
		float scale = canvas.getWidth() / pictureRect.width();
		float itemScale = applyData.getItemScale() * scale;

		float textRotation = applyData.getItemRotation();
		PointF translatePoint = applyData.getTranslatePoint();

		float textCenterX = itemRect.centerX();
		float textCenterY = itemRect.centerY();
		float textX = translatePoint.x + textCenterX;
		float textY = translatePoint.y + textCenterY;

		// Map the item from view space onto the full-size picture canvas
		Matrix viewMatrix = new Matrix();
		// The matrix steps run in order: move the default item's center to the origin, scale and
		// rotate about that origin (rotation negated), then move to the translated center in
		// canvas pixels.
		viewMatrix.setTranslate(-textCenterX, -textCenterY);
		viewMatrix.postScale(itemScale, itemScale, 0, 0);
		viewMatrix.postRotate(-textRotation, 0, 0);
		viewMatrix.postTranslate(textX * scale, textY * scale);
		canvas.setMatrix(viewMatrix);

		int textLineCount = textLineManager.getLineCount();
		if (textLineCount > 0)
		{
			boolean shadow = textLineManager.isShadow();
			boolean shadowSoft = textLineManager.isShadowSoft();
			boolean stroke = textLineManager.isStroke();

			int saveLayerFlags = Canvas.HAS_ALPHA_LAYER_SAVE_FLAG;
			// One layer bounded by the total text bounds carries the opacity, so shadow, stroke
			// and fill fade together rather than each pass separately; the restore below pops it.
			canvas.saveLayerAlpha(textLineManager.getTextTotalBounds(), textLineManager.getTextOpacity(), saveLayerFlags);


			Paint paint = textLineManager.getTextPaint();
			for (int i = 0; i < textLineCount; ++i)
			{
				RectF textLineBounds = textLineManager.getTextLineBoundsAt(i);
				float drawTextPosX = textLineManager.getTextPaddingSize();
				float textRectWidth = itemRectReal.width();
				float textLineWidth = textLineBounds.width();
				if (textAlign == TextDecoView.TEXT_ALIGN.CENTER)
				{
					drawTextPosX = (textRectWidth - textLineWidth) / 2.f;
				}
				else if (textAlign == TextDecoView.TEXT_ALIGN.RIGHT)
				{
					drawTextPosX = textRectWidth - textLineWidth - drawTextPosX;
				}

				String textLineString = textLineManager.getTextLineStringAt(i);
				if (!textLineString.isEmpty())
				{
					char[] textLineCharArray = textLineString.toCharArray();
					ArrayList<RectF> charBounds = textLineManager.getCharBoundsListAt(i);
					// Each character is drawn at its bounds' bottom minus this per-line offset,
					// and shifted right by the alignment offset.
					float drawTextPosY = textLineManager.getTextDrawOffsetYAt(i);

					// Shadow, then stroke, then fill, so the fill lands on top of the other
					// passes.
					if (shadow)
					{
						Paint shadowPaint = (shadowSoft ? textLineManager.getTextShadowSoftPaint()
								: textLineManager.getTextShadowSolidPaint());

						for (int idx = 0; idx < charBounds.size(); ++idx)
						{
							RectF charRect = new RectF(charBounds.get(idx));
							charRect.offset(drawTextPosX, 0);

							float shadowLength = textLineManager.getTextShadowDistance();
							// The shadow is offset by the same distance on both axes, down and
							// right for a positive distance.
							canvas.drawText(textLineCharArray,
									idx,
									1,
									charRect.left + shadowLength,
									charRect.bottom - drawTextPosY + shadowLength,
									shadowPaint);
						}
					}

					if (stroke)
					{
						Paint strokePaint = textLineManager.getTextStrokePaint();

						for (int idx = 0; idx < charBounds.size(); ++idx)
						{
							RectF charRect = new RectF(charBounds.get(idx));
							charRect.offset(drawTextPosX, 0);
							canvas.drawText(textLineCharArray, idx, 1, charRect.left, charRect.bottom - drawTextPosY, strokePaint);
						}
					}

					for (int idx = 0; idx < charBounds.size(); ++idx)
					{
						RectF charRect = new RectF(charBounds.get(idx));
						charRect.offset(drawTextPosX, 0);
						canvas.drawText(textLineCharArray, idx, 1, charRect.left, charRect.bottom - drawTextPosY, paint);
					}
				}
			}

			canvas.restore();
		}
	}
}
