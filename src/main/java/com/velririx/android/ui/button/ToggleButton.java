/*
 * A composite switch that inflates R.layout.toggle_btn_on into itself, with fixed on and off
 * labels inside toggle_layout. A click on toggle_layout runs refreshView, which inverts isChecked,
 * swaps which label is white and which is black, and changes the background bitmap. The listener
 * then receives the new state. setTurnOn flips only when the requested state differs and does not
 * notify the listener. The two-argument constructor starts the switch in the on state.
 */
package com.velririx.android.ui.button;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.R;

/** 
 * @Description: 切换按钮
 */
public class ToggleButton extends LinearLayout implements View.OnClickListener  {

	
	private Drawable imgOn;
	private Drawable imgOff;
	/** 开关状态 */
	private boolean isChecked = true;
	/** 开状态文字样式 */
	private TextView textOn;
	/** 关闭状态文字样式 */
	private TextView textOff;
	/** 开关状态按钮 */
	private LinearLayout toggle_layout;
	
	/**
	 * No layout is inflated here and initView is not called, so the label and layout fields stay
	 * null and isChecked stays true.
	 */
	public ToggleButton(Context context) {
		super(context);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children become children of this view; initView's
		// findViewById calls depend on this running first.
		LayoutInflater.from(context).inflate(R.layout.toggle_btn_on, this,
				true);
		initView();
		CharSequence tOn="打开";
		CharSequence tOff="关闭";
		if (tOn != null) {
			textOn.setText(tOn);
		}
		if (tOff != null) {
			textOff.setText(tOff);
		}
		imgOn = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.setup_btn_toggle_click));
		imgOff = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.setup_btn_toggle_normal));

		// Setting false first makes the refreshView below flip to on: a white on-label, a black
		// off-label and the imgOn background.
		isChecked = false;
		if (imgOn != null && imgOff != null) {
			refreshView();
		}
	}

	private void initView() {
		textOn = (TextView) findViewById(R.id.toggle_text_on);
		textOff = (TextView) findViewById(R.id.toggle_text_off);
		toggle_layout = (LinearLayout) findViewById(R.id.toggle_layout);
		// Only toggle_layout receives clicks, so taps on other parts of this LinearLayout do not
		// toggle.
		toggle_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		refreshView();
		if (onItemCheckedListener != null) {
			// Called after refreshView, so the listener receives the state after the click.
			onItemCheckedListener.onItemChecked(isChecked);
		}
	}

	/**
	 * 
	 * 设置开关背景
	 */
	public void setTurnOn(boolean isChecked) {
		// The comparison uses the field before the flip, so asking for the current state is a
		// no-op.
		if (this.isChecked != isChecked) {
			refreshView();
		}
	}

	/**
	 * 获取当前开关状态
	 */
	public boolean getTurnOn() {
		return isChecked;
	}

	/**
	 * 刷新视图
	 */
	public void refreshView() {
		if (!isChecked) {
			// 关闭状态
			isChecked = true;
			// 设置开关样式
			textOn.setTextColor(android.graphics.Color.WHITE);
			// In the on state the on-label is white and the off-label is black; the off branch
			// reverses the colors and shows imgOff.
			textOff.setTextColor(android.graphics.Color.BLACK);
			toggle_layout.setBackgroundDrawable(imgOn);
		} else {
			// 开启状态
			isChecked = false;
			// 设置开关样式
			textOn.setTextColor(android.graphics.Color.BLACK);
			textOff.setTextColor(android.graphics.Color.WHITE);
			toggle_layout.setBackgroundDrawable(imgOff);
		}
	}

	/**
	 * Null until setOnItemCheckedListener is called; clicks still toggle without one, but nothing
	 * is told.
	 */
	private OnItemCheckedListener onItemCheckedListener;

	public OnItemCheckedListener getOnItemCheckedListener() {
		return onItemCheckedListener;
	}

	public void setOnItemCheckedListener(
			OnItemCheckedListener onItemCheckedListener) {
		this.onItemCheckedListener = onItemCheckedListener;
	}

	public static interface OnItemCheckedListener {
		/**
		 * 开关点击后的回调
		 * @param isChecked
		 *            当前点击后的状态
		 */
		public void onItemChecked(boolean isChecked);
	}
}
