/*
 * Shows an Adapter's pages one at a time in a FrameLayout and slides between them on touch drags,
 * flings, D-pad keys or setSelection. Three FlingGalleryView slots hold the previous, current and
 * next pages. The current slot is mCurrentViewNumber and its neighbours are found by stepping
 * around the ring 0→1→2→0, so a page change reloads only the slot that falls off the far side.
 * Touches pass onInterceptTouchEvent, then onTouchEvent and the GestureDetector: onScroll moves
 * the slots live by scrollX, while onFling, key presses or a release snap call processGesture.
 * That starts FlingAnimationThread, which sleeps in 80 ms steps and posts offset increments to a
 * Handler, ending in getTransformation, which advances the position, swaps the current slot and
 * resets offsets. Gesture callbacks and the animation share mFlingDirection, fingerDirection and
 * curViewContentOffset, and View_Show_Mode decides how each slot is scrolled and stacked.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/** 
 * 使用三个视图循环复用的翻页控件，支持整条移动与两种覆盖移动模式。
 */
public class PagingBrowserFlingGallery extends FrameLayout {
	//移动模式：整条移动
	public static int View_Show_Mode_Line = 1;

	//移动模式：向左滑动从下层往上移动，向右滑动从当前层向下移动
	public static int View_Show_Mode_Overlay_Left_Down = 2;
	
	//移动模式：向左滑动从当前层往上移动，向右滑动从下层向下移动
	public static int View_Show_Mode_Overlay_Left_Up = 3;
	/**
	 * Active mode, compared against the three public static values; setScrollMode also requests a
	 * layout, setViewShowMode does not.
	 */
	private int View_Show_Mode = View_Show_Mode_Line;
	
	/** 下滑、上滑判断。  */
	private static final int SCROLL_HORIZONTAL = 0;
	private static final int SCROLL_VERTICAL = 1;
	/**  触发翻页的最小滑动距离。  */
	private static int swipe_min_distance = 50;
	/**  动画减速度，运行时按距离和时长重新计算。  */
	private float G = 6.7F;
	/**  按下时的X坐标。  */
	private float init_x;

	/**  按下时的Y坐标。  */
	private float init_y;

	/**  滑动偏离路径的最大像素。  */
	private final int swipe_max_off_path = 250;

	/**  滑动的最小速度。   */
	private final int swipe_threshold_velocity = 200;

	/**  自定义监听滑动动画效果。  */
	private FlingGestureListener flingGestureListener;
	
	/**  viewPaddingWidth。  */
	private int mViewPaddingWidth = 0;
	/**  mAnimationDuration。  */
	private int mAnimationDuration = 600;
	/**  mSnapBorderRatio。  */
	private float mSnapBorderRatio = 0.5f;
	/**  mIsGalleryCircular。  */
	private boolean mIsGalleryCircular = false;
	
	private Context mContext = null;
	/** 右侧有浮动布局覆盖的距离用于调节显示位置 */
	private int mDisplacementRight = 0;
	/** 是否限制滑动 */
	boolean needStopMove = false;
	/**
	 * Set in onLayout as the view width minus mDisplacementRight; it is the unit for slot spacing
	 * in getViewOffset and for the scroll clamps in onScroll.
	 */
	private int mGalleryWidth = 0;
	private Adapter mAdapter = null;
	/**
	 * Fixed ring of three slots whose indexes never change; only mCurrentViewNumber moves, and the
	 * previous and next slots are (n+2)%3 and (n+1)%3.
	 */
	private FlingGalleryView[] mViews;
	private GestureDetector mGestureDetector = null;
	private boolean mIsTouched = false;
	/**
	 * Set on the first move seen by onScroll and cleared by processGesture; on ACTION_UP a drag
	 * without a valid fling goes through the snap path.
	 */
	private boolean mIsDragging = false;	
	private boolean mIsValidFling = false;
	/**
	 * Gates whether the neighbour slots get adapter content in initAdapter, recycleView and
	 * setSelection; onTouchEvent sets it on the first accepted move.
	 */
	private boolean mIsSelectedPage = false;
	/**
	 * scrollX captured when a drag starts; each onScroll adds the full finger travel since the
	 * down event, not the per-event distance.
	 */
	private float mCurrentOffset = 0;
	private long mScrollTimestamp = 0;
	/**
	 * 1 moves to the previous page, -1 to the next, 0 springs back to the current one;
	 * getTransformation resets it to 0 when an animation ends.
	 */
	protected int mFlingDirection = 0;
	protected int mCurrentPosition = 0;
	protected int mCurrentViewNumber = 0;
	/**
	 * Slot the animation heads for; processGesture leaves it equal to mCurrentViewNumber when the
	 * page stays, which skips the slot swap in getTransformation.
	 */
	protected int mNextViewNumber = -1;
	
	private Map<Integer, SoftReference<View>> viewMapCacheds = new HashMap<Integer, SoftReference<View>>();
	private int min_cacheds_size = 20;
	/**
	 * Last position reported to onItemSelected; -1 makes the next onLayout report the current
	 * position again.
	 */
	private int temp_position = -1;
	/**
	 * Becomes 1 once an intercepted move is mostly horizontal; later moves then skip the distance
	 * test entirely.
	 */
	private int mScrollOrientation = -1;
	/**
	 * Read through isEnableTouchListener; cleared when a drag pushes past the first or last page
	 * and when the adapter holds a single page.
	 */
	private boolean enableTouchListenerFlag = true;
	/**
	 * scrollX of the slot that slides in the overlay modes, sampled after each onScroll;
	 * processGesture, processScrollSnap and prepareAnimation read it to know how far the slide
	 * got.
	 */
	int curViewContentOffset = 0;
	/**
	 * -1 for a leftward finger, 1 for rightward, 0 unknown; the overlay modes set it from the
	 * first nonzero distanceX of a drag, and movePrevious/moveNext set it too.
	 */
	int fingerDirection = 0;
	
	
	public PagingBrowserFlingGallery(Context context) {
		super(context);
		initContext(context);
	}

	public PagingBrowserFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	/**
	 * Each slot constructor adds its inner layout to this view, so mContext must be set before the
	 * slots are built, and slot 2 starts on top of the stacking order.
	 */
	void initContext(Context context) {
		mContext = context;
		mAdapter = null;

		// 3个view，分别存储当前显示内容，以及当前显示内容的前一个及后一个内容
		mViews = new FlingGalleryView[3];
		mViews[0] = new FlingGalleryView(0, this);
		mViews[1] = new FlingGalleryView(1, this);
		mViews[2] = new FlingGalleryView(2, this);
		mGestureDetector = new GestureDetector(new FlingGestureDetector());
	}

	public void setPaddingWidth(int viewPaddingWidth) {
		mViewPaddingWidth = viewPaddingWidth;
	}

	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}

	public void setSnapBorderRatio(float snapBorderRatio) {
		mSnapBorderRatio = snapBorderRatio;
	}

	/**
	 * Acts only on a real change; at an edge it reloads the neighbour so it shows either the
	 * wrapped page or the blank layout. With 5 pages at position 0 and circular turned off,
	 * getPrevPosition(0) gives -1 and the previous slot shows the blank layout.
	 */
	public void setIsGalleryCircular(boolean isGalleryCircular) {
		if (mIsGalleryCircular != isGalleryCircular) {
			mIsGalleryCircular = isGalleryCircular;
			// 如果当前为首节点，禁用前一视图
			if (mCurrentPosition == getFirstPosition()) {
				mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView(getPrevPosition(mCurrentPosition));
			}
			// 如果当前为末节点，禁用后一视图
			if (mCurrentPosition == getLastPosition()) {
				mViews[getNextViewNumber(mCurrentViewNumber)].recycleView(getNextPosition(mCurrentPosition));
			}
		}
	}
	/**
	 * Unlike setViewShowMode, this requests a layout, so onLayout resets the slot offsets under
	 * the new mode if the size changed.
	 */
	public void setScrollMode(int mode) {
		View_Show_Mode = mode;   // 设置显示模式
		requestLayout();
		
	}
	/**
	 * 设置多个页面浮动效果的显示模式
	 * @param mode 当前的显示模式从上面提供的三个静态变量中选择。
	 * @function: setViewShowMode 
	 */
	public void setViewShowMode(int mode) {
		this.View_Show_Mode = mode;
	}

	/**
	 * 获取第一个节点的位置，固定为0
	 */
	public int getFirstPosition() {
		return 0;
	}

	/**
	 * With an empty adapter first and last are both 0, so edge checks treat position 0 as both
	 * ends.
	 */
	public int getLastPosition() {
		return (getPageCount() == 0) ? 0 : getPageCount() - 1;
	}

	/**
	 * 获取view的前一个节点
	 */
	protected int getPrevPosition(int relativePosition) {
		int prevPosition = relativePosition - 1;
		if (prevPosition < getFirstPosition()) {
			prevPosition = getFirstPosition() - 1;
			if (mIsGalleryCircular) {
				prevPosition = getLastPosition();
			}
		}
		return prevPosition;
	}

	/**
	 * 获取view的后一个节点
	 */
	protected int getNextPosition(int relativePosition) {
		int nextPosition = relativePosition + 1;
		if (nextPosition > getLastPosition()) {
			nextPosition = getLastPosition() + 1;
			if (mIsGalleryCircular) {
				nextPosition = getFirstPosition();
			}
		}
		return nextPosition;
	}
	
	/**
	 * Steps backward around the three-slot ring: 0 → 2, 1 → 0, 2 → 1.
	 */
	private int getPrevViewNumber(int relativeViewNumber) {
		return (relativeViewNumber == 0) ? 2 : relativeViewNumber - 1;
	}

	/**
	 * Steps forward around the three-slot ring: 2 → 0, otherwise n + 1.
	 */
	private int getNextViewNumber(int relativeViewNumber) {
		return (relativeViewNumber == 2) ? 0 : relativeViewNumber + 1;
	}

	/**
	 * The animation thread is built lazily here, on the UI thread, so the Handler its constructor
	 * creates binds to the UI Looper; isAnimationInProcess dereferences it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long temp_time = System.currentTimeMillis();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (flingAnimationThread == null) {
			flingAnimationThread = new FlingAnimationThread();
		}
		printf("PagingBrowserFlingGallery.onMeasure mIsSelectedPage: " + mIsSelectedPage + " group_position: " + groups_position + " caust " + (System.currentTimeMillis() - temp_time));
	}

	/**
	 * 重新刷新当前 当前的节点的前，后两个节点数据
	 */
	public void recycleView() {
		viewMapCacheds = new HashMap<Integer, SoftReference<View>>();
		temp_position = -1;
		mViews[this.getPrevViewNumber(mCurrentViewNumber)].recycleView();
		mViews[this.getNextViewNumber(mNextViewNumber)].recycleView();
		mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
		
		if (mIsSelectedPage) {
			int viewNumber = 0;
			int position1 = 0;
			if (mCurrentPosition >= this.getFirstPosition() || mIsGalleryCircular) {
				viewNumber = getPrevViewNumber(mCurrentViewNumber);
				position1 = getPrevPosition(mCurrentPosition);
				mViews[viewNumber].recycleView(position1);
			}

			if (mCurrentPosition <= getLastPosition() || mIsGalleryCircular) {
				viewNumber = getNextViewNumber(mCurrentViewNumber);
				position1 = getNextPosition(mCurrentPosition);
				mViews[viewNumber].recycleView(position1);
			}
		}
	}

	/**
	 * 重新刷新当前 当前的节点数据
	 */
	public void recycleCurrentView() {
		temp_position = -1;
		mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
	}
	
	/**
	 * Width excludes mDisplacementRight, so the slot spacing ignores a strip covered on the right.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		long temp_time = System.currentTimeMillis();
		super.onLayout(changed, left, top, right, bottom);

		mGalleryWidth = (right - left) - mDisplacementRight;	
		// On a size change the slots are put back at their rest offsets for the new width; the
		// current slot is raised only when no drag is under way so a live overlay drag keeps its
		// stacking.
		if (changed) {
			// 当控件大小改变时。
			if (!mIsDragging) {
				mViews[mCurrentViewNumber].mInternalLayout.bringToFront();
			}
			// 然后在对当前前后左右三个进行偏移处理。
			mViews[0].setOffset(0, 0, mCurrentViewNumber);
			mViews[1].setOffset(0, 0, mCurrentViewNumber);
			mViews[2].setOffset(0, 0, mCurrentViewNumber);
		}
		// Reports the selection once per position change, after the slots have been laid out.
		if (temp_position != mCurrentPosition) {
			onItemSelected();
			temp_position = mCurrentPosition;
		}
		printf("PagingBrowserFlingGallery.onLayout mIsSelectedPage: " + mIsSelectedPage + " group_position: " + groups_position + " caust "+(System.currentTimeMillis() - temp_time));
	}


	/**
	 * Keeps mCurrentPosition and makes slot 0 the current slot before loading.
	 */
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentViewNumber = 0;
		initAdapter(mCurrentPosition);
	}
	/**
	 * Slot 0 gets the current page, slot 1 the next and slot 2 the previous, matching the ring
	 * (next of 0 is 1, previous of 0 is 2). Slots nulled by releaseBitmap are rebuilt first; this
	 * only holds if mCurrentViewNumber is 0, as setAdapter and reloadGallery set it.
	 */
	void initAdapter(int currentNodes) {
		mCurrentPosition = currentNodes;// 设置当前节点。  
		if (mViews[0] == null) {
			mViews[0] = new FlingGalleryView(0, this);
		}
		if (mViews[1] == null) {
			mViews[1] = new FlingGalleryView(1, this);
		}
		if (mViews[2] == null) {
			mViews[2] = new FlingGalleryView(2, this);
		}
		
		mViews[0].recycleView(mCurrentPosition);
		if (mIsSelectedPage) {
			mViews[1].recycleView(getNextPosition(mCurrentPosition));
			mViews[2].recycleView(getPrevPosition(mCurrentPosition));
		}
		
		mViews[0].setOffset(0, 0, mCurrentViewNumber);
		mViews[1].setOffset(0, 0, mCurrentViewNumber);
		mViews[2].setOffset(0, 0, mCurrentViewNumber);
	}
	/**
	 * 重新加载当前选中节点，
	 * 
	 * @param position
	 *            当前节点的位置
	 */
	public void reloadGallery(int position) {
		mCurrentPosition = position;
		mCurrentViewNumber = 0;
		initAdapter(mCurrentPosition);
		requestLayout();
	}
	
	public Adapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Rest scrollX of a slot relative to the current slot: previous gets +width, next gets -width,
	 * the current slot 0. With width 720, padding 0 and current slot 1: slot 0 → 720 (content
	 * shifted left, off-screen left), slot 2 → -720 (off right), slot 1 → 0. getViewOffset(n, n)
	 * is always 0.
	 */
	private int getViewOffset(int viewNumber, int relativeViewNumber) {
		int viewOffset = mGalleryWidth + mViewPaddingWidth;

		if (viewNumber == getPrevViewNumber(relativeViewNumber)) {
		} else if (viewNumber == getNextViewNumber(relativeViewNumber)) {
			viewOffset *= -1;
		} else {
			viewOffset = 0;
		}
		return viewOffset;
	}

	/**
	 * 加载前一个节点的view
	 */
	public void movePrevious() {
		mFlingDirection  = 1;
		if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
			fingerDirection = -1;
		}else{
			fingerDirection = 1;
		}
		processGesture();
	}
	/**
	 * 加载后一个节点的view
	 */
	public void moveNext() {
		mFlingDirection = -1;
		if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
			fingerDirection = 1;
		}else{
			fingerDirection = -1;
		}
		processGesture();
	}
	
	/**
	 * @description: 获取浮动方向 < 0向后顺序浮动，反之向前反向浮动。
	 * @function: isNextFlag 
	 */
	public boolean isNextFlag() {
		return mFlingDirection < 0;
	}
	
	/**
	 * 获取当前选中view
	 * @return
	 */
	public View getSelectedItemView() {
		return mViews[mCurrentViewNumber].getmExternalView();
	}
	/**
	 * 获取前一个view
	 * @return
	 */
	public View getPreviousItemView() {
		return mViews[this.getPrevViewNumber(mCurrentViewNumber)].getmExternalView();
	}
	/**
	 * 获取后一个view
	 * @return
	 */
	public View getNextItemView() {
		return mViews[this.getNextViewNumber(mCurrentViewNumber)].getmExternalView();
	}
	
	/**
	 * Any position above the current one maps to the next slot and any below to the previous slot;
	 * only the three loaded pages have views.
	 */
	public View getItemView(int position) {
		return position == mCurrentPosition ? getSelectedItemView() : (
			(position > mCurrentPosition) ? getNextItemView() : getPreviousItemView());
	}

	/**
	 * Returns true for both D-pad arrows even when the press is dropped because an animation is
	 * running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Like touches, keys are ignored while a page animation runs.
			if (!isAnimationInProcess()) {
				movePrevious();
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isAnimationInProcess()) {
				moveNext();
			}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	// 根据当前滑动状态计算剩余时长并启动翻页动画
	void processGesture() {
		mNextViewNumber = mCurrentViewNumber;
		mIsTouched = false;
		mIsDragging = false;
		mIsValidFling = false;
		int width = this.getWidth();
		
		float initialOffset = 0;
		if (View_Show_Mode == View_Show_Mode_Line){// 整条移动的情况下，使用当前移动距离。
			initialOffset = Math.abs(mViews[mCurrentViewNumber].getCurrentOffset());
		}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
			if (fingerDirection > 0){// 当前层下层，都向右移动。
				initialOffset = Math.abs(mViews[mCurrentViewNumber].getCurrentOffset());
			}else  if(fingerDirection < 0){// 向左滑动
				initialOffset = width - Math.abs(curViewContentOffset);
			}
		}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
			if (fingerDirection > 0){// 向右滑动
				if (mFlingDirection < 0){
					initialOffset = width - curViewContentOffset;
				}else{
					initialOffset = curViewContentOffset;
				}
			}else if(fingerDirection < 0){// 向左滑动
				if (mFlingDirection == 0){
					initialOffset = width - curViewContentOffset;
				}else{
					initialOffset = curViewContentOffset;
				}
			}
		}
		// The 0.1 keeps the ratio above zero, yet at offset 0 it gives 0.1/720 × 600 ≈ 0.08, which
		// casts to 0 ms, so nothing animates.
		float percentage = (0.1f + initialOffset) / width;

		// 向右移动时，不在首节点或为循环模式时，切换到前一个视图。
		if (mFlingDirection > 0 ) {
			if (mCurrentPosition > this.getFirstPosition() || mIsGalleryCircular) {
				mNextViewNumber = this.getPrevViewNumber(mCurrentViewNumber);
				percentage = (width - initialOffset) / width;
			}
		} else if (mFlingDirection < 0 ) {// 向左移动时。
			if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
				mNextViewNumber = this.getNextViewNumber(mCurrentViewNumber);
				percentage = (width - initialOffset) / width;
			}
		}
		
		
		long duration = (long) (mAnimationDuration * percentage);
		
		// Before the gallery is laid out there is nothing to animate.
		if (duration > 0 && width > 0) {
			// A Thread can be started only once, so a finished one is replaced; start() on an
			// already started thread throws, and the catch absorbs that, as it does setDuration's
			// check.
			try {
				if (flingAnimationThread.getState() == Thread.State.TERMINATED) {
					flingAnimationThread.interrupt();// 中断线程
					flingAnimationThread = new FlingAnimationThread();
					
				}
				flingAnimationThread.prepareAnimation(mNextViewNumber);
				flingAnimationThread.setDuration(duration);
				flingAnimationThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Picks a direction from how far the drag got; if no threshold is passed, mFlingDirection
	 * stays 0 from onDown and processGesture springs back. With ratio 0.5 and width 720 the
	 * threshold is 360: in Line mode a scrollX of -400 means previous and 400 means next.
	 */
	void processScrollSnap() {
		float snapOffset = (float) mGalleryWidth * mSnapBorderRatio;
		int tempValue = mGalleryWidth - (int) snapOffset;
		if (View_Show_Mode == View_Show_Mode_Line){
			int offset = mViews[mCurrentViewNumber].getCurrentOffset();

			if (offset <= (-1 * tempValue)) {
				mFlingDirection = 1;
			}
			if (offset >= tempValue) {
				mFlingDirection = -1;
			}

		}else{
			if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
				if (fingerDirection < 0){// 向左滑动时
					if (curViewContentOffset >= (-1 * tempValue)) {
						mFlingDirection = -1;
					}
				}else if (fingerDirection > 0){
					if (curViewContentOffset <= (-1 * tempValue)) {
						mFlingDirection = 1;
					}
				}
			}else if(View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
				if (fingerDirection < 0){// 向左滑动时
					if (curViewContentOffset >= tempValue) {
						mFlingDirection = 1;
					}
				}else if (fingerDirection > 0){
					if (curViewContentOffset <= tempValue) {
						mFlingDirection = -1;
					}
				}
			}
			
		}
	}
	
	/**
	 * Reloads the slots only when the position changes, then calls processGesture with direction
	 * 0, which clears drag state and springs back any slot left off its rest offset.
	 */
	public void setSelection(int selectPosition){
		if (mCurrentPosition != selectPosition) {
			mCurrentPosition = selectPosition;
				
			mViews[this.getPrevViewNumber(mCurrentViewNumber)].recycleView();
			mViews[this.getNextViewNumber(mNextViewNumber)].recycleView();
			mViews[mCurrentViewNumber].recycleView(selectPosition);
			mViews[mCurrentViewNumber].requestFocus();
			
			if (mIsSelectedPage) {
				int viewNumber = 0;
				int position1 = 0;
				if (mCurrentPosition >= this.getFirstPosition() || mIsGalleryCircular) {
					viewNumber = getPrevViewNumber(mCurrentViewNumber);
					position1 = getPrevPosition(mCurrentPosition);
					mViews[viewNumber].recycleView(position1);
				}

				if (mCurrentPosition <= getLastPosition() || mIsGalleryCircular) {
					viewNumber = getNextViewNumber(mCurrentViewNumber);
					position1 = getNextPosition(mCurrentPosition);
					mViews[viewNumber].recycleView(position1);	
				}
				
			}
		
		}
		
		mFlingDirection = 0;
		processGesture();

	}
	public int getSelectedItemPosition(){
		return mCurrentPosition;
	}

	/**
	 * Claims a gesture only after more than 10 px of travel that is more horizontal than vertical;
	 * once claimed, later moves arrive at onTouchEvent, so the mScrollOrientation check just skips
	 * the test.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int action = ev.getAction();
		if (action != MotionEvent.ACTION_MOVE || mScrollOrientation != 1) {
			float x = ev.getX();
			float y = ev.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				init_x = x;
				init_y = y;
				mScrollOrientation = 0;
				break;
			case MotionEvent.ACTION_UP:
				mScrollOrientation = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) Math.abs(x - init_x);
				int moveY = (int) Math.abs(y - init_y);
				boolean xMoved = moveX > 10;
				boolean yMoved = moveY > 10;
				printf("moveX:" + moveX + " moveY : " + moveY);
				if (!xMoved && !yMoved) {
					return intercept;
				}
				// 横向位移大于纵向位移时由本控件拦截
				if (moveX > moveY) {
					mScrollOrientation = 1;
					break;
				}
				mScrollOrientation = 0;
				break;
			default:
				break;
			}
			if (mScrollOrientation != 0) {
				intercept = true;
			}
		}
		return intercept;
	}

	/**
	 * Events are consumed but ignored while an animation runs or the adapter is empty; handled
	 * stays true in that case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (!isAnimationInProcess() && mAdapter != null && mAdapter.getCount() >= 1) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				needStopMove = false;
				// 首页、末页时不允许继续向外翻页
				if (View_Show_Mode != View_Show_Mode_Overlay_Left_Up) {
					if (event.getX() - init_x > 0 && mCurrentPosition == 0
							|| event.getX() - init_x < 0 && mCurrentPosition >= mAdapter.getCount() - 1) {
						enableTouchListenerFlag = false;
						return false;
					}
				} else if (event.getX() - init_x < 0 && mCurrentPosition == 0
						|| event.getX() - init_x > 0 && mCurrentPosition >= mAdapter.getCount() - 1) {
					enableTouchListenerFlag = false;
					return false;
				}
				enableTouchListenerFlag = true;
				mIsSelectedPage = true;
			}
			handled = mGestureDetector.onTouchEvent(event);
			// Flings already call processGesture through onFling and set mIsValidFling, so only a
			// plain drag is snapped here on release.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				enableTouchListenerFlag = true;
				if (mIsDragging && !mIsValidFling) {
					processScrollSnap();
					processGesture();
				}
			}
		}
		return handled;
	}

	/**
	 * True while the worker thread runs, or between prepareAnimation and getTransformation, which
	 * covers Handler messages still queued after the thread has ended.
	 */
	protected boolean isAnimationInProcess() {
		return flingAnimationThread.isAlive() && flingAnimationThread.getState() != Thread.State.NEW
				|| flingAnimationThread.isInProgres();
	}
	
	/**
	 * @description: 设置个页面的浮动监听器。
	 * @function: setFlingGestureListener 
	 * @param flingGestureListener
	 */
	public void setFlingGestureListener(FlingGestureListener flingGestureListener) {
		this.flingGestureListener = flingGestureListener;
	}

	private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			mIsTouched = true;
			init_x = e.getX();
			init_y = e.getY();
			mFlingDirection = 0;
			fingerDirection = 0;
			curViewContentOffset = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
			Log.e("--onScroll---","onScroll");
			if (moveEvent.getAction() == MotionEvent.ACTION_MOVE) {
				
				if (!mIsDragging) {
					mIsTouched = true;
					mIsDragging = true;
					mFlingDirection = 0;
					fingerDirection = 0;
					mScrollTimestamp = System.currentTimeMillis();
					if (View_Show_Mode == View_Show_Mode_Line){
						mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
						if (distanceX > 0){// 向左滑动
							mCurrentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else if(distanceX < 0){// 向右滑动
							mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
						if (distanceX < 0){// 向右滑动
							mCurrentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else if(distanceX > 0){// 向左滑动
							mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}
				}

				float deltaX = init_x - moveEvent.getX();
				int afterScrollOffset = (int) (mCurrentOffset + deltaX);
				// In the overlay modes a rightward drag may not push the moving slot past its rest
				// edge, so the offset is clamped to 0 from one side.
				if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
					if (fingerDirection > 0){
						if (afterScrollOffset > 0){
							afterScrollOffset = 0;
						}
					}
				}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if (fingerDirection > 0){
						if (afterScrollOffset < 0){
							afterScrollOffset = 0;
						}
					}	
				}
				Log.e(mIsDragging+"--onScroll*****"+distanceX, "onScroll" + mCurrentOffset + "**"+deltaX + "**" + afterScrollOffset);
				if (needStopMove){
					if (afterScrollOffset >= mGalleryWidth / 4){
						afterScrollOffset = mGalleryWidth / 4;
					}
				}else{
					if (afterScrollOffset >= mGalleryWidth) {
						
						afterScrollOffset = mGalleryWidth;
					}
					if (afterScrollOffset <= -1 * mGalleryWidth) {
						afterScrollOffset = -1 * mGalleryWidth;
					}
				}
				
				// The slot that covers the others is raised once a direction is seen: the next
				// slot for a leftward drag in Left_Down, and for a rightward drag in Left_Up.
				if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down
						||View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if (distanceX > 0){// 向左滑动时
						if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
							mViews[getNextViewNumber(mCurrentViewNumber)].mInternalLayout.bringToFront();
						}
						if (fingerDirection == 0){
							fingerDirection = -1;
						}
					}else if (distanceX < 0){
						if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
							mViews[getNextViewNumber(mCurrentViewNumber)].mInternalLayout.bringToFront();
						}
						if (fingerDirection == 0){
							fingerDirection = 1;
						}
					}
				}

				mViews[0].setOffset(afterScrollOffset, 0, mCurrentViewNumber);
				mViews[1].setOffset(afterScrollOffset, 0, mCurrentViewNumber);
				mViews[2].setOffset(afterScrollOffset, 0, mCurrentViewNumber);

				
				// Sampled after setOffset so it holds the moving slot's real scrollX for
				// processGesture and prepareAnimation.
				if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
					if (distanceX > 0){// 向左滑动时
						if (fingerDirection < 0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else if (fingerDirection > 0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}else if (distanceX < 0){
						if (fingerDirection > 0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}else{
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}
					}
				}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if (distanceX > 0){// 向左滑动时
						if (fingerDirection < 0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}else if (fingerDirection > 0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}
					}else if (distanceX < 0){
						if (fingerDirection > 0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else{
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}
				}

				if (flingGestureListener != null) {
					flingGestureListener.onScroll((int)deltaX);
				}
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
			Log.e("****onFling***", "****onFling****" + fingerDirection +"**" +(init_x - moveEvent.getX()));
			if (Math.abs(init_y - moveEvent.getY()) < Math.abs(init_x - moveEvent.getX())
					&& Math.abs(velocityX) > swipe_threshold_velocity && !needStopMove) {
				// 向右滑动
				if (moveEvent.getX() - init_x > swipe_min_distance) {
					mIsValidFling = true;
					if (View_Show_Mode == View_Show_Mode_Line){
						movePrevious();
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
						movePrevious();
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
						moveNext();
					}
					
				}

				// 向左滑动
				if (init_x - moveEvent.getX() > swipe_min_distance) {
					mIsValidFling = true;
					if (View_Show_Mode == View_Show_Mode_Line){
						moveNext();
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
						moveNext();
					}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
						movePrevious();
					}
					
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
			mFlingDirection = 0;
			fingerDirection = 0;
			processGesture();
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			init_x = init_y = -1;
			mIsDragging = false;
			mIsValidFling = false;
			mFlingDirection = 0;
			fingerDirection = 0;
			// A tap is an item click, reported through the listener that slot 1 holds.
			if (mViews[1].getOnClickListener() != null) {
				mViews[1].getOnClickListener().onClick(mViews[mCurrentViewNumber].mInternalLayout);
			}
			return false;
		}
	}

	/**
	 * One slot of the ring: mInternalLayout is a child of the gallery placed by scrollTo,
	 * mExternalView is the adapter page or the blank mInvalidLayout inside it, and mViewNumber is
	 * the slot's fixed index.
	 */
	private class FlingGalleryView {
		private FrameLayout mInvalidLayout = null;
		private FrameLayout mInternalLayout = null;
		private LinearLayout mLoadingLayout = null;
		private View mExternalView = null;

		private int mViewNumber = 0;

		private FrameLayout mParentLayout = null;
		private OnClickListener onClickListener;


		/**
		 * mInvalidLayout is built here but added only when a position falls out of range.
		 */
		public FlingGalleryView(int viewNumber, FrameLayout aView) {
			mViewNumber = viewNumber;
			mParentLayout = aView;

			mInvalidLayout = new FrameLayout(mContext);
			LinearLayout.LayoutParams invalidParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			mInvalidLayout.setLayoutParams(invalidParams);

			mInternalLayout = new FrameLayout(mContext);

			FrameLayout.LayoutParams aLayoutParams = new FrameLayout. LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			mInternalLayout.setLayoutParams(aLayoutParams);
			mParentLayout.addView(mInternalLayout);

		}

		/**
		 * After this the slot holds no layouts and must not be used; releaseBitmap then drops the
		 * slot so initAdapter can build a new one.
		 */
		public void clearAllViews() {
			mInternalLayout.removeAllViews();
			mInternalLayout = null;
			mParentLayout = null;
			mInvalidLayout = null;
			mInternalLayout = null;
		}

		public void releaseBitmap() {
			System.gc();
		}
		public void recycleView() {
			mInternalLayout.removeAllViews();
		}
		/**
		 * Replaces the slot's content: a page in range comes from the adapter with no convertView,
		 * anything outside becomes the blank layout. With no adapter the previous view is removed
		 * and added back unchanged.
		 */
		public void recycleView(int resourceIndex) {
			if (mExternalView != null) {
				mInternalLayout.removeView(mExternalView);
				mInternalLayout.removeAllViews();
			}

			if (mAdapter != null) {
				if (resourceIndex >= getFirstPosition() && resourceIndex <= getLastPosition()) {
					mExternalView = mAdapter.getView(resourceIndex, null, mInternalLayout);
					// A single page leaves nothing to slide to, so touch paging is reported as
					// disabled.
					if (mAdapter.getCount() == 1){// 只有一页时，禁用滑动监听。	
						enableTouchListenerFlag = false;
					}
				}
				else {// 超出首尾时，显示空白布局。
					mExternalView = mInvalidLayout;
				}
			}
			if (mExternalView != null) {
				mInternalLayout.addView(mExternalView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			}
		}
		/**
		 * @param mViewNumber the mViewNumber to set
		 */
		public void setViewNumber(int mViewNumber) {
			this.mViewNumber = mViewNumber;
		}
		public OnClickListener getOnClickListener() {
			return onClickListener;
		}
		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		public void setOffset(int x, int y) {
			mInternalLayout.scrollTo(x, y);
		}
		public View getmExternalView(){
			return mExternalView;
		}
		public FrameLayout getmInternalLayout(){
			return mInternalLayout;
		}
		
		/**
		 * Drag-time and rest placement. Line mode adds the slot's rest offset to the shared
		 * offset. In the overlay modes offset 0 and y 0 mean rest: previous and current at 0,
		 * stacked, and next held off-screen (right in Left_Down, left in Left_Up). A drag that
		 * lands exactly on 0 is also treated as rest.
		 */
		public void setOffset(int offset, int y, int relativeViewNumber) {
			if (View_Show_Mode == View_Show_Mode_Line){// 移动2个整条的模式 offest指的是x移动的位置，
				mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
			}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
				if (offset == 0 && y == 0){// 初始化界面移动位置等。
					if(mViewNumber == getPrevViewNumber(relativeViewNumber)){
						mInternalLayout.scrollTo(0, 0);
					}else if(mViewNumber == relativeViewNumber){
						mInternalLayout.scrollTo(0, 0);
					}else if(mViewNumber == getNextViewNumber(relativeViewNumber)){
						mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
					}
				}else{
					// During a rightward drag the next slot follows the finger and the previous
					// slot stays at 0; during a leftward drag every slot except the previous one
					// moves.
					if (fingerDirection > 0 && mViewNumber != relativeViewNumber){// 向右滑动
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
							mInternalLayout.scrollTo(offset, y);
						}else{
							mInternalLayout.scrollTo(0, y);
						}
					}else if(fingerDirection < 0){// 向左滑动
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)){
							mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
						}
					}
				}
			}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
				if (offset == 0 && y == 0){// 初始化界面移动位置等。
					if(mViewNumber == getPrevViewNumber(relativeViewNumber)){
						mInternalLayout.scrollTo(0, 0);
					}else if(mViewNumber == relativeViewNumber){
						mInternalLayout.scrollTo(0, 0);
					}else if(mViewNumber == getNextViewNumber(relativeViewNumber)){
						mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
					}
				}else{
					if (fingerDirection > 0 && mViewNumber != relativeViewNumber){// 向右滑动
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
							mInternalLayout.scrollTo(offset, y);
						}else{
							mInternalLayout.scrollTo(0, y);
						}
					}else if(fingerDirection < 0 ){// 向左滑动
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)){
							mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
						}
					}
				}
			}
		}
		
		/**
		 * Animation-time placement, where relativeViewNumber is the slot the animation heads for.
		 * With aniFinished false each step moves only the slots that slide in the overlay modes,
		 * raising the one that must cover the rest; with true, getTransformation puts every slot
		 * at its final rest place.
		 */
		public void setOffset(int offset, int y, int relativeViewNumber, boolean aniFinished) {
			if (View_Show_Mode == View_Show_Mode_Line){// 移动2个整条的模式 offest指的是x移动的位置，
				mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
			}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
				if (aniFinished){
					if (mFlingDirection < 0){// 向左滑动，向下层滑出。
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
							mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
						}else if(offset == 0 && y == 0){// 动画完成当前画面位置时复位。
							mInternalLayout.scrollTo(0, 0);
						}
					}else if (mFlingDirection > 0){// 向右滑动
						if (mViewNumber != relativeViewNumber){// 当前层以外的，回归画面
							if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
								mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
							}else{
								mInternalLayout.scrollTo(0, 0);
							}
						}else{// 动画结束时，当前画面向右回归画面。
							mInternalLayout.scrollTo(0, 0);
							mInternalLayout.bringToFront();
						}
					}else if (fingerDirection < 0 && mViewNumber == getNextViewNumber(relativeViewNumber)){// 手指向左滑动
						mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber), 0);
					}else if (fingerDirection > 0 && mViewNumber == relativeViewNumber){
						mInternalLayout.scrollTo(0, 0);
					}
					
				}else{
					if (mFlingDirection < 0){// 向左滑动，向下层滑出。
						if (mViewNumber == relativeViewNumber){
							mInternalLayout.scrollTo(offset, y);
							mInternalLayout.bringToFront();
						}
					}else if (mFlingDirection > 0){
						
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber) - offset, y);
							mInternalLayout.bringToFront();
						}
					}else{// 说明当前处于手指移动的过程中。
						if (fingerDirection < 0 && mViewNumber != relativeViewNumber){
							if (mViewNumber == getNextViewNumber(relativeViewNumber)){
								mInternalLayout.scrollTo(Math.abs(offset) + getViewOffset(mViewNumber, relativeViewNumber), y);
							}
						}else if(fingerDirection > 0){
							if (mViewNumber != getPrevViewNumber(relativeViewNumber)){
								mInternalLayout.scrollTo(offset + getViewOffset(mViewNumber, relativeViewNumber), y);
							}
						}
					}
					
				}
			}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
				if (aniFinished){
					if (fingerDirection > 0 && mFlingDirection < 0){
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
							mInternalLayout.setVisibility(View.GONE);
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, getNextViewNumber(mViewNumber)) + offset, y);
							mInternalLayout.setVisibility(View.VISIBLE);
						}else {
							mInternalLayout.scrollTo(0, 0);
						}
					}else if (fingerDirection < 0 && mFlingDirection > 0){
						if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
							Log.e("ee","ee" + (getViewOffset(mViewNumber, getNextViewNumber(mViewNumber)) + offset));
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, getNextViewNumber(mViewNumber)) + offset, y);
						}else {
							mInternalLayout.scrollTo(0, 0);
							if (mViewNumber == relativeViewNumber){// 动画结束时，当前画面移到最上层。
								mInternalLayout.bringToFront();
							}
						}
					}else if (mFlingDirection == 0){
						if (fingerDirection > 0){// 向右滑动
							if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
							}else{
								mInternalLayout.scrollTo(0, 0);
							}
						}else{
							if (mViewNumber == getNextViewNumber(relativeViewNumber)){// 后一层
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
							}else {
								mInternalLayout.scrollTo(0, 0);
							}
						}
					}
				}else{
					if (mFlingDirection < 0){
						if (mViewNumber == relativeViewNumber){
							mInternalLayout.scrollTo(-offset, y);
						}
					}else if (mFlingDirection > 0){
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)){
							mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
						}
					}else if (mFlingDirection == 0){// 说明当前处于手指移动的过程中。
						if (fingerDirection > 0){
							if (mViewNumber == getNextViewNumber(relativeViewNumber)){
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset, y);
							}
						}else{
							if (mViewNumber == relativeViewNumber){
								mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber) - offset, y);
							}
						}
					}
					
				}
			}
		}

		/**
		 * scrollX of the inner layout: positive shifts the page left, negative right.
		 */
		public int getCurrentOffset() {
			
			return mInternalLayout.getScrollX();
		}

		public void requestFocus() {
			mInternalLayout.requestFocus();
		}
		
	}
	
	/** 滑动信息 */
	public interface FlingGestureListener {
		public void onScroll(int distance);
		public void onFling(float offset);
	}

	/**
	 * Only stored and written into the measure and layout log lines.
	 */
	private int groups_position;
	public int getGroups_position() {
		return groups_position;
	}
	public void setGroups_position(int groups_position) {
		this.groups_position = groups_position;
	}

	protected FlingAnimationThread flingAnimationThread;
	/**
	 * Runs the slide animation: the worker thread only computes step sizes and sleeps, and every
	 * view change happens in the Handler on the thread that constructed this object.
	 */
	private class FlingAnimationThread extends Thread {
		private static final int MSG_TYPE_GET_TRANSFORMATION = 2;
		private static final int MSG_TYPE_APPLY_TRANSFORMATION = 3;
		private int ms_count = 0;
		private int mCount = 0;
		/**
		 * Interval between steps in milliseconds.
		 */
		private int per_times = 80;
		/**
		 * Set by prepareAnimation and cleared by getTransformation; the fields survive only while
		 * the same thread object is reused.
		 */
		private boolean mIsAnimationInProgres = false;
		private int mRelativeViewNumber = 0;
		/**
		 * Running offset advanced by each step; since mTargetOffset is always 0, mTargetDistance
		 * is minus the start value.
		 */
		private int mInitialOffset = 0;
		private int mTargetOffset = 0;
		private int mTargetDistance = 0;
		
		private Handler myHandler;
		private long duration;
		
		public FlingAnimationThread(){
			ms_count = 0;
			mCount = 0;
			duration = 0;
			if (myHandler == null) {
				// Handler() binds to the Looper of the constructing thread, so view updates run
				// there rather than on the worker thread.
				myHandler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						if (msg.what == MSG_TYPE_GET_TRANSFORMATION) {
							getTransformation();
						}else if(msg.what == MSG_TYPE_APPLY_TRANSFORMATION){
							applyTransformation(msg.arg1);
						}
					}	
				};
			 } 
		}
		/**
		 * Rejects zero or negative durations; processGesture only calls this when the duration is
		 * positive.
		 */
		public void setDuration(long timeMilles) throws Exception{
			if (timeMilles <= 0){
				throw new Exception("duration can not less than 0. ");
			}
			ms_count = (int) (timeMilles / per_times);
			duration = timeMilles;
		}
		/**
		 * If the target slot changes while an earlier animation has not finished and the new
		 * target lies the way the old one was moving, all slots jump straight to the old target
		 * first. The start offset then comes from the mode: in Line mode, after a 200 px leftward
		 * drag at width 720, the next slot sits at -520, so the distance is 520.
		 */
		public void prepareAnimation(int relativeViewNumber) {
			if (mRelativeViewNumber != relativeViewNumber) {
				if (mIsAnimationInProgres) {
					int i = (relativeViewNumber == getPrevViewNumber(mRelativeViewNumber) ? 1 : -1);
					int j = (mTargetDistance < 0 ? 1 : -1);
					if (i == j ){// 同一方向
						mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber);
						mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber);
						mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber);
					}
					
				}
				mRelativeViewNumber = relativeViewNumber;
			}
			if (View_Show_Mode == View_Show_Mode_Line){
				mInitialOffset = mViews[mRelativeViewNumber].getCurrentOffset();
			}else {
				if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
					if(mFlingDirection == 0 && fingerDirection < 0){
						mInitialOffset = Math.abs(curViewContentOffset) - getWidth();	
					}else if (fingerDirection > 0){
						mInitialOffset = Math.abs(curViewContentOffset) - getWidth();	
					}else{
						mInitialOffset = curViewContentOffset;	
					}
				}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if (fingerDirection > 0){
						if (mFlingDirection == 0){
							mInitialOffset = Math.abs(curViewContentOffset) - getWidth();
						}else{
							mInitialOffset = - curViewContentOffset;
						}
					}else if (fingerDirection < 0){
						if (mFlingDirection <= 0){
							mInitialOffset = - curViewContentOffset;	
						}else if (mFlingDirection > 0){
							mInitialOffset = Math.abs(curViewContentOffset) - getWidth();	
						}
					}
				}
			}
			mTargetOffset = getViewOffset(mRelativeViewNumber, mRelativeViewNumber);
			mTargetDistance = mTargetOffset - mInitialOffset;
			mIsAnimationInProgres = true;
		}

		/**
		 * Adds one step to the running offset and snaps it to 0 once within 20 px, so rounding
		 * leftovers do not leave a few pixels showing.
		 */
		public void applyTransformation(int tabsSize) {
			mInitialOffset += (tabsSize );
			Log.e("applyTransformation", mInitialOffset+"");
			if (Math.abs(mInitialOffset) <= 20){// 偏移量小于等于20像素时，直接归零。
				mInitialOffset = 0;
			}
			for (int i = 0; i < 3; i++) { 
				// In Line mode the slot beyond the target on the far side is skipped: placing it
				// relative to the new target would jump it across the screen mid-slide, and
				// getTransformation reloads and places it at the end.
				if (View_Show_Mode == View_Show_Mode_Line){// 整页滑动模式
					if ((mTargetDistance > 0 && i != getNextViewNumber(mRelativeViewNumber))
						|| (mTargetDistance < 0 && i != getPrevViewNumber(mRelativeViewNumber))){
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber);
					}
				}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
					if ((mFlingDirection < 0 && mTargetDistance > 0 && (i != getNextViewNumber(mRelativeViewNumber) && i != mCurrentViewNumber))
							|| (mTargetDistance < 0 && (i != getPrevViewNumber(mRelativeViewNumber) && i != mCurrentViewNumber))){
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);

					}else if (mFlingDirection > 0 && i != mRelativeViewNumber){// 向右滑动，当前层以外的，全部向右滑动
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						Log.e(mInitialOffset+"-----"+i, mViews[i].getCurrentOffset()+"****"+mCurrentViewNumber+"***"+mRelativeViewNumber);
					}else if(mRelativeViewNumber == i){
						if (fingerDirection > 0){ // 向右滑动时，当前层动画
							mViews[mRelativeViewNumber].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}else {
							mViews[getNextViewNumber(mRelativeViewNumber)].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}
					}
				}else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if (mFlingDirection < 0){// 向左翻页时，当前层以外的界面全部刷新为滑动距离。
						if (i != mCurrentViewNumber){
							mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}
					}else if (mFlingDirection > 0){
						if (i != mRelativeViewNumber){		
							mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}
					}else if (mFlingDirection == 0){
						if (fingerDirection > 0){
							if (i != mRelativeViewNumber){
								mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
							}
						}else {
							if (i != getPrevViewNumber(mRelativeViewNumber)){
								mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
							}
						}
					}
				}
			}
			
			if (flingGestureListener != null) {
				flingGestureListener.onFling(tabsSize);
			}
			
		}

		/**
		 * Runs from the last Handler message. Example with 5 pages, position 2, current slot 0,
		 * moving to the previous page: position becomes 1, slot 2 becomes current, and slot 1, now
		 * its previous neighbour, is reloaded with page 0. All slots are then set to final offsets
		 * and the direction is reset.
		 */
		public synchronized boolean getTransformation() {
			int viewNumber = 0;
			int position = 0;

			// 需要切换页面时，更新当前位置并重新加载被替换的视图。
			if (mNextViewNumber != mCurrentViewNumber) {
				if (mFlingDirection > 0) {// 向右滑动
					if (mCurrentPosition > getFirstPosition() || mIsGalleryCircular) {
						mCurrentPosition = getPrevPosition(mCurrentPosition);// 向前移动一格。
						viewNumber = getNextViewNumber(mCurrentViewNumber);
						getNextViewNumber(mNextViewNumber);
						position = getPrevPosition(mCurrentPosition);
						getPrevPosition(position);
					}
				} else if (mFlingDirection < 0) {// 向左滑动
					if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
						mCurrentPosition = getNextPosition(mCurrentPosition);// 向后移动一格。
						viewNumber = getPrevViewNumber(mCurrentViewNumber);
						getPrevViewNumber(mNextViewNumber);
						position = getNextPosition(mCurrentPosition);
						getNextPosition(position);

					}
				}
				mCurrentViewNumber = mNextViewNumber;
				mViews[viewNumber].recycleView(position);
			}
			mViews[mCurrentViewNumber].requestFocus();
			mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);
			mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);
			mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);

			if (flingGestureListener != null) {
				flingGestureListener.onFling(mTargetOffset+ getViewOffset(mCurrentViewNumber, mRelativeViewNumber));
			}
			
			mIsAnimationInProgres = false;
			mFlingDirection = 0;
			Log.e("----getTransformation----", "---getTransformation---");
			Log.e("---mCurrentOffset---" + mViews[mCurrentViewNumber].getCurrentOffset(),"");
			Log.e("", mCurrentPosition+"***" + mCurrentViewNumber+"***"+mViews[mCurrentViewNumber].getCurrentOffset());
			
			return false;
		}

		/**
		 * Constant deceleration: G = 2d/T², and each step moves by the remaining distance at the
		 * last time left minus that at the new time left. With d 520 and T 350: G ≈ 0.00849, after
		 * 270 ms left v ≈ 309.5, so the first step is 211 px, then about 156, shrinking as it
		 * slows. Once the time left is negative the final message is posted and getTransformation
		 * finishes the slide.
		 */
		public void run() {
			try {
					// 按匀减速运动分段计算每个时间片的位移
					float distance = (mTargetDistance), temp_count = 0;
					G = (distance*2) / (duration * duration);
	                duration -= per_times;
	                 while (true) { 
	                	 Log.e("run", duration+"");
	                	 if (duration < 0){
	                		 Message msg = myHandler.obtainMessage(MSG_TYPE_GET_TRANSFORMATION);
	                		 msg.arg1 = mCount;
							myHandler.sendMessage(msg);
	                		 break;
	                	 }
	                    float v = G  * duration  * duration / 2.0f ;
	                    temp_count += Math.round(distance - v);
	                    Message msg = myHandler.obtainMessage(MSG_TYPE_APPLY_TRANSFORMATION);
						msg.arg1 = Math.round(distance - v);
						myHandler.sendMessage(msg);
						printf(  "G: "+G+" MS: "+duration+" \t\t总移量: "+v+" \t\t当前位移量: "+ (distance - v));
	                    distance = v;
					    duration -= per_times;
					    Thread.sleep(per_times);
					} 
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
				
			
		}
		public boolean isInProgres() {
			
			return mIsAnimationInProgres;
		}
		
	}
	/**
	 * 设置条目点击的监听
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		mViews[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(null, v, mCurrentPosition, v.getId());				
			}
		});

	}

	/**
	 * Clears each slot's views and drops the slot; initAdapter, reached through setAdapter or
	 * reloadGallery, builds new ones.
	 */
	public void releaseBitmap() {
		try {
			mViews[0].clearAllViews();
			mViews[0] = null;
			mViews[1].clearAllViews();
			mViews[1] = null;
			mViews[2].clearAllViews();
			mViews[2] = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public int getmDisplacementRight() {
		return mDisplacementRight;
	}
	/**
	 * Takes effect at the next onLayout, which subtracts it from the width.
	 */
	public void setmDisplacementRight(int mDisplacementRight) {
		this.mDisplacementRight = mDisplacementRight;
	}
	
	public FlingGestureListener getFlingGestureListener() {
		return flingGestureListener;
	}
	public int getCurrentPosition() {
		return mCurrentPosition;
	}
	public void setCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
	}
	
	/**
	 * 0 without an adapter, which makes getLastPosition return 0 as well.
	 */
	public int getPageCount(){
		return mAdapter != null ? mAdapter.getCount() : 0;
	}
	
	public boolean isEnableTouchListener(){
		return enableTouchListenerFlag;
	}
	
	public void enableTouchListener(boolean flag){
		this.enableTouchListenerFlag = flag;
	}
	
	/**
	 * Debug log whose tag includes this object's class.
	 */
	public void printf(String message) {
		Log.d("NDReader." + getClass(), "ND---| " + message + " |---");
	}

	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}
	private AdapterView.OnItemSelectedListener onItemSelectedListener;
	/**
	 * Called from onLayout with a null parent and the current slot's inner layout as the selected
	 * view.
	 */
	private void onItemSelected() {
		if (onItemSelectedListener != null){
			View view = mViews[mCurrentViewNumber].getmInternalLayout();
			onItemSelectedListener.onItemSelected(null, view, mCurrentPosition, view != null ? view.getId() : -1);
		}
	}
	/**
	 * When false, page changes load only the current slot and leave the neighbours empty until a
	 * drag sets it.
	 */
	public void setSelectedPage(boolean isSelectedPage) {
		this.mIsSelectedPage = isSelectedPage;
	}
	public boolean isSelectedPage() {
		return mIsSelectedPage;
	}
}
