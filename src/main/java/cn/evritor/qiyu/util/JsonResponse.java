/*
 * Wraps a server JSON reply: the text is parsed both into this object and into mResponseBody, and
 * every accessor reads mResponseBody. The errcode field, if present and not null, is kept as text
 * for getResultCode.
 */
package cn.evritor.qiyu.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends JSONObject {
    private String responseCode;
    public static final String JSON_RESULT_KEY = "result";
    private JSONObject mResponseBody;//返回的完整串

    public JsonResponse(String jsonString) throws JSONException {
        super(jsonString);
        // Stays empty when errcode is missing or JSON null; getString turns a numeric errcode into
        // its text.
        responseCode = "";
        mResponseBody = new JSONObject(jsonString);
        if(mResponseBody != null && mResponseBody.has("errcode")){
            if(!mResponseBody.isNull("errcode")){
                responseCode = (mResponseBody.getString("errcode"));
            }
        }
    }

    public JSONArray getBodyArray(String filed) {
        JSONArray jArray = null;
        if(null != mResponseBody && mResponseBody.has(filed)){
            try {
                // Null when the field is missing or is not an array.
                jArray= mResponseBody.getJSONArray(filed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jArray;
    }

    public String getDetail() {
        String result = null;
        if (null != mResponseBody) {
            result = mResponseBody.toString();
        }
        return result;
    }


    /**
     * 通过字段获取对应的值
     *
     * @param field
     */
    public String getBodyField(String field) {
        String result = null;
        if (null != mResponseBody && mResponseBody.has(field)) {
            try {
                result = mResponseBody.getString(field);
            } catch (JSONException e) {
                e.printStackTrace();
                result="";
            }
        }
        return result;
    }

    public JSONObject getBodyJosnObject(String field){
        JSONObject ResponseBody_Result = null;
        if (null != mResponseBody) {
            try {
                // The value is read as text and parsed again, so a nested object or its string
                // form both work; a missing field or non-object text is caught and gives null.
                String field_value=mResponseBody.getString(field);
                ResponseBody_Result = new JSONObject(field_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ResponseBody_Result;
    }


    //返回服务器写的errcode值
    public String getResultCode() {
        // Returns a new String with the same text, empty when no errcode was read.
        return new StringBuilder(String.valueOf(responseCode)).toString();
    }



}
