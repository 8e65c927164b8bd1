/*
 * Geometry and position of a text selection cursor handle. setCursorBounds takes the selected
 * character's frame and places the start, stop and middle touch squares below its bottom edge.
 * START handles sit left of each edge; other handles sit right of it. The area index chooses which
 * square getCursorBounds returns, and getCursorNumber steps back one character for a START handle
 * in the FRONT area.
 */
package com.minovo.nicecam.deco.text;

import android.graphics.RectF;

public class TextCursorInfo
{
	public enum TEXT_CURSOR_INDEX
	{
		NONE,
		START,
		STOP
	}

	public enum TEXT_CURSOR_AREA_INDEX
	{
		FRONT,
		LAST
	}

	/**
	 * Half the side of each square touch area, and also the gap from the frame's bottom to the
	 * squares' center line; each square is therefore 50 by 50.
	 */
	private final int CURSOR_TOUCH_BOUND = 25;
	private TEXT_CURSOR_INDEX index;
	private int childIndex = -1;
	private TEXT_CURSOR_AREA_INDEX cursorIndex = TEXT_CURSOR_AREA_INDEX.LAST;
	private RectF cursorMiddleRect = new RectF();
	private RectF cursorStartRect = new RectF();
	private RectF cursorStopRect = new RectF();
	private int lineIndex = -1;
	private int number = -1;
	private RectF selectedRect = new RectF();
	private int totalStringCount = 0;

	public TextCursorInfo(TEXT_CURSOR_INDEX index)
	{
		this.index = index;
		resetCursorAreaIndex();
	}

	/**
	 * Copies the index, number, line and child indexes, selected rect and string count, and
	 * rebuilds the rects from the selected rect. The area index keeps its field default LAST.
	 */
	public TextCursorInfo(final TextCursorInfo cursorInfo)
	{
		index = cursorInfo.getCursorIndex();
		setCursorBounds(cursorInfo);
	}

	public void setCursorBounds(final RectF frame)
	{
		selectedRect.set(frame);
		float leftX = frame.left;
		float rightX = frame.right;
		// Example: frame left 100, right 140, bottom 200 gives centerY 225. A START handle gets
		// start (50,200,100,250) and stop (90,200,140,250); any index gets middle
		// (115,200,165,250).
		float centerY = frame.bottom + CURSOR_TOUCH_BOUND;
		if (index == TEXT_CURSOR_INDEX.START)
		{
			cursorStartRect.set(leftX - (CURSOR_TOUCH_BOUND * 2),
					centerY - CURSOR_TOUCH_BOUND,
					leftX,
					centerY + CURSOR_TOUCH_BOUND);

			cursorStopRect.set(rightX - (CURSOR_TOUCH_BOUND * 2),
					centerY - CURSOR_TOUCH_BOUND,
					rightX,
					centerY + CURSOR_TOUCH_BOUND);
		}
		else
		{
			cursorStartRect.set(leftX,
					centerY - CURSOR_TOUCH_BOUND,
					leftX + (CURSOR_TOUCH_BOUND * 2),
					centerY + CURSOR_TOUCH_BOUND);

			cursorStopRect.set(rightX,
					centerY - CURSOR_TOUCH_BOUND,
					rightX + (CURSOR_TOUCH_BOUND * 2),
					centerY + CURSOR_TOUCH_BOUND);
		}

		cursorMiddleRect.set(rightX - CURSOR_TOUCH_BOUND,
				centerY - CURSOR_TOUCH_BOUND,
				rightX + CURSOR_TOUCH_BOUND,
				centerY + CURSOR_TOUCH_BOUND);
	}

	public void setCursorNumber(int cursorNumber)
	{
		number = cursorNumber;
	}

	public void setCursorBounds(int number, final RectF frame)
	{
		this.number = number;
		setCursorBounds(frame);
	}

	public void setCursorBounds(final TextCursorInfo cursorInfo)
	{
		number = cursorInfo.number;
		lineIndex = cursorInfo.lineIndex;
		childIndex = cursorInfo.childIndex;
		setCursorBounds(cursorInfo.selectedRect);
		totalStringCount = cursorInfo.totalStringCount;
	}

	public void setCursorLineIndex(int lineIndex, int childIndex)
	{
		this.lineIndex = lineIndex;
		this.childIndex = childIndex;
	}

	public void setCursorAreaIndex(TEXT_CURSOR_AREA_INDEX index)
	{
		cursorIndex = index;
	}

	public void resetCursorAreaIndex()
	{
		if (index == TEXT_CURSOR_INDEX.START)
		{
			cursorIndex = TEXT_CURSOR_AREA_INDEX.FRONT;
		}
		else if (index == TEXT_CURSOR_INDEX.STOP)
		{
			cursorIndex = TEXT_CURSOR_AREA_INDEX.LAST;
		}
	}

	public void setTotalStringCount(int cnt)
	{
		totalStringCount = cnt;
	}

	public TEXT_CURSOR_INDEX getCursorIndex()
	{
		return index;
	}

	public RectF getSelectedItemBounds()
	{
		return selectedRect;
	}

	/**
	 * While animating, the middle square is used regardless of area index.
	 */
	public RectF getCursorBounds(boolean isCursorAnimation)
	{
		if (isCursorAnimation)
		{
			return cursorMiddleRect;
		}
		return (cursorIndex == TEXT_CURSOR_AREA_INDEX.FRONT ? cursorStartRect : cursorStopRect);
	}

	/**
	 * For START this is rightX minus leftX, since both squares share the same shift: 40 for the
	 * example frame. For other indexes it is middle center minus stop center, which is always -25.
	 * Animation gives -25 from the 50-wide middle square.
	 */
	public float getCursorDistance(boolean isCursorAnimation)
	{
		float distance = 0.f;
		if (isCursorAnimation)
		{
			distance = -(cursorMiddleRect.width() / 2);
		}
		else
		{
			if (index == TEXT_CURSOR_INDEX.START)
			{
				distance = cursorStopRect.centerX() - cursorStartRect.centerX();
			}
			else
			{
				distance = cursorMiddleRect.centerX() - cursorStopRect.centerX();
			}
		}

		return distance;
	}

	/**
	 * Only a START handle in the FRONT area returns number - 1, and it falls back to number when
	 * that would be negative: number 5 gives 4, and number 0 gives 0.
	 */
	public int getCursorNumber()
	{
		if (index == TEXT_CURSOR_INDEX.START && cursorIndex == TEXT_CURSOR_AREA_INDEX.LAST)
		{
			return number;
		}
		else if (index != TEXT_CURSOR_INDEX.START)
		{
			return number;
		}

		int prevNumber = number - 1;
		if (prevNumber < 0)
		{
			return number;
		}

		return prevNumber;
	}

	public int getCursorLineIndex()
	{
		return lineIndex;
	}

	public int getCursorChildIndex()
	{
		return childIndex;
	}

	public TEXT_CURSOR_AREA_INDEX getCursorAreaIndex()
	{
		return cursorIndex;
	}

	public int getCursorRealNumber()
	{
		return number;
	}
}
