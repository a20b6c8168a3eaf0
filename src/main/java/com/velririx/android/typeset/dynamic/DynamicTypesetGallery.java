/*
 * Pages through adapter items with three child slots that take turns as the previous, current and
 * next item, so only three item views are attached at a time. Touches pass through
 * onInterceptTouchEvent, onTouchEvent and a GestureDetector. Drags shift every slot's scroll
 * offset through setOffset. On release, onFling or processScrollSnap chooses a direction in
 * mFlingDirection, and processGesture starts a FlingAnimationThread that posts step offsets back
 * to the UI thread. When the last step is handled, getTransformation advances mCurrentPosition and
 * mCurrentViewNumber and refills the slot that now holds the far neighbour. Three show modes, line
 * and two overlay modes, change how one shared offset becomes each slot's scroll position and
 * which slot is raised to the front.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velririx.android.typeset.R;

/**
 * classname : DynamicTypesetGallery describe: 动态排版画廊,使用三个视图交替显示
 * 
 */
public class DynamicTypesetGallery extends FrameLayout {

	/** 画廊各图片 **/
	private FlingGalleryView[] mViews;
	/** 手势识别对象 **/
	private GestureDetector mGestureDetector;
	/** 画廊的上下文 **/
	private Context mContext;
	/** 是否循环滚动 **/
	private boolean mIsGalleryCircular;

	/** swipe_min_distance 手势判定滚动的距离要求 **/
	private static int swipe_min_distance = 50;
	/** 动画使用的加速度 **/
	private static float G = 9.7f;
	/** 移动控件使用的线程 **/
	protected FlingAnimationThread flingAnimationThread;

	/** 自定义画廊构造函数 **/
	public DynamicTypesetGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors end here, so the slot array, the animation thread and the gesture
		// detector exist before any layout pass, touch or adapter call reads them.
		initContext(context);
	}

	public DynamicTypesetGallery(Context context) {
		super(context);
		initContext(context);
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 */
	void initContext(Context context) {
		mContext = context;
		mAdapter = null;
		// 动态排版画廊使用3个视图交替动画
		mViews = new FlingGalleryView[3];
		for (int i = 0; i < 3; i++) {
			// Each slot's constructor adds its own internal FrameLayout to this gallery, so child
			// order matches slot numbers 0, 1 and 2 until bringToFront reorders them.
			mViews[i] = new FlingGalleryView(i, this);
		}
		// A Thread instance can be started only once; processGesture swaps in a new one after this
		// one has terminated.
		flingAnimationThread = new FlingAnimationThread();
		// The detector only receives events that onTouchEvent feeds it, and its callbacks share
		// state with this class through the gallery's fields.
		mGestureDetector = new GestureDetector(new FlingGestureDetector());
	}

	/** 外部容器对象 移动Gallery对象必须 **/
	private Adapter mAdapter;
	/**
	 * Set by setAdapter when the adapter is a NestingAdapter; consulted when deciding whether to
	 * intercept touches and told of the new neighbour slots after each animation.
	 */
	private NestingAdapter mNestingAdapter;
	private TypeSetAdapter mTypeSetAdapter;

	/** 模式一（直线移动模式）,模式二，模式三 **/
	public static int View_Show_Mode_Line = 1;
	/**
	 * Mode 1 scrolls the three slots side by side. Modes 2 and 3 park the slots at offset 0 on top
	 * of one another and move only some of them, using bringToFront to choose which one covers the
	 * rest; mode 3 mirrors the directions used by mode 2.
	 */
	public static int View_Show_Mode_Overlay_Left_Down = 2;
	public static int View_Show_Mode_Overlay_Left_Up = 3;
	/** 视图显示模式默认为1（直线显示） **/
	private int View_Show_Mode = View_Show_Mode_Line;

	/**
	 * First empties all three slots, then refills previous, current and next around
	 * mCurrentPosition. The current slot also gets focus.
	 */
	public synchronized void notifyDataSetChanged() {
		// 重新装载数据
		mViews[mCurrentViewNumber].recycleView();
		int recycleViewNumber = getPrevViewNumber(mCurrentViewNumber);
		mViews[recycleViewNumber].recycleView();
		recycleViewNumber = getNextViewNumber(mCurrentViewNumber);
		mViews[recycleViewNumber].recycleView();

		// 清空后重新装载前一个、当前和后一个视图
		if (mCurrentPosition >= getFirstPosition() || mIsGalleryCircular) {
			recycleViewNumber = getPrevViewNumber(mCurrentViewNumber);
			int recyclePosition = getPrevPosition(mCurrentPosition);
			mViews[recycleViewNumber].recycleView(recyclePosition);
		}

		mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
		mViews[mCurrentViewNumber].requestFocus();
		// Mirrors the previous-slot case: past the last item getNextPosition returns the count
		// itself, which also maps to the placeholder.
		if (mCurrentPosition <= getLastPosition() || mIsGalleryCircular) {
			recycleViewNumber = getNextViewNumber(mCurrentViewNumber);
			int recyclePosition = getNextPosition(mCurrentPosition);
			mViews[recycleViewNumber].recycleView(recyclePosition);
		}
	}

	public void setPaddingWidth(int viewPaddingWidth) {
		// Added to the gallery width in getViewOffset to space the side-by-side slots apart.
		mViewPaddingWidth = viewPaddingWidth;
	}

	public void setAnimationDuration(int animationDuration) {
		// Base time for a full-width move; processGesture scales it by the part of the width still
		// to travel.
		mAnimationDuration = animationDuration;
	}

	public void setSnapBorderRatio(float snapBorderRatio) {
		// Used by processScrollSnap: with width 1000 and ratio 0.5 the page turns once a drag
		// passes 500 px; with ratio 0.3 it must pass 700 px.
		mSnapBorderRatio = snapBorderRatio;
	}

	public void setIsGalleryCircular(boolean isGalleryCircular) {
		// Only an actual change reloads anything, and only the neighbour that crosses an edge.
		// With 5 items at position 0, turning circular on loads item 4 into the previous slot;
		// turning it off loads -1, the placeholder.
		if (mIsGalleryCircular != isGalleryCircular) {
			mIsGalleryCircular = isGalleryCircular;
			if (mCurrentPosition == getFirstPosition()) {
				int recycleViewNumber = getPrevViewNumber(mCurrentViewNumber);
				int recyclePosition = getPrevPosition(mCurrentPosition);
				mViews[recycleViewNumber].recycleView(recyclePosition);
			}
			if (mCurrentPosition == getLastPosition()) {
				int recycleViewNumber = getNextViewNumber(mCurrentViewNumber);
				int recyclePosition = getNextPosition(mCurrentPosition);
				mViews[recycleViewNumber].recycleView(recyclePosition);
			}
		}
	}

	public int getGalleryCount() {
		// A null adapter counts as empty, which makes getLastPosition return 0.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private boolean dynamic_typeset_flag = true;

	public boolean isDynamic_typeset_flag() {
		return dynamic_typeset_flag;
	}

	public void setDynamic_typeset_flag(boolean dynamic_typeset_flag) {
		this.dynamic_typeset_flag = dynamic_typeset_flag;
	}

	public void setViewShowMode(int mode) {
		// Only stores the mode; scroll offsets already applied stay as they are until the next
		// setOffset pass.
		View_Show_Mode = mode;
	}

	/** 画廊滚动的第一个素材的position **/
	public int getFirstPosition() {
		// Positions start at 0; every edge test in the gallery goes through this value.
		return 0;
	}

	/** 画廊滚动的最后一个素材的position **/
	public int getLastPosition() {
		// With 5 items this is 4; with no items it is 0, the same as the first position.
		return getGalleryCount() == 0 ? 0 : getGalleryCount() - 1;
	}

	/** 画廊的上一个position **/
	protected int getPrevPosition(int relativePosition) {
		// Steps back one position. With 5 items: 3 gives 2; 0 gives -1 when not circular and 4
		// when circular.
		int prevPosition = relativePosition - 1;
		if (prevPosition < getFirstPosition()) {
			prevPosition = getFirstPosition() - 1;
			if (mIsGalleryCircular) {
				prevPosition = getLastPosition();
			}
		}
		return prevPosition;
	}

	/** 画廊的下一个position **/
	public int getNextPosition(int relativePosition) {
		// Steps forward one position. With 5 items: 2 gives 3; 4 gives 5, outside the range, when
		// not circular and 0 when circular.
		int nextPosition = relativePosition + 1;
		if (nextPosition > getLastPosition()) {
			nextPosition = getLastPosition() + 1;
			if (mIsGalleryCircular) {
				nextPosition = getFirstPosition();
			}
		}
		return nextPosition;
	}

	/** 处于相对位置模式 上一个相对的图片 **/
	private int getPrevViewNumber(int relativeViewNumber) {
		// Slot numbers form a ring of three: the previous slot of 0 is 2, of 1 is 0 and of 2 is 1.
		return (relativeViewNumber == 0) ? 2 : relativeViewNumber - 1;
	}

	/** 处于相对位置模式 下一个相对的图片 **/
	private int getNextViewNumber(int relativeViewNumber) {
		// Ring successor: 0 gives 1, 1 gives 2, 2 gives 0.
		return (relativeViewNumber == 2) ? 0 : relativeViewNumber + 1;
	}

	public int getPrevViewNumber() {
		// Public forms of the ring helpers, relative to the slot currently shown.
		return getPrevViewNumber(mCurrentViewNumber);
	}

	public int getNextViewNumber() {
		return getNextViewNumber(mCurrentViewNumber);
	}

	/** 内部类 主要解决整个画廊中图片的缓存回收 **/
	public class FlingGalleryView {
		/** 隐藏内容布局 用于缓存回收 **/
		private View mInvalidLayout = null;
		/** 流动内部布局 **/
		private FrameLayout mInternalLayout = null;
		/** 流动外部视图 **/
		private View mExternalView = null;
		/** 加载图片的Layout,包含一些资源内容的展示动画 **/
		private LinearLayout mLoadingLayout = null;
		/**
		 * The gallery itself; the internal layout is added to it once, in the constructor.
		 */
		private FrameLayout mParentLayout;
		/**
		 * Slot index 0 to 2, compared with a relative slot number in setOffset to decide whether
		 * this slot is acting as previous, current or next.
		 */
		private int mViewNumber;

		/** 编号、父容器 **/
		public FlingGalleryView(int viewNumber, FrameLayout parentLayout) {
			mViewNumber = viewNumber;
			mParentLayout = parentLayout;
			// Empty layout shown for positions outside the adapter range; each slot owns one and
			// reuses it.
			mInvalidLayout = new FrameLayout(mContext);
			mInvalidLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mInternalLayout = new FrameLayout(mContext);
			mInternalLayout.setLayoutParams(new android.widget.FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The internal layout stays attached for the slot's whole life; only its children
			// change.
			mParentLayout.addView(mInternalLayout);
		}

		/**
		 * Removes the content and drops the slot's layout references. Afterwards the slot has no
		 * layouts to scroll or refill, so this is only for teardown; releaseBitmap drops the slot
		 * right after calling it.
		 */
		public void clearAllViews() {
			mInternalLayout.removeAllViews();
			mInternalLayout = null;
			mParentLayout = null;
			mInvalidLayout = null;
			mInternalLayout = null;
		}

		/** recycleLoadingView:(在画廊处于可视位置时且此时已经销毁视图) **/
		public synchronized void recycleLoadingView() {
			// The slot is cleared only if content was placed before; removeAllViews also drops a
			// loading layout added by an earlier call.
			if (mExternalView != null) {
				mInternalLayout.removeView(mExternalView);
				mInternalLayout.removeView(mLoadingLayout);
				mInternalLayout.removeAllViews();
			}
			// The loading layout is built once per slot and reused on every later call.
			if (mLoadingLayout == null) {
				mLoadingLayout = new LinearLayout(mContext);
				mLoadingLayout.setGravity(Gravity.CENTER);
				mLoadingLayout.setBackgroundColor(Color.WHITE);
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.loading_logo_big);
				mLoadingLayout.addView(imageView);
			}
			if (mLoadingLayout != null)
				mInternalLayout.addView(mLoadingLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		/** 不带参数的recycleView：3视图重建和setAdapter时使用，此时的3视图只有相对位置的区别 **/
		public void recycleView() {
			// Clears the slot but keeps mExternalView, so getmExternalView still returns the last
			// content view.
			if (mInternalLayout != null)
				mInternalLayout.removeAllViews();
		}

		/** 带参数的recycleView，即滚动时的视图重建 **/
		public void recycleView(int newPosition) {
			// The old content is detached before the replacement is chosen.
			if (mExternalView != null) {
				mInternalLayout.removeView(mExternalView);
				mInternalLayout.removeAllViews();
			}
			// mAdapter数据适配器不能为空
			if (mAdapter != null) {
				// Positions from 0 to the last index ask the adapter; anything else, such as -1 or
				// the item count, shows the empty placeholder.
				if (newPosition >= getFirstPosition() && newPosition <= getLastPosition()) {
					// convertView is null, so no earlier view is offered for reuse; the internal
					// layout is given as the parent.
					mExternalView = mAdapter.getView(newPosition, null, mInternalLayout);
				} else {
					mExternalView = mInvalidLayout;
				}
			}
			if (mExternalView != null) {
				// A ViewGroup rejects a child that already has a parent, so a view still attached
				// elsewhere, for example the shared placeholder, is detached first. If the parent
				// is not a ViewGroup, the view is not added.
				ViewParent viewParent = mExternalView.getParent();
				if (viewParent == null) {
					mInternalLayout.addView(mExternalView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				} else if (viewParent instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) viewParent;
					viewGroup.removeView(mExternalView);
					mInternalLayout.addView(mExternalView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}
			}
		}

		public void setViewNumber(int viewNumber) {
			mViewNumber = viewNumber;
		}

		/**
		 * Only slot 1's listener is ever read: setOnItemClickListener stores it there and
		 * onSingleTapUp fetches it from there.
		 */
		private OnClickListener onClickListener;

		public OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		public void setOffset(int offset_x, int offset_y) {
			// A raw scroll with no base offset for the slot's role.
			mInternalLayout.scrollTo(offset_x, offset_y);
		}

		public View getmExternalView() {
			return mExternalView;
		}

		public FrameLayout getmInternalLayout() {
			return mInternalLayout;
		}

		public void setOffset(int offset_x, int offset_y, int relativeViewNumber) {
			// Line mode: scroll equals the slot's base offset plus the drag. Width 1000, padding
			// 0, current slot 0, drag 200: slot 0 scrolls to 200, slot 2 (previous) to 1200, slot
			// 1 (next) to -800, so the next item shows from 800 px onward.
			if (View_Show_Mode == View_Show_Mode_Line) {
				mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber) + offset_x,
						offset_y);
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
				// A zero offset is the rest position: previous and current at 0, with current
				// raised above the previous slot, and next parked one width plus padding off to
				// the side.
				if (offset_x == 0 && offset_y == 0) {

					if (mViewNumber == getPrevViewNumber(relativeViewNumber)) {
						// 上一个视图作为动画从左侧的平移动画
						mInternalLayout.scrollTo(0, 0);
					} else if (mViewNumber == relativeViewNumber) {
						// 当前视图
						mInternalLayout.scrollTo(0, 0);
						mInternalLayout.bringToFront();
					} else if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
						// 下一个视图作为动画从右侧的平移动画
						mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
								+ offset_x, offset_y);
					}
				} else {
					// Finger moving left: the next slot follows the drag and the previous slot
					// stays at 0. The current slot stays still unless it shows the last item, in
					// which case it moves itself because there is no next item to reveal.
					if (fingerDirection < 0) {
						if (mViewNumber != relativeViewNumber) {
							if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
								// 下一个视图作为动画从右侧的平移动画
								mInternalLayout.scrollTo(offset_x, offset_y);
							} else {
								mInternalLayout.scrollTo(0, offset_y);
							}
						} else {
							// Reads the item count, so the overlay modes need an adapter set
							// before dragging.
							if (mCurrentPosition == getAdapter().getCount() - 1)
								mInternalLayout.scrollTo(offset_x, offset_y);
						}
					} else if (fingerDirection > 0) {
						// Finger moving right: every slot except the previous one shifts by its
						// base plus the drag, uncovering the previous slot that stays at 0.
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
									+ offset_x, offset_y);
						}
					}
				}
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
				if (offset_x == 0 && offset_y == 0) {
					// Mode 3 mirrors mode 2: at rest the next slot is parked at plus one width
					// plus padding instead of minus.
					if (mViewNumber == getPrevViewNumber(relativeViewNumber)) {
						// 上一个视图作为动画从左侧的平移动画
						mInternalLayout.scrollTo(0, 0);
					} else if (mViewNumber == relativeViewNumber) {
						// 当前视图
						mInternalLayout.scrollTo(0, 0);
					} else if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
						// 下一个视图作为动画从右侧的平移动画
						mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber)
								+ offset_x, offset_y);
					}
				} else {
					// Finger moving right: the next slot follows the drag and the others stay at
					// 0, keeping their vertical offset.
					if (fingerDirection > 0) {
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.scrollTo(offset_x, offset_y);
						} else {
							mInternalLayout.scrollTo(0, offset_y);
						}
					} else if (fingerDirection < 0) {
						// Finger moving left: slots other than the previous one move by the
						// negated base plus the drag.
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber)
									+ offset_x, offset_y);
						}
					}
				}
			}
		}

		/**
		 * Form used by the animation: aniFinished is false for each intermediate step and true for
		 * the final placement in getTransformation. In practice relativeViewNumber is the
		 * animation's target slot.
		 */
		public void setOffset(int offset_x, int offset_y, int relativeViewNumber, boolean aniFinished) {
			if (View_Show_Mode == View_Show_Mode_Line) {
				mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber) + offset_x, offset_y);
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
				if (aniFinished) {
					// Mode 2 final placement after paging forward: the slot after the target is
					// parked off to the side at its base offset, and the rest return to 0 when the
					// final offset is 0.
					if (mFlingDirection < 0) {
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
									+ offset_x, offset_y);
						} else {
							if (offset_x == 0 && offset_y == 0) {
								mInternalLayout.scrollTo(0, 0);
							}
						}
					} else if (mFlingDirection > 0) {
						// After paging back, the target, now current, is raised and set to 0; its
						// next slot is parked off to the side; the previous slot rests at 0.
						if (mViewNumber != relativeViewNumber) {
							if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
								// 下一个视图作为动画从右侧的平移动画
								mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
										+ offset_x, offset_y);
							} else {
								mInternalLayout.scrollTo(0, 0);
							}
						} else {
							mInternalLayout.scrollTo(0, 0);
							mInternalLayout.bringToFront();
						}
					} else if (fingerDirection < 0 && mViewNumber == getNextViewNumber(relativeViewNumber)) {
						mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber), 0);
					} else if (fingerDirection > 0 && mViewNumber == relativeViewNumber) {
						mInternalLayout.scrollTo(0, 0);
					} else {
						// Any other final case resets only the current slot, and only when it
						// shows the last item.
						int number = getAdapter().getCount()-1;
						if (mCurrentPosition == number&&mViewNumber == relativeViewNumber) {
							mInternalLayout.scrollTo(0, 0);
						}
					}
				} else {
					if (mFlingDirection < 0) {
						// Intermediate step, paging forward: only the target slot moves, raised so
						// it covers the others.
						if (mViewNumber == relativeViewNumber) {
							mInternalLayout.scrollTo(offset_x, offset_y);
							mInternalLayout.bringToFront();
						}
					} else if (mFlingDirection > 0) {
						// Paging back: the slot after the target, the old current one, slides out
						// by its base minus the offset and stays on top.
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
									- offset_x, offset_y);
							mInternalLayout.bringToFront();
						}
					} else if (fingerDirection < 0) {
						// Returning after a leftward drag: the next slot slides back using the
						// absolute offset; at the last item the current slot returns instead.
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
									+ Math.abs(offset_x), offset_y);
						}else{
						    if(mCurrentPosition == getAdapter().getCount() - 1&& mViewNumber == relativeViewNumber){
						    	mInternalLayout.scrollTo(Math.abs(offset_x), offset_y);
						    }
						}
					} else if (fingerDirection > 0) {
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)
									+ offset_x, offset_y);
						}
					}
				}
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
				if (aniFinished) {
					// Mode 3 final placement. getViewOffset of a slot against its own next slot
					// always takes the previous-slot branch, so with width 1000 and padding 0 the
					// slot is parked at 1000 plus the offset.
					if (fingerDirection > 0 && mFlingDirection < 0) {
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							// 下一个视图作为动画从右侧的平移动画
							mInternalLayout.setVisibility(View.GONE);
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, getNextViewNumber(mViewNumber))
									+ offset_x, offset_y);
							mInternalLayout.setVisibility(View.VISIBLE);
						} else {
							mInternalLayout.scrollTo(0, 0);
						}
					} else if (fingerDirection < 0 && mFlingDirection > 0) {
						if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
							Log.e("ee","ee"+ (getViewOffset(mViewNumber, getNextViewNumber(mViewNumber)) + offset_x));
							mInternalLayout.scrollTo(getViewOffset(mViewNumber, getNextViewNumber(mViewNumber)) + offset_x, offset_y);
						} else {
							mInternalLayout.scrollTo(0, 0);
							if (mViewNumber == relativeViewNumber) {
								mInternalLayout.bringToFront();
							}
						}
					} else if (mFlingDirection == 0) {
						if (fingerDirection > 0) {
							if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
								// 下一个视图作为动画从右侧的平移动画
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset_x, offset_y);
							} else {
								mInternalLayout.scrollTo(0, 0);
							}
						} else {
							if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset_x, offset_y);
							} else {
								mInternalLayout.scrollTo(0, 0);
							}
						}
					}
				} else {
					if (mFlingDirection < 0) {
						if (mViewNumber == relativeViewNumber) {
							// Mode 3 paging forward: only the target slot moves, scrolled by the
							// negated offset.
							mInternalLayout.scrollTo(-offset_x, offset_y);
						}
					} else if (mFlingDirection > 0) {
						if (mViewNumber != getPrevViewNumber(relativeViewNumber)) {
							mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset_x, offset_y);
						}
					} else if (mFlingDirection == 0) {
						if (fingerDirection > 0) {
							if (mViewNumber == getNextViewNumber(relativeViewNumber)) {
								mInternalLayout.scrollTo(-getViewOffset(mViewNumber, relativeViewNumber) + offset_x, offset_y);
							}
						} else {
							if (mViewNumber == relativeViewNumber) {
								mInternalLayout.scrollTo(getViewOffset(mViewNumber, relativeViewNumber)- offset_x, offset_y);
							}
						}
					}
				}
			}
		}

		/** 获取当前的横向偏移 **/
		public int getCurrentOffset() {
			// The scroll X of the slot's layout; positive values move its content to the left.
			return mInternalLayout.getScrollX();
		}

		public void requestFocus() {
			mInternalLayout.requestFocus();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Usable width excludes mDisplacementRight: a 1080 px wide gallery with a displacement of
		// 80 gives 1000. Drag clamps, snap thresholds and base offsets all use this value.
		mGalleryWidth = (r - l) - mDisplacementRight;
		// Slots are reset to rest offsets only when the bounds changed; other layout passes leave
		// drag and animation offsets alone.
		if (changed) {
			mViews[0].setOffset(0, 0, mCurrentViewNumber);
			mViews[1].setOffset(0, 0, mCurrentViewNumber);
			mViews[2].setOffset(0, 0, mCurrentViewNumber);
		}
		// Selection is reported from layout whenever the position differs from the last one
		// reported; setting temp_position to -1 forces the next report.
		if (temp_position != mCurrentPosition) {
			onItemSelected();
			temp_position = mCurrentPosition;
		}
	}

	// //////////////////////////////////////////////////
	/** 3个图片容器页面的间隔 **/
	private int mViewPaddingWidth = 0;
	/** 一次对称完整的手势滚动需要的时间(ms) **/
	private int mAnimationDuration = 600;
	/** 吸附尺寸ratio mSnapBorderRatio **/
	private float mSnapBorderRatio = .5f;
	/** 当前显示的数据源位置 **/
	protected int mCurrentPosition = 0;
	/** 画廊的实际宽度即画布的实际可用宽度 **/
	private int mGalleryWidth = 0;
	private boolean mIsTouched = false;

	/** 判定是否正在滚动，否则属于fling **/
	private boolean mIsDragging = false;
	/** 是否为有效的fling **/
	private boolean mIsValidFling = false;
	/** 每次滚动的偏移位置 **/
	private float mCurrentOffset = 0.0f;
	/** 更新滚动时间 **/
	private long mScrollTimestamp = 0;
	/**  OnFling事件后的下一个图片编号，供正确切换焦点 **/
	protected int mNextViewNumber = -1;
	/** fling的方向 **/
	protected int mFlingDirection = 0;
	/** 当前视图的编号 **/
	protected int mCurrentViewNumber = 0;
	/** 右侧位移量，从画廊宽度中扣除 **/
	private int mDisplacementRight = 0;
	/**
	 * Damping factor applied in mode 2 when the drag runs past the first or last item.
	 */
	float max_distance = .5f;
	/**
	 * Recomputed in onTouchEvent for each event: true when the finger moves past the first or last
	 * item.
	 */
	boolean needStop = false;
	private boolean isPagingTouch = false;

	/** 手势识别 **/
	private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private final int swipe_max_off_path = 250;
		/**
		 * Minimum horizontal fling speed, in pixels per second, for onFling to turn a page.
		 */
		private final int swipe_threshold_velocity = 400;

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Clearing both directions makes processGesture settle back onto the current item. In
			// line mode a 300 px offset on a 1000 px wide gallery animates for 600 × 300.1/1000 =
			// 180 ms; in the overlay modes the ratio is near 0 and no animation starts.
			mFlingDirection = 0;
			fingerDirection = 0;
			processGesture(mAnimationDuration);
		}

		/** 滑动时更新三个视图的偏移 **/
		@Override
		public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dX, float dY) {

			// Only move events are handled, and the distance is measured from the down point, not
			// from the step in dX.
			if (ev2.getAction() == MotionEvent.ACTION_MOVE) {
				// Positive when the finger has moved left of where it went down: from x 500 to x
				// 300 gives 200.
				float absoluteOffset = init_x - ev2.getX();
				
				// The first move of a drag clears both directions and records the starting scroll
				// of the slot that will follow the finger.
				if (!mIsDragging) {
					mIsTouched = true;
					mIsDragging = true;
					mFlingDirection = 0;
					fingerDirection = 0;
					mScrollTimestamp = System.currentTimeMillis();
					if (View_Show_Mode == View_Show_Mode_Line) {
						mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
					} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
						if (absoluteOffset > 0) {
							if (mCurrentPosition == getAdapter().getCount() - 1) {
								// 如果当前是最后一个，取当前视图的偏移量
								mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
							} else {
								mCurrentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
							}
						} else if (absoluteOffset < 0) {
							mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
						if (absoluteOffset < 0) {
							mCurrentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						} else if (absoluteOffset > 0) {
							mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}
				}
				// Start offset plus total drag: a start of 0 and a drag of 200 give 200.
				int nextScrollOffset = (int) (mCurrentOffset + absoluteOffset);

				// In mode 2 a rightward drag may not go above 0; in mode 3 it may not go below 0.
				if ((View_Show_Mode == View_Show_Mode_Overlay_Left_Down) && fingerDirection > 0) {
					// 手指向右时偏移不大于0
					if (nextScrollOffset > 0) {
						nextScrollOffset = 0;
					}
				} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up && fingerDirection > 0) {
					if (nextScrollOffset < 0) {
						// 手指向右时偏移不小于0
						nextScrollOffset = 0;
					}
				}
				
                /*未到首尾时限制在画廊宽度内，到达首尾时按max_distance比例带阻尼拖动*/
				if(!needStop){
					if(nextScrollOffset >= mGalleryWidth)
					{
						nextScrollOffset = mGalleryWidth;
					}
					if(nextScrollOffset <= mGalleryWidth*(-1))
					{
						nextScrollOffset = mGalleryWidth*(-1);
					}
				}else{
					if(View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
						if(nextScrollOffset < 0&&mCurrentPosition == 0){
							nextScrollOffset = (int) ((nextScrollOffset*(mGalleryWidth/(mGalleryWidth-absoluteOffset)))*max_distance);
						}else if(nextScrollOffset > 0 &&mCurrentPosition == getGalleryCount()-1){
							nextScrollOffset = (int) ((nextScrollOffset*(mGalleryWidth/(mGalleryWidth+absoluteOffset)))*max_distance);
						}
					}
				}
				
				
				// The first non-zero move fixes fingerDirection for the drag, -1 for left and +1
				// for right. It is set after the clamps above, so it does not affect the clamp on
				// that same move.
				if ((View_Show_Mode == View_Show_Mode_Overlay_Left_Down)||View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {// 覆盖模式下确定手指方向并调整视图层级
					if (absoluteOffset > 0) {
						// In mode 2 a leftward drag raises the next slot so it slides over the
						// current one; in mode 3 a rightward drag does the same.
						if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down)
							mViews[getNextViewNumber(mCurrentViewNumber)].getmInternalLayout().bringToFront();
						if (fingerDirection == 0) {
							fingerDirection = -1;
						}
					}else if(absoluteOffset < 0){
						if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up)
							mViews[getNextViewNumber(mCurrentViewNumber)].getmInternalLayout().bringToFront();
						if (fingerDirection == 0) {
							fingerDirection = 1;
						}
					}
				}

				if (mNestingAdapter != null) {
					Log.e("", mNestingAdapter.toString());
					Log.e(dX + "-onscroll--" + absoluteOffset, nextScrollOffset + "***" + mCurrentViewNumber
							+ "***" + mCurrentOffset);
				}
				// All three slots get the same offset; each one works out from its slot number how
				// to use it.
				mViews[0].setOffset(nextScrollOffset, 0, mCurrentViewNumber);
				mViews[1].setOffset(nextScrollOffset, 0, mCurrentViewNumber);
				mViews[2].setOffset(nextScrollOffset, 0, mCurrentViewNumber);
				
				//记录每次滑动的偏移量，判断方向在来判断是否取前视图还是后视图
				if(View_Show_Mode == View_Show_Mode_Overlay_Left_Down){
					if(dX>0){
						if(fingerDirection<0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else if(fingerDirection>0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}else if(dX<0){
						if(fingerDirection>0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}else{
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}
					}
				}else if(View_Show_Mode == View_Show_Mode_Overlay_Left_Up){
					if(dX>0){
						if(fingerDirection<0){
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}else if(fingerDirection>0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}
					}else if(dX<0){
						if(fingerDirection>0){
							curViewContentOffset = mViews[getNextViewNumber(mCurrentViewNumber)].getCurrentOffset();
						}else{
							curViewContentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
						}
					}
				}
				// The listener gets the total drag since the down event, positive when leftward.
				if (flingGestureListener != null) {
					flingGestureListener.onScroll((int)absoluteOffset);
				}
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
			// No fling at the first or last item; the drag is settled by the snap step in
			// onTouchEvent.
			if(needStop){
				return false;
			}
			// Only a mostly horizontal gesture, faster than the threshold and longer than
			// swipe_min_distance, counts as a fling.
			if (Math.abs(init_y - ev2.getY()) < Math.abs(init_x - ev2.getX())) {
				if (Math.abs(velocityX) > swipe_threshold_velocity) {
					// 快速向右滚动
					if (ev2.getX() - init_x > swipe_min_distance) {
						mIsValidFling = true;
						if (View_Show_Mode == View_Show_Mode_Line) {
							slideToPreviousPage(mAnimationDuration);
						} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
							slideToPreviousPage(mAnimationDuration);
						} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
							slideToNextPage(mAnimationDuration);
						}
					}// 向左滚动
					// Finger moved left: next page in modes 1 and 2, previous page in mode 3. Both
					// distance tests cannot pass for the same event.
					if (init_x - ev2.getX() > swipe_min_distance) {
						mIsValidFling = true;
						if (View_Show_Mode == View_Show_Mode_Line) {
							slideToNextPage(mAnimationDuration);
						} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
							slideToNextPage(mAnimationDuration);
						} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
							slideToPreviousPage(mAnimationDuration);
						}
					}
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			if (mNestingAdapter != null) {
				Log.e("", mNestingAdapter.toString());
			}
			// Returning true keeps the detector delivering the rest of the gesture.
			mIsTouched = true;

			// 点击时的初始位置
			init_x = ev.getX();
			init_y = ev.getY();

			mFlingDirection = 0;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			init_x = -1;
			init_y = -1;
			mIsDragging = false;
			mIsValidFling = false;
			mFlingDirection = 0;
			// A tap is an item click, reported through the listener that slot 1 holds.
			if (mViews[1].getOnClickListener() != null) {
				// The view given to the listener is the current slot's internal layout, whatever
				// slot holds the listener.
				mViews[1].getOnClickListener().onClick(mViews[mCurrentViewNumber].getmInternalLayout());
			}

			return false;
		}

	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean mflag = true;
		// While an animation runs, touches are consumed and ignored, so a new gesture cannot start
		// mid-animation.
		if (isAnimationInProcess()) {
			return mflag;
		}

		// With no adapter or no items, touches are consumed without moving anything.
		if (mAdapter == null || mAdapter.getCount() < 1) {
			return mflag;
		}
		
		// Edge test from the down point: a leftward move on the last item or any other move on
		// item 0 sets needStop. With 5 items at position 4, a leftward drag sets it.
		needStop = false;
		if(init_x - ev.getX() > 0){
			if(mCurrentPosition >= getAdapter().getCount()-1){
				needStop = true;
			}
		}else{
			if(mCurrentPosition <= 0){
				needStop = true;
			}
		}

		// The detector's callbacks run inside this call, so onFling has already run when the up
		// event is checked below.
		mflag = mGestureDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// A drag that did not qualify as a fling, or was cancelled, is settled here.
			// processScrollSnap picks the direction from the distance dragged, then processGesture
			// animates.
			if (mIsDragging && !mIsValidFling) {
				processScrollSnap();
				processGesture(mAnimationDuration);
			}
		}
		return mflag;
	}

	public boolean isAnimationInProcess() {
		// True while the thread has been started and is alive, and also after it ends until
		// getTransformation clears the progress flag on the UI thread.
		return (flingAnimationThread.isAlive() && flingAnimationThread.getState() != Thread.State.NEW)
				|| flingAnimationThread.isInProgres();
	}

	void processGesture(long animation_duration) {
		// The default target is the current slot, which settles the gallery back in place.
		mNextViewNumber = mCurrentViewNumber;
		mIsTouched = false;
		mIsDragging = false;
		mIsValidFling = false;
		// The view's full width, which includes mDisplacementRight, unlike mGalleryWidth.
		int galleryWidth = getWidth();
		float maxOffset;
		if (View_Show_Mode == View_Show_Mode_Line) {
			maxOffset = Math.abs(mViews[mCurrentViewNumber].getCurrentOffset());
		} else {
			if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
				if (fingerDirection>0) {
					maxOffset = Math.abs(mViews[mCurrentViewNumber].getCurrentOffset());
				} else if(fingerDirection<0){
					// Mode 2 leftward drag: the next slot starts near minus the width and rises
					// toward 0, so the distance already covered is the width minus its offset.
					// Width 1000 with the next slot at -700 gives 300.
					maxOffset = galleryWidth-Math.abs(curViewContentOffset);
				}else{
					maxOffset = 0.0f;
				}
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
				if (fingerDirection>0) {
					if (mFlingDirection < 0) {
						maxOffset = galleryWidth - curViewContentOffset;
					} else {
						maxOffset = curViewContentOffset;
					}
				} else if (fingerDirection<0) {
					if (mFlingDirection == 0) {
						maxOffset = galleryWidth - curViewContentOffset;
					} else {
						maxOffset = curViewContentOffset;
					}
				}else{
					maxOffset = 0.0f;
				}
			} else {
				maxOffset = 0.0f;
			}
		}
		// Returning in place takes time in proportion to the distance already covered; the 0.1
		// keeps a zero distance from giving a ratio of exactly 0.
		float durationRatio = (maxOffset + 0.1f) / getMeasuredWidth();

		if (mFlingDirection > 0) {
			if (mCurrentPosition > getFirstPosition() || mIsGalleryCircular) {
				mNextViewNumber = getPrevViewNumber(mCurrentViewNumber);
				// Paging takes time in proportion to what is left: width 1000 with 300 covered
				// gives 0.7, so 600 ms becomes 420 ms. At a non-circular edge the target stays the
				// current slot and the return ratio is kept.
				durationRatio = (getMeasuredWidth() - maxOffset) / getMeasuredWidth();
			}
		} else if (mFlingDirection < 0) {
			if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
				mNextViewNumber = getNextViewNumber(mCurrentViewNumber);
				durationRatio = (getMeasuredWidth() - maxOffset) / getMeasuredWidth();
			}
		}

		long duration = (long) (animation_duration * durationRatio);
		// Durations that round down to 0 ms start no animation, and the offsets are left as they
		// are.
		if (duration > 0) {
			try {
				// A finished thread cannot be restarted, so a fresh one is created.
				if (flingAnimationThread.getState() == Thread.State.TERMINATED) {
					flingAnimationThread.interrupt();
					flingAnimationThread = new FlingAnimationThread();
				}
				// prepareAnimation must come before start, because run reads the distance it sets.
				flingAnimationThread.prepareAnimation(mNextViewNumber);
				flingAnimationThread.setDuration(duration);
				flingAnimationThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void processScrollSnap() {
		// by is the distance a drag must pass to turn a page: width 1000 and ratio 0.5 give 500.
		float rollEdgeWidth = (mGalleryWidth * mSnapBorderRatio);
		int by = mGalleryWidth - (int) rollEdgeWidth;
		if (View_Show_Mode == View_Show_Mode_Line) {
			int currentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
			// Line mode: a current-slot offset of -500 or below turns back, 500 or above turns
			// forward, and anything between leaves mFlingDirection at the 0 set when the drag
			// began.
			if (currentOffset <= by * -1) {
				mFlingDirection = +1;
			}
			if (currentOffset >= by) {
				mFlingDirection = -1;
			}
		} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
			// Mode 2 leftward drag: the next slot climbs from about minus the width toward 0, and
			// once it reaches -by, for example -400 against -500, the page turns forward unless
			// the current item is the last.
			if (fingerDirection < 0 && curViewContentOffset >= by * -1&&mCurrentPosition!=getAdapter().getCount()-1) {
				mFlingDirection = -1;
			}
			if (fingerDirection > 0 && curViewContentOffset <= by * -1) {
				mFlingDirection = 1;
			}
		} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
			// Mode 3 uses the mirrored, positive offsets: a leftward drag of 500 or more turns
			// back, and the next slot falling to 500 or below under a rightward drag turns
			// forward.
			if (fingerDirection < 0 && curViewContentOffset >= by) {
				mFlingDirection = +1;
			}
			if (fingerDirection > 0 && curViewContentOffset <= by) {
				mFlingDirection = -1;
			}
		}
	}

	/** 执行手势结束后的滚动动画 **/
	private class FlingAnimationThread extends Thread {
		private int mCount = 0;
		/**
		 * Milliseconds between animation steps.
		 */
		private int per_times = 35;
		private static final int MSG_TYPE_GET_TRANSFORMATION = 2;
		private static final int MSG_TYPE_APPLY_TRANSFORMATION = 3;
		/**
		 * Built with no Looper argument, so the Handler binds to the thread that creates the
		 * FlingAnimationThread object, the UI thread in initContext and processGesture, and every
		 * offset change runs there.
		 */
		private Handler myHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				if (msg.what == MSG_TYPE_GET_TRANSFORMATION) {
					getTransformation();
				} else if (msg.what == MSG_TYPE_APPLY_TRANSFORMATION) {
					applyTransformation(msg.arg1);
				}
			}
		};

		public FlingAnimationThread() {
			mCount = 0;
			duration = 0;
		}

		private long duration;

		public void setDuration(long duration) throws Exception {
			// Zero and negative durations are rejected; processGesture only calls this with a
			// positive value.
			if (duration <= 0) {
				throw new Exception("duration can not less than 0. ");
			}
			this.duration = duration;
		}

		/**
		 * Set by prepareAnimation and cleared by getTransformation, bridging the gap between the
		 * thread ending and its last message being handled.
		 */
		private boolean mIsAnimationInProgres = false;
		private int mRelativeViewNumber = 0;
		/**
		 * The animated offset; it starts at the target slot's scroll and moves toward
		 * mTargetOffset by each step.
		 */
		private int mInitialOffset = 0;
		private int mTargetOffset = 0;
		private int mTargetDistance = 0;

		public void prepareAnimation(int relativeViewNumber) {

			// When the target changes while an earlier animation is still flagged, and the new
			// target lies in the direction that animation was travelling, all slots are first set
			// to that animation's target offset.
			if (mRelativeViewNumber != relativeViewNumber) {
				if (mIsAnimationInProgres) {
					int direction = (relativeViewNumber == getPrevViewNumber(mRelativeViewNumber)) ? +1 : -1;
					if (((mTargetDistance < 0) ? +1 : -1) == direction) {
						mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber);
						mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber);
						mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber);
					}
				}
				mRelativeViewNumber = relativeViewNumber;
			}

			if (View_Show_Mode == View_Show_Mode_Line) {
				// Line mode starts from the target slot's current scroll: paging forward after a
				// 300 px drag on width 1000, the next slot sits at -700.
				mInitialOffset = mViews[mRelativeViewNumber].getCurrentOffset();
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
				if (mFlingDirection == 0&&fingerDirection<0) {
					if (mCurrentPosition == getAdapter().getCount() - 1) {
						mInitialOffset = -curViewContentOffset;
					}else{
						// Overlay offsets are rebuilt from curViewContentOffset and the view
						// width: a moving slot at -700 on width 1000 gives 700 - 1000 = -300.
						mInitialOffset = Math.abs(curViewContentOffset)-getWidth();
					}
				} else if(fingerDirection>0){
					if(mCurrentPosition > 0){
						mInitialOffset = Math.abs(curViewContentOffset)-getWidth();
					}else {
						mInitialOffset = curViewContentOffset;
					}
				}else{
					mInitialOffset = curViewContentOffset;
				}
			} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
				if (fingerDirection > 0) {
					if (mFlingDirection == 0) {
						mInitialOffset = Math.abs(curViewContentOffset)-getWidth();
					}else{
						mInitialOffset = -curViewContentOffset;
					}
				}else if(fingerDirection < 0){
					if (mFlingDirection <= 0) {
						mInitialOffset = -curViewContentOffset;
					}else if(mFlingDirection > 0){
						mInitialOffset = Math.abs(curViewContentOffset)-getWidth();
					}
				}
			}

			// getViewOffset of a slot against itself takes neither neighbour branch, so the target
			// offset is always 0 and the distance is the negated start offset.
			mTargetOffset = getViewOffset(mRelativeViewNumber, mRelativeViewNumber);
			mTargetDistance = mTargetOffset - mInitialOffset;
			mIsAnimationInProgres = true;
		}

		// 根据距离实行动画渐变
		public void applyTransformation(int value) {
			long currentTimestamp = System.currentTimeMillis();
			mInitialOffset += value;
			// Within 20 px of the target of 0 the offset snaps to 0, which absorbs the rounding
			// left by the step sizes.
			if (Math.abs(mInitialOffset) <= 20) {
				mInitialOffset = 0;
			}
			for (int i = 0; i < 3; i++) {
				// 依次对每个视图设置偏移
				if (View_Show_Mode == View_Show_Mode_Line) {
					// Line mode skips one slot: the slot after the target when moving with a
					// positive distance, the slot before it with a negative one. Paging forward
					// from slot 0 to slot 1, slot 2, the old previous slot, stays still because it
					// becomes the new next slot and is refilled.
					if ((mTargetDistance <= 0 || i == getNextViewNumber(mRelativeViewNumber))
							&& (mTargetDistance >= 0 || i == getPrevViewNumber(mRelativeViewNumber))) {
					} else {
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber);
					}
				} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Down) {
					if ((mFlingDirection < 0 && (mTargetDistance > 0 && i != getNextViewNumber(mRelativeViewNumber) && i != mCurrentViewNumber))
							|| (mTargetDistance < 0 && i != getPrevViewNumber(mRelativeViewNumber) && i != mCurrentViewNumber)) {
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
					} else if (mFlingDirection > 0 && i != mRelativeViewNumber) {
						mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						Log.e(mInitialOffset + "-----" + i, mViews[i].getCurrentOffset() + "****" + mCurrentViewNumber + "***" + mRelativeViewNumber);
					} else if (mRelativeViewNumber == i) {
						if (fingerDirection > 0) {
							mViews[mRelativeViewNumber]
									.setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						} else {
							 // Returning after a leftward drag: at the last item the target,
							 // current, slot moves; otherwise the next slot moves back.
							 if(mCurrentPosition == getAdapter().getCount() - 1)
							    mViews[mRelativeViewNumber].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
							 else 
							 mViews[getNextViewNumber(mRelativeViewNumber)].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}
					}
				} else if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
					// Mode 3 moves every slot except the old current one when paging forward,
					// except the target when paging back or returning from a rightward drag, and
					// except the target's previous slot otherwise.
					if(mFlingDirection < 0){
                        if(i != mCurrentViewNumber)
                        	mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
					}else if(mFlingDirection > 0){
	                    if(i != mRelativeViewNumber)
	                    	mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
					}else if(fingerDirection > 0){
						if(i != mRelativeViewNumber){
							mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
						}
					}else{
	                    if(i != getPrevViewNumber(mRelativeViewNumber))
	                    	mViews[i].setOffset(mInitialOffset, 0, mRelativeViewNumber, false);
					}
				}
			}
			// The listener gets each pixel step as it is applied.
			if (flingGestureListener != null) {
				flingGestureListener.onFling(value);
			}
		}

		/**
		 * 动画结束后的交接工作：切换当前视图、重建被回收的视图、设置最终偏移并赋值焦点
		 * 
		 * @return
		 */
		public boolean getTransformation() {

			long currentTimestamp = System.currentTimeMillis();
			// The slots rotate only when the animation paged; settling in place only resets
			// offsets.
			if (mNextViewNumber != mCurrentViewNumber) {

				int recycleViewNumber = 0;
				int recyclePosition = 0;
				// Paging back, count 5, position 2, current slot 0: the position becomes 1, slot 2
				// becomes current, and slot 1, the old next slot, is refilled with position 0 as
				// the new previous slot.
				if (mFlingDirection > 0) {
					if (mCurrentPosition > getFirstPosition() || mIsGalleryCircular) {
						mCurrentPosition = getPrevPosition(mCurrentPosition);
						recycleViewNumber = getNextViewNumber(mCurrentViewNumber);
						getNextViewNumber(mNextViewNumber);
						recyclePosition = getPrevPosition(mCurrentPosition);
					}
				} else if (mFlingDirection < 0) {
					// Paging forward from position 2 with slot 0 current: the position becomes 3,
					// slot 1 becomes current, and slot 2 is refilled with position 4 as the new
					// next slot.
					if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
						mCurrentPosition = getNextPosition(mCurrentPosition);
						recycleViewNumber = getPrevViewNumber(mCurrentViewNumber);
						getPrevViewNumber(mNextViewNumber);
						recyclePosition = getNextPosition(mCurrentPosition);
					}
				}

				// The recycled slot was picked from the old current slot, so the switch has to
				// come after that choice.
				mCurrentViewNumber = mNextViewNumber;
				mViews[recycleViewNumber].recycleView(recyclePosition);
			}
			if (mNestingAdapter != null) {
				mNestingAdapter.resetPreviousChild(mViews[getPrevViewNumber(mCurrentViewNumber)]);
				mNestingAdapter.resetNextChild(mViews[getNextViewNumber(mCurrentViewNumber)]);
			}

			// Every slot gets its final placement with aniFinished set; mTargetOffset is 0 here.
			mViews[mCurrentViewNumber].requestFocus();
			mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);
			mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);
			mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber, true);
			if (flingGestureListener != null) {
				// mTargetOffset is always 0, and after a normal run mRelativeViewNumber equals the
				// new current slot, so this reports 0.
				flingGestureListener.onFling(mTargetOffset
						+ getViewOffset(mCurrentViewNumber, mRelativeViewNumber));
			}

			// Clearing the flag ends isAnimationInProcess once the thread has died;
			// mFlingDirection returns to its idle 0.
			mIsAnimationInProgres = false;
			mFlingDirection = 0;
			return false;
		}

		@Override
		public void run() {
			try {
				float v1 = mTargetDistance;
				float totalMoveCount = 0;
				// Constant deceleration G = 2d/T² makes the steps shrink toward the end. Distance
				// 700 over 420 ms gives G ≈ 0.00794; at 385 ms left the remaining gap is about
				// 588, so the first step is 112, and the next, at 350 ms, is about 102.
				G = (2 * v1) / (duration * duration);
				duration = duration - per_times;

				// When the duration is a multiple of 35 the last step falls at 0 ms, where the gap
				// is 0, and covers the rest exactly; otherwise the small remainder is absorbed by
				// the 20 px snap.
				while (duration >= 0) {
					float gap = (G * duration * duration / 2);
					totalMoveCount += Math.round(v1 - gap);
					Message msg = myHandler.obtainMessage(MSG_TYPE_APPLY_TRANSFORMATION);
					msg.arg1 = Math.round(v1 - gap);
					myHandler.sendMessage(msg);
					printf("G: " + G + " MS: " + duration + " \t\t总移量: " + gap + " \t\t当前位移量: " + (v1 - gap));
					v1 = gap;
					duration = duration - per_times;
					// Sleeping here keeps the waiting off the UI thread; each message is applied
					// there in the order sent.
					sleep(per_times);
				}
				// Sent after every step message on the same Handler, so getTransformation runs
				// only after the last step has been applied.
				Message msg = myHandler.obtainMessage(MSG_TYPE_GET_TRANSFORMATION);
				msg.arg1 = mCount;
				myHandler.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		public boolean isInProgres() {
			return mIsAnimationInProgres;
		}
	}

	public int getSelectedItemPosition() {
		return mCurrentPosition;
	}

	public void initCurPosition(int position) {
		// Only sets the position; the slots show the old items until refreshChildViews or
		// notifyDataSetChanged reloads them.
		mCurrentPosition = position;
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter, int init_idx) {
		mAdapter = adapter;
		if (mAdapter instanceof NestingAdapter) {
			mNestingAdapter = (NestingAdapter) mAdapter;
		}
		if (mAdapter instanceof TypeSetAdapter) {
			mTypeSetAdapter = (TypeSetAdapter) mAdapter;
		}
		this.mCurrentPosition = init_idx;
		// Slot 0 becomes current, which matches initAdapter filling slot 0 with the current item,
		// slot 1 with the next and slot 2 with the previous.
		mCurrentViewNumber = 0;
		initAdapter(mCurrentPosition);
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * 
	 * initAdapter:(适配recycleView). 给每个画廊分配数据源并初始化 所有recycleView指向包含参数的recycleView
	 * 
	 * @param currentNodes
	 */
	void initAdapter(int currentNodes) {
		mCurrentPosition = currentNodes;
		mViews[0].recycleView(mCurrentPosition);
		// Slot 1 is the ring successor of slot 0 and slot 2 its predecessor, the same layout
		// getNextViewNumber and getPrevViewNumber assume.
		mViews[1].recycleView(getNextPosition(mCurrentPosition));
		mViews[2].recycleView(getPrevPosition(mCurrentPosition));
		// 恢复原来位置初始化
		mViews[0].setOffset(0, 0, mCurrentViewNumber);
		mViews[1].setOffset(0, 0, mCurrentViewNumber);
		mViews[2].setOffset(0, 0, mCurrentViewNumber);
	}

	/** 得到相对视图编号的偏移 **/
	private int getViewOffset(int viewNumber, int relativeViewNumber) {
		// Width 1000 and padding 20 give +1020 for the previous slot, -1020 for the next slot and
		// 0 for the slot itself. A positive scroll shifts content left, so the previous item sits
		// one page to the left.
		int offset = mGalleryWidth + mViewPaddingWidth;
		if (viewNumber == getPrevViewNumber(relativeViewNumber)) {
		} else {
			if (viewNumber == getNextViewNumber(relativeViewNumber)) {
				// 间接表示当前是三个图片左到右的排列
				offset = offset * -1;
			} else {
				// 本视图
				offset = 0;
			}
		}
		return offset;
	}

	/**
	 * Scroll offset of the slot that moved during the last drag, written in onScroll and read
	 * after release.
	 */
	int curViewContentOffset = 0;
	/**
	 * 判断是否正在滑向下一页
	 * 
	 * @return
	 */
	public boolean isNextFlag() {
		// Only true between a forward page decision and the end of its animation, since
		// getTransformation resets the direction to 0.
		return mFlingDirection < 0;
	}

	public View getNextItemView() {
		return mViews[getNextViewNumber(mCurrentViewNumber)].getmExternalView();
	}

	public View getSelectedItemView() {
		return mViews[mCurrentViewNumber].getmExternalView();
	}

	/**
	 * 获取上一个view的对象
	 * 
	 * @return
	 */
	public View getPreviousItemView() {
		return mViews[getPrevViewNumber(mCurrentViewNumber)].getmExternalView();
	}
	
	public View getItemView(int position) {
		// Any position above the current one maps to the next slot, and any below it to the
		// previous slot, however far away: at current 3, position 7 returns the view for 4.
		if(position == mCurrentPosition){
			return getSelectedItemView();
		}else if(position > mCurrentPosition){
			return getNextItemView();
		}else{
			return getPreviousItemView();	
		}
	}

	private AdapterView.OnItemSelectedListener onItemSelectedListener;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// D-pad left and right turn pages and report the key as handled; other keys go to
		// FrameLayout.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			slideToPreviousPage(mAnimationDuration);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			slideToNextPage(mAnimationDuration);
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 滑动到指定页数 **/
	public void slideToPage(final int page) {
		// Runs on a background thread one page at a time: each step sets the direction, posts
		// processGesture(100) to the UI thread, then sleeps 100 ms and keeps polling until that
		// animation ends. From position 2 to 5 this is three forward steps.
		if (isAnimationInProcess()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					while (mCurrentPosition != page) {
						mFlingDirection = (mCurrentPosition > page) ? 1 : -1;
						// Each step animates on the UI thread, and the next waits for its end.
						post(new Runnable() {
							@Override
							public void run() {
								processGesture(100);
							}
						});
						do {
							sleep(100);
						} while (isAnimationInProcess());
					}
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void slideToNextPage(long duration) {
		if (isAnimationInProcess()) {
			return;
		}
		mFlingDirection = -1;
		// In mode 3 the next slot moves under a rightward finger, so paging forward sets
		// fingerDirection to +1; the other modes use -1, matching the mapping in onFling.
		if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
			fingerDirection = 1;
		} else {
			fingerDirection = -1;
		}
		processGesture(duration);
	}

	public void slideToPreviousPage(long duration) {
		if (isAnimationInProcess()) {
			return;
		}
		mFlingDirection = 1;
		// The mirror of slideToNextPage: mode 3 pages back with a leftward fingerDirection.
		if (View_Show_Mode == View_Show_Mode_Overlay_Left_Up) {
			fingerDirection = -1;
		} else {
			fingerDirection = 1;
		}
		processGesture(duration);
	}

	/**
	 * 手指滑动方向：-1向左，1向右，0未确定
	 */
	int fingerDirection = 0;
	/** 刷新三个子视图 */
	public void refreshChildViews() {
		// Resetting temp_position makes the next layout pass report selection again.
		temp_position = -1;
		mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
		mViews[getNextViewNumber(mCurrentViewNumber)].recycleView(getNextPosition(mCurrentPosition));
		mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView(getPrevPosition(mCurrentPosition));
		postInvalidate();
	}

	/***********************************************************************************************
	 * 以下是关于 资源的初始化和销毁
	 ***********************************************************************************************/
	private int temp_position = -1;
	/** 手势按下时的初始坐标 **/
	private float init_x, init_y;
	/** 解决滚动冲突的布尔值 **/
	private boolean interceptFlag = false;
	/** 解决上下滚动冲突的起始点 **/
	private float initY, initX;
	private Handler uiHandler = new Handler();
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 1、down的时候，记录落到画廊上的初始点
		// 2、抬起或滑动的时候，如果判断为滑动，询问子画廊是否需要自行处理，不需要时由画廊拦截
		int movex = (int) (ev.getX() - initX);
		int movey = (int) (ev.getY() - initY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mNestingAdapter != null) {
				Log.e("----", mNestingAdapter.toString());
			}
			initX = ev.getX();
			initY = ev.getY();
			// The drag origin is set here too, because when a child takes the down event the
			// gallery's onTouchEvent, and so onDown, does not see it.
			init_x = ev.getX();
			init_y = ev.getY();
			interceptFlag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves under 10 px on both axes count as a tap and stay with the children. Larger
			// moves are intercepted unless the nesting adapter reports that the current slot's
			// content takes movement in that direction; movex greater than 0 means rightward.
			if (Math.abs(movex) < 10 && Math.abs(movey) < 10) {
				interceptFlag = false;
			} else {
				if (mNestingAdapter != null) {
					interceptFlag = !mNestingAdapter.interceptTouch(mCurrentPosition,
							mViews[mCurrentViewNumber], movex > 0);
				} else {
					interceptFlag = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(movex) < 10 && Math.abs(movey) < 10) {
				interceptFlag = false;
			} else {
				if (mNestingAdapter != null) {
					interceptFlag = !mNestingAdapter.interceptTouch(mCurrentPosition,
							mViews[mCurrentViewNumber], movex > 0);
				} else {
					interceptFlag = true;
				}
			}
			break;
		default:
			break;
		}
		return interceptFlag;
	}

	/**
	 * 释放内存
	 */
	public void releaseBitmap() {
		// After this the slot array holds nulls, so the gallery cannot show, scroll or refill
		// anything again.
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

	/**
	 * 回收当前视图资源
	 */
	public void recycleCurrentView() {
		// The three recycle methods swap a slot's content for the loading placeholder; a later
		// recycleView with a position restores real content.
		mViews[mCurrentViewNumber].recycleLoadingView();
	}

	/**
	 * 回收当前视图的前视图资源
	 */
	public void recyclePreviousView() {
		mViews[getPrevViewNumber(mCurrentViewNumber)].recycleLoadingView();
	}

	/**
	 * 回收当前视图的后视图资源
	 */
	public void recycleNextView() {
		mViews[getNextViewNumber(mCurrentViewNumber)].recycleLoadingView();
	}

	/**
	 * 清空所有资源
	 */
	public void clearExternalView() {
		// Removes every slot's children but keeps each mExternalView reference.
		mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView();
		mViews[mCurrentViewNumber].recycleView();
		mViews[getNextViewNumber(mCurrentViewNumber)].recycleView();
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
		// Stored on slot 1, where onSingleTapUp looks. The callback passes a null parent, the
		// position current at click time, and the clicked layout's id.
		mViews[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(null, v, mCurrentPosition, v.getId());
			}
		});
	}

	private void onItemSelected() {
		if (onItemSelectedListener != null) {
			// The parent argument is null; the id is -1 when the slot has no layout.
			FrameLayout mInternalLayout = mViews[mCurrentViewNumber].getmInternalLayout();
			onItemSelectedListener.onItemSelected(null, mInternalLayout, mCurrentPosition,
					mInternalLayout != null ? mInternalLayout.getId() : -1);
		}
	}

	/*
	 * 调试输出，当前为空实现
	 */
	public void printf(String value) {
	}

	public void setPagingTouch(boolean isPagingTouch) {
		this.isPagingTouch = isPagingTouch;
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public void setLoadDynamicDataListener(LoadDynamicDataListener mLoadDynamicDataListener) {
		this.mLoadDynamicDataListener = mLoadDynamicDataListener;
	}

	public interface LoadDynamicDataListener {
		void loadDynamicData();
	}

	private LoadDynamicDataListener mLoadDynamicDataListener;

	public int getmDisplacementRight() {
		return mDisplacementRight;
	}

	public void setmDisplacementRight(int mDisplacementRight) {
		// Takes effect on the next layout pass, when onLayout subtracts it from the width.
		this.mDisplacementRight = mDisplacementRight;
	}

	public void reset() {
		// Resets the position and current slot without reloading the slots; temp_position -1 makes
		// the next layout report selection again.
		temp_position = -1;
		mCurrentPosition = 0;
		mCurrentViewNumber = 0;
		

	}
	/**监听滑动手势，将位移量传出去*/
	private FlingGestureListener flingGestureListener;

	/**
	 * onScroll gets the drag distance since the down event, positive when leftward; onFling gets
	 * each animation step in pixels, then the final value from getTransformation.
	 */
	public interface FlingGestureListener {
		void onScroll(int distance);
		void onFling(float vX);
	}

	public void setFlingGestureListener(FlingGestureListener flingGestureListener) {
		this.flingGestureListener = flingGestureListener;
	}
	public FlingGestureListener getFlingGestureListener() {
		return flingGestureListener;
	}
}
