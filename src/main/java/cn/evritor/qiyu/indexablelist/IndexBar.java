/*
 * Draws the index strip and handles its touches; it works only through calls to draw and
 * onTouchEvent with the list's canvas and events. Sections are read again from the adapter on each
 * call, unwrapping a HeaderViewListAdapter first. When the adapter is not a SectionIndexer or has
 * no sections, nothing is drawn and no touch is claimed. A touch that begins on the strip is
 * claimed until it ends, and its y position picks the section the list jumps to.
 */
package cn.evritor.qiyu.indexablelist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z bar at the right edge of an indexable list. Its letters are the sections of the list's
 * adapter (a SectionIndexer); touching a letter jumps the list to that section's first row and
 * shows the letter large in the middle of the list.
 */
class IndexBar {

	private ListView mListView;
	private float mDensity;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mTouching;
	/**
	 * -1 until the first touch; draw shows the large letter only for an index from 0 to
	 * sections.length - 1.
	 */
	private int mCurrentSection = -1;

	IndexBar(ListView listView) {
		mListView = listView;
		mDensity = listView.getResources().getDisplayMetrics().density;
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		return indexer == null ? null : indexer.getSections();
	}

	private RectF getBarRect() {
		// The strip is 20dp wide, inset 5dp from the right, top and bottom. For example, at
		// density 2 on a 720px-wide list it spans x 670 to 710.
		float margin = 5 * mDensity;
		return new RectF(mListView.getWidth() - 20 * mDensity - margin, margin, mListView.getWidth() - margin,
				mListView.getHeight() - margin);
	}

	void draw(Canvas canvas) {
		Object[] sections = getSections();
		if (sections == null || sections.length == 0) {
			return;
		}
		RectF bar = getBarRect();
		// The background is darker while a touch is in progress.
		mPaint.setColor(Color.argb(mTouching ? 96 : 40, 0, 0, 0));
		canvas.drawRoundRect(bar, 5 * mDensity, 5 * mDensity, mPaint);
		// Every section gets an equal row, with text capped at 12dp. For example, 26 sections on a
		// 520px strip give 20px rows, and at density 2 the cap of 24px leaves the size at 20px.
		float rowHeight = bar.height() / sections.length;
		mPaint.setTextSize(Math.min(rowHeight, 12 * mDensity));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < sections.length; i++) {
			mPaint.setColor(i == mCurrentSection && mTouching ? Color.YELLOW : Color.WHITE);
			// ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
			// the row's middle rather than putting the baseline there.
			canvas.drawText(sections[i].toString(), bar.centerX(), bar.top + rowHeight * (i + 0.5f) - (mPaint.ascent() + mPaint.descent()) / 2,
					mPaint);
		}
		// The bounds check covers an adapter whose section count changed after mCurrentSection was
		// set.
		if (mTouching && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = 60 * mDensity;
			RectF box = new RectF((mListView.getWidth() - size) / 2, (mListView.getHeight() - size) / 2,
					(mListView.getWidth() + size) / 2, (mListView.getHeight() + size) / 2);
			mPaint.setColor(Color.argb(160, 0, 0, 0));
			canvas.drawRoundRect(box, 5 * mDensity, 5 * mDensity, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(40 * mDensity);
			canvas.drawText(sections[mCurrentSection].toString(), box.centerX(), box.centerY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	/** True while the touch is the bar's: it began on the bar. */
	boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections == null || sections.length == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the strip returns false and leaves the touch to the list.
			if (!getBarRect().contains(ev.getX(), ev.getY())) {
				return false;
			}
			mTouching = true;
			jumpTo(ev.getY(), sections.length);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouching) {
				jumpTo(ev.getY(), sections.length);
			}
			return mTouching;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouching) {
				mTouching = false;
				mListView.invalidate();
				return true;
			}
			return false;
		}
		// Any other action is claimed only while a strip touch is in progress.
		return mTouching;
	}

	private void jumpTo(float y, int sectionCount) {
		RectF bar = getBarRect();
		// The y position is scaled to a section index. For example, with the top at 10, a height
		// of 520 and 26 sections, y = 30 gives 20 / 520 * 26 = 1, so section 1. A y above or below
		// the strip is clamped to the first or last section on the next line.
		int section = (int) ((y - bar.top) / bar.height() * sectionCount);
		mCurrentSection = Math.max(0, Math.min(section, sectionCount - 1));
		// Section positions count only the wrapped adapter's rows, so the header count is added to
		// reach the right list row.
		mListView.setSelection(getIndexer().getPositionForSection(mCurrentSection) + mListView.getHeaderViewsCount());
		mListView.invalidate();
	}
}
