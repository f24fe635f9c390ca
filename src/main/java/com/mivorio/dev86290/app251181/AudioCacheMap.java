/*
 * Keeps per-episode download state (source URL, play position, downloaded flag and CacheState)
 * keyed by episode URL. Its one binary form serves both the cache file and Parcel transport.
 * Writers go through entry(), which creates the item on first use, while readers go through
 * getItem(), which never adds one. File paths come from the URL, so two URLs ending in the same
 * file name map to the same path.
 */
package com.mivorio.dev86290.app251181;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by episode URL. An entry is made by the first write for its URL; its file lies
 * in the cache folder under the name that its URL gives. The listener is told each status change.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	/** Shared empty map; AudioCacheService replaces it by a map of its own. */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * The Parcel form is a single byte array holding writeTo's output, so reading reuses readFrom;
	 * an IOException is rethrown unchecked because Parcel reading offers no checked-exception
	 * path.
	 */
	AudioCacheMap(Parcel in) {
		try {
			readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates and stores a blank item on first access, so every put and every setStatus, even for
	 * a new key, leaves an entry behind.
	 */
	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem(key);
			items.put(key, item);
		}
		return item;
	}

	/** The name of the entry's file: the one its URL gives. */
	@Override
	public String getTitle(String key) {
		return URLUtil.guessFileName(getUrl(key), null, null);
	}

	@Override
	public String getCachePath() {
		// Every map gives the same folder on external storage, which is why a map with no entries
		// can still locate the file for any URL.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app251181/cache").getPath();
	}

	/** Sets the saved play position. */
	@Override
	public void putInt(String key, int value) {
		entry(key).position = value;
	}

	/** Sets the flag that DOWNLOADED sets and a delete clears. */
	@Override
	public void putBoolean(String key, boolean value) {
		entry(key).downloaded = value;
	}

	/** Sets the URL that the entry's file comes from. */
	@Override
	public void putString(String key, String value) {
		entry(key).url = value;
	}

	@Override
	public void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setStatus(String key, CacheState status) {
		CacheItem item = entry(key);
		// Setting the same state twice neither changes the item nor calls the listener.
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChanged(key, status);
			}
		}
	}

	@Override
	public void putIntWithStatus(String key, int value, CacheState status) {
		putInt(key, value);
		setStatus(key, status);
	}

	/** True when the map holds an entry for key. */
	@Override
	public boolean hasEntry(String key) {
		return items.containsKey(key);
	}

	/** The flag that DOWNLOADED sets. */
	@Override
	public boolean isDownloaded(String key) {
		return getItem(key).downloaded;
	}

	@Override
	public int getInt(String key) {
		return getItem(key).position;
	}

	@Override
	public CacheState getStatus(String key) {
		return getItem(key).state;
	}

	@Override
	public String getPath(String key) {
		return new File(getCachePath(), getTitle(key)).getPath();
	}

	@Override
	public String getUrl(String key) {
		CacheItem item = items.get(key);
		return item != null && item.url != null ? item.url : key;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// Unknown keys get the shared empty item and, unlike the writers, are not added.
		return item != null ? item : CacheItem.empty();
	}

	/** Writes the entries as readFrom reads them: the cache file and the parcel hold this form. */
	final void writeTo(DataOutput out) throws IOException {
		// Layout: the entry count, then for each entry its key, URL, state name, position and
		// flag; readFrom depends on this exact order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.url);
			out.writeUTF(item.state.name());
			out.writeInt(item.position);
			out.writeBoolean(item.downloaded);
		}
	}

	final void readFrom(DataInput in) throws IOException {
		// Entries merge into whatever the map already holds; a count of zero or less reads
		// nothing, and a state name the enum doesn't know makes valueOf throw
		// IllegalArgumentException.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = entry(in.readUTF());
			item.url = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.position = in.readInt();
			item.downloaded = in.readBoolean();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeTo(new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		dest.writeByteArray(bytes.toByteArray());
	}
}
