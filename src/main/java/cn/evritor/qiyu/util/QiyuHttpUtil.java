/*
 * Sends requests to the Qiyu web service through one shared xUtils client and routes each reply
 * back to the caller in one of two ways. The caller's HttpRequestParam carries a "method" entry
 * that names the endpoint path. GET and DELETE parameters become a sorted query string, while
 * other verbs send one parameter value as a UTF-8 JSON body. The stored Qiyu access token is added
 * to the query unless the extra Bundle sets isAddToken to false. With a Bundle, replies are
 * wrapped in a module-specific QiyuResponse and handed to ListenerTransports whose type and
 * listener class match the Bundle's module and className; without one, the result goes to the
 * caller's Handler. A 401 failure starts a refresh that saves a new Qiyu access token in user
 * preferences.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.entity.AccessToken;
import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.ListenerTransport;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.LocationResponse;
import cn.evritor.qiyu.response.MessageResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.SystemResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.response.UserResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class QiyuHttpUtil{
	private static final String TAG="QiyuHttpUtil.class";
	/**
	 * Shared instance and application context, both set by the first getInstance call and not
	 * replaced by later calls.
	 */
	private static QiyuHttpUtil sInstance;
	private static Context mContext;
	private final String PLATFORM_IDENTIFIER="2";
	/**
	 * Client shared by every request from this instance; the token refresh builds its own client
	 * instead.
	 */
	private HttpUtils mHttpClient=new HttpUtils();
	private final String JSON_TYPE="json";
	
	/**
	 * The timeout is 10 * 1000 = 10,000 ms. Each instance owns its own client and listener list,
	 * so listeners added to the getInstance singleton are not seen by an instance built directly.
	 */
	public QiyuHttpUtil(){
		mHttpClient.configTimeout(10*1000);
	}
	/**
	 * Only the first call needs a non-null context, and only its application context is kept;
	 * later context arguments are ignored. The method is static and synchronized, so concurrent
	 * first calls still create a single instance.
	 */
	public static synchronized QiyuHttpUtil getInstance(Context context){
		if(mContext==null){
			if(context==null)
				throw new IllegalArgumentException("context can't be null!");
			mContext=context.getApplicationContext();
		}
		if(sInstance==null)
			sInstance=new QiyuHttpUtil();
		return sInstance;
	}
	/**
	 * Listener-routed form: replies reach registered listeners chosen by the Bundle's module and
	 * className, and the Bundle also carries method, showProgress, closeProgress, isAddToken and
	 * CallbackValue.
	 */
	public synchronized void sendHttpRequest(HttpMethod httpMethod,HttpRequestParam requestParam,Bundle extraInfo){
		sendHttpRequest(httpMethod,requestParam,null,extraInfo,null,0);
	}
	/**
	 * Like the form above, but for verbs other than GET and DELETE, urlRequestParam is also
	 * encoded into the query string next to the JSON body.
	 */
	public synchronized void sendHttpRequest(HttpMethod httpMethod,HttpRequestParam requestParam,HttpRequestParam urlRequestParam, Bundle extraInfo){
		sendHttpRequest(httpMethod,requestParam,urlRequestParam,extraInfo,null,0);
	}
	/**
	 * Handler form: with no Bundle, the token is always appended. On success the Handler gets a
	 * Message whose obj is a JsonResponse, or null if parsing failed; on failure obj is the
	 * response string.
	 */
	public synchronized void sendHttpRequest(HttpMethod httpMethod,HttpRequestParam wrappedRequestParam,Handler callbackHandler,int what){
		sendHttpRequest(httpMethod,wrappedRequestParam,null,callbackHandler,what);
	}
	private synchronized void sendHttpRequest(HttpMethod httpMethod,HttpRequestParam requestParam,Bundle extraInfo,final Handler callbackHandler,final int what){
		sendHttpRequest(httpMethod, requestParam, null, extraInfo, callbackHandler, what);
	}
	private synchronized void sendHttpRequest(final HttpMethod httpMethod,HttpRequestParam requestParam,HttpRequestParam urlRequestParam, Bundle extraInfo,final Handler callbackHandler,final int what){
		// The progress event goes to listeners before the request is sent, so it always arrives
		// ahead of the reply.
		sendShowProgressMessage(extraInfo);
		final Bundle extra=extraInfo;
		RequestCallBack<String> asyncHandler=new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException httpException, String response) {
				LogUtils.i("-------------- FAIL HTTP Response-------------" + response+" HttpException code"+httpException.getExceptionCode());
				// an expired token triggers a refresh
				if (httpException != null && httpException.getExceptionCode() == 401) {
					// The refresh runs asynchronously and this request is not retried, so the
					// caller below still receives the failure.
					accessToken();
				}

				// A non-null Bundle selects listener delivery; otherwise the caller's Handler and
				// what code are used.
				if (extra != null) {
					handleHttpResultFail(response, httpException.getExceptionCode(), extra);
				} else {
					callbackHandler.sendMessage(callbackHandler.obtainMessage(what, response));
				}			
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.i("☺☺☺☺☺☺☺☺☺ SUCCESS HTTP Response ☺☺☺☺☺☺☺☺☺"+response.result);
				if (extra == null) {
					JsonResponse jsonResponse = null;
					try {
						jsonResponse = new JsonResponse(response.result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callbackHandler.sendMessage(callbackHandler.obtainMessage(what, jsonResponse));
				} else {
					handleHttpResultSuccess(response.result,response.statusCode, extra);
				}
			}
			
		};
		
		// Empty strings mark "no query parameters", and the isEmpty checks below use them to
		// choose the URL shape.
		HttpEntity requestEntity=null;	
		String getUrl = "";
		String post_patch_url = "";
		// The "method" entry is the endpoint path, so it is removed before the rest are encoded;
		// this changes the caller's HttpRequestParam object.
		String requestMethod = requestParam.getParam("method");
		requestParam.removeParam("method");
		CallBackValues mCallBackValues = extra != null ? (CallBackValues)extra.getSerializable("CallbackValue") : null;
		// The token is added by default: when there is no Bundle, or the key is absent, isAddToken
		// is true.
		boolean isAddToken=extra == null || extra.getBoolean("isAddToken",true);
		if(HttpMethod.GET.equals(httpMethod) || HttpMethod.DELETE.equals(httpMethod)) {
			getUrl = buildUrl(requestParam);
			LogUtils.i("☠☠☠☠☠☠☠☠☠HTTP Request Parameters☠☠☠☠☠☠☠☠☠" + requestMethod + ":" + getUrl);
		} else {
			// urlRequestParam is read only for verbs other than GET and DELETE; for those verbs it
			// is ignored.
			if(urlRequestParam != null ) {
				post_patch_url = buildUrl(urlRequestParam);
				LogUtils.i("☠☠☠☠☠☠☠☠☠HTTP Request Parameters☠☠☠☠☠☠☠☠☠" + requestMethod + ":" + post_patch_url);
			}
			try {
				// If the parse fails or any parameter value is null, requestEntity stays null and
				// the request goes out without a body.
				requestEntity = toStringEntity(requestMethod, httpMethod,requestParam);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		// The token endpoint never receives the access token or a body. For a GET with openid=x,
		// the URL is WEB_SERVICE_URL + "wx_auth/access_token?openid=x".
		if("wx_auth/access_token".equals(requestMethod)){
			this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + getUrl, null, asyncHandler);
			return;	
		}
		// Example: a POST to "user/save" with token T and urlRequestParam id=5 goes to
		// WEB_SERVICE_URL + "user/save?access_token=T&id=5", and the JSON body is the entity.
		if(!HttpMethod.GET.equals(httpMethod) && !HttpMethod.DELETE.equals(httpMethod)) {
			if((StringUtil.isEmpty(post_patch_url))){
				if(isAddToken){
					LogUtils.i("***************************isAddToken is true");
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + "access_token=" + PrefFactory.getUserPref().getQiyuAccessToken(), requestEntity, asyncHandler);
					
				}else{
					LogUtils.i("***************************isAddToken is false");
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod, requestEntity, asyncHandler);
				}
			}else{
				if(isAddToken){
					LogUtils.i("***************************isAddToken is true");
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + "access_token=" + PrefFactory.getUserPref().getQiyuAccessToken() + "&" + post_patch_url, requestEntity, asyncHandler);
				}else{
					LogUtils.i("***************************isAddToken is false");
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + post_patch_url, requestEntity, asyncHandler);
				}
			}
			
		} else {
			if(StringUtil.isEmpty(getUrl)){
				if(isAddToken){
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + "access_token=" + PrefFactory.getUserPref().getQiyuAccessToken(), null, asyncHandler);
				}else{
					// With no parameters and no token, the URL still ends in a bare "?".
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?", null, asyncHandler);
				}
			}else{
				if(isAddToken){
					// Example: a GET to "user/info" with token T and parameters b=2, a=1 becomes
					// "user/info?access_token=T&a=1&b=2", because buildUrl sorts the names.
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + "access_token=" + PrefFactory.getUserPref().getQiyuAccessToken()  + "&" + getUrl, null, asyncHandler);
				}else{
					this.postJsonRequest(httpMethod, mContext, ServerInfo.WEB_SERVICE_URL + requestMethod + "?" + getUrl, null, asyncHandler);
				}
			}
		
		}
	}
	
	/**
	 * Builds the listener-side success response from the Bundle's method, module and className.
	 * resultCode is the HTTP status code.
	 */
	private void handleHttpResultSuccess(String responseMessage,int httpCode, Bundle extraInfo) {
		LogUtils.i("-----------HTTP Request Extra-----------" + extraInfo.toString());
		String method=extraInfo.getString("method");
		int module=extraInfo.getInt("module");
		String className=extraInfo.getString("className");
		int resultCode=httpCode;
		QiyuResponse response = null;
		JsonResponse jr=null;
		LogUtils.i("***************handleHttpResultSuceess************" + " httpCode" + httpCode);
		try {
			//+++++判断如果返回的是jsonArray，要转换成jsonObject+++++
			JsonElement el = new JsonParser().parse(responseMessage);
			boolean valueIsNull=false;
			// An array body is wrapped under a "result" key before being passed to JsonResponse.
			if(el.isJsonArray()){
				String jsonString = "{\"result\":";
				jsonString += responseMessage;
				jsonString += "}\"";
				responseMessage = jsonString;
			}
			//+++++end+++++
			if (!"[]".equals(responseMessage)) {
				jr = new JsonResponse(responseMessage);
			}
			else{
				// valueIsNull makes each module branch below store null content and a null
				// message.
				valueIsNull=true;
			}
			// Module numbers pick the response subclass: 0 System, 1 Message, 2 Function, 4 User,
			// 5 Location, 6 Travel. Each copies the request method and the closeProgress flag,
			// stores the JsonResponse as content and its detail as the message.
			switch (module){
			case 0:
				SystemResponse sr=new SystemResponse();
				sr.setRequestType(method);
				sr.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					sr.setResponseContent(null);
					sr.setResponseMessage(null);
				}else{
					sr.setResponseContent(jr);
					sr.setResponseMessage(jr.getDetail());
				}
				response=sr;
				break;
			case 4:
				UserResponse ur=new UserResponse();
				LogUtils.e("ListenerTransport.TYPE_QIYU_USER  method:"+method);
				ur.setRequestType(method);
				ur.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					ur.setResponseContent(null);
					ur.setResponseMessage(null);
				}else{
					ur.setResponseContent(jr);
					ur.setResponseMessage(jr.getDetail());
				}
				response=ur;
				break;
			case 1:
				Log.i("debugtag", "**************handle type_qiyu_message");
				MessageResponse mr=new MessageResponse();
				mr.setRequestType(method);
				mr.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					mr.setResponseContent(null);
					mr.setResponseMessage(null);
				}else{
					mr.setResponseContent(jr);
					mr.setResponseMessage(jr.getDetail());
				}
				response=mr;
				break;
			case 6: 
				TravelResponse tr=new TravelResponse();
				LogUtils.i(" - method: " + method);
				tr.setRequestType(method);
				tr.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					tr.setResponseContent(null);
					tr.setResponseMessage(null);
				}else{
					tr.setResponseContent(jr);
					tr.setResponseMessage(jr.getDetail());
				}
				response=tr;
				break;
			case 2:
				extraInfo.getInt("Fragment", -1);
				FunctionResponse per=new FunctionResponse();
				per.setRequestType(method);
				per.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					per.setResponseContent(null);
					per.setResponseMessage(null);
				}else{
					per.setResponseContent(jr);
					per.setResponseMessage(jr.getDetail());
				}
				response=per;
				break;
			case 5:
				LocationResponse lr=new LocationResponse();
				lr.setRequestType(method);
				lr.setCloseProgress(extraInfo.getBoolean("closeProgress"));
				if(valueIsNull)
				{
					lr.setResponseContent(null);
					lr.setResponseMessage(null);
				}else{
					lr.setResponseContent(jr);
					lr.setResponseMessage(jr.getDetail());
				}
				response=lr;
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		// The caller's CallbackValue is passed along unchanged so the listener can tell which
		// request this reply belongs to.
		response.setCallBackValue((CallBackValues)extraInfo.getSerializable("CallbackValue"));
		notifyResponse(resultCode, response, module, className);
	}
	/**
	 * Only when showProgress is true: sends a bare QiyuResponse with event 1001 and result code 0
	 * to the same module and className listeners that will later get the reply.
	 */
	private void sendShowProgressMessage(Bundle extra){
		if(extra!=null){
			boolean showProgress=extra.getBoolean("showProgress");
			if(showProgress){
				QiyuResponse response=new QiyuResponse();
				response.setResponseEvent(1001);
				int resultCode=0;
				notifyResponse(resultCode, response, extra.getInt("module"), extra.getString("className"));
			}
		}
	}
	/**
	 * For GET the RequestParams object is not passed, so both the JSON content type and the entity
	 * are dropped. Every other verb, DELETE included, sends them, even when the entity is null.
	 */
	private void postJsonRequest(HttpMethod httpMethod,Context context,String url,HttpEntity entity,RequestCallBack<String> responseHandler) {
	    RequestParams params = new RequestParams();  
	    params.setContentType("application/json");
	    params.setBodyEntity(entity);
	    // the access token is masked in the logged url
	    String logUrl = url.replaceAll("access_token=[^&]*", "access_token=***");
	    if(HttpMethod.GET.equals(httpMethod)){
	    	LogUtils.d(" mothed : GET  url :" + logUrl);
	    	mHttpClient.send(httpMethod, url, null, responseHandler);
	    }else{
	    	LogUtils.d(" mothed : post  url" + logUrl);
	    	mHttpClient.send(httpMethod, url, params, responseHandler);
	    }
	}
	
	/**
	 * Failure mirrors the success path: it picks the same subclass per module with null content.
	 * resultCode is the HttpException code, and the error text becomes the message after the
	 * switch.
	 */
	private void handleHttpResultFail(String errorMessage,int code, Bundle extraInfo) {
		int resultCode=code;
		int module=extraInfo.getInt("module");
		String className=extraInfo.getString("className");
		QiyuResponse response = null;
		String method=extraInfo.getString("method");
		switch (module){
		case 4:
			UserResponse ur=new UserResponse();
			ur.setRequestType(method);
			ur.setResponseContent(null);
			ur.setResponseMessage(null);
			response=ur;
			break;
		case 1:
			MessageResponse mr=new MessageResponse();
			mr.setRequestType(method);
			mr.setResponseContent(null);
			mr.setResponseMessage(null);
			response=mr;
			break;
		case 6: 
			TravelResponse tr=new TravelResponse();
			LogUtils.i(" - method: " + method);
			tr.setRequestType(method);
			tr.setResponseContent(null);
			tr.setResponseMessage(null);
			response=tr;
			break;
		case 2:
			extraInfo.getInt("Fragment", -1);
			FunctionResponse per=new FunctionResponse();
			per.setRequestType(method);
			per.setResponseContent(null);
			per.setResponseMessage(null);
			response=per;
			break;
		case 0:
			SystemResponse sr=new SystemResponse();
			sr.setRequestType(method);
			sr.setResponseContent(null);
			sr.setResponseMessage(null);
			response=sr;
			break;
		case 5:
			LocationResponse lr=new LocationResponse();
			lr.setRequestType(method);
			lr.setResponseContent(null);
			lr.setResponseMessage(null);
			response=lr;
			break;
		}
		response.setResponseMessage(errorMessage);
		response.setCloseProgress(extraInfo.getBoolean("closeProgress"));
		response.setCallBackValue((CallBackValues)extraInfo.getSerializable("CallbackValue"));
		notifyResponse(resultCode, response, module, className);
	}
	/**
	 * A transport gets the event only if its transport type equals module and its listener class
	 * equals className; for example, module 4 and "LoginActivity" reach only a type-4 transport
	 * registered for that class. The loop holds the list lock, so add, remove and clear calls from
	 * other threads wait until delivery ends.
	 */
	private void notifyResponse(int resultCode,QiyuResponse response,int module,String className){
		LogUtils.i(" Listener count: " + mListenerTransports.size());
		LogUtils.i(" resultCode: " + resultCode);
		LogUtils.i(mListenerTransports.toString());
		LogUtils.i(module + "");
		synchronized (mListenerTransports) {
			for(ListenerTransport transport:mListenerTransports){
				if((module==transport.getTransportType()) && (className.equals(transport.getmListenerClass()))){
					transport.handleEvent(resultCode, response);
				}
			}
		}
	}
	
	/**
	 * Guarded by its own monitor rather than the instance lock that sendHttpRequest takes.
	 */
	private ArrayList<ListenerTransport> mListenerTransports=new ArrayList<ListenerTransport>();
	// listener
	public void addListenerTransport(ListenerTransport t) {
		// A null transport is ignored, and a transport already in the list (by equals) is not
		// added again, so registering twice still delivers each event once.
		if (t != null) {
			synchronized (mListenerTransports) {
				if (!mListenerTransports.contains(t)) {
					mListenerTransports.add(t);
				}
			}
		}
	}

	public void removeListenerTransport(ListenerTransport t) {
		// A null transport, or one not in the list, leaves the list unchanged.
		if (t != null) {
			synchronized (mListenerTransports) {
				if (mListenerTransports.contains(t)) {
					mListenerTransports.remove(t);
				}
			}
		}
	}

	public void clearListenerTransport() {
		// Removes every transport, so no listener receives later replies until new ones are added.
		synchronized (mListenerTransports) {
			if (mListenerTransports != null) {
				mListenerTransports.clear();
			}
		}
	}
	
	/**
	 * Parameter names are sorted, so the output does not depend on insertion order. A null value
	 * becomes empty and values are not URL-encoded. For example {b:"2", a:null} gives "a=&b=2",
	 * and no parameters gives "".
	 */
	private String buildUrl(HttpRequestParam requestParam) {
		List<String> namesList = Arrays.asList(requestParam.paramNameArray());
		StringBuilder postData = new StringBuilder();
		Collections.sort(namesList);
		for (String paramName : namesList) {
			String tmpParam = requestParam.getParam(paramName);
			if (tmpParam == null) {
                tmpParam = "";
            }
			postData.append(paramName).append("=");
			postData.append(tmpParam).append("&");
		}

		// Removes the trailing "&" left by the loop.
		if (postData.length() > 0) {
            postData = postData.deleteCharAt(postData.length() - 1);
        }
		return postData.toString();
	}
	
	/**
	 * The body is the value of the last parameter name in array order, so callers put the JSON
	 * text in a single parameter. If any value is null, the method returns null. With no
	 * parameters, the body is an empty string.
	 */
	private StringEntity toStringEntity(String action,HttpMethod httpMethod,HttpRequestParam requestParam) throws JSONException {	
		StringEntity entity = null;
		List<String> namesList = Arrays.asList(requestParam.paramNameArray());
		String tmpParam = "";
		for (String paramName : namesList) {
			tmpParam = requestParam.getParam(paramName);
			if (tmpParam == null) {
                return entity;
            }
		}
		try {
			entity = new StringEntity(tmpParam, "utf-8");
			LogUtils.i("☠☠☠☠☠☠☠☠☠HTTP Request Parameters☠☠☠☠☠☠☠☠☠" + tmpParam.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	// Requests a new Qiyu access token with the stored WeChat credentials
	private void accessToken() {
		// The WeChat token, openid, unionid, phone number and user id saved in user preferences
		// are sent as query parameters without URL encoding; only wx_token is masked in the log.
		String access_token = PrefFactory.getUserPref().getWxAccessToken();
		String openid = PrefFactory.getUserPref().getOpenId();
		String unionid = PrefFactory.getUserPref().getUnionId();
		String tel = PrefFactory.getUserPref().getUserTel();
		String uid = PrefFactory.getUserPref().getUserId();
		
		String url = ServerInfo.WEB_SERVICE_URL + "wx_auth/access_token" + "?" + "wx_token=" + access_token + "&openid=" + openid + "&unionid=" + unionid + "&tel=" + tel + "&uid=" + uid;
		LogUtils.e("accessToken url " + url.replaceAll("wx_token=[^&]*", "wx_token=***"));
		// Uses a new client, so the 10-second timeout set on the shared client does not apply to
		// this request.
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, url, null, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				JsonResponse jsonResponese = null;
				try {
					jsonResponese = new JsonResponse(responseInfo.result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JsonResponse detail is parsed into AccessToken, and its token.access_token
				// replaces the stored Qiyu token that later requests append.
				if (jsonResponese != null) {
					AccessToken accessToken = new Gson()
							.fromJson(jsonResponese.getDetail(), AccessToken.class);
					if (accessToken != null) {
						PrefFactory.getUserPref().setQiyuAccessToken(accessToken.token.access_token);
					}
				}

			}

			// A failed refresh is ignored, so the old token stays stored until another 401
			// triggers a new refresh.
			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
		
	}
}
