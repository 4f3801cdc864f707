package cn.evritor.qiyu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the wheel adapters: each item is a one-line TextView showing getItemText(index).
 * The text views it makes are kept, so a screen can recolour them (getTextViews, getTextColor).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Text colour of the items */
	private static final int TEXT_COLOR = 0xFF585858;
	/** Text size of the items, in sp */
	private static final int TEXT_SIZE = 18;

	private Context context;
	/** Text colour of the item the wheel stands on (a selected view); 0 keeps TEXT_COLOR */
	private int mSelectedTextColor;
	private ArrayList<View> mTextViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param selectedTextColor colour of the current item's text
	 */
	protected AbstractWheelTextAdapter(int selectedTextColor, Context context) {
		this(context);
		mSelectedTextColor = selectedTextColor;
	}

	public abstract CharSequence getItemText(int index);

	/** WheelView builds each row once and passes no convertView. */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = newTextView();
		mTextViews.add(view);
		// The text is set first: subclasses append units to it in configureTextView.
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return newTextView();
	}

	protected void configureTextView(TextView view) {
		if (mSelectedTextColor != 0) {
			view.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
					new int[] { mSelectedTextColor, TEXT_COLOR }));
		} else {
			view.setTextColor(TEXT_COLOR);
		}
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TEXT_SIZE);
		view.setSingleLine();
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	public ArrayList<View> getTextViews() {
		return mTextViews;
	}

	public int getTextColor() {
		return TEXT_COLOR;
	}

	/** The items never change after the wheel is built, so there is nothing to observe. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
