/*
 * Image view kept square: each size change rewrites its layout height to the new width, so a view
 * 300 px wide becomes 300 px tall.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/** 显示专辑封面的控件，高度与宽度保持一致 */
public class AlbumView extends ImageView {

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 修改控件大小：让高度等于宽度 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = w;
		setLayoutParams(params);
	}
	
	

}
