/*
 * Supplies a fixed 36 pages. Each page is a StoryListItemFragment that gets its index through the
 * "position" argument, and its title shows the page number and its block of 30 items.
 */
package com.elrotro.media.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elrotro.media.ui.StoryListItemFragment;

import java.util.HashMap;

public class StoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * A fragment is created once for each position and returned from this map on later calls.
     */
    HashMap<Integer,StoryListItemFragment> cacheMap=new HashMap<>();

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if(!cacheMap.containsKey(position)) {
            StoryListItemFragment fragment = new StoryListItemFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            cacheMap.put(position, fragment);
            return fragment;
        }else
            return cacheMap.get(position);
    }

    @Override
    public int getCount() {
        return 36;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For position 0 the title shows 1 and the range 1-30; for position 2 it shows 3 and
        // 61-90.
        return "第"+(position+1)+"季"+"("+(position*30+1)+"-"+((position+1)*30)+")";
    }
}
