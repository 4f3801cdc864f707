/*
 * Stand-in for AMap's Polyline (com.amap.api.maps.model): a line on the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	/** The map the line sits on; told when the line changes or goes away. */
	public interface Owner {
		void onPolylineChanged(Polyline polyline, boolean removed);
	}

	private final Owner owner;
	private List<LatLng> points;
	private final int color;
	private final float width;

	public Polyline(Owner owner, PolylineOptions options) {
		this.owner = owner;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		owner.onPolylineChanged(this, false);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		owner.onPolylineChanged(this, true);
	}
}
