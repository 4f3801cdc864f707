/*
 * Handles WeChat sign-in for the app. When started with the boolean extra "Login" set to true, it
 * sends a WeChat authorization request and closes. When WeChat returns to it, the SDK's
 * handleIntent passes the result to onResp. A successful auth response carries a code, which
 * accessToken exchanges over HTTP for the WeChat access token, openid and unionid. Those are saved
 * to user preferences and passed to weixinlog, which calls the app server's wx_login endpoint,
 * stores the returned user data and opens either the main tab page or the account-binding page.
 * handleEvent and UsersHander give further routes, for results delivered through QiyuManager and
 * through a handler.
 */
package cn.evritor.qiyu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.UserBaseActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.entity.AccessToken;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.LoginEvent;
import cn.evritor.qiyu.login.LoginBindingActivity;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.OtherHelper;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends UserBaseActivity implements IWXAPIEventHandler, QiyuListener {
	private static final String TAG = "WXEntryActivity.class";
	private QiyuManager mQiyuManager;
	private UsersHander mHandler;
	/**
	 * Starts as an empty Users and is replaced by the user parsed from the server reply, which is
	 * then also saved as JSON in preferences.
	 */
	private Users mUser = new Users();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blank);
		super.onCreate(savedInstanceState);
		
		mQiyuManager = QiyuManager.getInstance(mContext);
		mHandler = new UsersHander();
		// The WeChat SDK reads the launching intent here and passes any WeChat request or response
		// it carries to onReq or onResp of this handler.
		QiyuApp.api.handleIntent(getIntent(), this);
		// Registered under this class's name so QiyuManager results reach handleEvent; onDestroy
		// drops the registration.
		mQiyuManager.registerCallback(this, WXEntryActivity.class.getName());
		
		// Announces on the event bus that this activity was created, before the login start or any
		// response handling below.
		EventBus.getDefault().post(new LoginEvent(EventBusCode.LOGIN_WXACTIVITY_CREATE));
		
		//微信登录
		if(getIntent().getExtras() != null) {
			boolean islogin = getIntent().getExtras().getBoolean("Login", false);
			if (islogin) {
				onLogin();
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void onLogin(){
		// Without WeChat installed, no request is sent and only a toast is shown; the caller still
		// finishes the activity right after.
		if (!QiyuApp.api.isWXAppInstalled()) {
			OtherHelper.showShortToast(mContext, "请安装微信APP");
		} else {
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for access to the user's profile; state is a fixed tag sent
			// with the request.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			QiyuApp.api.sendReq(req);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Auth responses (SendAuth.Resp) and share responses both arrive here and are told apart
		// by type. Only a successful auth response goes on to the network steps. Every other
		// listed code ends with finish, while unlisted codes reach default and leave the activity
		// open.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			UIHelper.makeToast(mContext, "微信认证失败");
			finish();
			break;
		// Cancelling an auth closes silently; cancelling a share shows a toast first.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if(resp instanceof SendAuth.Resp) {
				finish();
			}else {
				UIHelper.makeToast(mContext, "分享取消");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			// For auth, the one-time code from WeChat goes into the token URL and is exchanged by
			// accessToken; the activity stays open until that chain ends.
			if(resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				String code = sendResp.code;
				String url = ServerInfo.WEB_WEIXIN_SERVICE_URL + "access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
				accessToken(url);
				break;
			}else {
				UIHelper.makeToast(mContext, "分享成功");
				finish();
			}
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			// A failed share toasts and closes. A failed auth has no break here and falls through
			// to the shared failure toast below.
			if(!(resp instanceof SendAuth.Resp)){
				UIHelper.makeToast(mContext, "分享失败");
				finish();
				break;
			}
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			UIHelper.makeToast(mContext, "微信认证失败");
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * First network step: a GET to the WeChat token URL. On success the three fields are read and
	 * each non-empty one is saved, then weixinlog starts with them. A reply that can't be parsed,
	 * or an HTTP failure, dismisses the progress dialog and closes with a toast.
	 */
	private void accessToken(String url) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
		    url, null,
		    new RequestCallBack<String>() {
		        @Override
		        public void onStart() {
		        	showProgressDialog();
		        }
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	LogUtils.i("-----onSuccess(ResponseInfo<String> accessToken responseInfo)-----");
					JsonResponse jsonResponse = null;
					String access_token = "";
					String openid = "";
					String unionid = "";
					try {
						jsonResponse = new JsonResponse(responseInfo.result);
					} catch (JSONException e) {
						e.printStackTrace();
						dismissProgressBar();
						showToast("登陆失败，请重试");
						finish();
						return;
					}
					if (jsonResponse != null) {
						access_token = jsonResponse.getBodyField("access_token");
						openid = jsonResponse.getBodyField("openid");
						unionid = jsonResponse.getBodyField("unionid");
					}
					
					// Empty values don't overwrite stored ones, but they still go into the
					// wx_login URL below as empty parameters; for example, a reply without unionid
					// yields "...&unionid=&wx_token=...".
					if (!StringUtil.isEmpty(access_token)) {
						PrefFactory.getUserPref().setWxAccessToken(access_token);
					}
					if (!StringUtil.isEmpty(openid)) {
						PrefFactory.getUserPref().setOpenId(openid);
					}
					if (!StringUtil.isEmpty(unionid)) {
						PrefFactory.getUserPref().setUnionId(unionid);
					}
					
					LogUtils.e("userWeixinLogin");
					String	url = ServerInfo.WEB_SERVICE_URL + "wx_login" + "?openid=" + openid
								+ "&unionid=" + unionid + "&wx_token=" + access_token;
					LogUtils.e(ServerInfo.WEB_SERVICE_URL + "wx_login");
					weixinlog(url);
		        }
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	dismissProgressBar();
		            showToast(msg);
		            finish();
		        }
		});
	}
	
	//微信登录
	private void weixinlog(String url) {
		// Second network step: a GET to the app server's wx_login with the WeChat identity. Every
		// success path ends in a jump to the main tab or the binding page, and an HTTP failure
		// closes the activity.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
		    url, null, new RequestCallBack<String>() {
		        @Override
		        public void onStart() {
		        	showProgressDialog();
		        }
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	LogUtils.i("-----onSuccess(ResponseInfo<String> accessToken responseInfo)-----");
		        	JsonResponse jsonResponse = null;
					String access_token = "";
					try {
						jsonResponse = new JsonResponse(responseInfo.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A reply that can't be parsed leaves jsonResponse null. That case, like a
					// reply without a user key, goes to the binding page instead of closing as
					// accessToken does.
					try {
						if(jsonResponse == null || jsonResponse != null &&! jsonResponse.has("user")){
							jumpToPage(LoginBindingActivity.class,true);
							return;
						}
						// The user id is saved only when non-empty. The token object, when
						// present, supplies the app's own access token, which is kept apart from
						// the WeChat token saved earlier.
						String uId = jsonResponse.getString("id");
						if(!StringUtil.isEmpty(uId)){
							PrefFactory.getUserPref().setUserId(uId);
						}
						
						if(jsonResponse.getJSONObject("token") != null){
							access_token = jsonResponse.getJSONObject("token").getString("access_token");
							PrefFactory.getUserPref().setQiyuAccessToken(access_token);
						}
						// The user object is mapped with Gson to Users and given the top-level id.
						// It is saved as a nickname when it has a profile, and as full JSON.
						JSONObject userJsonObj = jsonResponse.getJSONObject("user");
						if(userJsonObj != null){
							mUser = new Gson().fromJson(userJsonObj.toString(), new TypeToken<Users>(){}.getType());
							mUser.id = uId;
							if(mUser.profile != null ){
									PrefFactory.getUserPref().setUserNickName(mUser.profile.nickname);
							}
							if(mUser != null)
								PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
						}
						
						// A user without tel_login goes to binding. Otherwise a non-empty app
						// token saves tel_login.tel when present and opens the main tab, and no
						// token means binding. For example, user {tel_login:{tel:...}} with token
						// {access_token:"t"} reaches the main tab, while the same user without a
						// token goes to binding.
						if(userJsonObj != null && ! userJsonObj.has("tel_login")){
							jumpToPage(LoginBindingActivity.class,true);
						}else if(!StringUtil.isEmpty(access_token)){
								if(!StringUtil.isEmpty(access_token)){
									JSONObject telOjb = userJsonObj.getJSONObject("tel_login");
									if(telOjb != null && telOjb.has("tel")){
										PrefFactory.getUserPref().setUserTel(telOjb.getString("tel"));
									}
									jumpToPage(MainTabActivity.class, true);
								}else{
									jumpToPage(LoginBindingActivity.class,true);
								}
						}else{
							jumpToPage(LoginBindingActivity.class,true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while reading or mapping the reply also ends on the
						// binding page.
						jumpToPage(LoginBindingActivity.class,true);
					}
					
		        }
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	dismissProgressBar();
		            showToast(msg);
		            finish();
		        }
		});
		
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Results delivered through QiyuManager. When analyzeAsyncResultCode rejects the result,
		// the activity closes.
		dismissProgressBar();
		LogUtils.e("handleEvent");
		if (!analyzeAsyncResultCode(resultCode, response)) {
			LogUtils.e("handleEvent2 resultCode"+resultCode);
			finish();
			return;
		}
		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();
		int type = response.getResponseEvent();
		LogUtils.i("JsonResponse-----"+jr);
		LogUtils.i("responseCode-----"+responseCode);
		LogUtils.i("type-----"+type);
		if(response instanceof QiyuResponse){
			// Only event type 11 is handled. An empty result code counts as success and runs the
			// same routing as weixinlog, except that the phone number isn't saved. Any other code
			// shows a failure toast and closes.
			switch(type){
			case 11:
				if(responseCode.equals("")){
					try {
						if(jr == null || jr != null &&! jr.has("user")){
							jumpToPage(LoginBindingActivity.class,true);
							return;
						}
						String uId = jr.getString("id");
						String access_token = null;
						if(!StringUtil.isEmpty(uId)){
							PrefFactory.getUserPref().setUserId(uId);
						}
						
						if(jr.getJSONObject("token") != null){
							access_token = jr.getJSONObject("token").getString("access_token");
							PrefFactory.getUserPref().setQiyuAccessToken(access_token);
						}
						JSONObject userJsonObj = jr.getJSONObject("user");
						if(userJsonObj != null){
							mUser = new Gson().fromJson(userJsonObj.toString(), new TypeToken<Users>(){}.getType());
							mUser.id = uId;
							if(mUser.profile != null ){
									PrefFactory.getUserPref().setUserNickName(mUser.profile.nickname);
							}
							if(mUser != null)
								PrefFactory.getUserPref().setJson(new Gson().toJson(mUser));
						}
						
						if(userJsonObj != null && ! userJsonObj.has("tel_login")){
							jumpToPage(LoginBindingActivity.class,true);
						}else if(!StringUtil.isEmpty(access_token)){
								if(!StringUtil.isEmpty(access_token)){
									jumpToPage(MainTabActivity.class, true);
								}else{
									jumpToPage(LoginBindingActivity.class,true);
								}
						}else{
							jumpToPage(LoginBindingActivity.class,true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						jumpToPage(LoginBindingActivity.class,true);
					}
				}else  {
					UIHelper.makeToast(mContext, "微信登陆失败");
					finish();
				}
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * Every message must carry an AccessToken or null in obj, since the cast runs before the
	 * switch for all what values. what 111 with a token saves the app access token, opens the main
	 * tab and closes; 111 without one toasts and closes; 113 only closes.
	 */
	private class UsersHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			AccessToken accessToken = (AccessToken) msg.obj;
			switch (what) {
			case 111:
				if(accessToken != null){
					PrefFactory.getUserPref().setQiyuAccessToken(accessToken.token.access_token);
					jumpToPage(MainTabActivity.class,false);
					finish();
				}else{
					showToast("登陆失败，请重试");
					finish();
				}
				break;
			case 113:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override 
    protected void onNewIntent(Intent intent) { 
        super.onNewIntent(intent); 
    } 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops mHandler from HandlerManager slot 1 and the QiyuManager callback registered in
		// onCreate.
		HandlerManager.unregisterHandler(1, mHandler);
		mQiyuManager.unregisterCallback(this);
	}
}
