/*
 * Runs phone-number sign-up: the user asks for an SMS code, then submits the form, and replies
 * from QiyuManager arrive in handleEvent, which chains the steps. A 60-second TimerThread locks
 * the code button while TimerHandler shows the seconds left; the two share isGetting and
 * btn_get_code, and only the handler touches the views. A verified code sends the registration
 * request. A successful registration stores the returned id, access token and user record in the
 * user preferences before the next screen opens. A LoginEvent carrying LOGIN_FINISH closes the
 * screen.
 */
package cn.evritor.qiyu.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.evritor.qiyu.HttpParameter.entity.RegisterParameter;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.LoginEvent;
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
import cn.evritor.qiyu.widget.QiyuButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class UserRegisterActivity extends BaseActivity implements QiyuListener {

	@ViewInject(R.id.btn_get_code)
	private QiyuButton btn_get_code;
	@ViewInject(R.id.e_phone)
	private EditText e_phone;
	@ViewInject(R.id.e_password)
	private EditText e_password;
	@ViewInject(R.id.e_message)
	private EditText e_message;
	@ViewInject(R.id.ck_password_show)
	private CheckBox ck_password_show;

	/**
	 * Applies countdown ticks from TimerThread to btn_get_code; it is created in onCreate, before
	 * any thread can post to it.
	 */
	private TimerHandler timerHandle;
	/**
	 * Latest countdown thread, kept so onDestroy can interrupt it; null until the first code
	 * request.
	 */
	private TimerThread timerThread;
	/**
	 * True from a code request until the ISFINISH message arrives, so a second tap during the
	 * countdown sends nothing.
	 */
	private boolean isGetting = false;
	/**
	 * Message codes: ISGETING carries the seconds left and ISFINISH ends the countdown.
	 */
	private final int ISFINISH = 2;
	private final int ISGETING = 1;
	private String token;
	/**
	 * WeChat values read from user preferences in onCreate and copied into the registration
	 * request.
	 */
	private String unionid;
	private String openId;

	private String wx_token;

	private QiyuManager mQiyuManager;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_start_register);
		timerHandle = new TimerHandler();

		mQiyuManager = QiyuManager.getInstance(this);
		// Replies are registered under this class's name, the same name every request below
		// passes.
		mQiyuManager.registerCallback(this, UserRegisterActivity.class.getName());
		super.onCreate(savedInstanceState);
		// The isRegistered check keeps the activity from being subscribed to EventBus twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		unionid = PrefFactory.getUserPref().getUnionId();
		openId = PrefFactory.getUserPref().getOpenId();
		wx_token = PrefFactory.getUserPref().getWxAccessToken();
		// Swaps the password field between two input types by checkbox state; each branch then
		// puts the cursor after the last character.
		ck_password_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ck_password_show.setBackgroundResource(R.drawable.btn_eye_gray);
					 e_password.setInputType(0x00000081);
					 Editable etable = e_password.getText();
					 Selection.setSelection(etable, etable.length());
				} else {
					ck_password_show.setBackgroundResource(R.drawable.btn_eye_yellow);
					 e_password.setInputType(0x00000091);
					 Editable etable = e_password.getText();
					 Selection.setSelection(etable, etable.length());

				}
			}
		});
	}

	@OnClick(R.id.btn_get_code)
	private void getCode(View v) {

		// Taps rejected by StopFastClickUtil are ignored; after that, an empty or invalid number
		// only gets a toast.
		if (StopFastClickUtil.isClickable()) {
			if (StringUtil.isEmpty(e_phone.getText().toString())) {
				showToast("请输入手机号");

			} else if (!DataValidation.checkMobile(e_phone.getText().toString())) {
				showToast("手机号码不正确");

			} else if (!isGetting) {
				isGetting = true;
				btn_get_code.setBackgroundResource(R.drawable.corner_gray_bg);
				timerThread = new TimerThread();
				timerThread.start();
				mQiyuManager.getMessageVerifyCode(e_phone.getText().toString(), UserRegisterActivity.class.getName());

			}
		}

	}

	@SuppressLint("HandlerLeak")
	class TimerHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ISGETING:
				// msg.obj is the boxed number of seconds left, from 60 down to 1.
				int a = (Integer) msg.obj;
				btn_get_code.setText("获取手机验证码" + "(" + a + "s" + ")");
				break;

			case ISFINISH:
				// Unlocks getCode and restores the yellow background and idle label; the value in
				// obj is not displayed.
				isGetting = false;
				int s = (Integer) msg.obj;
				btn_get_code.setBackgroundResource(R.drawable.corner_yellow_bg);
				btn_get_code.setText("获取验证码");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@OnClick(R.id.btn_register)
	private void register(View v) {

		// Checks run in order and stop at the first failure: phone present, phone valid, password
		// present, password passes DataValidation, code present. Only a full pass shows the
		// progress dialog and sends the code for verification; the registration itself waits for
		// that reply.
		if (StopFastClickUtil.isClickable()) {
			if (StringUtil.isEmpty(e_phone.getText().toString())) {
				showToast("请输入手机号");
			} else if (!DataValidation.checkMobile(e_phone.getText().toString())) {
				showToast("手机号码不正确");
			} else if (StringUtil.isEmpty(e_password.getText().toString())) {
				showToast("请输入密码");
			} else if (!DataValidation.isNumberOrLetter(e_password.getText().toString())) {
				showToast("密码只能输入6-16位数字或字母");
			} else if (StringUtil.isEmpty(e_message.getText().toString())) {
				showToast("请输入验证码");
			} else {
				showProgressDialog();
				mQiyuManager.VerifyMessageCode(e_phone.getText().toString(), e_message.getText().toString(), UserRegisterActivity.class.getName());
			}
		}

	}

	class TimerThread extends Thread {
		/**
		 * Each code request makes a fresh thread, so every countdown starts at 60.
		 */
		private int timer = 60;

		public void run() {
			super.run();
			Message msg;
			// Sends one tick per second, 60, 59, …, 1, which is sixty ISGETING messages, and
			// leaves the loop when timer reaches 0.
			while (timer > 0) {
				msg = new Message();
				try {
					msg.obj = timer;
					msg.what = ISGETING;
					timerHandle.sendMessage(msg);
					sleep(1000);
					timer--;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			// The final message re-enables the button; obj carries 60 after the reset.
			msg = new Message();
			msg.what = ISFINISH;
			timer = 60;
			msg.obj = timer;
			timerHandle.sendMessage(msg);
		}

	}

	@OnClick(R.id.btn_login_now)
	private void go2Start(View v) {
		jumpToPage(StartActivity.class, true);
	}

	@OnClick(R.id.btn_login)
	private void go2Login(View v) {
		jumpToPage(LoginActivity.class, true);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress dialog is closed first, whatever the outcome; analyzeAsyncResultCode then
		// picks between the failure branch and the success branch.
		dismissProgressBar();
		if (!analyzeAsyncResultCode(resultCode, response, false, null)) {
			if (response != null) {
				int type = response.getResponseEvent();
				// A 422 on code verification means a wrong or expired code. A 403 on registration
				// means the number already has an account, and all three fields are cleared.
				// Anything else, or a null response, gets the generic network toast.
				if (resultCode == 422 && UserResponse.VERIFY_MESSAGE_CODE == type) {
					showToast("验证码错误或失效,请重新输入");
				} else if (resultCode == 403 && UserResponse.USER_REGISTER == type) {
					showToast("该账号已存在");
					e_message.setText("");
					e_password.setText("");
					e_phone.setText("");
				} else {
					showToast("网络不给力，请稍后再试");
				}
			} else {
				showToast("网络不给力，请稍后再试");
			}

		} else {
			JsonResponse jr = response.getResponseContent();
			// In this branch an empty result code means the server accepted the step; a non-empty
			// one counts as failure for that step.
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i(" - JsonResponse " + jr);
			LogUtils.i(" - responseCode " + responseCode);
			LogUtils.i(" -type " + type);
			if (response instanceof UserResponse) {
				switch (type) {
				case UserResponse.GET_VERIFY_CODE:
					if (!responseCode.equals("")) {
						showToast("获取验证码失败，请再试");
					}
					break;
				case UserResponse.VERIFY_MESSAGE_CODE:
					if (responseCode.equals("")) {
						// Code accepted: the registration is built from the form and the WeChat
						// values read in onCreate.
						RegisterParameter params = new RegisterParameter();
						params.unionid = unionid;
						params.tel = e_phone.getText().toString();
						params.pwd = e_password.getText().toString();
						params.openid = openId;
						params.wx_token = wx_token;

						// The token source is new + tel + bie + pwd + .cn, so tel T with password
						// P gives newTbieP.cn, which StringEncrypt.Encrypt turns into
						// params.token.
						StringBuffer tokenOrg = new StringBuffer();
						tokenOrg.append("new");
						tokenOrg.append(params.tel);
						tokenOrg.append("bie");
						tokenOrg.append(params.pwd);
						tokenOrg.append(".cn");
						params.token = StringEncrypt.Encrypt(tokenOrg.toString(), null);

						mQiyuManager.userRegister(params, UserRegisterActivity.class.getName());
					} else {
						showToast("验证码错误或失效,请重新输入");
					}
					break;
				case UserResponse.USER_REGISTER:
					if (responseCode.equals("")) {
						try {
							// userId stays empty when the body has no id, and that empty value is
							// still written into mUser.id below.
							String userId = "";
							if (jr != null) {
								if (!StringUtil.isEmpty(jr.getBodyField("id"))) {
									userId = jr.getBodyField("id");
									PrefFactory.getUserPref().setUserId(userId);
								}
								String access_token = jr.getBodyJosnObject("token").getString("access_token");

								if (!StringUtil.isEmpty(access_token)) {
									PrefFactory.getUserPref().setQiyuAccessToken(access_token);
								}

								// The user object is parsed with Gson, then serialized again and
								// stored as the saved user JSON; nickname and login phone are
								// saved only when present.
								if (jr.getBodyJosnObject("user") != null) {
									Users mUser = new Gson().fromJson(jr.getBodyJosnObject("user").toString(), new TypeToken<Users>() {
									}.getType());
									mUser.id = userId;
									if (mUser.profile != null) {
										PrefFactory.getUserPref().setUserNickName(mUser.profile.nickname);
									}
									if (mUser != null) {
										PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
									}
									if (mUser != null && mUser.tel_login != null && !StringUtil.isEmpty(mUser.tel_login.tel)) {
										PrefFactory.getUserPref().setUserTel(mUser.tel_login.tel);
									}
								}
							}
						} catch (Exception e) {
							// Any parsing error is only logged; the jump below still runs, so the
							// user moves on even if some fields were not saved.
							e.printStackTrace();
						}

						jumpToPage(LoginUserInfoActivity.class, true);

					} else {
						showToast("注册失败");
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
		// Unregisters from the manager and EventBus, interrupts the countdown so its sleep ends,
		// and drops queued handler messages so no tick reaches the views after destruction.
		super.onDestroy();
		mQiyuManager.unregisterCallback(this);
		EventBus.getDefault().unregister(this);
		if (timerThread != null) {
			timerThread.interrupt();
		}
		timerHandle.removeCallbacksAndMessages(null);

	}

	public void onEvent(LoginEvent event) {
		// Another screen posting LOGIN_FINISH closes this one; finish is posted to the UI thread
		// because the event may arrive on the poster's thread.
		if (EventBusCode.LOGIN_FINISH.equals(event.mOption)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

}
