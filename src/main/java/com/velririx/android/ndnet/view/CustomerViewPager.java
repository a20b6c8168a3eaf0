/*
 * Extends ViewPager so that, while the current content fragment shows content, horizontal drags
 * never make the pager take the touch. Drags of at least minDistance are handed to that fragment's
 * fling gallery instead, and shorter ones are left to the child views. setCurFragment must be
 * called for this to take effect.
 */
package com.velririx.android.ndnet.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velririx.android.ndnet.NDNetContentFragment;

public class CustomerViewPager extends ViewPager{
	
	private NDNetContentFragment curFragment = null;
	private boolean isClick = false;
	private float minDistance = 120;
	
	private float	touchX;
	private float	touchY;
	private boolean isMoved =false;

	public CustomerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touchX = ev.getX();
			this.touchY = ev.getY();
			return super.onInterceptTouchEvent(ev);
		default:
			// From the same down point x=300, a move to x=410 is 110 away and returns false, while
			// x=430 is 130 away and goes to the gallery. Both paths still return false, so the
			// pager itself never intercepts.
			if (curFragment != null && curFragment.isShowContent) {
				// 检查move或者up事件
				float moveDistance = Math.abs(ev.getX() - touchX);
				if (moveDistance >= minDistance) {
					curFragment.browserFlingGallery.onTouchEvent(ev);
				} else {
					return false;
				}
			} else {
				return super.onInterceptTouchEvent(ev);
			}
		}
		
		return false;
	}
	
	public void setCurFragment(NDNetContentFragment curFragment) {
		this.curFragment = curFragment;
	}

}
