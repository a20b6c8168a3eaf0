/*
 * Builds a thin divider view for a LinearLayout. It lets the base class create the view, then
 * makes the divider 2 pixels thick across the parent's direction and stretches it along the other
 * direction, with a line drawable that matches the orientation.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velririx.android.typeset.R;

public class SeparatorLayoutGenerator extends AbsLayoutGenerator{
	
	private final int exact_width_height;
	
	public SeparatorLayoutGenerator(float weight, ILayoutGenerator parentILayoutGenerator) {
		super(weight, parentILayoutGenerator);
		exact_width_height = 2;
	}

	@Override
	public View generateView(Context context, ViewGroup.LayoutParams params) {
		// This must run first because it fills the inherited convertView, which the rest of this
		// method sizes and returns.
		super.generateView(context, params);
		// In a horizontal parent the children sit side by side, so the divider is a vertical bar:
		// 2 wide and as tall as the parent. Otherwise the children are stacked and it becomes a
		// horizontal line.
		if(isParentHorizontal()){
			convertView.setLayoutParams(new LinearLayout.LayoutParams(exact_width_height, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setBackgroundResource(R.drawable.port_line);
		}else{
			convertView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, exact_width_height));
			convertView.setBackgroundResource(R.drawable.land_line);
		}
		return convertView;
	}

	@Override
	public void setHorizontal(boolean horizontal) {
		super.setHorizontal(horizontal);
	}
}
