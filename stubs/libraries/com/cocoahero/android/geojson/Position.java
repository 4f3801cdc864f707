/*
 * Stand-in for geojson's Position (com.cocoahero.android.geojson, the served 1.0.1 jar): that one
 * keeps longitude, latitude and altitude only, while the app writes each track point with its time
 * as a fourth value ([longitude, latitude, altitude, time]) and reads it back from there. Built into
 * target/classes, it comes before the jar on the class path, so the jar's LineString, PositionList
 * and Point use it; only the members that they and the app call are here.
 */
package com.cocoahero.android.geojson;

import org.json.JSONArray;
import org.json.JSONException;

public class Position {

	/** longitude, latitude, altitude and, for a track point, time */
	private final double[] mStorage;

	/** As read from a file: the time too when the entry has one. */
	public Position(JSONArray array) {
		mStorage = new double[array.length() > 3 ? 4 : 3];
		for (int i = 0; i < mStorage.length; i++) {
			mStorage[i] = array.optDouble(i, 0);
		}
	}

	public Position(double latitude, double longitude) {
		mStorage = new double[] { longitude, latitude, 0 };
	}

	/** A track point; time in seconds. */
	public Position(double latitude, double longitude, double altitude, double time) {
		mStorage = new double[] { longitude, latitude, altitude, time };
	}

	public JSONArray toJSON() throws JSONException {
		JSONArray array = new JSONArray();
		for (double value : mStorage) {
			array.put(value);
		}
		return array;
	}
}
