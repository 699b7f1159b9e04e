/*
 * Pager adapter whose pages are views kept in an ordered list; each view object is also its own
 * page key.
 */
package com.chat.bora.UI;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ChatFragmentsPagerAdapter extends PagerAdapter
{
	
	private ArrayList<View> views = new ArrayList<View> ();
	
	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Detaching first lets the pager call destroyItem with the old positions while the list still
	 * matches them; reattaching rebuilds the pages from the shortened list. Returns the index
	 * passed in.
	 */
	public int removePage (ViewPager pager, int index) {
		pager.setAdapter(null);
		views.remove(index);
		pager.setAdapter(this);
		return index;
	}
	
	/**
	 * Views no longer in the list get POSITION_NONE, so the pager drops them on a data change.
	 */
	@Override
	public int getItemPosition(Object object) {
		int index = this.views.indexOf(object);
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = views.get(position);
		container.removeView(page);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Does not notify the pager of the change.
	 */
	public int insertView (View v, int position) {
		views.add(position,v);
		return position;
	}

	public int addView (View v) {
		return insertView(v, views.size());
	}
	
	public View getView (int position) {
		return views.get(position);
	}
	
}
