/*
 * Web view that tells one registered TBListener when the page has been scrolled to its bottom. Two
 * paths reach the listener: onScrollChanged checks the remaining scrollable height after each
 * scroll change, and a GestureDetector fed from onTouchEvent checks it again on upward drags and
 * flings, which can fire while the view sits at the bottom and the scroll position no longer
 * changes. The detector's onDown stores the touch start in init_x and init_y, which the later
 * scroll and fling callbacks measure against. The listener may be called several times for one
 * arrival at the end.
 */
package com.velririx.android.typeset.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomerWebView extends WebView {

    private TBListener mListener;
    private int mPosition;
    
    long lastReachTime = 0;
    /**
     * Minimum upward finger travel in pixels, measured from the down point, before a drag or fling
     * counts.
     */
    private static int swipe_min_distance = 50;
    private final int swipe_threshold_velocity = 400;
    
    private float init_x ;
    private float init_y ;

    public CustomerWebView(Context context) {
        super(context);
        init();
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors; building the detector here means onTouchEvent never sees it
     * null.
     */
    private void init(){
    	mPosition = -1;
    	mGestureDetector = new GestureDetector(
                new FlingGestureDetector());
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public int getCurPosition(){
		return mPosition;
	}
	
	/**
	 * p is stored with the listener and returned by getCurPosition. It stays -1 until this is
	 * called.
	 */
	public void setTBListener(TBListener mListener, int p){
		this.mListener = mListener;
		this.mPosition = p;
	}
	
	
	GestureDetector mGestureDetector;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes; its result is ignored so the normal WebView touch handling
		// still runs and decides the return value.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

    @Override  
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
        super.onScrollChanged(l, t, oldl,oldt);  
        // webView.getContentHeight()content高度  
        // webView.getHeight()webView控件高度  
        // webView.getScrollY()滚动条当前位置  
        Log.e("----------" + (int) (getContentHeight() * getScale() - (getHeight() + getScrollY())), t + "*****" + oldt);
        // Remaining distance is the content height scaled to pixels minus the bottom edge of the
        // visible area; for content 2000 at scale 1.0, height 800 and scrollY 1199 it is 1, which
        // counts as the end.
        if ((int) (getContentHeight() * getScale() - (getHeight() + getScrollY())) <= 1) { //webview的高度加上滚动条的滚动距离   
            Log.e("animation----------", t + "*****" + oldt);
            // Fires when moving down into the end, or when the step is under 5 pixels, so an
            // upward step of 5 or more that starts at the end does not fire.
            if (t - oldt > 0) {
            	if (mListener != null)
            		mListener.reachWebViewEnd(this);
            }else if (Math.abs(t - oldt) < 5) {
            	if (mListener != null)
            		mListener.reachWebViewEnd(this);
            }
        }  
    } 
    
    

	public interface TBListener{
		public void reachWebViewEnd(CustomerWebView webView);
	}
	
	private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
	    	// Start point for the direction and distance tests in onScroll and onFling.
	    	init_x = e.getX();
	    	init_y = e.getY();
	    	return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Acts only when the drag is more vertical than horizontal and the finger has moved up
			// more than swipe_min_distance, toward later content.
			if (Math.abs(init_y - e2.getY()) > Math.abs(init_x - e2.getX())){
				if ( (init_y  - e2.getY()) > swipe_min_distance){
					if( mListener != null){
						int contentHeight = (int) (getContentHeight()* getScale());
						// Unlike onScrollChanged, this requires the bottom to be reached exactly,
						// with zero pixels left.
						if ((contentHeight - (getHeight() + getScrollY())) == 0){
							mListener.reachWebViewEnd(CustomerWebView.this);
						}
					}
				}
				
			}
			
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Same direction and distance tests as onScroll, plus a speed above
			// swipe_threshold_velocity.
			if (Math.abs(init_y - e2.getY()) > Math.abs(init_x - e2.getX())){
				if (Math.abs(velocityX) > swipe_threshold_velocity 
						&& (init_y  - e2.getY()) > swipe_min_distance){
					if( mListener != null){
						int contentHeight = (int) (getContentHeight()* getScale());
						if ((contentHeight - (getHeight() + getScrollY())) == 0){
							mListener.reachWebViewEnd(CustomerWebView.this);
						}
					}
				}
				
			}
			
			return false;
		}

		
    }
}
