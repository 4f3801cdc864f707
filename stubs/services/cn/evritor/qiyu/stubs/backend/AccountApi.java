// Stand-in for the app's backend: accounts (SMS code, register, login, WeChat, token refresh), profiles, follows, devices.
package cn.evritor.qiyu.stubs.backend;

import cn.evritor.qiyu.stubs.backend.BackendServer.HttpError;
import cn.evritor.qiyu.stubs.backend.BackendServer.Item;
import cn.evritor.qiyu.stubs.backend.BackendServer.Req;
import cn.evritor.qiyu.stubs.backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cn.evritor.qiyu.stubs.backend.BackendServer.isEmpty;
import static cn.evritor.qiyu.stubs.backend.BackendServer.iso;
import static cn.evritor.qiyu.stubs.backend.BackendServer.str;

class AccountApi {
	private final BackendServer s;

	AccountApi(BackendServer s) {
		this.s = s;
	}

	JsonElement handle(Req r) {
		if (r.is("POST", "mobile", "*", "verify"))
			return s.sendCode(r.arg(0));
		if (r.is("GET", "mobile", "*", "verify")) {
			s.verifyCode(r.arg(0), r.q("code"));
			return new JsonObject();
		}
		if (r.is("POST", "register"))
			return register(r.body());
		if (r.is("POST", "phone_login"))
			return phoneLogin(r.body());
		if (r.is("PATCH", "reset_pwd", "*"))
			return resetPassword(r.arg(0), r.body());
		if (r.is("GET", "wx_login"))
			return wxLogin(r);
		if (r.is("GET", "wx_auth", "access_token"))
			return refreshToken(r);
		if (r.is("GET", "users", "*")) {
			User me = r.me();
			return usersJson(s.user(r.arg(0)), me);
		}
		if (r.is("PATCH", "users", "*"))
			return updateUser(r);
		if (r.is("GET", "coin_status"))
			return coinStatus(r.me());
		if (r.is("GET", "friends"))
			return contacts(r);
		if (r.is("GET", "friends", "*")) {
			User me = r.me();
			return friendJson(s.user(r.arg(0)), me);
		}
		if (r.is("POST", "friends", "*") || r.is("DELETE", "friends", "*"))
			return follow(r);
		if (r.is("POST", "user", "search"))
			return search(r);
		if (r.is("POST", "users", "*", "products"))
			return addDevice(r);
		if (r.is("DELETE", "users", "*", "products", "*"))
			return deleteDevice(r);
		return null;
	}

	/**
	 * RegisterParameter {tel, pwd, token, openid, unionid, wx_token}: needs the tel's code verified
	 * (422). A known phone may only be bound to the WeChat account sent, once (403).
	 */
	JsonObject register(JsonObject b) {
		String tel = str(b, "tel"), pwd = str(b, "pwd");
		if (isEmpty(tel) || isEmpty(pwd))
			throw new HttpError(422, "tel and pwd are required");
		s.requireVerified(tel);
		String[] wx = null;
		if (!isEmpty(str(b, "openid")) || !isEmpty(str(b, "unionid"))) {
			wx = s.wxIdentity(str(b, "openid"), str(b, "wx_token"));
			if (wx == null)
				throw new HttpError(403, "WeChat token not valid");
		}
		User u = s.userBy(tel, null);
		User wxUser = wx == null ? null : s.userBy(null, wx[1]);
		if ((u != null && (wx == null || (u.unionid != null && !u.unionid.equals(wx[1])))) || (wxUser != null && wxUser != u))
			throw new HttpError(403, "phone already registered or bound to another WeChat account");
		if (u == null) {
			u = new User();
			u.id = String.format("%024x", Long.parseLong(s.newId()));	// 24 hex digits, as the sensor keeps 12 bytes
			u.nbid = String.valueOf(100000 + s.mUsers.size());
			u.tel = tel;
			u.profile.addProperty("nickname", "骑友" + u.nbid);
			u.profile.addProperty("avatar", "");
			u.profile.addProperty("sex", 0);
			u.profile.addProperty("province", "");
			u.profile.addProperty("city", "");
			u.profile.addProperty("country", "");
			s.mUsers.put(u.id, u);
		}
		u.pwd = pwd;
		if (wx != null) {
			u.openid = wx[0];
			u.unionid = wx[1];
		}
		s.useCode(tel);
		return loginReply(u);
	}

	/** PhoneLoginParameter {tel, pwd, token}: 404 for an unknown phone, 403 for a wrong password. */
	private JsonObject phoneLogin(JsonObject b) {
		User u = s.userBy(str(b, "tel"), null);
		if (u == null)
			throw new HttpError(404, "unknown phone");
		if (!u.pwd.equals(str(b, "pwd")))
			throw new HttpError(403, "wrong password");
		return loginReply(u);
	}

	private JsonObject resetPassword(String tel, JsonObject b) {
		s.requireVerified(tel);
		User u = s.userBy(tel, null);
		if (u == null)
			throw new HttpError(404, "unknown phone");
		if (isEmpty(str(b, "pwd")))
			throw new HttpError(422, "pwd is required");
		u.pwd = str(b, "pwd");
		s.useCode(tel);
		return new JsonObject();
	}

	/** {id, token, user} for a bound WeChat account; {} (no "user") sends the app to binding. */
	private JsonObject wxLogin(Req r) {
		String[] wx = s.wxIdentity(r.q("openid"), r.q("wx_token"));
		if (wx == null)
			throw new HttpError(403, "WeChat token not valid");
		User u = s.userBy(null, wx[1]);
		return u == null ? new JsonObject() : loginReply(u);
	}

	/** The app's token refresh: uid with its phone, or with a WeChat token of its account. */
	private JsonObject refreshToken(Req r) {
		User u = s.mUsers.get(r.q("uid"));
		String[] wx = s.wxIdentity(r.q("openid"), r.q("wx_token"));
		if (u == null || !((u.tel != null && u.tel.equals(r.q("tel"))) || (wx != null && wx[1].equals(u.unionid))))
			throw new HttpError(403, "cannot refresh the token");
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.add("token", s.issueToken(u));
		return o;
	}

	private JsonObject loginReply(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.add("token", s.issueToken(u));
		o.add("user", usersJson(u, u));
		return o;
	}

	/** Users: id, profile, riding_data (from the travels), activities; tel_login for the user himself. */
	JsonObject usersJson(User u, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.add("profile", s.profile(u));
		double[] t = BackendServer.totals(s.ownedBy(s.mTravels, u.id));
		JsonObject riding = new JsonObject();
		riding.addProperty("distance", t[0]);
		riding.addProperty("duration", t[1]);
		riding.addProperty("calories", t[2]);
		o.add("riding_data", riding);
		int started = 0, participated = 0, commented = 0;
		for (Item a : s.mActivities) {
			if (a.owner.equals(u.id))
				started++;
			else if (a.members.containsKey(u.id))
				participated++;
			for (BackendServer.Cmt c : a.comments)
				if (c.uid.equals(u.id))
					commented++;
		}
		JsonObject activities = new JsonObject();
		activities.addProperty("started", started);
		activities.addProperty("participated", participated);
		activities.addProperty("commented", commented);
		o.add("activities", activities);
		if (u == viewer && u.tel != null) {
			JsonObject tel = new JsonObject();
			tel.addProperty("tel", u.tel);
			o.add("tel_login", tel);
		}
		return o;
	}

	/** The body is a whole Users; its profile fields are taken (invited_by among them). */
	private JsonObject updateUser(Req r) {
		User me = r.me();
		if (!me.id.equals(r.arg(0)))
			throw new HttpError(403, "not your profile");
		JsonElement sent = r.body().get("profile");
		if (sent instanceof JsonObject)
			for (Map.Entry<String, JsonElement> e : sent.getAsJsonObject().entrySet())
				me.profile.add(e.getKey(), e.getValue());
		return usersJson(me, me);
	}

	/** CoinJson's balance: one coin a whole kilometre of each travel. */
	private JsonObject coinStatus(User me) {
		int balance = 0;
		for (Item t : s.ownedBy(s.mTravels, me.id))
			balance += (int) (BackendServer.rideFigures(t)[0] / 1000);
		JsonObject o = new JsonObject();
		o.addProperty("balance", String.valueOf(balance));
		return o;
	}

	/** type "" friends (mutual), "follows", "fans" (paged by offset): Person4Json array. */
	private JsonArray contacts(Req r) {
		User me = r.me();
		String type = r.q("type");
		List<User> l = new ArrayList<User>();
		for (User u : s.mUsers.values()) {
			int rel = s.relation(me, u);
			if ("follows".equals(type) ? rel == 1 || rel == 3 : "fans".equals(type) ? rel == 2 || rel == 3 : rel == 3)
				l.add(u);
		}
		if ("fans".equals(type))
			return s.page(l, r, u -> personJson(u, me));
		JsonArray a = new JsonArray();
		for (User u : l)
			a.add(personJson(u, me));
		return a;
	}

	private JsonArray search(Req r) {
		User me = r.me();
		String key = str(r.body(), "keywords");
		JsonArray a = new JsonArray();
		for (User u : s.mUsers.values()) {
			String nick = str(u.profile, "nickname");
			if (u != me && !isEmpty(key) && ((nick != null && nick.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT)))
					|| key.equals(u.nbid) || key.equals(u.tel)))
				a.add(personJson(u, me));
		}
		return a;
	}

	private JsonObject personJson(User u, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("relation", s.relation(viewer, u));
		o.add("profile", s.profile(u));
		return o;
	}

	/** FriendJson: relation as a string, counts, riding data and the latest travel viewer may see. */
	private JsonObject friendJson(User u, User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("relation", String.valueOf(s.relation(viewer, u)));
		o.add("profile", s.profile(u));
		List<Item> travels = s.ownedBy(s.mTravels, u.id);
		Item latest = null;
		int count = 0;
		for (Item t : travels) {
			if (s.visible(t, viewer)) {
				count++;
				if (latest == null || t.created >= latest.created)
					latest = t;
			}
		}
		o.addProperty("travels_num", count);
		double[] t = BackendServer.totals(travels);
		JsonObject riding = new JsonObject();
		riding.addProperty("distance", t[0]);
		riding.addProperty("duration", (long) t[1]);
		riding.addProperty("speed_avg", t[1] > 0 ? t[0] / t[1] : 0);
		if (t[3] > 0)
			riding.addProperty("updated_at", iso((long) t[3]));
		o.add("riding_data", riding);
		int fans = 0;
		for (User f : s.mUsers.values())
			if (f.follows.contains(u.id))
				fans++;
		JsonObject friend = new JsonObject();
		friend.addProperty("fans_num", fans);
		friend.addProperty("follows_num", u.follows.size());
		o.add("friend", friend);
		if (latest != null)
			o.add("travel", s.mTravelApi.travelJson(latest, viewer));
		return o;
	}

	private JsonObject follow(Req r) {
		User me = r.me();
		User u = s.user(r.arg(0));
		if (u == me)
			throw new HttpError(403, "cannot follow oneself");
		if (r.method.equals("POST"))
			me.follows.add(u.id);
		else
			me.follows.remove(u.id);
		return friendJson(u, me);
	}

	private JsonObject addDevice(Req r) {
		User me = r.me();
		if (!me.id.equals(r.arg(0)))
			throw new HttpError(403, "not your devices");
		JsonObject d = r.body();
		me.devices.put(str(d, "mac"), d);
		return d;
	}

	private JsonObject deleteDevice(Req r) {
		User me = r.me();
		if (!me.id.equals(r.arg(0)))
			throw new HttpError(403, "not your devices");
		JsonObject d = me.devices.remove(r.arg(1));
		if (d == null)
			throw new HttpError(404, "no device " + r.arg(1));
		return d;
	}
}
