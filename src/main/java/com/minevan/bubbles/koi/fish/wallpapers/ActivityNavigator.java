/*
 * Starts the given intent from the given activity and does nothing else.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
	public static void navigate(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
