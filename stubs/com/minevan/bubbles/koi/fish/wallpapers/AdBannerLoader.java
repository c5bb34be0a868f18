package com.minevan.bubbles.koi.fish.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this project: it loads no ad and leaves
 * the ad area empty.
 */
public final class AdBannerLoader {
	public static void load(Activity activity, LinearLayout adLayout) {
	}
}
