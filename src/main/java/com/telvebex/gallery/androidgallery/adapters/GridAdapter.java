/*
 * Feeds a grid of photo thumbnails that Glide loads from each item's file path. setPhotos replaces
 * the held list and refreshes the grid. getView reuses recycled cells and tags each thumbnail view
 * with the path it shows, so a cell already bound to the same photo is returned without starting a
 * new load. Exceptions while binding are ignored, and the view is returned as it stands.
 */
package com.telvebex.gallery.androidgallery.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.models.PhotoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class GridAdapter extends BaseAdapter 
{
	Context context;
	/**
	 * The adapter owns this list, and setPhotos fills it with a copy of the caller's entries.
	 */
	ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	LayoutInflater inflater;
	WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();
	int selectedIndex = 0;
	private int thumbnailSize = 100;

	public GridAdapter(Context context) 
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return photos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getPhoto(position);
	}
	
	public PhotoItem getPhoto(int position) 
	{
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GridViewHolder holder;
		// This is read outside the try blocks, so a position out of range throws out of getView
		// instead of being swallowed.
		String photoPath = photos.get(position).getPath();
		
		try {
			if (convertView == null) 
			{
				holder = new GridViewHolder();
				convertView = inflater.inflate(R.layout.list_item_grid, null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.ivPhoto);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
				
				// The recycled view already shows this photo, so no reload is needed
				if (((String) holder.thumbnail.getTag()).equals(photoPath))
					return convertView;
			}
	
			try {
				String path = photos.get(position).getPath();
				if (path != null && !path.equals(""))
				{
					Glide.with(context).load("file://"+path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
				}
				// The tag is set even when the path is null or empty, so a later bind of that cell
				// for the same item returns early.
				holder.thumbnail.setTag(photoPath);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		
		return convertView;
	}

	class GridViewHolder {
		ImageView thumbnail;
	}

	public void setPhotos(List<PhotoItem> photos) 
	{
		try {
			this.photos.clear();
			// If photos is null, the error is printed and the grid is left empty but still
			// refreshed.
			this.photos.addAll(photos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
	}
}
