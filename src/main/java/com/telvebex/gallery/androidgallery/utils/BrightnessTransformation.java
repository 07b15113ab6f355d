/*
 * A Glide bitmap transformation that draws the source through a colour matrix onto a same-sized
 * ARGB_8888 bitmap, taken from Glide's pool when one is free. outWidth and outHeight are not used,
 * so the output always keeps the source's size.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Brightens a bitmap: each colour channel is raised by brightness * 255 (0.1f adds about 25).
 */
public class BrightnessTransformation extends BitmapTransformation
{
	private final float brightness;

	public BrightnessTransformation(Context context, float brightness)
	{
		super(context);
		this.brightness = brightness;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
	{
		// A pooled bitmap of that size and config is reused when available; otherwise a new one is
		// created.
		Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null)
		{
			result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// For example, brightness 0.2f gives a shift of 51, so a red value of 200 becomes 251, and
		// 220 clips at 255.
		float shift = brightness * 255;
		// Identity on R, G, B and alpha, plus the constant in the last column for the three colour
		// channels only; alpha is not shifted.
		ColorMatrix matrix = new ColorMatrix(new float[]{
				1, 0, 0, 0, shift,
				0, 1, 0, 0, shift,
				0, 0, 1, 0, shift,
				0, 0, 0, 1, 0});
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// Drawn at 0,0 without scaling, because result has the source's size.
		new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
		return result;
	}

	@Override
	public String getId()
	{
		// Glide caches by this id, so including the brightness gives each strength its own cache
		// entry.
		return "BrightnessTransformation(" + brightness + ")";
	}
}
