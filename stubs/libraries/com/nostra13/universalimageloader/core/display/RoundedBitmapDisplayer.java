/*
 * Stand-in for Universal Image Loader's RoundedBitmapDisplayer
 * (com.nostra13.universalimageloader): shows the bitmap with its corners rounded by the given
 * radius in pixels.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

public class RoundedBitmapDisplayer {

	private final int cornerRadius;

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		cornerRadius = cornerRadiusPixels;
	}

	public void display(Bitmap bitmap, ImageView imageView) {
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerRadius,
				cornerRadius, paint);
		imageView.setImageBitmap(rounded);
	}
}
