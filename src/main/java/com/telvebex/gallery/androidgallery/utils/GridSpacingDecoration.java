/*
 * Gives every cell the same padding on all four sides, including the grid's outer edge.
 */
package com.telvebex.gallery.androidgallery.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap round each grid cell: 2dp on every side, so 4dp between neighbours.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int halfGap;

	public GridSpacingDecoration(Context context)
	{
		// Converts dp to pixels: at density 3.0 this is 6 px, so neighbouring cells sit 12 px
		// apart.
		halfGap = Math.round(2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.set(halfGap, halfGap, halfGap, halfGap);
	}
}
