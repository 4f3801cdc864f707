/*
 * Stand-in for AMap's OfflineMapManager (com.amap.api.maps.offlinemap): there are no map tiles to
 * fetch, so downloadByCityCode reports the city done (status 4) at once and keeps it in this
 * manager's list of downloaded cities.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

import android.content.Context;

public class OfflineMapManager {

	private static final int SUCCESS = 4;

	private final ArrayList<OfflineMapCity> downloaded = new ArrayList<OfflineMapCity>();

	private final OfflineMapDownloadListener mListener;

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		mListener = listener;
	}

	public void downloadByCityCode(String cityCode) {
		synchronized (downloaded) {
			downloaded.add(new OfflineMapCity(cityCode));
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
