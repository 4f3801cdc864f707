/*
 * Shows and edits the signed-in user's profile: initData copies the user held by the app into the
 * views, and the rows open pickers, toggle sex, take a new head photo or fill province and city
 * from an AMap location fix. Sex lives in tv_sex's tag as "0", "1" or "2", and a non-empty
 * mPortraitPath marks a captured photo that has not been uploaded. Saving runs checkData first.
 * With a pending photo the upload runs before anything else, and its onSucess callback sets the
 * avatar, runs saveData and sends the update; without one, save() runs saveData and sends the
 * update at once. handleEvent receives the server's answer and stores the returned user in
 * preferences and in the app.
 */
package cn.evritor.qiyu.ui.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.UserBaseActivity;
import cn.evritor.qiyu.entity.Profile;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.PhotoCaptureUtil;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.DateTimeSelector;
import cn.evritor.qiyu.view.NumberSelector;
import cn.evritor.qiyu.view.PhotoCapturePopup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;

/**
 * 用户信息页面，显示用户详细信息。
 */
public class UserInfoActivity extends UserBaseActivity implements
		QiniuUploadUitls.QiniuUploadUitlsListener, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Registered for results in onCreate and unregistered in onDestroy, so handleEvent only fires
	 * while this screen is alive.
	 */
	private QiyuManager mQiyuManager;
	@ViewInject(R.id.img_head_photo)
	private ImageView img_head_photo;
	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_birthday)
	private TextView tv_birthday;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	/**
	 * Bound to the et_weight view but used as text; it always holds a number followed by "kg", and
	 * readers strip that suffix before parsing.
	 */
	@ViewInject(R.id.et_weight)
	private TextView tv_weight;
	@ViewInject(R.id.et_stature)
	private TextView tv_stature;
	@ViewInject(R.id.r_sex)
	private RelativeLayout r_sex;//性别转换按钮

	/**
	 * Rebuilt on every click of its row and kept in a field so that the anonymous confirm and
	 * cancel listeners can dismiss it.
	 */
	private DateTimeSelector mDateTimeSelector;// 选时间
	private NumberSelector mNumberselector;// 选择数字

	private PhotoCapturePopup mPopupWindow;// 拍照

	/**
	 * Path of a captured photo still waiting for upload; save() uploads when it is non-empty,
	 * onSucess clears it, and after onError it is kept, so the next save uploads again.
	 */
	private String mPortraitPath;// 头像地址

	/**
	 * Rounded bitmap of the last captured photo; onSucess hands it to the app so initData shows it
	 * first next time.
	 */
	private Bitmap mBitmap;

	private final int MAX_WEIGHT = 200;// 体重最大值
	/**
	 * Upper bound checkData applies to stature; the height picker also uses 300 as its maximum.
	 */
	private final int MAX_STATURE = 300;// 身高最大值
	private final int MAX_AGE = 100;// 年龄最大值

	/**
	 * Comes from the app in onCreate, with its id replaced by the stored user id; saveData edits
	 * its profile in place, and a successful update replaces the whole object with the server's
	 * copy.
	 */
	private Users mUser;

	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, and initData later in this method already
		// writes into the injected views.
		setContentView(R.layout.activity_user_info);
		super.onCreate(savedInstanceState);
		mQiyuManager = QiyuManager.getInstance(mContext);
		mUser = QiyuApp.getInstance().getUser_2();
		mUser.id = PrefFactory.getUserPref().getUserId();
		// Empty, loading and failed avatars all fall back to the default head picture; radius 200
		// matches the rounding applied to captured photos.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		// Update results for this activity arrive through handleEvent from here on.
		mQiyuManager.registerCallback(this, this);
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		initData();
		// Used only when a location fix has no province; its answers arrive in
		// onRegeocodeSearched.
		this.geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// Shows the second title-bar action labelled 保存; save() is bound to R.id.b_func2.
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText("保存");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private LocationManagerProxy mAMapLocManager = null;// 定位器

	/**
	 * Turns on GPS and requests AMap location data on the "lbs" provider; fixes arrive in
	 * onLocationChanged(AMapLocation).
	 */
	private void getLocation() {
	    mAMapLocManager.setGpsEnable(true);
        mAMapLocManager.requestLocationData("lbs", -1,
                0, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQiyuManager.unregisterCallback(this);
		// Stops location updates so no callback reaches the activity after destroy; the null check
		// covers a proxy that was never obtained.
		if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
        }
        mAMapLocManager = null;
	}

	/**
	 * Avatar priority is the bitmap cached in the app, then profile.avatar, then the default
	 * drawable; with no user at all every field is cleared.
	 */
	private void initData() {
		if (mUser != null) {
			if (QiyuApp.getInstance().getUserBitmap() != null) {
				img_head_photo.setImageBitmap(QiyuApp.getInstance()
						.getUserBitmap());
			} else if (mUser.profile != null
					&& !StringUtil.isEmpty(mUser.profile.avatar)) {
				// Avatars on the private image host need a download token, so their URL goes
				// through getUrlByDownloadToken; other URLs load as they are.
				if (mUser.profile.avatar.contains("photo.cdn-host.example")) {
					// 七牛私有空间防盗链
					mImageLoader.displayImage(
							QiniuUploadUitls.getUrlByDownloadToken(
									mUser.profile.avatar), img_head_photo,mOptions);

				} else {
					mImageLoader.displayImage(mUser.profile.avatar,
							img_head_photo,mOptions);
				}
			} else {
				img_head_photo.setImageResource(R.drawable.defualt_head_picture);
			}
			if (mUser.profile != null
					&& !StringUtil.isEmpty(mUser.profile.nickname)) {
				et_nickname.setText(mUser.profile.nickname);
			}
			if (mUser.profile != null
					&& !StringUtil.isEmpty(mUser.profile.birth_date)) {
				// The stored date is shown as "yyyy年MM月dd日"; a parse failure shows the same
				// fallback date as a missing birthday.
				try {
					tv_birthday.setText(DateUtil.format(
							DateUtil.stringToDateTime(mUser.profile.birth_date),
							"yyyy年MM月dd日"));
				} catch (Exception e) {
					tv_birthday.setText("1988年01月01日");
					e.printStackTrace();
				}
			} else {
				tv_birthday.setText("1988年01月01日");
			}
			// Profile sex 1 gives 男 and tag "1", 2 gives 女 and tag "2", and anything else,
			// including a missing profile, only sets tag "0" and leaves the text alone.
			if (mUser.profile != null && mUser.profile.sex == 1) {
				tv_sex.setText("男");
				tv_sex.setTag("1");
			} else if (mUser.profile != null && mUser.profile.sex == 2) {
				tv_sex.setText("女");
				tv_sex.setTag("2");
			}else{
				tv_sex.setTag("0");
			}
			// Zero counts as unset and shows 175cm or 67kg; saving without touching the row then
			// stores that default, because saveData parses the shown text.
			if (mUser.profile != null && mUser.profile.stature != 0) {
				tv_stature.setText(mUser.profile.stature + "cm");
			} else {
				tv_stature.setText("175cm");
			}
			if (mUser.profile != null && mUser.profile.weight != 0) {
				tv_weight.setText(mUser.profile.weight + "kg");
			} else {
				tv_weight.setText("67kg");
			}
			// City shows only when a province exists, as "province city", e.g. "广东 深圳"; saveData
			// splits that text on the space.
			if (mUser.profile != null && mUser.profile.province != null) {
				String city = mUser.profile.province;
				if(mUser.profile != null && mUser.profile.city != null){
					city += " "+mUser.profile.city;
				}
				tv_city.setText(city+"");
			}
		} else {
			img_head_photo.setImageResource(R.drawable.defualt_head_picture);
			clearView();
		}

	}

	private void clearView() {
		img_head_photo.setImageResource(R.drawable.defualt_head_picture);
		et_nickname.setText("");
		tv_birthday.setText("");
		tv_sex.setText("");
		tv_stature.setText("");
		tv_weight.setText("");
	}

	// 检测是否修改过信息
	private boolean checkIsChanged() {
		boolean isChanged = true;
		if (!StringUtil.isEmpty(mPortraitPath)
				|| !et_nickname.getText().toString().equals(mUser.profile.nickname)) {
			return isChanged;
		}
		String sex = (String) tv_sex.getTag();
		if (!sex.equals(mUser.profile.sex)) {
			return isChanged;
		}
		Float weight = null;
		try {
			weight = Float.parseFloat(tv_weight.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mUser.profile == null) {
			if (weight != null) {
				return isChanged;
			}
		} else {
			if (weight != null && weight != mUser.profile.weight) {
				return isChanged;
			}
		}
		Float stature = null;
		try {
			// The "cm" suffix is removed before parsing; text that still fails to parse leaves
			// stature null and counts as unchanged.
			stature = Float.parseFloat(tv_stature.getText().toString().replace("cm",""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mUser.profile == null) {
			if (stature != null) {
				return isChanged;
			}
		} else {
			if (stature != null && stature != mUser.profile.stature) {
				return isChanged;
			}
		}

		if(!StringUtil.isEmpty(tv_birthday.getText().toString())){
			try {
				if(StringUtil.isEmpty(mUser.profile.birth_date)){
					return true;
				}else{
					if(!tv_birthday.getText().toString().equals(mUser.profile.birth_date)){
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(tv_city.getText().toString().trim() != null){
			if(mUser.profile==null){
				return true;
			}
			// The stored side is province and city joined with no separator, while the view text
			// carries a space.
			String city = mUser.profile.province+mUser.profile.city;
			if(!tv_city.getText().toString().trim().equals(city)){
				return true;
			}
		}
		return false;
	}

	// 检查数据
	private boolean checkData() {
		boolean isOK = true;
		Integer age = null;
		try {
			if (!StringUtil.isEmpty(tv_birthday.getText().toString())) {
				// The birthday text is parsed with the same pattern the date picker writes; only
				// NumberFormatException is turned into a toast.
				age = DateUtil.getAgeByBirthday(DateUtil.format(
						DateUtil.parseDate(tv_birthday.getText().toString(),
								"yyyy年MM月dd日"), "yyyy年MM月dd日"));
				if (age != null && (age < 0 || age > 120)) {
					UIHelper.makeToast(mContext, "年龄不符合实际");
					isOK = false;
				}
			}
		} catch (NumberFormatException nfe) {
			UIHelper.makeToast(mContext, "年龄输入格式不对");
			isOK = false;
		}
		Float stature = null;
		try {
			// The unit is stripped before the emptiness check, so text of just "cm" is skipped
			// rather than reported.
			if (!StringUtil.isEmpty(tv_stature.getText().toString().replace("cm", ""))) {
				stature = Float
						.parseFloat(tv_stature.getText().toString().replace("cm", ""));
				if (stature != null
						&& (stature < 0 || stature > MAX_STATURE)) {
					UIHelper.makeToast(mContext, "身高数据不符合实际");
					isOK = false;
				}
			}
		} catch (NumberFormatException nfe) {
			UIHelper.makeToast(mContext, "身高输入格式不对");
			isOK = false;
		}
		Float weight = null;
		try {
			if (!StringUtil.isEmpty(tv_weight.getText().toString().replace("kg", ""))) {
				weight = Float.parseFloat(tv_weight.getText().toString().replace("kg", ""));
				if (weight != null
						&& (weight < 0 || weight > 300)) {
					UIHelper.makeToast(mContext, "体重数据不符合实际");
					isOK = false;
				}
			}
		} catch (NumberFormatException nfe) {
			UIHelper.makeToast(mContext, "体重输入格式不对");
			isOK = false;
		}
		if (StringUtil.isEmpty(et_nickname.getText().toString())) {
			UIHelper.makeToast(mContext, "昵称不能为空");
			isOK = false;
		}
		return isOK;
	}

	// 保存信息
	private void saveData() {
		// A user without a profile gets an empty one to hold what is saved.
		if (mUser.profile == null) {
			mUser.profile = new Profile();
		}
		try {
			// Stature and weight share one try block, so a stature that cannot be parsed also
			// skips the weight update.
			if (!StringUtil.isEmpty(tv_stature.getText().toString().replace("cm", ""))) {
				Float stature = Float.parseFloat(tv_stature.getText().toString().replace("cm", ""));
				if (stature != null) {
					mUser.profile.stature = stature;
				}
			}
			if (!StringUtil.isEmpty(tv_weight.getText().toString().replace("kg", ""))) {
				Float weight = Float.parseFloat(tv_weight.getText().toString().replace("kg", ""));
				if (weight != null) {
					// A weight outside 0–300 only shows a toast and keeps the profile's previous
					// weight.
					if(weight<0 || weight>300){
						UIHelper.makeToast(mContext, "身高数据不符合实际");
					}else{
						mUser.profile.weight = weight;
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		mUser.profile.nickname = et_nickname.getText().toString();
		if(tv_sex.getTag() != null){
			// The tag is always one of "0", "1" or "2" as set by initData or changeSex, so it
			// parses to the stored sex code.
			mUser.profile.sex = Integer.parseInt(((String) tv_sex.getTag()));
		}


		if (!StringUtil.isEmpty(tv_birthday.getText().toString())) {
			try {
				// Converts the display form to storage form, e.g. "1988年01月01日" becomes
				// "1988-01-01"; on failure the old birth_date stays.
				mUser.profile.birth_date = DateUtil.format(
						DateUtil.parseDate(
								tv_birthday.getText().toString(), "yyyy年MM月dd日"),
						"yyyy-MM-dd");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!StringUtil.isEmpty(tv_city.getText().toString())) {
			try {
				// Only text with at least two space-separated parts updates the profile; a
				// province alone leaves both province and city unchanged.
				String[] city = (tv_city.getText().toString()).split(" ");
				if(city != null && city.length > 1){
					mUser.profile.city = city[1];
					mUser.profile.province = city[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@OnClick(R.id.b_func2)
	private void save(View v) {
		if (!checkData()) {
			return;
		}
		showProgressDialog();
		if (!StringUtil.isEmpty(mPortraitPath)) {
			QiniuUploadUitls qiniuManager = QiniuUploadUitls.getInstance();
			qiniuManager.uploadImage(mPortraitPath, this);
		} else {
			saveData();
			mQiyuManager.update_userInfo(mUser,
					UserInfoActivity.class.getName());
		}
	}

	@OnClick(R.id.r_stature)
	private void changeFocus2stature2(View v) {
		// The picker starts at the profile stature when a profile exists, else 150, and allows
		// 1–300 cm; confirm writes "<n>cm".
		int number = 150;// 若没有初始值，设置默认值
		if(mUser.profile!=null){
			number = (int) mUser.profile.stature;
		}
		
		mNumberselector = new NumberSelector(mContext,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.b_cancel:
							mNumberselector.dismiss();
							break;
						case R.id.b_confirm:
							String numerStr = mNumberselector.getNumber();
							tv_stature.setText(numerStr + "cm");
							mNumberselector.dismiss();
							break;
						}
					}
				}, 1, 300, "cm",number);
		mNumberselector.show();
	}
	@OnClick(R.id.r_city)
	private void getCity(View v){
		LogUtils.i(" getCity()");
		// The location answer arrives asynchronously and fills tv_city; nothing is shown here.
		getLocation();
	}

	@OnClick(R.id.r_weight)
	private void changeFocus2weight2(View v) {
		// Same flow as the height picker, with a start of 70 when there is no profile and a range
		// of 1–200 kg.
		int number = 70;// 若没有初始值，设置默认值
		if(mUser.profile!=null){
			number = (int) mUser.profile.weight;
		}
		
		mNumberselector = new NumberSelector(mContext,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.b_cancel:
							mNumberselector.dismiss();
							break;
						// 第二层确认点击
						case R.id.b_confirm:
							String numerStr = mNumberselector.getNumber();
							tv_weight.setText(numerStr + "kg");
							mNumberselector.dismiss();
							break;
						}
					}
				}, 1, 200, "kg",number);
		mNumberselector.show();
		
	}

	@OnClick(R.id.r_birthday)
	private void changeFocus2age(View v) {
		// On confirm, builds "yyyy年MM月dd日", the exact pattern checkData and saveData parse.
		mDateTimeSelector = new DateTimeSelector(
				mContext, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.b_cancel:
							mDateTimeSelector.dismiss();
							break;
						case R.id.b_confirm:
							String year = mDateTimeSelector.getYear();
							String month = mDateTimeSelector.getMonth();
							String date = mDateTimeSelector.getDay();
							if(month.length() == 1){
								// int plus String concatenates, so a month "3" becomes "03"; the
								// day is padded the same way.
								month = 0+month;
							}
							if(date.length() == 1){
								date = 0+date;
							}
							tv_birthday.setText(year + "年"+month+"月"
									+date + "日");
							mDateTimeSelector.dismiss();
							break;
						}
					}
				}, DateTimeSelector.DateFormat.YYYY_MM_DD);
		mDateTimeSelector.show();
	}
	@OnClick(R.id.r_sex)
	private void changeSex(View v){//r_sex
		// "1" goes to "2" and "2" goes to "1"; an unset tag ("0") becomes 男 with tag "1".
		if("1".equals((String)tv_sex.getTag())){
			tv_sex.setText("女");
			tv_sex.setTag("2");
		}else if("2".equals((String)tv_sex.getTag())){
			tv_sex.setText("男");
			tv_sex.setTag("1");
		}else{
			tv_sex.setText("男");
			tv_sex.setTag("1");
		}
	}

	@OnClick(R.id.r_head_photo)
	private void changePhoto(View v) {
		// The popup is built once and reused, so the temp path given to setParams on the first
		// click is the one used afterwards.
		String tmpPath = PhotoCaptureUtil.getTempPicturePath();
		if (mPopupWindow == null) {
			mPopupWindow = new PhotoCapturePopup(this);
			mPopupWindow.setParams(120, 120, tmpPath);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow
					.setOnPhotoCaptureListener(new PhotoCaptureUtil.OnPhotoCaptureListener() {
						@Override
						public void onPhotoCaptured(String path) {
							// Marks the photo for upload on the next save and shows a radius-200
							// rounded preview at once.
							mPortraitPath = path;
							Bitmap bp = BitmapFactory.decodeFile(path);// 相机返回的头像数据
							bp = ImageUtils.roundedCornerBitmap(bp, 200);
							mBitmap = bp;
							img_head_photo.setImageBitmap(bp);
							mPopupWindow.dismiss();
						}
					});
		}
		int[] location = new int[2];
		mXFunc.getLocationOnScreen(location);
		// Shown at the bottom centre of the root view.
		mPopupWindow.showAtLocation((View) findViewById(R.id.l_rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
	}

	/**
	 * Focuses the field, toggles the soft keyboard and moves the cursor to the end of any existing
	 * text.
	 */
	private void requestFocused(EditText etText) {
		etText.setFocusable(true);
		etText.setFocusableInTouchMode(true);
		etText.requestFocus();
		if (etText.isFocused()) {
			((InputMethodManager) etText.getContext().getSystemService(
					INPUT_METHOD_SERVICE)).toggleSoftInput(
					0, InputMethodManager.HIDE_NOT_ALWAYS);
			if (!StringUtil.isEmpty(etText.getText().toString())) {
				Selection.setSelection(etText.getText(),
						etText.getText().toString().length());
			}
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress dialog is dismissed before the result is checked, so failures filtered by
		// analyzeAsyncResultCode also close it.
		dismissProgressBar();
		if (!analyzeAsyncResultCode(resultCode, response))
			return;

		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();
		int type = response.getResponseEvent();
		LogUtils.i("JsonResponse-----" + jr);
		LogUtils.i("responseCode-----" + responseCode);
		LogUtils.i("type-----" + type);
		if (response instanceof QiyuResponse) {
			switch (type) {
			// 更新用户信息
			case 4:
				// An empty result code counts as success; the response body is parsed into a new
				// Users that replaces mUser.
				if (responseCode.equals("")) {
					mUser = new Gson()
							.fromJson(
									response.getResponseContent().toString(),
									new TypeToken<Users>() {
									}.getType());
					if (mUser != null) {
						// 保存个人信息
						PrefFactory.getUserPref().setJson(
								new Gson().toJson(mUser));
					}
					// The separate profile preference and the app's user are updated only when the
					// returned user has a profile.
					if (mUser != null && mUser.profile != null) {
						PrefFactory
								.getUserPref()
								.setUserProfile(
										new Gson().toJson(mUser.profile));
						QiyuApp.getInstance().setUser(mUser);
					}
					UIHelper.makeToast(mContext, "更新成功");
					// Copies the temporary capture image to the picture path after a successful
					// update.
					try {
						String tmpPath = PhotoCaptureUtil
								.getTempPicturePath();
						Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
						// 保存到图片路径
						ImageUtils
								.saveImageToSD(
										PhotoCaptureUtil.getPicturePaht(),
										bitmap, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					UIHelper.makeToast(mContext, "更新失败");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onError(int errorCode, String msg) {
		// Reached when the avatar upload fails; mPortraitPath is kept, so pressing save uploads
		// again.
		dismissProgressBar();
		UIHelper.makeToast(mContext, "更新失败");
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onSucess(String fileUrl, Object obj) {
		LogUtils.e("fileUrl:"+fileUrl);
		mUser.profile.avatar = "http://photo.cdn-host.example/" + fileUrl;
		LogUtils.e("fileUrl:"+mUser.profile.avatar);
		saveData();
		
		if(mBitmap != null){//图片不为空
			// The rename must happen before mPortraitPath is cleared, since renamePhohoName reads
			// it.
			renamePhohoName();
			mPortraitPath = null;
			Bitmap photoBitmap = ImageUtils.roundedCornerBitmap(mBitmap, 200);//把头像设为圆角
			QiyuApp.getInstance().setUserBitmap(photoBitmap);
		}
		// Sends the same update as save() does when there is no photo; its result arrives in
		// handleEvent.
		mQiyuManager.update_userInfo(mUser,
				UserInfoActivity.class.getName());
	}

	/*
	 * 把路径的图片名字重命名
	 */
	private void renamePhohoName() {
		// Moves the captured file to PhotoCaptureUtil.getPicturePaht(); the result of renameTo is
		// not checked.
		if (mPortraitPath != null) {
			File file = new File(mPortraitPath);
			if (file != null) {
				file.renameTo(new File(PhotoCaptureUtil.getPicturePaht()));
			}
		}
	}

	/**
	 * This platform location callback and the status and provider callbacks below are left empty;
	 * only the AMapLocation callback is used.
	 */
	@Override
	public void onLocationChanged(Location location) {
    }

	@Override
	public void onStatusChanged(String provider, int status, 
            Bundle extras) {
    }

	@Override
	public void onProviderEnabled(String provider) {
    }

	@Override
	public void onProviderDisabled(String provider) {
    }

	/**
	 * Starts an asynchronous reverse geocode within 200 m of the point; the answer comes back in
	 * onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {	
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		LogUtils.i(" - onLocationChanged():"+aMapLocation);
        if (aMapLocation != null) {
        	String cityName = aMapLocation.getCity();
        	String provinceName = aMapLocation.getProvince();
			
			if(StringUtil.isEmpty(provinceName)){
				LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(),
						aMapLocation.getLongitude());
				getAddress(latLonPoint);
			}else{
				//初始化显示地址
				String showString = new String();
				if (provinceName != null) {
					showString = provinceName;
				}
				if (cityName != null) {
					showString = showString + " " + cityName;
				}
				LogUtils.e("showString:"+showString);
				tv_city.setText(showString);
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
                if (result.getRegeocodeAddress() != null) {
                	String cityName = result.getRegeocodeAddress().getCity();
                	String provinceName = result.getRegeocodeAddress().getProvince();
					//初始化显示地址
					String showString = new String();
					if (provinceName != null) {
						showString = provinceName;
					}
					if (cityName != null) {
						showString = showString + " " + cityName;
					}
					tv_city.setText(showString);
					// When the city is empty the province is stored as the selected city name; a
					// null province leaves cityName as it is.
					if(StringUtil.isEmpty(cityName)&&provinceName!=null){
						cityName = provinceName;
					}
                    PrefFactory.getDefaultPref().setSelectedCityName(cityName);
                }
            } else {
                showToast(R.string.no_result);
            }
		} else if (rCode == 27) {
			showToast(R.string.network_error);
		} else if (rCode == 32) {
			LogUtils.e("key验证无效！");
		} else {
			showToast(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
    }
}
