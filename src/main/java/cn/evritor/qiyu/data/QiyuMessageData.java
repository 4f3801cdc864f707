/*
 * Turns each kind of pushed message JSON, like, comment, join and official, into one QiyuMessage,
 * then turns a QiyuMessage into a MessageNotice for display. All four converters copy the same
 * eight header fields; they differ in which nested block supplies the sender and text.
 * Message2Notice picks the notice type and title from endpoint and, for activity or travel
 * messages, from action.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.gson.entity.CommentMessage4Json;
import cn.evritor.qiyu.gson.entity.JoinMessage4Json;
import cn.evritor.qiyu.gson.entity.QiyuMessage4Json;
import cn.evritor.qiyu.gson.entity.SupportMessage4Json;

import com.lidroid.xutils.util.LogUtils;

public class QiyuMessageData {

	// 是Like类型的
	public static QiyuMessage SupportJson2QiyuMessage(
			SupportMessage4Json messageJson) {
		// Each converter returns null for null input rather than an empty message.
		QiyuMessage message = null;

		if (messageJson == null) {
			return message;
		}

		// A null like block leaves uid, avatar and nickname unset, so the message has no sender.
		message = new QiyuMessage();

		message.version = messageJson.version;
		message.endpoint = messageJson.endpoint;
		message.action = messageJson.action;
		message.item_id = messageJson.item_id;
		message.created_at = messageJson.created_at;
		message.medis_type = messageJson.medis_type;
		message.medis_link = messageJson.medis_link;
		message.title = messageJson.title;

		if (messageJson.like != null) {
			message.uid = messageJson.like.uid;
			message.avatar = messageJson.like.avatar;
			message.nickname = messageJson.like.nickname;
		}
		return message;

	}

	// 是评论类型的
	public static QiyuMessage Comment2QiyuMessage(
			CommentMessage4Json messageJson) {
		QiyuMessage message = null;

		if (messageJson == null) {
			return message;
		}

		// The sender and text are left unset when the comment block is missing.
		message = new QiyuMessage();
		message.version = messageJson.version;
		message.endpoint = messageJson.endpoint;
		message.action = messageJson.action;
		message.item_id = messageJson.item_id;
		message.created_at = messageJson.created_at;
		message.medis_type = messageJson.medis_type;
		message.medis_link = messageJson.medis_link;
		message.title = messageJson.title;
		// The comment block also supplies comment_id and ref_id, which only this converter fills,
		// and the comment's text as content.
		if (messageJson.comment != null) {
			message.uid = messageJson.comment.uid;
			message.avatar = messageJson.comment.avatar;
			message.nickname = messageJson.comment.nickname;
			message.comment_id = messageJson.comment.id;
			message.ref_id = messageJson.comment.ref_id;
			message.content = messageJson.comment.comment;
		}

		return message;

	}

	// 是Join类型的
	public static QiyuMessage Join2QiyuMessage(JoinMessage4Json messageJson) {
		QiyuMessage message = null;

		if (messageJson == null) {
			return message;
		}

		// The join converter takes its sender from the entrant block and, like the like converter,
		// sets no content.
		message = new QiyuMessage();

		message.version = messageJson.version;
		message.endpoint = messageJson.endpoint;
		message.action = messageJson.action;
		message.item_id = messageJson.item_id;
		message.created_at = messageJson.created_at;
		message.medis_type = messageJson.medis_type;
		message.medis_link = messageJson.medis_link;
		message.title = messageJson.title;

		if (messageJson.entrant != null) {
			message.uid = messageJson.entrant.uid;
			message.avatar = messageJson.entrant.avatar;
			message.nickname = messageJson.entrant.nickname;
		}
		return message;

	}

	// 是官方给出类型的
	public static QiyuMessage Qiyu2QiyuMessage(QiyuMessage4Json messageJson) {
		QiyuMessage message = null;

		if (messageJson == null) {
			return message;
		}

		// Official messages read content from the top level, not from a nested block.
		message = new QiyuMessage();
		message.version = messageJson.version;
		message.endpoint = messageJson.endpoint;
		message.action = messageJson.action;
		message.item_id = messageJson.item_id;
		message.created_at = messageJson.created_at;
		message.medis_type = messageJson.medis_type;
		message.medis_link = messageJson.medis_link;
		message.title = messageJson.title;
		// Official messages carry no sender. Only this converter copies behavior and
		// behavior_link.
		message.content = messageJson.content;
		message.behavior = messageJson.behavior;
		message.behavior_link = messageJson.behavior_link;

		return message;

	}
	
	
	public static MessageNotice Message2Notice(QiyuMessage mssageDB){
		MessageNotice messageNotice = null;

		if (mssageDB == null) {
			return messageNotice;
		}
		
		messageNotice = new MessageNotice();
		// The notice icon is the message's medis_link, and content starts as the message's content
		// before the branches below adjust it.
		messageNotice.icon = mssageDB.medis_link;
		messageNotice.create_time = mssageDB.created_at;
		
		messageNotice.content = mssageDB.content;
		LogUtils.i("*****************mssageDB"+messageNotice.content);
		
		messageNotice.item_id = mssageDB.item_id;

		// 按消息来源区分类型
		if ("system".equals(mssageDB.endpoint)) {
			messageNotice.type = "system";
			messageNotice.title = "系统消息";
			
		} else if ("activity".equals(mssageDB.endpoint)||"travel".equals(mssageDB.endpoint)) {
			
			String action = mssageDB.action;
			// Comment and entrant actions share the dynamic type and title.
			if ("comment".equals(action)) {
				messageNotice.type = "dynamic";
				messageNotice.title = "动态通知";
			} else if ("entrant".equals(action)) {
				messageNotice.type = "dynamic";
				messageNotice.title = "动态通知";
				
			} else if ("like".equals(action)) {
				messageNotice.type = "like";
				messageNotice.title = "有人赞了你";
				// Like notices drop the content, so only the title describes them.
				messageNotice.content = null;
			}
			
		}else if("chart".equals(mssageDB.endpoint)){
			messageNotice.type = "chart";
			messageNotice.title = mssageDB.title;
			messageNotice.content =  messageNotice.content;
			
			 LogUtils.i("*****************messageNotice"+messageNotice.content);
		}
		
		
		
		return messageNotice;
		
	}
	
	

}
