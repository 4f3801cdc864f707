// Stand-in for the IM service: keeps the texts sent between users. Texts sent from the app go to
// other devices (they stay here for their reader); texts other users send to this device's user are
// pushed to the app as "chart" messages.
package cn.evritor.qiyu.stubs.im;

import android.content.Context;

import cn.evritor.qiyu.stubs.push.PushServer;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class ImServer implements ImClient.Service {

	private final List<ImClient.ImMessage> mMessages = new ArrayList<ImClient.ImMessage>();
	private final Context mContext;

	private ImServer(Context context) {
		mContext = context;
	}

	/** Starts the service and connects the app's IM client to it. */
	public static ImServer start(Context context) {
		ImServer server = new ImServer(context);
		ImClient.connect(server);
		return server;
	}

	@Override
	public synchronized void send(String from, String nickname, String avatar, String to, String text) {
		mMessages.add(new ImClient.ImMessage(from, to, text));
	}

	/** Another user's text to the app's user: kept, and pushed to the app. */
	public void sendToApp(String from, String nickname, String avatar, String to, String text) {
		send(from, nickname, avatar, to, text);
		JsonObject push = new JsonObject();
		push.addProperty("endpoint", "chart");
		push.addProperty("item_id", from);
		push.addProperty("title", nickname);
		push.addProperty("content", text);
		push.addProperty("medis_link", avatar);
		push.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		PushServer.push(mContext, push.toString());
	}

	@Override
	public synchronized List<ImClient.ImMessage> conversation(String user, String contact) {
		List<ImClient.ImMessage> l = new ArrayList<ImClient.ImMessage>();
		for (ImClient.ImMessage m : mMessages) {
			if ((m.from.equals(user) && m.to.equals(contact)) || (m.from.equals(contact) && m.to.equals(user))) {
				l.add(m);
			}
		}
		return l;
	}
}
