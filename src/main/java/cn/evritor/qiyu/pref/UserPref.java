/*
 * Keeps the signed-in user's identity, tokens and profile strings in the "qiyu_user_property"
 * file. Every value is a string under a literal key shared by its getter and setter, so the two
 * literals must stay identical. clear commits removal of every key in this file alone, leaving the
 * other preference files untouched.
 */
package cn.evritor.qiyu.pref;

import android.content.Context;

public class UserPref extends BasePref {


	public UserPref(){
		mSharedPref = mContext.getSharedPreferences("qiyu_user_property",Context.MODE_PRIVATE);
	}
	
	public void clear(){
		// commit writes synchronously, so the file is empty by the time clear returns.
		mSharedPref.edit().clear().commit();
	}

	public String getUserId() {
		// The literal key must match the one in setUserId.
		return getStringKey("user_id");
	}

	public void setUserId(String id) {
		putStringKey("user_id", id);
	}

	public String getPasswd() {
		return getStringKey("user_pw");
	}

	public void setPasswd(String pw) {
		putStringKey("user_pw", pw);
	}
	public String getGuid() {
		return getStringKey("user_guid");
	}

	public void setGuid(String guid) {
		putStringKey("user_guid", guid);
	}

	public String getToken() {
		return getStringKey("token");
	}

	public void setToken(String token) {
		putStringKey("token", token);
	}
	
	public String getSessionId() {
		return getStringKey("sessionId");
	}

	public void setJson(String json) {
		// Stores the raw string exactly as given; no parsing happens here.
		putStringKey("json", json);
	}
	public String getJson() {
		return getStringKey("json");
	}
	public void setSessionId(String token) {
		// The value is stored under "sessionId", whatever the parameter is named.
		putStringKey("sessionId", token);
	}
	
	public String getWxAccessToken() {
		return getStringKey("wx_access_token");
	}
	
	public void setWxAccessToken(String token) {
		putStringKey("wx_access_token", token);
	}
	
	public String getQiyuAccessToken() {
		return getStringKey("qiyu_access_token");
	}
	
	public void setQiyuAccessToken(String token) {
		putStringKey("qiyu_access_token", token);
	}
	
	public String getOpenId() {
		return getStringKey("openid");
	}
	
	public void setOpenId(String openid) {
		putStringKey("openid", openid);
	}

	public String getUnionId() {
		return getStringKey("unionid");
	}
	
	public void setUnionId(String acceess) {
		// The value is stored under "unionid"; the parameter name does not affect the key.
		putStringKey("unionid", acceess);
	}

	public void setUserPortrait(String url){
		putStringKey("user_portrait",url);
	}

	public String getUserPortrait(){
		return getStringKey("user_portrait");
	}

	public void setUserNickName(String name){
		putStringKey("user_nickname",name);
	}

	public String getUserNickName(){
		return getStringKey("user_nickname");
	}

	public void setUserProfile(String profile){
		putStringKey("user_profile",profile);
	}

	public String getUserProfile(){
		return getStringKey("user_profile");
	}

	public void setUserRidingData(String data){
		putStringKey("user_ridingData",data);
	}

	public String getUserRidingData(){
		return getStringKey("user_ridingData");
	}

	public void setUserActivities(String activities){
		putStringKey("user_activities",activities);
	}

	public String getUserActivities(){
		return getStringKey("user_activities");
	}
	
	public void setUserTel(String tel){
		putStringKey("tel_phone",tel);
	}

	public String getUserTel(){
		return getStringKey("tel_phone");
	}

}
