/*
 * Binds photo feed rows to grid cells, loading each image URL through a Volley ImageLoader shared
 * by all instances.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Grid cells of the photo feed: the thumbnail through the Volley ImageLoader set by setImageLoader,
 * and the title where the layout has one.
 */
public class PhotoFeedAdapter extends FeedAdapter {
	/**
	 * Static and shared by every instance; setImageLoader replaces it for all of them.
	 */
	private static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout);
	}

	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((NetworkImageView) view.findViewById(R.id.photo_image)).setImageUrl(cursor.getString(4), imageLoader);
		// Columns 4 and 1 are the image and the title in FeedAdapter.COLUMNS.
		TextView title = (TextView) view.findViewById(R.id.photo_title);
		// Layouts without a title view skip the text.
		if (title != null) {
			title.setText(cursor.getString(1));
		}
	}
}
