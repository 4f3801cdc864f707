/*
 * Base activity on top of ShareSDK's WechatHandlerActivity, giving subclasses widget lookup and
 * click wiring, image-loading options, a 10 MB disk cache and an HTTP helper. Requests to show or
 * hide the progress dialog or toast become messages for mBaseHandler, which creates, shows and
 * dismisses one dialog and one toast view. The QiyuManager callback is registered in onResume and
 * dropped in onPause, so handleEvent results arrive only while the activity is in the foreground.
 * analyzeAsyncResultCode gives subclasses a shared first check of those results, and all
 * jumpToPage overloads end in one method that starts the next activity.
 */
package cn.evritor.qiyu.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.view.QiyuProgressDialog;
import cn.evritor.qiyu.view.ToastView;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;

public class WXEntryBaseActiv extends WechatHandlerActivity implements QiyuListener, View.OnClickListener, View.OnTouchListener {
	/**
	 * what codes for mBaseHandler messages; each helper below sends exactly one of them.
	 */
	private static final int MSG_DISMISS_PROGRESS_DIALOG = 0;
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 2;
	private static final int MSG_DISMISS_TOAST	= 3;
	protected Context mContext = this;
	protected String mFrom = "";
	protected Intent mIntent = null;
	protected ImageButton mBack, mXFunc;
	protected Button mXFunc2;
	protected TextView mServiceTitle;
	protected TextView mXFunc3Left;
	protected Toast mToast;
    protected ToastView mToastView;
	protected QiyuProgressDialog mProgressDialog;
	private PreferenceManager.OnActivityResultListener mActivityResultListener;
	protected boolean bShowControlBar = true;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();		
	protected QiyuManager mQiyuManager;
	/**
	 * Stays null if opening fails in onCreate, so code using it must check for null; it is closed
	 * in onDestroy.
	 */
	protected DiskLruCache mDiskLruCache = null; 
	protected HttpUtils xHttpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Widgets are looked up before super.onCreate, and this class sets no layout. A subclass
		// must therefore set its layout before calling this onCreate, or every widget field is
		// null and the listener wiring skips them.
		mContext = this;
		initWidgetProperty();
		initWidgetEvent();
		ViewUtils.inject(this);	
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defualt_head_picture)
		.showImageOnLoading(R.drawable.defualt_head_picture)
		.showImageOnFail(R.drawable.defualt_head_picture)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
		mQiyuManager = QiyuManager.getInstance(this);
		
		try {
			File cacheDir = DiskLruUtil.getDiskCacheDir(mContext, "geojson");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Arguments are app version 1 and one value per entry, with a cap of 10 * 1024 * 1024
			// = 10,485,760 bytes. An IOException only leaves mDiskLruCache null.
			mDiskLruCache = DiskLruCache.open(cacheDir, 1, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		xHttpUtils = new HttpUtils();
		super.onCreate(savedInstanceState);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so results reach handleEvent only between
        // onResume and onPause.
        mQiyuManager.registerCallback(this, this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        mQiyuManager.unregisterCallback(this);
	}	
	
	@Override
	protected void onDestroy() {
		IOUtils.closeQuietly(mDiskLruCache);
		super.onDestroy();
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * A null pageClass does nothing. With isNeedResult, resultCode is used as the request code for
	 * startActivityForResult. finish closes this activity only after the new one is started; for
	 * example, jumpToPage(X.class, true) starts X with no bundle and no result, then finishes.
	 */
	public void jumpToPage(Class<?> pageClass, Bundle bundle, boolean isNeedResult, int resultCode, boolean finish) {
        if (pageClass != null){
            Intent intent = new Intent();
            intent.setClass(this, pageClass);
            if (bundle != null)
                intent.putExtras(bundle);
            if (isNeedResult)
                startActivityForResult(intent, resultCode);
            else
                startActivity(intent);
            if (finish)
                finish();
        }
    }
    
    public void jumpToPage(Class<?> pageClass) {
        jumpToPage(pageClass, null, false, 0, false);
    }
    
    public void jumpToPage(Class<?> pageClass, boolean finish) {
        jumpToPage(pageClass, null, false, 0, finish);
    }
    
    public void jumpToPage(Class<?> pageClass, Bundle bundle) {
        jumpToPage(pageClass, bundle, false, 0, false);
    }
    
    public void jumpToPage(Class<?> pageClass, Bundle bundle, boolean finish) {
        jumpToPage(pageClass, bundle, false, 0, finish);
    } 	
	   
    protected void showProgressDialog(String message) {
        // Dialog and toast work is posted to mBaseHandler, which was built on the thread that
        // created the activity. These helpers can therefore be called from background callbacks,
        // and the UI changes still run on that thread.
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_PROGRESS_DIALOG;
        msg.obj = message;
        mBaseHandler.sendMessage(msg);
    }
    
    protected void dismissProgressBar() {
        Message msg = Message.obtain();
        msg.what = MSG_DISMISS_PROGRESS_DIALOG;
        mBaseHandler.sendMessage(msg);
    }
    
	protected void initWidgetEvent(){
		addWidgetEventListener(mBack);
		addWidgetEventListener(mXFunc);
		addWidgetEventListener(mXFunc2);
	}
	
    protected void initWidgetProperty(){
    	mBack = (ImageButton) findViewById(R.id.b_back);
    	mXFunc = (ImageButton) findViewById(R.id.b_func);
    	mXFunc2 = (Button) findViewById(R.id.b_func2);
    	mServiceTitle = (TextView) findViewById(R.id.t_service); 
    	mXFunc3Left = (TextView) findViewById(R.id.b_func_left);
    	getIntent(); 
    	// Clears any queued dismiss-progress message, so a dismissal requested earlier can't close
    	// a dialog shown later.
    	mBaseHandler.removeMessages(MSG_DISMISS_PROGRESS_DIALOG);
    }
    
    
    protected void addWidgetEventListener(View view) {
    	if (view != null) {
    		view.setOnClickListener(this);
    	}
    }
    
    protected void addWidgetEventListener(View view, View.OnClickListener onClickListener) {
    	if (view != null) {
    		view.setOnClickListener(onClickListener);
    	}
    }
    
    protected void showProgressDialog() {
    	showProgressDialog("");
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }
    
    protected void showToast(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = message;
        mBaseHandler.sendMessage(msg);
    }
    
    /**
     * Handles the four message codes and keeps at most one progress dialog and one toast view.
     */
    protected Handler mBaseHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_SHOW_TOAST: {
    			String message = (String) msg.obj;
    			if (mToastView == null) {
    				mToastView = new ToastView(mContext, true);
    			} else if (mToastView != null && mToastView.isShowing()) {
    				return;
    			}
    			mToastView.setText(message);
    			mToastView.showAtLocation(mServiceTitle, Gravity.CENTER, 0, 0);
    			break;
    		}
    		case MSG_DISMISS_PROGRESS_DIALOG:
        		if (mProgressDialog != null) {
        			mProgressDialog.dismiss();
        			// Cleared so the next show request builds a fresh dialog.
        			mProgressDialog = null;
        			LogUtils.i("progress bar dismissed!");
        		}
        		break;
        	case MSG_DISMISS_TOAST:
        		if (mToastView != null && mToastView.isShowing()) {
        			mToastView.dismiss();
        		}
        		break;
        	case MSG_SHOW_PROGRESS_DIALOG:
        		// Show requests made while a dialog already exists have no effect.
        		if (mProgressDialog == null) {
        			mProgressDialog = new QiyuProgressDialog(mContext);
					mProgressDialog.show();
        		}
        		break;
        	}
    		super.handleMessage(msg);
    	}
    };
    
	protected boolean analyzeAsyncResultCode(int resultCode, QiyuResponse response) {
		// Same as the three-argument form, with toasts enabled.
		return analyzeAsyncResultCode(resultCode, response, true);
	}
	
	/**
	 * Returns false for a null response, for event 1001 (after showing the dialog) and for
	 * resultCode -2 (after dismissing the dialog and, if isCheckNetwork, a network-error toast).
	 * Any other resultCode returns true even when it isn't 1, so callers must check the content
	 * themselves. For example, resultCode 0 with message "busy" toasts "busy" and returns true.
	 */
	protected boolean analyzeAsyncResultCode(int resultCode, QiyuResponse response, boolean isCheckNetwork) {
		boolean isReturn = false;
		if (response == null) {
			dismissProgressBar();
			return isReturn;
		}
		// event 1001 starts the progress dialog
		if (response != null && response.getResponseEvent() == 1001) {
			showProgressDialog();
			return false;
		}
		// Lets a response dismiss the dialog before its result code is looked at.
		if (response.getCloseProgress())
			dismissProgressBar();
		// -2: network error
		if (resultCode == -2) {
			dismissProgressBar();
			if (isCheckNetwork)
				showToast(getString(R.string.network_error));
		} else {
			isReturn = true;
			if (resultCode != 1) {
				String errorMessage = response.getResponseMessage();
				if (errorMessage != null && !errorMessage.isEmpty()) {
					if (isCheckNetwork)
						showToast(errorMessage);
				}
			}
		}
		return isReturn;
	}
	
	protected void dismissToast() {
		// Hides the toast view only if it is currently showing.
		Message msg = Message.obtain();
        msg.what = MSG_DISMISS_TOAST;
        mBaseHandler.sendMessage(msg);
	}
}
