/*
 * Wraps a popup around a layout inflated from an id, making it focusable and sizing it in pixels,
 * with 200 used for either dimension given as 0. findViewById searches that inflated content view,
 * so callers can bind its children directly. The outsideTouchable flag sets outside touchability
 * and decides how the touch interceptor handles outside touches. The two shorter constructors pass
 * true.
 */
package cn.evritor.qiyu.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class QiyuBasePopupWindow extends PopupWindow {

	private View contentView;
	private int mWidth;
	private int mHeight;

	public QiyuBasePopupWindow(Context context, int layoutId) {
		super(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(layoutId, null);
		setContentView(contentView);
		initWindow(true);
	}

	public QiyuBasePopupWindow(Context context, int layoutId, int width,
			int height) {
		super(context);
		// The sizes are stored before initWindow, which reads them.
		mWidth = width;
		mHeight = height;
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(layoutId, null);
		setContentView(contentView);
		initWindow(true);
	}

	/**
	 * @param outsideTouchable 点击窗口外是否关闭
	 */
	public QiyuBasePopupWindow(Context context, int layoutId, int width,
			int height, final boolean outsideTouchable) {
		super(context);
		mWidth = width;
		mHeight = height;
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(layoutId, null);
		setContentView(contentView);
		initWindow(outsideTouchable);
	}

	private void initWindow(final boolean outsideTouchable) {
		// 这个是为了点击"返回Back"也能使其消失
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(outsideTouchable);
		if (mWidth != 0) {
			setWidth(mWidth);
		} else {
			// The fallback is written back to mWidth, so the field matches the width applied here.
			mWidth = 200;
			setWidth(mWidth);
		}
		if (mHeight != 0) {
			setHeight(mHeight);
		} else {
			mHeight = 200;
			setHeight(mHeight);
		}
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch is consumed when outsideTouchable is true. All other events
				// return false and are handled normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return outsideTouchable ? true : false;
				}
				return false;
			}
		});
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

}
