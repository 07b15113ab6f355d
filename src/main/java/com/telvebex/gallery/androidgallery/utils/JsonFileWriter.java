package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

	public static synchronized void saveInt(Context context, String key, int value)
	{
		JsonObject values = read(context);
		values.addProperty(key, value);
		write(context, values);
	}

	public static synchronized int getInt(Context context, String key, int defaultValue)
	{
		JsonObject values = read(context);
		return values.has(key) ? values.get(key).getAsInt() : defaultValue;
	}

	public static synchronized void saveString(Context context, String key, String value)
	{
		JsonObject values = read(context);
		values.addProperty(key, value);
		write(context, values);
	}

	public static synchronized String getString(Context context, String key, String defaultValue)
	{
		JsonObject values = read(context);
		return values.has(key) ? values.get(key).getAsString() : defaultValue;
	}

	private static JsonObject read(Context context)
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists())
		{
			return new JsonObject();
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8"))
		{
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			return new JsonObject();
		}
	}

	private static void write(Context context, JsonObject values)
	{
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)), "UTF-8"))
		{
			writer.write(values.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
