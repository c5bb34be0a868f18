/*
 * Reads the int stored under source_id; a value stored there with another type makes getInt throw
 * ClassCastException.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceHelper {
	/** The stored source id, or -1 when none is stored. */
	public static int getSourceId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("source_id", -1);
	}
}
