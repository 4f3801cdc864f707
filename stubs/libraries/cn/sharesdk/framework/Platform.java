/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a place to share to, such as WeChat or
 * Weibo. No such app or service is on the device: share() tells the listener on the main looper
 * that the share failed.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	/** What to share; nothing is sent, so the values are not kept. */
	public static class ShareParams {
		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}
	}

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_SHARE, new IllegalStateException(name + " is not installed"));
			}
		});
	}
}
