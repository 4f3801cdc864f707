/*
 * Stand-in for Universal Image Loader's DisplayImageOptions (com.nostra13.universalimageloader):
 * placeholder images, cache switches and the displayer, as the app's builders set them.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Holds the loading, empty-URI and failure placeholders, the two cache switches and a displayer
 * that must be a RoundedBitmapDisplayer; Universal Image Loader's Builder takes any
 * BitmapDisplayer and has many more options.
 */
public final class DisplayImageOptions {

	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;
	final RoundedBitmapDisplayer displayer;

	private DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
		displayer = builder.displayer;
	}

	void show(Bitmap bitmap, ImageView imageView) {
		if (displayer != null) {
			displayer.display(bitmap, imageView);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public static class Builder {
		private int imageResOnLoading;
		private int imageResForEmptyUri;
		private int imageResOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisk;
		private RoundedBitmapDisplayer displayer;

		public Builder showImageOnLoading(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		public Builder displayer(RoundedBitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
