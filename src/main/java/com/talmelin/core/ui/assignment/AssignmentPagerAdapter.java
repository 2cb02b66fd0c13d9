/*
 * Serves a fixed list of assignment content fragments to a ViewPager. The list is copied into the
 * adapter's own list at construction, so later changes to the caller's list are not seen.
 * Positions past the end give an empty title or a null fragment.
 */
package com.talmelin.core.ui.assignment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AssignmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<AssignmentContentFragment> fragments = new ArrayList<>();

	public AssignmentPagerAdapter(FragmentManager fm, ArrayList<AssignmentContentFragment> fragments) {
		super(fm);
		this.fragments.addAll(fragments);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return (position < fragments.size()) ? fragments.get(position).getTitle() : "";
	}

	@Override
	public AssignmentContentFragment getItem(int position) {
		return (position < fragments.size()) ? fragments.get(position) : null; 
	}
}
