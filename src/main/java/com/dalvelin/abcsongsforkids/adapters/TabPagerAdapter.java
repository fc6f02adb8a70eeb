// The two pages of FavAndLikesActivity: likes, then favourites.
package com.dalvelin.abcsongsforkids.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvelin.abcsongsforkids.favorites.FavoritesFragment;
import com.dalvelin.abcsongsforkids.favorites.LikesFragment;

/**
 * Page 0 is the likes list and every other page is the favourites list; the page count comes from
 * the caller.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private int numTabs;

    public TabPagerAdapter(FragmentManager fm, int numTabs) {
        super(fm);
        this.numTabs = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this when a page needs a fragment, so each call builds a
        // new one; a numTabs above 2 would add more favourites pages.
        if (position == 0) {
            return new LikesFragment();
        }
        return new FavoritesFragment();
    }

    @Override
    public int getCount() {
        return numTabs;
    }
}
