/*
 * Container node: it sizes its LinearLayout from the parent's params, its weight and the parent's
 * padding, sets its orientation, then generates each child with its own params and adds the child
 * views. Children get the opposite orientation, so nested levels alternate between horizontal and
 * vertical splits. When the orientation flips, setHorizontal can empty the view and reverse the
 * child list so the next generateView rebuilds in reversed order. releaseViewCache recurses
 * through every child.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupLayoutGenerator extends AbsLayoutGenerator {

	private List<ILayoutGenerator> childViews;
	private int mGravity;
	
	public GroupLayoutGenerator(float layout_weight, ILayoutGenerator parentILayoutGenerator){
		super(layout_weight,parentILayoutGenerator);
	}
	
	@Override
	public View generateView(Context _context,ViewGroup.LayoutParams parentLayoutParams) {
		
		// The base creation runs only on the first call; later calls reuse the view and
		// groupParams.
		if(null == convertView){
			super.generateView(_context, parentLayoutParams);
		}
		
		Log.printf("generateView: " + this);
		
		if(mGravity != 0)
			((LinearLayout)convertView).setGravity(mGravity);
		
		// Must run before setOrientation, because it decides the value of horizontal.
		calculateLayoutParams(parentLayoutParams);

		
		((LinearLayout)convertView).setOrientation(
				horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		
		convertView.setLayoutParams(groupParams);
		
		
		if(!StringUtil.isNull(childViews)){
			
			int size = childViews.size();

			for(int i=0;i<size;i++){
				ILayoutGenerator layoutGenerator = childViews.get(i);
				
				((AbsLayoutGenerator)layoutGenerator).setHorizontal(!horizontal);//子类继承父容器的方向进行取反	
				
				// Children receive this group's params as their parent params, so their weights
				// split this group's size.
				View childView = layoutGenerator.generateView(_context, groupParams);
					
				// Views that are already attached stay where they are, so reused children are not
				// added twice.
				if(null!= childView && null == childView.getParent()){
					((LinearLayout)convertView).addView(childView);					
				}
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Under a horizontal parent the weight divides the width and the group stacks vertically;
	 * otherwise it divides the height and stacks horizontally. Half of the parent's padding on
	 * each axis is subtracted. A root group copies the given params and is horizontal only when it
	 * is wider than tall.
	 */
	void calculateLayoutParams(ViewGroup.LayoutParams parentLayoutParams){
		
		if(null != parentILayoutGenerator){//若父容器不为空
			
			int parent_padding_left = ((AbsLayoutGenerator)parentILayoutGenerator).getPaddingLeft();
			int parent_padding_right = ((AbsLayoutGenerator)parentILayoutGenerator).getPaddingRight();
			int parent_padding_top = ((AbsLayoutGenerator)parentILayoutGenerator).getPaddingTop();
			int parent_padding_bottom = ((AbsLayoutGenerator)parentILayoutGenerator).getPaddingBottom();
			
			if(isParentHorizontal()){//若父容器排列方向为横向排列时, 当前容器为纵向排列时,即不分割容器
				
				horizontal = false;
				groupParams.width = (int) (parentLayoutParams.width * layout_weight - (parent_padding_left + parent_padding_right)/2);
				groupParams.height = parentLayoutParams.height - (parent_padding_top + parent_padding_bottom)/2;
			
			} else {
				
				horizontal = true;
				groupParams.width = parentLayoutParams.width - (parent_padding_left + parent_padding_right)/2;
				// Example: height 600, weight 0.5, top 20 and bottom 10 give 300-(20+10)/2=285.
				groupParams.height = (int) (parentLayoutParams.height * layout_weight - (parent_padding_top + parent_padding_bottom)/2);
								
			}
		}else {
			
			groupParams.width = parentLayoutParams.width;
			groupParams.height = parentLayoutParams.height;
			
			if(groupParams.width > groupParams.height)
				horizontal = true;
			else 
				horizontal = false;
		}
	}
	
	public List<ILayoutGenerator> getChildViewGenerators() {
		return childViews;
	}
	public void addChildView(ILayoutGenerator childGenerator) {
		this.addChildView(childGenerator, -1);
	}
	
	/**
	 * A position of -1 or less appends; any other position inserts at that index.
	 */
	public void addChildView(ILayoutGenerator childGenerator, int position) {
		
		if(null == this.childViews){
			childViews = new ArrayList<ILayoutGenerator>();
		}
		
		if(position > -1)
			childViews.add(position, childGenerator);
		else
			childViews.add(childGenerator);
	}

	
	public boolean isHorizontal() {
		return horizontal;
	}
	@Override
	public void setHorizontal(boolean horizontal) {
		
		// Acts only on a real change. The grandparent checks cast the parent to
		// GroupLayoutGenerator.
		if(this.horizontal != horizontal){
		
			super.setHorizontal(horizontal);
			
			//若父容器不为空，且父父容器为空或父父容器的排列方向与该容器不同，并且该容器视图与子节点均不为空，则清空所有子节点，并将childViews队列反序，方便重新生成相应的横向或纵向视图结构
			if(null != parentILayoutGenerator
					&& (((GroupLayoutGenerator)parentILayoutGenerator).parentILayoutGenerator == null
					|| ((GroupLayoutGenerator)parentILayoutGenerator).isParentHorizontal() != horizontal)
					&& null != convertView 
					&& !StringUtil.isNull(this.childViews)){
				((ViewGroup)convertView).removeAllViews();
				Collections.reverse(childViews);//若需要切换屏幕方向，则置空当前GroupLayoutGenerator子节点，并反序整个子结点列表，方便视图重建
			}
		}
	}
	public void setGravity(int gravity) {
		this.mGravity = gravity;
	}

	public int getGravity() {
		return mGravity;
	}
	
	@Override
	public void releaseViewCache() {
		super.releaseViewCache();
		
		if(!StringUtil.isNull(childViews)){
			int size = childViews.size();

			for(int i=0;i<size;i++){
				ILayoutGenerator layoutGenerator = childViews.get(i);
				layoutGenerator.releaseViewCache();
				
			}
		}
	}


	
	
}
