/*
 * Stand-in for AMap's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding handed on
 * to android.location.Geocoder. getFromLocation blocks; getFromLocationAsyn answers on the main
 * looper (code 0, or 27 when the geocoder fails). getGeocoder hands out the one Geocoder the AMap
 * stand-ins share, so a test can feed it addresses.
 */
package com.amap.api.services.geocoder;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	private static Context sContext;
	private static Geocoder sGeocoder;

	private final Context mContext;
	private OnGeocodeSearchListener mListener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (sGeocoder == null || sContext != app) {
			sContext = app;
			sGeocoder = new Geocoder(app);
		}
		return sGeocoder;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	/**
	 * Only the query's point is read; the search radius and coordinate type that AMap's search
	 * applies play no part here.
	 */
	public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
		if (!Geocoder.isPresent()) {
			throw new AMapException("no geocoder");
		}
		try {
			return toAddress(getGeocoder(mContext).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1));
		} catch (IOException e) {
			throw new AMapException(e.toString());
		}
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final Handler handler = new Handler(Looper.getMainLooper());
		if (!Geocoder.isPresent()) {
			answer(handler, null, 27);
			return;
		}
		getGeocoder(mContext).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						answer(handler, toAddress(addresses), 0);
					}

					@Override
					public void onError(String message) {
						answer(handler, null, 27);
					}
				});
	}

	private void answer(Handler handler, RegeocodeAddress address, final int rCode) {
		final RegeocodeResult result = new RegeocodeResult(address);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRegeocodeSearched(result, rCode);
				}
			}
		});
	}

	/** The first address found, or one with null fields when none was. */
	private static RegeocodeAddress toAddress(List<Address> addresses) {
		RegeocodeAddress result = new RegeocodeAddress();
		if (addresses == null || addresses.isEmpty()) {
			return result;
		}
		Address address = addresses.get(0);
		result.province = address.getAdminArea();
		result.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			text.append(address.getAddressLine(i));
		}
		if (text.length() == 0) {
			text.append(nonNull(result.province)).append(nonNull(result.city)).append(nonNull(address.getSubLocality()))
					.append(nonNull(address.getThoroughfare())).append(nonNull(address.getSubThoroughfare()));
		}
		result.formatAddress = text.length() > 0 ? text.toString() : null;
		return result;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}
}
