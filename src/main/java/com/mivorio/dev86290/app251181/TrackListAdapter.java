/*
 * A BaseAdapter that builds each row from the playlist item at its position. Playlist and cache
 * may be swapped later, and each setter refreshes the list. The row text comes from the item's
 * title, its date (reformatted when DateParser understands it) and a cache label that is shown
 * only for states worth reporting; the current index gets the highlight colour.
 */
package com.mivorio.dev86290.app251181;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of the episode list: each episode's title, date and cache status (from the cache
 * service), with the playlist's current track highlighted.
 */
final class TrackListAdapter extends BaseAdapter {
	static final int HIGHLIGHT_COLOR = 0x6633B5E5;

	private final Context context;
	/**
	 * May be null; the list then has no rows.
	 */
	private Playlist playlist;
	/**
	 * May be null until the cache service is available; rows then show no status.
	 */
	private CacheStore cache;

	TrackListAdapter(Context context, Playlist playlist, CacheStore cache) {
		this.context = context;
		this.playlist = playlist;
		this.cache = cache;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setCacheService(CacheStore cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist yields zero rows, so getView is never asked for a row without one.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids follow the order and are not stable across changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; every field is set below so no old text remains.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.track_list_item, parent, false);
		}
		AudioItem item = (AudioItem) getItem(position);
		((TextView) row.findViewById(R.id.title_text)).setText(item.getTitle());

		String date = item.getDate();
		// When parsing fails, the raw string is shown; a null date shows as nothing.
		Date parsed = DateParser.parse(date);
		if (parsed != null) {
			date = DateUtils.formatDateTime(context, parsed.getTime(),
				DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		}
		((TextView) row.findViewById(R.id.date_text)).setText(date != null ? date : "");

		// Only the states that tell something are shown: nothing for an episode never downloaded.
		CacheState state = cache != null ? cache.getStatus(item.getUrl()) : CacheState.NONE;
		// The null check also keeps getLabel from being called on a null state.
		boolean quiet = state == null || state == CacheState.NONE || state == CacheState.READY || state == CacheState.STOPPED;
		((TextView) row.findViewById(R.id.status_text)).setText(quiet ? "" : state.getLabel(context));

		// playlist is non-null here because getCount returns 0 without one; every recycled row
		// gets its background reset.
		row.setBackgroundColor(playlist.isCurrentIndex(position) ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
		return row;
	}
}
