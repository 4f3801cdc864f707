/*
 * Lays items in one row at slots mItemWidth apart, a width taken from measuring item 0, shifted
 * left by the offset mCurrentX. A GestureDetector handles touch: drags change mCurrentX directly,
 * and flings run a Scroller that a self-reposting runnable steps. Each change ends in
 * requestLayout. onLayout then clamps the offset, works out which positions are in view, keeps
 * children already attached for them, gets the rest from the adapter and places them all. State
 * changes and each layout's visible range go to the OnScrollStateChangedListener.
 */
package cn.evritor.qiyu.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right, all items as wide as the first one. It scrolls by drag and
 * fling; only the items in view are attached, so getChild(position) is null for the others.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);

		/** After each layout: the attached items and the count of all */
		void onScroll(AdapterView<?> view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private OnScrollStateChangedListener mScrollStateListener;
	private OnScrollStateChangedListener.ScrollState mScrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
	/** Scroll offset: pixels of the row that lie left of the view */
	private int mCurrentX;
	private int mItemWidth;
	/** Adapter position of the first attached child */
	private int mFirstPosition;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mSelectionPending;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Drops every child and forgets the width, so the next layout measures item 0 again
			// and rebuilds from the position in view.
			removeAllViewsInLayout();
			mItemWidth = 0;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mScrollStateListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the left edge with no pending selection.
		mCurrentX = 0;
		mSelectionPending = false;
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		// Only setSelection sets mSelectedPosition. Before that it is INVALID_POSITION, which maps
		// to a negative index and so null, as does a selected item that is off screen.
		return getChild(mSelectedPosition);
	}

	/** Scrolls so that the item stands at the left edge, or as far as the row goes. */
	@Override
	public void setSelection(int position) {
		// The position is not checked here; the next onLayout turns it into an offset and clamps
		// it.
		mSelectedPosition = position;
		mSelectionPending = true;
		requestLayout();
	}

	/** The attached view of the item at this adapter position, or null */
	public View getChild(int position) {
		int index = position - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			removeAllViewsInLayout();
			mFirstPosition = 0;
			return;
		}
		int count = mAdapter.getCount();
		int height = bottom - top;
		int width = right - left;
		if (mItemWidth == 0) {
			View first = mAdapter.getView(0, null, this);
			measureItem(first, height);
			// At least 1, because the offset is divided by it below. This view of item 0 is only
			// measured, never attached.
			mItemWidth = Math.max(first.getMeasuredWidth(), 1);
		}
		if (mSelectionPending) {
			mSelectionPending = false;
			mCurrentX = mSelectedPosition * mItemWidth;
		}
		// When the row is shorter than the view, the upper bound is negative and the offset
		// becomes 0. Example: 10 items of 100 px in a 350 px view allow 0..650, so setSelection(8)
		// gives 800, cut to 650, which puts item 8 at 150 px from the left.
		mCurrentX = Math.max(0, Math.min(mCurrentX, count * mItemWidth - width));

		int first = mCurrentX / mItemWidth;
		// With width 100 and offset 250 in a 350 px view, first = 2 and last = (250 + 349) / 100 =
		// 5. Items 2 to 5 show, item 2 starting at -50.
		int last = Math.min(count - 1, (mCurrentX + width - 1) / mItemWidth);
		// Children that left the view go; those still in view stay as they are.
		while (getChildCount() > 0 && mFirstPosition < first) {
			removeViewInLayout(getChildAt(0));
			mFirstPosition++;
		}
		while (getChildCount() > 0 && getLastVisiblePosition() > last) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		// If nothing attached overlaps the new range, as after a big jump, all children go and the
		// range is built from first.
		if (getChildCount() == 0 || mFirstPosition > last || getLastVisiblePosition() < first) {
			removeAllViewsInLayout();
			mFirstPosition = first;
		}
		// New left items go in at index 0 so child i stays position mFirstPosition + i; right ones
		// are appended (-1).
		while (mFirstPosition > first) {
			addItem(--mFirstPosition, 0, height);
		}
		while (getLastVisiblePosition() < last) {
			addItem(getLastVisiblePosition() + 1, -1, height);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Slots are mItemWidth apart whatever a child measured, so a child wider than item 0
			// overlaps its neighbour.
			int childLeft = (mFirstPosition + i) * mItemWidth - mCurrentX;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		if (mScrollStateListener != null) {
			mScrollStateListener.onScroll(this, mFirstPosition, getChildCount(), count);
		}
	}

	private void addItem(int position, int index, int height) {
		// No convertView is passed, so each newly shown position gets a fresh view.
		View child = mAdapter.getView(position, null, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// preventRequestLayout true adds the child without asking for another layout pass while
		// this one runs.
		addViewInLayout(child, index, params, true);
		measureItem(child, height);
	}

	private void measureItem(View child, int height) {
		// Width is unspecified so the item picks its own; height is forced to the list's height.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		// Listeners hear only real changes, so a drag reports TOUCH_SCROLL once.
		if (state != mScrollState) {
			mScrollState = state;
			if (mScrollStateListener != null) {
				mScrollStateListener.onScrollStateChanged(state);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, even ones a child handles, so a drag starting on a child
		// still scrolls. On a fling's up, onFling has already set FLING, so the check below leaves
		// it.
		mGestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
		super.dispatchTouchEvent(ev);
		// The whole gesture comes here, whether or not a child takes it.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once it is a drag the children get a cancel.
		return mScrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
	}

	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each step moves the offset, lays out and reposts; when the Scroller is done the
			// state returns to idle.
			if (mScroller.computeScrollOffset()) {
				mCurrentX = mScroller.getCurrX();
				requestLayout();
				post(this);
			} else {
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling where it is.
			mScroller.forceFinished(true);
			removeCallbacks(mFlingRunnable);
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
			// distanceX is previous minus current X, so moving the finger left raises the offset
			// and the items follow it; onLayout does the clamping.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (mAdapter == null) {
				return false;
			}
			int maxX = Math.max(0, mAdapter.getCount() * mItemWidth - getWidth());
			// Negated because a finger moving right scrolls toward offset 0; the range 0..maxX
			// matches onLayout's clamp.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
			post(mFlingRunnable);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Hit rects and event coordinates are both relative to this view, so the tap maps
				// straight to a child and its position.
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
