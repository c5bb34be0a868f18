/*
 * Shows one gallery photo under the toolbar the base class installs. onCreate reads the position
 * from the intent and builds the asset path from the photo file list. It then fills the view from
 * BitmapCache, or leaves the view for the started ImageLoadTask to fill.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The photo screen: the photo at the gallery's "index_position". */
public class Gallery210944_Content extends AndromoActivity {
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery210944_activity_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra means position 0, and a position past the array's end throws
		// ArrayIndexOutOfBoundsException.
		int position = getIntent().getIntExtra("index_position", 0);
		String path = "Gallery210944/gallery_0/"
				+ getResources().getStringArray(R.array.Gallery210944_photo_files)[position];
		ImageView photo = findViewById(R.id.photo);
		// Tagging before the load lets ImageLoadTask's tag check accept this path when it
		// finishes.
		photo.setTag(path);
		BitmapDrawable drawable = BitmapCache.from(this).load(path, new ImageLoadTask(photo, path));
		// Null means a miss, and the task started by load sets the picture later.
		if (drawable != null) {
			photo.setImageDrawable(drawable);
		}
	}
}
