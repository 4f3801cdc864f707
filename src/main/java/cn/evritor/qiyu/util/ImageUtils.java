package cn.evritor.qiyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

	/** The bitmap scaled to width x height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** A copy with corners rounded by radius px; a radius of half the side gives a circle. */
	public static Bitmap roundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The middle of the bitmap, cropped and scaled to width x height. */
	public static Bitmap getImageThumbnail2(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/** A new file name for a picture, "IMG_yyyyMMdd_HHmmss_SSS.jpg". */
	public static String getPhotoName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	/**
	 * Writes the bitmap to path (PNG for a ".png" name, JPEG otherwise) at the given quality,
	 * making its folder if needed.
	 */
	public static void saveImageToSD(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(format, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Saves the bitmap at path, scaled down to at most maxWidth wide, and returns the path.
	 */
	public static String createImageThumbnail(Context context, Bitmap bitmap, String path, int maxWidth, int quality)
			throws IOException {
		if (bitmap.getWidth() > maxWidth) {
			bitmap = zoomBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth());
		}
		saveImageToSD(path, bitmap, quality);
		return path;
	}
}
