package com.jakewharton.disklrucache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * The app's helpers around DiskLruCache (kept in the library's package). Keys may be URLs or any
 * text: they are stored under their MD5 hex, which fits the cache's key form [a-z0-9_-]{1,64}.
 */
public class DiskLruUtil {

	private static final String TAG = "DiskLruUtil";

	/** The folder for a cache: under the external cache directory when mounted, else the internal one. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/** The cached entry for key, or null when it is not cached. */
	public static InputStream readCache(String key, DiskLruCache cache) {
		if (cache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = cache.get(hashKey(key));
			return snapshot != null ? snapshot.getInputStream(0) : null;
		} catch (IOException e) {
			Log.w(TAG, "read " + key + ": " + e);
			return null;
		}
	}

	/** Downloads url and stores it under key; on failure nothing is stored. */
	public static void cacheFile(String key, String url, DiskLruCache cache) {
		if (cache == null) {
			return;
		}
		DiskLruCache.Editor editor = null;
		HttpURLConnection conn = null;
		try {
			editor = cache.edit(hashKey(key));
			if (editor == null) {
				return;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = editor.newOutputStream(0);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			editor.commit();
			editor = null;
			cache.flush();
		} catch (IOException e) {
			Log.w(TAG, "download " + url + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException e) {
					Log.w(TAG, "abort " + key + ": " + e);
				}
			}
		}
	}

	private static String hashKey(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
