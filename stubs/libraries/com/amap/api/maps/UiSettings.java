/*
 * Stand-in for AMap's UiSettings (com.amap.api.maps): which gestures the map answers. Only
 * scrolling is drawn on by the stand-in; the other switches are accepted and ignored.
 */
package com.amap.api.maps;

public final class UiSettings {

	boolean scrollGesturesEnabled = true;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
