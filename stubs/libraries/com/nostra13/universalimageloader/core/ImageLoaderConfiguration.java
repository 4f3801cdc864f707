/*
 * Stand-in for Universal Image Loader's ImageLoaderConfiguration
 * (com.nostra13.universalimageloader): only the default form, which names the disk cache folder
 * under the application's cache directory.
 */
package com.nostra13.universalimageloader.core;

import java.io.File;

import android.content.Context;

public final class ImageLoaderConfiguration {

	final File cacheDir;

	private ImageLoaderConfiguration(Context context) {
		cacheDir = new File(context.getCacheDir(), "uil-images");
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(context);
	}
}
