/*
 * Stand-in for AMap's AMap (com.amap.api.maps): the controller of a MapView. It keeps the
 * markers, polylines, camera and my-location dot that MapView draws, calls the location source's
 * activate/deactivate as the my-location layer is switched on and off, answers the listeners the
 * app sets, and hands a screenshot of the view as a Bitmap. The camera maps degrees to pixels
 * linearly, with 256 * 2^zoom pixels for 360 degrees.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Keeps the markers, polylines, camera and my-location state that MapView draws, and routes taps,
 * drags and location fixes to the listeners set on it. Unlike the AMap SDK, it projects degrees to
 * pixels linearly rather than by Web Mercator.
 */
public final class AMap implements Marker.Owner, Polyline.Owner {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int LOCATION_TYPE_LOCATE = 1;

	/** Fallback size of a view not laid out yet, for the camera maths and the screenshot. */
	private static final int DEFAULT_SIZE = 512;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	final UiSettings uiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	OnMapTouchListener onMapTouchListener;
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mLocationActive;
	private int mMyLocationType = LOCATION_TYPE_LOCATE;
	Location myLocation;
	MyLocationStyle myLocationStyle;

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Ignored here, so every map type draws the same, whereas AMap switches to other tiles such as
	 * satellite.
	 */
	public void setMapType(int type) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		mView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		mView.invalidate();
		return polyline;
	}

	/** Removes every marker and polyline; the my-location dot stays. */
	public void clear() {
		markers.clear();
		polylines.clear();
		mView.invalidate();
	}

	@Override
	public void onMarkerChanged(Marker marker, boolean removed) {
		if (removed) {
			markers.remove(marker);
		}
		mView.invalidate();
	}

	@Override
	public void onPolylineChanged(Polyline polyline, boolean removed) {
		if (removed) {
			polylines.remove(polyline);
		}
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/**
	 * No animation takes place: the camera jumps at once, unlike AMap, which moves it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		apply(update);
	}

	/**
	 * durationMs is ignored, and onFinish is posted to the main looper after the jump. onCancel is
	 * never called here.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		apply(update);
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	private void apply(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : mCamera.target;
		float zoom = Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom;
		if (update.bounds != null) {
			target = new LatLng((update.bounds.southwest.latitude + update.bounds.northeast.latitude) / 2,
					(update.bounds.southwest.longitude + update.bounds.northeast.longitude) / 2);
			double span = Math.max(update.bounds.northeast.latitude - update.bounds.southwest.latitude,
					update.bounds.northeast.longitude - update.bounds.southwest.longitude);
			int room = Math.max(Math.min(width(), height()) - 2 * update.padding, 1);
			zoom = span > 0 ? (float) Math.min(20, Math.log(room * 360.0 / 256.0 / span) / Math.log(2)) : 18;
		}
		mCamera = new CameraPosition(target, zoom);
		mView.invalidate();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
			mOnCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, mCamera.zoom) / 360.0;
	}

	private int width() {
		return mView.getWidth() > 0 ? mView.getWidth() : DEFAULT_SIZE;
	}

	private int height() {
		return mView.getHeight() > 0 ? mView.getHeight() : DEFAULT_SIZE;
	}

	PointF toScreen(LatLng point) {
		double k = pixelsPerDegree();
		return new PointF((float) (width() / 2.0 + (point.longitude - mCamera.target.longitude) * k),
				(float) (height() / 2.0 - (point.latitude - mCamera.target.latitude) * k));
	}

	LatLng fromScreen(float x, float y) {
		double k = pixelsPerDegree();
		return new LatLng(mCamera.target.latitude - (y - height() / 2.0) / k,
				mCamera.target.longitude + (x - width() / 2.0) / k);
	}

	/** Drags the camera by a number of pixels. */
	void panBy(float dx, float dy) {
		double k = pixelsPerDegree();
		mCamera = new CameraPosition(new LatLng(mCamera.target.latitude - dy / k, mCamera.target.longitude + dx / k),
				mCamera.zoom);
		mView.invalidate();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	void cameraSettled() {
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	/** A tap: the topmost marker within reach gets it, otherwise the map. */
	void tap(float x, float y) {
		float reach = 24 * mView.getResources().getDisplayMetrics().density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getPosition() == null) {
				continue;
			}
			PointF p = toScreen(marker.getPosition());
			if (Math.abs(p.x - x) <= reach && y <= p.y + reach / 2 && y >= p.y - 2 * reach) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	/** A long press on the map. */
	void longPress(float x, float y) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(fromScreen(x, y));
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	/**
	 * Ignored here, so clicks on info windows never reach the app, unlike AMap.
	 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	/**
	 * Ignored here, whereas AMap would use the adapter's views for info windows.
	 */
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		mView.invalidate();
	}

	public void setMyLocationType(int type) {
		mMyLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		deactivateLocation();
		mLocationSource = source;
		activateLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			activateLocation();
		} else {
			deactivateLocation();
			myLocation = null;
			mView.invalidate();
		}
	}

	void activateLocation() {
		if (mMyLocationEnabled && mLocationSource != null && !mLocationActive) {
			mLocationActive = true;
			mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					boolean first = myLocation == null;
					myLocation = location;
					if (location != null && (first || mMyLocationType != LOCATION_TYPE_LOCATE)) {
						apply(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
					} else {
						mView.invalidate();
					}
				}
			});
		}
	}

	void deactivateLocation() {
		if (mLocationActive) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
	}

	/** Draws the view into a bitmap and hands it to the listener on the main looper. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
				mView.draw(new Canvas(bitmap));
				listener.onMapScreenShot(bitmap);
			}
		});
	}
}
