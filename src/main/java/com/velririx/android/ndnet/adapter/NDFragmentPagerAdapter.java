/*
 * Makes one content fragment per channel from the list it holds by reference, so changes the
 * caller makes to that list show once the pager is told the data changed.
 */
package com.velririx.android.ndnet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velririx.android.ndnet.NDNetContentFragment;
import com.velririx.android.ndnet.bean.MainChannel;

import java.util.List;

/**
 * One NDNetContentFragment a subscribed channel, in the list's order. When the list changes every
 * page is made anew from the channel now at its position, so the pages of channels no longer in
 * the list go away.
 */
public class NDFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private final List<MainChannel> channels;

	public NDFragmentPagerAdapter(FragmentManager fm, List<MainChannel> channels) {
		super(fm);
		this.channels = channels;
	}

	@Override
	public Fragment getItem(int position) {
		// Each call makes a fresh fragment; the channel is passed through setData, not arguments.
		NDNetContentFragment fragment = new NDNetContentFragment();
		fragment.setData(channels.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every notifyDataSetChanged therefore rebuilds all pages the pager holds, not only the
		// ones whose channel moved.
		return POSITION_NONE;
	}
}
