/*
 * Stand-in for AMap's MapView (com.amap.api.maps): a plain view with no map tiles. It draws the
 * AMap's polylines, markers (with their titles once the info window is shown) and my-location dot
 * around the camera centre, pans when dragged and reports taps and long presses to the map's listeners.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {

	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public AMap getMap() {
		return mMap;
	}

	/**
	 * Empty here, while AMap's MapView sets up its map in onCreate; this stub's map already exists
	 * from construction.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		mMap.activateLocation();
	}

	public void onPause() {
		mMap.deactivateLocation();
	}

	public void onDestroy() {
		mMap.deactivateLocation();
		mMap.clear();
	}

	/**
	 * Saves nothing, unlike AMap's MapView, which keeps its map state here.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(236, 232, 224));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		for (Polyline line : mMap.polylines) {
			Path path = new Path();
			for (int i = 0; i < line.getPoints().size(); i++) {
				PointF p = mMap.toScreen(line.getPoints().get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			mPaint.setColor(line.getColor());
			mPaint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (Marker marker : mMap.markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			PointF p = mMap.toScreen(marker.getPosition());
			Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getResources()) : null;
			float top = p.y;
			if (icon != null) {
				top = p.y - icon.getHeight() * marker.getAnchorV();
				canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(), top, null);
			} else {
				float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0;
				mPaint.setColor(Color.HSVToColor(new float[] { hue, 1f, 0.9f }));
				canvas.drawCircle(p.x, p.y, 12, mPaint);
				top = p.y - 12;
			}
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				mPaint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), p.x, top - 6, mPaint);
			}
		}
		if (mMap.myLocation != null) {
			PointF p = mMap.toScreen(new LatLng(mMap.myLocation.getLatitude(), mMap.myLocation.getLongitude()));
			Bitmap icon = mMap.myLocationStyle != null && mMap.myLocationStyle.getMyLocationIcon() != null
					? mMap.myLocationStyle.getMyLocationIcon().getBitmap(getResources()) : null;
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
			} else {
				mPaint.setColor(Color.BLUE);
				canvas.drawCircle(p.x, p.y, 10, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMap.onMapTouchListener != null) {
			mMap.onMapTouchListener.onTouch(event);
		}
		// Only single-pointer drags pan the camera; the pinch and double-tap zoom that AMap's
		// MapView answers have no case here.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
			}
			if (mDragging && mMap.uiSettings.scrollGesturesEnabled) {
				mMap.panBy(mLastX - event.getX(), mLastY - event.getY());
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				if (mMap.uiSettings.scrollGesturesEnabled) {
					mMap.cameraSettled();
				}
			} else if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
				mMap.longPress(event.getX(), event.getY());
			} else {
				mMap.tap(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}
}
