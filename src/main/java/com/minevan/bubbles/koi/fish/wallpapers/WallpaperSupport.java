/*
 * Decides whether the system's set-wallpaper picker can be opened, and opens it. isAvailable needs
 * isSupported, an application and an activity that resolves ACTION_SET_WALLPAPER.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.app.Activity;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

/** The platform's own set-wallpaper picker (ACTION_SET_WALLPAPER). */
public final class WallpaperSupport {
	/** Whether the platform lets apps change the wallpaper: WallpaperManager, on a device that allows it. */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && !DeviceCapabilities.isRestricted();
	}

	/** Whether a picker is installed to take ACTION_SET_WALLPAPER. */
	public static boolean isAvailable() {
		Application app = AppGlobals.getInitialApplication();
		// A null application answers false instead of reaching getPackageManager.
		return isSupported() && app != null
				&& new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
	}

	/** Opens the picker, which lists the wallpaper sources. Call it only when isAvailable(). */
	public static void showDialog(Activity activity) {
		// With no matching activity, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
