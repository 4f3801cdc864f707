package cn.evritor.qiyu.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.evritor.qiyu.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. Five rows show and the middle one is the current item
 * (its view is selected). After a drag or fling the nearest item becomes current; a tap on an
 * item goes to the clicking listeners.
 */
public class WheelView extends ScrollView {

	/** Rows shown; the middle one is the current item */
	private static final int VISIBLE_ITEMS = 5;
	/** Time without a scroll after which the wheel counts as stopped, in ms */
	private static final int STOP_DELAY = 100;

	private LinearLayout mItemsLayout;
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private boolean mTouching;
	private boolean mScrolling;
	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> mClickingListeners = new LinkedList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mItemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds the rows: two empty ones above and below the items, so the first and the last item
	 * can stand in the middle. The current index stays (cut down to the last item).
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemsLayout.removeAllViews();
		int count = adapter.getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
			mItemsLayout.addView(adapter.getEmptyItem(null, mItemsLayout));
		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			View item = adapter.getItem(i, null, mItemsLayout);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(WheelView.this, index);
					}
				}
			});
			mItemsLayout.addView(item);
		}
		for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
			mItemsLayout.addView(adapter.getEmptyItem(null, mItemsLayout));
		}
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(count - 1, 0);
		}
		updateSelection();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item (an index past either end goes to that end) and tells the changing
	 * listeners when the index differs.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			updateSelection();
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		// The wheel jumps to the item, animated or not.
		scrollTo(0, index * getItemHeight());
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private void updateSelection() {
		for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
			mItemsLayout.getChildAt(i).setSelected(i == mCurrentItem + VISIBLE_ITEMS / 2);
		}
	}

	/** Height of one row; all rows are alike. 0 before the first measure. */
	private int getItemHeight() {
		return mItemsLayout.getChildCount() > 0 ? mItemsLayout.getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getItemHeight() > 0) {
			setMeasuredDimension(getMeasuredWidth(), getItemHeight() * VISIBLE_ITEMS);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mTouching && !mScrolling) {
			scrollTo(0, mCurrentItem * getItemHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			if (mScrolling) {
				removeCallbacks(mStopCheck);
				postDelayed(mStopCheck, STOP_DELAY);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mTouching && !mScrolling) {
			mScrolling = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		if (mScrolling) {
			removeCallbacks(mStopCheck);
			postDelayed(mStopCheck, STOP_DELAY);
		}
	}

	/** Once a scroll by hand has stopped: the nearest item becomes current and stands in the middle. */
	private Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			int itemHeight = getItemHeight();
			if (mTouching || itemHeight == 0 || mAdapter == null) {
				return;
			}
			int index = Math.round(getScrollY() / (float) itemHeight);
			mScrolling = false;
			setCurrentItem(index);
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(WheelView.this);
			}
		}
	};
}
