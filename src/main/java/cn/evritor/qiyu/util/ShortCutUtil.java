/*
 * Manages a home-screen shortcut through the launcher's install and uninstall broadcasts.
 * addShortcut first asks hasShortcut. hasShortcut finds the launcher settings provider by scanning
 * installed packages for a provider guarded by the launcher read or write settings permission. It
 * then queries that provider's favorites table for a row whose title equals the app label. Each
 * method reads the app label the same way and uses it as the shortcut name.
 */
package cn.evritor.qiyu.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import cn.evritor.qiyu.R;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class ShortCutUtil {

	public static void addShortcut(Context ctx) {
		// Returning early when a row with the app label already exists keeps a second icon from
		// being added.
		if (hasShortcut(ctx)) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		LogUtils.i("package name: " + ctx.getPackageName());

		// The shortcut opens WXEntryActivity in this package as a main launcher intent, with
		// FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, much like tapping an app icon.
		ComponentName comp = new ComponentName(ctx.getPackageName(), "cn.evritor.qiyu.wxapi.WXEntryActivity");
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		String title = null;
		try {
				final PackageManager pm = ctx.getPackageManager();
				// If the label lookup fails, the exception is swallowed and the title stays null.
				title = pm.getApplicationLabel(pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		}
		catch (Exception e) {
		}

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// don't duplicate
		shortcut.putExtra("duplicate", false);

		// set icon
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// fire and forget
		ctx.sendBroadcast(shortcut);
	}

	public static void deleteShortcut(Context ctx) {
		final Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

		String title = null;
		try {
			final PackageManager pm = ctx.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		}
		catch (Exception e) {
		}

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		// The launch intent and the label together describe the shortcut the launcher should
		// remove.
		final Intent shortcutIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		ctx.sendBroadcast(intent);
	}

	public static boolean hasShortcut(Context ctx) {
		boolean isInstallShortcut = false;

		String title = null;
		try {
			final PackageManager pm = ctx.getPackageManager();
			title = pm.getApplicationLabel(pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)).toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The read-settings permission is tried first. The write-settings permission is used only
		// when no provider declares the read one.
		String AUTHORITY = getAuthorityFromPermission(ctx, "com.android.launcher.permission.READ_SETTINGS");
		if (AUTHORITY == null) {
			AUTHORITY = getAuthorityFromPermission(ctx, "com.android.launcher.permission.WRITE_SETTINGS");
		}

		String URL = "content://" + AUTHORITY + "/favorites?notify=true";

		Cursor c = ctx.getContentResolver().query(Uri.parse(URL), null, "title=?", new String[] { title }, null);
		// Any matching row counts as installed, and the cursor is closed whenever the query
		// returned one.
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}

	/**
	 * 通过读权限或写权限获取launcher的authority
	 * 
	 * @param context
	 * @param sign
	 *            "com.android.launcher.permission.READ_SETTINGS" 或
	 *            "com.android.launcher.permission.WRITE_SETTINGS"
	 */
	public static String getAuthorityFromPermission(Context context, String sign) {
		if (sign == null) {
			return null;
		}
		List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packinfos == null) {
			return null;
		}
		// Returns the authority of the first provider, in package order, whose read or write
		// permission equals sign. Packages without providers are skipped, and null means no match.
		for (PackageInfo pkg : packinfos) {
			ProviderInfo[] pros = pkg.providers;
			if (pros == null) {
				continue;
			}
			for (ProviderInfo pi : pros) {
				String readp = pi.readPermission;
				if (sign.equals(readp)) {
					return pi.authority;
				}
				String writep = pi.writePermission;
				if (sign.equals(writep)) {
					return pi.authority;
				}
			}
		}
		return null;
	}

}
