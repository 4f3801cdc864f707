/*
 * Turns each pushed JSON message into a QiyuMessage, choosing the converter by its action field,
 * and tags it with the current user id. If the message screen is in front, the message is handed
 * to that screen over EventBus without being saved here. Otherwise the receiver saves it itself
 * and posts a notice that it was saved.
 */
package cn.evritor.qiyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.QiyuMessageData;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.eventbus.MessageEvent;
import cn.evritor.qiyu.gson.entity.CommentMessage4Json;
import cn.evritor.qiyu.gson.entity.JoinMessage4Json;
import cn.evritor.qiyu.gson.entity.QiyuMessage4Json;
import cn.evritor.qiyu.gson.entity.SupportMessage4Json;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.chart.MessageNoticeActivity;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * 推送消息接收: 推送的 JSON 按 action 转成 QiyuMessage, 记在当前用户名下;
 * 消息页在前台时交给它保存并刷新列表, 否则直接保存并告知 (打开的聊天页据此刷新)
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra("message");
		Gson gson = new Gson();
		// The generic parse is used only to read action; known actions are then parsed a second
		// time into their own class.
		QiyuMessage4Json head = gson.fromJson(json, QiyuMessage4Json.class);
		QiyuMessage message;
		if ("like".equals(head.action)) {
			message = QiyuMessageData.SupportJson2QiyuMessage(gson.fromJson(json, SupportMessage4Json.class));
		} else if ("comment".equals(head.action)) {
			message = QiyuMessageData.Comment2QiyuMessage(gson.fromJson(json, CommentMessage4Json.class));
		} else if ("entrant".equals(head.action)) {
			message = QiyuMessageData.Join2QiyuMessage(gson.fromJson(json, JoinMessage4Json.class));
		} else {
			// 系统消息和聊天消息
			message = QiyuMessageData.Qiyu2QiyuMessage(head);
		}
		// Set after conversion, so each converter's output is stored under the logged-in user.
		message.user_id = PrefFactory.getUserPref().getUserId();

		if (MessageNoticeActivity.isForeground) {
			MessageEvent event = new MessageEvent(EventBusCode.MESSAGE_RECEIVE);
			event.valueMap.put("data", message);
			// The message travels under the "data" key, and saving is left to the screen that
			// receives it.
			EventBus.getDefault().post(event);
		} else {
			ChartManager.getInstance(context).saveMssage(message);
			// The event is posted only after saveMssage returns, so listeners can read the new
			// message back.
			EventBus.getDefault().post(new MessageEvent(EventBusCode.MESSAGE_SAVED));
		}
	}
}
