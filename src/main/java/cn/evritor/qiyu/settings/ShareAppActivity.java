/*
 * Shows a single share image fetched from a fixed web address, under the share title. The image is
 * requested only when QiyuUtil reports a network connection. Caching is off in memory and on disk,
 * so each visit fetches the image again. If loading fails or is cancelled, the view's background
 * and image are both set to transparent.
 */
package cn.evritor.qiyu.settings;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.util.QiyuUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShareAppActivity extends BaseActivity {
	
	private ImageView img_share_view;
	protected DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shere_app);
		super.onCreate(savedInstanceState);
		img_share_view = (ImageView) findViewById(R.id.img_share_view);
		
		// Nothing is cached, so each visit shows the picture as the server currently has it.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
		
		initView();
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		if(mServiceTitle != null){
			mServiceTitle.setText("软件分享");
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void initView(){
		String url = "http://www.cyclingapp.example/static/img/share_img.png";
		// When offline, no request is made and the view keeps what the layout gives it.
		if(QiyuUtil.isNetWorkConnected(mContext)){
			mImageLoader.displayImage(url, img_share_view, options,new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					img_share_view.setBackgroundResource(R.color.transparent);
					img_share_view.setImageResource(R.color.transparent);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
				}

				@Override public void onLoadingCancelled(String imageUri, View view) {
					img_share_view.setBackgroundResource(R.color.transparent);
					img_share_view.setImageResource(R.color.transparent);
				}
			});
		}
	}
}
