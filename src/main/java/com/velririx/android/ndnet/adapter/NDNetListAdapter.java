/*
 * List adapter that wraps an NDNetTypeSetAdapter. It delegates count and items to that adapter and
 * puts each inner row view inside a reusable FrameLayout. It also listens to the XListView's
 * scrolling. onScroll records the first visible row, and when scrolling stops, images near that
 * row are scheduled while bitmaps and caches farther away are recycled. Starting a touch drag
 * stops the list's load-more.
 */
package com.velririx.android.ndnet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.velririx.android.ndnet.view.XListView;
import com.velririx.android.typeset.dynamic.NDNetTypeSetAdapter;
import com.solderel.android.ndnet.R;

public class NDNetListAdapter extends BaseAdapter implements OnScrollListener{
	class viewHolder{		
		FrameLayout view;
	}
	
	private Context _context;
	private NDNetTypeSetAdapter _typeSetAdapter;
	private LayoutInflater inflater;
	private int _firstVisibleItem;
	private XListView mPullDownView;
	
	public NDNetListAdapter(Context context,NDNetTypeSetAdapter typeSetAdapter,XListView pullDownView){
		_typeSetAdapter = typeSetAdapter;
		_context = context;
	 	inflater = LayoutInflater.from(_context);
	 	// AbsListView holds a single scroll listener, so this replaces any listener set on the
	 	// list before.
	 	pullDownView.setOnScrollListener(this);
	 	mPullDownView = pullDownView;
	}
 
	@Override
	public int getCount() {
		
		return _typeSetAdapter != null ? _typeSetAdapter.getCount():0;
	}

	@Override
	public Object getItem(int position) {
		return _typeSetAdapter != null ? _typeSetAdapter.getItem(position):null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the wrapped data changes.
		return position;
	}

	//获取view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		viewHolder holder;
		if (convertView == null) { 
			holder = new viewHolder(); 
			
			convertView = inflater.inflate(R.layout.content_item, null); 
			holder.view = (FrameLayout)convertView.findViewById(R.id.m_content_item);
			
		
			convertView.setTag(holder); 
		} else { 
			 holder = (viewHolder)convertView.getTag(); 
		} 
		 
		// Rows are built only for positions the wrapped adapter still covers.
		if(_typeSetAdapter != null && _typeSetAdapter.getCount() > position){
			// The frame is emptied first so it holds exactly one child, the current inner row.
			holder.view.removeAllViews();
			holder.view.addView(_typeSetAdapter.getView(position, convertView, parent));
			// Row 0 is handled here because onScrollStateChanged skips a first visible item of 0.
			if(position == 0){
				recycleImg(position);
			}
		}else{
			convertView = null;
		}
		
		return convertView;
	}
	
	public void setDataAdapter(NDNetTypeSetAdapter typeSetAdapter){
		_typeSetAdapter = null;
		_typeSetAdapter = typeSetAdapter;
	}
	
	/**
	 * Worked example for position 5: images are scheduled for 5 and 6, cover bitmaps at 3 and 7
	 * are recycled, and holder caches 0..3 and 7..count-1 are recycled. For position 0 the calls
	 * receive -2, and handling that is left to the type-set adapter.
	 */
	private void recycleImg(int position){
		if(_typeSetAdapter != null){
			_typeSetAdapter.scheduleImageLoader(position);
			_typeSetAdapter.scheduleImageLoader(position + 1);
			_typeSetAdapter.recycleCoverBitmap(position - 2);
			_typeSetAdapter.recycleCoverBitmap(position + 2);
			_typeSetAdapter.recycleViewHolderCache(0, position - 2);
			_typeSetAdapter.recycleViewHolderCache(position + 2, getCount() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) { 
		//当控件已经停止滚动的时候 
		case OnScrollListener.SCROLL_STATE_IDLE: 
			// Zero is skipped since getView already ran the recycling when row 0 was built.
			if(_firstVisibleItem != 0){
				recycleImg(_firstVisibleItem);
			}
			break; 
		//当拖拽进行时，停止了预加载
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mPullDownView.stopLoadMore();
			break; 
		//当拖拽结束，但是由于惯性使得屏幕再次滚动时 
		case OnScrollListener.SCROLL_STATE_FLING: 
		}	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored so the idle handler knows which row to centre recycling on.
		_firstVisibleItem = firstVisibleItem;
	}
}
