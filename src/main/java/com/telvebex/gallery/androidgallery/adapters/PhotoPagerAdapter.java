/*
 * Builds the full-screen pages of a photo and video pager from a list of items that it shares with
 * the caller. Each page picks one of four Glide load paths from the item's status, which is used
 * as a rotation in degrees, and the integer preference "param_valid_brightness". A play icon marks
 * items whose media type is not "0". Tapping an image toggles ImageSlidingActivity's static top
 * and bottom bars with animations, and tapping a video hands it to an outside player. The page
 * view itself is the key object, and destroyItem removes it from the container.
 */
package com.telvebex.gallery.androidgallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.activities.ImageSlidingActivity;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.BrightnessTransformation;

import java.io.File;
import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter
{
	Context context;

	/**
	 * This is the caller's list itself, not a copy, so getCount reflects changes the caller makes
	 * to it.
	 */
	ArrayList<PhotoItem> photos;
	LayoutInflater inflater;

	public PhotoPagerAdapter(Activity activity, ArrayList<PhotoItem> photos)
	{
		this.context = activity;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view as its key, so checking identity is enough to
		// match a view with its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the view is added to the container explicitly on the next
		// lines.
		final View itemView = inflater.inflate(R.layout.list_item_pagerimage, container, false);

		ProgressBar pb_loading_vpp = (ProgressBar) itemView.findViewById(R.id.pb_loading_vpp);
		final ImageView imageView = (ImageView) itemView.findViewById(R.id.ivPhoto);
		ImageView imgPlay = (ImageView)itemView.findViewById(R.id.ivVideoPlay);
		container.addView(itemView);

		try {
			// For status 0 and preference 0, the image is loaded plainly. For a nonzero status and
			// preference 0, it is loaded rotated. For status 0 and preference 1, a brightness
			// transformation is applied. The final else takes every other combination, including
			// status 0 with a preference other than 0 or 1.
			if (photos.get(position).getStatus()==0&& AppConstants.getIntPref(context,"param_valid_brightness")==0) {
				Glide.with(context).load("file://" + photos.get(position).getPath()).into(imageView);
				// The spinner is hidden as soon as the request starts, not when the image arrives.
				pb_loading_vpp.setVisibility(View.GONE);
			} else if (photos.get(position).getStatus()!=0&& AppConstants.getIntPref(context,"param_valid_brightness")==0) {
				Glide.with(context).load("file://" + photos.get(position).getPath()).asBitmap().into(new BitmapImageViewTarget(imageView)
				{
					@Override
					protected void setResource(Bitmap resource) 
					{
						// The bitmap Glide decoded is set aside; the file is decoded again from
						// disk and rotated by the status in degrees, and the spinner hides only
						// after that.
						super.setResource(decodeRotatedBitmap(photos.get(position).getPath(),photos.get(position).getStatus(), imageView));
						pb_loading_vpp.setVisibility(View.GONE);
					}
				});
			} else if (photos.get(position).getStatus()==0&& AppConstants.getIntPref(context,"param_valid_brightness")==1) {
				// Applies BrightnessTransformation with the argument 0.1f to the loaded image.
				Glide.with(context).load("file://" + photos.get(position).getPath()).bitmapTransform(new Transformation[]{new BrightnessTransformation(context,0.1f)}).into(imageView);
				pb_loading_vpp.setVisibility(View.GONE);
			} else {
				Glide.with(context).load("file://" + photos.get(position).getPath()).asBitmap().into(new BitmapImageViewTarget(imageView)
				{
					@Override
					protected void setResource(Bitmap resource)
					{
						super.setResource(decodeRotatedBitmap(photos.get(position).getPath(),photos.get(position).getStatus(), imageView));
						pb_loading_vpp.setVisibility(View.GONE);
					}
				});
			}

			// Media type "0" counts as a still image, so it gets no play icon; any other value
			// shows the icon, and a tap on that page opens the video.
			if(photos.get(position).getMediaType().equals("0"))
			{
				imgPlay.setVisibility(View.GONE);
			}
			else
			{
				imgPlay.setVisibility(View.VISIBLE);
			}
		} catch (Exception e){
			e.printStackTrace();
		}


		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if(photos.get(position).getMediaType().equals("0")) {
					// The bottom bar's visibility decides which way both bars move, so the two
					// bars are kept in step.
					if(ImageSlidingActivity.bottomBar.getVisibility() == View.VISIBLE)
					{
						Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);

						// The top bar slides up by its own height over 500 ms; a bar 120 px tall
						// moves from 0 to -120, and fillAfter holds it at the end position.
						TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,-ImageSlidingActivity.topBar.getHeight());
						animation.setDuration(500);
						animation.setFillAfter(true);
						ImageSlidingActivity.topBar.startAnimation(animation);
						ImageSlidingActivity.topBar.setVisibility(View.GONE);

						ImageSlidingActivity.bottomBar.startAnimation(bottomDown);
						ImageSlidingActivity.bottomBar.setVisibility(View.GONE);
					}
					else
					{
						Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);

						TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -ImageSlidingActivity.topBar.getHeight(), 0.0f);
						animation.setDuration(500);
						animation.setFillAfter(true);
						ImageSlidingActivity.topBar.startAnimation(animation);
						ImageSlidingActivity.topBar.setVisibility(View.VISIBLE);


						ImageSlidingActivity.bottomBar.startAnimation(bottomUp);
						ImageSlidingActivity.bottomBar.setVisibility(View.VISIBLE);
					}
				}else
				{

					Uri videoURI;
					File file = new File(photos.get(position).getPath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						videoURI = FileProvider.getUriForFile(context, "com.telvebex.gallery.androidgallery.provider", file);
					} else {
						videoURI = Uri.fromFile(file);
					}
					Log.e("ContentValues", "onClick: "+videoURI);
					Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
					intent.setDataAndType(videoURI, "video/*");
					// Grants the receiving player read access to the content URI so that it can
					// open the file.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
				}
			}
		});

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		container.removeView((View) object);
	}

	/**
	 * Decodes the whole file, copies it at its own size with filtering, then redraws it through a
	 * rotation matrix; a 4000x3000 image rotated by 90 comes back as 3000x4000.
	 */
	public Bitmap decodeRotatedBitmap(String path,int rotation,ImageView imageView)
	{
		Bitmap bm = BitmapFactory.decodeFile(path);

		Bitmap orientBm = Bitmap.createScaledBitmap(bm, bm.getWidth(),	bm.getHeight(), true);
		Matrix mat = new Matrix();

		mat.postRotate(rotation);

		Bitmap resized = Bitmap.createBitmap(orientBm, 0, 0,orientBm.getWidth(), orientBm.getHeight(), mat, true);
		return 	resized;
	}

}
