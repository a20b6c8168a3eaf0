/*
 * Builds the leaf view for one DataItem: it inflates the item's layout resource into a
 * SingleTapLinearLayout, sizes it from the parent's params and its weight, and fills in the title,
 * author and description text. It loads a cover image from a local file or through
 * DownloadManager. The orientation comes from the computed width and height, and the layout is
 * inflated again only when it is empty or the orientation flips. Download callbacks go through
 * uiHandler, so progress, visibility changes and bitmap display run on the handler's thread.
 * coverImageLoaded tracks whether the cover is shown.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.net.DownloadManager;
import com.velririx.android.net.Event;
import com.velririx.android.net.TransferListener;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.model.TypeSetStyle;
import com.velririx.android.typeset.ui.SingleTapLinearLayout;
import com.velririx.android.typeset.ui.text.NDTextView;
import com.velririx.android.ui.progress.NDTextProgressBar;
import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.io.File;

public class ContentLayoutGenerator extends AbsLayoutGenerator {


	private DataItem dataItem;
	private SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener;
	private Context mContext;
	/**
	 * Set once the cover bitmap is shown. generateView clears it and schedules loading again when
	 * it was true, and recycleCoverBitmap clears it.
	 */
	private boolean coverImageLoaded = false;	
	public static final int UI_MSG_TYPE_UPDATE_PROGRESS  = 257;
	public static final int UI_MSG_TYPE_TOGGLE_IMAGEVIEW = 258;
	
	/**
	 * Bound to the looper of the thread that creates this generator. UPDATE_PROGRESS shows the
	 * progress bar at msg.arg1. TOGGLE_IMAGEVIEW with arg1 0 shows the loading layout and hides
	 * the cover; any other arg1 does the reverse.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(UI_MSG_TYPE_UPDATE_PROGRESS == msg.what){
				if(convertView != null){
					NDTextProgressBar title_image_cover_progress = (NDTextProgressBar) convertView.findViewById(R.id.title_image_cover_progress);
					if(title_image_cover_progress != null){
						System.out.println("update progerss: " + msg.arg1);
						title_image_cover_progress.setVisibility(View.VISIBLE);
						title_image_cover_progress.setProgress(msg.arg1);
					}
				}
			} else if(UI_MSG_TYPE_TOGGLE_IMAGEVIEW == msg.what){
				System.out.println("UI_MSG_TYPE_TOGGLE_IMAGEVIEW");
				if(convertView != null){
					boolean toggle_visible = msg.arg1 == 0;
					
					View loadingLayout = convertView.findViewById(R.id.title_image_cover_progress_layout);
					if(loadingLayout != null){
						loadingLayout.setVisibility(toggle_visible ? View.VISIBLE : View.GONE);
					}
					View title_image_cover = convertView.findViewById(R.id.title_image_cover);
					if(title_image_cover != null){
						title_image_cover.setVisibility(!toggle_visible ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
	};
	
	
	public ContentLayoutGenerator(float layout_weight, ILayoutGenerator parentILayoutGenerator,DataItem dataItem, 
			SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener){
		super(layout_weight,parentILayoutGenerator);
		this.dataItem = dataItem;
		this.onSingleTapClickListener = onSingleTapClickListener;
		
	}
	
	/**
	 * Left empty because a content node does not take its orientation from its parent;
	 * generateView derives it from the node's own width and height.
	 */
	@Override
	public void setHorizontal(boolean horizontal) {
	}
	
	final static float text_line_mult = 1.2F;
	
	/**
	 * Requires convertView to hold the inflated layout. The title uses the style's font size when
	 * it is positive, else the adapter default, and an empty title hides the title view. The
	 * author goes into the pubtime view. The description is shown only when the item flags it for
	 * this orientation and it is non-empty, and two tabs indent it.
	 */
	public void fillContent(Context _context, DataItem dataItem, TypeSetStyle typeSetStyle){
		
		int res_id = dataItem.getLayoutResourceId(horizontal);
		
		TextView title_text_view = (TextView)convertView.findViewById(R.id.dynamic_text_title);
		if(title_text_view != null){
			
			if(!StringUtil.isNull(dataItem.getTitle())){
				if(typeSetStyle != null && typeSetStyle.getTitle_font_size() > 0.0f)
					title_text_view.setTextSize(typeSetStyle.getTitle_font_size() );
				else
					title_text_view.setTextSize(TypeSetAdapter.dynamic_defaul_title_font_size);

				title_text_view.setText(dataItem.getTitle());
				
			}else {
				((TextView)convertView.findViewById(R.id.dynamic_text_title)).setVisibility(View.GONE);
			}
		}
		
		TextView title_text_pubtime = (TextView)convertView.findViewById(R.id.title_text_pubtime);
		
		if(title_text_pubtime != null){
			
			title_text_pubtime.setTextSize(TypeSetAdapter.dynamic_publishtime_font_size);
			title_text_pubtime.setText(dataItem.getAuthor());
		}
		
		
		NDTextView title_text_desc = (NDTextView)convertView.findViewById(R.id.title_text_desc);
		if(title_text_desc != null){
			
			if(dataItem.isDisplay_desc_flag(horizontal) && !StringUtil.isNull(dataItem.getDisplay_desc())){
				
				title_text_desc.setTextSize(TypeSetAdapter.dynamic_defaul_desc_font_size);
				title_text_desc.setLineSpacing(1.0f, text_line_mult);
				title_text_desc.setText("\t\t" + dataItem.getDisplay_desc());
				
			}else {
				title_text_desc.setVisibility(View.GONE);
			}
		}
		
		// Items marked as read get the read title colour, except in the two full-image layouts.
		if(dataItem.isReadFlag() && ( res_id != R.layout.dynamic_item_full_image && res_id !=  R.layout.dynamic_item_full_image_half_text)){
			
			title_text_view.setTextColor(_context.getResources().getColor(R.color.dynamic_typeset_title_read));
		} 
		
	}
	
	
	@Override
	public View generateView(Context _context,ViewGroup.LayoutParams parentLayoutParams) {
		
		// Makes sure convertView (a SingleTapLinearLayout here) and groupParams exist; the cast
		// below depends on this.
		super.generateView(_context, parentLayoutParams);
		
		boolean is_orientation_changed = false;
		
		this.mContext = _context;
		
		SingleTapLinearLayout linearLayout = (SingleTapLinearLayout) convertView;

		linearLayout.setTag(dataItem);
		
		try {

			// The weight splits the axis along which the parent lays out its children. For
			// example, a parent of 800x600 in a horizontal group with weight 0.25 gives 200x600;
			// the other axis is copied.
			if(isParentHorizontal()){
				
				
				groupParams.width = Math.round(parentLayoutParams.width * layout_weight);
				groupParams.height = parentLayoutParams.height;
			} else {
				
				groupParams.width = parentLayoutParams.width;
				groupParams.height = Math.round(parentLayoutParams.height * layout_weight);

			}
			
			// Resource id for the previous orientation, taken before horizontal is recomputed, so
			// reuse can be decided below.
			int res_id = dataItem.getLayoutResourceId(horizontal);
			
			System.err.println("groupParams: " + groupParams.width + " height: " + groupParams.height);
			
			// Orientation follows shape: a width less than the height means vertical.
			// is_orientation_changed records a flip; for example, 200x600 with horizontal true
			// sets changed to true and horizontal to false.
			if(groupParams.width < groupParams.height){
				is_orientation_changed = horizontal;
				horizontal = false;
			} else {
				is_orientation_changed = !horizontal;
				horizontal = true;
			}
			
			// Rebuilds only on the first fill or after an orientation flip; otherwise the existing
			// children and text are kept.
			if(linearLayout.getChildCount() <= 0 || is_orientation_changed ){
				
				boolean canUseExistsView = false;
				
				// With a cover image, the current children can be kept when both orientations map
				// to the same layout resource and children already exist.
				if(dataItem.isDisplayCoverImage(horizontal)){
					Log.printf("ContentLayout: " + dataItem.getTitle()
							+ " resId: " + res_id + " newID: " + dataItem.getLayoutResourceId(horizontal));
					//如果前后两套布局ID没有改变则可重用当前布局文件
					canUseExistsView = res_id == dataItem.getLayoutResourceId(horizontal) && linearLayout.getChildCount() > 0;
				}
				res_id = dataItem.getLayoutResourceId(horizontal);


				if(!canUseExistsView){
					
					linearLayout.removeAllViews();

					Log.printf("genContentLayout: " + dataItem.getTitle() +
							" horizontal_flag: " + horizontal + " root_lp: " + groupParams + " res_id: " + res_id);
					
					LayoutInflater.from(_context).inflate(res_id, linearLayout);
				}
				
				TypeSetStyle typeSetStyle = dataItem.getTypeSetStyle(horizontal);
				
				// Applies the style's image and title weights to the two halves of the inflated
				// layout; both ids must be present in that layout.
				if(dataItem.isDisplayCoverImage(horizontal) && typeSetStyle.getCover_image_weight() != null){
					
					LinearLayout.LayoutParams layout_image_lp = (LinearLayout.LayoutParams)linearLayout.findViewById(R.id.dynamic_item_image_layout).getLayoutParams();
					if(layout_image_lp != null){
						layout_image_lp.weight = typeSetStyle.getCover_image_weight().intValue();
					}
					
					LinearLayout.LayoutParams layout_text_lp = (LinearLayout.LayoutParams)linearLayout.findViewById(R.id.dynamic_item_text_layout).getLayoutParams();
					if(layout_text_lp != null){
						layout_text_lp.weight = typeSetStyle.getTitle_weight().intValue();
					}
					
					
				}
				
				
				fillContent(_context,dataItem, typeSetStyle);
				
				
				
				linearLayout.setOnSingleTapClickListener(this.onSingleTapClickListener);
				
			}
			
			// A cover that was shown before is loaded again into the possibly new views. The flag
			// is cleared first because scheduleImageLoader skips when it is set.
			if(coverImageLoaded){
				
				this.coverImageLoaded = false;
				
				scheduleImageLoader();
			}
			
			System.out.println("groupParams.width: " + groupParams.width + " height: " + groupParams.height );
		} catch (Exception e) {
			
			// Any failure is only printed; finally still applies groupParams so the view gets its
			// size.
			e.printStackTrace();
		} finally {

			linearLayout.setLayoutParams(groupParams);
		}
		
		return convertView;
	}

	/**
	 * True when no cover is shown for this orientation, so callers do not start a load.
	 */
	public boolean isCoverImageLoaded() {
		return dataItem.isDisplayCoverImage(horizontal) ? this.coverImageLoaded : true;//如果cover已被释放或未显示则返回true，避免再加载图像
	}
	
	/**
	 * Cancels the download keyed by the cover URL; errors are printed and swallowed.
	 */
	public void interruptImageLoader(){
		try {
			
			if(dataItem != null){
				DownloadManager.interruptDownloadTask(dataItem.getCover_image_url());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Acts only when a cover is shown, not yet loaded, and a view exists. A local file that
	 * exists, with no transfer running for the URL, is displayed at once. Otherwise the cover URL,
	 * or failing that the original image URL, is downloaded to the local path if it starts with an
	 * HTTP scheme.
	 */
	public void scheduleImageLoader() throws Exception{
		
		Log.printf("scheduleImageLoader:  display_cover_image_flag: " + coverImageLoaded + " data: " + dataItem.getDescription());
		if(dataItem != null && dataItem.isDisplayCoverImage(horizontal) && !coverImageLoaded && convertView != null){
			
			ImageView cover_image = (ImageView) convertView.findViewById(R.id.title_image_cover);
			
			if(cover_image != null && !StringUtil.isNull(dataItem.getCover_image_url())){
				
				File local_file = new File(dataItem.getCover_image_local_path());
				if(local_file.exists() 
						&& !local_file.isDirectory()
						&& !DownloadManager.isExistsDataTransfer(dataItem.getCover_image_url())){
					displayImageView(convertView, dataItem);
					this.coverImageLoaded = true;

				} else if(StringUtil.startWithHTTPProtocol(dataItem.getCover_image_url()) ||
						StringUtil.startWithHTTPProtocol(dataItem.getOriImage())){
					String data_url = StringUtil.startWithHTTPProtocol(dataItem.getCover_image_url()) ? dataItem.getCover_image_url() : dataItem.getOriImage();
					DownloadManager.createDownloadTask(mContext, data_url, dataItem.getCover_image_local_path(), new TransferListener() {
						
						// Progress is cut to an int and sent through uiHandler as arg1, so the bar
						// is updated on the handler's thread.
						@Override
						public void handleProgress(String url, float progress) {

							if(dataItem != null){
								Log.printf("handleProgress url: " + url + " progress: " + progress);
								
								uiHandler.sendMessage(uiHandler.obtainMessage(UI_MSG_TYPE_UPDATE_PROGRESS, 
										(int)progress, -1, dataItem));
								
							}
							
						}
						
						@Override
						public void handleEvent(Event event) {
							
							// Status 104 or 105 displays the cover through the handler and removes
							// the listener for the URL. Status 101 sends the toggle message with
							// arg1 0, which shows the loading layout and hides the cover.
							if( (104 == event.getTransferStatus() 
									|| 105 == event.getTransferStatus()) && dataItem != null){
								
								Log.printf("handleEvent url: " + event.getURL() + " progress: " + event.getTransferStatus());
								
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										// The view may have been released by the time this runs,
										// so it is checked again.
										if(convertView != null){
											displayImageView(convertView, dataItem);
											coverImageLoaded = true;
										}
									}
								});
								
								DownloadManager.removeTransferListener(event.getURL());
								
							}else if(101 == event.getTransferStatus()){
								
								uiHandler.sendMessage(uiHandler.obtainMessage(UI_MSG_TYPE_TOGGLE_IMAGEVIEW, 0, 0));
								
							}
						}
					});
					
				}//end check if exists image
				
			}//end if
			
		}//end set cover imageview
			
		
	}
	
	/**
	 * Decodes the local file once and caches the bitmap on the data item. With a bitmap it shows
	 * the cover and hides the loading layout. A null bitmap makes the progress bar invisible and
	 * returns false.
	 */
	boolean displayImageView(View root_layout,DataItem data){
		if(null != root_layout && null != data){
			try {

				ImageView cover_image = (ImageView) root_layout.findViewById(R.id.title_image_cover);

				if(data.isDisplayCoverImage(horizontal) && cover_image != null){
					cover_image.setVisibility(View.VISIBLE);
					
					cover_image.getLayoutParams();

					if(data.getThumbs_bitmap() == null){
						data.setThumbs_bitmap(BitmapFactory.decodeFile(data.getCover_image_local_path()));
					}
					
					if(data.getThumbs_bitmap() != null){
						
						cover_image.setImageBitmap(data.getThumbs_bitmap());
						Log.printf("displayImageView: " + data.getTitle() + " View.width: " + cover_image.getMeasuredWidth() 
								+ " View.height: " + cover_image.getMeasuredHeight()	
								 + " bitmap.width: " + data.getThumbs_bitmap().getWidth()
								+ " bitmap.height: " + data.getThumbs_bitmap().getHeight());
						
						View loadingLayout = root_layout.findViewById(R.id.title_image_cover_progress_layout);
						if(loadingLayout != null){
							loadingLayout.setVisibility(View.GONE);
						}
						
					} else {
						
						Log.printf("displayImageView empty Bitmap: " + data.getTitle() + " View.width: " + cover_image.getWidth() 
								+ " View.height: " + cover_image.getHeight());
						
						View loadingLayout = root_layout.findViewById(R.id.title_image_cover_progress);
						
						if(loadingLayout != null){
							loadingLayout.setVisibility(View.INVISIBLE);
						}
						return false;
					}
					
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				
				e.printStackTrace();
				return false;
			} finally {

				// A collection is requested after every attempt, whether or not decoding worked.
				System.gc();
			}
			
		} else {
			
			System.gc();
		}
		return false;
	}


	/**
	 * Cancels any pending download, clears the cover, shows the loading layout with progress reset
	 * to -1, drops the item's cached bitmap and recycles the bitmap the ImageView held.
	 * coverImageLoaded is cleared whenever both the view and the item exist.
	 */
	public void recycleCoverBitmap(){
		try {
				
			if(convertView != null && dataItem != null){
				
				ImageView cover_image = (ImageView) convertView.findViewById(R.id.title_image_cover);
				
				if(dataItem.isDisplayCoverImage(horizontal) && cover_image != null){
					// 释放图片占用的内存空间
					
					interruptImageLoader();
					if(cover_image != null){

						
						// The drawable is read before the image is cleared, since afterwards the
						// view no longer refers to it; the cast expects the cover to have been set
						// from a bitmap.
						BitmapDrawable bd = (BitmapDrawable) cover_image.getDrawable();
						cover_image.setVisibility(View.GONE);
						cover_image.setImageResource(0);
						cover_image.setImageBitmap(null);
						
						View loadingLayout = convertView.findViewById(R.id.title_image_cover_progress_layout);
						if(loadingLayout != null){
							loadingLayout.setVisibility(View.VISIBLE);
						}
						
						NDTextProgressBar title_image_cover_progress = (NDTextProgressBar) convertView.findViewById(R.id.title_image_cover_progress);
						
						if(title_image_cover_progress != null){
							title_image_cover_progress.setProgress(-1);
						}
						
						dataItem.recycleThumbsBitmap();
						
						// The callback is removed before recycling, so the drawable keeps no
						// reference to the view.
						if(bd != null && bd.getBitmap() != null){
							bd.setCallback(null);
							System.out.println("TypeSetAdapter.recycleCoverBitmap: " + bd.getBitmap());
							bd.getBitmap().recycle();
						}

					}
				}
				
				this.coverImageLoaded = false;
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
	}
	public DataItem getDataItem() {
		return dataItem;
	}

	/**
	 * Existing views are not touched; the text is filled again only when generateView rebuilds.
	 */
	public void setDataItem(DataItem dataItem) {
		this.dataItem = dataItem;
	}

}
