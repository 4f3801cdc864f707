/*
 * Shows a wheel-picker dialog for choosing one integer from minNumber to maxNumber, with each
 * label followed by a unit. The constructor fills mDataArray with "<number> <unit>" strings, binds
 * a NumericWheelAdapter subclass to the wheel at the starting value, and sends both Cancel and
 * Confirm taps to one caller listener, which tells them apart by view id. getNumber maps the
 * wheel's current index back through mDataArray to the bare number text. The buttons do not
 * dismiss the dialog; releasing a touch above the selection area does.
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
import cn.evritor.qiyu.adapter.NumericWheelAdapter;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.view.wheel.OnWheelChangedListener;
import cn.evritor.qiyu.view.wheel.OnWheelClickedListener;
import cn.evritor.qiyu.view.wheel.OnWheelScrollListener;
import cn.evritor.qiyu.view.wheel.WheelView;

import java.util.Calendar;

public class NumberSelector extends Dialog {

    private WheelView mNumberWheel;
    private Button mConfirm;
    private Button mCancel;
    private View mNumberSelectView;
    private int minNumber;
    private int maxNumber;
    private int currentIndex;

    private String[] mDataArray;
    private Context mContext;
    private String mUnit;

    Calendar calendar = Calendar.getInstance();

    OnWheelChangedListener listener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {}
    };

    public NumberSelector(Context context, View.OnClickListener onClick, int minNumber, int maxNumber, String unit, int value) {
        super(context, R.style.myDialog);
        // Holds one slot per value, both ends included, so 5..10 gives 6 slots. A maxNumber below
        // minNumber − 1 gives a negative length, which Java rejects with
        // NegativeArraySizeException.
        mDataArray = new String[maxNumber - minNumber + 1];
        this.maxNumber = maxNumber;
        this.minNumber = minNumber;
        mUnit = unit;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNumberSelectView = inflater.inflate(R.layout.number_select_view, null);
        mCancel = (Button) mNumberSelectView.findViewById(R.id.b_cancel);
        mCancel.setOnClickListener(onClick);
        mConfirm = (Button) mNumberSelectView.findViewById(R.id.b_confirm);
        mConfirm.setOnClickListener(onClick);
        // Consumes every touch on the root view. When a touch is released at a y above the top of
        // l_select_view, the dialog is dismissed.
        mNumberSelectView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent me) {
                int height = mNumberSelectView.findViewById(R.id.l_select_view)
                        .getTop();
                int y = (int) me.getY();
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        NumberSelector.this.dismiss();
                    }
                }
                return true;
            }
        });
        mNumberWheel = (WheelView) mNumberSelectView
                .findViewById(R.id.wheel_number);
        // Turns the starting value into a zero-based index, e.g. min 5 and value 7 give 2. The
        // result is a valid index only when value lies within minNumber..maxNumber.
        currentIndex = value - minNumber;
        for (int index = 0; index < mDataArray.length; index++) {
            // With min 5 and unit "kg", index 2 holds "7 kg"; getNumber depends on this exact
            // format.
            mDataArray[index] = (minNumber + index) + " " + mUnit;
        }
        DataNumericAdapter numberAdapter = new DataNumericAdapter(mContext, minNumber, maxNumber, currentIndex);

        mNumberWheel.setViewAdapter(numberAdapter);
        mNumberWheel.setCurrentItem(currentIndex);
        Window window = getWindow();
        // A freshly created LayoutParams replaces the window's attributes, with x set to 0 and y
        // set to FusionField.devicePixelsHeight.
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.x = 0;
        wl.y = FusionField.devicePixelsHeight;
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog window also cancel it.
        setCanceledOnTouchOutside(true);
        // The content spans FusionField.devicePixelsWidth and matches its parent's height.
        super.setContentView(mNumberSelectView, new ViewGroup.LayoutParams(
                FusionField.devicePixelsWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mNumberWheel.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				
			}
		});
        mNumberWheel.addClickingListener(new OnWheelClickedListener() {			
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item makes it the current item, so the user can select it without
				// scrolling.
				mNumberWheel.setCurrentItem(itemIndex, true);
			}
		});
    }

    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Looks up the label at the wheel's current index, removes the unit text and trims the
     * separating space, so "7 kg" becomes "7". The number comes back as a String for the caller to
     * parse.
     */
    public String getNumber() {
        String str = mDataArray[mNumberWheel.getCurrentItem()].replace(mUnit, "");
        return str.trim();
    }


    private class DataNumericAdapter extends NumericWheelAdapter {
        int currentItem;
        int currentValue;

        public DataNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);

            currentValue = current;

        }

        /**
         * Appends a space and the unit to the view's text at this point and switches it to
         * sans-serif, so the wheel labels follow the same format as mDataArray.
         */
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setText(view.getText() + " " + mUnit);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

    }
}
