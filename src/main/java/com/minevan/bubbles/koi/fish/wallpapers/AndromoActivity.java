/*
 * Every screen runs the same onCreate: the platform's onCreate first, then the subclass's
 * no-argument setContentView, then the toolbar only when isToolbarEnabled returns true. The hooks
 * below give defaults that subclasses override. setToolbarTitle works only after that toolbar was
 * installed. ThemeHelper compares the application theme's resource entry name with a given name.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/** The base of the app's screens: the subclass gives the layout, this class sets up its toolbar. */
public abstract class AndromoActivity extends AppCompatActivity {
	protected abstract void setContentView();

	protected boolean isToolbarEnabled() {
		return false;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isParentReachable() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected abstract String getActivityTypeForAnalytics();

	protected abstract String getActivityTitleForAnalytics();

	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be in place before the toolbar lookup below, and a subclass's own
		// onCreate can find its views as soon as super.onCreate returns.
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
		}
	}

	protected void setToolbarTitle(int titleResId) {
		ActionBar actionBar = getSupportActionBar();
		// Null when no toolbar was installed under a NoActionBar theme, and the title is then
		// dropped.
		if (actionBar != null) {
			actionBar.setTitle(titleResId);
		}
	}

	static class ThemeHelper {
		/** Whether the app's theme, by its style's name, is the named one (case aside). */
		boolean isTheme(Context context, String name) {
			int theme = context.getApplicationInfo().theme;
			// An application without a theme attribute has theme 0, which getResourceEntryName
			// would reject with Resources.NotFoundException, so 0 answers false first; an entry
			// name Theme.AppCompat.Light.NoActionBar matches theme.appcompat.light.noactionbar but
			// not material.
			return theme != 0 && name.equalsIgnoreCase(context.getResources().getResourceEntryName(theme));
		}
	}
}
