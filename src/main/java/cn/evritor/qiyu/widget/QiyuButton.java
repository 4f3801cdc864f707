/*
 * A Button that drops clicks arriving within mIntervalTime ms of the previous click.
 * setOnClickListener stores the caller's listener and installs an inner one that forwards a click
 * only when enough time has passed.
 */
package cn.evritor.qiyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.evritor.qiyu.R;

public class QiyuButton extends Button {
	
	private int mIntervalTime = 500;
	
	public QiyuButton(Context context) {
		super(context, null);
	}

	public QiyuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QiyuButton);
		// Index 0 is the first attribute of the QiyuButton styleable. It defaults to 500 ms, the
		// same value the one-argument constructor keeps.
		mIntervalTime = a.getInt(0, 500);
		a.recycle();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		outerOnClickListener = l;
		super.setOnClickListener(innerOnClickListener);
	}
	
	private OnClickListener outerOnClickListener; // 外部的onClickListener
    private long lastClickTime = 0;

    private OnClickListener innerOnClickListener = new OnClickListener() {

    	@Override
        public void onClick(View v) {
    		long time = System.currentTimeMillis();
            long timeD = time - lastClickTime;
            // The time is recorded even for dropped clicks. So with a 500 ms interval, taps every
            // 300 ms forward only the first.
            lastClickTime = time;
            if (timeD > mIntervalTime) {
            	if(outerOnClickListener != null){
            		outerOnClickListener.onClick(v);
            	}
            }
        }
    };

}
