/*
 * Supplies the rows of an album list, each showing a cover thumbnail, the album name and its item
 * count, and marks the album whose folder matches a given current path with a check icon and a
 * dark overlay. setAlbums replaces the held albums and the current path together, then notifies
 * the list so getView binds every row again. getView reuses recycled rows through a view holder
 * kept in the row's tag and loads covers with Glide from a file URI. Any exception while binding a
 * row is swallowed, so that row keeps whatever it showed before.
 */
package com.telvebex.gallery.androidgallery.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.models.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Folder path that each album's derived folder is compared with in getView; it is set only by
	 * setAlbums.
	 */
	String currentAlbumPath;
	/**
	 * The adapter owns this list: setAlbums copies the caller's entries into it rather than
	 * keeping the caller's list.
	 */
	ArrayList<Album> albums = new ArrayList<Album>();
	LayoutInflater inflater;

	int selectedIndex = 0;

	public AlbumAdapter(Context context) 
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

	}

	@Override
	public int getCount() 
	{
		return albums.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getAlbum(position);
	}
	
	public Album getAlbum(int position)
	{
		return albums.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so an id names a different album after setAlbums replaces the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AlbumViewHolder holder;
		// A new row is inflated once, and its child views are looked up and kept in the holder so
		// later binds of a recycled row skip findViewById.
		if (convertView == null) 
		{
			holder = new AlbumViewHolder();
			convertView = inflater.inflate(R.layout.list_item_movephoto, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvAlbum);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivAlbum);
			holder.overlay = (ImageView) convertView.findViewById(R.id.ivtransparent);
			holder.doneIcon = (ImageView) convertView.findViewById(R.id.ivDone);
			holder.countView = (TextView) convertView.findViewById(R.id.tvAlbumCount);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		try {
			// A directory cover path counts as the album folder only when it holds no files. A
			// file cover path stands for its parent folder. Otherwise filename stays null and
			// the row is not marked.
			File cover = new File(albums.get(position).getCoverPath());
			String filename = null;
			if (cover.isDirectory())
			{
				if (cover.listFiles().length == 0)
				{
					filename = cover.getPath();
				}
			}
			else
			{
				// For example, a cover at /sdcard/DCIM/Camera/a.jpg yields /sdcard/DCIM/Camera,
				// and that folder is what gets compared with currentAlbumPath.
				filename = cover.getParent().toString();
			}
			// Mark the album the item currently belongs to
			if(filename != null && filename.equals(currentAlbumPath))
			{
				Log.e("getalbumpath",""+currentAlbumPath);
				holder.doneIcon.setVisibility(View.VISIBLE);
				holder.overlay.setVisibility(View.VISIBLE);
				holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
			}
			else
			{
				// Both views are hidden explicitly because a recycled row may still show the mark
				// it had for another album.
				holder.doneIcon.setVisibility(View.GONE);
				holder.overlay.setVisibility(View.GONE);
			}
			
			String thumbnailPath = albums.get(position).getCoverPath();
			if (thumbnailPath != null && !thumbnailPath.equals("")) 
			{
				if(albums.get(position).getRotation() == 0)
				{
					Glide.with(context).load("file://"+thumbnailPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
				}
				else
				{
					Glide.with(context).load("file://"+thumbnailPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
				}
			}

			holder.titleView.setText(albums.get(position).getName());
			// An album with 12 items shows "(12)" beside its name.
			holder.countView.setText("("+albums.get(position).getItemCount()+")");

		} catch (Exception e) 
		{
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so that getView can rebind a recycled row without looking them
	 * up again.
	 */
	class AlbumViewHolder 
	{
		ImageView thumbnail;
		TextView titleView, countView;
		ImageView doneIcon;
		ImageView overlay;
	}

	public void setAlbums(List<Album> albums,String currentAlbumPath)
	{
		try
		{
		    this.currentAlbumPath = currentAlbumPath;
			// Clearing comes before copying, so if addAll throws (for example on a null list) the
			// error is printed and the adapter is left empty.
			this.albums.clear();
			this.albums.addAll(albums);

		} catch (Exception e){
			e.printStackTrace();
		}

		// Runs even when the copy failed, so the list always redraws from whatever this.albums now
		// holds.
		notifyDataSetChanged();
	}
}
