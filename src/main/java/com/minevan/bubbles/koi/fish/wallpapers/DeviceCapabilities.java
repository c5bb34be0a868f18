/*
 * Tells whether Build.MANUFACTURER, ignoring case, names the one maker the code restricts.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.os.Build;

public final class DeviceCapabilities {
	/** Amazon's Fire devices don't let apps set the wallpaper. */
	public static boolean isRestricted() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
