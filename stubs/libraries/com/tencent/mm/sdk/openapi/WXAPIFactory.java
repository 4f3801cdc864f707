/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). There is no WeChat app
 * on the device: isWXAppInstalled answers false and sendReq sends nothing, unless a test calls
 * setWXAppInstalled(authCode). Then a SendAuth.Req is answered as WeChat would: the app's
 * <package>.wxapi.WXEntryActivity is started with an intent whose handleIntent gives a
 * SendAuth.Resp with ERR_OK and that code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	private static final String EXTRA_AUTH_CODE = "wxapi_stand_in_auth_code";

	/** Authorisation code WeChat hands out; null while WeChat is not installed. */
	private static String sAuthCode;

	/** For tests only: installs WeChat, which then authorises sign-ins with this code (null uninstalls it). */
	public static void setWXAppInstalled(String authCode) {
		sAuthCode = authCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				return sAuthCode != null;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (sAuthCode == null || !(req instanceof SendAuth.Req)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_AUTH_CODE, sAuthCode);
				app.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_AUTH_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
