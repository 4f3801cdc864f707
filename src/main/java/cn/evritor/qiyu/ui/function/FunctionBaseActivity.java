/*
 * Common base for the function screens. It gets the FunctionManager through getInstance before
 * super.onCreate, so subclasses can use it once their own call to super.onCreate returns. It
 * registers this activity for manager callbacks between onResume and onPause, and gives
 * handleEvent an empty default for subclasses to override.
 */
package cn.evritor.qiyu.ui.function;

import android.os.Bundle;

import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.QiyuResponse;

import com.lidroid.xutils.HttpUtils;

public class FunctionBaseActivity extends BaseActivity implements QiyuListener {

	public final static String FUNCTION = "function";
	public final static String DETAIL_SHOW_MODE = "show_mode";
	public final static int DETAIL_SHOW_MY = 1;
	public final static int DETAIL_SHOW_COMMOM = 0; // 默认的详情界面
	
	protected FunctionManager mFunctionManager;
	protected HttpUtils xHttpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mFunctionManager = FunctionManager.getInstance(mContext);
		xHttpUtils = new HttpUtils();

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		mFunctionManager.registerCallback(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mFunctionManager.unregisterCallback(this);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		
	}
	
}
