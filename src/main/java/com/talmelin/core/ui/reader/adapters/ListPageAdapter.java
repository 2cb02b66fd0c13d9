/*
 * Pager adapter that shows one page per list item, inflating a single layout and handing each view
 * to the subclass's initView. instantiateItem binds a view, taken from a small recycle pool or
 * freshly inflated, and records it in boundViews under its position. destroyItem removes that view
 * and may return it to the pool. The item itself is the pager's key object, so isViewFromObject
 * maps it back to a position and then to the bound view.
 */
package com.talmelin.core.ui.reader.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ListPageAdapter<T> extends PagerAdapter {

	/**
	 * Static, so the pool limit and recycle switch are shared by every instance, while each
	 * adapter keeps its own pool.
	 */
	private static int maxCachedViews = 3;
	private static boolean recycleEnabled = true;


	private final SparseArray<View> boundViews;
	private final List<View> recycledViews;

	protected final LayoutInflater mInflator;
	private final ArrayList<T> items;
	private int layoutResId;

	public ListPageAdapter(Context context, int layoutResId) {

		recycledViews = new ArrayList<>();
		boundViews = new SparseArray<>();
		items = new ArrayList<>();

		mInflator = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
	}

	public void add(T item) {
		items.add(item);
	}

	public void addAll(Collection<T> collection) {
		items.addAll(collection);
	}

	public void clear() {
		items.clear();
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("Pager", "ListPageAdapter.destroyItem " + position);
		View view = boundViews.get(position);
		if (view != null) {
	        // Only up to maxCachedViews views are pooled; with three already pooled, a fourth
	        // destroyed view is just dropped.
	        if (recycleEnabled && recycledViews.size() < maxCachedViews) {
	            recycledViews.add(view);
            }
            boundViews.remove(position);
			container.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// indexOf finds the first equal item, so with duplicate items every key resolves to the
		// first one's position.
		return view == boundViews.get(items.indexOf(object));
	}


	public SparseArray<View> getBindedViews() {
		return boundViews;
	}

	@Override
	public int getCount() {
		return items.size();
	}


	public T getItem(int position) {
		return items.get(position);
	}

	public int getPosition(T item) {
		return items.indexOf(item);
	}

	public View getView(int position) {
		return boundViews.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("Pager", "ListPageAdapter.instantiateItem " + position);
		T item = items.get(position);
		View view;
		// A pooled view still holds its previous page's state, so initView must set everything the
		// page shows.
		if (recycleEnabled && !recycledViews.isEmpty()) {
			view = recycledViews.remove(0);
		} else {
			view = mInflator.inflate(layoutResId, container, false);
		
		}

		initView(view, item, position);
		boundViews.append(position, view);
		container.addView(view, 0);
		// Returning the item makes it the key object later passed to destroyItem and
		// isViewFromObject.
		return item;
	}


	/**
	 * Binds an item to its page view.
	 * @param view page view to fill
	 * @param item item shown in the page
	 * @param position page index
	 */
	public abstract void initView(View view, T item, int position);


	/**
	 * Observer registration is left empty, so changes to the item list are pushed only to the
	 * pager.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public T remove(int position) {
		return items.remove(position);
	}

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	public float getPageHeight(int position) {
		return 1.f;
	}
}
