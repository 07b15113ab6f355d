/*
 * Feeds a tabbed pager with three pages built on demand: photos at position 0, albums at 1 and
 * videos at 2, each fragment given the same activity. The page titles and the page count both come
 * from the constructor.
 */
package com.telvebex.gallery.androidgallery.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvebex.gallery.androidgallery.videos.AlbumFragment;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

public class FragmentTabsAdapter extends FragmentPagerAdapter
{
    CharSequence titles[];
    /**
     * The pager asks for this many pages, but getItem builds fragments only for positions 0 to 2
     * and returns null for any other position.
     */
    int count;
	Activity activity;

	public FragmentTabsAdapter(FragmentManager fm, CharSequence[] titles, int count,Activity activity)
	{
        super(fm);

		this.activity = activity;
        this.titles = titles;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position)
    {
        if(position == 0)
        {
            return new PhotosFragment(activity);
        }
        else if(position == 1)
        {
			return new AlbumFragment(activity);
        }
        else if(position == 2)
        {
			return new VideoFragment(activity);
        }

		return null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // titles needs at least count entries, or this lookup throws for the higher positions.
        return titles[position];
    }

    @Override
    public int getCount()
    {
        return count;
    }
}
