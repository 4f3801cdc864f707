/*
 * Stand-in for AMap's LocationManagerProxy (com.amap.api.location): hands requests on to
 * Android's LocationManager. Every request listens to the GPS provider on the main looper and
 * passes each fix on as an AMapLocation; fixes asked for through the "lbs" provider also get
 * their province and city from android.location.Geocoder. A negative minTime asks for one fix.
 */
package com.amap.api.location;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * Hands AMap location requests to Android's LocationManager on the GPS provider, whatever provider
 * is named, and looks up province and city through Geocoder for "lbs" requests. Unlike AMap, no
 * network positioning takes place.
 */
public class LocationManagerProxy {

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * The body is empty here, so this switch changes nothing.
	 */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		request(provider, minTime, minDistance, listener);
	}

	private void request(final String provider, final long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (minTime < 0) {
					removeUpdates(listener);
				}
				AMapLocation aLocation = new AMapLocation(location);
				if (LocationProviderProxy.AMapNetwork.equals(provider)) {
					fillAddress(aLocation);
				}
				listener.onLocationChanged(aLocation);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		synchronized (mListeners) {
			mListeners.put(listener, forward);
		}
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(minTime, 0), minDistance, forward,
				Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward;
		synchronized (mListeners) {
			forward = mListeners.remove(listener);
		}
		if (forward != null) {
			mLocationManager.removeUpdates(forward);
		}
	}

	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> addresses = GeocodeSearch.getGeocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				location.setProvince(address.getAdminArea());
				location.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
				location.setCityCode(address.getPostalCode());
			}
		} catch (IOException e) {
			Log.w("LocationManagerProxy", "no address for the fix: " + e);
		}
	}
}
