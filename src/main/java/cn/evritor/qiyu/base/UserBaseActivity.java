/*
 * Base for user screens that takes manager callbacks through handleEvent, which does nothing until
 * a subclass overrides it.
 */
package cn.evritor.qiyu.base;

import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.QiyuResponse;

/**
 * 用户相关页面的基类, 接收 manager 的回调
 */
public class UserBaseActivity extends BaseActivity implements QiyuListener {

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {

	}
}
