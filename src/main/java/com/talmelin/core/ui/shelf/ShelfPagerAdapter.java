/*
 * Pager adapter that serves a fixed list of ShelfContentFragment pages, copied when it is built,
 * with each page's title taken from its fragment. Only the visible page is resumed; the others
 * stay at most started.
 */
package com.talmelin.core.ui.shelf;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talmelin.core.ui.desk.items.shelf.ShelfContentFragment;

import java.util.ArrayList;

public class ShelfPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ShelfContentFragment> fragments = new ArrayList<ShelfContentFragment>();

    public ShelfPagerAdapter(FragmentManager fm, ArrayList<ShelfContentFragment> fragments) {
    	// Behavior_RESUME_ONLY_CURRENT_FRAGMENT : Only the current Fragment will be in the RESUMED lifecycle state, 
    	// and other Fragments will be capped at the STARTED state.
    	super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    	this.fragments.addAll(fragments);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end gives an empty title instead of throwing; a negative position
        // still throws from the list.
        if (position < fragments.size()) {
	        return fragments.get(position).getTitle();
        }
        else {
        	return "";
        }
    }

    @Override
    public ShelfContentFragment getItem(int position) {
        // A position past the end returns null rather than a fragment.
        if (position < fragments.size()) {
    	    return fragments.get(position);
        }
        
        return null;
    }
}
