/*
 * Horizontal paging gallery that keeps three adapter pages in a ring of slots: current, previous
 * and next. Each slot is a FrameLayout stacked inside this layout and is placed by scrolling its
 * content one page width to the left or right of the current slot. Clearly horizontal drags are
 * taken over in onInterceptTouchEvent, unless a BrowserNestingAdapter keeps them for the page, and
 * go to a GestureDetector whose callbacks drag all three slots together and, on release, fling or
 * snap. processGesture picks the target slot and starts a FlingAnimationThread, which posts
 * per-frame offsets to uiHandler and finally a message that commits the move: it advances the
 * position and current slot, reloads the slot now on the far side and reports the selection. The
 * thread, the handler and the gesture callbacks share the gallery's position, slot, direction and
 * offset fields, and touch and key input start a move only while isAnimationInProcess is false.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velririx.android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BrowserFlingGallery extends FrameLayout {

    /**
     * Set only when the adapter implements BrowserNestingAdapter; it receives the out-of-range
     * callbacks from processGesture and can keep a touch for the page during interception.
     */
    private BrowserNestingAdapter mBrowserNestingAdapter;

    /**
     * Last position reported to onItemSelected; -1 means none yet, so the next settle always
     * reports, and a position equal to this one is not reported again.
     */
    private int temp_position;

    public BrowserFlingGallery(Context context) {
        super(context);
        temp_position = -1;
        // -1 means no orientation decided yet; onInterceptTouchEvent resets it on each ACTION_DOWN
        // and sets it on each ACTION_MOVE.
        mScrollOrientation = -1;
        initContext(context);
    }

    public BrowserFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        temp_position = -1;
        mScrollOrientation = -1;
        initContext(context);
    }

    /**
     * Builds the three slots in index order, and each FlingGalleryView constructor adds its own
     * FrameLayout to this gallery, so those three layouts are the gallery's children. mContext
     * must be assigned first because the slot constructor reads it.
     */
    void initContext(Context context) {
        mContext = context;
        mAdapter = null;
        mViews = new FlingGalleryView[CACHE_SIZE];
        mViews[0] = new FlingGalleryView(0, this);
        mViews[1] = new FlingGalleryView(1, this);
        mViews[2] = new FlingGalleryView(2, this);
        flingAnimationThread = new FlingAnimationThread();
        mGestureDetector = new GestureDetector(new FlingGestureDetector());
    }

    private Context mContext;
    private Adapter mAdapter;
    private Map<Integer, SoftReference<View>> viewMapCacheds = new HashMap<Integer, SoftReference<View>>();
    private int min_cacheds_size = 10;

    private OutOfRangeListener mOutOfRangeListener;

    private FlingGestureListener flingGestureListener;
    private GestureDetector mGestureDetector;

    private static final int SCROLL_HORIZONTAL = 0;
    private static final int SCROLL_VERTICAL = 1;
    private int mScrollOrientation;

    /**
     * Number of slots in the ring; the view-number helpers wrap modulo this value, while
     * initContext, onLayout and the offset loops address indices 0 to 2 directly.
     */
    public static final int CACHE_SIZE = 3;

    private FlingGalleryView[] mViews;
    /**
     * Built by the no-argument Handler constructor during field initialization, so it runs
     * messages on the looper of the thread constructing the gallery; frames posted by
     * FlingAnimationThread therefore change view offsets on that thread, not on the animation
     * thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != flingAnimationThread) {
                // GET_TRANSFORMATION ends an animation and commits the page change;
                // APPLY_TRANSFORMATION carries one frame's step in arg1.
                if (msg.what == MSG_TYPE_GET_TRANSFORMATION) {
                    flingAnimationThread.getTransformation();
                } else if (msg.what == MSG_TYPE_APPLY_TRANSFORMATION) {
                    flingAnimationThread.applyTransformation(msg.arg1);
                } else if (msg.what == MSG_TYPE_RELOAD_EXTERNALVIEW) {
                    mAdapter.getView(msg.arg1, null, null);
                }
            }
        }
    };

    private Handler syncHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null != flingAnimationThread) {
                if (msg.what == MSG_TYPE_GET_TRANSFORMATION) {
                    flingAnimationThread.getTransformation();
                } else if (msg.what == MSG_TYPE_APPLY_TRANSFORMATION) {
                    flingAnimationThread.applyTransformation(msg.arg1);
                } else if (msg.what == MSG_TYPE_RELOAD_EXTERNALVIEW) {
                    mAdapter.getView(msg.arg1, null, null);
                }
            }
        }
    };

    /**
     * Replaced by processGesture once it has terminated; a handler message calls into whichever
     * instance this field holds when the message arrives.
     */
    protected FlingAnimationThread flingAnimationThread;

    public void setPaddingWidth(int paddingWidth) {
        mViewPaddingWidth = paddingWidth;
    }

    /**
     * Gap in pixels between neighbouring pages; getViewOffset adds it to the page width, and a new
     * value shows at the next setOffset call.
     */
    private int mViewPaddingWidth = 0;

    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    /**
     * Time in ms for a full page move; processGesture scales it by the fraction of the page still
     * to travel.
     */
    private int mAnimationDuration = 600;

    public void setSnapBorderRatio(float ratio) {
        mSnapBorderRatio = ratio;
    }

    /**
     * Used by processScrollSnap: a drag must pass the gallery width times (1 - ratio) to change
     * page, so 0.5 of a 1000 px gallery needs 500 px and 0.7 needs only 300 px.
     */
    private float mSnapBorderRatio = 0.5f;

    /**
     * Only the slot beyond an end of the list depends on this flag, so it is reloaded when the
     * current page sits at that end. With 5 items at position 0, turning circular on loads item 4
     * into the previous slot; turning it off loads position -1, which recycleView shows as the
     * empty placeholder.
     */
    public void setIsGalleryCircular(boolean isCircular) {
        if (mIsGalleryCircular != isCircular) {
            mIsGalleryCircular = isCircular;
            if (mCurrentPosition == getFirstPosition()) {
                mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView(getPrevPosition(mCurrentPosition));
            }
            if (mCurrentPosition == getLastPosition()) {
                mViews[getNextViewNumber(mCurrentViewNumber)].recycleView(getNextPosition(mCurrentPosition));
            }
        }
    }

    private boolean mIsGalleryCircular = false;

    public int getGalleryCount() {
        return (mAdapter == null) ? 0 : mAdapter.getCount();
    }

    public int getFirstPosition() {
        return 0;
    }

    public int getLastPosition() {
        // A missing or empty adapter gives 0, the same as a one-item list.
        return getGalleryCount() == 0 ? 0 : getGalleryCount() - 1;
    }

    /**
     * Steps back one position; before the first it returns -1, which is out of range and shown as
     * the placeholder, or the last position when circular. With 5 items, 3 gives 2 and 0 gives -1
     * or 4.
     */
    protected int getPrevPosition(int position) {
        int prevPosition = position - 1;
        if (prevPosition < getFirstPosition()) {
            prevPosition = getFirstPosition() - 1;
            if (mIsGalleryCircular) {
                prevPosition = getLastPosition();
            }
        }
        return prevPosition;
    }

    /**
     * Mirror of getPrevPosition: past the last it returns the item count, which is out of range,
     * or 0 when circular. With 5 items, 4 gives 5 or 0.
     */
    protected int getNextPosition(int position) {
        int prevPosition = position + 1;
        if (prevPosition > getLastPosition()) {
            prevPosition = getLastPosition() + 1;
            if (mIsGalleryCircular) {
                prevPosition = getFirstPosition();
            }
        }
        return prevPosition;
    }

    /**
     * Slot indices form a ring of CACHE_SIZE: the previous of 0 is 2 and the next of 2 is 0, so
     * the three slots keep their roles as the current slot moves.
     */
    public int getPrevViewNumber(int viewNumber) {
        int prevViewNumber = (viewNumber == 0) ? CACHE_SIZE - 1 : viewNumber - 1;
        return (prevViewNumber);
    }

    public int getNextViewNumber(int viewNumber) {
        int nextViewNumber = (viewNumber == CACHE_SIZE - 1) ? 0 : viewNumber + 1;
        return (nextViewNumber);
    }

    /**
     * These three reload the given adapter position into the current, previous or next slot
     * without moving offsets or changing mCurrentPosition.
     */
    public void recycleCurrentView(int position) {
        mViews[mCurrentViewNumber].recycleView(position);
    }

    public void recyclePreviousView(int position) {
        mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView(position);
    }

    public void recycleNextView(int position) {
        mViews[getNextViewNumber(mCurrentViewNumber)].recycleView(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long t1 = System.currentTimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Empties all three slots but keeps each slot's last page reference; a later recycleView with
     * a position loads them again.
     */
    public void releaseCache() {
        mViews[mCurrentViewNumber].recycleView();
        mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView();
        mViews[getNextViewNumber(mCurrentViewNumber)].recycleView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The page width excludes mDisplacementRight: 1080 px wide with 60 displaced gives 1020.
        mGalleryWidth = right - left - mDisplacementRight;
        // On a size change every slot is put back at rest around the current slot; otherwise
        // offsets keep whatever the last drag or animation frame set.
        if (changed) {
            mViews[0].setOffset(0, 0, mCurrentViewNumber);
            mViews[1].setOffset(0, 0, mCurrentViewNumber);
            mViews[2].setOffset(0, 0, mCurrentViewNumber);
        }
    }

    /**
     * Picks up the optional BrowserNestingAdapter and OutOfRangeListener roles, then reloads all
     * slots with slot 0 as current. Clearing temp_position first makes initAdapter report the
     * selection even when the position is unchanged.
     */
    public void setAdapter(Adapter adapter) {
        temp_position = -1;
        mAdapter = adapter;
        if (mAdapter instanceof BrowserNestingAdapter) {
            mBrowserNestingAdapter = (BrowserNestingAdapter) mAdapter;
        }
        if (mAdapter instanceof OutOfRangeListener) {
            mOutOfRangeListener = (OutOfRangeListener) mAdapter;
        }
        mCurrentViewNumber = 0;
        // mCurrentPosition is kept, so a new adapter opens at the position shown before.
        initAdapter(mCurrentPosition);
    }

    /**
     * Walks from the slot's page view to its first child and then that child's first child,
     * expecting a PagingBrowserFlingGallery nested in the page. A missing child gives null, and a
     * failed cast or a null page view is caught and also gives null.
     */
    PagingBrowserFlingGallery getChildView(int view_id) {
        try {
            if (((ViewGroup) mViews[view_id].getmExternalView()).getChildCount() > 0) {
                if (((ViewGroup) ((ViewGroup) mViews[view_id].getmExternalView())
                        .getChildAt(0)).getChildCount() > 0) {
                    PagingBrowserFlingGallery gallery = (PagingBrowserFlingGallery) ((ViewGroup) ((ViewGroup) mViews[view_id]
                            .getmExternalView()).getChildAt(0)).getChildAt(0);
                    if (null != gallery) {
                        return gallery;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reloads all three slots from scratch: it clears them, fills current, previous and next
     * around the position, then places them at rest so the current page shows at scroll 0.
     */
    void initAdapter(int position) {
        mCurrentPosition = position;
        mViews[mCurrentViewNumber].recycleView();
        mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView();
        mViews[getNextViewNumber(mCurrentViewNumber)].recycleView();
        mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
        mViews[getPrevViewNumber(mCurrentViewNumber)].recycleView(getPrevPosition(mCurrentPosition));
        mViews[getNextViewNumber(mCurrentViewNumber)].recycleView(getNextPosition(mCurrentPosition));
        mViews[0].setOffset(0, 0, mCurrentViewNumber);
        mViews[1].setOffset(0, 0, mCurrentViewNumber);
        mViews[2].setOffset(0, 0, mCurrentViewNumber);
        if (temp_position != mCurrentPosition) {
            onItemSelected();
            temp_position = mCurrentPosition;
        }
    }

    public Adapter getAdapter() {
        return (mAdapter);
    }

    /**
     * Scroll position of a slot when the slot relativeViewNumber is at rest. scrollTo with a
     * positive x moves content left, so the previous slot gets +(width + padding) and shows to the
     * left, the next slot gets the negative value and shows to the right, and the relative slot
     * itself gets 0. With width 1020 and padding 20 that is 1040, -1040 and 0.
     */
    private int getViewOffset(int viewNumber, int relativeViewNumber) {
        int offset = 0;
        if (viewNumber == getPrevViewNumber(relativeViewNumber)) {
            offset = mGalleryWidth + mViewPaddingWidth;
        }  else if (viewNumber == getNextViewNumber(relativeViewNumber)) {
            offset = (mGalleryWidth + mViewPaddingWidth) * -1;
        }
        return offset;

    }

    /**
     * Direction 1 means toward the previous page and -1 toward the next; processGesture and
     * getTransformation both read the sign.
     */
    public void movePrevious() {
        mFlingDirection = 1;
        processGesture();
    }

    public void moveNext() {
        mFlingDirection = -1;
        processGesture();
    }

    /**
     * True while the requested or running move heads to the next page; getTransformation resets
     * the direction to 0 when a move settles.
     */
    public boolean isNextFlag() {
        return mFlingDirection < 0;
    }

    public View getNextItemView() {
        return mViews[getNextViewNumber(mCurrentViewNumber)].getmExternalView();
    }

    public View getSelectedItemView() {
        return mViews[mCurrentViewNumber].getmExternalView();
    }

    public View getPreviousItemView() {
        return mViews[getPrevViewNumber(mCurrentViewNumber)].getmExternalView();
    }

    /**
     * Picks the slot by comparison with mCurrentPosition alone: any larger position maps to the
     * next slot and any smaller one to the previous slot.
     */
    public View getItemView(int position) {
        View childView;

        if (position == mCurrentPosition) {
            childView = getSelectedItemView();
        } else if (position > mCurrentPosition) {
            childView = getNextItemView();
        } else {
            childView = getPreviousItemView();
        }

        return childView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right are consumed even when an animation makes them do nothing; other keys go
        // to FrameLayout.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Like touches, keys are ignored while a page animation runs.
                if (!isAnimationInProcess()) {
                    movePrevious();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isAnimationInProcess()) {
                    moveNext();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Settles the gallery according to mFlingDirection: 1 or -1 animates to the neighbouring slot
     * when one exists, while 0 or an end of a non-circular list animates back to the current page.
     * With a measured width of 1080 and the page dragged 540 px, a full move takes 600 * 540 /
     * 1080 = 300 ms, and a return takes 600 * 540.1 / 1080, also about 300 ms.
     */
    void processGesture() {
        // Clearing mIsDragging here keeps onTouchEvent from snapping again on the same ACTION_UP
        // after a fling, since this also clears mIsValidFling.
        mNextViewNumber = mCurrentViewNumber;
        mIsTouched = false;
        mIsDragging = false;
        mIsValidFling = false;

        float mInitialOffset = Math.abs(mViews[mCurrentViewNumber].getCurrentOffset());

        // At rest, with offset 0 and width 1080, this gives 0.1 / 1080 * 600 ≈ 0.06 ms, which
        // truncates to 0 below, so no animation runs and nothing is committed.
        float percent = (0.1f + mInitialOffset) / getMeasuredWidth();

        if (mFlingDirection > 0) {
            // At the first position of a non-circular list there is no previous slot; the target
            // stays the current slot, so the page animates back, and 50 ms later on uiHandler the
            // nesting adapter is told the left end was passed.
            if (mCurrentPosition > getFirstPosition() || mIsGalleryCircular) {
                mNextViewNumber = getPrevViewNumber(mCurrentViewNumber);
                percent = (getMeasuredWidth() - mInitialOffset) / getMeasuredWidth();
            } else if ((mCurrentPosition == getFirstPosition() || mIsGalleryCircular) && mBrowserNestingAdapter != null) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mBrowserNestingAdapter.outOfLeftRange();
                    }
                }, 50);

            }
        } else if (mFlingDirection < 0) {
            if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
                mNextViewNumber = getNextViewNumber(mCurrentViewNumber);
                percent = (getMeasuredWidth() - mInitialOffset) / getMeasuredWidth();
            } else if ((mCurrentPosition == getLastPosition() || mIsGalleryCircular) && mBrowserNestingAdapter != null) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mBrowserNestingAdapter.outOfRightRange();
                    }
                }, 50);
            }
        }

        // The cast to long truncates fractions, so a duration under 1 ms starts nothing.
        long animationDuration = (long) (mAnimationDuration * percent);
        // Before the gallery is measured there is nothing to animate.
        if (animationDuration > 0 && getMeasuredWidth() > 0) {
            try {
                // A Thread can be started only once, so a finished animation thread is replaced by
                // a new one; a thread still in state NEW is reused, and start() on one still
                // running throws IllegalThreadStateException, which the catch prints.
                if (flingAnimationThread.getState() == Thread.State.TERMINATED) {
                    flingAnimationThread.interrupt();
                    flingAnimationThread = new FlingAnimationThread();
                }
                // prepareAnimation must come before start so run() reads the new distance;
                // setDuration throws for values not above zero, which the check above rules out.
                flingAnimationThread.prepareAnimation(mNextViewNumber);
                flingAnimationThread.setDuration(animationDuration);
                flingAnimationThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the drag left at ACTION_UP into a direction: with width 1000 and ratio 0.5 the
     * threshold is 500, so an offset of -600 (finger moved right) selects the previous page, 600
     * the next, and anything in between leaves mFlingDirection at the 0 set by onScroll, returning
     * to the current page.
     */
    void processScrollSnap() {
        float scrollSnap = mGalleryWidth * mSnapBorderRatio;
        int mScrollSnap = mGalleryWidth - (int) scrollSnap;

        int mCurrentScrollOffset = mViews[mCurrentViewNumber].getCurrentOffset();

        if (mCurrentScrollOffset <= (-1) * (mScrollSnap)) {
            mFlingDirection = 1;
        }

        if (mCurrentScrollOffset >= mScrollSnap) {
            mFlingDirection = -1;
        }
    }

    /**
     * Loads the new position into the current slot and its neighbours in place, without sliding
     * through the pages in between, then settles offsets with direction 0 and reports the
     * selection. A position that is already current does nothing.
     */
    public void setSelection(int position) {
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            mViews[mCurrentViewNumber].recycleView(position);
            mViews[mCurrentViewNumber].requestFocus();

            int setViewNumber;
            int setPositionIndex;

            if (mCurrentPosition >= getFirstPosition() || mIsGalleryCircular) {
                setViewNumber = getPrevViewNumber(mCurrentViewNumber);
                setPositionIndex = getPrevPosition(mCurrentPosition);
                mViews[setViewNumber].recycleView(setPositionIndex);
            }

            if (mCurrentPosition <= getLastPosition() || mIsGalleryCircular) {
                setViewNumber = getNextViewNumber(mCurrentViewNumber);
                setPositionIndex = getNextPosition(mCurrentPosition);
                mViews[setViewNumber].recycleView(setPositionIndex);
            }
            mFlingDirection = 0;
            processGesture();
            if (temp_position != mCurrentPosition) {
                onItemSelected();
                temp_position = mCurrentPosition;
            }
        }
    }

    public int getSelectedItemPosition() {
        return mCurrentPosition;
    }

    /**
     * Static, so every gallery instance runs its interception checks under the same monitor.
     */
    private static final Object LOCK = new Object();

    /**
     * Down point for interception; the distances in onInterceptTouchEvent are measured from it.
     */
    private float initX;
    private float initY;
    private boolean interceptFlag;

    /**
     * Returning true takes the rest of the gesture from the pages and routes it to onTouchEvent.
     * ACTION_DOWN never intercepts, so a page receives the down; a move intercepts once it passes
     * 5 px and is at least as wide as it is tall, and an up intercepts unless it stayed within 10
     * px both ways, which lets taps reach the page. In both cases a BrowserNestingAdapter
     * returning true from interceptTouch, given the position and signed dx and dy, keeps the touch
     * for the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        synchronized (LOCK) {
            // Computed before the switch from the previous down point; on ACTION_DOWN these values
            // are not used.
            int diffX = (int) Math.abs(ev.getX() - initX);
            int diffY = (int) Math.abs(ev.getY() - initY);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initX = ev.getX();
                    initY = ev.getY();
                    init_x = ev.getX();
                    init_y = ev.getY();
                    mScrollOrientation = -1;
                    interceptFlag = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (diffX < 10 && diffY < 10) {
                        interceptFlag = false;
                        break;
                    }
                    if (null != mBrowserNestingAdapter) {
                        if (mBrowserNestingAdapter.interceptTouch(mCurrentPosition,
                                (int) (ev.getX() - initX), (int) (ev.getY() - initY))) {
                            interceptFlag = false;
                            break;
                        }
                    }
                    interceptFlag = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: dx 30 with dy 40 is more vertical and is not intercepted; dx 40
                    // with dy 30 is.
                    if ((diffX < 5 && diffY < 5) || diffX < diffY) {
                        interceptFlag = false;
                    } else {
                        if (null != mBrowserNestingAdapter) {
                            if (mBrowserNestingAdapter.interceptTouch(mCurrentPosition,
                                    (int) (ev.getX() - initX), (int) (ev.getY() - initY))) {
                                interceptFlag = false;
                            } else {
                                interceptFlag = true;
                            }
                        } else {
                            interceptFlag = true;
                        }
                    }
                    // The orientation follows the latest move, even one under the 5 px limit, and
                    // onTouchEvent uses it to decline vertical gestures.
                    if (diffX < diffY) {
                        mScrollOrientation = SCROLL_VERTICAL;
                    } else {
                        mScrollOrientation = SCROLL_HORIZONTAL;
                    }
                    break;
            }
            return interceptFlag;
        }
    }

    /**
     * Vertical gestures return false and are not consumed here. Horizontal events reach the
     * gesture detector only with at least two items and no animation running; otherwise they are
     * consumed without effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        if (mScrollOrientation == SCROLL_VERTICAL) {
            flag = false;
        } else if (!isAnimationInProcess() && mAdapter != null && mAdapter.getCount() > 1) {
            // Runs before the ACTION_UP check below, so a fling found on this up event has already
            // started its move and cleared mIsDragging through processGesture.
            flag = mGestureDetector.onTouchEvent(event);

            // a drag that did not end in a valid fling snaps to the nearest page
            if (event.getAction() == MotionEvent.ACTION_UP && mIsDragging && !mIsValidFling) {
                processScrollSnap();
                processGesture();
            }
        }
        return flag;
    }

    /**
     * Reads the nested PagingBrowserFlingGallery at the same child path as getChildView; any
     * failure leaves false.
     */
    boolean getCurrentEnableTouchListener() {
        boolean flag = false;
        try {
            flag = ((PagingBrowserFlingGallery) ((ViewGroup) (((ViewGroup) getItemView(mCurrentPosition))
                    .getChildAt(0))).getChildAt(0)).isEnableTouchListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The flag covers the gap after run() returns but before the GET_TRANSFORMATION message is
     * handled, when the thread is no longer alive but the move is not yet committed. A thread
     * never started is in state NEW, is not alive, and counts as idle unless the flag is set.
     */
    protected boolean isAnimationInProcess() {
        return (flingAnimationThread.isAlive() && flingAnimationThread.getState() != Thread.State.NEW) || flingAnimationThread.isInProgres();
    }

    /**
     * Afterwards every slot is null, so methods that index mViews throw NullPointerException and
     * the gallery can no longer page or load views.
     */
    public void releaseBitmap() {
        try {
            mViews[0] = null;
            mViews[1] = null;
            mViews[2] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is stored on slot 1 only; a tap reports a null parent with mCurrentPosition.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        // The view passed on is the current slot's internal FrameLayout given by onSingleTapUp, so
        // the id reported is that layout's id.
        mViews[1].setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(null, view, mCurrentPosition, view.getId());
            }
        });
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Passes a null parent, the current slot's page view and its id, or -1 when the slot has no
     * page.
     */
    private void onItemSelected() {
        if (onItemSelectedListener != null) {
            View currentView = mViews[mCurrentViewNumber].getmExternalView();
            onItemSelectedListener.onItemSelected(null, currentView,
                    mCurrentPosition, currentView != null ? currentView.getId() : -1);
        }
    }


    /**
     * Gesture callbacks fed only from onTouchEvent; they update the drag fields shared with
     * processGesture and the animation thread.
     */
    private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            mIsTouched = true;
            init_x = e.getX();
            init_y = e.getY();
            mFlingDirection = 0;
            return true;
        }

        /**
         * On the first move of a drag the current slot's scroll becomes the base, so a drag that
         * starts mid-page continues from there. The offset is base plus the distance from the down
         * point, clamped to one page width either way: with width 1000, padding 0, base 0 and the
         * finger moving from x 800 to 300, the current slot scrolls to 500 and the next slot to
         * -500, half in view.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                if (!mIsDragging) {
                    mIsTouched = true;
                    mIsDragging = true;
                    mFlingDirection = 0;
                    mScrollTimestamp = System.currentTimeMillis();
                    mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
                }

                // Measured from the down point rather than from the previous event.
                float scrollDelta = init_x - e2.getX();

                int mCurrentScrollOffset = (int) (mCurrentOffset + scrollDelta);

                // User drag try to pull more than mGalleryWidth, just display mGalleryWidth.
                if (mCurrentScrollOffset >= mGalleryWidth) {
                    mCurrentScrollOffset = mGalleryWidth;
                }

                // User drag try to pull more than mGalleryWidth, just display mGalleryWidth.
                if (mCurrentScrollOffset <= (-1) * mGalleryWidth) {
                    mCurrentScrollOffset = (-1) * mGalleryWidth;
                }

                // All three slots take the same offset, each keeping its page-width distance from
                // the current slot.
                mViews[0].setOffset(mCurrentScrollOffset, 0, mCurrentViewNumber);
                mViews[1].setOffset(mCurrentScrollOffset, 0, mCurrentViewNumber);
                mViews[2].setOffset(mCurrentScrollOffset, 0, mCurrentViewNumber);

                if (null != flingGestureListener) {
                    // The listener gets the unclamped distance from the down point.
                    flingGestureListener.onScroll((int) scrollDelta);
                }
            }
            return false;
        }

        /**
         * A fling counts only when it is mostly horizontal, faster than 200 px/s and longer than
         * 50 px from the down point; a rightward swipe goes to the previous page and a leftward
         * one to the next.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (Math.abs(init_y - e2.getY()) < Math.abs(init_x - e2.getX())) {
                if (Math.abs(velocityX) > swipe_threshold_velocity) {
                    if (e2.getX() - init_x > swipe_min_distance) {
                        mIsValidFling = true;
                        movePrevious();
                    }
                    if (init_x - e2.getX() > swipe_min_distance) {
                        mIsValidFling = true;
                        moveNext();
                    }
                }
            }
            return false;
        }

        /**
         * A long press ends the drag and returns the page to rest.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            mFlingDirection = 0;
            processGesture();
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            init_x = -1;
            init_y = -1;
            // Clearing mIsDragging keeps onTouchEvent from snapping on the up event of a tap.
            mIsDragging = false;
            mIsValidFling = false;
            mFlingDirection = 0;
            // A tap is an item click, reported through the listener that slot 1 holds.
            if (mViews[1].getOnClickListener() != null) {
                // The clicked view passed on is the current slot's internal layout, not the
                // adapter's page view.
                mViews[1].getOnClickListener().onClick(mViews[mCurrentViewNumber].getmInternalLayout());
            }
            return false;
        }
    }


    /**
     * Page width from onLayout, used for drag clamping, the snap threshold and slot offsets; 0
     * until the first layout.
     */
    private int mGalleryWidth = 0;

    private boolean mIsTouched = false;
    private boolean mIsDragging = false;
    private boolean mIsValidFling = false;
    /**
     * Scroll of the current slot when the drag began; onScroll adds the finger distance to it.
     */
    private float mCurrentOffset = 0.0f;
    private long mScrollTimestamp = 0;

    /**
     * 1 toward the previous page, -1 toward the next, 0 for a return to the current page.
     */
    protected int mFlingDirection = 0;

    protected int mCurrentPosition = 0;
    protected int mCurrentViewNumber = 0;
    /**
     * Target slot of the running or last move; equal to mCurrentViewNumber when the move only
     * returns to rest.
     */
    protected int mNextViewNumber = -1;

    /**
     * Down point for gestures, set by both onInterceptTouchEvent and onDown; onSingleTapUp sets it
     * to -1.
     */
    private float init_x;
    private float init_y;
    private final int swipe_max_off_path = 250;
    /**
     * Velocity in px/s that onFling requires.
     */
    private final int swipe_threshold_velocity = 200;
    /**
     * Distance in px from the down point that onFling requires.
     */
    private static int swipe_min_distance = 50;
    /**
     * Width excluded from the right edge when computing the gallery width.
     */
    private int mDisplacementRight;

    private static final int MSG_TYPE_GET_TRANSFORMATION = 2;

    private static final int MSG_TYPE_APPLY_TRANSFORMATION = 3;

    private static final int MSG_TYPE_RELOAD_EXTERNALVIEW = 4;

    /**
     * Runs one page move off the handler's thread: run() computes per-frame steps and posts them
     * to uiHandler, whose handler calls applyTransformation for each step and finally
     * getTransformation, so view changes happen on the handler's thread.
     */
    private class FlingAnimationThread extends Thread {
        private int mCount = 0;

        /**
         * Frame interval in ms, both the sleep between frames and the amount by which the
         * remaining time shrinks each frame.
         */
        private int per_times = 50;

        private long duration;
        private boolean mIsAnimationInProgres = false;

        /**
         * Slot the move ends on; offsets during the move are set relative to it, so it finishes at
         * scroll 0.
         */
        private int mRelativeViewNumber = 0;
        private int mInitialOffset = 0;
        /**
         * Set from getViewOffset of a slot relative to itself, which is 0, so mTargetDistance is
         * the negated start offset.
         */
        private int mTargetOffset = 0;
        private int mTargetDistance = 0;

        public FlingAnimationThread() {
            this.mCount = 0;
            duration = 0;
        }

        public void setDuration(long duration) throws Exception {
            if (duration <= 0) {
                throw new Exception("duration can not less than 0. ");
            }
            this.duration = duration;
        }

        /**
         * prepare before animation.
         */
        public void prepareAnimation(int relativeViewNumber) {

            // When the target slot changes while a move is still marked in progress, and the new
            // target lies in the same direction the old move was heading, all slots first jump to
            // the old move's end, so the new distance is measured from there.
            if (mRelativeViewNumber != relativeViewNumber) {
                if (mIsAnimationInProgres) {
                    int offsetDirection = 0;
                    if (relativeViewNumber == getPrevViewNumber(mRelativeViewNumber)) {
                        offsetDirection = 1;
                    } else {
                        offsetDirection = -1;
                    }

                    int targetDirection = mTargetDistance < 0 ? 1 : -1;
                    if (targetDirection == offsetDirection) {
                        mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber);
                        mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber);
                        mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber);
                    }
                }
                mRelativeViewNumber = relativeViewNumber;
            }
            // Start is the target slot's current scroll. A page dragged 300 px toward the next
            // one, with width plus padding of 1040, leaves the next slot at 300 - 1040 = -740,
            // giving a distance of 740.
            mInitialOffset = mViews[mRelativeViewNumber].getCurrentOffset();
            mTargetOffset = getViewOffset(mRelativeViewNumber, mRelativeViewNumber);
            mTargetDistance = mTargetOffset - mInitialOffset;
            mIsAnimationInProgres = true;
        }

        /**
         * Adds one frame's step to the running offset and applies it to every slot but the one
         * beyond the target in the direction of travel, which stays put until getTransformation
         * reloads it. Within 20 px of the target the offset snaps to 0.
         */
        public void applyTransformation(int offset) {
            long t1 = System.currentTimeMillis();
            mInitialOffset += offset;
            if (Math.abs(mInitialOffset) <= 20) {
                mInitialOffset = 0;
            }
            for (int viewNumber = 0; viewNumber < CACHE_SIZE; viewNumber++) {
                if ((mTargetDistance > 0 && viewNumber != getNextViewNumber(mRelativeViewNumber)) ||
                        (mTargetDistance < 0 && viewNumber != getPrevViewNumber(mRelativeViewNumber))) {
                    mViews[viewNumber].setOffset(mInitialOffset, 0, mRelativeViewNumber);
                }
            }
            if (null != flingGestureListener) {
                // The listener gets each frame's step, not the accumulated offset.
                flingGestureListener.onFling(offset);
            }
            Log.printf("applyTransformation: mInitialOffset: " + mInitialOffset + " mTargetDistance: "
                    + mTargetDistance + " cast: "
                    + (System.currentTimeMillis() - t1));
        }

        /**
         * Commits a finished move. When the target differs from the current slot, it steps
         * mCurrentPosition once in mFlingDirection, makes the target the current slot and reloads
         * the slot now on the far side with the position beyond the new one; it then places every
         * slot at rest around the target and clears the in-progress flag and the direction.
         */
        public synchronized boolean getTransformation() {
            long t1 = System.currentTimeMillis();
            if (mNextViewNumber != mCurrentViewNumber) {
                int offsetViewNumber = 0;
                int offsetPosition = 0;

                if (mFlingDirection > 0) {
                    if (mCurrentPosition > getFirstPosition() || mIsGalleryCircular) {
                        // From slots c (current), p (previous) and n (next), the new current is p,
                        // and n, which is now the previous of p in the ring, is reloaded with the
                        // position before the new one: with 5 items, moving from 3 to 2 loads item
                        // 1 into n.
                        mCurrentPosition = getPrevPosition(mCurrentPosition);
                        offsetViewNumber = getNextViewNumber(mCurrentViewNumber);
                        getNextViewNumber(mNextViewNumber);
                        offsetPosition = getPrevPosition(mCurrentPosition);
                        getPrevPosition(offsetPosition);
                    }
                } else if (mFlingDirection < 0) {
                    if (mCurrentPosition < getLastPosition() || mIsGalleryCircular) {
                        // Forward mirror: the old previous slot becomes the new next slot, so
                        // moving from 2 to 3 loads item 4 into it, and moving from 4 to 0 in a
                        // circular list of 5 loads item 1.
                        mCurrentPosition = getNextPosition(mCurrentPosition);
                        offsetViewNumber = getPrevViewNumber(mCurrentViewNumber);
                        getPrevViewNumber(mNextViewNumber);
                        offsetPosition = getNextPosition(mCurrentPosition);
                        getNextPosition(offsetPosition);
                    }
                }
                // Must follow the position updates above, which derive offsetViewNumber from the
                // old current slot.
                mCurrentViewNumber = mNextViewNumber;
                mViews[offsetViewNumber].recycleView(offsetPosition);
                if (temp_position != mCurrentPosition) {
                    onItemSelected();
                    temp_position = mCurrentPosition;
                }
                // A page holding a nested PagingBrowserFlingGallery is marked selected and reset
                // to its first inner page, and the neighbour just left behind is reset and marked
                // unselected.
                PagingBrowserFlingGallery currentGallery = getChildView(mCurrentViewNumber);
                if (null != currentGallery) {
                    currentGallery.setSelectedPage(true);
                    currentGallery.setCurrentPosition(0);
                    currentGallery.recycleView();
                }
                if (mFlingDirection > 0) {
                    currentGallery = getChildView(getNextViewNumber(mCurrentViewNumber));
                    if (null != currentGallery) {
                        currentGallery.setSelectedPage(false);
                        currentGallery.setCurrentPosition(0);
                        currentGallery.recycleView();
                    }
                } else {
                    currentGallery = getChildView(getPrevViewNumber(mCurrentViewNumber));
                    if (null != currentGallery) {
                        currentGallery.setSelectedPage(false);
                        currentGallery.setCurrentPosition(0);
                        currentGallery.recycleView();
                    }
                }
                System.out.println("getTransformation.recycleView cast: " + (System.currentTimeMillis() - t1));
            }
            // The final placement uses mTargetOffset relative to the target, which puts every slot
            // at rest even when the rounded frame steps stopped short of it.
            mViews[mCurrentViewNumber].requestFocus();
            mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber);
            mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber);
            mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber);

            if (null != flingGestureListener) {
                // With the target now equal to the current slot, this reports 0.
                flingGestureListener.onFling(mTargetOffset + getViewOffset(mCurrentViewNumber, mRelativeViewNumber));
            }
            mIsAnimationInProgres = false;
            mFlingDirection = 0;

            Log.printf("\tgetTransformation  mCurrentPosition: " + mCurrentPosition
                    + " mNextViewNumber: " + mNextViewNumber + " mCurrentViewNumber:"
                    + mCurrentViewNumber + " cast: "
                    + (System.currentTimeMillis() - t1));

            return false;
        }

        /**
         * Models a constant deceleration that ends at zero speed: S = G * t * t / 2 is the
         * distance still left with t ms to go, and each frame sends the part covered since the
         * previous frame. For a distance of 1000 over 500 ms, G is 0.008 and the ten frames send
         * 190, 170, 150, 130, 110, 90, 70, 50, 30 and 10, which add up to 1000.
         */
        @Override
        public void run() {
            try {
                float dis = 0f;
                dis = mTargetDistance;
                // acceleration
                float v = 0;
                v = (2 * dis) / (duration * duration);
                // G belongs to this gallery and is overwritten here before each run.
                G = v;
                float temp_count = 0;
                // The first frame is for the time left after one interval, so the loop ends with a
                // frame at t = 0 that sends the remainder.
                duration -= per_times;
                while (duration >= 0) {
                    float S = G * duration * duration / 2;
                    temp_count += Math.round(dis - S);
                    System.out.println("FlingAnimationThread.run call MSG_TYPE_APPLY_TRANSFORMATION");
                    Message msg = uiHandler.obtainMessage(MSG_TYPE_APPLY_TRANSFORMATION);
                    msg.arg1 = Math.round(dis - S);
                    uiHandler.sendMessage(msg);
                    Log.printf("G: " + G + " MS: " + duration + " \t\t总移量: " + S + " \t\t当前位移量: " + (dis - S));
                    dis = S;
                    duration -= per_times;
                    Thread.sleep(per_times);
                }

                // Sent after the last frame, so the commit is queued behind every step on the same
                // handler.
                Message msg = uiHandler.obtainMessage(MSG_TYPE_GET_TRANSFORMATION);
                msg.arg1 = mCount;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isInProgres() {
            return mIsAnimationInProgres;
        }
    }

    /**
     * One slot of the ring. Its internal FrameLayout stays a child of the gallery for the slot's
     * whole life; pages are swapped inside it, and the slot is positioned by scrolling that
     * layout.
     */
    public class FlingGalleryView {

        /**
         * Placeholder shown for positions outside the adapter range; it is never given content
         * here.
         */
        private FrameLayout mInvalidLayout = null;
        private FrameLayout mInternalLayout = null;
        private View mExternalView = null;
        private int mViewNumber;
        private FrameLayout mParentLayout;

        public FlingGalleryView(int viewNumber, FrameLayout parentView) {
            mViewNumber = viewNumber;
            mParentLayout = parentView;
            mInvalidLayout = new FrameLayout(mContext);
            mInvalidLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));

            mInternalLayout = new FrameLayout(mContext);
            mInternalLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT));

            mParentLayout.addView(mInternalLayout);
        }

        public void recycleView() {
            mInternalLayout.removeAllViews();
        }

        /**
         * Swaps in the page for a position: positions in range load through BrowserAdapter's
         * four-argument getView, so the adapter must be a BrowserAdapter or the cast throws, and
         * any other position shows the placeholder. With no adapter, the previous page view is
         * added back.
         */
        public void recycleView(int position) {
            if (mExternalView != null) {
                mInternalLayout.removeView(mExternalView);
                mInternalLayout.removeAllViews();
            }
            if (mAdapter != null) {
                if ((position >= getFirstPosition()) && (position <= getLastPosition())) {
                    mExternalView = ((BrowserAdapter) mAdapter).getView(position, mCurrentPosition, null, mInternalLayout);
                } else {
                    mExternalView = mInvalidLayout;
                }
            }
            if (null != mExternalView) {
                // A view can have only one parent, so it is detached from wherever it is before
                // being added.
                ViewGroup viewGroup = (ViewGroup) mExternalView.getParent();
                if (null != viewGroup) {
                    viewGroup.removeView(mExternalView);
                }
                mInternalLayout.addView(mExternalView,
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.FILL_PARENT,
                                FrameLayout.LayoutParams.FILL_PARENT));
            }
        }

        public void setViewNumber(int viewNumber) {
            mViewNumber = viewNumber;
        }

        private View.OnClickListener onClickListener;

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setOffset(int x, int y) {
            mInternalLayout.scrollTo(x, y);
        }

        public View getmExternalView() {
            return mExternalView;
        }

        public FrameLayout getmInternalLayout() {
            return mInternalLayout;
        }

        /**
         * Scroll x plus this slot's distance from relativeViewNumber; passing the current slot
         * with x 0 puts the slot at rest.
         */
        public void setOffset(int x, int y, int relativeViewNumber) {
            mInternalLayout.scrollTo(x + getViewOffset(mViewNumber, relativeViewNumber), y);
        }

        /**
         * Reads the layout's scroll x, the same value setOffset wrote.
         */
        public int getCurrentOffset() {
            return mInternalLayout.getScrollX();
        }

        public void requestFocus() {
            mInternalLayout.requestFocus();
        }
    }

    public int getmDisplacementRight() {
        return mDisplacementRight;
    }

    public void setmDisplacementRight(int mDisplacementRight) {
        this.mDisplacementRight = mDisplacementRight;
    }

    public FlingGestureListener getFlingGestureListener() {
        return flingGestureListener;
    }

    public void setFlingGestureListener(FlingGestureListener flingGestureListener) {
        this.flingGestureListener = flingGestureListener;
    }

    /**
     * onFling gets per-frame steps during an animation and 0 when the move settles; onScroll gets
     * the drag distance from the down point.
     */
    public interface FlingGestureListener {

        void onFling(float offset);

        void onScroll(int mCurrentScrollOffset);
    }

    /**
     * Acceleration of the fling animation, recomputed before each run.
     */
    private float G = 9.7f;

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Only changes the number; the slots keep their pages until initAdapter, setAdapter or a move
     * reloads them.
     */
    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    /**
     * Makes the next settle report its position to the selection listener even if it is unchanged.
     */
    public void reset() {
        temp_position = -1;
    }

}
