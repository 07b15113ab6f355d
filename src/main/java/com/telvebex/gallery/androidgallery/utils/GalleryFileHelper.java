/*
 * Builds album lists from two sources: the stored photo JSON grouped by parent folder, and the
 * stored album root folders scanned on disk for empty subfolders. getMountedVolumes separately
 * lists the readable directories under /storage. Nothing is cached; each call reads the stored
 * JSON and the file system again.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.models.Album;
import com.telvebex.gallery.androidgallery.models.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryFileHelper
{
	/**
	 * The mounted secondary volumes (SD cards, USB drives) under /storage, as full paths. The
	 * primary storage ("emulated", "self") is not one of them.
	 */
	public static ArrayList<String> getMountedVolumes()
	{
		ArrayList<String> volumes = new ArrayList<String>();
		// listFiles gives null when /storage is missing or unreadable, and the list then stays
		// empty.
		File[] entries = new File("/storage").listFiles();
		if (entries != null)
		{
			for (File entry : entries)
			{
				// A directory must also be readable to count.
				if (entry.isDirectory() && entry.canRead() && !entry.getName().equals("emulated") && !entry.getName().equals("self"))
				{
					volumes.add(entry.getPath());
				}
			}
		}
		return volumes;
	}

	/**
	 * One album per folder of the stored photos, in stored order, then every empty folder under the
	 * saved album roots. A photo folder's cover is its first stored photo; an empty folder is its
	 * own cover.
	 */
	public ArrayList<Album> getAlbums(Context context)
	{
		Gson gson = new Gson();
		// Insertion order keeps folders in the order their first photo appears, which is newest
		// added first as LoardData stores them.
		LinkedHashMap<String, List<PhotoItem>> folders = new LinkedHashMap<String, List<PhotoItem>>();
		List<PhotoItem> photos = null;
		// "" means the list was never stored, so parsing is skipped.
		if (!AlbumPrefs.getPhotosJson(context).equals(""))
		{
			photos = gson.fromJson(AlbumPrefs.getPhotosJson(context), new TypeToken<List<PhotoItem>>() {}.getType());
		}
		if (photos != null)
		{
			for (PhotoItem photo : photos)
			{
				// Grouped by full parent path, so two folders with the same name on different
				// paths stay separate albums.
				String folder = new File(photo.getPath()).getParent();
				if (!folders.containsKey(folder))
				{
					folders.put(folder, new ArrayList<PhotoItem>());
				}
				folders.get(folder).add(photo);
			}
		}

		ArrayList<Album> albums = new ArrayList<Album>();
		for (Map.Entry<String, List<PhotoItem>> folder : folders.entrySet())
		{
			// Never empty, because a folder is only added together with its first photo.
			PhotoItem cover = folder.getValue().get(0);
			// The name is the folder's last path segment; for example, .../DCIM/Camera holding two
			// photos gives "Camera" with count 2.
			albums.add(new Album(new File(folder.getKey()).getName(), cover.getPath(), cover.getStatus(), folder.getValue().size()));
		}

		List<String> roots = null;
		if (!AlbumPrefs.getStoredFolders(context).equals(""))
		{
			roots = gson.fromJson(AlbumPrefs.getStoredFolders(context), new TypeToken<List<String>>() {}.getType());
		}
		if (roots != null)
		{
			for (String root : roots)
			{
				// A root that is missing or unreadable is skipped.
				File[] children = new File(root).listFiles();
				if (children == null)
				{
					continue;
				}
				for (File child : children)
				{
					// listFiles is null for a plain file, so content != null also filters those
					// out. Only a folder with zero entries is added, and hidden files count as
					// entries.
					File[] content = child.listFiles();
					if (child.isDirectory() && content != null && content.length == 0)
					{
						// Count and rotation are 0. The cover path is the folder itself, which
						// openAlbum in AlbumFragment detects with isDirectory.
						albums.add(new Album(child.getName(), child.getPath(), 0, 0));
					}
				}
			}
		}
		return albums;
	}
}
