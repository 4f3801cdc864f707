// Stand-in for the app's backend: riding events ("activities") with entrants and comments, fleets ("team").
package cn.evritor.qiyu.stubs.backend;

import cn.evritor.qiyu.stubs.backend.BackendServer.HttpError;
import cn.evritor.qiyu.stubs.backend.BackendServer.Item;
import cn.evritor.qiyu.stubs.backend.BackendServer.Req;
import cn.evritor.qiyu.stubs.backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static cn.evritor.qiyu.stubs.backend.BackendServer.iso;
import static cn.evritor.qiyu.stubs.backend.BackendServer.isEmpty;
import static cn.evritor.qiyu.stubs.backend.BackendServer.parseTime;
import static cn.evritor.qiyu.stubs.backend.BackendServer.str;

class EventApi {
	private final BackendServer s;

	EventApi(BackendServer s) {
		this.s = s;
	}

	JsonElement handle(Req r) {
		if (r.is("GET", "activities"))
			return activities(r);
		if (r.is("POST", "activities")) {
			User me = r.me();
			Item a = s.newItem(s.mActivities, me, r.body());
			a.members.put(me.id, a.created);
			return activityJson(a, me);
		}
		if (r.is("GET", "activities", "*")) {
			User me = r.me();
			return activityJson(s.find(s.mActivities, r.arg(0)), me);
		}
		if (r.is("DELETE", "activities", "*")) {
			User me = r.me();
			Item a = s.mine(s.mActivities, r.arg(0), me);
			s.mActivities.remove(a);
			return activityJson(a, me);
		}
		if (r.is("POST", "activities", "*", "entrants")) {
			User me = r.me();
			Item a = s.find(s.mActivities, r.arg(0));
			if (a.members.putIfAbsent(me.id, BackendServer.now()) == null)
				s.push(a, "activity", "entrant", me, "参加了你的活动", new JsonObject());
			return activityJson(a, me);
		}
		if (r.is("GET", "activities", "*", "entrants")) {
			r.me();
			JsonArray l = new JsonArray();
			for (Map.Entry<String, Long> e : s.find(s.mActivities, r.arg(0)).members.entrySet())
				l.add(entrantJson(e));
			return l;
		}
		if (r.is("DELETE", "activities", "*", "entrants", "*"))
			return quit(r);
		JsonElement comments = s.comments(r, "activities", (id, me) -> s.find(s.mActivities, id), this::activityJson);
		if (comments != null)
			return comments;
		if (r.is("POST", "team"))
			return addFleet(r);
		if (r.is("GET", "team")) {
			r.me();
			return s.page(s.mFleets, r, f -> f);
		}
		return null;
	}

	/** Funciton: what was sent, plus id, owner, created_at, is_entrant, entrants {total, top}, comments {total, top}. */
	private JsonObject activityJson(Item a, User viewer) {
		JsonObject o = s.itemJson(a);
		o.addProperty("is_entrant", String.valueOf(a.members.containsKey(viewer.id)));
		JsonObject entrants = new JsonObject();
		entrants.addProperty("total", String.valueOf(a.members.size()));
		JsonArray top = new JsonArray();
		for (Map.Entry<String, Long> e : a.members.entrySet())
			if (top.size() < 10)
				top.add(entrantJson(e));
		entrants.add("top", top);
		o.add("entrants", entrants);
		o.add("comments", s.commentsJson(a));
		return o;
	}

	private JsonObject entrantJson(Map.Entry<String, Long> e) {
		JsonObject o = new JsonObject();
		o.addProperty("id", e.getKey());
		o.add("entrant", s.owner(e.getKey()));
		o.addProperty("joined_at", iso(e.getValue()));
		return o;
	}

	/**
	 * status mine (started or joined), planning (not begun), underway (begun, not ended) or none;
	 * city; offset, limit. Latest start first.
	 */
	private JsonArray activities(Req r) {
		User me = r.me();
		String status = r.q("status"), city = r.q("city");
		long now = BackendServer.now();
		List<Item> l = new ArrayList<Item>();
		for (Item a : s.mActivities) {
			long start = parseTime(str(a.data, "date_s")), end = parseTime(str(a.data, "date_e"));
			boolean ok = "mine".equals(status) ? a.members.containsKey(me.id) || a.owner.equals(me.id)
					: "planning".equals(status) ? start > now
					: "underway".equals(status) ? start <= now && (end < 0 || now <= end) : true;
			if (ok && (city == null || city.equals(str(a.data, "city"))))
				l.add(a);
		}
		l.sort(Comparator.comparingLong(a -> -parseTime(str(a.data, "date_s"))));
		return s.page(l, r, a -> activityJson(a, me));
	}

	/** An entrant leaves, or the owner takes an entrant off. */
	private JsonObject quit(Req r) {
		User me = r.me();
		Item a = s.find(s.mActivities, r.arg(0));
		String uid = r.arg(1);
		if (!uid.equals(me.id) && !a.owner.equals(me.id))
			throw new HttpError(403, "not allowed");
		if (a.members.remove(uid) == null)
			throw new HttpError(404, "not an entrant: " + uid);
		return activityJson(a, me);
	}

	/** FleetInfo {logo, position, name, description, location}, kept as sent; 403 when the name is taken. */
	private JsonObject addFleet(Req r) {
		r.me();
		JsonObject b = r.body();
		String name = str(b, "name");
		if (isEmpty(name))
			throw new HttpError(422, "name is required");
		for (JsonObject f : s.mFleets)
			if (name.equals(str(f, "name")))
				throw new HttpError(403, "fleet name taken");
		s.mFleets.add(b);
		return b;
	}
}
