/*
 * Phone-number login screen: it checks the typed number and password, sends a login request
 * through QiyuManager and, on a successful reply, stores the user's id, access token, nickname,
 * user JSON and phone in the user preferences before opening the main tabs. The request and the
 * callback registration both use this class's name, which is how ListenerTransport routes the
 * reply back to handleEvent. The callback is registered in onCreate and removed in onDestroy.
 */
package cn.evritor.qiyu.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.evritor.qiyu.HttpParameter.entity.PhoneLoginParameter;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.UserResponse;
import cn.evritor.qiyu.util.DataValidation;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StopFastClickUtil;
import cn.evritor.qiyu.util.StringEncrypt;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 手机号登录
 */
public class LoginActivity extends BaseActivity implements QiyuListener {

	@ViewInject(R.id.e_phone)
	private EditText e_phone;
	@ViewInject(R.id.e_password)
	private EditText e_password;

	private QiyuManager mQiyuManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already finds the
		// content view in place.
		setContentView(R.layout.activity_login);
		mQiyuManager = QiyuManager.getInstance(this);
		// This class name must match the one passed with each request, or replies are not
		// delivered here.
		mQiyuManager.registerCallback(this, LoginActivity.class.getName());
		super.onCreate(savedInstanceState);
	}

	@OnClick(R.id.tv_login)
	private void login(View v) {
		// Taps that isClickable rejects do nothing at all.
		if (StopFastClickUtil.isClickable()) {
			String tel = e_phone.getText().toString();
			String pwd = e_password.getText().toString();
			// Checks run in order and the first failing one shows its toast and stops the login.
			if (StringUtil.isEmpty(tel) || StringUtil.isEmpty(pwd)) {
				showToast(R.string.tips_login_accountpwd_null);
			} else if (!DataValidation.checkMobile(tel)) {
				showToast("手机号码不正确");
			} else if (!DataValidation.isNumberOrLetter(pwd)) {
				showToast("密码只能输入6-16位数字或字母");
			} else {
				PhoneLoginParameter params = new PhoneLoginParameter();
				params.tel = tel;
				params.pwd = pwd;
				// The token is derived from both the phone number and the password, so it has to
				// be rebuilt on every attempt.
				params.token = StringEncrypt.Encrypt("new" + tel + "bie" + pwd + ".cn", null);
				showProgressDialog();
				mQiyuManager.userPhoneLogin(params, LoginActivity.class.getName());
			}
		}
	}

	@OnClick(R.id.tv_back_register)
	private void go2Register(View v) {
		jumpToPage(UserRegisterActivity.class, true);
	}

	@OnClick(R.id.tv_forget_password)
	private void go2ResetPassword(View v) {
		jumpToPage(UserResetPasswordActivity.class, true);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress dialog is closed for every reply, including failures and replies of other
		// events.
		dismissProgressBar();
		if (!analyzeAsyncResultCode(resultCode, response, false, null)) {
			showToast("登录失败，请检查手机号和密码");
		} else if (response instanceof UserResponse && response.getResponseEvent() == UserResponse.USER_PHONE_LOGIN) {
			JsonResponse jr = response.getResponseContent();
			// Any result code other than an empty one is reported as a failed login, and nothing
			// is saved.
			if (!"".equals(jr.getResultCode())) {
				showToast("登录失败，请检查手机号和密码");
				return;
			}
			// 与注册相同：保存用户id、访问令牌、昵称、用户信息和手机号
			try {
				String userId = jr.getBodyField("id");
				if (!StringUtil.isEmpty(userId)) {
					PrefFactory.getUserPref().setUserId(userId);
				}
				if (jr.getBodyJosnObject("token") != null) {
					PrefFactory.getUserPref().setQiyuAccessToken(jr.getBodyJosnObject("token").getString("access_token"));
				}
				if (jr.getBodyJosnObject("user") != null) {
					Users mUser = new Gson().fromJson(jr.getBodyJosnObject("user").toString(), Users.class);
					// The top-level body id replaces the id inside the user object, even when that
					// body id is empty.
					mUser.id = userId;
					if (mUser.profile != null) {
						PrefFactory.getUserPref().setUserNickName(mUser.profile.nickname);
					}
					PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
					if (mUser.tel_login != null && !StringUtil.isEmpty(mUser.tel_login.tel)) {
						PrefFactory.getUserPref().setUserTel(mUser.tel_login.tel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The main tabs open once the reply passes the result-code check, whatever was saved.
			jumpToPage(MainTabActivity.class, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mQiyuManager.unregisterCallback(this);
	}
}
