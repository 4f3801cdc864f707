/*
 * Adds pull-to-refresh and load-more to a ListView by watching touch moves. A pull at the top
 * grows the header content's height, and a pull at the bottom grows the footer content's bottom
 * margin. On release each one either goes back to zero or starts a load. mPullRefreshing and
 * mPullLoading hold a load open until the caller ends it with stopRefresh or stopLoadMore. While
 * set, they shut off the move handling for that side. The header and footer are added in init, so
 * the list's positions and counts include both.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evritor.qiyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the top down past the
 * header's height and letting go calls onRefresh; pulling the bottom up (or tapping the footer)
 * calls onLoadMore. The screen ends either with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Drag distance per pixel the header or footer grows */
	private static final float OFFSET_RADIO = 1.8f;
	/** Footer pull (bottom margin, px) past which letting go loads more */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked; up or cancel resets it. The first event after that
	 * seeds it, so the first move measures from a real point.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderLastTime, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	private View mFooterView, mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderLastTime = (TextView) header.findViewById(R.id.xlistview_last_time);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The content's height in the layout is the full header; it starts folded away.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		setRefreshTime();
		// Added as not selectable. It still takes list position 0, which the touch code's
		// getFirstVisiblePosition() == 0 test relies on.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// Load-more starts off, with the footer content gone and the footer not clickable, until
		// the caller enables it.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing this setting ends any load in progress, so a later stopLoadMore does nothing.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		setFooterState(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** Ends a refresh: the header folds away and shows the time of this refresh. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setRefreshTime();
			setHeaderState(false);
			setHeaderVisibleHeight(0);
		}
	}

	private void setRefreshTime() {
		mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public View getmFooterView() {
		return mFooterView;
	}

	/** True when the rows do not all fit: the list can scroll. */
	public boolean isFullScreen() {
		int count = getChildCount();
		if (count == 0) {
			return false;
		}
		// getCount includes the header and footer. Three rows give a count of 5, and the list
		// counts as full when a row is out of view either way or the last child's bottom passes
		// the bottom padding.
		return getFirstVisiblePosition() > 0 || getLastVisiblePosition() < getCount() - 1
				|| getChildAt(count - 1).getBottom() > getHeight() - getPaddingBottom();
	}

	public void setHeadTextColor(int color) {
		mHeaderHint.setTextColor(color);
		mHeaderLastTime.setTextColor(color);
		mHeaderTime.setTextColor(color);
	}

	public void setHeaderViewBackgroundColor(int color) {
		mHeaderContent.setBackgroundColor(color);
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	/** ready: let go now and it refreshes */
	private void setHeaderState(boolean ready) {
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/** ready: let go now and it loads more */
	private void setFooterState(boolean ready) {
		// While loading, the progress bar takes the hint's place. The hint keeps its space
		// (INVISIBLE), and its text still follows ready.
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getFooterPull() {
		// The pull is kept as a bottom margin, so the footer content's parent in the layout has to
		// be a LinearLayout for this cast.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(pull, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Both a release past the threshold and a tap on the footer arrive here. The flag makes
		// any further trigger do nothing until stopLoadMore or setPullLoadEnable clears it.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(false);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only with the header row on screen, and only while pulling down or while the header
			// is already open, so dragging back up shrinks an open header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Each step adds deltaY / 1.8, cut to an int: a 90 px pull down adds 50 px. The
				// setter clamps the height at 0.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight);
				// Keeps the list at its top while the header grows, since super.onTouchEvent below
				// also handles this move.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// Pulling up gives a negative deltaY, so subtracting it grows the margin: 90 px up
				// adds 50. Letting go above 50 px starts a load.
				setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RADIO));
				setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A header pulled past full height starts a refresh and is held at full height until
			// stopRefresh. With no listener, or below full height, it folds to 0 unless a refresh
			// is already running.
			if (getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderHeight && mListViewListener != null) {
					mPullRefreshing = true;
					setHeaderState(false);
					setHeaderVisibleHeight(mHeaderHeight);
					mListViewListener.onRefresh();
				} else if (!mPullRefreshing) {
					setHeaderVisibleHeight(0);
				}
			}
			if (getFooterPull() > 0) {
				if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin always goes back to 0 on release; a started load shows in the
				// footer's state instead.
				setFooterPull(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
