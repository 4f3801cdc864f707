/*
 * Shows a dialog of year, month, day, hour and minute wheels in which the DateFormat passed in
 * decides which wheels are visible. The constructor wires the wheels and calls initData, which
 * fills each wheel from the shared calendar field and moves it to the current time. Changes to the
 * year or month wheel run updateDays so that the day wheel holds only the days of the chosen
 * month. The caller's click listener handles both buttons and reads the choice through the getYear
 * through getMinute methods, each of which maps a wheel index back to text.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ArrayWheelAdapter;
import cn.evritor.qiyu.adapter.NumericWheelAdapter;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.view.wheel.OnWheelChangedListener;
import cn.evritor.qiyu.view.wheel.OnWheelClickedListener;
import cn.evritor.qiyu.view.wheel.OnWheelScrollListener;
import cn.evritor.qiyu.view.wheel.WheelView;

import java.util.Calendar;

public class DateTimeSelector extends Dialog {

	private View mDateTimeSelectView;

	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private WheelView mHourWheel;
	private WheelView mMinuteWheel;
	private Button mCancel, mConfirm;
	private DateFormat mDataFormate;
	private Context mContext;
	/**
	 * Holds 200 year labels, 1900 to 2099, so a year's index is the year minus 1900; mDayArray is
	 * not filled here because the day wheel uses a numeric adapter.
	 */
	private String[] mYearArray = new String[200], mDayArray = new String[31];
	private String[] mHourArray, mMinuteArray, mMonthArray;
	private String mYear, mMonth, mDay, mDistId;

	public DateTimeSelector(Context context, View.OnClickListener listener, DateFormat format) {
		// Field initializers, including calendar and listener, run after this super call and
		// before the rest of the body, so initData below can use them even though they are
		// declared further down.
		super(context, R.style.myDialog);
		this.mDataFormate = format;
		this.mContext = context;
		mDateTimeSelectView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.date_select_view, null);

		mCancel = (Button) mDateTimeSelectView.findViewById(R.id.b_cancel);
		// Cancel and confirm share one listener, so the caller tells them apart by view id.
		mCancel.setOnClickListener(listener);
		mConfirm = (Button) mDateTimeSelectView.findViewById(R.id.b_confirm);
		mConfirm.setOnClickListener(listener);
		mDateTimeSelectView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The top of the panel that holds the wheels, in the root view's coordinates;
				// touches above it land on the dimmed area.
				int y = mDateTimeSelectView.findViewById(R.id.l_select_view).getTop();
				int my = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only a finger lifted above the panel dismisses the dialog; touches inside it
					// or below it are ignored.
					if (my < y) {
						DateTimeSelector.this.dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including ones
				// that do not dismiss.
				return true;
			}
		});

		mYearWheel = (WheelView) mDateTimeSelectView.findViewById(R.id.wheel_year);
		mMonthWheel = (WheelView) mDateTimeSelectView.findViewById(R.id.wheel_month);
		mDayWheel = (WheelView) mDateTimeSelectView.findViewById(R.id.wheel_day);
		mHourWheel = (WheelView) mDateTimeSelectView.findViewById(R.id.wheel_hour);
		mMinuteWheel = (WheelView) mDateTimeSelectView.findViewById(R.id.wheel_minute);

		mYearWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});
		mMonthWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});
		mDayWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});
		mHourWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});
		mMinuteWheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});

		mYearWheel.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item scrolls the wheel to it with animation, which in turn fires any
				// changing listener.
				mYearWheel.setCurrentItem(itemIndex, true);
			}
		});
		mMonthWheel.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mMonthWheel.setCurrentItem(itemIndex, true);
			}
		});

		mDayWheel.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mDayWheel.setCurrentItem(itemIndex, true);
			}
		});
		mHourWheel.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mHourWheel.setCurrentItem(itemIndex, true);
			}
		});
		mMinuteWheel.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mMinuteWheel.setCurrentItem(itemIndex, true);
			}
		});
		// All wheels start hidden and the switch reveals only those the format needs, so an
		// unknown format leaves none visible.
		mYearWheel.setVisibility(View.GONE);
		mMonthWheel.setVisibility(View.GONE);
		mDayWheel.setVisibility(View.GONE);
		mHourWheel.setVisibility(View.GONE);
		mMinuteWheel.setVisibility(View.GONE);

		switch (mDataFormate) {
		case YYYY:
			mYearWheel.setVisibility(View.VISIBLE);
			break;
		case YYYY_MM_DD:
			mYearWheel.setVisibility(View.VISIBLE);
			mMonthWheel.setVisibility(View.VISIBLE);
			mDayWheel.setVisibility(View.VISIBLE);
			break;
		case HH_MM:
			mHourWheel.setVisibility(View.VISIBLE);
			mMinuteWheel.setVisibility(View.VISIBLE);
			break;
		case YYYY_MM_DD_HH_MM:
			mYearWheel.setVisibility(View.VISIBLE);
			mMonthWheel.setVisibility(View.VISIBLE);
			mDayWheel.setVisibility(View.VISIBLE);
			mHourWheel.setVisibility(View.VISIBLE);
			mMinuteWheel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// 初始化时间
		initData();

		Window window = getWindow();
		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.x = 0;
		// Vertical offset equal to the screen height in pixels.
		wl.y = FusionField.devicePixelsHeight;
		
		window.setAttributes(wl);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		setCanceledOnTouchOutside(true);
		// Full screen width and parent height, so the root view, and with it the touch handler
		// above, covers the whole window.
		super.setContentView(mDateTimeSelectView, new ViewGroup.LayoutParams(FusionField.devicePixelsWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void initData() {
		int start = 1900;
		// Builds labels such as "2024年" for index 124.
		for (int i = 0; i < mYearArray.length; i++, start++) {
			mYearArray[i] = start + "年";
		}
		// For the year 2024 this gives 124, the matching index in mYearArray.
		int currentYear = calendar.get(Calendar.YEAR) - 1900;
		mYearWheel.setViewAdapter(new DateArrayAdapter(mContext, mYearArray, currentYear));
		mYearWheel.setCurrentItem(currentYear);
		mYearWheel.addChangingListener(listener);

		int curMonth = calendar.get(Calendar.MONTH);
		mMonthArray = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
		// Calendar.MONTH is zero-based, so it indexes mMonthArray directly: March is 2, which
		// selects "3月".
		mMonthWheel.setViewAdapter(new DateArrayAdapter(mContext, mMonthArray, curMonth));
		mMonthWheel.setCurrentItem(curMonth);
		mMonthWheel.addChangingListener(listener);

		// 日
		updateDays(mYearWheel, mMonthWheel, mDayWheel);
		// The day wheel's index 0 is day 1, hence the minus one.
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		mDayWheel.setCurrentItem(currentDay);

		// 时
		int curHour = calendar.get(Calendar.HOUR_OF_DAY);
		mHourArray = new String[] { "00时", "01时", "02时", "03时", "04时", "05时", "06时", "07时", "08时", "09时", "10时", "11时",
				"12时", "13时", "14时", "15时", "16时", "17时", "18时", "19时", "20时", "21时", "22时", "23时" };
		mHourWheel.setViewAdapter(new DateArrayAdapter(mContext, mHourArray, curHour));
		mHourWheel.setCurrentItem(curHour);
		mHourWheel.addChangingListener(listener);

		// 分
		int curMinute = calendar.get(Calendar.MINUTE);
		mMinuteArray = new String[] { "00分", "01分", "02分", "03分", "04分", "05分", "06分", "07分", "08分", "09分", "10分",
				"11分", "12分", "13分", "14分", "15分", "16分", "17分", "18分", "19分", "20分", "21分", "22分", "23分", "24分",
				"25分", "26分", "27分", "28分", "29分", "30分", "31分", "32分", "33分", "34分", "35分", "36分", "37分", "38分",
				"39分", "40分", "41分", "42分", "43分", "44分", "45分", "46分", "47分", "48分", "49分", "50分", "51分", "52分",
				"53分", "54分", "55分", "56分", "57分", "58分", "59分" };
		mMinuteWheel.setViewAdapter(new DateArrayAdapter(mContext, mMinuteArray, curMinute));
		mMinuteWheel.setCurrentItem(curMinute);
		mMinuteWheel.addChangingListener(listener);
	}

	// Wheel changed listener
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		// Only the year and month wheels register this listener; any change to either rebuilds the
		// day adapter.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(mYearWheel, mMonthWheel, mDayWheel);
		}
	};

	/**
	 * Updates day wheel. Sets max days according to month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Replaces the day adapter with one running from 1 to the number of days in the chosen
		// month and keeps the selected day within it.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// start from the 1st so a shorter month does not roll over into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts at 1900
		calendar.set(Calendar.YEAR, 1900 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		// For February 2023 this gives 28; for February 2024 it gives 29.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayWheel.setViewAdapter(new DateNumericAdapter(mContext, 1, maxDays, today - 1));
		// Clamps the selected day: with the 31st chosen and February 2023 picked, min(28, 31) is
		// 28, so index 27 is selected.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		mDayWheel.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Captured once when the dialog is built; initData reads the current date and time from it.
	 */
	Calendar calendar = Calendar.getInstance();

	// 读取选中时间
	public String getYear() {
		// Drops the trailing "年" label, so "2024年" becomes "2024".
		return mYearArray[mYearWheel.getCurrentItem()].substring(0, 4);
	}

	public String getMonth() {
		// Indexes above 8 are months 10 to 12, whose labels start with two digits; smaller indexes
		// get a leading zero, so index 2 ("3月") gives "03" and index 10 gives "11".
		return mMonthWheel.getCurrentItem() > 8 ? mMonthArray[mMonthWheel.getCurrentItem()].substring(0, 2) : ("0" + mMonthArray[mMonthWheel
				.getCurrentItem()].substring(0, 1));
	}

	public String getDay() {
		// The day comes back without padding: index 4 gives "5".
		return (mDayWheel.getCurrentItem() + 1) + "";
	}

	public String getHour() {
		// Removes the final "时" character, so "07时" becomes "07".
		String hour = mHourArray[mHourWheel.getCurrentItem()].substring(0, mHourArray[mHourWheel.getCurrentItem()].length() - 1);
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		return hour;
	}

	public String getMinute() {
		// The first two characters of labels such as "05分" are the minute, already zero-padded.
		return mMinuteArray[mMinuteWheel.getCurrentItem()].substring(0, 2);
	}

	public enum DateFormat {
		YYYY, YYYY_MM_DD, HH_MM, YYYY_MM_DD_HH_MM;
	}

	/**
	 * 
	 * 设置年、月、时、分的Adapter
	 * 
	 */

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
		}

		/**
		 * Both adapters use the sans-serif typeface for their items.
		 */
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the last index the wheel asked this adapter to draw.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;

		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Appends the day unit after the parent class has set the number text, so 5 shows as
			// "5日".
			view.setText(view.getText() + "日");
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
