// Stand-in for the app's backend: speed-sensor riding records, day statistics, firmware, fault reports.
package cn.evritor.qiyu.stubs.backend;

import cn.evritor.qiyu.stubs.backend.BackendServer.HttpError;
import cn.evritor.qiyu.stubs.backend.BackendServer.Item;
import cn.evritor.qiyu.stubs.backend.BackendServer.Req;
import cn.evritor.qiyu.stubs.backend.BackendServer.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static cn.evritor.qiyu.stubs.backend.BackendServer.iso;
import static cn.evritor.qiyu.stubs.backend.BackendServer.num;
import static cn.evritor.qiyu.stubs.backend.BackendServer.parseTime;
import static cn.evritor.qiyu.stubs.backend.BackendServer.str;

class RecordApi {
	private final BackendServer s;

	RecordApi(BackendServer s) {
		this.s = s;
	}

	JsonElement handle(Req r) {
		if (r.is("POST", "riding_rcds"))
			return addRecord(r);
		if (r.is("GET", "stats", "riding_rcds"))
			return travelStats(r);
		if (r.is("GET", "speedometer", "stats"))
			return sensorStats(r);
		if (r.is("GET", "speedometer", "summary"))
			return summary(r.me());
		if (r.is("GET", "model", "*", "firmwares"))
			return firmware(r);
		if (r.is("POST", "collect_abnormal")) {
			JsonObject report = r.body();
			report.addProperty("reporter", r.me().id);
			s.mAbnormals.add(report);
			return new JsonObject();
		}
		return null;
	}

	/** History4Json of one sensor ride. */
	private JsonObject addRecord(Req r) {
		return s.upload(s.mRecords, r.me(), r.body()).data;
	}

	/** Days of the caller's travels (stat_by=day) in the tz sent, newest first, older than date, at most limit. */
	private JsonArray travelStats(Req r) {
		User me = r.me();
		ZoneId zone = zone(r.q("tz"));
		List<Day> days = new ArrayList<Day>(days(s.ownedBy(s.mTravels, me.id), zone).values());
		long date = parseTime(r.q("date"));
		List<Day> l = new ArrayList<Day>();
		for (int i = days.size() - 1; i >= 0; i--)
			if (date < 0 || days.get(i).date.atStartOfDay(zone).toEpochSecond() < date)
				l.add(days.get(i));
		return s.page(l, r, Day::json);
	}

	/**
	 * Days of the caller's sensor records uploaded after date (all without it), newest first: each
	 * day sums only those records, since the app adds them onto the day it stored before.
	 */
	private JsonArray sensorStats(Req r) {
		User me = r.me();
		long date = parseTime(r.q("date"));
		List<Item> rides = new ArrayList<Item>();
		for (Item it : s.ownedBy(s.mRecords, me.id))
			if (it.created > date)
				rides.add(it);
		List<Day> days = new ArrayList<Day>(days(rides, ZoneId.systemDefault()).values());
		JsonArray a = new JsonArray();
		for (int i = days.size() - 1; i >= 0; i--)
			a.add(days.get(i).json());
		return a;
	}

	/** EggDataSummary of the caller's sensor records. */
	private JsonObject summary(User me) {
		double[] t = BackendServer.totals(s.ownedBy(s.mRecords, me.id));
		JsonObject o = new JsonObject();
		o.addProperty("total_distance", t[0]);
		o.addProperty("total_duration", t[1]);
		o.addProperty("total_calories", t[2]);
		if (t[3] > 0)
			o.addProperty("updated_at", iso((long) t[3]));
		return o;
	}

	/** The newest firmware published for the model and device_revision; 404 when there is none. */
	private JsonObject firmware(Req r) {
		r.me();
		JsonObject best = null;
		for (JsonObject f : s.mFirmwares)
			if (str(f, "model").equals(r.arg(0)) && (int) num(f, "device_revision") == r.qInt("device_revision", 0)
					&& (best == null || version(f) > version(best)))
				best = f;
		if (best == null)
			throw new HttpError(404, "no firmware for " + r.arg(0));
		return best;
	}

	private static double version(JsonObject f) {
		return num(f, "soft_major") * 100000 + num(f, "soft_minor");
	}

	/** The phone's offset in whole hours ("8"); the server's zone without it. */
	private static ZoneId zone(String tz) {
		return tz == null ? ZoneId.systemDefault() : ZoneOffset.ofHours(Integer.parseInt(tz));
	}

	/** One TravelRecord4Json: the sums of a day. */
	private static class Day {
		LocalDate date;
		double distance, duration, calories;
		long updated;

		JsonObject json() {
			JsonObject o = new JsonObject();
			o.addProperty("distance", distance);
			o.addProperty("duration", duration);
			o.addProperty("calories", calories);
			JsonObject d = new JsonObject();
			d.addProperty("year", date.getYear());
			d.addProperty("month", date.getMonthValue());
			d.addProperty("day", date.getDayOfMonth());
			o.add("date", d);
			o.addProperty("create_time", iso(updated));
			return o;
		}
	}

	private static Map<LocalDate, Day> days(List<Item> rides, ZoneId zone) {
		Map<LocalDate, Day> days = new TreeMap<LocalDate, Day>();
		for (Item it : rides) {
			LocalDate date = Instant.ofEpochSecond(BackendServer.rideStart(it)).atZone(zone).toLocalDate();
			Day d = days.computeIfAbsent(date, k -> new Day());
			double[] f = BackendServer.rideFigures(it);
			d.date = date;
			d.distance += f[0];
			d.duration += f[1];
			d.calories += f[2];
			d.updated = Math.max(d.updated, it.created);
		}
		return days;
	}
}
