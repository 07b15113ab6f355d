/*
 * Keeps a flat JSON object in one file. Every put reads the whole file, changes one key and
 * rewrites it, and every get reads the whole file again. put and get are synchronized on the
 * class, so within the process one read-modify-write cannot interleave with another. I/O and parse
 * errors are printed and treated as an empty object.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Small values kept together in one JSON file in the app's files folder.
 */
public class JsonFileWriter
{
	private static final String FILE_NAME = "gallery_values.json";

	public static void saveInt(Context context, String key, int value)
	{
		put(context, key, new JsonPrimitive(value));
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		JsonElement value = get(context, key);
		// A key stored as non-numeric text makes getAsInt throw.
		return value == null ? defaultValue : value.getAsInt();
	}

	public static void saveString(Context context, String key, String value)
	{
		put(context, key, new JsonPrimitive(value));
	}

	public static String getString(Context context, String key, String defaultValue)
	{
		JsonElement value = get(context, key);
		// An int stored with saveInt reads back as its text; for example, 5 gives "5".
		return value == null ? defaultValue : value.getAsString();
	}

	private static synchronized void put(Context context, String key, JsonPrimitive value)
	{
		JsonObject values = read(context);
		// add replaces any earlier value under the same key.
		values.add(key, value);
		write(context, values);
	}

	private static synchronized JsonElement get(Context context, String key)
	{
		return read(context).get(key);
	}

	private static JsonObject read(Context context)
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		// With no file yet, as on first run, the values read as empty and every get returns its
		// default.
		if (!file.exists())
		{
			return new JsonObject();
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8"))
		{
			// A file holding valid JSON that is not an object also ends up in the catch, because
			// getAsJsonObject throws.
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			// After a parse failure, the next put starts from this empty object, and the rewrite
			// drops every earlier key.
			return new JsonObject();
		}
	}

	private static void write(Context context, JsonObject values)
	{
		// FileOutputStream truncates the file, so the whole object is written anew each time.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)), "UTF-8"))
		{
			writer.write(values.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
