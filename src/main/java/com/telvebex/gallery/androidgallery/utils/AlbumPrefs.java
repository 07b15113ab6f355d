/*
 * Thin wrapper over one private SharedPreferences file. Each list is a single JSON string under
 * its own key, written with apply and read back whole. It does no parsing; callers serialise and
 * deserialise with Gson.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored lists, as JSON strings: photos, videos and the album root folders. An unset list
 * reads "".
 */
public class AlbumPrefs
{
	private static final String PHOTOS = "photos_json";
	private static final String VIDEOS = "videos_json";
	private static final String FOLDERS = "album_folders_json";

	private static SharedPreferences preferences(Context context)
	{
		// A different store from AppConstants' settings, so lists and settings never share keys.
		return context.getSharedPreferences("gallery_lists", Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String json)
	{
		// apply writes to disk in the background but updates the in-memory value at once, so a
		// read straight after sees the new JSON.
		preferences(context).edit().putString(key, json).apply();
	}

	public static String getPhotosJson(Context context)
	{
		return preferences(context).getString(PHOTOS, "");
	}

	public static void setPhotosJson(Context context, String json)
	{
		put(context, PHOTOS, json);
	}

	public static String getVideoJson(Context context)
	{
		return preferences(context).getString(VIDEOS, "");
	}

	public static void saveVideoJson(Context context, String json)
	{
		put(context, VIDEOS, json);
	}

	public static String getStoredFolders(Context context)
	{
		return preferences(context).getString(FOLDERS, "");
	}

	public static void storeFolders(Context context, String json)
	{
		put(context, FOLDERS, json);
	}
}
