/*
 * Base for a tree of view generators: each node lazily creates one Android view and caches it,
 * choosing a LinearLayout or SingleTapLinearLayout by its concrete subclass, and it creates layout
 * params of the parent container's type. Subclasses call generateView first, then size groupParams
 * and fill the cached view. releaseViewCache drops both caches so the next generateView builds
 * them again. Padding is stored here and applied on every generation, and child groups read it
 * when they shrink their own size.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velririx.android.typeset.ui.SingleTapLinearLayout;

public abstract class AbsLayoutGenerator implements ILayoutGenerator {
	/**
	 * Fraction of the parent's width or height that this node takes; subclasses multiply the
	 * parent size by it.
	 */
	protected float layout_weight = 1.0F;
	private int mPaddingLeft,mPaddingTop,mPaddingRight,mPaddingBottom;
	protected View convertView;
	protected ViewGroup.LayoutParams groupParams;
	protected ILayoutGenerator parentILayoutGenerator;
	protected boolean horizontal;
	
	public AbsLayoutGenerator(float layout_weight, ILayoutGenerator parentILayoutGenerator){
		this.layout_weight = layout_weight;
		this.parentILayoutGenerator = parentILayoutGenerator;
	}
	
	public View generateView(Context _context,ViewGroup.LayoutParams parentLayoutParams){
		
		// The view is created once and then reused; for any other subclass convertView stays null.
		if(null == convertView){
			if(this instanceof GroupLayoutGenerator){
				convertView = new LinearLayout(_context);	
				
			}else if(this instanceof SeparatorLayoutGenerator){
				convertView = new LinearLayout(_context);
				
			}else if(this instanceof ContentLayoutGenerator) {
				convertView = new SingleTapLinearLayout(_context);
				
			} 
		}
		
		// The params type follows the parent generator's cached view when there is a parent,
		// otherwise the type of the params passed in. If neither is a LinearLayout or FrameLayout
		// kind, or the parent has no view yet, groupParams stays null.
		if(null == groupParams){
			if(null != parentILayoutGenerator){//若父ILayoutGenerator不为空，继承父容器的LayoutParams类型
				
				if(((AbsLayoutGenerator)parentILayoutGenerator).getConvertView() instanceof LinearLayout){
					
					groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				} else if(((AbsLayoutGenerator)parentILayoutGenerator).getConvertView() instanceof FrameLayout){
					
					groupParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				}
			}else {
				if(parentLayoutParams instanceof LinearLayout.LayoutParams){
					groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				} else if(parentLayoutParams instanceof FrameLayout.LayoutParams){
					groupParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				}
			}
		}
		
		if(null != convertView)
			convertView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		
		return convertView;
	}
	
	/**
	 * Removing the children detaches their views, so each can be added to a new container later.
	 * GroupLayoutGenerator only adds child views whose parent is null.
	 */
	public void releaseViewCache(){
		if(null != convertView && convertView instanceof ViewGroup){
			((ViewGroup)convertView).removeAllViews();
		}
		convertView = null;
		groupParams = null;
	}

	public void setPadding(int left, int top, int right, int bottom){
		this.mPaddingLeft = left;
		this.mPaddingTop = top;
		this.mPaddingRight = right;
		this.mPaddingBottom = bottom;		
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		
	}

	public int getPaddingLeft() {
		return mPaddingLeft;
	}

	public int getPaddingRight() {
		return mPaddingRight;
	}

	public int getPaddingTop() {
		return mPaddingTop;
	}

	public int getPaddingBottom() {
		return mPaddingBottom;
	}

	public View getConvertView() {
		return convertView;
	}
	
	/**
	 * True only when the parent is a group laid out horizontally; a null or non-group parent
	 * counts as vertical.
	 */
	public boolean isParentHorizontal(){
		return null != parentILayoutGenerator && (parentILayoutGenerator instanceof GroupLayoutGenerator)
		 ? ((GroupLayoutGenerator)parentILayoutGenerator).isHorizontal() 
				 : false;
		
	}
}
