/*
 * Draws a loading ring: a light full circle with a short darker arc that steps around it.
 * startRunning launches a background thread that posts a message to mHandler every 500 ms, and
 * handleMessage invalidates the view. Each dispatchDraw paints the ring and then moves the arc's
 * start by 20 degrees. The thread exits once the view is detached, because onDetachedFromWindow
 * clears mRunningThread, and onAttachedToWindow starts a new thread if mIsRunning is still set.
 */
package cn.evritor.qiyu.ble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.evritor.qiyu.R;

public class SpeedCircle1 extends RelativeLayout {
	private final float MAX_RADIAN = 360;
	private final float START_RADIAN = 0;
	private Context mContext;
	private final Paint mPaint;

	// 标识开始运行
	private volatile boolean mIsRunning = false;
	/**
	 * Volatile because the worker thread compares itself with this field on every loop to decide
	 * whether to keep running.
	 */
	private volatile RunningThread mRunningThread;

	private static final int MSG_UPDATE_UI = 0;
	private int mAngle = 90;

	public SpeedCircle1(Context context) {
		this(context, null);
	}

	public SpeedCircle1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeedCircle1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the view, so
	 * invalidate runs on that thread and not on the worker.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_UI:
				invalidate();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Sized by the width and centered at (centerX, centerX). For a width of 100 px at density
		// 1, circleR is 48 and the stroke is 2. The stroke is drawn on radius 49 and spans 48–50,
		// so its outer edge touches the view's edge.
		int centerX = getWidth() / 2;
		int circleR = centerX - dip2px(mContext, 2);
		int strockW = dip2px(mContext, 2);
		RectF oval = new RectF(centerX - (strockW / 2 + circleR), centerX - (strockW / 2 + circleR),
				centerX + strockW / 2 + circleR, centerX + strockW / 2 + circleR);

		// 画整个暗的圆
		mPaint.setColor(mContext.getResources().getColor(R.color.base_yellow_light));
		mPaint.setStrokeWidth(strockW);
		canvas.drawArc(oval, START_RADIAN, MAX_RADIAN, false, mPaint);

		mPaint.setColor(mContext.getResources().getColor(R.color.base_yellow));
		mPaint.setStrokeWidth(strockW);
		// The arc starts at mAngle and sweeps 20°; mAngle then advances by 20 and wraps at 360.
		canvas.drawArc(oval, mAngle, 20, false, mPaint);
		mAngle = (mAngle + 20) % 360;

		// Children are drawn after the ring, so they appear on top of it. Any redraw, not only a
		// timer message, advances the arc.
		super.dispatchDraw(canvas);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For 2 dp at density 1.5, 3.5 truncates to 3.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 开始运转
	 */
	public void startRunning() {
		mIsRunning = true;
		// Only one thread runs at a time; it stops when the view is detached.
		if (mRunningThread == null) {
			mRunningThread = new RunningThread();
			mRunningThread.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsRunning && mRunningThread == null) {
			mRunningThread = new RunningThread();
			mRunningThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mRunningThread = null;
		mHandler.removeMessages(MSG_UPDATE_UI);
		super.onDetachedFromWindow();
	}

	private class RunningThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Ends when running is switched off, or when a detach or a newer thread has replaced
			// this one in mRunningThread.
			while (mIsRunning && mRunningThread == this) {
				// 超过一圈后从0度处重新开始
				if (mAngle > 360) {
					mAngle = 0;
				}
				mHandler.sendEmptyMessage(MSG_UPDATE_UI);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
