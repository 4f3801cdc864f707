/*
 * Shows another rider's profile, follow state, riding totals and latest travel, starting from a
 * Travel4Json passed in the launching intent. onCreate reads the owner's uid from that object and
 * registers with QiyuManager, and each onResume requests that user's details, whose answer returns
 * through handleEvent. handleEvent checks the HTTP and result codes and posts the response body to
 * DataHandler, where Gson parses it into FriendJson and the views are filled. The follow button
 * sends an add or cancel request chosen by relationFlag. Those results come back the same way and
 * refresh only the relation and fan count, and onDestroy ends the registration.
 */
package cn.evritor.qiyu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.UserBaseActivity;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.config.HttpCode;
import cn.evritor.qiyu.gson.entity.FriendJson;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.UserResponse;
import cn.evritor.qiyu.ui.travel.TravelByUidActivity;
import cn.evritor.qiyu.ui.travel.TravelDetailActivity;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.NetWorkUtil;
import cn.evritor.qiyu.util.QiniuUploadUitls;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.ParseException;

public class CheckUserInfoActivity extends UserBaseActivity {

	/**
	 * Extras key under which the launcher stores the serialized Travel4Json; onCreate reads it
	 * back with getSerializable.
	 */
	public static final String USER_TRAVEL_DATA = "userdata";
	@ViewInject(R.id.img_sex)
	private ImageView img_sex;

	@ViewInject(R.id.go_travel)
	private RelativeLayout go_travel;

	@ViewInject(R.id.btn_care)
	private ImageView btn_care;

	@ViewInject(R.id.care_text)
	private TextView care_text;

	@ViewInject(R.id.last_travel_info)
	private RelativeLayout last_travel_info;

	@ViewInject(R.id.user_image)
	private ImageView user_image;

	@ViewInject(R.id.user_name)
	private TextView user_name;

	@ViewInject(R.id.user_id)
	private TextView user_id;

	@ViewInject(R.id.address)
	private TextView address;

	@ViewInject(R.id.distance)
	private TextView distance;

	@ViewInject(R.id.speed_avg)
	private TextView speed_avg;

	@ViewInject(R.id.travel_detail)
	private TextView travel_detail;

	@ViewInject(R.id.fans_follows)
	private TextView fans_follows;

	@ViewInject(R.id.travel_name)
	private TextView travel_name;

	@ViewInject(R.id.check_all_travel)
	private TextView check_all_travel;

	@ViewInject(R.id.display_layout)
	private LinearLayout display_layout;

	@ViewInject(R.id.travel_map)
	private ImageView travel_map;

	@ViewInject(R.id.tips)
	private TextView tips;

	/**
	 * Travel handed in by the launcher; only its owner id is used here, both for uid and for the
	 * detail request in onResume.
	 */
	private Travel4Json mTravel;
	private String uid;
	private QiyuManager mQiyuMananger;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * Latest parsed server answer, replaced by each detail or follow result; the latest-travel
	 * click reads its travel to open the detail page.
	 */
	private FriendJson friendJsonData;
	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread, so handleMessage runs there and may update views.
	 */
	private final DataHandler mHandler = new DataHandler();

	// relation state from the server: 0 and 2 allow following, 1 and 3 allow cancelling
	private int relationFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the base onCreate, and display_layout is used as soon as
		// it returns, so the injected view fields must already be bound by then.
		setContentView(R.layout.activity_check_user_info);
		super.onCreate(savedInstanceState);
		// Gives the map area a 16:9 box as wide as the screen; with a width of 1080 pixels the
		// height is 1080 * 9 / 16 = 607 after integer division.
		display_layout.setLayoutParams(new LinearLayout.LayoutParams(
				FusionField.devicePixelsWidth, FusionField.devicePixelsWidth
						* 9 / 16));
		// Map thumbnails get a corner radius of 5 and avatars below get 200. Both show a
		// placeholder while loading, on an empty URI or on failure, and cache in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.map_image_loading)
				.showImageOnLoading(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.map_image_loading)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.defualt_head_picture)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();

		// The class name given here is the same tag passed with every request below, and onDestroy
		// removes this registration.
		mQiyuMananger = QiyuManager.getInstance(this);
		mQiyuMananger.registerCallback(this,
				CheckUserInfoActivity.class.getName());

		last_travel_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to open until the user's details have arrived.
				if (friendJsonData != null)
					goToTravelDetail();
			}
		});
		go_travel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go_travel();
			}
		});

		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		LogUtils.i("**********************************************");
		if (bundle != null) {
			mTravel = (Travel4Json) bundle.getSerializable(USER_TRAVEL_DATA);
		}

		// uid stays fixed for the activity's life; care and go_travel send it with follow requests
		// and with the travel list.
		uid = mTravel.owner.id;

	}

	/**
	 * Shows the user's nickname and avatar.
	 */
	private void initView(FriendJson friendJson) {

		if (friendJson != null && friendJson.profile != null) {
			user_name.setText(friendJson.profile.nickname);
			String photoUri;
			// An avatar on the storage host tested here is first turned into a token-bearing
			// download URL, and any other avatar is used as given. The result and a token URL
			// built from it are then both handed to the loader.
			if (friendJson.profile.avatar.contains("photo.cdn-host.example")) {
				photoUri = QiniuUploadUitls
						.getUrlByDownloadToken(friendJson.profile.avatar);
			} else {
				photoUri = friendJson.profile.avatar;
			}
			mImageLoader.displayEncrypImage(photoUri,
					QiniuUploadUitls.getUrlByDownloadToken(photoUri),
					user_image, options2);

		}

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		// Details are requested again on every resume, so follow state and counts refresh after
		// returning from an opened page. Without a connection the screen shows a toast and closes
		// instead.
		boolean isConnection = NetWorkUtil.initNetworkState(this);
		if (isConnection) {
			mQiyuMananger.getUserDetailInfo(mTravel.owner.id,
					CheckUserInfoActivity.class.getName());
		} else {
			Toast.makeText(CheckUserInfoActivity.this, "网络未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		LogUtils.i("************************CheckUserInfo handleEvent****************");
		// There are three paths: -2 and any code outside 200 to 299 show an error toast, while 2xx
		// responses are dispatched by event type. Both error paths make btn_care clickable again,
		// so a failed follow request can be retried.
		if (resultCode == -2) {
			btn_care.setClickable(true);
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		} else if (resultCode >= 200
				&& resultCode < 300) {
			if (response instanceof UserResponse) {

				LogUtils.i("************************CheckUserInfo TravelResponse****************");
				JsonResponse jr = response.getResponseContent();
				String responseCode = jr.getResultCode();
				int type = response.getResponseEvent();

				switch (type) {

				case UserResponse.TRAVEL_USER_DETAIL_INFO:

					LogUtils.i("*****************travel_user_detail_info***********************");
					// Only a response whose result code passes this check is forwarded; otherwise
					// the screen keeps what it shows.
					if (responseCode.equals("")) {

						LogUtils.i(response.toString());

						// The view update is handed to mHandler rather than done here. Only
						// TRAVEL_USER_DETAIL_INFO and CANNCEL_ADD_ATTENTION (follow or cancel result) with an
						// empty result code get this far.
						Message msg = new Message();
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("content", response.getResponseMessage());
						msg.setData(data);
						mHandler.sendMessage(msg);

					}
					break;
				case UserResponse.CANNCEL_ADD_ATTENTION:
					// A rejected follow or cancel re-enables the button and leaves the shown
					// relation untouched.
					if (responseCode.equals("")) {
						LogUtils.i(response.toString());

						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putString("content", response.getResponseMessage());
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						btn_care.setClickable(true);
					}
					break;
				default:
					break;
				}

			}
		} else {
			btn_care.setClickable(true);
			Toast.makeText(this, HttpCode.getErrorMessage(resultCode),
					Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.go_back)
	private void goBack(View v) {
		finish();

	}

	/**
	 * Sends the travel from the last answer under the key "travel"; the click listener calls this
	 * only once friendJsonData exists.
	 */
	private void goToTravelDetail() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("travel", friendJsonData.travel);
		jumpToPage(TravelDetailActivity.class, bundle, false, 0);
	}

	/**
	 * Starts the target activity from mContext, attaching the bundle as extras when one is given.
	 * Nothing happens for a null class.
	 */
	public void jumpToPage(Class<?> activityClass, Bundle bundle,
			boolean isReturn, int requestCode) {
		if (activityClass != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, activityClass);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			mContext.startActivity(intent);
		}
	}

	@OnClick(R.id.btn_care)
	private void care(View v) {
		// The button stays disabled until a follow or cancel result arrives in case 1, or the
		// request fails, so a second tap cannot send a duplicate request.
		btn_care.setClickable(false);
		// relationFlag is only ever set to 0, 1, 2 or 3, so each tap sends exactly one of the two
		// requests.
		if (relationFlag == 0 || relationFlag == 2) {

			mQiyuMananger
					.addAttention(uid, CheckUserInfoActivity.class.getName());
		} else if (relationFlag == 1 || relationFlag == 3) {
			mQiyuMananger.cancelAttention(uid,
					CheckUserInfoActivity.class.getName());
		}
	}

	/**
	 * Opens the list of all travels for uid; DataHandler makes go_travel unclickable when
	 * travels_num is zero or less.
	 */
	private void go_travel() {
		Bundle bundle = new Bundle();
		bundle.putString("owner_uid", uid);
		jumpToPage(TravelByUidActivity.class, bundle, false, 0);
	}

	/**
	 * A message with what 0 carries a full detail answer and refreshes every view. One with what 1
	 * carries a follow or cancel answer and refreshes only the ID, relation state and fan count.
	 * In both, the "content" string is parsed by Gson into a new FriendJson that replaces
	 * friendJsonData.
	 */
	private class DataHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("*******************************handleMessage****************"
					+ msg.what);
			String content_data = msg.getData().getString("content");
			switch (msg.what) {
			case 0:
				friendJsonData = new Gson().fromJson(content_data,
						FriendJson.class);

				initView(friendJsonData);

				// Without a profile the ID line shows only its prefix, and the sex icon and
				// address keep their earlier content.
				if (friendJsonData.profile == null) {
					user_id.setText("ID: ");
				} else {
					// A sex of "1" picks the male icon; any other value, null included, picks the
					// female one.
					if ("1".equals(friendJsonData.profile.sex)) {
						img_sex.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_sex_male));
					} else {
						img_sex.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_sex_female));
					}

					user_id.setText("ID: " + friendJsonData.profile.nbid);
					address.setText(friendJsonData.profile.province + " "
							+ friendJsonData.profile.city);
				}
				// Each known relation sets the button image, text colour and label and stores
				// relationFlag for the next tap; 0 and 2 look alike, and 1 and 3 differ only in
				// the image. "5" only disables the button, leaving relationFlag and the image as
				// before, and any other value changes nothing.
				if ("0".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_attent_information);
					relationFlag = 0;
					care_text
							.setTextColor(getResources().getColor(R.color.white));
					care_text.setText("关注");
				} else if ("2".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_attent_information);
					relationFlag = 2;
					care_text
							.setTextColor(getResources().getColor(R.color.white));
					care_text.setText("关注");
				} else if ("1".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_cancel_attention_information);
					relationFlag = 1;
					care_text
							.setTextColor(getResources().getColor(
									R.color.base_yellow));
					care_text.setText("取消关注");
				} else if ("3".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_both_attent_information);
					relationFlag = 3;
					care_text
							.setTextColor(getResources().getColor(
									R.color.base_yellow));
					care_text.setText("取消关注");
				} else if ("5".equals(friendJsonData.relation)) {
					btn_care.setClickable(false);
				}

				if (friendJsonData.friend != null) {
					fans_follows.setText("粉丝  " + friendJsonData.friend.fans_num);
				}

				// Two decimal places with at least one integer digit, so 0.5 prints as 0.50.
				DecimalFormat fnum = new DecimalFormat("##0.00");

				if (friendJsonData.riding_data == null) {
					distance.setText("0");
					speed_avg.setText("0");

				} else {
					// Distance is divided by 1000 and speed multiplied by 3.6, so a distance of
					// 12340 shows as 12.34 and a speed of 5 as 18.00.
					double f_distance = friendJsonData.riding_data.distance / 1000.0;
					String s_distance = fnum.format(f_distance);
					distance.setText(s_distance);

					Double f_speed = friendJsonData.riding_data.speed_avg * 3.6;
					String s_speed = fnum.format(f_speed);
					speed_avg.setText(s_speed);
				}
				if (friendJsonData.travel != null) {
					if (friendJsonData.travel.route != null) {
						// 210 by 118 keeps close to the 16:9 shape of display_layout, since 210 *
						// 9 / 16 is about 118.
						float picWidth = 210f;
						float picHeight = 118f;

						String thumbnail = AMapUtil.parseToAmapStaticThumb(
								friendJsonData.travel.route.coordinates,
								(int) picWidth, (int) picHeight, 6, 2, 1);
						mImageLoader.displayImage(thumbnail, travel_map,
								options);
					}
					travel_name.setText(friendJsonData.travel.title);
					if (friendJsonData.travel.distance != null) {
						double totaldistance = friendJsonData.travel.distance.total / 1000.0;
						String s_totaldistance = fnum.format(totaldistance);
						// The creation time is parsed as ISO 8601 and shown as yyyy-MM-dd, then "
						// | " and the total distance, so a total of 45600 ends the line with
						// "45.60km". If parsing fails the line keeps its earlier text.
						try {
							travel_detail.setText(DateUtil.format(
									ISO8601.toCalendar(
											friendJsonData.travel.created_at)
											.getTime(), "yyyy-MM-dd")
									+ " | " + s_totaldistance + "km");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				check_all_travel.setText("查看全部游记("
						+ friendJsonData.travels_num + ")");
				tips.setText("游记(" + friendJsonData.travels_num + ")");
				// With no travels both entry points stop responding, and nothing in this class
				// makes them clickable again.
				if (friendJsonData.travels_num <= 0) {
					go_travel.setClickable(false);
					last_travel_info.setClickable(false);
				}

				break;
			case 1:
				// Re-enabled first, so the button works again after care disabled it; a relation
				// of "5" below disables it once more.
				btn_care.setClickable(true);
				LogUtils.i("***********canncel the attention");
				friendJsonData = new Gson().fromJson(content_data,
						FriendJson.class);

				if (friendJsonData.profile == null) {
					user_id.setText("ID: ");
				} else {
					user_id.setText("ID: " + friendJsonData.profile.nbid);
				}
				if ("0".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_attent_information);
					relationFlag = 0;
					care_text
							.setTextColor(getResources().getColor(R.color.white));
					care_text.setText("关注");
				} else if ("2".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_attent_information);
					relationFlag = 2;
					care_text
							.setTextColor(getResources().getColor(R.color.white));
					care_text.setText("关注");
				} else if ("1".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_cancel_attention_information);
					relationFlag = 1;
					care_text
							.setTextColor(getResources().getColor(
									R.color.base_yellow));
					care_text.setText("取消关注");
				} else if ("3".equals(friendJsonData.relation)) {
					btn_care.setImageResource(R.drawable.btn_both_attent_information);
					relationFlag = 3;
					care_text
							.setTextColor(getResources().getColor(
									R.color.base_yellow));
					care_text.setText("取消关注");
				} else if ("5".equals(friendJsonData.relation)) {
					btn_care.setClickable(false);
				}
				if (friendJsonData.friend != null) {
					fans_follows.setText("粉丝  " + friendJsonData.friend.fans_num);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerCallback call in onCreate, made before the activity is torn down.
		mQiyuMananger.unregisterCallback(this);
		super.onDestroy();
	}

}
