/*
 * Each instance loads one asset. doInBackground opens and decodes it on a worker thread, and
 * onPostExecute, back on the main thread, caches the result and applies it. Any failure yields
 * null, which leaves both cache and view untouched.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, caches it, and shows it in the view if the view's tag
 * still names that asset (a recycled view may have been bound to another one meanwhile).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView imageView;
	private final String path;

	public ImageLoadTask(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		// The path is relative to the assets folder, and try-with-resources closes the stream even
		// when decoding fails.
		try (InputStream in = imageView.getContext().getAssets().open(path)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot decode.
			return bitmap == null ? null : new BitmapDrawable(imageView.getResources(), bitmap);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null) {
			// The picture is cached even when the view has moved on, so the next bind for this
			// path hits.
			BitmapCache.from(imageView.getContext()).put(path, drawable);
			if (path.equals(imageView.getTag())) {
				imageView.setImageDrawable(drawable);
			}
		}
	}
}
