/*
 * Stand-in for AMap's AMapLocationListener (com.amap.api.location): an Android LocationListener
 * that is also told each fix as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
