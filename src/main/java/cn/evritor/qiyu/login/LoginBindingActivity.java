/*
 * Drives a screen that binds a phone number and password to an account whose ids are kept in user
 * preferences, in three server round trips: request an SMS code, verify the code, then register.
 * Button handlers check the input and call QiyuManager, and every reply comes back through
 * handleEvent, which routes on the response event. A verified code triggers userRegister, and a
 * successful register stores the token, id and user profile before moving to
 * LoginUserInfoActivity. A worker TimerThread counts down sixty seconds and posts each tick to
 * TimerHandler on the main thread, which relabels the code button. The isGetting flag blocks
 * repeat code requests until the last tick.
 */
package cn.evritor.qiyu.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import cn.evritor.qiyu.HttpParameter.entity.RegisterParameter;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.UserResponse;
import cn.evritor.qiyu.util.DataValidation;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StopFastClickUtil;
import cn.evritor.qiyu.util.StringEncrypt;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.widget.QiyuButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 类描述： 绑定手机号登录
 */
public class LoginBindingActivity extends BaseActivity implements QiyuListener {

	@ViewInject(R.id.e_phone)
	private EditText e_phone;

	@ViewInject(R.id.e_password)
	private EditText e_password;

	@ViewInject(R.id.e_message)
	private EditText e_message;
	@ViewInject(R.id.btn_get_code)
	private QiyuButton btn_get_code;
	@ViewInject(R.id.ck_password_show)
	private CheckBox ck_password_show;

	/**
	 * Replies reach handleEvent because the activity registers under its class name, and that same
	 * name is passed with each request.
	 */
	private QiyuManager mQiyuManager;

	/**
	 * Read from user preferences in onCreate, never changed here, and copied into the register
	 * request once the code is verified.
	 */
	private String unionid;
	private String openId;
	private String wx_token;
	private TimerHandler timerHandle;
	private TimerThread timerThread;
	private String token;
	/**
	 * Set by getCode and cleared only by the finish message, so no second code request is sent
	 * during a countdown. It is only touched on the main thread.
	 */
	private boolean isGetting = false;

	/**
	 * Message codes from TimerThread to TimerHandler: a tick carrying the seconds left, and the
	 * end of the countdown.
	 */
	private final int ISGETING = 0x01;
	private final int ISFINISH = 0x02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_start_binding);
		// Created on the main thread, so handleMessage runs there and may update views even though
		// TimerThread posts from a worker thread.
		timerHandle = new TimerHandler();
		mQiyuManager = QiyuManager.getInstance(this);
		mQiyuManager.registerCallback(this,
				LoginBindingActivity.class.getName());
		super.onCreate(savedInstanceState);
		unionid = PrefFactory.getUserPref().getUnionId();
		openId = PrefFactory.getUserPref().getOpenId();
		wx_token = PrefFactory.getUserPref().getWxAccessToken();
		mQiyuManager.registerCallback(this,
				LoginBindingActivity.class.getName());
		ck_password_show
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked hides the password behind the gray eye; unchecked shows it as
						// plain text behind the yellow eye.
						if (isChecked) {
							ck_password_show
									.setBackgroundResource(R.drawable.btn_eye_gray);
							e_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable etable = e_password.getText();
							// Changing the input type can move the cursor, so it is put back after
							// the last character.
							Selection.setSelection(etable, etable.length());

						} else {
							ck_password_show
									.setBackgroundResource(R.drawable.btn_eye_yellow);
							e_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable etable = e_password.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
	}

	@OnClick(R.id.btn_get_code)
	private void getCode(View v) {
		// Rapid repeat taps are dropped before any validation.
		if (StopFastClickUtil.isClickable()) {
			if (StringUtil.isEmpty(e_phone.getText().toString())) {
				showToast("请输入手机号");
			} else if (!DataValidation.checkMobile(e_phone.getText()
					.toString())) {
				showToast("手机号码不正确");
			} else if (QiyuUtil.isNetWorkConnected(mContext) && !isGetting) {
				isGetting = true;
				btn_get_code.setBackgroundResource(R.drawable.corner_gray_bg);
				// The countdown starts before the request goes out, so the button stays locked for
				// the full sixty seconds whatever the reply.
				timerThread = new TimerThread();
				timerThread.start();
				mQiyuManager.getMessageVerifyCode(e_phone.getText().toString(),
						LoginBindingActivity.class.getName());
			}
		}
	}

	@OnClick(R.id.btn_binding)
	private void binding(View v) {
		if (StopFastClickUtil.isClickable()) {
			if (StringUtil.isEmpty(e_phone.getText().toString())) {
				showToast("请输入手机号");
			} else if (!DataValidation.checkMobile(e_phone.getText()
					.toString())) {
				showToast("手机号码不正确");
			} else if (StringUtil.isEmpty(e_password.getText().toString())) {
				showToast("请输入密码");
			} else if (e_password.getText().toString().length() < 6) {
				showToast("密码只能输入6-16位数字或字母");
			} else if (!DataValidation.isNumberOrLetter(e_password.getText()
					.toString())) {
				showToast("密码只能输入6-16位数字或字母");
			} else if (StringUtil.isEmpty(e_message.getText().toString())) {
				showToast("请输入验证码");
			} else if (QiyuUtil.isNetWorkConnected(mContext)) {
				// Only the code is sent at this point; the register request goes out from
				// handleEvent once VERIFY_MESSAGE_CODE returns an empty result code.
				mQiyuManager.VerifyMessageCode(e_phone.getText().toString(),
						e_message.getText().toString(),
						LoginBindingActivity.class.getName());
				showProgressDialog();
			}
		}
	}

	@OnClick(R.id.btn_go_start)
	private void go2Start(View v) {
		finish();
	}

	@OnClick(R.id.btn_go_login)
	private void go2Login(View v) {
		jumpToPage(LoginActivity.class, true);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Runs first so that the progress dialog shown by binding closes on every outcome.
		dismissProgressBar();
		// A false result is the error path: specific toasts for known status/event pairs, no toast
		// for event 1001, and otherwise a generic network toast.
		if (!analyzeAsyncResultCode(resultCode, response, false, null)) {
			if (response != null) {
				int type = response.getResponseEvent();

				// The status pair picks the message, so the same status code with another event
				// falls through to the generic toast.
				if (resultCode == 422 && UserResponse.VERIFY_MESSAGE_CODE == type) {
					showToast("验证码错误或失效,请重新输入");
				} else if (resultCode == 403 && UserResponse.USER_REGISTER == type) {
					showToast("该手机号已与其他微信账户绑定");
					// All three inputs are cleared, so the user has to start again.
					e_message.setText("");
					e_password.setText("");
					e_phone.setText("");
				} else if (response != null
						&& response.getResponseEvent() == 1001) {
					// 网络不给力不弹泡泡，连笑脸都没有
				} else {
					showToast("网络不给力，请稍后再试");
				}
			} else {
				showToast("网络不给力，请稍后再试");
			}

		} else {
			// On this branch an empty result code means success for each event below; any other
			// value counts as a failure.
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();

			LogUtils.i(" - JsonResponse " + jr);
			LogUtils.i(" - responseCode " + responseCode);
			LogUtils.i(" -type " + type);

			if (response instanceof UserResponse) {
				switch (type) {
				case UserResponse.GET_VERIFY_CODE:
					// A failed code request only shows a toast; the running countdown is not
					// stopped.
					if (!responseCode.equals("")) {
						showToast("获取验证码失败，请再试");
					}
					break;
				case UserResponse.VERIFY_MESSAGE_CODE:
					if (responseCode.equals("")) {
						RegisterParameter params = new RegisterParameter();
						params.unionid = unionid;
						params.tel = e_phone.getText().toString();
						params.pwd = e_password.getText().toString();
						params.openid = openId;
						params.wx_token = wx_token;
						// The token input is "new" + tel + "bie" + pwd + ".cn". For example, tel
						// 123 and pwd abc give "new123bieabc.cn", which is then passed to
						// StringEncrypt.Encrypt.
						StringBuffer tokenOrg = new StringBuffer();
						tokenOrg.append("new").append(params.tel).append("bie")
								.append(params.pwd).append(".cn");
						params.token = StringEncrypt.Encrypt(
								tokenOrg.toString(), null);
						mQiyuManager.userRegister(params,
								LoginBindingActivity.class.getName());
					} else {
						showToast("验证码错误或失效,请重新输入");
					}
					break;
				case UserResponse.USER_REGISTER:
					if (responseCode.equals("")) {
						// Each value is optional: the access token, the id and the user object are
						// saved only when present. Any parsing exception is printed and swallowed,
						// so the jump below still happens.
						try {
							String userId = "";
							if (jr != null) {
								if (jr.getBodyJosnObject("token") != null) {
									String access_token = jr
											.getBodyJosnObject("token")
											.getString("access_token");
									if (!StringUtil.isEmpty(access_token))
										PrefFactory.getUserPref()
												.setQiyuAccessToken(
														access_token);
								}
								if (!StringUtil.isEmpty(jr.getBodyField("id"))) {
									userId = jr.getBodyField("id");
									PrefFactory.getUserPref().setUserId(userId);
								}

								if (jr.getBodyJosnObject("user") != null) {
									Gson gson = new Gson();
									Users mUser = gson.fromJson(
											jr.getBodyJosnObject("user")
													.toString(),
											new TypeToken<Users>() {
											}.getType());
									// The body field "id", or an empty string when it is absent,
									// replaces the user's id before the object is stored as JSON.
									mUser.id = userId;
									if (mUser.profile != null) {
										PrefFactory
												.getUserPref()
												.setUserNickName(
														mUser.profile.nickname);
									}
									if (mUser != null)
										PrefFactory.getUserPref().setJson(
												new Gson().toJson(mUser));
									if (mUser != null && mUser.tel_login!=null
											&& !StringUtil.isEmpty(mUser.tel_login.tel)) {
										PrefFactory.getUserPref().setUserTel(
												mUser.tel_login.tel);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						jumpToPage(LoginUserInfoActivity.class, true);

					} else {
						showToast("绑定失败");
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
		mQiyuManager.unregisterCallback(this);
		if (timerThread != null) {
			// The interrupt wakes the sleeping countdown, which returns without posting the finish
			// message.
			timerThread.interrupt();
		}
		// Drops ticks already queued so none reaches the button after destroy.
		timerHandle.removeCallbacksAndMessages(null);
	}

	class TimerHandler extends Handler {
		private int time;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISGETING:
				time = (Integer) msg.obj;
				// Shows the seconds left, from 60 down to 1.
				btn_get_code.setText("获取手机验证码(" + time + "s)");
				break;
			case ISFINISH:
				// Restores the yellow background and the default label, and allows code requests
				// again.
				isGetting = false;
				time = (Integer) msg.obj;
				btn_get_code.setBackgroundResource(R.drawable.corner_yellow_bg);
				btn_get_code.setText("获取验证码");
				break;
			}
			super.handleMessage(msg);
		}
	}

	class TimerThread extends Thread {
		/**
		 * Each pass posts the current value, sleeps one second, then decrements. That sends sixty
		 * ticks, 60 down to 1, before the finish message.
		 */
		private int timer = 60;

		@Override
		public void run() {
			super.run();
			while (timer > 0) {
				Message msg = new Message();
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
			Message msg = new Message();
			msg.what = ISFINISH;
			// Reset to 60 and sent with the finish message; the handler stores it, but the label
			// does not use it.
			timer = 60;
			msg.obj = timer;
			timerHandle.sendMessage(msg);
		}
	}

}
