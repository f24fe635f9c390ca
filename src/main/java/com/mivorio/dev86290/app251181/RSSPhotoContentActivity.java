/*
 * Shows one feed photo whose title, description and image address arrive as intent extras.
 * onCreate finds the views, fills and opens the text panel when asked to, and requests the image
 * from AsyncImageLoader with this activity as its ImageCallback; a drawable it returns at once is
 * shown straight away. onDrawableLoaded keeps the bitmap, which the wallpaper action needs later.
 * Downloads run on their own thread and send their result toast back through the handler.
 */
package com.mivorio.dev86290.app251181;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * One photo of a feed, zoomable; a tap slides its text in and out when PHOTO_TEXT is set, and the
 * menu offers set-as-wallpaper and download as PHOTO_WALLPAPER and PHOTO_DOWNLOAD allow.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageCallback, View.OnClickListener {
	/**
	 * Created with the activity on the main thread, so the runnables the download thread posts
	 * here run where a Toast may be shown.
	 */
	private final Handler handler = new Handler();
	private ImageViewTouch imageView;
	private SlidingPanel textPanel;
	/**
	 * Mirrors the panel's state so that each tap in onClick can flip it; setTextOpen keeps the two
	 * in step.
	 */
	private boolean textOpen = false;
	/**
	 * Stays null until onDrawableLoaded runs, so setWallpaper can tell whether there is anything
	 * to set.
	 */
	private Bitmap photo = null;
	/**
	 * Null when the intent has no image extra; then nothing is loaded and the download item does
	 * nothing.
	 */
	private String imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_content);
		String title = getIntent().getStringExtra(RSSActivityBase.EXTRA_TITLE);
		setTitle(title);
		imageUrl = getIntent().getStringExtra(RSSActivityBase.EXTRA_IMAGE);
		imageView = (ImageViewTouch) findViewById(R.id.photo_image);
		textPanel = (SlidingPanel) findViewById(R.id.photo_panel);
		// The tap listener is set only here, so without PHOTO_TEXT a tap on the photo never moves
		// the panel.
		if (getIntent().getBooleanExtra("PHOTO_TEXT", false)) {
			((TextView) findViewById(R.id.photo_title)).setText(title);
			((TextView) findViewById(R.id.photo_text)).setText(getIntent().getStringExtra(RSSActivityBase.EXTRA_DESCRIPTION));
			imageView.setOnClickListener(this);
			// Opens the text at once, without the slide, so the screen starts with the text
			// showing.
			setTextOpen(true, false);
		}
		// With no address there is nothing to load, and the photo stays empty.
		if (imageUrl != null) {
			// A non-null return is a drawable the loader already has; otherwise this activity is
			// handed over as the callback.
			Drawable cached = AsyncImageLoader.create().loadImage(imageUrl, this);
			if (cached != null) {
				onDrawableLoaded(cached);
			}
		}
	}

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		// Casts to BitmapDrawable, so the loader must deliver one; the bitmap is kept for
		// setWallpaper.
		photo = ((BitmapDrawable) drawable).getBitmap();
		imageView.setImageBitmap(new ImageBitmap(photo), true);
	}

	/** A tap on the photo slides its text in or out. */
	@Override
	public void onClick(View view) {
		setTextOpen(!textOpen, true);
	}

	/**
	 * All panel changes go through here so that textOpen never drifts from what the panel shows.
	 */
	private void setTextOpen(boolean open, boolean animated) {
		textOpen = open;
		textPanel.setPanelOpen(open, animated);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
		// Both items are hidden unless their extra is true; the defaults keep them off.
		menu.findItem(R.id.wallpaper).setVisible(getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.download).setVisible(getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no image address the download choice falls through to the superclass and is left
		// unhandled here.
		if (item.getItemId() == R.id.download && imageUrl != null) {
			download();
			return true;
		}
		if (item.getItemId() == R.id.wallpaper) {
			setWallpaper();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setWallpaper() {
		// Starts as the not-loaded message, so a request made before the photo arrives only shows
		// that toast.
		int message = R.string.photo_not_loaded;
		if (photo != null) {
			try {
				WallpaperManager.getInstance(this).setBitmap(photo);
				message = R.string.photo_wallpaper_set;
			} catch (Exception e) {
				// Any failure from WallpaperManager reports the download-failed string.
				message = R.string.photo_download_failed;
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** Saves the photo as fetched into the public Pictures folder. */
	private void download() {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		final File file = new File(folder, Uri.parse(imageUrl).getLastPathSegment());
		// Copied to a final local so the thread reads the address as it was when the download
		// began.
		final String url = imageUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
						saved = true;
					} finally {
						in.close();
						out.close();
					}
				} catch (Exception e) {
					// Removes a partly written file after any failure, so a failed save leaves
					// nothing behind.
					file.delete();
				}
				final String message = saved ? getString(R.string.photo_downloaded, file.getPath())
						: getString(R.string.photo_download_failed);
				// Toasts must be shown on the main thread, so the message goes through the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(RSSPhotoContentActivity.this, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
