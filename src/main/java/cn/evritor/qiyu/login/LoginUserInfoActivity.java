/*
 * Collects a newly logged-in user's profile (nickname, invite id, sex, birthday, height, weight
 * and avatar) and sends it to the server. onCreate loads the stored Users JSON, fills the form and
 * posts a LOGIN_FINISH event. The pickers and the sex toggle write their choices into button text
 * or tags, and saveUseInfo later parses them back into mUser.profile. On submit, a chosen portrait
 * is uploaded first and onSucess then calls update_userInfo; with no portrait, update_userInfo is
 * called directly. handleEvent stores the server's reply in preferences, and its success and
 * failure branches, like onError, go on to MainTabActivity.
 */
package cn.evritor.qiyu.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Profile;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.LoginEvent;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.DataValidation;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.ImageUtils;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.PhotoCaptureUtil;
import cn.evritor.qiyu.util.QiniuUploadUitls;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StopFastClickUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.DateTimeSelector;
import cn.evritor.qiyu.view.NumberSelector;
import cn.evritor.qiyu.view.PhotoCapturePopup;
import cn.evritor.qiyu.widget.QiyuButton;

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
import java.io.IOException;

/**
 * Registers itself with QiyuManager to get request replies in handleEvent, and acts as the upload
 * listener for the portrait upload through onSucess and onProgress.
 */
public class LoginUserInfoActivity extends BaseActivity implements QiyuListener, QiniuUploadUitls.QiniuUploadUitlsListener {

    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;

    @ViewInject(R.id.et_inviteid)
    private EditText et_inviteid;

    @ViewInject(R.id.btn_sex)
    private QiyuButton btn_sex;

    @ViewInject(R.id.btn_birthday)
    private QiyuButton btn_birthday;

    @ViewInject(R.id.btn_stature)
    private QiyuButton btn_stature;

    @ViewInject(R.id.btn_weight)
    private QiyuButton btn_weight;

    @ViewInject(R.id.btn_start)
    private QiyuButton btn_start;

    @ViewInject(R.id.user_head)
    private ImageView user_head;

    @ViewInject(R.id.tv_skip)
    private TextView tv_skip;

    /**
     * Birthday in yyyy-MM-dd form. initView replaces this default with the stored birthday, the
     * date picker overwrites it, and saveUseInfo copies it into the profile.
     */
    private String birth_date = "1980-01-01";

    private PhotoCapturePopup mPopupWindow;// 处理图片管理器
    private String mPortraitPath;// 头像本地路径

    private QiyuManager mQiyuManager;// 请求管理器

    private Users mUser;// 登录用户信息
    /**
     * Rounded copy of the captured portrait. It is set only when a photo is taken, and onSucess
     * checks it to decide whether to move the file and update the app-wide user bitmap.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_register_info);
        super.onCreate(savedInstanceState);

        mQiyuManager = QiyuManager.getInstance(this);
        // Registered under this class name, and the same name is passed with each update_userInfo
        // call. onDestroy unregisters it.
        mQiyuManager.registerCallback(this, LoginUserInfoActivity.class.getName());

        // StartActivity listens for LOGIN_FINISH and finishes itself when the event arrives, so it
        // is closed once this screen opens.
        EventBus.getDefault().post(new LoginEvent(EventBusCode.LOGIN_FINISH));

        // 从本地保存的用户信息中读取
        if (mUser == null) {
            // When nothing is stored, Gson yields null and a fresh Users is used instead. A user
            // without a profile gets an empty Profile.
            mUser = new Gson().fromJson(PrefFactory.getUserPref().getJson(), new TypeToken<Users>() {
            }.getType());
            if (mUser == null) {
                mUser = new Users();
            }
            if (mUser.profile == null) {
                mUser.profile = new Profile();
            }
        }

        // 避免空指针
        if (mUser == null) {
            mUser = new Users();
            mUser.profile = new Profile();
        }

        // The default head picture covers the empty, loading and failed cases. Images are cached
        // in memory and on disk and drawn rounded.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.defualt_head_picture)// 地址为空时
                .showImageOnLoading(R.drawable.defualt_head_picture).showImageOnFail(R.drawable.defualt_head_picture)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(200))// 以像素为单位
                .build();
        initView();

    }

    private void initView() {
        String avatar = mUser.profile.avatar;
        if(!StringUtil.isEmpty(mUser.profile.avatar)){
            String photoUri = null;
            // Avatars on photo.cdn-host.example are fetched through a download-token URL. Any other
            // address is used as is.
            if(mUser.profile.avatar.contains("photo.cdn-host.example")){
                photoUri = QiniuUploadUitls.getUrlByDownloadToken(mUser.profile.avatar);
            }else{
                photoUri = mUser.profile.avatar;
            }
            // After a successful load, the image is rounded again and kept on QiyuApp as the user
            // bitmap. Failures just leave the default picture from mOptions in place.
            mImageLoader.displayImage(photoUri, user_head, mOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        Bitmap photoBitmap = ImageUtils.roundedCornerBitmap(loadedImage, 200);
                        QiyuApp.getInstance().setUserBitmap(photoBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        if (!StringUtil.isEmpty(mUser.profile.nickname)) {
            et_nickname.setText(mUser.profile.nickname);
        }
        if (!StringUtil.isEmpty(mUser.profile.birth_date)) {
            try {
                // The stored date is reformatted for display, e.g. as 1990年05月03日. birth_date is
                // replaced only if parsing succeeds, so a bad value keeps the 1980-01-01 default
                // and the button keeps its layout text.
                String birthDate = DateUtil.format(DateUtil.stringToDateTime(mUser.profile.birth_date), "yyyy年MM月dd日");
                birth_date = mUser.profile.birth_date;
                btn_birthday.setText(birthDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any sex value other than 2, including an unset one, is shown as male with tag "1".
        if (mUser.profile.sex == 2) {
            btn_sex.setText("女");
            btn_sex.setTag("2");
        } else {
            btn_sex.setText("男");
            btn_sex.setTag("1");
        }
        // A zero value counts as unset, so the button keeps its layout text. saveUseInfo then uses
        // its 67 kg or 175 cm default if the text left after removing the unit is empty or not a
        // number.
        if (mUser.profile.weight != 0.0f && mUser.profile.weight != 0.0) {
            btn_weight.setText(mUser.profile.weight + "kg");
        }

        if (mUser.profile.stature != 0.0f && mUser.profile.stature != 0.0) {
            btn_stature.setText(mUser.profile.stature + "cm");
        }

    }

    /**
     * One field serves both the weight and the height pickers. Each listener dismisses whichever
     * picker was created last.
     */
    private NumberSelector mNumberselector;

    /** 体重 **/
    @OnClick(R.id.btn_weight)
    private void changeFocus2weight(View v) {
        // Confirming writes the picked number plus "kg" into the button, e.g. 70 becomes "70kg".
        // saveUseInfo strips the unit again before parsing.
        mNumberselector = new NumberSelector(mContext, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.b_cancel:
                    mNumberselector.dismiss();
                    break;

                case R.id.b_confirm:
                    String numerStr = mNumberselector.getNumber();
                    btn_weight.setText(numerStr + "kg");
                    mNumberselector.dismiss();
                    break;
                default:
                    break;
                }
            }
        }, 1, 200, "kg", 67);

        mNumberselector.show();

    }

    /** 身高 **/
    @OnClick(R.id.btn_stature)
    private void changeFocus2Stature(View v) {
        // Confirming writes the number plus "cm", e.g. "180cm". saveUseInfo strips the unit before
        // parsing.
        mNumberselector = new NumberSelector(mContext, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.b_cancel:
                    mNumberselector.dismiss();
                    break;

                case R.id.b_confirm:
                    String numerStr = mNumberselector.getNumber();
                    btn_stature.setText(numerStr + "cm");
                    mNumberselector.dismiss();
                    break;
                default:
                    break;
                }
            }
        }, 1, 300, "cm", 175);

        mNumberselector.show();
    }

    private DateTimeSelector mDateTimeSelector;

    /** 生日 **/
    @OnClick(R.id.btn_birthday)
    private void changeFocus2age(View v) {
        mDateTimeSelector = new DateTimeSelector(mContext, new View.OnClickListener() {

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
                    // Single-digit parts are zero-padded. 0 + month is string concatenation, so
                    // month "3" becomes "03" and birth_date reads e.g. 1990-03-07.
                    if (month.length() == 1) {
                        month = 0 + month;
                    }
                    if (date.length() == 1) {
                        date = 0 + date;
                    }
                    birth_date = year + "-" + month + "-" + date;
                    btn_birthday.setText(year + "年" + month + "月" + date + "日");
                    mDateTimeSelector.dismiss();
                    break;

                default:
                    break;
                }
            }
        }, DateTimeSelector.DateFormat.YYYY_MM_DD);
        mDateTimeSelector.show();
    }

    /** 切换性别 **/
    @OnClick(R.id.btn_sex)
    private void changeSex(View v) {
        // The sex is kept in the tag, so text and tag are flipped together. A missing or unknown
        // tag resets to male.
        if ("1".equals(((String) btn_sex.getTag()))) { // 男
            btn_sex.setText("女");
            btn_sex.setTag("2");
        } else if ("2".equals((String) btn_sex.getTag())) { // 女

            btn_sex.setText("男");
            btn_sex.setTag("1");
        } else { // 默认

            btn_sex.setText("男");
            btn_sex.setTag("1");
        }
    }

    /** 设置头像 ***/
    @OnClick(R.id.head_pic_layout)
    private void changePhoto(View v) {
        // The temp path is read on every tap, but it reaches the popup only when the popup is
        // first created.
        String tmpPath = PhotoCaptureUtil.getTempPicturePath();
        if (mPopupWindow == null) {
            mPopupWindow = new PhotoCapturePopup(this);
            mPopupWindow.setParams(120, 120, tmpPath);
            // PopupWindow dismisses on an outside touch or on back only when it has a background
            // drawable, so an empty one is set.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOnPhotoCaptureListener(new PhotoCaptureUtil.OnPhotoCaptureListener() {

                @Override
                public void onPhotoCaptured(String path) {
                    // The path is remembered so that saveUser knows to upload a portrait. The
                    // decoded image is rounded and shown as the preview.
                    mPortraitPath = path;
                    Bitmap roundedBitmap = ImageUtils.roundedCornerBitmap(BitmapFactory.decodeFile(path), 200);
                    mBitmap = roundedBitmap;
                    user_head.setImageBitmap(roundedBitmap);
                    mPopupWindow.dismiss();
                }
            });
        }
        int[] location = new int[2];
        mXFunc.getLocationOnScreen(location);
        // Shown at the bottom of the root layout, centered horizontally.
        mPopupWindow.showAtLocation((View) findViewById(R.id.l_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 以后再说 **/
    @OnClick(R.id.tv_skip)
    private void skip2Main(View v) {
        // Skipping sends nothing to the server.
        jumpToPage(MainTabActivity.class, true);// 跳到主界面
    }

    /**
     * Copies the form into mUser.profile. It must run before the upload or update_userInfo,
     * because onSucess sends this same mUser.
     */
    private void saveUseInfo() {
        // The invite id is kept only if isNumberSixOrElev or checkMobile accepts it. Any other
        // text is sent as null.
        if (!StringUtil.isEmpty(et_inviteid.getText().toString())
                && (DataValidation.isNumberSixOrElev(et_inviteid.getText().toString()) || DataValidation
                        .checkMobile(et_inviteid.getText().toString()))) {
            mUser.profile.invited_by = et_inviteid.getText().toString();
        } else {
            mUser.profile.invited_by = null;
        }
        mUser.profile.nickname = et_nickname.getText().toString();
        if (!StringUtil.isEmpty(birth_date)) {
            mUser.profile.birth_date = birth_date;
        }
        // initView and changeSex always set the text to 男 or 女, so the tag decides in practice.
        // Any tag other than "1" is saved as 2.
        if (StringUtil.isEmpty(btn_sex.getText().toString())) {
            mUser.profile.sex = 1;
        } else {
            // 性别值保存在 tag 中，按钮文字为“男”/“女”
            if ("1".equals(btn_sex.getTag())) {
                mUser.profile.sex = 1;
            } else {
                mUser.profile.sex = 2;
            }
        }

        // For example "180cm" becomes 180.0. Empty text, or text that Float.valueOf rejects, falls
        // back to 175.
        if (StringUtil.isEmpty(btn_stature.getText().toString().trim().replace("cm", ""))) {
            mUser.profile.stature = 175;
        } else {
            String s = btn_stature.getText().toString().trim().replace("cm", "");
            try {
                mUser.profile.stature = Float.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
                mUser.profile.stature = 175;
            }
        }
        // For example "70kg" becomes 70.0. Empty or unparsable text falls back to 67.
        if (StringUtil.isEmpty(btn_weight.getText().toString().trim().replace("kg", ""))) {
            mUser.profile.weight = 67;
        } else {
            String s = btn_weight.getText().toString().trim().replace("kg", "");
            try {
                mUser.profile.weight = Float.valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
                mUser.profile.weight = 67;
            }
        }
    }

    /** 保存用户信息 **/
    @OnClick(R.id.btn_start)
    private void saveUser(View v) {
        // Taps that come too close together are ignored, so one press does not send the update
        // twice.
        if (StopFastClickUtil.isClickable()) {

            if (StringUtil.isEmpty(et_nickname.getText().toString())) {
                showToast("请输入用户昵称");

            } else if (QiyuUtil.isNetWorkConnected(mContext)) {// 无网络时直接进入主界面
                showProgressDialog();

                saveUseInfo();
                // With a new portrait, the profile update waits for the upload: onSucess sets the
                // avatar URL and then calls update_userInfo.
                if (!StringUtil.isEmpty(mPortraitPath)) {

                    // 提交图片至七牛
                    QiniuUploadUitls uploadHelper = QiniuUploadUitls.getInstance();
                    uploadHelper.uploadImage(mPortraitPath, this);

                } else {
                    mQiyuManager.update_userInfo(mUser, LoginUserInfoActivity.class.getName());
                }

            } else {
                UIHelper.makeToast(mContext, "网络已断开，无法更新信息");
                jumpToPage(MainTabActivity.class, true);
            }
        }
    }

    @Override
    public void handleEvent(int resultCode, QiyuResponse response) {
        dismissProgressBar();
        // Only event type 4, the profile update, is handled. An empty result code means success;
        // any other code shows a failure toast. Both paths continue to MainTabActivity.
        if (analyzeAsyncResultCode(resultCode, response)) {
            JsonResponse jr = (JsonResponse) response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            LogUtils.i("JsonResponse-----" + jr);
            LogUtils.i("responseCode-----" + responseCode);
            LogUtils.i("type-----" + type);
            if (response instanceof QiyuResponse) {
                switch (type) {
                case 4: // 更新用户信息

                    // 返回值为success 不为其他code值
                    if (responseCode.equals("")) {// 返回正确结果

                        // The reply is parsed into a local Users that shadows the field. The field
                        // keeps the form's values, while the parsed copy goes to preferences and
                        // to QiyuApp.
                        Users mUser = new Gson().fromJson(response.getResponseContent().toString(),  new TypeToken<Users>() {
                        }.getType());
                        if (mUser != null) {
                            PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
                        }
                        if (mUser != null) {
                            if (mUser.profile != null) {
                                PrefFactory.getUserPref().setUserProfile(new Gson().toJson(mUser.profile));
                                if(mUser.profile != null){
                                    PrefFactory.getUserPref().setUserNickName(mUser.profile.nickname);
                                    QiyuApp.getInstance().setUser(mUser);
                                }
                            }
                        }
                        
                        //将头像复制到picture
                        try {
                            // The photo at the temp capture path is saved again to the picture
                            // path at quality 100. An IOException is only logged and does not stop
                            // the navigation.
                            String tmpPath = PhotoCaptureUtil.getTempPicturePath();
                            Bitmap bitmap = BitmapFactory.decodeFile(tmpPath);
                            ImageUtils.saveImageToSD(PhotoCaptureUtil.getPicturePaht(), bitmap, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    
                        jumpToPage(MainTabActivity.class, true);// 跳到主界面
                    }else{
                        UIHelper.makeToast(mContext, "用户信息保存失败");
                        jumpToPage(MainTabActivity.class, true);
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, QiyuManager no longer reports replies to this destroyed activity.
        mQiyuManager.unregisterCallback(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Any error ends the flow the same way as a failed save: a toast, then the main screen.
        dismissProgressBar();
        UIHelper.makeToast(mContext, "用户信息更新失败");
        jumpToPage(MainTabActivity.class, true);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSucess(String fileUrl, Object obj) {
        LogUtils.e("fileUrl:" + fileUrl);
        // The returned key is appended to the CDN host. initView recognises that host and fetches
        // avatars on it through a download token.
        mUser.profile.avatar = "http://photo.cdn-host.example/" + fileUrl;
        if(mBitmap != null){
        	
        	// Runs before update_userInfo, so the captured file sits at the picture path when the
        	// profile is sent.
        	renamePhohoName();
        	
        	Bitmap photoBitmap = ImageUtils.roundedCornerBitmap(mBitmap, 200);
        	QiyuApp.getInstance().setUserBitmap(photoBitmap);
        }
        mQiyuManager.update_userInfo(mUser, LoginUserInfoActivity.class.getName());
    }

	/**
	 * Moves the captured file to getPicturePaht. If the move fails, the file stays at
	 * mPortraitPath.
	 */
	private void renamePhohoName() {
		if(mPortraitPath != null){
			File file = new File(mPortraitPath);
			if(file != null){
				file.renameTo(new File(PhotoCaptureUtil.getPicturePaht()));
			}
		}
	}
}
