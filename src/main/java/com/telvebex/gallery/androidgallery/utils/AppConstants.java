/*
 * Combines process-wide state (reloadData, the hidden folder path and the hidden paths key) with
 * helpers over the int settings store. The static flag lives only in memory, so it is true again
 * whenever the process starts.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The int settings (sort order, brightness, ...) live in one SharedPreferences store; a key that
 * was never set reads 0.
 */
public class AppConstants
{
	/** Set while MainActivity's next onResume must start LoardData. */
	public static boolean reloadData = true;

	/** The folder that hidden photos and videos are moved into. */
	public static final String hiddenFolderPath = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/";

	/** JsonFileWriter key of the map from hidden file name to original path. */
	public static final String hiddenPathsKey = "hidden_paths";

	private static SharedPreferences preferences(Context context)
	{
		// Named apart from AlbumPrefs' list store.
		return context.getSharedPreferences("gallery_settings", Context.MODE_PRIVATE);
	}

	public static int getIntPref(Context context, String key)
	{
		// 0 is the default for a missing key, so for the brightness switch "unset" and "off" read
		// the same.
		return preferences(context).getInt(key, 0);
	}

	public static void setIntPref(Context context, String key, int value)
	{
		preferences(context).edit().putInt(key, value).apply();
	}

	public static void removeKey(Context context, String key)
	{
		// After removal the key reads 0 again.
		preferences(context).edit().remove(key).apply();
	}
}
