/*
 * Bottom sheet for sharing one item. initShareParams must be called before a platform is tapped,
 * because each tap passes the current shareParams to the platform. showShareWindow fills a grid
 * from three parallel arrays and sets up the popup; the caller shows it. Platform results go to
 * the action listener, and the close listener hears about every dismissal.
 */
package cn.evritor.qiyu.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.listener.OnWindowCloseListner;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Bottom popup listing the platforms to share to. A tap hands the share parameters built by
 * initShareParams to that ShareSDK platform, whose answer goes to the PlatformActionListener.
 * The close listener is told whenever the popup is dismissed.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * The three arrays are parallel: index i holds a ShareSDK platform name, its label and its
	 * icon. They must keep the same order and length.
	 */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "SinaWeibo", "QQ" };
	private static final String[] NAMES = { "微信好友", "朋友圈", "新浪微博", "QQ" };
	private static final int[] ICONS = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments,
			R.drawable.logo_sinaweibo, R.drawable.logo_qq };

	private Context mContext;
	private PlatformActionListener platformActionListener;
	private OnWindowCloseListner closeListener;
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context context) {
		super(context);
		mContext = context;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void setCloseListener(OnWindowCloseListner closeListener) {
		this.closeListener = closeListener;
	}

	public void initShareParams(ShareModel shareModel) {
		shareParams = new Platform.ShareParams();
		shareParams.setTitle(shareModel.getTitle());
		shareParams.setText(shareModel.getText());
		shareParams.setUrl(shareModel.getUrl());
		shareParams.setImageUrl(shareModel.getImageUrl());
	}

	/** Builds the platform grid; the caller then shows the popup with showAtLocation. */
	public void showShareWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The loop is bounded by PLATFORMS.length, so NAMES and ICONS need at least as many
		// entries.
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("title", NAMES[i]);
			items.add(item);
		}
		// The keys "icon" and "title" are bound to share_icon and share_title, in that order.
		gridView.setAdapter(new SimpleAdapter(mContext, items, R.layout.share_item, new String[] { "icon", "title" },
				new int[] { R.id.share_icon, R.id.share_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid position indexes PLATFORMS directly, which is valid because the items
				// were added in PLATFORMS order.
				Platform platform = ShareSDK.getPlatform(mContext, PLATFORMS[position]);
				// The listener is read at tap time, so setting it after showShareWindow still
				// takes effect.
				platform.setPlatformActionListener(platformActionListener);
				// The popup stays open after a share; only a dismissal closes it.
				platform.share(shareParams);
			}
		});

		// Each call inflates a new view and replaces the content, so calling it again rebuilds the
		// grid.
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background, focus and outside touch, a tap outside the popup or the back key
		// dismisses it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		// This runs on every dismissal, whether from a tap outside or a call to dismiss().
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (closeListener != null) {
					closeListener.windowClose();
				}
			}
		});
	}
}
