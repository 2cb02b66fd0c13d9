/*
 * Pager adapter that serves a fixed list of assignment content fragments as pages, using each
 * fragment's title as the page title. Only the page on screen is moved to the resumed state.
 */
package com.talmelin.core.ui.book;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talmelin.core.ui.assignment.AssignmentContentFragment;

import java.util.ArrayList;

public class BookPagerAdapter extends FragmentPagerAdapter
{
	private ArrayList<AssignmentContentFragment> fragments;

	public BookPagerAdapter(FragmentManager fm, ArrayList<AssignmentContentFragment> fragments)
	{
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		// Copies the caller's list, so later changes to that list do not change the page count.
		this.fragments = new ArrayList<AssignmentContentFragment>();
		this.fragments.addAll(fragments);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return position < fragments.size() ? fragments.get(position).getTitle() : "";
	}

	@Override
	public AssignmentContentFragment getItem(int position)
	{
		// A position past the end returns null, just as getPageTitle returns an empty title.
		return position < fragments.size() ? fragments.get(position) : null;
	}
}
