// Stand-in for the IM SDK of the one-to-one chat: hands text to the IM service it is connected to and
// reads a conversation back from it.
package cn.evritor.qiyu.stubs.im;

import java.util.ArrayList;
import java.util.List;

public class ImClient {

	/** One text between two users. */
	public static class ImMessage {
		public String from;
		public String to;
		public String text;

		public ImMessage(String from, String to, String text) {
			this.from = from;
			this.to = to;
			this.text = text;
		}
	}

	/** What the IM service does for its clients; the IM service connects itself. */
	public interface Service {
		void send(String from, String nickname, String avatar, String to, String text);

		/** The texts between user and contact, oldest first. */
		List<ImMessage> conversation(String user, String contact);
	}

	private static Service sService;

	public static void connect(Service service) {
		sService = service;
	}

	/** Not connected: the text is lost. */
	public static void send(String from, String nickname, String avatar, String to, String text) {
		if (sService != null) {
			sService.send(from, nickname, avatar, to, text);
		}
	}

	public static List<ImMessage> conversation(String user, String contact) {
		return sService == null ? new ArrayList<ImMessage>() : sService.conversation(user, contact);
	}
}
