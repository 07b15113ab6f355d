/*
 * Plain mutable bean that Gson fills from, and writes to, the stored JSON lists. The field names
 * are therefore the JSON keys, and renaming one stops lists saved earlier from reading that field
 * back.
 */
package com.telvebex.gallery.androidgallery.models;

/**
 * One photo or video as stored in the JSON lists. Two items are equal when their paths are, which
 * is what the contains/indexOf lookups by path rely on. A new item is a photo (media type "0").
 */
public class PhotoItem
{
	/**
	 * Full file path, and the only field that equals and hashCode look at.
	 */
	private String path;
	private String title;
	private String dateTaken;
	private String dateModified;
	private String bucketName;
	private String bucketId;
	/**
	 * Text form of the rotation. LoardData stores "0" when MediaStore has none and parses it into
	 * status.
	 */
	private String orientation;
	private String resolution;
	/** The photo's rotation in degrees. */
	private int status;
	private int position;
	/**
	 * Video length as read from MediaStore; photos leave it at 0.
	 */
	private long duration;
	/**
	 * "0" means photo and "1" means video, as LoardData sets them.
	 */
	private String mediaType = "0";
	private String durationText;

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getDateTaken() { return dateTaken; }
	public void setDateTaken(String dateTaken) { this.dateTaken = dateTaken; }

	public String getDateModified() { return dateModified; }
	public void setDateModified(String dateModified) { this.dateModified = dateModified; }

	public String getBucketName() { return bucketName; }
	public void setBucketName(String bucketName) { this.bucketName = bucketName; }

	public String getBucketId() { return bucketId; }
	public void setBucketId(String bucketId) { this.bucketId = bucketId; }

	public String getOrientation() { return orientation; }
	public void setOrientation(String orientation) { this.orientation = orientation; }

	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }

	public long getDuration() { return duration; }
	public void setDuration(long duration) { this.duration = duration; }

	public String getMediaType() { return mediaType; }
	public void setMediaType(String mediaType) { this.mediaType = mediaType; }

	public String getDurationText() { return durationText; }
	public void setDurationText(String durationText) { this.durationText = durationText; }

	@Override
	public boolean equals(Object other)
	{
		// instanceof also rejects null, so equals(null) is false.
		if (!(other instanceof PhotoItem))
		{
			return false;
		}
		String otherPath = ((PhotoItem) other).path;
		// Two null paths count as equal, which matches hashCode returning 0 for null.
		return path == null ? otherPath == null : path.equals(otherPath);
	}

	@Override
	public int hashCode()
	{
		// Kept in step with equals, so items behave correctly as keys in hash sets and maps.
		return path == null ? 0 : path.hashCode();
	}
}
