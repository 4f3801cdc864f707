/*
 * Collects a fleet's photo, name, description and place, uploads the photo, then asks the server
 * to create the fleet. The photo comes from PhotoCapturePopup, and the place comes back from
 * SelectMapPointActivity through onActivityResult. checkInfo requires a photo, a name and a picked
 * place before creatFleet disables the button and starts the upload. onSucess then builds a
 * FleetInfo from the uploaded file and the coordinates and sends it through FunctionManager. The
 * reply reaches handleEvent, which finishes with a success flag in the result Intent.
 */
package cn.evritor.qiyu.ui.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.gson.entity.FleetInfo;
import cn.evritor.qiyu.gson.entity.FleetLocation;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.PhotoCaptureUtil;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.view.PhotoCapturePopup;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CreatFleetActivity extends BaseActivity implements
		QiniuUploadUitls.QiniuUploadUitlsListener, QiyuListener {

	@ViewInject(R.id.fleet_photo)
	private ImageView fleet_photo;
	@ViewInject(R.id.fleet_name)
	private EditText fleet_name;
	@ViewInject(R.id.fleet_intro)
	private EditText fleet_intro;
	@ViewInject(R.id.place_name)
	private TextView place_name;
	@ViewInject(R.id.creat_button)
	private Button creat_button;

	private PhotoCapturePopup mPopupWindow;
	/**
	 * Both flags are read by checkInfo: the photo flag is set by the capture callback and the
	 * position flag by the map result.
	 */
	private boolean fleetPhotoSelected = false; // 车队头像是否选中
	private boolean fleetPositionSelected = false;
	private FleetInfo fleetInfo;
	/**
	 * Request code for the map picker, matched in onActivityResult.
	 */
	private static final int CREATFLEETREQUESTCODE = 4;
	private FunctionManager mFunctionManager;
	private Route route_s;
	/**
	 * Longitude and latitude of the first GPS point returned by the picker, sent as the fleet
	 * coordinates.
	 */
	private double mLog;
	private double mLat;
	/**
	 * The "province city" text from the picker result, sent as the fleet position; the city and
	 * province extras only fill the label.
	 */
	private String detailPlace;
	private String mProvince;
	private String mCity;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creat_fleet);
		super.onCreate(savedInstanceState);
		mFunctionManager = FunctionManager.getInstance(this);
		// The tag matches the one passed to creatFleet, so the reply is delivered to handleEvent;
		// onDestroy unregisters it.
		mFunctionManager.registerCallback(this, CreatFleetActivity.class.toString());
		Bundle b = getIntent().getExtras();
		mCity = b.getString("city");
		mProvince = b.getString("province");
		initView();
	}

	private void initView() {
		super.initWidgetProperty();
		mServiceTitle.setText("创建车队");
		// The label is set only when both parts are non-empty.
		if(!StringUtil.isEmpty(mProvince)&&!StringUtil.isEmpty(mCity)){
			place_name.setText(mProvince+" "+mCity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.creat_tWo)
	private void changePhoto(View v) {
		String picPath = PhotoCaptureUtil.getTempPicturePath();// 图片缓存路径
		// The popup is built once and reused, so the path and the listener are fixed on the first
		// click.
		if (mPopupWindow == null) {
			mPopupWindow = new PhotoCapturePopup(this);
			mPopupWindow.setParams(120, 120, picPath);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow
					.setOnPhotoCaptureListener(new PhotoCaptureUtil.OnPhotoCaptureListener() {

						@Override
						public void onPhotoCaptured(String path) {
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							// The raw path is kept for upload, while the preview shows a rounded
							// copy.
							uploadPhotoPath = path;
							Bitmap bitmap_t = ImageUtils.roundedCornerBitmap(
									bitmap, 200.0F);
							fleet_photo.setImageBitmap(bitmap_t);
							fleetPhotoSelected = true;
							mPopupWindow.dismiss();
						}
					});
		}
		int[] location = new int[2];
		mXFunc.getLocationOnScreen(location);
		// The popup is anchored to the bottom centre of the creat_fleet view.
		mPopupWindow.showAtLocation((View) findViewById(R.id.creat_fleet),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@OnClick(R.id.creat_rl)
	private void selectPoint(View v) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("from", SelectMapPointActivity.FLEET);
		jumpToPage(SelectMapPointActivity.class, mBundle, true, CREATFLEETREQUESTCODE, false);
	}

	private String uploadPhotoPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("**********************************************************"+requestCode+"********"+resultCode);
		// Result code 0 is RESULT_CANCELED; the photo popup is closed if it was created.
		if(resultCode == 0){
			if(mPopupWindow!=null)
				mPopupWindow.dismiss();
		}
		if (resultCode == RESULT_OK) {
			// Only the map picker's result is handled here; other successful results go to the
			// base class.
			if(requestCode == CREATFLEETREQUESTCODE){
				route_s = (Route) data.getExtras().getSerializable("location");
				String city = data.getExtras().getString("city"); 
				String province = data.getExtras().getString("province");
				// Only the first GPS position of the returned route is used.
				mLog = route_s.gpsPositions.get(0).longitude;
				mLat = route_s.gpsPositions.get(0).latitude;
				detailPlace = province +" "+ city;
				LogUtils.i("***********************the longitude is "+route_s.gpsPositions.get(0).longitude+"**"+route_s.gpsPositions.get(0).latitude+"province is "+ province+"city is "+city+detailPlace);
				if(!StringUtil.isEmpty(province)&&!StringUtil.isEmpty(city)){
					place_name.setText(province+" "+city);
				}
				fleetPositionSelected = true;
			}else{
			super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The checks run in order, and the first one that fails shows its toast; the description is
	 * optional.
	 */
	private boolean checkInfo() {
		if (!fleetPhotoSelected) {
			showToast("请选择车队头像");
		} else if (StringUtil.isEmpty(fleet_name.getText().toString())) {
			showToast("请输入车队名称");
		} else if (!fleetPositionSelected) {
			showToast("请编辑车队地点");
		} else {
			return true;
		}
		return false;
	}

	@OnClick(R.id.creat_button)
	private void creatFleet(View v) {
		if (checkInfo()) {
			LogUtils.i("**************************************creat button");
			// The button stays disabled until an upload error or a rejected reply, so one tap
			// starts one upload.
			creat_button.setClickable(false);
			QiniuUploadUitls mQiniuUploadUitls = QiniuUploadUitls.getInstance();
			mQiniuUploadUitls.uploadImage(uploadPhotoPath, this);
			showCantTouchDissmissProgressDialog();
		}
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onSucess(String fileUrl, Object obj) {
		LogUtils.i("****************************************fileUrl:" + fileUrl);
		if (fleetInfo == null) {
			fleetInfo = new FleetInfo();
		}
		// fileUrl is joined to a fixed base URL to form the logo address.
		fleetInfo.logo = "http://photo.cdn-host.example/" + fileUrl;
		fleetInfo.description = fleet_intro.getText().toString();
		FleetLocation location = new FleetLocation();
		location.type = "Point";
		// A GeoJSON-style point puts longitude first, then latitude.
		location.coordinates = new double[2];
		location.coordinates[0] = mLog;
		location.coordinates[1] = mLat;
		fleetInfo.location = location;
		fleetInfo.name = fleet_name.getText().toString();
		fleetInfo.position = detailPlace;
		mFunctionManager.creatFleet(fleetInfo, CreatFleetActivity.class.toString());
	}

	@Override
	public void onError(int code, String errorInfo) {
		LogUtils.i("****************************************upload error:" + code + " " + errorInfo);
		dismissProgressBar();
		creat_button.setClickable(true);
		showToast("车队头像上传失败");
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress indicator is dismissed for every reply.
		dismissProgressBar();
		// A 403 reply returns the result with success set to false and finishes the activity.
		if (resultCode == 403) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putBoolean("success", false);
			intent.putExtras(b);
			this.setResult(RESULT_OK, intent);
			finish();
		}
		if (!super.analyzeAsyncResultCode(resultCode, response, true, null)) {
			creat_button.setClickable(true);
			return;
		}
		// Despite its name, showDialog shows no dialog: it sets success to true in the result and
		// finishes.
		showDialog();
	}

	private void showDialog() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putBoolean("success", true);
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		mFunctionManager.unregisterCallback(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isQuit = false;
		LogUtils.i("************************onKeydown***********");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled on ACTION_DOWN by closing the progress indicator and finishing, and
			// returning true keeps it from the base class; other keys go to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissProgressBar();
				finish();
				isQuit = true;
			}
			break;
		default:
			break;
		}
		return isQuit ? isQuit : super.onKeyDown(keyCode, event);
	}
}
