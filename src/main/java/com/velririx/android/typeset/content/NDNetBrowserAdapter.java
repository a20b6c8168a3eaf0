/*
 * Supplies the top-level browser pages: each position gets a holder whose view is a paging gallery
 * backed by a PagingBrowserWebViewAdapter. getView resolves the position through sequenceWrapper
 * to an index in typeDataList and reuses the cached holder for that position. It decodes the item
 * and builds a new holder when the cached holder is missing or its item title no longer matches.
 * The holder inflates its layout once and wires the gallery's listeners and adapter before
 * returning the view.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.util.Log;

import java.util.List;

public class NDNetBrowserAdapter extends BrowserAdapter {

	public NDNetBrowserAdapter(Context context, List<Integer> dynamicSequences, List<DataItem> dataList, ViewGroup.LayoutParams root_lp, IDecoderWrapper iDecoderWrapper, OutOfRangeListener outOfRangeListener) {
		super(context, dynamicSequences, dataList, root_lp, iDecoderWrapper, outOfRangeListener);
	}
	
	class NDNetBrowserViewHolder extends BrowserViewHolder{
		
		public NDNetBrowserViewHolder(int parent_position, int selected_position, DataItem dataItem) {
			super(parent_position, selected_position, dataItem);
		}
		
		@Override
		public View generateHolderView() {
			
			// The view is inflated only once; later calls return the same view.
			if(convertView == null){
				// 赋值
				convertView = layoutInflater.inflate(R.layout.paging_browser_layout, null);
				
				pagingBrowserFlingGallery = (PagingBrowserFlingGallery)convertView.findViewById(R.id.paging_fling_gallery);
				// This nested call finds convertView already set, so it only returns the view just
				// inflated.
				animationView = (ViewGroup)generateHolderView().findViewById(R.id.broswer_direction_title_bg);
				broswer_direction_img = (ImageView)animationView.findViewById(R.id.broswer_direction_img);
				broswer_direction_title = (TextView)animationView.findViewById(R.id.broswer_direction_title);
				clipped_textview = (ClippedTextView)convertView.findViewById(R.id.paging_clipped_textview);
				
				// Only the holder built while its position is the selected one marks its gallery
				// page as selected.
				if(parent_position == selected_position){
					pagingBrowserFlingGallery.setSelectedPage(true);
				}
				
				pagingBrowserAdapter = new PagingBrowserWebViewAdapter(_context, dirtyDataItem, onFailedClickListener, root_lp);
				((PagingBrowserWebViewAdapter)pagingBrowserAdapter).setTbListener(tbListener);
				((PagingBrowserWebViewAdapter)pagingBrowserAdapter).setWebViewBackAlpha0();
				
				// The direction banner starts fully transparent.
				convertView.findViewById(R.id.broswer_direction_title_bg).setAlpha(0.0F);
				
				pagingBrowserFlingGallery.setGroups_position(parent_position);
				
				pagingBrowserFlingGallery.setOnItemSelectedListener(onItemSelectedListener);
				
				// The adapter is set last, after the group position and selection listener are in
				// place.
				pagingBrowserFlingGallery.setAdapter(pagingBrowserAdapter);
			}
			
			return convertView;
		}
	}
	
	@Override
	public View getView(int position, int selected_position, View convertView, ViewGroup parent) {
		
		long t1 = System.currentTimeMillis();
		Log.printf("BrowserAdapter.getView: " + position + " selected_position: " + selected_position + " dataSize: " );
		
		NDNetBrowserViewHolder browserViewHolder = (NDNetBrowserViewHolder)viewMapCacheds.get(position);
		DataItem dirtyDataItem = null;
		
		// A position with no sequence mapping uses its own index; otherwise the mapped index picks
		// the item.
		Integer dynamic_position = sequenceWrapper.get(position);
		if(dynamic_position == null){
			dirtyDataItem = typeDataList.get(position);
		}else{
			dirtyDataItem = typeDataList.get(dynamic_position);
		}
		
		// A cached holder is reused only while its item title equals the title now at that
		// position; otherwise it is rebuilt and replaces the cache entry.
		if(browserViewHolder == null || !browserViewHolder.dirtyDataItem.getTitle().equals(dirtyDataItem.getTitle()) ){
			// 赋值
			browserViewHolder = new NDNetBrowserViewHolder(position, selected_position, mDecoderWrapper.itemDecode(dirtyDataItem));
			viewMapCacheds.put(position, browserViewHolder);
			browserViewHolder.generateHolderView();
		}
		
		Log.printf("BrowserAdapter.getView.position:  " + position + " dynamic_position: " + dynamic_position + " dataitem: " + (dirtyDataItem != null ? dirtyDataItem.getTitle() : null) + " cast: " + (System.currentTimeMillis() - t1));
		
		return browserViewHolder.convertView;
	}
}
