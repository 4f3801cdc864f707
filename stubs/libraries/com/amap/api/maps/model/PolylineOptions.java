/*
 * Stand-in for AMap's PolylineOptions (com.amap.api.maps.model): points, colour and width of a
 * line to add; texture and dotted settings are accepted and ignored.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Color;

public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int color = Color.BLACK;
	float width = 10f;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions setUseTexture(boolean useTexture) {
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		return this;
	}
}
