/*
 * Builds a horizontally scrolling row that creates one view for every adapter item up front, with
 * no recycling, inside a single LinearLayout. Each item view is tagged with its index and sends
 * its clicks here, where the index becomes the current position and is passed to the item listener
 * together with the previously selected view. A position of -1 means nothing is selected.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 使用horizontalScrollView演示的横向ListView
 */
public class HListView extends HorizontalScrollView implements View.OnClickListener {

	private int mCurrentPosition = -1;

	private ListAdapter mAdapter;

	private LinearLayout mContainer;

	private OnItemClickListener mOnItemClickListener;

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		// The values -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the row is as wide as its items
		// and as tall as the scroll view.
		mContainer.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		super.addView(mContainer);
	}

	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// The previous view must be captured before the position changes, because
			// getSelectedView reads mCurrentPosition.
			View view = getSelectedView();
			// The tag set in setAdapter is the item's index. The position is only updated when a
			// listener is set.
			mCurrentPosition = (Integer) v.getTag();
			mOnItemClickListener.onItemClick(mAdapter, view, v, mCurrentPosition);
		}
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// Old item views are always cleared, so passing null simply empties the row.
		mContainer.removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, null);
				v.setTag(Integer.valueOf(i));
				v.setOnClickListener(this);
				mContainer.addView(v);
			}
		}
	}

	public View getSelectedView() {
		return mCurrentPosition >= 0 && mCurrentPosition <= mContainer.getChildCount() ? mContainer.getChildAt(mCurrentPosition) : null;
	}

	public void setSelection(int position) {
		View v = getSelectedView();
		// The position is stored even when it is out of range or no listener is set; the callback
		// fires only for an index that matches an existing child.
		mCurrentPosition = position;
		if (mOnItemClickListener != null && position > -1 && position < mContainer.getChildCount()) {
			mOnItemClickListener.onItemClick(mAdapter, v, getSelectedView(), position);
		}
	}

	public int getSelection() {
		return mCurrentPosition;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {

		public abstract void onItemClick(ListAdapter adapter, View previousView, View view, int position);
	}
}
