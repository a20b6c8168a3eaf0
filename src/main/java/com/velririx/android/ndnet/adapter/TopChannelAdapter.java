/*
 * Gallery adapter that shows each channel's _pageType as a centred, styled TextView. Views are
 * created in code rather than inflated, and the holder is kept in the view's tag. Recycled views
 * reuse their styling and only get new text and layout params.
 */
package com.velririx.android.ndnet.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.velririx.android.ndnet.bean.MainChannel;
import com.solderel.android.ndnet.R;

import java.util.List;

public class TopChannelAdapter extends BaseAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private int _ScreenWidth;
	private List<MainChannel> _channels;

	public TopChannelAdapter(Context c,int mScreenWidth,List<MainChannel> channels) {
		_context = c;
		_ScreenWidth = mScreenWidth;
		_channels = channels;
		_inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return _channels != null ? _channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MainChannel at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TitleHolder();
			// Background, size, colour and gravity are set only when a view is first created, so
			// recycled views keep them.
			convertView = new TextView(_context);
			viewHolder.title = (TextView) convertView;
			viewHolder.title.setBackgroundResource(R.drawable.title_background_color);
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			// The colour is an ARGB literal whose alpha byte makes the text partly transparent.
			viewHolder.title.setTextColor(0xA5060708);
			viewHolder.title.setGravity(Gravity.CENTER);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TitleHolder) convertView.getTag();
		}

		// With a null or empty list, text and size are left untouched.
		if (_channels != null && _channels.size() > 0) {
			viewHolder.title.setText(_channels.get(position)._pageType);
			// Gallery.LayoutParams takes pixels, so every title is 100 by 56 pixels whatever the
			// screen density.
			viewHolder.title.setLayoutParams(new Gallery.LayoutParams(100, 56));	//比较简单，可以尝试写进layout
		}
		return convertView;
	}

	class TitleHolder {
		TextView title;
	}

}
