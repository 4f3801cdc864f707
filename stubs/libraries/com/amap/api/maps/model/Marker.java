/*
 * Stand-in for AMap's Marker (com.amap.api.maps.model): a marker on the map; its info window is
 * its title drawn above it.
 */
package com.amap.api.maps.model;

public final class Marker {

	/** The map the marker sits on; told when the marker changes or goes away. */
	public interface Owner {
		void onMarkerChanged(Marker marker, boolean removed);
	}

	private final Owner owner;
	private LatLng position;
	private final String title;
	private final BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private boolean infoWindowShown;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		position = options.position;
		title = options.title;
		icon = options.icon;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.onMarkerChanged(this, false);
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.onMarkerChanged(this, false);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		owner.onMarkerChanged(this, true);
	}

	public void destroy() {
		remove();
	}
}
