package cn.evritor.qiyu.indexablelist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose fast scroll is an A-Z bar at the right edge (see IndexBar): its adapter must be a
 * SectionIndexer.
 */
public class IndexableListView extends ListView {

	private IndexBar mIndexBar;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexBar = enabled ? new IndexBar(this) : null;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mIndexBar != null) {
			mIndexBar.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIndexBar != null && mIndexBar.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
