/*
 * Layout that turns a touch which does not move into a single tap, reported through
 * OnSingleTapClickListener as down, then click and finish on release, or finish alone on cancel.
 * onTouchEvent claims a gesture on ACTION_DOWN only when 500 ms have passed since previous_times
 * and records the start point; later MOVE events compare against it, and any move over one pixel
 * sets move_flag and suppresses the click. previous_times is reset on every release and cancel,
 * which throttles taps.
 */
package com.velririx.android.typeset.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SingleTapLinearLayout extends LinearLayout {

	private float init_x ;
	private float init_y ;
	
    /**
     * Time of the last release or cancel in milliseconds; it starts at 0, so the first tap passes
     * the 500 ms gate.
     */
    private long previous_times;
    private boolean move_flag = false;

	private OnSingleTapClickListener onSingleTapClickListener;

	public interface OnSingleTapClickListener {
		void onSingleTapClick(View v);
		void onSingleTapDown(View v);
		void onSingleTapFinish(View v);
	}

	public SingleTapLinearLayout(Context context) {
		super(context);
	}

	public SingleTapLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;
		// A hidden layout skips tap tracking and uses the normal LinearLayout handling.
		if (!isShown()){
			res = super.onTouchEvent(ev);
		}else{
		
		// getAction is compared without masking, so multi-touch pointer actions land in default
		// and return false.
		final int action = ev.getAction();  
		switch (action) { 
			case MotionEvent.ACTION_DOWN: { 
				break; 
			}
			
			case MotionEvent.ACTION_MOVE:{
				if (Math.abs(ev.getX() - init_x) > 1 
						|| Math.abs(ev.getY() - init_y) > 1){
					move_flag = true;
				}
				
				break;
			}
			
			case MotionEvent.ACTION_UP: { 
				if (!move_flag){
					long current_timemillis = System.currentTimeMillis();
					// A release within 500 ms of the previous release or cancel, for example 300
					// ms after it, gives no click, though the time is still reset below.
					if (current_timemillis - previous_times > 500)
						
				        if (onSingleTapClickListener != null){
				        	onSingleTapClickListener.onSingleTapClick(this);
				        	onSingleTapClickListener.onSingleTapFinish(this);
				        }
				    previous_times = System.currentTimeMillis();
				} else{
					previous_times = System.currentTimeMillis();
				}
				return res; 
			}
			
			case MotionEvent.ACTION_CANCEL:{
				previous_times = System.currentTimeMillis();
		        if (onSingleTapClickListener != null){  
		        	onSingleTapClickListener.onSingleTapFinish(this);
		        }
		        
				return res;
			}

			default:
				return res;
		}

		// Down restarts the tap once 500 ms have passed since the last one
		long current_timemillis = System.currentTimeMillis();
		if (action == MotionEvent.ACTION_DOWN && current_timemillis - previous_times >= 500){
	    	init_x = ev.getX();
	    	init_y = ev.getY();
			
			move_flag = false;
			
	        if (onSingleTapClickListener != null){
	        	onSingleTapClickListener.onSingleTapDown(this);
	        }
	        // Returning true claims the gesture so its MOVE and UP events reach this view; a down
	        // inside the 500 ms window returns false and the rest of that gesture is not delivered
	        // here.
	        res =  true;
		}
	    
		}
		
	    return res;
	}

	public void setOnSingleTapClickListener(
			OnSingleTapClickListener onSingleTapClickListener) {
		this.onSingleTapClickListener = onSingleTapClickListener;
	}
	

}
