/*
 * Runs the app as a device would and prints what appears. It resolves the package's launch intent,
 * starts that activity, and prints the column count and each laid-out cell's picture. When the tap
 * property is set, it clicks that cell, then starts and prints the screen the click starts. show
 * builds any activity from an intent, and picture waits for a view's background load.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not one of the tests): does the phone's part. It starts the app's launch activity
 * and prints what the screen shows; with -Dtap=N it then taps cell N and prints the screen that
 * opens. Run: mvn -B -q test -Dtest=Start [-Dtap=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's launcher activity, which show then builds.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity gallery = show(launch);
		RecyclerView grid = gallery.findViewById(R.id.recycler);
		System.out.println("grid: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() + " columns");
		// Only laid-out children are printed, which may be fewer than the adapter's items.
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("cell " + i + ": " + picture((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)));
		}
		String tap = System.getProperty("tap");
		if (tap != null) {
			// N counts laid-out children from 0, and a value that is not a number throws
			// NumberFormatException.
			grid.getChildAt(Integer.parseInt(tap)).performClick();
			Activity photo = show(shadowOf(gallery).getNextStartedActivity());
			System.out.println("photo: " + picture((ImageView) photo.findViewById(R.id.photo)));
		}
	}

	/** Starts the activity that the intent names, as the phone would, and prints its title. */
	private static Activity show(Intent intent) throws Exception {
		// Class.forName loads whatever activity the intent names, so any screen can be shown, not
		// only the gallery.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("screen " + cls.getSimpleName() + ", toolbar: " + activity.getSupportActionBar().getTitle());
		return activity;
	}

	/** The picture a view shows once its load has finished: size and the colour at its centre. */
	private static String picture(ImageView view) throws InterruptedException {
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			// Idling the main looper delivers the loader's onPostExecute, with about two seconds
			// as the limit.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (view.getDrawable() == null) {
			return "nothing";
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Masking drops alpha, and toHexString adds no leading zeros, so 0xff00ff00 prints as
		// ff00.
		return bitmap.getWidth() + "x" + bitmap.getHeight() + ", centre #"
				+ Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff);
	}
}
