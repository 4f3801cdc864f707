/*
 * Base screen for the travel pages. On creation it gets the shared TravelMananer, registers itself
 * as that manager's listener, and builds rounded-corner image options. On destruction it
 * unregisters again, and subclasses override handleEvent, which is empty here.
 */
package cn.evritor.qiyu.ui.travel;

import android.os.Bundle;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.response.QiyuResponse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class TravelBaseActivity extends BaseActivity implements QiyuListener{
	/**
	 * 行程操作管理员
	 */
	protected TravelMananer mTravelMananer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mTravelMananer = TravelMananer.getInstance(mContext);
		mTravelMananer.registerCallback(this, mContext);
		// One placeholder image serves empty URIs, loading and failure; images are cached in
		// memory and on disk, with corners rounded by 5 pixels.
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.map_image_loading)
			.showImageOnLoading(R.drawable.map_image_loading) //加载时显示的图片
			.showImageOnFail(R.drawable.map_image_loading) //加载错误的时候显示的图片
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(5)) 	
			.build();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registration made in onCreate.
		mTravelMananer.unregisterCallback(this);
	}
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		
	}
}
