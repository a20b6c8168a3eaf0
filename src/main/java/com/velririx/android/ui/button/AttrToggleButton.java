/*
 * A Button that switches between an on and an off label and background on each click, taking both
 * pairs from AttrToggleButton XML attributes. refreshView is the only method that changes
 * isChecked: it inverts it and applies the matching drawable and text. onClick flips the state
 * first and then passes the new state to the listener. setTurnOn flips only when the requested
 * state differs, and it does not notify the listener.
 */
package com.velririx.android.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.velririx.android.R;

/** 
 * @Description: 自定义属性的切换按钮
 * @Details: 属性包括开关状态文字，开关状态背景
 */
public class AttrToggleButton extends Button implements View.OnClickListener {

	/** 开关状态 */
    private boolean isChecked = true;

    private CharSequence textOn;

    private CharSequence textOff;

    private Drawable imgOn;
    private Drawable imgOff;

    /**
     * This constructor reads no attributes and registers no click handler, so the button does not
     * toggle on click and isChecked keeps its initial true.
     */
    public AttrToggleButton(Context context) {
        super(context);
    }

    public AttrToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttrToggleButton);
        imgOn = a.getDrawable(R.styleable.AttrToggleButton_drawableOn);
        imgOff = a.getDrawable(R.styleable.AttrToggleButton_drawableOff);
        textOn = a.getText(R.styleable.AttrToggleButton_textOn);
        textOff = a.getText(R.styleable.AttrToggleButton_textOff);
        a.recycle();
        setBackgroundColor(Color.TRANSPARENT);
        // Setting false before refreshView makes that call flip to true, so the button starts on
        // with imgOn and textOn. If either drawable is missing, refreshView is skipped and the
        // button starts off with no label change.
        isChecked = false;
        if (imgOn != null && imgOff != null) {
            refreshView();
        }
        // The button is its own click listener, so a later setOnClickListener call from outside
        // replaces it and clicks stop toggling.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	// The state flips before notification, so the listener receives the state after the click.
    	refreshView();
    	if (onItemCheckedListener != null) {
    		onItemCheckedListener.onItemChecked(isChecked);
    	}
    }

    /**
     * 
     * 设置文本状态
     */
    public void setTextSelector(String tOn, String tOff) {
        // The labels are only stored here, and they appear at the next refreshView.
        textOn = tOn;
        textOff = tOff;
    }

    /**
     * 
     * 设置开关背景
     */
    public void setTurnOn(boolean isChecked) {
        // Example: when the button is off, setTurnOn(true) calls refreshView once, which switches
        // it on. When the states already match, nothing happens.
        if (this.isChecked !=  isChecked) {
            refreshView();
        }
    }

    /**
     * 获取当前开关状态
     */
    public boolean isTurnOn() {
        return isChecked;
    }

    /**
     * 刷新视图
     */
    public void refreshView() {
        if (!isChecked) {
            isChecked = true;
            setBackgroundDrawable(imgOn);
            setText(textOn);
        } else {
            isChecked = false;
            setBackgroundDrawable(imgOff);
            setText(textOff);
        }
    }
	private OnItemCheckedListener onItemCheckedListener;
	
    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
		this.onItemCheckedListener = onItemCheckedListener;
	}
    public OnItemCheckedListener getOnItemCheckedListener() {
		return onItemCheckedListener;
	}
    public static interface OnItemCheckedListener{
    	/**
    	 *  
    	 * @param isChecked 当前点击后的状态
    	 */
    	public void onItemChecked(boolean isChecked);
    }
}
