/*
 * Settings screen that shows the signed-in user's avatar, nickname and province/city, the app
 * version and a fixed build label, and opens other pages from its rows. The profile views are
 * refilled in onResume from QiyuApp, so changes made on other screens show when the user returns.
 * Clearing the cache goes through a confirmation dialog and then QiyuManager, with a progress
 * dialog that DataHandler closes when message 701 arrives. Signing out or quitting goes through
 * one popup, built on first use, whose two buttons share quitListener.
 */
package cn.evritor.qiyu.settings;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.login.StartActivity;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.ui.user.UserInfoActivity;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

public class SettingsActivity extends BaseActivity{
	
	@ViewInject(R.id.img_user_photo)
	private ImageView img_user_photo;
	
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	
	@ViewInject(R.id.tv_user_address)
	private TextView tv_user_address;
	
	@ViewInject(R.id.tv_version_code)
	private TextView tv_version_code;
	
	@ViewInject(R.id.tv_develop_info)
	private TextView tv_develop_info;
	
	/**
	 * Holds the QuitPopUpWindow. quitDialog builds it on first use and reuses it for later taps.
	 */
	private PopupWindow photoWindow;
	
	private Users mUser;
	
	private DataHandler mHander;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usercenter);
		super.onCreate(savedInstanceState);
		mHander=new DataHandler();
		mUser=QiyuApp.getInstance().getUser_2();
		// Avatar options: the default head picture is shown while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and drawn with corners rounded at
		// radius 200.
		mOptions=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.defualt_head_picture).showImageOnLoading(R.drawable.defualt_head_picture).showImageOnFail(R.drawable.defualt_head_picture).cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(200)).build();
		// Replies for key SETTINGS_ACTIVITY come to mHander. The same key is passed to clearCeche
		// in the dialog listener, and it is removed again in onDestroy.
		HandlerManager.registerHandler(HandlerManager.SETTINGS_ACTIVITY, mHander);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    mUser=QiyuApp.getInstance().getUser_2();
	    initViews();
	}

	@Override
	protected void initViews() {
		
		mServiceTitle.setText("设置");
		// With no user, only the version and the build label are set, and the profile views keep
		// whatever they showed before.
		if(mUser!=null){
			// A bitmap held by QiyuApp takes precedence over the profile's avatar URL.
			if(QiyuApp.getInstance().getUserBitmap()!=null){
				img_user_photo.setImageBitmap(QiyuApp.getInstance().getUserBitmap());
			}else if (mUser.profile!=null && !StringUtil.isEmpty(mUser.profile.avatar)){
    			// Avatars on this host are loaded through the URL that
    			// QiniuUploadUitls.getUrlByDownloadToken returns for them. Any other avatar URL is
    			// loaded as stored.
    			if(mUser.profile.avatar.contains("photo.cdn-host.example")){
    				mImageLoader.displayImage(QiniuUploadUitls.getUrlByDownloadToken(mUser.profile.avatar),img_user_photo,mOptions);
    			}else{
    				mImageLoader.displayImage(mUser.profile.avatar,img_user_photo,mOptions);
    			}
    		}
			if(mUser.profile!=null && !StringUtil.isEmpty(mUser.profile.nickname)){
				tv_user_name.setText(mUser.profile.nickname);
			}
			
			if(mUser.profile!=null){
				// Example: province "A" and city "B" give "A  B". A city alone gives "  B", with
				// the two leading spaces. Neither gives "", which clears the label.
				String address="";
				if(!StringUtil.isEmpty(mUser.profile.province)){
					address+=mUser.profile.province;
				}
				if(!StringUtil.isEmpty(mUser.profile.city)){
					address+="  "+mUser.profile.city;
				}
				tv_user_address.setText(address);
			}
		}
		tv_version_code.setText(QiyuUtil.getVersion(mContext));
		tv_develop_info.setText("内测版");
	}
	
	@OnClick(
			{R.id.ll_user_profile})
	private void addEggs(View v){
		
	}
	@OnClick(
			{R.id.ll_developer})
	private void setEggs(View v){
		
	}
	@OnClick(
			{R.id.ll_setting})
	private void setUserInfo(View v){
		jumpToPage(UserInfoActivity.class);
	}
	
	@OnClick(
			{R.id.ll_map})
	private void downloadMap(View v){
		jumpToPage(OfflineMapActivity.class);
	}
	
	@OnClick(
			{R.id.ll_about})
	private void about(View v){
		jumpToPage(AboutQiyuActivity.class);
	}
	
	@OnClick(
			{R.id.ll_clear})
	private void clearcache(View v){
		// Only confirm acts: it starts the clear and shows the progress dialog (see
		// alertDialogListener).
		UIHelper.showAlertDailog("确认", "确认要清除缓存 ", mContext, alertDialogListener);
	}
	
	@OnClick(
			{R.id.ll_shereapp})
	private void shareApp(View v){
		jumpToPage(ShareAppActivity.class);
	}
	
	@OnClick(
			{R.id.b_quit_account})
	private void quitAccount(View v){
		quitDialog();
	}
	
	/**
	 * 确认弹窗
	 */
	private void quitDialog(){
		// A tap while the popup is already showing does nothing, so it is never shown twice at
		// once.
		if(photoWindow == null || ! photoWindow.isShowing()){
			if(photoWindow == null) photoWindow = new QuitPopUpWindow(mContext, quitListener);
			photoWindow.showAtLocation(mServiceTitle,Gravity.CENTER,0,0);
		}
	}

	/**
	 * 确认弹窗监听
	 */
	private View.OnClickListener quitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both popup buttons share this listener, so the branch is chosen by the id of the
			// clicked view.
			switch(v.getId()){
			// Sign-out order: close the popup, drop a live BLE link, stop the service, unbind the
			// record service, wipe the account data, post LOGOUT, then open StartActivity.
			case R.id.b_quit_account:
				if (photoWindow != null) photoWindow.dismiss();
				if(BleManager.getInstance().isBleConnected()) BleManager.getInstance().disConnectBle();
				stopQiyuService();
				QiyuApp.getInstance().unBindRecordService();
				QiyuUtil.quitAccountClearData();
				EventBus.getDefault().post(new QiyuEvent(EventBusCode.LOGOUT));
				jumpToPage(StartActivity.class, true);
				break;
			// Quitting differs from sign-out: the BLE link is not touched and the account data is
			// kept, and then the process is killed.
			case R.id.b_quit_app:
				if(photoWindow!=null) photoWindow.dismiss();
				stopQiyuService();
				QiyuApp.getInstance().unBindRecordService();
				EventBus.getDefault().post(new QiyuEvent(EventBusCode.LOGOUT));
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate, so the handler is bound to this activity's
		// lifetime.
		HandlerManager.unregisterHandler(HandlerManager.SETTINGS_ACTIVITY, mHander);
		super.onDestroy();
	}

	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 701, the end of cache clearing, is handled, and it closes the progress
			// dialog. Other codes are ignored.
			switch (msg.what) {
			case 701:
				dismissProgressBar();
				break;
			}
		}
	}
	
	private OnAlertDialogListener alertDialogListener=new OnAlertDialogListener() {
		
		@Override
		public void confirm() {
			// Key SETTINGS_ACTIVITY routes the result back to this activity's handler. The progress
			// dialog stays open until message 701 arrives.
			QiyuManager.getInstance(mContext).clearCeche(HandlerManager.SETTINGS_ACTIVITY);
			SettingsActivity.this.showProgressDialog();
		}
		
		// Cancelling leaves everything as it was.
		@Override
		public void cancel() {
			
		}
	};
	
	/**
	 * 退出弹窗
	 */
	class QuitPopUpWindow extends PopupWindow {
		//退出帐号按钮
		private Button mQuitAccount;
		//退出应用按钮
		private Button mQuitApp;
		private View mPickPhotoView;
		/**
		 * Builds the quit popup from pop_quit_view. It is as wide as its content, has a height of
		 * UIHelper.dip2px(context, 115), is focusable and sits on a translucent black background.
		 * Both buttons are sent to the given listener.
		 */
		public QuitPopUpWindow(Context context, View.OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPickPhotoView = inflater.inflate(R.layout.pop_quit_view, null);
			setContentView(mPickPhotoView);
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(UIHelper.dip2px(context, 115));
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xB0000000);
			setBackgroundDrawable(dw);
			update();
			mQuitAccount = (Button) mPickPhotoView
					.findViewById(R.id.b_quit_account);
			mQuitApp = (Button) mPickPhotoView
					.findViewById(R.id.b_quit_app);
			mQuitAccount.setOnClickListener(itemsOnClick);
			mQuitApp.setOnClickListener(itemsOnClick);
		}
	}
	

 }
