/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper or share
 * it. onCreate sizes square cells from the display and attaches a PhotoAdapter whose view holders
 * report taps to onItemClick and build a per-photo context menu. onContextItemSelected sends the
 * chosen group to the wallpaper or share path. The wallpaper path may request storage permission
 * first and resume in onRequestPermissionsResult with selectedPosition. It then either streams the
 * asset to WallpaperManager, or copies it to public Pictures storage, registers it in the media
 * store and offers an attach-data chooser. awaitingWallpaperResult is shared with the registered
 * receiver, so a success toast follows only wallpaper changes this activity started.
 */
package com.minevan.bubbles.koi.fish.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery210944 extends AndromoActivity implements PhotoClickListener {
	//region Static fields

	private static boolean canSetWallpaper = !DeviceCapabilities.isRestricted();
	/**
	 * Sharing is always offered; together with canSetWallpaper it decides whether view holders
	 * install a context menu and which entries they add.
	 */
	private static boolean canShare = true;
	private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

	//endregion

	//region Private fields

	int sourceId = -1;
	private int savedPosition = -1;
	/**
	 * Set just before this activity writes a wallpaper and cleared on failure or when
	 * WallpaperChangeReceiver reports the change, so only self-initiated changes produce the
	 * success toast.
	 */
	private boolean awaitingWallpaperResult = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired on the
	 * same instance.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private int cellSize = 0;
	private int columnCount = 0;
	/**
	 * Selects the layout manager in onCreate: 1 gives a grid with spacing decoration, and 0 or any
	 * other value gives a plain vertical list.
	 */
	private int layoutMode = 1;

	//endregion

	//region Fields

	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Holds the request code passed to the permission request; the wallpaper path sets it to 2,
	 * which is the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	/**
	 * Remembers which photo asked for wallpaper while the permission dialog is open, because the
	 * permission result callback carries no position.
	 */
	private int selectedPosition;

	//endregion

	//region Public methods

	@Override
	public final void onItemClick(int position) {
		// The detail screen is resolved by name at run time; if the class cannot be loaded, the
		// tap silently does nothing.
		Class cls = null;
		try {
			cls = Class.forName("com.minevan.bubbles.koi.fish.wallpapers.Gallery210944_Content");
		} catch (ClassNotFoundException e) {
		}

		if (cls != null) {
			Intent i = new Intent(this, cls);
			// With CLEAR_TOP, an existing instance of the detail screen in the task is brought
			// forward and the activities above it are finished, instead of stacking a new copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);
			ActivityNavigator.navigate(this, i);
		}
	}

	//endregion

	//region Internal methods

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery210944_activity_title);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, intentFilter);
		// The source id is loaded from preferences only while it still holds the -1 sentinel.
		if (sourceId == -1) {
			sourceId = PreferenceHelper.getSourceId(this);
		}

		setToolbarTitle(R.string.Gallery210944_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			// Determine cell size
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Cell size starts as a third of the shorter side. For 1080x1920 this gives min(360,
			// 640) = 360, so 3 columns and cells stay 360. For 1000x1920 it gives 333, 1000/333 =
			// 3 but 3.003 > 3, so 4 columns and cells of 250.
			cellSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / cellSize;
			// Rounding the column count up and then recomputing cellSize makes the columns fill
			// the full width without exceeding it. In landscape, 1920x1080 gives 360, 5.33 columns
			// rounded up to 6, and cells of 320.
			if (columnCount < ((double) display.getWidth() / cellSize))
				columnCount++;

			cellSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;

				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;

				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, cellSize, this);

			// Spacing is only added in grid mode, matching the layout manager chosen above.
			if (layoutMode == 1) {
				RecyclerView.ItemDecoration spacingDecoration = new GridSpacingDecoration(this, 4.0f);
				recyclerView.addItemDecoration(spacingDecoration);
			}

			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;

			// Only the storage request started from the wallpaper menu item lands here. If it is
			// granted, the wallpaper flow resumes for the remembered position; if it is denied or
			// the result is empty, nothing happens.
			case 2: // File save permission
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(selectedPosition);
				}
				break;
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, adLayout);
	}

	private void setWallpaper(int position) {
		// Both branches do nothing when wallpaper setting is disabled. The first branch writes the
		// asset straight to WallpaperManager. Every other case goes through the copy-and-chooser
		// route.
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						// The flag is raised before setStream so the ACTION_WALLPAPER_CHANGED
						// broadcast triggered by this write produces the toast. An IOException
						// lowers it again.
						awaitingWallpaperResult = true;
						Resources resources = getResources();
						AssetManager assets = resources.getAssets();
						InputStream ims = assets.open(assetPath);
						try {
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(ims);
						} finally {
							// The asset stream is closed in finally whether or not setStream
							// succeeds.
							ims.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						awaitingWallpaperResult = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				openWallpaperChooser(position);
			}
		}
	}

	private void openWallpaperChooser(int position) {
		if (canSetWallpaper) {
			String assetPath = getAssetPath(position);
			if (assetPath != "") {
				// Copy image to storage
				Uri uri = copyAssetToStorage(position, canSetWallpaper);
				if (uri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File file = new File(uri.getPath());

				// Look up or register the copied file in the media store.
				Uri mediaContentUri = findOrInsertMediaUri(this, file);

				if (mediaContentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaContentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grant flags let whichever app the user picks open the media store URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent wrapperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					wrapperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					// If no app handles ACTION_ATTACH_DATA, the fallback is the built-in
					// WallpaperSupport dialog when available. Otherwise the asset is written
					// directly, as in setWallpaper.
					try {
						startActivity(wrapperIntent);
					} catch (ActivityNotFoundException e) {
						// No intent handler; try again with built-in wallpaper support
						if (WallpaperSupport.isAvailable()) {
							WallpaperSupport.showDialog(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										awaitingWallpaperResult = true;
										Resources resources = getResources();
										AssetManager assets = resources.getAssets();
										InputStream ims = assets.open(assetPath);
										try {
											WallpaperManager wpm = WallpaperManager.getInstance(this);
											wpm.setStream(ims);
										} finally {
											ims.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ioe) {
										awaitingWallpaperResult = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ne) {
								// No recovery.
							}
						}
					}
				}
			}
		}
	}

	private Uri copyAssetToStorage(int photoNumber, boolean isWallpaper) {
		String assetPath = getAssetPath(photoNumber);
		Uri retVal = null;
		File destinationFile = null;

		if (assetPath != "") {
			Uri sourceUri = Uri.parse(assetPath);
			if (sourceUri != null) {
				String filename = sourceUri.getLastPathSegment();
				String fileExtension = filename.substring(filename.lastIndexOf("."));

				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						fileExtension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					} else {
						fileExtension = ".jpg";
						filename = "wallpaper";
					}
				} else {
					if (filename == null || "".equals(filename)) {
						fileExtension = ".jpg";
						filename = "image";
					}
				}

				File destinationDir;
				// From API 8 on, the platform's public Pictures directory is used. Earlier
				// versions build the same Pictures path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Koi Fish Wallpapers");
				} else {
					destinationDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Koi Fish Wallpapers");
				}

				if (!destinationDir.exists()) {
					destinationDir.mkdirs();
				}

				String destinationFileName = destinationDir.getAbsolutePath();
				if (destinationFileName != null)
					destinationFileName = uniqueFileUri(destinationFileName, filename, fileExtension);

				if (destinationFileName != null) {
					retVal = Uri.parse(destinationFileName);
					if (retVal != null)
						destinationFile = new File(retVal.getPath());
				}

				if (destinationFile != null) {
					try {
						AssetManager am = this.getResources().getAssets();
						AssetFileDescriptor afd = am.openFd(assetPath);
						// After the copy, a media scanner broadcast for the new file lets gallery
						// apps index it.
						copyStream(afd, destinationFile);

						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal);
						sendBroadcast(intent);
					} catch (IOException e) {
						// On a failed copy, the partial file is deleted and null is returned,
						// which callers report as a wallpaper failure.
						e.printStackTrace();
						destinationFile.delete();
						retVal = null;
					}
				}

				return retVal;
			}
		}

		return null;
	}

	/**
	 * Returns a content URI for the file in the images media store. An existing row matching the
	 * absolute path is reused through its _ID. Otherwise a new row is inserted if the file exists.
	 * The result is null when neither applies or the insert returns null.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		ContentResolver contentResolver = context.getContentResolver();
		String where = MediaStore.Images.Media.DATA + "=? ";
		String[] selectionArgs = new String[]{path};
		String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
		Uri mediaContentUri = null;

		// Query the image
		Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);

		if (c != null && c.moveToFirst()) {
			// Return the current URI if this file is already in the media store
			int idIdx = c.getColumnIndex(MediaStore.MediaColumns._ID);
			int id = c.getInt(idIdx);

			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			mediaContentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
			// insert if we can get the file
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, path);
				mediaContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}

		}
		// The cursor is closed on both the found and not-found paths.
		if (c != null) {
			c.close();
		}

		return mediaContentUri;
	}

	/**
	 * The position indexes the full-size photo_files array, the same position the adapter uses for
	 * the thumbnail array, so the two arrays must list photos in the same order. An entry
	 * "koi.jpg" maps to "Gallery210944/gallery_0/koi.jpg"; an empty entry yields "", which callers
	 * treat as no photo.
	 */
	private String getAssetPath(int photoNumber) {
		String filePath;
		Resources res = getResources();
		String[] photoFileNames = res.getStringArray(R.array.Gallery210944_photo_files);

		if (!"".equals(photoFileNames[photoNumber])) {
			filePath = "Gallery210944".concat("/").concat("gallery_0").concat("/").concat(photoFileNames[photoNumber]);
		} else {
			filePath = "";
		}

		return filePath;
	}

	private static String uniqueFileUri(String destinationDir, String filename, String fileExtension) {
		String destinationFileName = "";

		int fileNumber = 0;
		String finalFileName = filename.concat(fileExtension);

		File destinationFile = new File(destinationDir, finalFileName);
		while (destinationFile.exists()) {
			fileNumber++;
			finalFileName = filename.concat(Integer.toString(fileNumber)).concat(fileExtension);
			destinationFile = new File(destinationDir, finalFileName);
		}

		destinationFileName = "file://".concat(destinationDir).concat(File.separator).concat(finalFileName);

		return destinationFileName;
	}

	/**
	 * Copies the asset in 8192-byte chunks until read returns -1. Read or write errors are logged
	 * and rethrown so the caller can delete the partial file. Both streams are closed in finally,
	 * and a close failure is rethrown as well.
	 */
	private static void copyStream(AssetFileDescriptor afd, File destinationFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destinationFile));
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * The item id is the adapter position stored by onCreateContextMenu, and the group id selects
	 * the action: 1 sets wallpaper, 3 shares, and 2 is consumed without action. A -1 id or any
	 * other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		int photoNumber = item.getItemId();

		if (photoNumber != -1) {
			switch (item.getGroupId()) {
				case 2: // External
					break;

				case 1: // Wallpaper
					if (canSetWallpaper) {
						// Check permission to save file
						permissionRequestCode = 2;
						// The position is saved before any permission request so
						// onRequestPermissionsResult can resume with the same photo.
						selectedPosition = photoNumber;

						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.

								String alertMessage = getString(R.string.file_save_permission_request);
								// One listener serves both buttons, but only the positive button
								// issues the permission request; cancel leaves the wallpaper
								// unchanged.
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery210944.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(alertMessage);
								builder.setPositiveButton(android.R.string.ok, listener);
								builder.setNegativeButton(android.R.string.cancel, listener);

								AlertDialog alert = builder.create();
								alert.show();

							} else {
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
							}
						} else {
							// With permission already granted, the wallpaper flow starts
							// immediately without a dialog.
							setWallpaper(photoNumber);
						}
					}
					break;

				case 3: // Sharing
					if (canShare) {
						Intent shareIntent = null;

						if (canShare) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							String assetPath = getAssetPath(photoNumber);
							if (assetPath != "") {
								// The asset is shared through a content URI under the app's
								// FileAssetProvider authority with the asset path appended. An
								// empty asset path clears the intent so nothing is started.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.minevan.bubbles.koi.fish.wallpapers.provider.FileAssetProvider/".concat(assetPath)));

								// Force a chooser to be displayed
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}

						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;

				default:
					retVal = super.onContextItemSelected(item);
			}
		} else {
			retVal = super.onContextItemSelected(item);
		}

		return retVal;
	}

	/**
	 * Shows the success toast only while awaitingWallpaperResult is set, then clears it so later
	 * external wallpaper changes stay silent.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (awaitingWallpaperResult) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}

	/**
	 * Supplies thumbnails from the photo_index_files array, all under the same asset folder as the
	 * full-size images. Each holder is sized to the cell size computed in onCreate, and item count
	 * equals the array length.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		String[] fileNames;
		Resources resources;
		int fileListResId = R.array.Gallery210944_photo_index_files;
		private static final String baseFilePath = "Gallery210944" + "/" + "gallery_0" + "/";
		private final LayoutInflater inflater;
		private BitmapCache imageLoader = null;
		private PhotoClickListener clickListener;
		private int thumbnailSize;

		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.from(context);

			resources = context.getResources();
			fileNames = resources.getStringArray(fileListResId);

			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View v = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(v, this.thumbnailSize, this.clickListener);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder typedHolder = (PhotoViewHolder) holder;
			if (typedHolder != null && typedHolder.thumbnail != null) {
				// The path is set as the view's tag before the cache lookup. On a cache hit, the
				// drawable is applied at once and the tag is cleared. On a miss, the view keeps
				// the path tag and the load is left to the task handed to the cache.
				String filePath = baseFilePath.concat(fileNames[position]);
				ImageLoadTask imageLoadTask = new ImageLoadTask(typedHolder.thumbnail, filePath);
				typedHolder.thumbnail.setTag(filePath);

				BitmapDrawable cachedDrawable = imageLoader.load(filePath, imageLoadTask);

				if (cachedDrawable != null) {
					typedHolder.thumbnail.setImageDrawable(cachedDrawable);
					typedHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			/**
			 * Clicks are always wired; the context menu listener is added only when at least one
			 * of wallpaper or sharing is allowed. The thumbnail gets square layout params of the
			 * computed cell size.
			 */
			public PhotoViewHolder(View v, int thumbnailSize, PhotoClickListener clickListener) {
				super(v);

				this.clickListener = clickListener;

				v.setOnClickListener(this);
				if (canSetWallpaper || canShare) {
					v.setOnCreateContextMenuListener(this);
				}

				// Set the view and give it a tag for the loader
				thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
					// adapter is changing, and that value is passed on as is.
					clickListener.onItemClick(getAdapterPosition());
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The photo position becomes the menu item id, and the group ids 1 and 3 are the
				// ones onContextItemSelected dispatches on. A -1 position falls through to the
				// superclass there.
				int photoNumber = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (canSetWallpaper)
					menu.add(1, photoNumber, 0, R.string.photo_context_menu_wallpaper);

				if (canShare)
					menu.add(3, photoNumber, 0, R.string.photo_context_menu_share);
			}
		}
	}
	//endregion
}
