// Stand-in for the app's backend: travels with comments, likes and reports, route books, rankings.
package cn.evritor.qiyu.stubs.backend;

import cn.evritor.qiyu.stubs.backend.BackendServer.HttpError;
import cn.evritor.qiyu.stubs.backend.BackendServer.Item;
import cn.evritor.qiyu.stubs.backend.BackendServer.Req;
import cn.evritor.qiyu.stubs.backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static cn.evritor.qiyu.stubs.backend.BackendServer.iso;
import static cn.evritor.qiyu.stubs.backend.BackendServer.num;
import static cn.evritor.qiyu.stubs.backend.BackendServer.obj;
import static cn.evritor.qiyu.stubs.backend.BackendServer.str;

class TravelApi {
	private final BackendServer s;

	TravelApi(BackendServer s) {
		this.s = s;
	}

	JsonElement handle(Req r) {
		if (r.is("GET", "travels"))
			return travels(r);
		if (r.is("POST", "travels"))
			return addTravel(r);
		if (r.is("DELETE", "travels", "*")) {
			s.mTravels.remove(s.mine(s.mTravels, r.arg(0), r.me()));
			return new JsonObject();
		}
		if (r.is("GET", "travels", "like", "*"))
			return like(r);
		if (r.is("POST", "travels", "report", "*"))
			return report(r);
		JsonElement comments = s.comments(r, "travels", this::seen, this::travelJson);
		if (comments != null)
			return comments;
		if (r.is("GET", "route_book"))
			return books(r);
		if (r.is("POST", "route_book")) {
			User me = r.me();
			return bookJson(s.newItem(s.mBooks, me, r.body()));
		}
		if (r.is("PATCH", "route_book", "*"))
			return renameBook(r);
		if (r.is("DELETE", "route_book", "*")) {
			s.mBooks.remove(s.mine(s.mBooks, r.arg(0), r.me()));
			return new JsonObject();
		}
		if (r.is("POST", "route_book", "copy", "*")) {
			User me = r.me();
			return bookJson(s.newItem(s.mBooks, me, s.find(s.mBooks, r.arg(0)).data.deepCopy()));
		}
		if (r.is("GET", "rank_new")) {
			r.me();
			return s.page(rank(r), r, e -> e);
		}
		if (r.is("GET", "rank_new", "*")) {
			r.me();
			List<JsonObject> l = rank(r);
			for (JsonObject e : l)
				if (r.arg(0).equals(str(e, "id"))) {
					// the header shows rank_num as it comes: the place, from 1
					e.addProperty("rank_num", String.valueOf(l.indexOf(e) + 1));
					return e;
				}
		}
		return null;
	}

	/** Travel4Json: what was sent, plus id, owner, created_at, comments, like; route.coordinates never null. */
	JsonObject travelJson(Item t, User viewer) {
		JsonObject o = s.itemJson(t);
		o.addProperty("user_id", t.owner);
		JsonObject route = obj(o, "route");
		if (!(route.get("coordinates") instanceof JsonArray))
			route.add("coordinates", new JsonArray());
		o.add("comments", s.commentsJson(t));
		JsonObject like = new JsonObject();
		like.addProperty("count", t.members.size());
		JsonArray likers = new JsonArray();
		for (String uid : t.members.keySet())
			likers.add(s.owner(uid));
		like.add("liker", likers);
		o.add("like", like);
		return o;
	}

	/**
	 * TravelParameters: owner_uid, city (route.city), date (a cursor on date_s, or on created_at when
	 * flagSortord is new/hot), offset, limit. Only travels the caller may see.
	 */
	private JsonArray travels(Req r) {
		User me = r.me();
		String owner = r.q("owner_uid"), city = r.q("city"), sort = r.q("flagSortord");
		List<Item> l = new ArrayList<Item>();
		for (Item t : s.mTravels) {
			long at = sort != null ? t.created : BackendServer.rideStart(t);
			if ((owner == null || owner.equals(t.owner)) && s.visible(t, me) && BackendServer.before(at, r.q("date"))
					&& (city == null || city.equals(str(obj(t.data, "route"), "city"))))
				l.add(t);
		}
		Comparator<Item> newest = Comparator.comparingLong(t -> -t.created);
		if ("hot".equals(sort))
			l.sort(Comparator.<Item>comparingInt(t -> -t.members.size()).thenComparingInt(t -> -t.comments.size()).thenComparing(newest));
		else if (sort != null)
			l.sort(newest);
		else
			l.sort(Comparator.comparingLong(t -> -BackendServer.rideStart(t)));
		return s.page(l, r, t -> travelJson(t, me));
	}

	/**
	 * The app sends no city: the travel takes its rider's profile city, named as the city picker
	 * names it ("杭州市" as "杭州").
	 */
	private JsonObject addTravel(Req r) {
		User me = r.me();
		JsonObject travel = r.body();
		String city = str(me.profile, "city");
		if (city != null)
			obj(travel, "route").addProperty("city", city.replaceFirst("市$", ""));
		return travelJson(s.upload(s.mTravels, me, travel), me);
	}

	/** Likes, or takes the like back. */
	private JsonObject like(Req r) {
		User me = r.me();
		Item t = seen(r.arg(0), me);
		if (t.members.remove(me.id) == null) {
			t.members.put(me.id, BackendServer.now());
			s.push(t, "travel", "like", me, "赞了你的游记", new JsonObject());
		}
		return travelJson(t, me);
	}

	/** A second report of the same travel by the same user is 405. */
	private JsonObject report(Req r) {
		User me = r.me();
		Item t = seen(r.arg(0), me);
		if (t.reports.containsKey(me.id))
			throw new HttpError(405, "already reported");
		t.reports.put(me.id, str(r.body(), "reason"));
		return new JsonObject();
	}

	private Item seen(String id, User me) {
		Item t = s.find(s.mTravels, id);
		if (!s.visible(t, me))
			throw new HttpError(404, "not found: " + id);
		return t;
	}

	/**
	 * RouteBook: what was sent, plus id, book_id (the same number, used for copying), owner, created_at,
	 * and route.id (the book's number) when the route has none.
	 */
	private JsonObject bookJson(Item b) {
		JsonObject o = s.itemJson(b);
		o.addProperty("book_id", b.id);
		JsonObject route = obj(o, "route");
		if (!route.has("id"))
			route.addProperty("id", b.id);
		return o;
	}

	/** The caller's books, newest first; created_at is the paging cursor, with offset and limit. */
	private JsonArray books(Req r) {
		User me = r.me();
		List<Item> l = new ArrayList<Item>();
		for (Item b : s.ownedBy(s.mBooks, me.id))
			if (BackendServer.before(b.created, r.q("created_at")))
				l.add(b);
		l.sort(Comparator.comparingLong(b -> -b.created));
		return s.page(l, r, this::bookJson);
	}

	private JsonObject renameBook(Req r) {
		Item b = s.mine(s.mBooks, r.arg(0), r.me());
		for (Map.Entry<String, JsonElement> e : r.body().entrySet())
			b.data.add(e.getKey(), e.getValue());
		return bookJson(b);
	}

	/** web/rank.html: the riders of rank_new, highest distance first, as a plain HTML list. */
	String rankPage(Req r) {
		StringBuilder b = new StringBuilder("<ol>");
		for (JsonObject e : rank(r))
			b.append("<li>").append(str(e.getAsJsonObject("profile"), "nickname")).append(" ")
					.append(num(e, "riding_data", "distance") / 1000).append(" km</li>");
		return b.append("</ol>").toString();
	}

	/**
	 * RankJson list over all users: distance of the period (sort_by week, month, all) from their
	 * travels, or from their sensor records for type=speedometer. rank_num counts from 0 (the list
	 * shows it plus 1).
	 */
	private List<JsonObject> rank(Req r) {
		boolean sensor = "speedometer".equals(r.q("type"));
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zone);
		LocalDate from = "week".equals(r.q("sort_by")) ? today.with(DayOfWeek.MONDAY)
				: "month".equals(r.q("sort_by")) ? today.withDayOfMonth(1) : LocalDate.of(1970, 1, 1);
		long start = from.atStartOfDay(zone).toEpochSecond();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (User u : s.mUsers.values()) {
			List<Item> rides = new ArrayList<Item>();
			for (Item it : s.ownedBy(sensor ? s.mRecords : s.mTravels, u.id))
				if (BackendServer.rideStart(it) >= start)
					rides.add(it);
			double[] t = BackendServer.totals(rides);
			JsonObject e = new JsonObject();
			e.addProperty("id", u.id);
			e.add("profile", s.profile(u));
			JsonObject riding = new JsonObject();
			riding.addProperty("distance", t[0]);
			if (t[3] > 0)
				riding.addProperty("updated_at", iso((long) t[3]));
			e.add("riding_data", riding);
			l.add(e);
		}
		l.sort(Comparator.comparingDouble(e -> -num(e, "riding_data", "distance")));
		for (int i = 0; i < l.size(); i++)
			l.get(i).addProperty("rank_num", String.valueOf(i));
		return l;
	}
}
