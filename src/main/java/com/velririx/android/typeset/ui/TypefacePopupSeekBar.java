/*
 * Popup for choosing the reading text size, sized to match its parent. The stored size, 20 by
 * default, is read once on creation, passed to PagingBrowserCustomerAdapter and shown on the seek
 * bar and the three size buttons. Buttons set 15, 20 or 30 and the seek bar covers 15 to 30; a
 * button press or the end of a changed seek bar drag stores the new size and calls
 * onTypefaceChange on each registered TypefaceChangeListener, while dragging calls
 * onQuickTypefaceChange with each intermediate size. Listeners are added with
 * addTypefaceChangeListener after construction.
 */
package com.velririx.android.typeset.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velririx.android.preference.NDViewSPManager;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.content.PagingBrowserCustomerAdapter;
import com.velririx.android.ui.popup.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class TypefacePopupSeekBar extends BasePopupWindow {
	
	private SeekBar textSizeBar;
	private Button typeface_font_small;
	private Button typeface_font_normal;
	private Button typeface_font_bigger;
	private boolean font_model_thrid_flag;
	
	private Context mContext;
	
	public TypefacePopupSeekBar(Context context) {
		this(context, false);
	}
	
	public TypefacePopupSeekBar(Context context, boolean font_model_thrid_flag) {
		this(context, null, font_model_thrid_flag);
	}
	
	public TypefacePopupSeekBar(Context context, LinearLayout.LayoutParams layoutParams, boolean font_model_thrid_flag) {
		super(LayoutInflater.from(context).inflate(R.layout.typeface_popup_window, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.font_model_thrid_flag  = font_model_thrid_flag;
		
		
		mContext  = context;
		
		// The button and seek bar handlers write the same preference key; 20 is used when nothing
		// is stored yet.
		float text_font_size = NDViewSPManager.getInstance().getFloat("_SHARED_PREFERENCE_TEXT_SIZE", 
				20);
		
		
		PagingBrowserCustomerAdapter.updateTextSize(text_font_size);
		if (layoutParams != null){
			View v = getContentView().findViewById(R.id.seekbar_type_layout);
			v.setLayoutParams(layoutParams);
		}
		
		if (font_model_thrid_flag){
			getContentView().findViewById(R.id.seekbar_type_layout).setVisibility(View.GONE);
			getContentView().findViewById(R.id.button_type_layout).setVisibility(View.VISIBLE);
		}else{
			getContentView().findViewById(R.id.seekbar_type_layout).setVisibility(View.GONE);
			getContentView().findViewById(R.id.button_type_layout).setVisibility(View.VISIBLE);
		}
		
		textSizeBar = (SeekBar)getContentView().findViewById(R.id.seekbar_type_size);
		// Progress is size minus 15, so the bar spans 15 to 30; a stored 20 shows as progress 5.
		textSizeBar.setMax(15);
		textSizeBar.setProgress((int)(text_font_size - 15));
		
		typeface_font_small = (Button) getContentView().findViewById(R.id.typeface_font_small);
		typeface_font_normal = (Button) getContentView().findViewById(R.id.typeface_font_normal);
		typeface_font_bigger = (Button) getContentView().findViewById(R.id.typeface_font_bigger);
		
		setContentView(getContentView());
		
		// Taps that reach the root view dismiss the popup.
		getContentView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		typeface_font_small.setOnClickListener(onFontClickListener);
		typeface_font_normal.setOnClickListener(onFontClickListener);
		typeface_font_bigger.setOnClickListener(onFontClickListener);
		
		// onSeekBarChangeListener is a field initializer, so it is already set when the
		// constructor body reaches this call.
		setOnSeekBarChangeListener(onSeekBarChangeListener);
		// Created after the seek bar wiring; every handler checks it for null before use.
		typefaceChangeListeners = new ArrayList<TypefaceChangeListener>();
		
		initContentView(text_font_size);
		
	}
	
	/**
	 * Marks the button whose size equals text_font_size exactly; any other size, such as 25 from
	 * the seek bar, leaves all three unselected.
	 */
	private void initContentView(float text_font_size){
		typeface_font_bigger.setSelected(false);
		typeface_font_normal.setSelected(false);
		typeface_font_small.setSelected(false);
		
		if (text_font_size == 15){
			typeface_font_small.setSelected(true);
		}else if (text_font_size == 20){
			typeface_font_normal.setSelected(true);
		}else if(text_font_size == 30){
			typeface_font_bigger.setSelected(true);
		}
	}
	
	private View.OnClickListener onFontClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Stays 0 for a view that is none of the three buttons, and the check below then does
			// nothing.
			float font_size = 0;
			
			typeface_font_bigger.setSelected(false);
			typeface_font_normal.setSelected(false);
			typeface_font_small.setSelected(false);
			
			if (R.id.typeface_font_small == v.getId()){
				font_size = 15;
				typeface_font_small.setSelected(true);
			}else if (R.id.typeface_font_normal == v.getId()){
				font_size = 20;
				typeface_font_normal.setSelected(true);
			}else if (R.id.typeface_font_bigger == v.getId()){
				font_size = 30;
				typeface_font_bigger.setSelected(true);
			}
			
			
			if ( font_size > 0){
				// The new size is stored only when at least one listener is registered; with none,
				// the selection changes but the preference keeps its old value.
				if (typefaceChangeListeners != null && typefaceChangeListeners.size() > 0){
					NDViewSPManager.getInstance().put("_SHARED_PREFERENCE_TEXT_SIZE", 
							font_size);
					for (TypefaceChangeListener typefaceChangeListener : typefaceChangeListeners) {
						typefaceChangeListener.onTypefaceChange(font_size);
					}
				}
			}
		}
	};
	
	List<TypefaceChangeListener> typefaceChangeListeners;
	
	
	public void showAtLocation(View parent) {
		
		int measured_height = getContentView().getMeasuredHeight();
		
		// Anchored at the top right of the parent's window, one pixel down.
		showAtLocation(parent, Gravity.RIGHT | Gravity.TOP, 0, 1);
	}
	

	public void showAsDropDown(View anchor) {
		// Shifted 40 pixels up from the usual drop-down position below the anchor.
		super.showAsDropDown(anchor, 0, -40);
    }
	
	public void addTypefaceChangeListener(TypefaceChangeListener typefaceChangeListener){
		// contains uses equals, so adding the same listener twice leaves one entry and one call
		// per change.
		if (!typefaceChangeListeners.contains(typefaceChangeListener)){
			typefaceChangeListeners.add(typefaceChangeListener);
		}
	}

	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		
		// Progress at the start of a drag, so a drag that ends where it began stores and reports
		// nothing.
		private int start_progress;

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (start_progress != seekBar.getProgress()){
				// For example, progress 7 becomes size 22.
				float text_size = seekBar.getProgress() + 15;
				
				NDViewSPManager.getInstance().put("_SHARED_PREFERENCE_TEXT_SIZE", 
						text_size);
				
				if (typefaceChangeListeners != null && typefaceChangeListeners.size() > 0){
					for (TypefaceChangeListener typefaceChangeListener : typefaceChangeListeners) {
						typefaceChangeListener.onTypefaceChange(text_size);
					}
				}
			}
			System.out.println("onSeekBarChangeListener onStopTrackingTouch." + "text_size: " + seekBar.getProgress() + " max: " + seekBar.getMax() );
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			start_progress = seekBar.getProgress();
			System.out.println("onSeekBarChangeListener onStartTrackingTouch: " + start_progress + " max: " + seekBar.getMax() );
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			System.out.println("onSeekBarChangeListener onProgressChanged: " + progress + " max: " + seekBar.getMax() );
			// Only user drags report quick changes; programmatic progress changes arrive with
			// fromUser false.
			if (fromUser) {
				float text_size = seekBar.getProgress() + 15;
				
				if (typefaceChangeListeners != null && typefaceChangeListeners.size() > 0){
					for (TypefaceChangeListener typefaceChangeListener : typefaceChangeListeners) {
						typefaceChangeListener.onQuickTypefaceChange(text_size);
					}
				}
			}
			System.out.println("onSeekBarChangeListener onProgressChanged: " + progress + " max: " + seekBar.getMax() );
		}
	};

	public void setOnSeekBarChangeListener(
			final SeekBar.OnSeekBarChangeListener l) {
		
		// Wraps l so that ending a drag first dismisses the popup and then runs l; start and
		// progress events pass straight through. l must be non-null because every callback calls
		// it.
		textSizeBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						dismiss();
						l.onStopTrackingTouch(seekBar);
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						l.onStartTrackingTouch(seekBar);
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						l.onProgressChanged(seekBar, progress, fromUser);
						
					}
				});
		
	}

	/**
	 * onTypefaceChange gets a final size that has just been stored; onQuickTypefaceChange gets
	 * live seek bar values that are not stored.
	 */
	public interface TypefaceChangeListener{
		public void onTypefaceChange(float text_size);
		public void onQuickTypefaceChange(float text_size);
	}
	
}
