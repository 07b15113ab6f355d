/*
 * Immutable value holding what an album row shows. GalleryFileHelper fills it, and with no setters
 * nothing changes it afterwards.
 */
package com.telvebex.gallery.androidgallery.models;

/**
 * An album: a folder of stored photos (the cover is a photo in it) or an empty album folder (the
 * cover is the folder itself).
 */
public class Album
{
	private String name;
	private String coverPath;
	/**
	 * The cover's rotation in degrees, taken from the cover photo's status. It is 0 for an empty
	 * folder.
	 */
	private int rotation;
	/**
	 * The number of stored photos in the folder, 0 for an empty folder.
	 */
	private int itemCount;

	public Album(String name, String coverPath, int rotation, int itemCount)
	{
		this.name = name;
		this.coverPath = coverPath;
		this.rotation = rotation;
		this.itemCount = itemCount;
	}

	public String getName() { return name; }

	public String getCoverPath() { return coverPath; }

	public int getRotation() { return rotation; }

	public int getItemCount() { return itemCount; }
}
