/*
 * Stand-in for AMap's Inputtips (com.amap.api.services.help): suggestions for typed text, the
 * names android.location.Geocoder finds for it, answered on the main looper (code 0, or 27 when
 * the geocoder fails).
 */
package com.amap.api.services.help;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeSearch;

public class Inputtips {

	private final Context mContext;
	private final InputtipsListener mListener;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	public Inputtips(Context context, InputtipsListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	/**
	 * The city argument is ignored, so tips are not limited to that city as they are in AMap's
	 * Inputtips.
	 */
	public void requestInputtips(final String keyword, String city) throws AMapException {
		final Handler handler = new Handler(Looper.getMainLooper());
		final List<Tip> tips = new ArrayList<Tip>();
		if (keyword == null || keyword.length() == 0 || !Geocoder.isPresent()) {
			answer(handler, tips, 0);
			return;
		}
		GeocodeSearch.getGeocoder(mContext).getFromLocationName(keyword, 10, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> found) {
				for (Address address : found) {
					String name = address.getFeatureName();
					if (name != null) {
						tips.add(new Tip(name));
					}
				}
				answer(handler, tips, 0);
			}

			@Override
			public void onError(String message) {
				answer(handler, tips, 27);
			}
		});
	}

	private void answer(Handler handler, final List<Tip> tips, final int rCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetInputtips(tips, rCode);
			}
		});
	}
}
