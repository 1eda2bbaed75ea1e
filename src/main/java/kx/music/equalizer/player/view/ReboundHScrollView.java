/*
 * Horizontal scroll view that damps scrolling and lets the content overscroll by up to 200 px past
 * either edge.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** 有回弹效果的 水平滚动条 */
public class ReboundHScrollView extends HorizontalScrollView {

	public ReboundHScrollView(Context context) {
		super(context);
	}

	public ReboundHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReboundHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* 回弹效果：不在边界时只将本次滑动距离折半，
	 * 最大能滑动出去的距离【maxOverScrollX】固定为200
	 **/
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// 滑动到左边，或者滑到最右边不需要回弹效果
		if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) {
			// 调用父类方法
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, 200, maxOverScrollY,
					isTouchEvent);
		} else {
			// Only a move that lands exactly on 0 or on scrollRangeX keeps its full delta, and
			// every other move is halved: deltaX 15 becomes 7 and -3 becomes -1, since the cast
			// truncates toward zero, and a 1 px move becomes 0 and scrolls nothing.
			int newDeltaX = (int) (deltaX * 0.5f);
			// 乘以0.5f呈现一种阻尼效果
			return super.overScrollBy(newDeltaX, deltaY, scrollX, scrollY,
					scrollRangeX, scrollRangeY, 200, maxOverScrollY, isTouchEvent);
		}

	}
}
