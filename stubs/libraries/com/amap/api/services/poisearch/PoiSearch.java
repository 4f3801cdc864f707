/*
 * Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch): looks the query's keyword up
 * with android.location.Geocoder and answers on the main looper with the places found (code 0,
 * or 27 when the geocoder fails).
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

public class PoiSearch {

	private final Context mContext;
	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		final String keyword;
		int pageSize = 20;

		/**
		 * Category and city are dropped, so results are not narrowed by them as in AMap's search.
		 */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		/**
		 * Ignored: every search here returns up to pageSize places from the start, with no paging.
		 */
		public void setPageNum(int num) {
		}
	}

	public PoiSearch(Context context, Query query) {
		mContext = context.getApplicationContext();
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		final Handler handler = new Handler(Looper.getMainLooper());
		final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		if (!Geocoder.isPresent()) {
			answer(handler, pois, 0);
			return;
		}
		GeocodeSearch.getGeocoder(mContext).getFromLocationName(mQuery.keyword, mQuery.pageSize,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> found) {
						for (Address address : found) {
							if (address.hasLatitude() && address.hasLongitude()) {
								pois.add(new PoiItem(new LatLonPoint(address.getLatitude(), address.getLongitude())));
							}
						}
						answer(handler, pois, 0);
					}

					@Override
					public void onError(String message) {
						answer(handler, pois, 27);
					}
				});
	}

	private void answer(Handler handler, final ArrayList<PoiItem> pois, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPoiSearched(new PoiResult(mQuery, pois), rCode);
				}
			}
		});
	}
}
