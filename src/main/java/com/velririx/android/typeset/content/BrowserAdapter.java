/*
 * Supplies one view per data item to an outer paging container, where each view is an inner fling
 * gallery whose pages come from a paging adapter chosen by browser type. Holders are cached in a
 * synchronized map keyed by outer display position, and most public methods look a holder up there
 * and forward to its adapter or gallery. A display position becomes an index into typeDataList
 * through the sequence wrapper. A low-priority background thread computes page counts for
 * custom-rendered items and posts back to a main-thread handler, which also runs delayed image
 * loading; both messages carry the outer position in arg1. Prepending items shifts the cached
 * keys, and releaseCache drops holders after recycling their bitmaps.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velririx.android.typeset.R;
import com.velririx.android.typeset.SequenceWrapper;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.CustomerWebView;
import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Outer adapter; it also takes the nesting callbacks, interceptTouch and the out-of-range pair,
 * which go to the optional listener given at construction.
 */
public class BrowserAdapter extends BaseAdapter implements
		BrowserNestingAdapter {

	protected Context _context;

	public static final int INIT_VIEW_POSITION = 1000;

	/**
	 * Decodes each data item before a holder gets it, in getView and again when the retry button
	 * is pressed.
	 */
	protected IDecoderWrapper mDecoderWrapper;


	public enum BrowserType {
		BROWSER_TYPE_CUSTOMER, BROWSER_TYPE_WEBVIEW
	}

	/**
	 * Passed to every paging adapter created here; setLayoutParams replaces it and pushes the new
	 * params to cached adapters.
	 */
	protected ViewGroup.LayoutParams root_lp;

	private OutOfRangeListener mOutOfRangeListener;

	/**
	 * 	dynamicSequences: 该字段表示从列表网络拉取的动态安排序列信息
	 */
	protected SequenceWrapper sequenceWrapper;

	//	typeDataList: 该字段表示重新安排排序之后的数据信息
	protected List<DataItem> typeDataList;


	protected LayoutInflater layoutInflater;

	/**
	 * Holders keyed by outer display position. The map is synchronized because the page calculator
	 * thread reads it while the main thread writes it.
	 */
	protected Map<Integer, BrowserViewHolder> viewMapCacheds = Collections.synchronizedMap(new HashMap<Integer, BrowserViewHolder>());

	/**
	 * Read when a holder builds its view, so changing the type affects only holders built
	 * afterwards.
	 */
	protected BrowserType browserType = BrowserType.BROWSER_TYPE_CUSTOMER;

	private String[] colors;

	/**
	 * Running total of items prepended through notifyDataSetChanged with first_flag set.
	 */
	private int append_size;

	private PageCalculator pageCalculator;

	/**
	 * Background worker that computes page counts one outer position at a time. Each pass handles
	 * the stored position, posts MSG_TYPE_LAZY_CALCULATE_PAGESIZE with that position in arg1 so
	 * the main thread can refresh the indicator, then waits for the next injectQueue. Only one
	 * pending position is held: injectQueue blocks while a pass holds the lock, and two injections
	 * before the thread wakes leave only the later one.
	 */
	private class PageCalculator extends Thread {

		volatile int position;

		volatile boolean isStop = false;
		
		volatile boolean isWaiting = false;

		public PageCalculator() {
			// Minimum priority lets page layout work yield to other threads.
			this.setPriority(Thread.MIN_PRIORITY);
		}

		/**
		 * Stores the position under the object's lock and wakes the waiting thread; notify is sent
		 * only once the thread has been started.
		 */
		public void injectQueue(int position) {
			synchronized (this) {
				this.position = position;
				if (this.isAlive()) {
					this.notify();
					this.isWaiting = false;
				}
			}
		}

		@Override
		public void run() {
			try {
				while (!isStop) {
					long t1 = System.currentTimeMillis();
					System.out.println("PageCalculator run");
					synchronized (this) {
						// A negative position is skipped, though the thread still waits
						// afterwards.
						if (position >=0) {
							BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
							if (viewMapCached != null && viewMapCached.pagingBrowserAdapter != null) {
								viewMapCached.pagingBrowserAdapter
										.calculatePageSize();
							}
							
							// The result goes back through uiHandler because the indicator views
							// are updated on the handler's thread.
							BrowserAdapter.this.uiHandler.sendMessage(BrowserAdapter.this.uiHandler.obtainMessage(MSG_TYPE_LAZY_CALCULATE_PAGESIZE,position,-1));
						}
						System.out.println("PageCalculator waiting cast: " + (System.currentTimeMillis() - t1));
						// Releases the lock while waiting; injectQueue or interrupt ends the wait.
						this.wait();
						this.isWaiting = true;
					}

				}
			} catch (Exception e) {
				// An interrupted wait lands here and ends the loop.
				System.out.println("PageCalculator is interrupted ...");
			}finally{
				// Clears the shared reference only if it still points to this thread, so a newer
				// calculator started meanwhile is not dropped.
				if (pageCalculator == this) {
					pageCalculator = null;
				}
			}
		}

		@Override
		public void interrupt() {
			// The stop flag ends the loop by its condition as well as through the interrupted
			// wait.
			this.isStop = true;
			super.interrupt();
		}
	}


	/**
	 * State for one outer position: the inflated view, its inner gallery and paging adapter, the
	 * page indicator, and the bottom direction banner with its fade animation.
	 */
	public class BrowserViewHolder {

		AnimationSet animationSet;
		ViewGroup animationView;
		ImageView broswer_direction_img;
		TextView broswer_direction_title;
		ClippedTextView clipped_textview;
		/**
		 * 	true : in animationing, false : unabled animationing ...
		 */
		boolean isAnimationing = false;

		/**
		 * The decoded item shown by this holder; getView compares its title to decide whether the
		 * holder can be reused.
		 */
		public DataItem dirtyDataItem;

		/**
		 * Outer position; notifyDataSetChanged shifts it when items are prepended.
		 */
		public int parent_position;

		/**
		 * Outer position selected when the holder was made; only its equality with parent_position
		 * matters, marking the gallery as the selected page.
		 */
		protected int selected_position;

		protected View.OnClickListener onFailedClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Network button: on API levels above 10 opens the general settings screen,
				// otherwise the wireless settings screen.
				if (v.getId() == R.id.btn_failed_network) {
					if (Build.VERSION.SDK_INT > 10) {
						final Intent intent = new Intent(
								android.provider.Settings.ACTION_SETTINGS);
						_context.startActivity(intent);
					} else {
						final Intent intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						_context.startActivity(intent);
					}
				} else if (v.getId() == R.id.btn_failed_retry) {
					// Retry shows the loading layout first, then decodes the item again; the
					// decoded result returned here is not stored.
					toggleLoadingPage(parent_position, true);
					mDecoderWrapper.itemDecode(dirtyDataItem);
				}
			}

		};

		CustomerWebView.TBListener tbListener = new CustomerWebView.TBListener() {

			@Override
			public void reachWebViewEnd(CustomerWebView webview) {

				// For the last outer item the banner shows the "last" text and the image is set to
				// -1, which showBottomMessage treats as no image; otherwise it shows the "next"
				// text with the left arrow.
				int bottom_img = R.drawable.bottom_direction_left;
				String bottom_text;

				if (parent_position == getCount() - 1) {
					bottom_text = _context.getResources().getString(
							R.string.broswer_direction_title_last);
					bottom_img = -1;
				} else {
					bottom_text = _context.getResources().getString(
							R.string.broswer_direction_title_next);
				}

				BrowserViewHolder.this.showBottomMessage(bottom_text,
						bottom_img);
			}

		};

		View convertView;

		public BrowserViewHolder(int position, int selected_position,
				DataItem dirtyDataItem) {
			super();
			this.parent_position = position;
			this.selected_position = selected_position;
			this.dirtyDataItem = dirtyDataItem;
		}

		PagingBrowserAdapter pagingBrowserAdapter;

		PagingBrowserFlingGallery pagingBrowserFlingGallery;

		/**
		 * Re-pages only around the current page for a quick preview. Throws if generateHolderView
		 * has not yet built the adapter and gallery.
		 */
		public void previewCurrentDataSetChanged() {

			if (pagingBrowserAdapter == null || pagingBrowserFlingGallery == null) {
				throw new NullPointerException(
						"pagingBrowserAdapter or pagingBrowserFlingGallery is null!");
			}

			final int curr_position = pagingBrowserFlingGallery.getSelectedItemPosition();
				
			pagingBrowserAdapter.previewDataSetChanged(curr_position);
			pagingBrowserFlingGallery.postInvalidate();
		}

		/**
		 * Full re-page after a text size or layout change. The paging adapter returns a page to
		 * move to, or a negative value to keep the current one, and the position is then clamped
		 * below the new page count. Example: on page 7 with a new count of 5 and -1 returned, the
		 * gallery moves to page 4.
		 */
		public void notifyDataSetChanged() {

			final int curr_position = pagingBrowserFlingGallery
					.getSelectedItemPosition();
			final int end_position = pagingBrowserAdapter
					.notifyDataSetChanged(curr_position);

			if (end_position >= 0) {
				pagingBrowserFlingGallery.setCurrentPosition(end_position);
			}
			
			if (pagingBrowserFlingGallery.getCurrentPosition() >= pagingBrowserAdapter.getCount()) {
				pagingBrowserFlingGallery.setCurrentPosition(pagingBrowserAdapter.getCount() - 1);
			}

			pagingBrowserFlingGallery.recycleView();
			pagingBrowserFlingGallery.postInvalidate();
			System.out.println("notifyDataSetChanged end_position: "
					+ end_position + " curr_position: " + curr_position
					+ " curr_node_start_index: ");
		}

		/**
		 * @return true, if in loading page state.
		 */
		public boolean isLoadingPage() {

			// Loading means no item yet, or content that StringUtil.isNull reports as empty.
			return dirtyDataItem == null
					|| StringUtil.isNull(dirtyDataItem.getContent());
		}

		/**
		 * Inflates and wires the view once; later calls return the same view. The adapter follows
		 * browserType at this moment: the custom adapter gets the fling listener and, while its
		 * count is still Integer.MAX_VALUE, has its page count computed on the shared background
		 * thread; the web view adapter gets the failure and bottom-reach listeners and starts with
		 * the banner hidden.
		 */
		public View generateHolderView() {

			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.paging_browser_layout, null);
				pagingBrowserFlingGallery = (PagingBrowserFlingGallery) convertView
						.findViewById(R.id.paging_fling_gallery);
				// This nested call returns the view just inflated, since convertView is assigned
				// above; moving that assignment below would make it recurse without end.
				animationView = (ViewGroup) BrowserViewHolder.this
						.generateHolderView().findViewById(
								R.id.broswer_direction_title_bg);
				broswer_direction_img = (ImageView) animationView
						.findViewById(R.id.broswer_direction_img);
				broswer_direction_title = (TextView) animationView
						.findViewById(R.id.broswer_direction_title);
				clipped_textview = (ClippedTextView) convertView
						.findViewById(R.id.paging_clipped_textview);

				if (parent_position == selected_position) {
					pagingBrowserFlingGallery.setSelectedPage(true);
				}
				if (browserType == BrowserType.BROWSER_TYPE_CUSTOMER) {
					pagingBrowserAdapter = new PagingBrowserCustomerAdapter(
							_context, dirtyDataItem, root_lp);
					pagingBrowserFlingGallery
							.setFlingGestureListener(flingGestureListener);
					// Integer.MAX_VALUE is treated as a count not yet computed: the calculator is
					// created on first need and given this outer position.
					if (pagingBrowserAdapter.getCount() == Integer.MAX_VALUE) {

						if (pageCalculator == null) {
							pageCalculator = new PageCalculator();
							pageCalculator.start();
						}

						pageCalculator.injectQueue(parent_position);
					}
				} else {
					pagingBrowserAdapter = new PagingBrowserWebViewAdapter(
							_context, dirtyDataItem, onFailedClickListener,
							root_lp);
					((PagingBrowserWebViewAdapter) pagingBrowserAdapter)
							.setTbListener(tbListener);
					convertView.findViewById(R.id.broswer_direction_title_bg)
							.setAlpha(0f);
				}

				pagingBrowserFlingGallery.setGroups_position(parent_position);
				pagingBrowserFlingGallery
						.setOnItemSelectedListener(onItemSelectedListener);
				pagingBrowserFlingGallery.setAdapter(pagingBrowserAdapter);

			}

			return convertView;
		}

		/**
		 * Hides the banner at once and clears the flag so the next showBottomMessage starts a
		 * fresh animation.
		 */
		public void resetBottomMessage() {
			isAnimationing = false;
			animationView.setAlpha(0f);
		}

		public void showBottomMessage(String bottom_text, int bottom_img) {

			// A call during a running animation only clears the flag and does not restart it; the
			// call after that starts a new one.
			if (isAnimationing) {
				isAnimationing = false;
				return;
			}

			isAnimationing = true;

			animationView.clearAnimation();
			animationView.setAlpha(1f);

			// Only positive resource ids show the image; -1 or 0 hides it.
			if (bottom_img > 0) {
				broswer_direction_img.setVisibility(View.VISIBLE);
				broswer_direction_img.setImageResource(bottom_img);
			} else {
				broswer_direction_img.setVisibility(View.GONE);
			}

			broswer_direction_title.setText(bottom_text);

			// The set shares one interpolator: fade in over 800 ms, then fade out from 1500 ms for
			// 800 ms, so the banner is fully gone about 2300 ms after start. Fill is disabled on
			// both, so the listener below forces alpha back to 0.
			animationSet = new AnimationSet(true);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setFillEnabled(false);
			alphaAnimation.setFillAfter(false);
			alphaAnimation.setDuration(800);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(alphaAnimation);

			AlphaAnimation outalphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			outalphaAnimation.setFillEnabled(false);
			outalphaAnimation.setFillAfter(false);
			outalphaAnimation.setDuration(800);
			outalphaAnimation.setStartOffset(1500);
			outalphaAnimation.setInterpolator(new LinearInterpolator());
			animationSet.addAnimation(outalphaAnimation);
			animationSet.setAnimationListener(alphaAnimationListener);

			animationView.setAnimation(animationSet);
			alphaAnimation.start();
			Log.e("animation-------");
		}

		private Animation.AnimationListener alphaAnimationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Leaves the banner hidden after the fades and lets the next showBottomMessage
				// animate.
				animationView.setAlpha(0f);
				isAnimationing = false;
			}
		};

		/**
		 * Enables touch paging once there is more than one page. For the selected outer page it
		 * updates the indicator with a one-based index, page 0 showing as 1 of n unless the count
		 * is still uncomputed, and schedules image display for this page 500 ms later, replacing
		 * any pending request.
		 */
		protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {

				long t1 = System.currentTimeMillis();

				if (pagingBrowserFlingGallery.getPageCount() > 1) {
					pagingBrowserFlingGallery.enableTouchListener(true);
				}

				if (pagingBrowserFlingGallery.isSelectedPage()) {
					
					if (pagingBrowserAdapter.getCount() < Integer.MAX_VALUE) {
						
						clipped_textview.setmCurrentIndex(position + 1);
						clipped_textview.setmCountSize(pagingBrowserAdapter.getCount());
						clipped_textview.postInvalidate();						
					}
					
					uiHandler.removeMessages(MSG_TYPE_LAZY_DISPLAY_IMAGE);
					Message msg = uiHandler
							.obtainMessage(MSG_TYPE_LAZY_DISPLAY_IMAGE);
					msg.arg1 = parent_position;
					msg.arg2 = position;
					uiHandler.sendMessageDelayed(msg, 500);

					System.out.println(
							"[browserFlingGallery.setOnItemSelectedListener: "
									+ parent_position + " position: "
									+ position + " Groups_position: "
									+ pagingBrowserFlingGallery
											.getGroups_position()
									+ " object: " + pagingBrowserFlingGallery
									+ " cast: " + ((System.currentTimeMillis() - t1)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		private PagingBrowserFlingGallery.FlingGestureListener flingGestureListener = new PagingBrowserFlingGallery.FlingGestureListener() {

			@Override
			public void onScroll(int scrollOffset) {

				// Any scroll cancels the pending image display, so a page must stay selected
				// without scrolling for the 500 ms delay before its images load.
				uiHandler.removeMessages(MSG_TYPE_LAZY_DISPLAY_IMAGE);
			}

			@Override
			public void onFling(float distance) {
			}
		};

	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter. Both message types carry the outer position in arg1 and are handled after the
	 * normal dispatch.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (MSG_TYPE_LAZY_DISPLAY_IMAGE == msg.what) {
				BrowserViewHolder toggleViewHolder = viewMapCacheds
						.get(Integer.valueOf(msg.arg1));
				if (toggleViewHolder != null
						&& toggleViewHolder.pagingBrowserAdapter != null) {
					// Loads images for the selected inner page and also for the page after it.
					final int position = msg.arg2;
					if (toggleViewHolder.pagingBrowserAdapter != null) {
						toggleViewHolder.pagingBrowserAdapter
								.displayImageView(position);
					}
					if (toggleViewHolder.pagingBrowserAdapter != null) {
						toggleViewHolder.pagingBrowserAdapter
								.displayImageView(position + 1);
					}

				}
			}else if (MSG_TYPE_LAZY_CALCULATE_PAGESIZE == msg.what) {
				
			
				BrowserViewHolder toggleViewHolder = viewMapCacheds
						.get(Integer.valueOf(msg.arg1));
				if (toggleViewHolder != null
						&& toggleViewHolder.pagingBrowserAdapter != null) {
					
					Log.printf("call calculatePageSize from MSG_TYPE_LAZY_CALCULATE_PAGESIZE: " + msg.arg1);
				
					// Updates the indicator only once the count is real; the page number is read
					// from the gallery now, since the user may have moved while the count was
					// computed.
					if (toggleViewHolder.pagingBrowserAdapter.getCount() < Integer.MAX_VALUE) {
						
						final int curr_position = toggleViewHolder.pagingBrowserFlingGallery.getSelectedItemPosition();
						
						toggleViewHolder.clipped_textview.setmCurrentIndex(curr_position + 1);
						
						toggleViewHolder.clipped_textview.setmCountSize(toggleViewHolder.pagingBrowserAdapter.getCount());
						
						toggleViewHolder.clipped_textview.postInvalidate();		
					}
					
				}
				
			}	
		}
	};
	public static final int MSG_TYPE_LAZY_DISPLAY_IMAGE = 1;
	public static final int MSG_TYPE_LAZY_CALCULATE_PAGESIZE = 2;

	private int actual_size = 0;
	
	private BrowserAdapter(Context context, DataItem dataItem) {
		this._context = context;
		layoutInflater = LayoutInflater.from(_context);
		colors = _context.getResources().getStringArray(R.array.item_colors);
	}

	/**
	 * l may be null, and the out-of-range callbacks then do nothing. typeDataList is kept by
	 * reference, and notifyDataSetChanged adds to that same list.
	 */
	public BrowserAdapter(Context context, List<Integer> dynamicSequences,
			List<DataItem> typeDataList,
			ViewGroup.LayoutParams root_lp, IDecoderWrapper decoderWrapper,
			OutOfRangeListener l) {

		this._context = context;
		layoutInflater = LayoutInflater.from(_context);
		colors = _context.getResources().getStringArray(R.array.item_colors);
		this.root_lp = root_lp;

		this.sequenceWrapper = new SequenceWrapper(dynamicSequences);

		this.typeDataList = typeDataList;
		this.mDecoderWrapper = decoderWrapper;
		this.mOutOfRangeListener = l;

	}

	public BrowserAdapter(Context context, List<Integer> dynamicSequences,
			List<DataItem> typeDataList,
			ViewGroup.LayoutParams root_lp, IDecoderWrapper decoderWrapper) {

		this(context, dynamicSequences, typeDataList, root_lp, decoderWrapper,
				null);
	}

	public void setBrowserType(BrowserType browserType) {
		this.browserType = browserType;
	}

	/**
	 * The count follows typeDataList, not the sequence list; a position with no sequence entry is
	 * used as its own index.
	 */
	public int getCount() {
		return typeDataList != null ? typeDataList.size() : 0;
	}

	public Object getItem(int position) {
		Integer dynamic_position = sequenceWrapper.get(position);
		return dynamic_position == null ? (typeDataList != null ? typeDataList
				.get(position) : 0)
				: (typeDataList != null ? typeDataList.get(dynamic_position)
						: null);
	}

	public BrowserViewHolder getItemHolder(int position) {
		
		return this.viewMapCacheds.get(position);
	}
	
	/**
	 * Linear search over cached holders by unique id; returns the first match, or null when the
	 * item is not cached.
	 */
	public BrowserViewHolder getItemHolder(DataItem dataItem) {
		
		for (Iterator<Integer> iterator = this.viewMapCacheds.keySet().iterator();iterator.hasNext();) {
			
			final BrowserViewHolder holder = viewMapCacheds.get(iterator.next());
			if (holder.dirtyDataItem.getUnique_id().equals(dataItem.getUnique_id())) {
				return holder;
			}
		}
		
		return null;
	}	

	/**
	 * Every position reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 释放整个列表视图
	 */
	public void releaseCache() {

		// The calculator is stopped and forgotten first; the next holder that needs page counts
		// starts a new one.
		if (pageCalculator != null) {
			pageCalculator.interrupt();
			pageCalculator = null;
		}
		// Releases positions 0 to getCount() - 1; holders cached under keys outside that range
		// stay.
		releaseCache(0, getCount());
	}

	/**
	 * 释放[from_pos, end_pos)左闭右开
	 */
	public void releaseCache(int from_pos, int end_pos) {

		// An empty range, where from equals end, loops zero times; a reversed range returns at
		// once.
		if (from_pos > end_pos) {
			return;
		}

		// Holding the map's lock keeps the calculator thread's reads from interleaving with the
		// removals. Each holder's bitmaps are recycled before removal; the first exception stops
		// the loop, so later positions stay cached.
		synchronized (viewMapCacheds) {
			for (int i = from_pos; i < end_pos; i++) {
				try {
					BrowserViewHolder release = viewMapCacheds
							.get(Integer.valueOf(i));
					if (release == null) {
						continue;
					}
					release.pagingBrowserAdapter.recycleBitmap();
					viewMapCacheds.remove(Integer.valueOf(i));
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	public void releaseCache(int position) {

		try {
			long t1 = System.currentTimeMillis();
			BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
			if (viewMapCached != null) {
				// Drops every pending image display message, not only those for this position.
				uiHandler.removeMessages(MSG_TYPE_LAZY_DISPLAY_IMAGE);
				viewMapCached.pagingBrowserAdapter.recycleBitmap();
				viewMapCacheds.remove(Integer.valueOf(position));
			}
			System.out.println("remove viewMapCached : " + position + " cast: " + (System.currentTimeMillis() - t1));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
			System.gc();
		}
	}

	/**
	 * Cancels pending delayed image loads; page count messages stay queued.
	 */
	public void interruptImageHandler() {
		if (uiHandler != null) {
			uiHandler.removeMessages(MSG_TYPE_LAZY_DISPLAY_IMAGE);
		}
	}

	/**
	 * Returns the cached holder view and ignores the convertView passed in. A holder is rebuilt
	 * when none is cached or when the item now at this position has a different title. Example:
	 * position 3 with sequence entry 7 shows typeDataList item 7.
	 */
	public View getView(int position, int selected_position, View convertView,
			ViewGroup parent) {

		long t1 = System.currentTimeMillis();

		Log.printf("BrowserAdapter.getView: " + position
				+ " selected_position: " + selected_position + " dataSize: "
						);
		
		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));

		DataItem dirtyDataItem = null;
		// sequenceWrapper maps a display position to an index in typeDataList. A null entry means
		// the position is used as the index directly.
		Integer dynamic_position = this.sequenceWrapper.get(position);
		if (dynamic_position == null) {
			dirtyDataItem = this.typeDataList.get(position);
		} else {
			dirtyDataItem = this.typeDataList.get(dynamic_position);
		}

		if (viewMapCached == null
				|| !viewMapCached.dirtyDataItem.getTitle().equals(
						dirtyDataItem.getTitle())) {
			// The item is decoded before the holder is made, and the holder is stored before
			// generateHolderView, because the page calculator and handler look holders up by
			// position.
			viewMapCached = new BrowserViewHolder(position,
					selected_position, mDecoderWrapper.itemDecode(dirtyDataItem));
			viewMapCacheds.put(Integer.valueOf(position), viewMapCached);
			viewMapCached.generateHolderView();

		}

		Log.printf("BrowserAdapter.getView.position:  " + position
				+ " dynamic_position: " + dynamic_position
				+ " dataitem: "
				+ (dirtyDataItem != null ? dirtyDataItem.getTitle() : null)
				+ " cast: " + ((System.currentTimeMillis() - t1)));

		return viewMapCached.convertView;

	}

	/**
	 * -1 never equals a real position, so no gallery built through this path is marked as the
	 * selected page.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, -1, convertView, parent);
	}

	/**
	 * Skips the update when width and height are unchanged; otherwise stores the params for future
	 * holders and passes them to every cached adapter from 0 to getCount() - 1.
	 */
	public void setLayoutParams(ViewGroup.LayoutParams baseParams) {

		if (root_lp != null && root_lp.width == baseParams.width
				&& root_lp.height == baseParams.height) {
			return;
		}

		this.root_lp = baseParams;
		for (int i = 0; i < getCount(); i++) {
			BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(i));
			if (viewMapCached != null
					&& viewMapCached.pagingBrowserAdapter != null) {
				viewMapCached.pagingBrowserAdapter.setLayoutParams(baseParams);
			}
		}
	}

	/**
	 * Moves the inner gallery of an outer position to a page; does nothing for an uncached
	 * position.
	 */
	public void setGroupCurrentPosition(int groupPosition, int currentPosition) {

		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(groupPosition));

		if (viewMapCached != null
				&& viewMapCached.pagingBrowserAdapter != null) {
			viewMapCached.pagingBrowserFlingGallery
					.setSelection(currentPosition);
		}
	}

	/**
	 * Returns the inner page index, or -1 when the position has no cached holder.
	 */
	public int getGroupCurrentPosition(int position) {

		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));

		if (viewMapCached != null) {
			return viewMapCached.pagingBrowserFlingGallery.getCurrentPosition();
		}

		return -1;

	}

	public void notifyDataSetChanged(List<DataItem> appendList,
			List<Integer> appendSequences, boolean first_flag) {
		int appendSize = appendList.size();
		int count = getCount();

		// With first_flag, the new items are put in front. Every cached holder's positions and map
		// key move by the number added: prepending 3 moves a holder at 2 to 5. append_size keeps the total
		// prepended so far.
		if (first_flag) {
			// Keys move from the highest down: with 3 added, 4 goes to 7 before 2 goes to 5, so no
			// holder is overwritten before it has moved.
			for (int i = count - 1; i >= 0; i--) {
				BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(i));
				if (viewMapCached != null) {
					viewMapCached.selected_position += appendSize;
					viewMapCached.parent_position += appendSize;
					viewMapCacheds.remove(Integer.valueOf(i));
					viewMapCacheds.put(Integer.valueOf(i + appendSize), viewMapCached);
				}
			}
			typeDataList.addAll(0, appendList);
			sequenceWrapper.addAll(0, appendSequences);

			append_size += appendSize;

		} else {
			typeDataList.addAll(appendList);
			sequenceWrapper.addAll(appendSequences);
		}
		final int dysize = sequenceWrapper.getSize();
		System.out.println("typeDataList.size: " + typeDataList.size()
				+ " dynamicSequences: " + dysize);
	}

	/**
	 * 刷新
	 */
	public void notifyLayoutChanged(int position,
			boolean mult_layout) {

		// The given position is re-paged first, then, with mult_layout, every other cached
		// position from 0 to getCount() - 1.
		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
		if (viewMapCached != null) {
			viewMapCached.notifyDataSetChanged();
		}

		if (mult_layout) {
			for (int i = 0; i < getCount(); i++) {
				if (i == position) {
					continue;
				}
				viewMapCached = viewMapCacheds.get(Integer.valueOf(i));
				if (viewMapCached != null) {
					viewMapCached.notifyDataSetChanged();
				}
			}
		}
	}

	public void notifyDataSetChanged(float text_size, int position,
			boolean mult_flag) {

		// The text size is set statically on PagingBrowserAdapter, so every adapter re-paged
		// afterwards uses it; cached positions are then re-paged as in notifyLayoutChanged.
		PagingBrowserAdapter.updateTextSize(text_size);

		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
		if (viewMapCached != null) {
			viewMapCached.notifyDataSetChanged();
		}

		if (mult_flag) {
			for (int i = 0; i < getCount(); i++) {
				if (i == position) {
					continue;
				}
				viewMapCached = viewMapCacheds.get(Integer.valueOf(i));
				if (viewMapCached != null) {
					viewMapCached.notifyDataSetChanged();
				}
			}
		}
	}

	public void previewCurrentDataSetChanged(float text_size, int position) {

		BrowserViewHolder viewMapCached = viewMapCacheds.get(position);
		// Sets the size on the custom adapter class only, then runs the quick preview re-page for
		// one position.
		PagingBrowserCustomerAdapter.updateTextSize(text_size);
		if (viewMapCached != null) {
			viewMapCached.previewCurrentDataSetChanged();
		}

	}

	public void toggleLoadingPage(int position, boolean process) {

		if (viewMapCacheds == null) {
			return;
		}

		// With process true the loading layout shows and the failure layout hides; false does the
		// reverse. Nothing changes when the position is not cached or its layout lacks the loading
		// view.
		BrowserViewHolder viewMapCached = viewMapCacheds.get(position);
		if (viewMapCached != null && viewMapCached.convertView != null) {
			View loadingView = viewMapCached.convertView
					.findViewById(R.id.dynamic_loading_layout);
			if (loadingView != null) {

				loadingView.setVisibility(process ? View.VISIBLE : View.GONE);
				viewMapCached.convertView
						.findViewById(R.id.dynamic_loading_failed)
						.setVisibility(process ? View.GONE : View.VISIBLE);
			}

		}
	}

	public boolean showLoadingMessage(int position, String message,
			boolean process) {

		if (viewMapCacheds == null) {
			return false;
		}

		// Returns true only when the message text view was found and set; the progress view is
		// toggled separately.
		boolean suc = false;
		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
		if (viewMapCached != null && viewMapCached.convertView != null) {

			TextView dynamic_text_loading = (TextView) viewMapCached.convertView
					.findViewById(R.id.dynamic_text_loading);
			View dyanic_progress_loading = viewMapCached.convertView
					.findViewById(R.id.dyanic_progress_loading);
			if (dyanic_progress_loading != null) {
				dyanic_progress_loading
						.setVisibility(process ? View.VISIBLE : View.GONE);
			}
			if (dynamic_text_loading != null) {
				dynamic_text_loading.setText(message);
				suc = true;
			}
		}

		return suc;
	}

	public void showBottomMessage(int position, String message, int img) {

		if (viewMapCacheds == null) {
			return;
		}

		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(position));
		if (viewMapCached != null && viewMapCached.convertView != null) {
			// Goes through the holder's banner, including its rule for calls made during an
			// animation.
			viewMapCached.showBottomMessage(message, img);
		}
	}

	@Override
	public boolean interceptTouch(int mCurrentPosition, int move_x, int move_y) {

		// In custom mode returns true for a mostly horizontal move that still has an inner page to
		// go to: leftward when not on the last page, rightward when not on the first. Example:
		// move_x -30 and move_y 10 on page 2 of 5 gives true; on page 4 of 5 it gives false. In
		// web view mode horizontal moves give false and all others true.
		boolean flag = false;
		BrowserViewHolder viewMapCached = viewMapCacheds.get(Integer.valueOf(mCurrentPosition));
		if (browserType == BrowserType.BROWSER_TYPE_CUSTOMER) {

			if (viewMapCached == null || viewMapCached.pagingBrowserFlingGallery == null) {
				return false;
			}

			if (move_x < 0
					&& Math.abs(move_x) > Math.abs(move_y)
					&& viewMapCached.pagingBrowserFlingGallery
							.getCurrentPosition() < viewMapCached.pagingBrowserFlingGallery
							.getAdapter().getCount() - 1) {
				return true;
			} else if (move_x > 0
					&& Math.abs(move_x) > Math.abs(move_y)
					&& viewMapCached.pagingBrowserFlingGallery
							.getCurrentPosition() > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} else {

			// 忽略多状态水平移动条
			if (Math.abs(move_x) > Math.abs(move_y)) {
				return false;
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * 递归深度遍历
	 */
	protected PagingBrowserFlingGallery findFlingGalleryLayout(
			ViewGroup viewGroup) {

		// Depth-first search that returns the first PagingBrowserFlingGallery found, the group
		// itself included, or null.
		PagingBrowserFlingGallery subFlingGalleryLayout = null;
		if (viewGroup instanceof PagingBrowserFlingGallery) {
			return (PagingBrowserFlingGallery) viewGroup;
		} else {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				final View subView = viewGroup.getChildAt(i);
				if (subView instanceof ViewGroup) {
					subFlingGalleryLayout = findFlingGalleryLayout((ViewGroup) subView);
					if (subFlingGalleryLayout == null) {
						continue;
					}
					return findFlingGalleryLayout((ViewGroup) subView);
				}
			}
		}

		return null;
	}

	/**
	 * Turns a raw item into the one a holder displays; getView stores the return value as the
	 * holder's item.
	 */
	public interface IDecoderWrapper {

		public DataItem itemDecode(DataItem dataItem);
	}

	@Override
	public void outOfLeftRange() {

		// Passed on only when a listener was given at construction.
		if (mOutOfRangeListener != null) {
			mOutOfRangeListener.outOfLeftRange();
		}
	}

	@Override
	public void outOfRightRange() {
		if (mOutOfRangeListener != null) {
			mOutOfRangeListener.outOfRightRange();
		}
	}

	static final int over_mult = 1;
}
