/*
 * Shows the signed-in user's summary (ID, avatar, nickname, sex icon, total riding distance, coin
 * balance) and opens the sub-pages linked from it. onCreate takes the user cached in QiyuApp and
 * registers with QiyuManager and EventBus. onResume first redraws from that cached user. If a
 * network type is reported, it then requests user info and coin status, whose replies arrive in
 * handleEvent. handleEvent parses them, saves the user to prefs and QiyuApp, and redraws. The
 * avatar is resolved from the app-wide bitmap, then the local photo file, then the image loader.
 */
package cn.evritor.qiyu.ui.usercenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.UserTravelData;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.gson.entity.CoinJson;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.settings.MyDeviceActivity;
import cn.evritor.qiyu.settings.SettingsActivity;
import cn.evritor.qiyu.ui.history.MyHistoryActivity;
import cn.evritor.qiyu.ui.ride.MyRouteActivity;
import cn.evritor.qiyu.ui.travel.MyTravelActivity;
import cn.evritor.qiyu.ui.user.GoldWebView;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.PhotoCaptureUtil;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends BaseActivity implements QiyuListener {

    @ViewInject(R.id.r_my_history)
    private RelativeLayout r_my_history;//我的足迹

    @ViewInject(R.id.r_my_travel)
    private RelativeLayout r_my_travel;//我的骑行

    @ViewInject(R.id.r_my_picture)
    private RelativeLayout r_my_picture;//我的主页

    @ViewInject(R.id.gold)
    private RelativeLayout gold;//金币

    @ViewInject(R.id.tv_total_instance)
    private TextView tv_total_instance;// 总里程

    @ViewInject(R.id.label_total_cion)
    private TextView label_total_time;

    @ViewInject(R.id.tv_total_cion)
    private TextView tv_total_coin;// 金币

    @ViewInject(R.id.tv_name)
    private TextView tv_name;// 名字

    @ViewInject(R.id.user_id)
    private TextView user_id;//id

    @ViewInject(R.id.img_sex)
    private ImageView img_sex;//性别

    @ViewInject(R.id.img_photo)
    private ImageView img_photo;//头像

    /**
     * Riding data parsed from the prefs JSON, used only when the in-memory user has no
     * riding_data.
     */
    private UserTravelData travelData;

    /**
     * Starts as the app's cached user and is replaced by each successful user-info reply; every
     * view method null-checks it before use.
     */
    private Users mUser;

    /**
     * Latest parsed coin-status reply; stays null until a type 14 reply parses.
     */
    private CoinJson mCoinJson;

    private QiyuManager mQiyuManager;

    /**
     * Set true once a user-info reply has been parsed and applied.
     */
    private boolean isLoadData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycenter);
        super.onCreate(savedInstanceState);
        mUser = QiyuApp.getInstance().getUser_2();

        // RoundedBitmapDisplayer rounds the corners with a 200 px radius, so a small avatar
        // displays as a circle.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200)).
                build();
        mQiyuManager = QiyuManager.getInstance(this);
        // The same class name tags the userInfo and coin_status requests in onResume; the callback
        // is unregistered in onDestroy.
        mQiyuManager.registerCallback(this, UserCenterActivity.class.getName());
        // Lets onEvent receive QiyuEvent posts; the matching unregister in onDestroy keeps the bus
        // from holding this activity after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the cached user on every resume, so current data shows before any network
        // reply arrives.
        initViews();
        // A result of -1 is treated as offline. In that case only the cached distance is shown,
        // and no requests are sent.
        if (QiyuUtil.getAPNType(mContext) != -1) {
            mQiyuManager.userInfo(UserCenterActivity.class.getName());
            mQiyuManager.coin_status(UserCenterActivity.class.getName());
        } else {
            initData();
        }
    }

    /**
     * 我的骑行
     */
    @OnClick(R.id.r_my_travel)
    private void myTravel(View view) {
        Bundle data = new Bundle();
        // These extras are read by MyTravelActivity: the top-indicator show mode, plus nav 50 and
        // nav_height 40.
        data.putInt("show_mode", IndicatorFragmentActivity.TOP_INDICATOR);
        data.putInt("nav", 50);
        data.putInt("nav_height", 40);
        jumpToPage(MyTravelActivity.class, data);
    }

    /**
     * 我的足迹
     */
    @OnClick(R.id.r_my_history)
    private void myHistory(View view) {
        jumpToPage(MyHistoryActivity.class);
    }

    /**
     * 运动诊所
     */
    @OnClick(R.id.rl_my_delinic)
    private void releaseFunction(View view) {
    }

    /**
     * 我的路书
     */
    @OnClick(R.id.r_my_route)
    private void myRoute(View view) {
        jumpToPage(MyRouteActivity.class);
    }

    /**
     * 我的主页
     */
    @OnClick(R.id.r_my_picture)
    private void myPicture(View view) {

    }

    /**
     * 传感器
     */
    @OnClick(R.id.train_device)
    private void myDevice(View view) {
        // The sensor row opens MyDeviceActivity, not FindSensorActivity.
        jumpToPage(MyDeviceActivity.class);
    }

    @Override
    protected void initViews() {
        // The title bar hides the back button and puts the settings icon in the function slot.
        mServiceTitle.setText("我的骑遇");
        mBack.setVisibility(View.GONE);
        mXFunc.setVisibility(View.VISIBLE);
        mXFunc.setImageDrawable(mContext.getResources()
                .getDrawable(R.drawable.select_ic_setting));

        // Each field is only written when its value is present, so a missing value leaves whatever
        // the view already shows.
        if (mUser != null && mUser.profile != null && !StringUtil.isEmpty(mUser.profile.nbid)) {
            user_id.setText("ID: " + mUser.profile.nbid);
        }

        if (mUser != null && mUser.profile != null && !StringUtil.isEmpty(mUser.profile.avatar)) {
            // An avatar already held app-wide wins; then the saved photo file; only then a network
            // load.
            if (QiyuApp.getInstance().getUserBitmap() != null) {
                img_photo.setImageBitmap(QiyuApp.getInstance().getUserBitmap());
            } else {
                if (photoCached()) {
                    getPhotoFromSDCach();
                } else {
                    // URLs containing the CDN host are turned into a download-token URL; any other
                    // avatar URL is used as-is.
                    String photoUri = mUser.profile.avatar.contains("photo.cdn-host.example") ? QiniuUploadUitls.getUrlByDownloadToken(mUser.profile.avatar) : mUser.profile.avatar;
                    mImageLoader.displayImage(photoUri, img_photo, mOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The rounded result is stored app-wide, so the next initViews takes
                            // the first branch and skips loading. A failed or cancelled load
                            // caches nothing, so the next resume tries again.
                            if (loadedImage != null) {
                                final Bitmap photoBitmap = ImageUtils.roundedCornerBitmap(loadedImage, 200.0F);
                                QiyuApp.getInstance().setUserBitmap(photoBitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }
        }

        if (mUser != null && mUser.profile != null && !StringUtil.isEmpty(mUser.profile.nickname)) {
            tv_name.setText(mUser.profile.nickname);
        }

        LogUtils.i("************now set the sex image");
        if (mUser != null && mUser.profile != null) {
            // Sex value 1 shows the male icon; any other value, including 0, shows the female
            // icon.
            if (mUser.profile.sex == 1) {
                img_sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_male));
            } else {
                img_sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_female));
            }
        } else {
            LogUtils.i("************else else else else else*******");

            // With no user or profile, the male icon is set as the view's background rather than
            // its image.
            img_sex.setBackgroundResource(R.drawable.ic_sex_male);
        }

        // Distance comes from the in-memory user's riding_data, else from the JSON that
        // handleEvent saved in prefs; an empty pref string leaves the distance text untouched.
        if ((mUser != null) && (mUser.riding_data != null)) {
            initTravelData(mUser.riding_data);
        } else {
            String travelDataStr = PrefFactory.getUserPref().getUserRidingData();
            if (!StringUtil.isEmpty(travelDataStr)) {
                travelData = new Gson().fromJson(travelDataStr, new TypeToken<UserTravelData>() {
                }.getType());
                initTravelData(travelData);
            }
        }

    }

    //----------------显示用户骑行里程-----------------//
    private void initTravelData(UserTravelData travelData) {
        if (travelData != null) {
            long l = (long) travelData.duration;
            // 米换算为公里
            tv_total_instance.setText(String.format("%.1f", Arith.div(travelData.distance, 1000.0)));
        }
    }

    /**
     * 从SD卡中获取图片。
     */
    private void getPhotoFromSDCach() {
        // The file is decoded, rounded with the same 200 radius, and cached app-wide, so later
        // resumes skip the file read.
        File file = new File(PhotoCaptureUtil.getPicturePaht());
        if (file.exists()) {
            Bitmap roundPhoto = ImageUtils.roundedCornerBitmap(BitmapFactory.decodeFile(PhotoCaptureUtil.getPicturePaht()), 200.0F);
            QiyuApp.getInstance().setUserBitmap(roundPhoto);
            img_photo.setImageBitmap(roundPhoto);
        }
    }

    /**
     * 检查本地是否有缓存头像
     */
    private boolean photoCached() {
        // Only checks that a file exists at the photo path; its contents are not validated here.
        String path = PhotoCaptureUtil.getPicturePaht();
        File file = new File(path);
        if (file.exists())
            return true;
        return false;
    }

    private void initData() {
        // The offline path only refreshes distance from the in-memory user, with the same
        // one-decimal km format; it has no prefs fallback.
        if ((mUser != null) && (mUser.riding_data != null)) {
            tv_total_instance.setText(String.format("%.1f", Arith.div(mUser.riding_data.distance, 1000.0)));
        }
    }

    @OnClick(R.id.img_settings)
    private void goSettings(View view) {
        jumpToPage(SettingsActivity.class);
    }

    @Override
    public void handleEvent(int resultCode, QiyuResponse response) {
        // The progress bar is dismissed for every reply, whether it succeeded or failed.
        dismissProgressBar();
        // Content is only processed when this check returns true; otherwise the reply is dropped
        // here.
        if (analyzeAsyncResultCodeNoShow(resultCode, response)) {
            JsonResponse jr = response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            LogUtils.i("  --JsonResponse " + jr);
            LogUtils.i("  --responseCode " + responseCode);
            LogUtils.i("  --type " + type);
            if (response instanceof QiyuResponse) {
                // Type 5 is the user-info reply and 14 is the coin-status reply, as labelled
                // below; any other type is ignored.
                switch (type) {
                    // 用户信息
                    case 5:
                        // An empty result code counts as success; any other code shows the failure
                        // toast and keeps the current user.
                        if (responseCode.equals("")) {
                            try {
                                // The whole response content string is parsed as Users. Parse
                                // exceptions are caught and printed, which skips the saves and the
                                // redraw below.
                                mUser = new Gson().fromJson(response.getResponseContent().toString(), new TypeToken<Users>() {
                                }.getType());
                                if (mUser != null) {
                                    // The user is saved as full JSON, then profile, activities and
                                    // riding data are each saved separately when present, so
                                    // initViews can rebuild distance from prefs later.
                                    PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
                                    QiyuApp.getInstance().setUser(mUser);
                                }
                                if (mUser.profile != null) {
                                    PrefFactory.getUserPref().setUserProfile(new Gson().toJson(mUser.profile));
                                }

                                if (mUser.activities != null) {
                                    PrefFactory.getUserPref().setUserActivities(new Gson().toJson(mUser.activities));
                                }
                                if (mUser.riding_data != null) {
                                    PrefFactory.getUserPref().setUserRidingData(new Gson().toJson(mUser.riding_data));
                                }
                                // Redraws with the new user; initData sets the distance again from
                                // its riding_data.
                                initViews();
                                initData();
                                isLoadData = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            UIHelper.makeToast(mContext, "获取用户信息失败!");
                        }
                        break;
                    //---------------------------金币----------------------------//
                    case 14:
                        // A non-empty result code here leaves the balance text unchanged and shows
                        // no toast.
                        if (responseCode.equals("")) {
                            try {
                                mCoinJson = new Gson().fromJson(response.getResponseContent().toString(), new TypeToken<CoinJson>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A missing or empty balance shows "0.0". A parse exception leaves
                            // mCoinJson at its previous value, which is then displayed.
                            if (mCoinJson != null && !StringUtil.isEmpty(mCoinJson.balance)) {
                                tv_total_coin.setText(mCoinJson.balance);
                            } else {
                                tv_total_coin.setText("0.0");
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(" onDestroy() ");
        // Undoes both registrations made in onCreate.
        mQiyuManager.unregisterCallback(this);
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(QiyuEvent event) {
        // Only a LOGOUT option closes this page; null events and other options are ignored.
        if ((event != null) && EventBusCode.LOGOUT.equals(event.mOption)) {
            finish();
        }
    }


    //金币
    @OnClick(R.id.gold)
    private void gold(View v){
        // The coin row opens GoldWebView.
        jumpToPage(GoldWebView.class);
    }
}
