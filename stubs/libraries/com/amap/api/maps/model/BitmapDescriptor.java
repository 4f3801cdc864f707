/*
 * Stand-in for AMap's BitmapDescriptor (com.amap.api.maps.model): the image of a marker, given as
 * a bitmap, a drawable resource or a hue.
 */
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resId;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, int resId, float hue) {
		this.bitmap = bitmap;
		this.resId = resId;
		this.hue = hue;
	}

	/** The image, or null for a default marker drawn in its hue. */
	public Bitmap getBitmap(Resources resources) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(resources, resId);
		}
		return bitmap;
	}

	public float getHue() {
		return hue;
	}
}
