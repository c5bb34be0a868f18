/*
 * Robolectric tests that drive the gallery end to end, each on a freshly started Gallery210944.
 * They cover the grid, thumbnail loading and caching, opening a photo and the long-press menu.
 * They also cover the saved copy for the set-as chooser with its storage permission flow, the
 * direct wallpaper fallback, sharing through FileAssetProvider, and small helper rules. Pictures
 * are compared by their centre pixel. Background loads are awaited by polling while idling the
 * main looper, where their results are delivered.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * Asset folder of the photos, the same prefix Gallery210944_Content builds its paths from.
	 */
	private static final String DIR = "Gallery210944/gallery_0/";
	private final Application app = RuntimeEnvironment.getApplication();
	private Gallery210944 gallery;
	private RecyclerView grid;

	@Before
	public void startGallery() {
		// setup runs create, start and resume and makes the activity visible, so the grid's cells
		// are laid out before each test.
		gallery = Robolectric.buildActivity(Gallery210944.class).setup().get();
		grid = gallery.findViewById(R.id.recycler);
	}

	@Test
	public void startShowsTitledGridOfEveryPhoto() {
		assertEquals(gallery.getString(R.string.Gallery210944_activity_title), gallery.getSupportActionBar().getTitle());
		// There must be one adapter item per name in the photo file array.
		assertEquals(photos().length, grid.getAdapter().getItemCount());
		// 320 px wide: cells of 320 / 3 = 106 px fit 3.02 times, so a fourth column covers the width.
		assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
	}

	@Test
	public void thumbnailShowsItsPictureThenComesFromTheCache() throws Exception {
		ImageView cell = thumbnail(1);
		// Compares the thumbnail with an independent decode of the same asset by centre pixel.
		assertEquals(pixel(decode(1)), pixel(loaded(cell)));

		// A second holder bound to position 1 must get the very same drawable object from
		// BitmapCache, not a new decode.
		RecyclerView.ViewHolder again = grid.getAdapter().onCreateViewHolder(grid, 0);
		grid.getAdapter().onBindViewHolder(again, 1);
		ImageView rebound = again.itemView.findViewById(R.id.thumbnail);
		assertSame(cell.getDrawable(), rebound.getDrawable());

		// A view bound to another picture meanwhile keeps it.
		ImageView recycled = new ImageView(gallery);
		// The tag names another path, so onPostExecute caches the result but leaves this view
		// empty.
		recycled.setTag(DIR + "other.jpg");
		new ImageLoadTask(recycled, DIR + photos()[1]).execute();
		idle();
		assertNull(recycled.getDrawable());
	}

	@Test
	public void tapOpensThatPhoto() throws Exception {
		// Tapping cell 1 must start Gallery210944_Content with index_position 1, and the -1
		// default makes a missing extra fail.
		grid.getChildAt(1).performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery210944_Content.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index_position", -1));

		// Starting the photo screen with that very intent checks that it loads the same asset as
		// thumbnail 1.
		Gallery210944_Content content = Robolectric.buildActivity(Gallery210944_Content.class, intent).setup().get();
		assertEquals(pixel(decode(1)), pixel(loaded((ImageView) content.findViewById(R.id.photo))));
	}

	@Test
	public void longPressOffersWallpaperAndShare() {
		// The menu is built for cell 2, and assertItem also expects item id 2 on both entries.
		ContextMenuBuilder menu = menu(2);
		assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
		assertEquals(2, menu.size());
		assertItem(menu.getItem(0), 1, R.string.photo_context_menu_wallpaper);
		assertItem(menu.getItem(1), 3, R.string.photo_context_menu_share);
	}

	@Test
	public void setAsWallpaperCopiesThePhotoAndOffersItsMediaRow() throws Exception {
		// Granting storage first skips the permission request, so the save runs at once.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File dir = pictures();
		// Saving twice shows that the second copy goes to wallpaper1.jpg instead of overwriting
		// wallpaper.jpg, and that each copy equals the asset byte for byte.
		for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"}) {
			gallery.onContextItemSelected(menu(2).getItem(0));
			assertArrayEquals(asset(2), Files.readAllBytes(new File(dir, name).toPath()));
			Intent inner = chooser(R.string.set_as_chooser_title);
			assertEquals(Intent.ACTION_ATTACH_DATA, inner.getAction());
			// The chooser's inner intent must carry a MediaStore images row rather than a file
			// path.
			assertTrue(inner.getData().toString().startsWith("content://media/external/images/media/"));
		}
		// The second insert into the content resolver records the second file's absolute path
		// under _data.
		assertEquals(new File(dir, "wallpaper1.jpg").getAbsolutePath(),
				shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues().get("_data"));
	}

	@Test
	public void setAsWallpaperAsksForStorageFirst() throws Exception {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Without the permission, choosing the item must request it with code 2.
		gallery.onContextItemSelected(menu(3).getItem(0));
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Draining the started-activity queue makes the null check below see only what the denied
		// result starts.
		shadowOf(gallery).getNextStartedActivity();
		gallery.onRequestPermissionsResult(2, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(gallery).getNextStartedActivity());

		// When a rationale is due, the item shows a dialog first, and its positive button must
		// issue the same request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		gallery.onContextItemSelected(menu(3).getItem(0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		shadowOf(gallery).getNextStartedActivity();

		shadowOf(app).grantPermissions(permission);
		// Once granted, the result completes the pending save of cell 3: the chooser opens and
		// wallpaper.jpg holds that asset.
		gallery.onRequestPermissionsResult(2, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, chooser(R.string.set_as_chooser_title).getAction());
		assertArrayEquals(asset(3), Files.readAllBytes(new File(pictures(), "wallpaper.jpg").toPath()));
	}

	@Test
	public void withoutAppForTheChooserTheFallbackSetsTheWallpaper() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// checkActivities makes Robolectric's startActivity throw when nothing resolves the
		// intent, so the set-as chooser cannot open.
		shadowOf(app).checkActivities(true);
		Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
		// A wallpaper-changed broadcast before the app has set anything must not show a toast.
		app.sendBroadcast(changed);
		idle();
		assertNull(ShadowToast.getLatestToast());

		// The wallpaper item on cell 0 must then put that photo on the system wallpaper through
		// WallpaperManager.
		gallery.onContextItemSelected(menu(0).getItem(0));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(pixel(decode(0)), pixel(wallpaper));
		// After the app's own set, the same broadcast must bring the success toast.
		app.sendBroadcast(changed);
		idle();
		assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// With the platform's picker installed, that is what opens.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "picker";
		picker.activityInfo.name = "Picker";
		// Registering an activity for ACTION_SET_WALLPAPER makes WallpaperSupport.isAvailable
		// true, so the item opens that activity instead.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
		gallery.onContextItemSelected(menu(0).getItem(0));
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
	}

	@Test
	public void shareSendsALinkThatServesThePhoto() throws Exception {
		gallery.onContextItemSelected(menu(4).getItem(1));
		Intent inner = chooser(R.string.share_using);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("image/jpeg", inner.getType());
		Uri link = inner.getParcelableExtra(Intent.EXTRA_STREAM);
		// The link's authority is the provider's class name and its path is the asset path, so the
		// resolver routes both type and bytes to FileAssetProvider.
		assertEquals("content://com.minevan.bubbles.koi.fish.wallpapers.provider.FileAssetProvider/" + DIR + photos()[4], link.toString());
		assertEquals("image/jpeg", app.getContentResolver().getType(link));
		try (InputStream in = app.getContentResolver().openInputStream(link)) {
			assertArrayEquals(asset(4), readAll(in));
		}
	}

	@Test
	public void rules() {
		AndromoActivity.ThemeHelper themes = new AndromoActivity.ThemeHelper();
		// ThemeHelper must accept the app theme's entry name and reject a different one.
		assertTrue(themes.isTheme(app, "Theme.AppCompat.Light.NoActionBar"));
		assertFalse(themes.isTheme(app, "material"));
		assertFalse(DeviceCapabilities.isRestricted());
		// Changing Build.MANUFACTURER through the shadow flips isRestricted.
		ShadowBuild.setManufacturer("Amazon");
		assertTrue(DeviceCapabilities.isRestricted());
		// -1 is the default until an int is stored under source_id.
		assertEquals(-1, PreferenceHelper.getSourceId(app));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("source_id", 7).commit();
		assertEquals(7, PreferenceHelper.getSourceId(app));
	}

	private String[] photos() {
		return app.getResources().getStringArray(R.array.Gallery210944_photo_files);
	}

	private ImageView thumbnail(int position) {
		// Child index equals adapter position only while the grid is unscrolled, as it stays in
		// these tests.
		return grid.getChildAt(position).findViewById(R.id.thumbnail);
	}

	/** The context menu that a long-press on the cell builds. */
	private ContextMenuBuilder menu(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		// createContextMenu lets the cell and its parents add items to the builder, as a
		// long-press does.
		grid.getChildAt(position).createContextMenu(menu);
		return menu;
	}

	private void assertItem(MenuItem item, int group, int title) {
		assertEquals(group, item.getGroupId());
		assertEquals(2, item.getItemId());
		assertEquals(gallery.getString(title), item.getTitle());
	}

	/** The intent inside the chooser that was started last, after checking the chooser's title. */
	private Intent chooser(int title) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call checks
		// exactly one start.
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertEquals(gallery.getString(title), started.getCharSequenceExtra(Intent.EXTRA_TITLE));
		return started.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private byte[] asset(int position) throws Exception {
		// These raw asset bytes are what saved and shared copies must equal.
		try (InputStream in = app.getAssets().open(DIR + photos()[position])) {
			return readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Copies in 8 KB chunks until read reports -1 at end of stream.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private Bitmap decode(int position) throws Exception {
		byte[] bytes = asset(position);
		// Decoding apart from the app's loader gives a reference picture.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static File pictures() {
		// The folder where the tests expect saved copies, inside the public Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Koi Fish Wallpapers");
	}

	private static int pixel(Bitmap bitmap) {
		// Separate decodes give separate objects, so one centre pixel stands for the picture: for
		// 100x60 it is (50, 30).
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The view's picture once the loader has finished in the background. */
	private static Bitmap loaded(ImageView view) throws InterruptedException {
		// Polls up to 200 times at 10 ms, about two seconds. The decode runs on a real pool
		// thread, and idling the main looper lets its onPostExecute run.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(view.getDrawable());
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static void idle() {
		// Runs every task already due on Robolectric's main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
