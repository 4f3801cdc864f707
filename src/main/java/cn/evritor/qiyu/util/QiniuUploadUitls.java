package cn.evritor.qiyu.util;

import android.os.Handler;
import android.os.Looper;

import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.pref.PrefFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads pictures and route files to the file server and builds their download URLs.
 * An upload is an HTTP POST of the raw bytes to FILE_SERVER_URL + "files/" + key (with the
 * user's access_token when there is one), made on its own thread; the listener is called on the
 * main thread with the key. The download URL of a key is FILE_SERVER_URL + "files/" + key.
 */
public class QiniuUploadUitls {

	public interface QiniuUploadUitlsListener {
		void onSucess(String key, Object obj);

		void onProgress(int progress);

		void onError(int errorCode, String msg);
	}

	private static QiniuUploadUitls sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized QiniuUploadUitls getInstance() {
		if (sInstance == null) {
			sInstance = new QiniuUploadUitls();
		}
		return sInstance;
	}

	/**
	 * Uploads the picture file at path under "image_<uid>_<time>.<extension>".
	 */
	public void uploadImage(final String path, final QiniuUploadUitlsListener listener) {
		int dot = path.lastIndexOf('.');
		String extension = dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "jpg";
		final String key = newKey("image", extension);
		new Thread() {
			@Override
			public void run() {
				byte[] data;
				try {
					data = readFile(path);
				} catch (IOException e) {
					notifyError(listener, -1, e.toString());
					return;
				}
				upload(key, data, listener);
			}
		}.start();
	}

	/**
	 * Uploads a route's GeoJSON under "route_<uid>_<time>.geojson".
	 */
	public void uploadRouteFile(final byte[] geojson, final QiniuUploadUitlsListener listener) {
		final String key = newKey("route", "geojson");
		new Thread() {
			@Override
			public void run() {
				upload(key, geojson, listener);
			}
		}.start();
	}

	/** The URL of a key on the given host: "http://host/key". */
	public static String getUrlByKey(String key, String host) {
		return "http://" + host + "/" + key;
	}

	/**
	 * The download URL of a stored file. Takes a URL from getUrlByKey (any host; its path is the
	 * key) or a bare key; a URL already on the file server, and null, are returned as they are.
	 */
	public static String getUrlByDownloadToken(String url) {
		if (url == null || url.startsWith(ServerInfo.FILE_SERVER_URL)) {
			return url;
		}
		String key = url;
		int scheme = url.indexOf("://");
		if (scheme >= 0) {
			int slash = url.indexOf('/', scheme + 3);
			key = slash < 0 ? "" : url.substring(slash + 1);
		}
		return ServerInfo.FILE_SERVER_URL + "files/" + key;
	}

	/** The download URL, asking for the picture scaled to fit width x height. */
	public static String getUrlByDownloadTokenByThumbnail(String url, int width, int height) {
		return getUrlByDownloadToken(url) + "?imageView2/1/w/" + width + "/h/" + height;
	}

	/** The download URL, asking for a width x height crop at gravity ("Center", ...). */
	public static String getUrlByDownloadTokenByCrop(String url, String gravity, int width, int height) {
		return getUrlByDownloadToken(url) + "?imageMogr2/gravity/" + gravity + "/crop/" + width + "x" + height;
	}

	private static String newKey(String prefix, String extension) {
		return prefix + "_" + PrefFactory.getUserPref().getUserId() + "_" + System.currentTimeMillis() + "." + extension;
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void upload(final String key, byte[] data, final QiniuUploadUitlsListener listener) {
		String url = ServerInfo.FILE_SERVER_URL + "files/" + key;
		String token = PrefFactory.getUserPref().getQiyuAccessToken();
		if (!StringUtil.isEmpty(token)) {
			url += "?access_token=" + token;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			final int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSucess(key, null);
					}
				});
			} else {
				notifyError(listener, code, connection.getResponseMessage());
			}
		} catch (IOException e) {
			notifyError(listener, -1, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyError(final QiniuUploadUitlsListener listener, final int code, final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(code, msg);
			}
		});
	}
}
