/*
 * Shows a full-screen popup whose root view closes it when tapped, with an inner view placed by
 * FrameLayout margins and gravity. The constructors pick the root: an inflated layout used as both
 * root and inner view, a FrameLayout wrapping an inflated layout, or a view the caller passes in.
 * The positioning overloads set layout params on the inner view and then show the popup at the
 * window's top-left. The full-screen root therefore covers the window, and those params alone
 * decide where the inner view lands.
 */
package com.velririx.android.ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velririx.android.R;

public class SharePopupMenu extends BasePopupWindow{

	private View view;
	
	public SharePopupMenu(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.share_popup_window, null),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// Here the inflated layout is both root and inner view, so the positioning overloads set
		// their params on the root itself.
		view = getContentView();
		getContentView().setOnClickListener(new OnClickListener() {	

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
 
	}

	public SharePopupMenu(Context context,int r_layout) {
		super(new FrameLayout(context),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// The inner layout sits inside a FrameLayout root, which is what lets the
		// FrameLayout.LayoutParams set by the positioning overloads take effect.
		view = LayoutInflater.from(context).inflate(r_layout, null);
		((ViewGroup)getContentView()).addView(view);
		getContentView().setOnClickListener(new OnClickListener() {	

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

 
 
 	public SharePopupMenu(View contentView) {
 		super(contentView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	}

	/**
	 * Each listed id is looked up in the content view; a click runs the caller's listener first
	 * and then closes the popup.
	 */
	public void setOnViewClick(final OnClickListener onViewClick,int[] ids){
		for(int i=0;i<ids.length;i++){
			getContentView().findViewById(ids[i]).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					onViewClick.onClick(v);
					dismiss();
				}
			});
		}
	}

	public void showAtLocation(View parent){
		showAtLocation(parent, Gravity.RIGHT|Gravity.TOP, 0, 1);
	}
	
	/**
	 * 以parent的左上角为原点
	 * @param parent
	 * @param left 相对于parent的左边距离
	 * @param top 相对于parent的顶部距离
	 */
	public void showAtLocation(View parent,int left,int top){
		Rect r = new Rect();
		parent.getGlobalVisibleRect(r);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.LEFT);
		// The parent's on-screen position plus the offsets: a parent at left 100, top 200 with
		// left 10 and top 5 gives margins 110 and 205.
		layoutParams.leftMargin = r.left + left;
		layoutParams.topMargin = r.top + top;
		view.setLayoutParams(layoutParams);
		showAtLocation(parent, Gravity.TOP|Gravity.LEFT, 0, 0);
	}
	
	/**
	 * 设置显示模板的位置是那四面,必须要结合gravity
	 * 如 Gravity.TOP|Gravity.CENTER_HORIZONTAL 表示顶部水平居中显示
	 * @param parent
	 * @param gravity
	 * @param left
	 * @param right
	 * @param top
	 * @param bottom
	 */
	public void showAtLocation(View parent,int gravity,int left,int right,int top,int bottom){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT,gravity);
		layoutParams.leftMargin = left;
		layoutParams.rightMargin = right;
		layoutParams.topMargin = top;
		layoutParams.bottomMargin = bottom;
		view.setLayoutParams(layoutParams);
		
		showAtLocation(parent, Gravity.TOP|Gravity.LEFT, 0, 0);
	}
 
	
}
