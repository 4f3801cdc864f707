/*
 * Stand-in for AMap's OfflineMapManager (com.amap.api.maps.offlinemap): there are no map tiles to
 * fetch, so downloadByCityCode reports the city done (status 4) as soon as android.location.Geocoder
 * answers, and keeps it in this manager's list of downloaded cities, named by the locality the
 * geocoder finds for the city code (the code itself when it finds none).
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.geocoder.GeocodeSearch;

public class OfflineMapManager {

	private static final int SUCCESS = 4;

	private final ArrayList<OfflineMapCity> downloaded = new ArrayList<OfflineMapCity>();

	private final Context mContext;
	private final OfflineMapDownloadListener mListener;

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void downloadByCityCode(final String cityCode) {
		if (!Geocoder.isPresent()) {
			downloaded(cityCode, cityCode);
			return;
		}
		GeocodeSearch.getGeocoder(mContext).getFromLocationName(cityCode, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				String name = addresses.isEmpty() ? null : addresses.get(0).getLocality();
				downloaded(cityCode, name != null ? name : cityCode);
			}

			@Override
			public void onError(String message) {
				downloaded(cityCode, cityCode);
			}
		});
	}

	private void downloaded(String cityCode, String name) {
		synchronized (downloaded) {
			downloaded.add(new OfflineMapCity(cityCode, name));
		}
		mListener.onDownload(SUCCESS, 100, cityCode);
	}

	public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		synchronized (downloaded) {
			return new ArrayList<OfflineMapCity>(downloaded);
		}
	}

	public void stop() {
	}
}
