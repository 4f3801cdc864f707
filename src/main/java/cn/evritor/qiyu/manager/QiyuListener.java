/*
 * Callback type that receives a request id together with its QiyuResponse result.
 */
package cn.evritor.qiyu.manager;

import cn.evritor.qiyu.response.QiyuResponse;

public interface QiyuListener {
	void handleEvent(int requestId, QiyuResponse response);
}
