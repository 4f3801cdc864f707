package cn.evritor.qiyu.response;

import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.util.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A server reply as handed to the listeners. responseEvent names the request (the subclasses map
 * the request type to it); 1001 asks the listener to show its progress dialog.
 */
public class QiyuResponse {

	protected Integer responseEvent;
	private JsonResponse responseContent;
	private String responseMessage;
	private boolean closeProgress;
	private CallBackValues callBackValue;

	public int getResponseEvent() {
		return responseEvent;
	}

	public void setResponseEvent(int responseEvent) {
		this.responseEvent = responseEvent;
	}

	public JsonResponse getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(JsonResponse responseContent) {
		this.responseContent = responseContent;
	}

	/**
	 * The "result" array that a JSON array reply is wrapped in.
	 */
	public JSONArray getResponseJsonArray() throws JSONException {
		return responseContent.getJSONArray(JsonResponse.JSON_RESULT_KEY);
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean getCloseProgress() {
		return closeProgress;
	}

	public void setCloseProgress(boolean closeProgress) {
		this.closeProgress = closeProgress;
	}

	public CallBackValues getCallBackValue() {
		return callBackValue;
	}

	public void setCallBackValue(CallBackValues callBackValue) {
		this.callBackValue = callBackValue;
	}
}
