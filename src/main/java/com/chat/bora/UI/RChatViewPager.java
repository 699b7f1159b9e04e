/*
 * ViewPager whose swipe paging can be switched off at run time.
 */
package com.chat.bora.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RChatViewPager extends ViewPager {
	
	private boolean pagingEnabled = true;

	public RChatViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When disabled, both methods return false, so the pager neither intercepts nor handles
	 * touches and its children get them; setCurrentItem still changes pages.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pagingEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled ? super.onTouchEvent(ev) : false;
    }

    public void setPagingEnabled (boolean enabled) {
          pagingEnabled = enabled;
    }

}
