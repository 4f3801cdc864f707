/*
 * Shows a full-screen popup with camera, pick and cancel buttons, and passes the chosen source to
 * PhotoCaptureUtil together with the size and path stored by setParams. One click listener serves
 * all four clickable views and branches on view id. Results reach the caller through the listener
 * given to setOnPhotoCaptureListener, which is forwarded to the same PhotoCaptureUtil instance.
 */
package cn.evritor.qiyu.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.util.PhotoCaptureUtil;

public class PhotoCapturePopup extends PopupWindow {
	private Context mContext;
	private RelativeLayout mainView;
	private Button btn_camera;
	private Button btn_pick;
	private Button btn_cancle;
	private PhotoCaptureUtil mPhotoCaptureUtil;
	private int mWidth;
	private int mHeight;
	private String mPath;
	
	/**
	 * Cancel and a tap on the photo_main root both dismiss the popup. The take-photo button passes
	 * 1 and the pick-photo button passes 0 as the first argument, and neither of them dismisses
	 * the popup.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.btn_cancel:
			case R.id.photo_main:
				dismiss();
				break;
			case R.id.btn_take_photo:
				mPhotoCaptureUtil.startActivity(1, mWidth, mHeight, mPath);
				break;
			case R.id.btn_pick_photo:
				mPhotoCaptureUtil.startActivity(0, mWidth, mHeight, mPath);
				break;
			}
		}
	};
	
	public PhotoCapturePopup(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_photo_view, null);
		
		
		ColorDrawable dw = new ColorDrawable(0xb0000000);  
	    this.setBackgroundDrawable(dw);  
	              
	    // Being focusable lets the popup receive key events such as Back, which dismisses a
	    // focusable PopupWindow.
	    this.setFocusable(true);  
	    this.setOutsideTouchable(false);  
		setAnimationStyle(R.style.AnimBottom);
		final int deviceHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view);
		mPhotoCaptureUtil = new PhotoCaptureUtil(context);
		btn_camera = (Button) view.findViewById(R.id.btn_take_photo);
		btn_pick = (Button) view.findViewById(R.id.btn_pick_photo);
		btn_cancle = (Button) view.findViewById(R.id.btn_cancel);
		mainView = (RelativeLayout) view.findViewById(R.id.photo_main);
		btn_camera.setOnClickListener(onClickListener);
		btn_pick.setOnClickListener(onClickListener);
		btn_cancle.setOnClickListener(onClickListener);
		mainView.setOnClickListener(onClickListener);
	}
	
	/**
	 * Call this before a photo button is tapped. Otherwise width and height are still 0 and path
	 * is null when they are passed to PhotoCaptureUtil.
	 */
	public void setParams(int width, int height, String path) {
		mWidth = width;
		mHeight = height;
		mPath = path;
	}
	
	/**
	 * The listener is stored on the PhotoCaptureUtil created in the constructor, so it can be set
	 * at any time after construction.
	 */
	public void setOnPhotoCaptureListener(PhotoCaptureUtil.OnPhotoCaptureListener l) {
		mPhotoCaptureUtil.setOnPhotoCaptureListener(l);
	}
}
