package cn.evritor.qiyu.onekeyshare;

/**
 * What a screen shares: title, text, link and an optional image address. mode tells what kind of
 * item it is (MODE_TRAVAL for a ride).
 */
public class ShareModel {

	public static final int MODE_TRAVAL = 1;

	public int mode;
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
