// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP requests over HttpURLConnection on a background
// thread, with the callbacks delivered on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike xUtils 2's HttpUtils, which sends requests through Apache HttpClient, this stub opens an
 * HttpURLConnection on a new thread for each request and reads the whole body into memory before
 * delivering it; of the RequestParams only the body entity and its content type are sent, not
 * headers or query-string parameters.
 */
public class HttpUtils {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout = 15 * 1000;

	/** Connect and read timeout in ms. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * The result is the response body as text. HttpURLConnection refuses the PATCH method, so a
	 * PATCH goes out as POST with the header "X-HTTP-Method-Override: PATCH".
	 */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		request(method, url, params, null, callBack);
	}

	/**
	 * GETs url into the file target (replaced as a whole; no resume, no renaming), which is the
	 * result.
	 */
	public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		request(HttpMethod.GET, url, null, new File(target), callBack);
	}

	private <T> void request(final HttpMethod method, final String url, final RequestParams params, final File target,
			final RequestCallBack<T> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					if (method == HttpMethod.PATCH) {
						conn.setRequestMethod("POST");
						conn.setRequestProperty("X-HTTP-Method-Override", "PATCH");
					} else {
						conn.setRequestMethod(method.name());
					}
					HttpEntity entity = params != null ? params.getBodyEntity() : null;
					if (entity != null) {
						conn.setDoOutput(true);
						if (params.getContentType() != null) {
							conn.setRequestProperty("Content-Type", params.getContentType());
						} else if (entity.getContentType() != null) {
							conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					final int code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					byte[] body = readAll(in);
					if (code < 200 || code >= 300) {
						String text = new String(body, charset(conn.getContentType()));
						deliverFailure(callBack, new HttpException(code, text), text);
						return;
					}
					final Object result;
					if (target != null) {
						if (target.getParentFile() != null) {
							target.getParentFile().mkdirs();
						}
						FileOutputStream out = new FileOutputStream(target);
						try {
							out.write(body);
						} finally {
							out.close();
						}
						result = target;
					} else {
						result = new String(body, charset(conn.getContentType()));
					}
					final long length = body.length;
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							// Progress is reported once, after the whole body is read, with total
							// and current equal, whereas xUtils reports it as the transfer goes.
							callBack.onLoading(length, length, false);
							callBack.onSuccess(new ResponseInfo<T>((T) result, code));
						}
					});
				} catch (IOException e) {
					deliverFailure(callBack, new HttpException(0, e.toString()), e.toString());
				}
			}
		}.start();
	}

	/** Characters outside ASCII (e.g. a city name in the query) go out as UTF-8 %XX, as the library's URI handling sends them. */
	private static String ascii(String url) {
		StringBuilder b = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c < 0x80) {
				b.append(c);
			} else {
				for (byte x : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
					b.append(String.format("%%%02X", x & 0xff));
				}
			}
		}
		return b.toString();
	}

	private void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return out.toByteArray();
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			int at = contentType.toLowerCase().indexOf("charset=");
			if (at >= 0) {
				return contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
			}
		}
		return "UTF-8";
	}
}
