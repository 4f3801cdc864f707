/*
 * Shows a short message in a focusable popup built from toast_view. When created with
 * auto-dismiss, each setText call schedules a dismissal 2000 ms later on a handler shared by all
 * instances. Otherwise an interceptor swallows every touch. In auto-dismiss mode, tapping the
 * content view outside the vertical band of l_toast_view dismisses the popup when the finger is
 * lifted.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evritor.qiyu.R;

import com.lidroid.xutils.util.LogUtils;

public class ToastView extends PopupWindow {
	private boolean mIsNeedAutoDissmiss = true;
	private TextView mMessageView;
	private View mToastView;
	private static Handler mHideHandler = new Handler();
	private Runnable mHideRunnable;
	
	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param isNeedAutoDissmiss 是否自动消失
	 */
	public ToastView(Context context, boolean isNeedAutoDissmiss) {
		super(context);
		mIsNeedAutoDissmiss = isNeedAutoDissmiss;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mToastView = inflater.inflate(R.layout.toast_view, null);
		setContentView(mToastView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toast_dialog_bg));

		mMessageView = (TextView) mToastView.findViewById(R.id.t_message);

		mToastView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(mToastView == null) {
					LogUtils.i("******************mToastView here is null");
				}
				// Only the y coordinate is compared against the top and bottom of l_toast_view. A
				// release above or below that band dismisses the popup, and every touch is
				// consumed.
				int height = mToastView.findViewById(R.id.l_toast_view).getTop();
				int bottom = mToastView.findViewById(R.id.l_toast_view).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom) {
						if (isShowing()) {
							dismiss();
						}
					}
				}
				return true;
			}
		});

	}

	public void setText(String text) {
		mMessageView.setText(text);
		if(mIsNeedAutoDissmiss) {
			mHideRunnable = new Runnable() {
				public void run() {
					if (isShowing()) {
						dismiss();
					}
					LogUtils.i("*******************mToastView here set null");
				}
			};
			mHideHandler.postDelayed(mHideRunnable, 2000);
		} else {
			// Returning true for all events keeps them from reaching the content view, so its
			// tap-to-dismiss listener does not run and the popup stays until it is dismissed in
			// code.
			setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

}
