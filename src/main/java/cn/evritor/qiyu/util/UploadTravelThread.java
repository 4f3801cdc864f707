/*
 * Uploads a travel in two stages. The route's GPS positions are turned into GeoJSON bytes and
 * uploaded as a file through QiniuUploadUitls. Only when that upload succeeds is the travel, now
 * carrying the file URL, posted as JSON to the "travels" endpoint. Outcomes are posted on EventBus
 * as an HttpEvent: HTTP_SUCCESS with the travel id, or HTTP_FAILED for missing route data, a file
 * failure, an encoding failure or a non-2xx reply. A 401 reply triggers accessToken, which
 * requests a new access token and stores it; the failed POST is not retried.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.entity.AccessToken;
import cn.evritor.qiyu.eventbus.HttpEvent;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

class UploadTravelThread extends Thread{
	private Travel mTravel;
	private String requestUrl;
	

	
	/**
	 * The access token is read once, here, so a token refreshed by accessToken only affects
	 * threads constructed afterwards.
	 */
	public UploadTravelThread(Travel mTravel) {
		this.mTravel = mTravel;
		requestUrl = ServerInfo.WEB_SERVICE_URL+"travels"+"?" + "access_token="+PrefFactory.getUserPref().getQiyuAccessToken();
	}
	
	@Override
	public void run() {
		super.run();
		// Missing route data ends the thread before any upload, posting a failure event for each
		// case.
		if (mTravel.route==null) {
			EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
			LogUtils.e("mTravel.route == null ");
			return;
		}
		if (mTravel.route.gpsPositions==null) {
			LogUtils.e("mTravel.route.gpsPositions == null ");
			EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
			return;
		}
		if (mTravel.route!=null&&mTravel.route.gpsPositions!=null) {
			isFileUpdate = false;
			byte[] geoJson = GeoJsonUtil.makeGeoJson(mTravel.route.gpsPositions, null);
			// The file upload is asynchronous; the travel POST continues from fileUpdateListener,
			// not from this thread.
			QiniuUploadUitls.getInstance().uploadRouteFile(geoJson, fileUpdateListener);
			LogUtils.e("uploadData file ");
		}else {
			
			LogUtils.e("uploadData not file ");
			isFileFinish = true;
			isFileUpdate = true;
		}
	}
	
	private boolean isFileUpdate = false;
	private boolean isFileFinish = false;

	private  QiniuUploadUitls.QiniuUploadUitlsListener fileUpdateListener = new QiniuUploadUitls.QiniuUploadUitlsListener() {
		
		@Override
		public void onSucess(String key, Object obj) {
			// The stored GeoJSON reference is a URL built from the key returned by the file
			// upload.
			mTravel.route.geojson = QiniuUploadUitls.getUrlByKey(key,"route.example");
			isFileFinish = true;
			isFileUpdate = true;
			
			if (isFileUpdate) {
				// An empty end date is filled with the current time before the travel is sent.
				if (StringUtil.isEmpty(mTravel.date_e)) {
					String date_e = DateUtil.getCrurentTimeString();
					mTravel.date_e = date_e;
				}
				uploadData();
			} else {
				if (isFileFinish) {
					EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
				}
			}
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onError(int errorCode, String msg) {
			// When the file upload fails the travel POST is never sent; the failure is reported to
			// analytics and counted as a failed upload.
			MobclickAgent.reportError(QiyuApp.getInstance().getBaseContext(), "游记上传geo文件 失败 ："+msg);
			isFileFinish = true;
			EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
		}
	};
	
	
	
	public void uploadData() {

		HttpUtils http = new HttpUtils();
		// Travel4Json reshapes the travel for the server, and Gson serializes it into a UTF-8 JSON
		// body.
		Travel4Json travelJson = Travel4Json.getTravel4Json(mTravel);
		StringEntity entity;
		try {
			entity = new StringEntity(new Gson().toJson(travelJson),"utf-8");
			RequestParams params=new RequestParams();
		    params.setContentType("application/json");
		    params.setBodyEntity(entity);
		    http.send(HttpRequest.HttpMethod.POST,
		    		requestUrl,
		    		params,
			new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i("-----onSuccess(ResponseInfo<String> getUserInfo responseInfo)-----"
							+ responseInfo.result);
					// Only a 2xx status counts as success; the event carries the travel id so
					// listeners can tell which travel finished.
					if (responseInfo != null && responseInfo.statusCode>= 200
							&& responseInfo.statusCode < 300) {
						HttpEvent event = new HttpEvent(EventBusCode.HTTP_SUCCESS);
						event.valueMap.put("travelId", mTravel.id);
						EventBus.getDefault().post(event);
					}else {
						EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i("-----onFailure(ResponseInfo<String> getUserInfo responseInfo)-----"
							+ msg);
					// A 401 refreshes the token for later uploads, and exception code 0
					// additionally posts TRAVEL_UPLOAD_STATUS; in both cases HTTP_FAILED is still
					// posted.
					if (error!=null&&error.getExceptionCode()==401) {
						accessToken();
					}else if (error!=null&&error.getExceptionCode()==0) {
						EventBus.getDefault().post(new HttpEvent(EventBusCode.TRAVEL_UPLOAD_STATUS));
					}
					EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			EventBus.getDefault().post(new HttpEvent(EventBusCode.HTTP_FAILED));
		}
	}
	
	/**
	 * Builds a GET request from the WeChat token, openid, unionid, phone number and user id saved
	 * in the user preferences, appended to the query as stored.
	 */
	private void accessToken(){
		String access_token = PrefFactory.getUserPref().getWxAccessToken();
		String openid =PrefFactory.getUserPref().getOpenId();
		String unionid = PrefFactory.getUserPref().getUnionId();
		String tel = PrefFactory.getUserPref().getUserTel();
		String uid = PrefFactory.getUserPref().getUserId();
		String url = ServerInfo.WEB_SERVICE_URL+"wx_auth/access_token"+ "?" + "wx_token="
				+ access_token + "&" +"openid="+openid+"&"+"unionid="+unionid
				+ "&"+"tel="+tel+"&"+"uid="+uid;
		// Only the endpoint is logged, not the query with the user's credentials.
		LogUtils.e("accessToken url "+ServerInfo.WEB_SERVICE_URL+"wx_auth/access_token");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, null,
		new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// If the reply is not valid JSON, jsonResponse stays null and the stored token is
				// left unchanged.
				JsonResponse jsonResponse = null;
				try {
					jsonResponse = new JsonResponse(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonResponse!=null) {
					com.google.gson.Gson gson=new Gson();
					// The response detail is mapped to AccessToken, and its token.access_token
					// becomes the new app access token.
					AccessToken accessToken = gson.fromJson(jsonResponse.getDetail(), AccessToken.class);
					if (accessToken!=null) {
						PrefFactory.getUserPref().setQiyuAccessToken(accessToken.token.access_token);
					}
				}
				
			}

			// A failed token request is ignored: no event is posted and the old token stays
			// stored.
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}
}
