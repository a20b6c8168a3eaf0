/*
 * Turns a flat list of DataItem records into swipeable pages. Each adapter position is one page,
 * and its cards are sized on a grid of description-line units derived from the page size and the
 * font dimensions. getView creates or reuses a TypeSetViewHolder per position; on first use the
 * holder splits the page into two halves, packs not-yet-placed items into each half by weight in
 * generatorLayoutItems, sizes each item with calculateLayoutWeight, pairs small items in
 * generatorLayoutSequence and turns the result into a GroupLayoutGenerator tree. The sequences a
 * page uses are appended both to the holder and to the shared dynamicSequences list, whose growth
 * against dataList drives the page count in getView and getCount. Styles chosen at first packing
 * are kept per page so a released page can be rebuilt the same way, and cleanRedundantData swaps
 * distant items for EmptyDataItem placeholders.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.madrobot.graphics.BimapUtils;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.model.EmptyDataItem;
import com.velririx.android.typeset.model.TypeSetStyle;
import com.velririx.android.typeset.ui.SingleTapLinearLayout;
import com.velririx.android.typeset.utils.HTMLUtils;
import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter positions are pages, not data items. getItem hands back the page's TypeSetViewHolder,
 * and getCount is a page estimate that getView refines while the user pages forward.
 */
public class TypeSetAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter shares it and each construction overwrites it with the item_colors
	 * string array; color_weights is indexed in parallel with it.
	 */
	public static String[] colors;
	private LayoutInflater layoutInflater;
	private Drawable leftDrawable;
	private Context _context;
	/**
	 * Raw list of DataItem. Entries far from the current page may be replaced by EmptyDataItem,
	 * and a stored sequence minus removed_redundant_count is the index into this list.
	 */
	private List dataList;
	/**
	 * Supplied by the caller and appended to by every fresh packing, so it lists every sequence
	 * placed so far. Its size relative to dataList sets where packing resumes and when page_size
	 * stops being re-estimated.
	 */
	private List<Integer> dynamicSequences;
	/**
	 * Only width and height are read. The larger becomes hori_width and the smaller hori_height,
	 * and width > height selects horizontal orientation in generateLayout.
	 */
	private ViewGroup.LayoutParams baseParams;
	private SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener;
	/**
	 * 每行估算宽度
	 */
	public float desc_line_spacing;
	/**
	 * Line-height factor: one description line is the description font size times 1.25 times this.
	 */
	final static float text_line_mult = 1.2f;
	final static int status_bar_height = 48;
	public static final int vertical_margin = 60;
	public static final int horizontal_margin = 0;
	/**
	 * 估算每页的元素个数
	 */
	public int estimate_count_per_page = 4;
	/**
	 * cleanRedundantData keeps emptying further pages in one call only while dataList holds more
	 * than this many entries.
	 */
	public static final int MAX_DATA_SIZE = 100;
	/**
	 * Integer.MAX_VALUE means not yet computed. getCount and getActualCount fill it lazily from
	 * calculateCount, and getView later pins it to the current position plus one or two.
	 */
	private int page_size = Integer.MAX_VALUE;
	/**
	 * Fallbacks only; the constructor replaces all four font sizes with dimension resources, and
	 * because they are static the last constructed adapter sets them for all.
	 */
	static float dynamic_defaul_title_font_size = 26;
	static float dynamic_bigger_title_font_size = 34;
	static float dynamic_defaul_desc_font_size = 20;
	static float dynamic_publishtime_font_size = 16;
	/**
	 * Outer padding in pixels, subtracted once from each side of hori_width when the grid is
	 * derived.
	 */
	private int base_item_padding = 10;
	/**
	 * 每行水平横向可共占用列个数
	 */
	private int common_horizontal_columns;
	private int common_vertical_lines;
	/**
	 * 每个Item平均分摊高度, 包括padding左右的间距
	 */
	private float desc_vertical_spacing;
	/**
	 * 去除标题占用的位数
	 */
	private int padding_etc_percent;
	/**
	 * Description characters that fit in one line of half the page width, e.g. (800 / 2 - 10 - 40)
	 * / (20 * 1.1) ≈ 15.9. It is used as the per-line divisor and as the minimum length when
	 * sizing items.
	 */
	private float hori_desc_per_size;
	/**
	 * Same as hori_desc_per_size but for the title font, so a title line holds fewer characters.
	 */
	private float hori_title_per_size;
	// 水平横向
	private int hori_width;
	private int hori_height;
	/**
	 * Divisor applied to vertical description weights; at 1.0 the vertical and horizontal
	 * description weights are equal.
	 */
	private float hori_vertical_percent = 1.0f;
	private int vertical_columns_space;
	/**
	 * Inner card padding in pixels, counted on both sides when deriving per-line capacity and
	 * padding_etc_percent.
	 */
	private final int content_item_padding = 20;
	private final int publishline_etc_percent = 1;
	/**
	 * Keyed by adapter position. A holder stays here after its views are released, so revisiting a
	 * position reuses the packing done the first time.
	 */
	private Map<Integer, TypeSetViewHolder> viewHolderCache = new HashMap<Integer, TypeSetViewHolder>();
	/**
	 * Snapshot of one placed item: its sequence plus the horizontal and vertical styles it had
	 * when its page was first packed. These snapshots are replayed when the page is rebuilt.
	 */
	class TypeSetStyleHolder {
		long unique_id;
		int sequences;
		TypeSetStyle horiTypeSetStyle;
		TypeSetStyle verticalTypeSetStyle;
		/**
		 * Leaves both styles null; the packing code below uses the three-argument constructor
		 * instead.
		 */
		public TypeSetStyleHolder(long unique_id, int sequences) {
			super();
			this.unique_id = unique_id;
			this.sequences = sequences;
		}
		public TypeSetStyleHolder(int sequences,TypeSetStyle horizontalTypeStyle, TypeSetStyle verticalTypeSetStyle){
			this.sequences =sequences;
			this.horiTypeSetStyle = horizontalTypeStyle;
			this.verticalTypeSetStyle = verticalTypeSetStyle;
		}
	}
	/**
	 * Tolerance in grid units, read from an integer resource. A half-page is treated as full once
	 * its weight is within this many units of common_horizontal_columns.
	 */
	private int over_portion = 1;
	/**
	 * One weight per entry of colors, each starting at 1; resetColors(Object[]) sets to 0 the
	 * entries matching given colors.
	 */
	private Integer[] color_weights;
	/**
	 * Subtracted from every stored sequence to get a dataList index; while it is 0, a sequence
	 * equals the index.
	 */
	private int removed_redundant_count = 0;
	/**
	 * Moved by the number of items on each built page minus one, forward or backward with the
	 * paging direction; here it is read only by log output.
	 */
	private int dynamic_current_cursor = 0;
	/**
	 * Offset added to getCount and to holder keys in cleanRedundantData; getActualCount leaves it
	 * out.
	 */
	private int cursor_index = 0;
	/**
	 * Starts at -1 so the first getView call always counts as moving forward.
	 */
	private int previous_position = -1;
	private int max_position = 0;
	/**
	 * Once true, getView stops re-estimating page_size; cleanRedundantData and
	 * notifyDataSetChanged(List) clear it.
	 */
	private boolean calculateActualSize = false;
	
	/**
	 * Font dimensions and over_portion must be read before _initAdapter runs, because the grid is
	 * derived from the description font size.
	 */
	public TypeSetAdapter(Context _context, List<DataItem> dataList,
			List<Integer> dynamicSequences,SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener,ViewGroup.LayoutParams baseParams) {
		super();
		this._context = _context;
		dynamic_defaul_title_font_size = _context.getResources().getDimension(R.dimen.dynamic_title_font_size);
		dynamic_bigger_title_font_size = _context.getResources().getDimension(R.dimen.dynamic_title_bigger_font_size);
		dynamic_defaul_desc_font_size = _context.getResources().getDimension(R.dimen.dynamic_desc_font_size);
		dynamic_publishtime_font_size = _context.getResources().getDimension(R.dimen.dynamic_publishtime_font_size);
		over_portion =  _context.getResources().getInteger(R.integer.dynamic_over_portion);
		this.dataList = dataList;
		this.dynamicSequences = dynamicSequences;
		this.onSingleTapClickListener = onSingleTapClickListener;
		this.baseParams = baseParams;
		_initAdapter();
	}
	
	/**
	 * Lock guarding the page_size update in getView.
	 */
	private Object sysObject = new Object();
	/**
	 * Derives the page grid once from baseParams and the fonts. Example with 800x480 and a 20px
	 * description font: line spacing is 20 * 1.25 * 1.2 = 30, columns are 480 / 30 = 16, column
	 * step is (800 - 20) / 16 = 48, and padding_etc_percent is round(40 / 30 + 0.3) = 2. Later
	 * setLayoutParams calls do not rerun it.
	 */
	void _initAdapter() {
		layoutInflater = LayoutInflater.from(_context);
		// The long side is always hori_width, so both orientations share one grid.
		hori_width = Math.max(baseParams.width,baseParams.height);
		hori_height = Math.min(baseParams.width,baseParams.height);
		desc_line_spacing = (dynamic_defaul_desc_font_size * 1.25f)* text_line_mult;
		// Number of description lines that fit in the short side; it is the weight budget of each
		// half-page.
		common_horizontal_columns = (int) ((hori_height / desc_line_spacing));
		// Kept even so halves and quarters come out whole, e.g. 17 becomes 16. The short side must
		// hold at least two lines; otherwise columns end up 0 and the integer divisions below
		// throw ArithmeticException.
		if (common_horizontal_columns % 2 == 1) {
			common_horizontal_columns = common_horizontal_columns - 1;
		}
		// Integer division, since every operand is an int.
		desc_vertical_spacing = (hori_width - this.base_item_padding * 2)
				/ common_horizontal_columns;
		// hori_width / 2 is integer halving, done before the paddings are subtracted.
		hori_title_per_size = (hori_width / 2 - this.base_item_padding - this.content_item_padding * 2)
				/ (dynamic_defaul_title_font_size * 1.1f);
		hori_desc_per_size = (hori_width / 2 - this.base_item_padding - this.content_item_padding * 2)
				/ (dynamic_defaul_desc_font_size * 1.1f);
		vertical_columns_space = (hori_width - this.base_item_padding * 2)
				/ common_horizontal_columns;
		// 计算时间Text与title及底层之间的距离所占用的列数
		padding_etc_percent = Math
				.round(content_item_padding * 2
						/ desc_line_spacing + 0.3f);
		Log.printf(" baseParams.hori_width: " + hori_width
				+ " baseParams.hori_height: " + hori_height + " line_spacing:"
				+ desc_line_spacing + " common_horizontal_columns: "
				+ common_horizontal_columns + " common_horizontal_per_size: "
				+ hori_desc_per_size + " hori_title_per_size: "
				+ hori_title_per_size);
		this.colors = _context.getResources().getStringArray(R.array.item_colors);
		if (this.colors != null) {
			// Every color starts with weight 1, so all are equally eligible until
			// resetColors(Object[]) zeroes some.
			color_weights = new Integer[colors.length];
			for(int i=0;i< color_weights.length;i++) {
				color_weights[i] = 1;
			}
		}
	}
	
	/**
	 * Highest position getView has served; getView treats 0 as unset.
	 */
	public int getMaxPosition(){
		return this.max_position;
	}
	
	/**
	 * Each position builds its page once and keeps it in viewHolderCache; convertView is ignored,
	 * because a page's layout belongs to its holder. Direction is derived from the previous call,
	 * so calls must come in paging order for packing to resume at the right place.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long t1 = System.currentTimeMillis();
		boolean towards_next;
		// Equal positions count as forward, so redrawing the same page keeps the forward
		// direction.
		if (previous_position <= position) {
			towards_next = true;
		} else {
			towards_next = false;
		}
		TypeSetViewHolder viewHolder = viewHolderCache.get(position);
		int data_size = dataList.size();
		View view;
		// StringUtil.isNull on the data list decides between building a page and showing the
		// loading layout.
		if (!StringUtil.isNull(dataList)) {
			// The holder is cached before it is built, so later calls from getItem and
			// updateReadStatus can reach it.
			if (viewHolder == null) {
				viewHolder = new TypeSetViewHolder(position);
				if (towards_next) {
						//左滑
						TypeSetViewHolder  previous_holder = viewHolderCache.get(position - 1);
				} else {
						TypeSetViewHolder  previous_holder = viewHolderCache.get(position + 1);
				}
				viewHolderCache.put(position, viewHolder);
			} 
			System.out.println("TypeSetAdapter.getViewx: "+ position + " root_view: " + viewHolder.root_view);
			// Packing runs only on the holder's first build; later calls regenerate views from the
			// generator tree it kept.
			view = viewHolder.generateLayout(position,towards_next);
			if (towards_next){
				// Example: a page holding 4 items moves the cursor 3 forward.
				dynamic_current_cursor += viewHolder.matchedSequences.size() - 1;
			} else {
				dynamic_current_cursor -= viewHolder.matchedSequences.size() - 1;
			}
			System.out.println("TypeSetAdapter.getView,position: " + position
					+ " previous_position: " + previous_position + " towards_next: " + towards_next 
					+  " init_index: "+ dynamic_current_cursor 
					+ " data_size: " + data_size + " dynamicSequences.size(): " + dynamicSequences.size() + " matchedSequences: " + viewHolder.matchedSequences.size()
					+ " cast: " + (System.currentTimeMillis() - t1));
		} else {
			// The loading layout's two buttons forward clicks to onSingleTapClickListener through
			// onClickListener.
			view = layoutInflater.inflate(R.layout.dynamic_typeset_loading, null);
			view.findViewById(R.id.btn_failed_network).setOnClickListener(onClickListener);
			view.findViewById(R.id.btn_failed_retry).setOnClickListener(onClickListener);
			System.out.println("TypeSetAdapter.getView: "+ position
					+ " previous_position: " + previous_position + " towards_next: " + towards_next 
					+  " init_index: "+ dynamic_current_cursor + 
						" dynamicSequences.size(): " + dynamicSequences.size() + " data_size: " + data_size + " cast: "
					+ (System.currentTimeMillis() - t1));
		}
		// Refines the page count while paging forward. Example with 20 items and an estimate of 4:
		// if 17 are placed, 3 remain, so page_size becomes position + 2, allowing one more page.
		// If all 20 are placed, it becomes position + 1, making this the last page.
		synchronized (sysObject){

			int dynamic_size = dynamicSequences.size();
			if (towards_next && !calculateActualSize) {
				if (dynamic_size < data_size && data_size - dynamic_size <= estimate_count_per_page) {
					page_size = position + 2;
				} else if (dynamic_size == data_size) {
					page_size = position + 1;
				}
				// With at most one unplaced item, the estimate is treated as final. Later calls
				// skip this block until cleanRedundantData or notifyDataSetChanged(List) reopen
				// it.
				if (data_size - dynamic_size <= 1) {
					calculateActualSize = true;
				}
				System.out.println("TypeSetAdapter.getView.dataList.size(): " + this.dataList.size()
						+ " dynamicSequences.size(): " + dynamic_size
						+ " dynamic_current_cursor: " + dynamic_current_cursor
						+ " position: " + position);
			}
		}
		// Stored after the page is built, so the next call compares against it to work out the
		// direction.
		previous_position = position;
		if (this.max_position == 0 || this.max_position < position) {
			this.max_position = position;
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the page's TypeSetViewHolder, or null when that position has not been built.
		return viewHolderCache.get(position);
	}

	/**
	 * Rounds n / estimate + 0.4, which rounds up whenever the fraction reaches 0.1. For example,
	 * 41 items at 4 per page give 10.25 + 0.4 → 11, while 40 give exactly 10. An empty list gives
	 * 0.
	 */
	private int calculateCount() {
		return Math.round(dataList.size() / (estimate_count_per_page * 1.0f) + 0.4f);
	}
	
	@Override
	public int getCount() {
		// Computed on the first call only; getView and notifyDataSetChanged(List) update it
		// afterwards.
		if (page_size == Integer.MAX_VALUE ){
			page_size = calculateCount();
		}
		System.out.println("TypeSetAdapter.getCount: "
				+ (dataList != null ? dataList.size() : null)
				+ " estimate_count_per_page: " + estimate_count_per_page
				+ " count: " + page_size
				+ " cursor_index: " + cursor_index );
		// Includes cursor_index, while getActualCount returns page_size alone.
		return page_size + cursor_index;
	}

	public int getActualCount() {
		if (page_size == Integer.MAX_VALUE ){
			page_size = calculateCount();
		}
		System.out.println("TypeSetAdapter.getActualCount: "
				+ dataList.size() + " estimate_count_per_page: " + estimate_count_per_page
				+ " count: " + page_size 
				+ " cursor_index: " + cursor_index );
		return page_size;
	}

	/**
	 * State of one page: its generator tree, the sequences of the items placed on it, and the
	 * styles those items had, split by half-page, so the page can be released and rebuilt the same
	 * way.
	 */
	public class TypeSetViewHolder {
		int orientation_type;
		/**
		 * Recomputed on every generateLayout from baseParams.
		 */
		boolean horizontal_flag = true;
		/**
		 * Container that holds the page; release sets it to null and generateLayout creates a new
		 * one.
		 */
		ViewGroup root_view;
		private boolean display_cover_image_flag = false;
		/**
		 * Root of the page tree. It is created on the first build and kept across release so it
		 * can regenerate views.
		 */
		private GroupLayoutGenerator iLayoutGenerator;
		/**
		 * Sequences of the items placed on this page, in placement order; cleanRedundantData and
		 * getDataItemByURl map them back to dataList.
		 */
		private List<Integer> matchedSequences = new ArrayList<Integer>();
		/**
		 * Styles recorded for the first half-page; the first fresh packing fills this list and the
		 * second fills part2Sequences.
		 */
		private List<TypeSetStyleHolder> part1Sequences = new ArrayList<TypeSetStyleHolder>();
		private List<TypeSetStyleHolder> part2Sequences = new ArrayList<TypeSetStyleHolder>();
		/**
		 * Set by release when the page had items. From then on, packing walks matchedSequences
		 * from index 0 instead of searching dataList.
		 */
		private boolean isHoldCachedFlag = false;
		/**
		 * Set once cleanRedundantData has replaced this page's items, so they are not replaced
		 * again.
		 */
		private boolean cleanRedundantFlag = false;
		/**
		 * Maximum description characters kept after stripping HTML: 250 for cards without a cover
		 * image, 150 for cards with one.
		 */
		final int no_image_max_length = 250;
		final int image_max_length = 150;
		/**
		 * Most times one packing run may push its last accepted item back out to make room.
		 */
		final int max_recycle_count = 5;
		private int current_position;
		public TypeSetViewHolder(int position){
			this.current_position = position;
		}
		/**
		 * Linear search through this page's sequences, skipping any that fall outside dataList.
		 * Returns the first item whose cover image URL equals url, or null if none does; url must
		 * not be null.
		 */
		private DataItem getDataItemByURl(String url){
			int size = this.matchedSequences.size();
			for (int i = 0; i < size; i++) {
				Integer position = this.matchedSequences.get(i);
				if (position == null 
						|| position - removed_redundant_count < 0
						|| position - removed_redundant_count >= dataList.size()){
				} else {
					DataItem data = (DataItem) dataList.get(position - removed_redundant_count);
					if (url.equals(data.getCover_image_url())){
						return data;
					}
				}
			}
			return null;
		}
		/**
		 * Interrupts image loading for every card in the page; failures are printed, not thrown.
		 */
		public void interruptScheduler() {
			try {
				if (this.iLayoutGenerator != null) {
					scheduleImageLoader(iLayoutGenerator, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Starts loading for cards whose cover image is not loaded yet and interrupts the rest. It
		 * may throw from the generators.
		 */
		public void scheduleImageLoader() throws Exception {
			Log.printf("scheduleImageLoader: "
					+ " display_cover_image_flag: " + display_cover_image_flag
					+ " data: ");
			scheduleImageLoader(this.iLayoutGenerator, true);
		}

		/**
		 * Depth-first walk over the generator tree. A content card is scheduled only when
		 * schedule_interrupt is true and its image is not loaded; every other content card gets
		 * interruptImageLoader. Groups with a null child list are skipped.
		 */
		private void scheduleImageLoader(GroupLayoutGenerator groupLayoutGenerator,boolean schedule_interrupt) throws Exception {
			if (groupLayoutGenerator == null || StringUtil.isNull(groupLayoutGenerator.getChildViewGenerators())) {
				return;
			} else {
				List<ILayoutGenerator> iLayoutGenerators = groupLayoutGenerator.getChildViewGenerators();
				int size = groupLayoutGenerator.getChildViewGenerators().size();
				for (int number_of_index = 0; number_of_index < size; number_of_index++) {
					ILayoutGenerator iLayoutGenerator = iLayoutGenerators.get(number_of_index);
					if (iLayoutGenerator instanceof ContentLayoutGenerator) {
						if (schedule_interrupt && !((ContentLayoutGenerator)iLayoutGenerator).isCoverImageLoaded()){
							((ContentLayoutGenerator)iLayoutGenerator).scheduleImageLoader();
						} else {
							((ContentLayoutGenerator)iLayoutGenerator).interruptImageLoader();
						}
					} else if (iLayoutGenerator instanceof GroupLayoutGenerator
							&& ((GroupLayoutGenerator) iLayoutGenerator).getChildViewGenerators() != null) {
						scheduleImageLoader((GroupLayoutGenerator) iLayoutGenerator,schedule_interrupt);
					}
				}
			}
		}
		

		/**
		 * Drops the page's views and the generator's view cache but keeps the generator and
		 * sequences. Marking isHoldCachedFlag makes any later repacking read this page's own
		 * sequences. root_view is nulled in finally even if a call above fails, so generateLayout
		 * makes a fresh container.
		 */
		public void release(){
			try {
				if (this.root_view != null){
					this.root_view.removeAllViews();
				}
				if (this.iLayoutGenerator != null){
					this.iLayoutGenerator.releaseViewCache();
				}
				if (!StringUtil.isNull(matchedSequences)){
					this.isHoldCachedFlag = true;
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				this.root_view = null;
				this.display_cover_image_flag = false;
			}
		}
		
		public void recycleCoverBitmap() {
			if (this.iLayoutGenerator != null){
				recycleCoverBitmap(this.iLayoutGenerator);
			}
		}
		
		@SuppressWarnings("unchecked")
		public void recycleCoverBitmap(GroupLayoutGenerator tagLayoutGenerator) {
			long t1 = System.currentTimeMillis();
			if (tagLayoutGenerator != null
					&& tagLayoutGenerator.getChildViewGenerators() != null) {
				int size = tagLayoutGenerator.getChildViewGenerators().size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						ILayoutGenerator iLayoutGenerator = tagLayoutGenerator
								.getChildViewGenerators().get(i);
						if (iLayoutGenerator != null) {
							if (iLayoutGenerator instanceof GroupLayoutGenerator
									&& ((GroupLayoutGenerator) iLayoutGenerator)
											.getChildViewGenerators() != null) {
								recycleCoverBitmap((GroupLayoutGenerator) iLayoutGenerator);
							} else if (iLayoutGenerator instanceof ContentLayoutGenerator) {
								((ContentLayoutGenerator) iLayoutGenerator)
										.recycleCoverBitmap();
							}
						}
					}
				}
			}
			Log.printf("recycleCoverBitmap: "
					 + display_cover_image_flag
					+ " data: cast: "
					+ (System.currentTimeMillis() - t1));
			display_cover_image_flag = false;
		}
		
		/**
		 * Scales only when the view has a size and the bitmap is at most 1/1.2 of it in both
		 * directions. Example: a 100x80 bitmap in a 200x150 view passes (120 ≤ 200, 96 ≤ 150),
		 * while a 180x80 bitmap does not. The finally block requests garbage collection.
		 */
		private void scaleCoverBitmap(ImageView cover_image,DataItem data){
			try {
				Log.printf("begin to scaleCoverBitmap: " + data.getTitle());
				Bitmap bitmap = data.getThumbs_bitmap();
				int bitmap_w = bitmap.getWidth();
				int bitmap_h = bitmap.getHeight();
				int availableWidth = cover_image.getWidth();
				int availableHeight = cover_image.getHeight();
				Log.printf("scaleCoverBitmap bitmap_w:" + bitmap_w + " bitmap_h: " + bitmap_h 
						+ " availableWidth: " + availableWidth  + " availableHeight: " + availableHeight);
				if ((availableWidth > 0 || availableHeight > 0)  && 
						bitmap_h * 1.2f <= availableHeight  && bitmap_w * 1.2f <= availableWidth ){
					Log.printf("scheduleTitleImageLoader bitmap_w: " + bitmap_w + " bitmap_h: " + bitmap_h 
							+ " availableWidth: " + availableWidth  + " availableHeight: " + availableHeight);
					BimapUtils.scaleToMinFit(bitmap, availableWidth, availableHeight, Bitmap.Config.RGB_565);
				}
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				System.gc();
			}
		}
		
		/**
		 * Depth-first search for the content card showing an item with the same unique id; returns
		 * null when none matches. dataItem must not be null.
		 */
		public ContentLayoutGenerator findLayoutGenerator(GroupLayoutGenerator layoutGenerator,DataItem dataItem){
			if (layoutGenerator == null || StringUtil.isNull(layoutGenerator.getChildViewGenerators())){
				return null;
			} else {
				int size = layoutGenerator.getChildViewGenerators().size();
				for (int number_of_index = 0; number_of_index < size; number_of_index++) {
					@SuppressWarnings("unchecked")
					ILayoutGenerator iLayoutGenerator = layoutGenerator.getChildViewGenerators().get(number_of_index);
					if (iLayoutGenerator instanceof ContentLayoutGenerator) {
						if (((ContentLayoutGenerator)iLayoutGenerator).getDataItem() != null && 
								((ContentLayoutGenerator)iLayoutGenerator).getDataItem().getUnique_id().equals(dataItem.getUnique_id())){
							return ((ContentLayoutGenerator)iLayoutGenerator);
						}
					} else if (iLayoutGenerator instanceof GroupLayoutGenerator) {
						ContentLayoutGenerator found = findLayoutGenerator((GroupLayoutGenerator)iLayoutGenerator,dataItem);
						if (found != null) {
							return found;
						}
					}
				}
				return null;
			}
		}
		
		/**
		 * On the first call, builds the page as a root group of weight 1 holding two halves of
		 * 0.5, each filled by fillInItemLayout. Later calls skip packing and only regenerate the
		 * view from the kept tree. towards is the paging direction handed on to packing.
		 */
		View generateLayout(int position,boolean towards) {
			long t1 = System.currentTimeMillis();
			boolean generator_empty_flag = false;
			if (baseParams.width > baseParams.height) {
				horizontal_flag = true;
			} else {
				horizontal_flag = false;
			}
			if (root_view == null) {
				this.root_view = new FrameLayout(_context);
			} 
			// A non-null generator means packing has already happened for this holder.
			if (iLayoutGenerator == null ) {
				generator_empty_flag = true;
				iLayoutGenerator = new GroupLayoutGenerator(1, null);
				iLayoutGenerator.setGravity(Gravity.CENTER);
			}
			Log.printf("horizontal_flag:  " + horizontal_flag + " position: " + position);
			// Orientation is applied on every call, so a kept tree follows a changed baseParams.
			iLayoutGenerator.setHorizontal(horizontal_flag);
			if(generator_empty_flag){
				GroupLayoutGenerator group_parent1 = new GroupLayoutGenerator(
						0.5f, iLayoutGenerator);
				GroupLayoutGenerator group_parent2 = new GroupLayoutGenerator(
						0.5f, iLayoutGenerator);
				iLayoutGenerator.addChildView(group_parent1);
				iLayoutGenerator.addChildView(group_parent2);
				int size = 0;
				List<List<DataItem>> layout_items = null;
				try {
					// The second half receives the first half's groups as previous_datas, which
					// lets sortDistinguishingArrays rearrange groups that repeat the first half's
					// shape.
					layout_items = fillInItemLayout(group_parent1, layout_items,part1Sequences,towards);
					size += calculateSize(layout_items);
					layout_items = fillInItemLayout(group_parent2, layout_items,part2Sequences,towards);
					size += calculateSize(layout_items);
					//再次调整最佳建议TypeSet页面显示个数
					if (size > 0 && estimate_count_per_page != size){
						estimate_count_per_page = size;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			long t2 = System.currentTimeMillis();
			View convertView = iLayoutGenerator.generateView(_context,baseParams
					);
			if (convertView != null){
				// A view that already has a parent is not added again, because Android's addView
				// throws for a child that already has one.
				if (convertView.getParent() == null) {
					root_view.addView(convertView);
				}
			}
			Log.printf("iLayoutGenerator.generateView : " + this + " cast: " + (System.currentTimeMillis() - t1) + " cast2: " + (System.currentTimeMillis() - t2));
			return root_view;
		}
		
		/**
		 * Total number of items across all groups.
		 */
		private int calculateSize(List<List<DataItem>> layout_items){
			int count = 0;
			if (layout_items != null){
				int size = layout_items.size();
				for (int i=0;i<size;i++){
					if (layout_items.get(i) instanceof DataItem){
						count++;
					} else {
						List<DataItem> list = layout_items.get(i);
						count += layout_items.get(i).size();
					}
				}
				return count;
			} else {
				return count;
			}
		}

		/**
		 * Strips HTML tags from the description and stores at most max_length characters of it as
		 * the display text.
		 */
		void interceptDisplayDesc(DataItem data, int max_length) {
			String description = HTMLUtils.wipeOffHTMLTag(data
					.getDescription());
			if (!StringUtil.isNull(description)
					&& description.length() > max_length) {
				data.setDisplay_desc(description.substring(0, max_length));
			} else {
				data.setDisplay_desc(description);
			}
		}

		/**
		 * Estimates a description's length from JudgeElement's counts: the space, number and char
		 * counts are halved together, the other count is added whole, and each line break adds
		 * content_percent / 2. The result is never below content_percent, and null gives 0.
		 */
		public int getDescLength(String display_desc, float content_percent) {
			int return_length = 0;
			if (display_desc == null) {
				return_length = 0;
				return return_length;
			}
			JudgeElement judge = new JudgeElement(display_desc);
			int length = (judge.getSpaceCount() + judge.getNumberCount() + judge
					.getCharCount()) / 2
					+ judge.getOtherCount();
			if (judge.getBreaklineCount() > 0) {
				length = (int) (length + (((float) judge.getBreaklineCount())
						* content_percent / 2));
			}
			return_length = (int) (length < content_percent ? content_percent
					: length);
			return return_length;
		}

		/**
		 * Weighs text in character units: characters in ' '..'~' or in '｡'..'ﾟ' count 0.61 and all
		 * others count 1; the total is raised to at least common_line_per_size, then floored.
		 * Example with a per-line size of 15.9: five ASCII letters plus two other characters give
		 * 5 * 0.61 + 2 = 5.05, raised to 15.9 and returned as 15. Empty text returns the per-line
		 * size truncated.
		 */
		int calculateLength(String html, float common_line_per_size) {
			float count = 0;
			if (!StringUtil.isNull(html)) {
				char[] each = html.toCharArray();
				for (int index = 0; index < each.length; index++) {
					if ((each[index] >= '｡' && each[index] <= 'ﾟ')
							|| (each[index] >= ' ' && each[index] <= '~')) {
						count += (0.61f);
					} else {
						count += 1;
					}
				}
				count = (count < common_line_per_size ? common_line_per_size
						: count);
				return (int) count;
			} else {
				return (int) common_line_per_size;
			}
		}

		/**
		 * Sizes one item in grid units for both orientations and picks its card layout, storing
		 * both TypeSetStyle objects on the item and returning it. max_weight caps the size the
		 * card may take, and 0 means no cap. Title units are round(title_length /
		 * hori_title_per_size * 1.5 + 0.4) plus padding_etc_percent. Description units are
		 * round(content_weight / hori_desc_per_size), plus the padding and one more when there is
		 * no title.
		 */
		DataItem calculateLayoutWeight(DataItem data, float max_weight) {
			System.out.println(" begin to calculateLayoutWeight:  " + data.getTitle()
					+ " data.coverimage: " + data.getCover_image_local_path());
			interceptDisplayDesc(data,
					(data.hasCoverImage() ? image_max_length : no_image_max_length));
			// Both lengths use hori_desc_per_size as their floor, so any non-empty title or
			// description counts as at least one line of description characters.
			int title_length = StringUtil.isNull(data.getTitle()) ? 0: calculateLength(data.getTitle(), hori_desc_per_size);
			int content_weight = StringUtil.isNull(data
					.getDisplay_desc()) ? 0 : calculateLength(data.getDisplay_desc(), hori_desc_per_size);
			// Example on the 16-column grid (12.24 title characters per line, padding 2): a title
			// of length 16 gives round(16 / 12.24 * 1.5 + 0.4) = round(2.36) = 2, plus 2 = 4
			// units. A description of 150 units gives round(150 / 15.9) = 9.
			float hori_title_percent = title_length > 0 ? Math.round((float) title_length	/ hori_title_per_size* 1.5f + 0.4f)	+ padding_etc_percent : 0;
			float vertical_title_percent = title_length > 0 ? Math.round((float) title_length	/ hori_title_per_size* 1.5f + 0.4f)	+ padding_etc_percent	: 0;
			float hori_desc_percent = content_weight > 0 ? Math.round((float) content_weight/ hori_desc_per_size	+ (title_length > 0  ? 0: (padding_etc_percent + 1))): 0;
			float vertical_desc_percent = content_weight > 0 ? Math
					.round(((float)content_weight / hori_desc_per_size+ (title_length > 0 ? 0: (padding_etc_percent + 1)))/ hori_vertical_percent): 0;
			if(data.getTitle().indexOf("派出所被指") >=0){
				System.err.println(data.getTitle());
			}
			// Quarter-page and half-page budgets: 4 and 8 units on a 16-column grid.
			float catch_vertical_percent = (common_horizontal_columns / 4.0f);
			float normal_vertical_percent = (common_horizontal_columns / 2.0f);
			System.out.println("calculateLayoutWeight.getCover_image_url: "
					+ data.getCover_image_url() + " data.hasCoverImage(): "
					+ data.hasCoverImage());
			if (data.hasCoverImage()) {
				// Without a known image size, the cover is assumed to be a quarter of the long
				// side wide and half the short side tall.
				int full_width = Math.max(hori_width, hori_height);
				int full_height = Math.min(hori_width, hori_height);
				int bitmap_w = full_width / 4;
				int bitmap_h = full_height / 2;
				// A size parsed from the URL overwrites the stored size. A stored size replaces
				// the defaults only when both values are positive.
				int[] size = getImageSize(data.getCover_image_url());
				if (size != null && size.length == 2){
					data.setBitmap_width(size[0]);
					data.setBitmap_height(size[1]);
				}
				if (data.getBitmap_width() > 0 && data.getBitmap_height() > 0) {
					bitmap_w = data.getBitmap_width();
					bitmap_h = data.getBitmap_height();
				}
				float image_percent = 0;
				float image_percent_ratio = bitmap_w * 1.0f / bitmap_h;

				TypeSetStyle horiTypeSetStyle = new TypeSetStyle();
				horiTypeSetStyle.setDisplay_desc_flag(!data.isEmptyDesc());
				// Landscape image at least as wide as the page, with no cap: the image takes
				// whatever the text leaves of a full half-page budget. Text up to a third of the
				// budget (5.33 units of 16) switches to the full-image, half-text layout with the
				// bigger title.
				if (bitmap_w >= full_width && image_percent_ratio >= 1.0f && biggerThan(max_weight,common_horizontal_columns)) {
					image_percent = common_horizontal_columns- hori_title_percent - hori_desc_percent;
					// 文字部分不超过三分之一时,标题显示更加大号字体
					if (hori_desc_percent + hori_title_percent <= common_horizontal_columns / 3.0f) {
						horiTypeSetStyle.setTitle_font_size(dynamic_bigger_title_font_size);
						horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image_half_text);
					} else {
						horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);
					}
				}  else if (bitmap_h >= full_height / 1.5f && image_percent_ratio < 1.0f && biggerThan(max_weight,common_horizontal_columns)) {
					image_percent = common_horizontal_columns * 0.62f ;
					hori_desc_percent = common_horizontal_columns
							- image_percent - hori_title_percent;
					horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);
					if (hori_desc_percent + hori_title_percent <= common_horizontal_columns / 2.0f ) {
						horiTypeSetStyle.setCover_image_weight((int)image_percent);
						horiTypeSetStyle.setTitle_weight((int) (hori_desc_percent + hori_title_percent));
					}
				}  else if ((bitmap_w >= full_width / 2.0f || hori_desc_percent < normal_vertical_percent / 4.0f) && image_percent_ratio >= 1.0f && 
						biggerThan(max_weight,normal_vertical_percent)) {
					image_percent = normal_vertical_percent/2.0f;
					hori_desc_percent = 0;
					hori_title_percent = normal_vertical_percent - image_percent;
					horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					horiTypeSetStyle.setDisplay_desc_flag(false);
				}  else {
					if (biggerThan(max_weight,normal_vertical_percent)) {
						image_percent = normal_vertical_percent / 2.0f;
						// Example: half 8, image 4 and title 3 leave 1 for the description.
						if (hori_desc_percent > 0) {
							hori_desc_percent = normal_vertical_percent - hori_title_percent - image_percent;
						} else {
							hori_title_percent = normal_vertical_percent - image_percent;
						}
						if(horiTypeSetStyle.isDisplay_desc_flag()){
							horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);
						} else {
							horiTypeSetStyle.setLayout_res_id(dynamic_item_normal);
						}
					}else {
						image_percent = catch_vertical_percent / 2.0f;
						hori_title_percent = catch_vertical_percent - image_percent;
						horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
						horiTypeSetStyle.setDisplay_desc_flag(false);
					}
				}
				// The weights decided above become the horizontal style. The vertical style is
				// derived below in the same way from the vertical text weights.
				horiTypeSetStyle.setTitle_layout_weight(hori_title_percent);
				horiTypeSetStyle.setDesc_layout_weight(hori_desc_percent);
				horiTypeSetStyle.setImage_layout_weight(image_percent);
				data.setHoriTypeSetStyle(horiTypeSetStyle);
				Log.printf("Horizontal layout_weight image_percent:"
								+ image_percent + " hori_percent: "
								+ hori_desc_percent + " hori_title_percent: "
								+ hori_title_percent + " hori_width: "
								+ bitmap_w + " hori_height: " + bitmap_h
								+ " data: " + data.getTitle());

				/*** 竖向排列 ****/

				TypeSetStyle vertTypeSetStyle = new TypeSetStyle();
				vertTypeSetStyle.setDisplay_desc_flag(!data.isEmptyDesc());
				// Vertical cases mirror the horizontal ones with the roles of width and height
				// swapped. A portrait image as tall as the page gets the rest of the full budget,
				// and text reaching a third of it hides the description.
				if (bitmap_h >= full_height && image_percent_ratio < 1.0f && biggerThan(max_weight,normal_vertical_percent)) {
					image_percent = common_horizontal_columns- vertical_title_percent - vertical_desc_percent;
					if (vertical_title_percent <= 2) {
						vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image_half_text);
					} else {
						vertTypeSetStyle.setTitle_font_size(dynamic_bigger_title_font_size);
						vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					}
					if (vertical_title_percent + vertical_desc_percent >= common_horizontal_columns / 3.0f) {
						// 不显示文本
						vertTypeSetStyle.setDisplay_desc_flag(false);
					}
				} else if (bitmap_h >= full_height / 1.5f && image_percent_ratio > 1.0f && biggerThan(max_weight,normal_vertical_percent)) {
					image_percent = common_horizontal_columns- vertical_title_percent - vertical_desc_percent;
					if (vertical_desc_percent + vertical_title_percent < common_horizontal_columns / 3.0f) {
						vertTypeSetStyle.setCover_image_weight(Math.round(image_percent));
						vertTypeSetStyle.setTitle_weight((int) (vertical_desc_percent + vertical_title_percent));
					}
					vertTypeSetStyle.setLayout_res_id(dynamic_item_vert_image_text);
				} else if ((bitmap_h >= full_height / 3.0f || vertical_desc_percent < normal_vertical_percent / 4.0f) && image_percent_ratio <= 1.0f  && biggerThan(max_weight,normal_vertical_percent)) {
					vertical_desc_percent = 0;
					image_percent = normal_vertical_percent / 2.0f;
					vertical_title_percent = normal_vertical_percent- image_percent;
					vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					vertTypeSetStyle.setDisplay_desc_flag(false);
				} else {
					if (biggerThan(max_weight,normal_vertical_percent)) {
						image_percent = normal_vertical_percent / 2.0f;
						if (vertical_desc_percent > 0) {
							vertical_desc_percent = normal_vertical_percent - vertical_title_percent - image_percent;
						} else {
							vertical_title_percent = normal_vertical_percent- image_percent;
						}
						vertTypeSetStyle.setLayout_res_id(dynamic_item_vert_image_text);
					} else {
						image_percent = catch_vertical_percent / 2.0f;
						vertical_title_percent = catch_vertical_percent- image_percent;
						vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
						vertTypeSetStyle.setDisplay_desc_flag(false);
					}
				}
				vertTypeSetStyle.setTitle_layout_weight(vertical_title_percent);
				vertTypeSetStyle.setDesc_layout_weight(vertical_desc_percent);
				vertTypeSetStyle.setImage_layout_weight(image_percent);
				data.setVerticalTypeSetStyle(vertTypeSetStyle);
				Log.printf("Vertical layout_weight image_percent:"
						+ image_percent + " vertical_percent: "
						+ vertical_desc_percent + " vertical_title_percent: "
						+ vertical_title_percent + " hori_width: "
						+ bitmap_w + " hori_height: " + bitmap_h
						+ "  data: " + data.getTitle());
			} else {
				if (hori_desc_percent + hori_title_percent > common_horizontal_columns / 3.0f && biggerThan(max_weight,normal_vertical_percent)) {
					if (hori_desc_percent > 0) {
						hori_desc_percent = normal_vertical_percent - hori_title_percent;
					} else {
						hori_title_percent = normal_vertical_percent;
					}
				} else {
					if (hori_desc_percent > 0) {
						hori_desc_percent = catch_vertical_percent - hori_title_percent;
					} else {
						hori_title_percent = catch_vertical_percent;
					}
				}
				TypeSetStyle horiTypeSetStyle = new TypeSetStyle(hori_title_percent, hori_desc_percent);
				horiTypeSetStyle.setLayout_res_id(dynamic_item_normal);
				data.setHoriTypeSetStyle(horiTypeSetStyle);

				// Same clamping, applied to the vertical weights.
				if (vertical_desc_percent + vertical_title_percent > common_horizontal_columns / 3.0f && biggerThan(max_weight,normal_vertical_percent)) {
					if (vertical_desc_percent > 0) {
						vertical_desc_percent = normal_vertical_percent - vertical_title_percent;
					} else {
						vertical_title_percent = normal_vertical_percent;
					}
				} else {
					if (vertical_desc_percent > 0) {
						vertical_desc_percent = catch_vertical_percent - vertical_title_percent;
					} else {
						vertical_title_percent = catch_vertical_percent;
					}
				}
				TypeSetStyle verticalTypeSetStyle = new TypeSetStyle(vertical_title_percent, vertical_desc_percent);
				verticalTypeSetStyle.setLayout_res_id(dynamic_item_normal);
				data.setVerticalTypeSetStyle(verticalTypeSetStyle);
				Log.printf("NoImage layout_weight,.hori_desc_percent: " + hori_desc_percent
								+ " hori_title_percent: " + hori_title_percent
								+ " vertical_desc_percent: " + vertical_desc_percent
								+ " vertical_title_percent: " + vertical_title_percent
								+ "  data: " + data.getTitle());
			}
			return data;
		}
		
		/**
		 * True when there is no cap (0) or when the cap, truncated to whole units, reaches
		 * compare_weight; for example, a left_weight of 7.6 against 8 gives false.
		 */
		private boolean biggerThan(float max_weight, float compare_weight){
			return max_weight == 0 || (int)max_weight >= compare_weight;
		}
		
		/**
		 * Greedy packing for one half-page on its first build. It walks dataList from a start
		 * point, computes each unplaced item's weight and accepts items until the half is within
		 * over_portion of common_horizontal_columns or holds two image cards. An item that would
		 * overflow is either traded for the last accepted one or kept aside, and kept-aside items
		 * may be resized to fill a gap. Accepted sequences are recorded on the holder and on
		 * dynamicSequences, then grouped by generatorLayoutSequence.
		 */
		List<List<DataItem>> generatorLayoutItems(List<List<DataItem>> previous_datas ,boolean towards_next, boolean horizontal_flag) {
			float  weight_count = 0;
			int image_count = 0;
			int start_index;
			int data_size;
			boolean recycle_end_flag = false;
			// In replay mode, only this page's own sequences are walked.
			if (this.isHoldCachedFlag){
				data_size = this.matchedSequences.size();
			} else {
				data_size = dataList.size();
			}
			List<DataItem> matchedDatas = new ArrayList<DataItem>();
			List<Integer> matchedSequences = new ArrayList<Integer>();
			List<DataItem> mismatchDatas = new ArrayList<DataItem>();
			List<Integer> mismatchSequences = new ArrayList<Integer>();
			if (this.isHoldCachedFlag){
				start_index = 0;
			} else if (towards_next) {
				// Resumes 15 entries behind the number already placed when going forward, or 15
				// beyond it when going backward. Items already placed are skipped by their layout
				// flag, so the margin lets gaps left by earlier pages be filled. The result is
				// clamped into 0..data_size-1.
				start_index = dynamicSequences.size() - 15;
			} else {
				start_index = dynamicSequences.size() + 15;
			}
			if (start_index < 0) {
				start_index = 0;
			} else if (start_index >= data_size){
				start_index = data_size - 1;
			}
			Log.printf(" generatorLayoutItems.start_index: " + start_index + " isHoldCachedFlag: " + this.isHoldCachedFlag);
			int recycle_count = 0;

			for (int i = start_index; 
					towards_next ? i < data_size : i >= 0; 
					){
				// Marks the last entry in the walking direction, which lets the compensation step
				// below take an image card.
				if ((towards_next && i == data_size -1) || (!towards_next && i == 0)){
					recycle_end_flag = true;
				}
				// Backward fresh walks stop below 0; every other walk stops at data_size.
				if (!towards_next && !this.isHoldCachedFlag ? i < 0 : i >= data_size){
					break;
				}
				DataItem data;
				if (this.isHoldCachedFlag) {
					data = (DataItem) dataList.get(this.matchedSequences.get(i) - removed_redundant_count);
				} else {
					data = (DataItem) dataList.get(i);
				}
				try {
					// Items already laid out on another page are skipped, unless this page is
					// being replayed.
					if (this.isHoldCachedFlag || !data.isLayout_flag()) {
						if(data.getTitle().indexOf("近两日晴天有雾")>=0 ){
							System.out.println(data.getTitle());
						}
						// Weights are computed once per item without a cap; recomputation happens
						// only when a cap is needed.
						if (!data.isCalculateLayoutWeight()) {
							data = calculateLayoutWeight(data, 0);
						}
						float data_weight = data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
						weight_count += data_weight;
						// An item is rejected in three cases: the half would exceed the budget
						// plus over_portion; the first item alone would land in the tolerance band
						// while the previous half held fewer than two groups; or it would be a
						// second image card.
						if (weight_count > common_horizontal_columns + over_portion
								|| (weight_count >= common_horizontal_columns - over_portion && weight_count <= common_horizontal_columns + over_portion 
									&& matchedDatas.size() < 1
											&& previous_datas != null && previous_datas.size() < 2)
								|| (image_count == 1 && data.isDisplayCoverImage(horizontal_flag))) {
							weight_count -= data_weight;
							// With two or three items already totalling at least 80% of the budget
							// (13 of 16), the last accepted item moves to the mismatch lists to
							// make room, up to max_recycle_count times. continue still runs the
							// finally block, so i also moves on past the current item.
							if (matchedDatas.size() > 1
									&& matchedDatas.size() <= 3
									&& weight_count >= Math
											.round(common_horizontal_columns * 0.8f)) {
								if (recycle_count < max_recycle_count
										&& image_count < matchedDatas.size()) {
									DataItem temp_data = matchedDatas
											.get(matchedDatas.size() - 1);
									if (temp_data
											.isDisplayCoverImage(horizontal_flag)) {
										image_count--;
									}
									weight_count -= temp_data.getTypeSetStyle(
											horizontal_flag).getLayoutWeight();
									mismatchSequences.add(matchedSequences
											.get(matchedDatas.size() - 1));
									matchedSequences.remove(matchedDatas.size() - 1);
									matchedDatas.remove(temp_data);
									mismatchDatas.add(temp_data);
									recycle_count++;
									continue;
								} else {
									break;
								}
							} else {
								// 保留, 上次已被优化无法再次优化
								mismatchSequences
										.add(removed_redundant_count + i);
								mismatchDatas.add(data);
								// With fewer than three items accepted and at least two kept aside
								// (or the last entry reached), one kept-aside item is recomputed
								// with the unused budget as its cap and then accepted.
								if (matchedDatas.size() < 3
										&& (mismatchDatas.size() >= 2 
											|| (i==data_size-1 && mismatchDatas.size() > 0))) {
									boolean break_flag = true;
									// 执行优化
									float left_weight = common_horizontal_columns - weight_count;
									int size = mismatchDatas.size();
									for (int j = 0; j < size; j++) {
										DataItem temp_data = mismatchDatas.get(j);
										// At the end of the data, the last kept-aside image card
										// may be squeezed in while the half is at most half full.
										if (recycle_end_flag && j == size -1 && temp_data.hasCoverImage() && weight_count <= common_horizontal_columns/2 
												){
											Log.printf("不够补偿.no_image_weight:  "+ " data: " + temp_data.getTitle());
											calculateLayoutWeight(temp_data,left_weight);
											matchedDatas.add(temp_data);
											matchedSequences.add(mismatchSequences.get(j));
											mismatchDatas.remove(temp_data);
											// j is an int, so this removes the entry at position
											// j, keeping mismatchSequences aligned with
											// mismatchDatas.
											mismatchSequences.remove(j);
											weight_count += temp_data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
											if (weight_count >= common_horizontal_columns - over_portion){
												break_flag = false;
											}
										} else if (!temp_data.hasCoverImage() && left_weight - temp_data.getTypeSetStyle(horizontal_flag).getTitle_layout_weight() > 0
												&& !StringUtil.isNull(temp_data.getDisplay_desc())
												) {
											Log.printf("不够补偿.left_weight: " + left_weight
													+ "  data: " + temp_data.getTitle());
											calculateLayoutWeight(temp_data,left_weight);
											matchedDatas.add(temp_data);
											matchedSequences.add(mismatchSequences.get(j));
											mismatchDatas.remove(temp_data);
											mismatchSequences.remove(j);
											weight_count += temp_data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
											if (weight_count >= common_horizontal_columns- over_portion) {
												break_flag = false;
											}
										} else {
											continue;
										}
										// 只补偿一个元素
										break;
									}
									// Packing ends once a compensated item has brought the half
									// within over_portion of the budget; otherwise the walk
									// continues.
									if (!break_flag){
										break;
									}
								}
							}
						} else {
							// Records which page the item was placed on.
							data.setCurrent_position(this.current_position);
							matchedDatas.add(data);
							matchedSequences.add(removed_redundant_count + i);
							// 统计显示图片的个数
							if (data.isDisplayCoverImage(horizontal_flag)) {
								image_count++;
							}
							// Example with 16 columns and over_portion 1: weights 8 then 7 reach
							// 15 ≥ 15 and end this half.
							if (weight_count >= common_horizontal_columns- over_portion || image_count >= 2) {
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after continue, so every pass moves i one step.
					i = towards_next || this.isHoldCachedFlag ? i + 1 : i - 1;
				}
			} 
			// Fresh packing only: styles go to part1Sequences if it is still empty, otherwise to
			// part2Sequences, because the two halves are packed in that order.
			if (!this.isHoldCachedFlag) {
				System.out.println(" add matched sequences: "
						+ matchedSequences.size() + " matchedData:  "
						+ matchedDatas.size());
				List<TypeSetStyleHolder> partSequences;
				if (part1Sequences.size() <= 0) {
					partSequences = part1Sequences;
				} else {
					partSequences = part2Sequences;
				}
				for (int k = 0; k < matchedSequences.size(); k++) {
					DataItem dataItem = matchedDatas.get(k);
					partSequences.add(new TypeSetStyleHolder(matchedSequences.get(k),dataItem.getHoriTypeSetStyle(),dataItem.getVerticalTypeSetStyle()));
				}
				// Appending to dynamicSequences advances the shared placement count used by
				// getView and by the next page's start index.
				this.matchedSequences.addAll(matchedSequences);
				dynamicSequences.addAll(matchedSequences);
			}
			List<List<DataItem>> layoutGroupList = generatorLayoutSequence(matchedDatas,horizontal_flag);
			if (!StringUtil.isNull(layoutGroupList) && !StringUtil.isNull(previous_datas)){
				layoutGroupList = sortDistinguishingArrays(layoutGroupList,previous_datas,horizontal_flag);
			}
			return layoutGroupList;
		}

		/**
		 * Replay path: restores each recorded item's styles onto its DataItem, because the item
		 * may have been resized since, then regroups them exactly as a fresh packing would.
		 * Sequences must still map to dataList entries.
		 */
		private List<List<DataItem>> generatorLayoutItems(List<List<DataItem>> previous_datas,List<TypeSetStyleHolder> typeSetList,boolean horizontal_flag) {
			int  weight_count = 0;
			List<DataItem> matchedDatas = new ArrayList<DataItem>();
			int start_index = 0;
			int data_size = typeSetList.size();
			Log.printf(" generatorLayoutItems.start_index: " + start_index + " isHoldCachedFlag: " + this.isHoldCachedFlag);
			for (int i = start_index;
					i < data_size; 
					i++){
				TypeSetStyleHolder typeSetSequences = typeSetList.get(i);
				DataItem data = (DataItem) dataList.get(typeSetSequences.sequences - removed_redundant_count);
				data.setHoriTypeSetStyle(typeSetSequences.horiTypeSetStyle);
				data.setVerticalTypeSetStyle(typeSetSequences.verticalTypeSetStyle);
				matchedDatas.add(data);
				weight_count += data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
			} 
			List<List<DataItem>> layoutGroupList = generatorLayoutSequence(matchedDatas,horizontal_flag);
			if (!StringUtil.isNull(layoutGroupList) && !StringUtil.isNull(previous_datas)){
				layoutGroupList = sortDistinguishingArrays(layoutGroupList,previous_datas,horizontal_flag);
			}
			return layoutGroupList;
		}
		/**
		 * Fills one half-page generator. Recorded styles are replayed when the holder is in replay
		 * mode or already has styles for this half; otherwise fresh packing runs, and horizontal
		 * style weights size the groups. Each group becomes a child weighted by its share of
		 * common_horizontal_columns, and the last group takes whatever is left so the shares add
		 * up to 1. For example, groups of 8 and 5 on 16 columns stretch the second to 8.
		 */
		List<List<DataItem>> fillInItemLayout(
				GroupLayoutGenerator root_layout_parent, List<List<DataItem>> previous_datas,List<TypeSetStyleHolder> typeSetList,boolean towards_next) throws Exception{
			List<List<DataItem>> layoutGroupList ;
			if (this.isHoldCachedFlag || !StringUtil.isNull(typeSetList)){
				layoutGroupList = generatorLayoutItems(previous_datas,typeSetList,true);
			} else {
				layoutGroupList = generatorLayoutItems(previous_datas,towards_next,true);
			}
			
			float weight_count = 0;
			int group_size = layoutGroupList.size();
			Log.printf(" typeset.count:  " + group_size + " child layout :" + horizontal_flag + " per_width: " + desc_line_spacing  
					+ " per_height: " + desc_line_spacing);
			for (int i = 0; i < group_size;  i++) {
				List<DataItem> itemList = layoutGroupList.get(i);
				GroupLayoutGenerator second_layout_parent;
				// A pair gets its own group holding two 0.5 halves with one card each, laid out in
				// the page's orientation.
				if (itemList.size() == 2) {
					DataItem data_1st = itemList.get(0);
					DataItem data_2nd = itemList.get(1);
					// The layout flag keeps later fresh packing from placing these items again.
					data_1st.setLayout_flag(true);
					data_2nd.setLayout_flag(true);
					float parent_inner_weight = data_1st.getTypeSetStyle(true).getLayoutWeight()
							+ data_2nd.getTypeSetStyle(true).getLayoutWeight();
					if (i == group_size - 1 && parent_inner_weight != common_horizontal_columns - weight_count){
						parent_inner_weight = common_horizontal_columns - weight_count;
					}
					second_layout_parent = new GroupLayoutGenerator(1 * parent_inner_weight / common_horizontal_columns,root_layout_parent);
					second_layout_parent.setHorizontal(horizontal_flag);
					GroupLayoutGenerator root_layout_1st = new GroupLayoutGenerator(0.5f,second_layout_parent);
					GroupLayoutGenerator root_layout_2nd = new GroupLayoutGenerator(0.5f,second_layout_parent);
					ContentLayoutGenerator card_layout_1st = new ContentLayoutGenerator(1, root_layout_1st, data_1st,onSingleTapClickListener);
					root_layout_1st.addChildView(card_layout_1st);
					ContentLayoutGenerator card_layout_2nd = new ContentLayoutGenerator(1, root_layout_2nd, data_2nd,onSingleTapClickListener);
					root_layout_2nd.addChildView(card_layout_2nd);
					second_layout_parent.addChildView(root_layout_1st);
					second_layout_parent.addChildView(root_layout_2nd);
					weight_count += parent_inner_weight;
				} else {
					DataItem data = itemList.get(0);
					data.setLayout_flag(true);
					float parent_inner_weight = data.getTypeSetStyle(true).getLayoutWeight();
					if (i == group_size - 1 && parent_inner_weight != common_horizontal_columns - weight_count){
						parent_inner_weight = common_horizontal_columns - weight_count;
					}
					second_layout_parent = new GroupLayoutGenerator(1 * parent_inner_weight / common_horizontal_columns,root_layout_parent);
					ContentLayoutGenerator card_layout = new ContentLayoutGenerator( 1, second_layout_parent, data,onSingleTapClickListener);
					second_layout_parent.addChildView(card_layout);
					weight_count += parent_inner_weight;
				}
				root_layout_parent.addChildView(second_layout_parent);
			}
			return layoutGroupList;
		}

		/**
		 * 判断当前数组
		 * @param layoutGroupList
		 * @param previousLayoutGroupList
		 * @return
		 */
		List<List<DataItem>> sortDistinguishingArrays(List<List<DataItem>> layoutGroupList,List<List<DataItem>> previousLayoutGroupList,boolean horizontal_flag){
			// Wherever a group has the same shape as the group at the same index in
			// previous_datas, it is swapped with the next group, wrapping to the first at the end.
			// Same shape means both are pairs, or both are singles that agree on having a cover
			// image. Example: [A,B],[C] against [X,Y],[Z] becomes [C],[A,B]. The list is changed
			// in place and returned.
			if (StringUtil.isNull(layoutGroupList) || StringUtil.isNull(previousLayoutGroupList)){
				return layoutGroupList;
			}
			int current_size = layoutGroupList.size();
			int previous_size = previousLayoutGroupList.size();
			for (int i=0;i<current_size; i++){
				if (previous_size > i 
						&& compareLayoutWeight(layoutGroupList.get(i),previousLayoutGroupList.get(i),horizontal_flag)){
					int i1 = (i+1) >= current_size ? 0 : i+1;
					List<DataItem> temps = layoutGroupList.get(i);
					layoutGroupList.set(i, layoutGroupList.get(i1));
					layoutGroupList.set(i1, temps);
				}
			}
			return layoutGroupList;
		}
		
		/**
		 * Shape test used by sortDistinguishingArrays; the weights themselves are not compared.
		 */
		private boolean compareLayoutWeight(List<DataItem> layoutList, List<DataItem> compareList,boolean horizontal_flag){
			if (layoutList == null || compareList == null){
				return false;
			} else if (layoutList.size() == 2 && layoutList.size() == compareList.size()){
				return true;
			} else if (layoutList.size() == 1 && layoutList.size() == compareList.size() 
					&& layoutList.get(0).hasCoverImage() == compareList.get(0).hasCoverImage()){
				return true;
			}
			return false;
		}
		
		/**
		 * Sums the weights of a group in the given orientation; the int accumulator truncates
		 * after each addition.
		 */
		private int calculateLayoutWeight(List<DataItem> layoutList,boolean horizontal_flag){
			int weight = 0;
			for(int i=0;i<layoutList.size() ;i++){
				weight += layoutList.get(i).getTypeSetStyle(horizontal_flag).getLayoutWeight();
			}
			return weight;
		}
		/**
		 * Sorts the items by descending weight, in place, then pairs each item with the next one
		 * when together they fit in 60% of the budget. Example on 16 columns (limit 9): weights 8,
		 * 4, 4, 3 give [8], [4, 4], [3].
		 */
		List<List<DataItem>> generatorLayoutSequence(List<DataItem> originalList,boolean horizontal_flag){
			List<List<DataItem>> layoutList = new ArrayList<List<DataItem>>();
			Collections.sort(originalList,new Comparator<DataItem>() {
				@Override
				public int compare(DataItem object1, DataItem object2) {
					// Weights are compared in tenths and truncated, so items within 0.1 of each
					// other compare as equal.
					int result = (int) ((object2.getTypeSetStyle(horizontal_flag).getLayoutWeight() 
							- object1.getTypeSetStyle(horizontal_flag).getLayoutWeight()) * 10);
					return result;
				}
			});
			int min_weight = (int) (common_horizontal_columns * 0.60f);
			int size = originalList.size();

			for (int i=0;i<size ;i++){
				List<DataItem> temp_list = new ArrayList<DataItem>();
				DataItem item = originalList.get(i);
				temp_list.add(item);
				if (i < size -1) {
					float layoutWeight = item.getTypeSetStyle(horizontal_flag).getLayoutWeight();
					if (originalList.get(i+1).getTypeSetStyle(horizontal_flag).getLayoutWeight() + layoutWeight <= min_weight){
						temp_list.add(originalList.get(i+1));
						i++;
					}
				}
				layoutList.add(temp_list);
			}
			return layoutList;
		}
		
		
		/**
		 * Shows the item's cover image in the card when the item should display one for the
		 * orientation derived from orientation_type. It decodes the local file on first use and
		 * sets display_cover_image_flag. Every path returns false, and garbage collection is
		 * requested on the way out.
		 */
		boolean displayImageView(View root_layout, DataItem data) {
			if (root_layout ==  null || data == null){
				System.gc();
				return false;
			}
			try {
				ImageView cover_image = (ImageView) root_layout.findViewById(R.id.title_image_cover);
				if (data.isDisplayCoverImage(orientation_type == Configuration.ORIENTATION_PORTRAIT) && cover_image != null) {
					this.display_cover_image_flag = true;
					cover_image.setVisibility(View.VISIBLE);
					cover_image.getLayoutParams();
					// Decoded only when no bitmap is held and a local path exists.
					if (data.getThumbs_bitmap() == null && !StringUtil.isNull(data.getCover_image_local_path())){ 
							data.setThumbs_bitmap(BitmapFactory.decodeFile(data.getCover_image_local_path()));
					}
					if (data.getThumbs_bitmap() != null) {
						cover_image.setImageBitmap(data.getThumbs_bitmap());
						View loadingLayout = root_layout.findViewById(R.id.title_image_cover_progress_layout);
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}
					
						Log.printf("displayImageView: " + data.getTitle() + " View.width: "
								+ cover_image.getMeasuredWidth() + " View.height: "
								+ cover_image.getMeasuredHeight() + " bitmap.width: "
								+ data.getThumbs_bitmap().getWidth() + " bitmap.height: " 
								+ data.getThumbs_bitmap().getHeight());
						return false;
					} else {
						Log.printf("displayImageView: " + data.getTitle() + " View.width: "
								+ cover_image.getWidth() + " View.height: "
								+ cover_image.getHeight());
						View loadingLayout = root_layout.findViewById(R.id.title_image_cover_progress); 
						if (loadingLayout != null) {
							loadingLayout.setVisibility(View.GONE);
						}
					}
				} 
			} catch (OutOfMemoryError e){
				return false;
			}catch (Exception e){
				e.printStackTrace();
				return false;
			} finally {
				System.gc();
			}
			return false;
		}

	}

	/**
	 * Refreshes the card for dataItem on the page at child_position, matching by unique id;
	 * nothing happens if that page or card was never built.
	 */
	public void updateReadStatus(DataItem dataItem,int child_position){
		if (viewHolderCache != null){
			TypeSetViewHolder typeSetViewHolder = viewHolderCache.get(child_position);
			if (typeSetViewHolder != null && typeSetViewHolder.iLayoutGenerator != null){
				ContentLayoutGenerator contentLayoutGenerator = typeSetViewHolder.findLayoutGenerator(typeSetViewHolder.iLayoutGenerator, dataItem);
				if (contentLayoutGenerator != null){
					contentLayoutGenerator.setDataItem(dataItem);
					contentLayoutGenerator.fillContent(_context, dataItem, null);
				} 
			} 
		}
	}
	
	
	/**
	 * 可见部分调用Image Schedule Loader
	 * @param position
	 */
	public void scheduleImageLoader(int position){
		// Errors while scheduling are printed, not thrown, and an unbuilt position is ignored.
		try {
			long t1 = System.currentTimeMillis();
			if (viewHolderCache != null){
				TypeSetViewHolder viewHolder = viewHolderCache.get(position);
				if (viewHolder != null){
					viewHolder.scheduleImageLoader();
				} 
			} 
			System.out.println(" scheduleImageLoader.position : " + position + " cast : " + (System.currentTimeMillis() - t1));
		} catch (Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Last dataList index emptied while clearing behind or ahead of the selected page.
	 */
	private int left_clear_index = 0;
	private int right_clear_index = 0;
	/**
	 * 释放无用对象,点位填补
	 * @param towards
	 * @param gallery_selected_position
	 */
	private int cleanRedundantData(boolean towards,int gallery_selected_position){
		// Frees memory by replacing items on distant pages with EmptyDataItem placeholders that
		// keep the unique id, so dataList keeps its size and indices. Going forward, it walks the
		// pages before gallery_selected_position - 1. Going backward, it walks the pages after it,
		// down from page_size - 1. Each holder key is offset by cursor_index, and the return value
		// is how many sequences the processed pages held.
		long t1 = System.currentTimeMillis();
		int redundant_count = 0;
		try {
			if (towards){
				for (int i= 0 ;i<gallery_selected_position - 1;i++){
					TypeSetViewHolder viewHolder = viewHolderCache.get(cursor_index +i);
					// Pages already cleaned, or without sequences, are skipped.
					if (viewHolder != null && !viewHolder.cleanRedundantFlag && !StringUtil.isNull(viewHolder.matchedSequences)){
						int size = viewHolder.matchedSequences.size();
						for (int j =0; j<size ;j++){
							Integer position = viewHolder.matchedSequences.get(j);
							if (position - removed_redundant_count < 0 || position - removed_redundant_count >= dataList.size()){
								continue;
							}
							left_clear_index = position - removed_redundant_count ;
							DataItem dataItem = (DataItem) dataList.get(left_clear_index);
							// An entry that is already empty ends this page's loop, and the rest
							// of the page is treated as done too.
							if (!(dataItem instanceof EmptyDataItem)){
								dataList.set(left_clear_index, new EmptyDataItem(dataItem.getUnique_id()));
								viewHolder.release();
							} else {
								break;
							}
						}
						// The page counts as cleaned, and its full sequence count is added, even
						// if the loop ended early.
						viewHolder.cleanRedundantFlag = true;
						redundant_count +=size;
						// Replacing entries does not shrink dataList, so for lists of up to 100
						// entries only one page is cleaned per call.
						if (dataList.size() <= TypeSetAdapter.MAX_DATA_SIZE){
							break;
						}
					} 
				}
			} else {
				for (int i= page_size -1 ;i>gallery_selected_position;i--){
					TypeSetViewHolder viewHolder = viewHolderCache.get(cursor_index + i);
					if (viewHolder != null && !viewHolder.cleanRedundantFlag && !StringUtil.isNull(viewHolder.matchedSequences)){
						int size = viewHolder.matchedSequences.size();
						for (int j =0; j<size ;j++){
							Integer position = viewHolder.matchedSequences.get(j);
							if (position - removed_redundant_count < 0 || position - removed_redundant_count >= dataList.size()){
								continue;
							}
							right_clear_index = position -removed_redundant_count ;
							DataItem dataItem = (DataItem) dataList.get(right_clear_index);
							if (!(dataItem instanceof EmptyDataItem)){
								dataList.set(right_clear_index, new EmptyDataItem(dataItem.getUnique_id()));
								viewHolder.release();
							} else {
								break;
							}
						}
						viewHolder.cleanRedundantFlag = true;
						redundant_count +=size;
						if (dataList.size() <= MAX_DATA_SIZE){
							break;
						}
					} 
				}
			}
			// Reopens page_size estimation in getView.
			calculateActualSize = false;
		} catch (Exception e){
			e.printStackTrace();
		} finally {
            System.gc();
        }
		Log.printf("cleanRedundantData().redundant_count: "
				 + redundant_count 
				+ " removed_redundant_count: " + removed_redundant_count 
				+ " dynamic_current_cursor: " + dynamic_current_cursor
				+ " cast: " + (System.currentTimeMillis() - t1));
		return redundant_count;
	}
	
	@SuppressWarnings("unused")
	public void recycleCoverBitmap(int position) {
		// Recycles the cover bitmaps of one built page; unbuilt positions are ignored.
		long t1 = System.currentTimeMillis();
		if (viewHolderCache != null){
			TypeSetViewHolder viewHolder = viewHolderCache.get(position);
			if (viewHolder != null){
				viewHolder.recycleCoverBitmap();
			} 
		} 
		Log.printf(" scheduleImageLoader cast : " + (System.currentTimeMillis() - t1));
	}
	
	/**
	 * 回收位置范围内的 Bitmap
	 * @param start_idx
	 * @param end_idx
	 */
	@SuppressWarnings("unused")
	public void recycleCoverBitmap(int start_idx,int end_idx) {
		// Covers positions from start_idx up to, but not including, end_idx.
		long t1 = System.currentTimeMillis();
		if (viewHolderCache != null){
			for (int i=start_idx; i<end_idx;i++) {
				TypeSetViewHolder viewHolder = viewHolderCache.get(i);
				if (viewHolder != null){
					if (viewHolder.iLayoutGenerator != null){
						viewHolder.recycleCoverBitmap();
					}
				} 
			}
		} 
		Log.printf(" scheduleImageLoader cast : " + (System.currentTimeMillis() - t1));
	}

	public void recycleViewHolderCache() {
		// Releases every page from 0 to getCount(), then drops the cache and the data list.
		// getView reads dataList afterwards, so this must be the last call on the adapter.
		try {
			recycleViewHolderCache(0, this.getCount());
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			// Cleared in finally, so the references go even if a release fails.
			viewHolderCache = null;
            dataList = null;
            System.gc();
        }
	}
	
	@SuppressWarnings("unused")
	public void recycleViewHolderCache(int start_position, int end_position) {
		// Releases pages in [start_position, end_position) but keeps them cached, so a later
		// getView regenerates their views from the kept trees.
		try {
			if (viewHolderCache != null) {
				for (int i = start_position; i < end_position; i++) {
					TypeSetViewHolder viewHolder = viewHolderCache.get(i);
					if (viewHolder != null) {
						viewHolder.release();
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Used by the loading layout's buttons; does nothing without a listener.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onSingleTapClickListener != null){
				onSingleTapClickListener.onSingleTapClick(v);
			}
		}
	};
	
	
	/**
	 * Appends new items, reopens page estimation and recomputes page_size with the same rounding
	 * as calculateCount; registered observers are not notified by this method.
	 */
	public synchronized void notifyDataSetChanged(List<DataItem> appendList){
		System.out.println("notifyDataSetChanged");
		this.dataList.addAll(appendList);
		this.calculateActualSize = false;
		this.page_size = Math.round(dataList.size() / (estimate_count_per_page * 1.0f) + 0.4f);
	}

	/**
	 * Stores the new size only. The grid derived in _initAdapter is not recomputed, while
	 * generateLayout reads the new width and height to pick the orientation.
	 */
	public void setLayoutParams(ViewGroup.LayoutParams baseParams){
		this.baseParams = baseParams;
		System.out.println("baseParams: " + baseParams.width + " height: " + baseParams.height);
	}
	
	/**
	 * Sets every color weight back to 1.
	 */
	private void resetColors(){
		if (!StringUtil.isNull(this.color_weights)){
			for (int i=0;i<this.color_weights.length;i++){
				this.color_weights[i] = 1;
			}
		}
	}
	
	/**
	 * Sets to 0 the weight of each color that is the same String instance as an entry of
	 * ref_colors, because == compares references.
	 */
	private void resetColors(Object[] ref_colors){
		if (!StringUtil.isNull(ref_colors)){
			for (int i=0;i<ref_colors.length;i++){
				for (int j=0;j<this.colors.length;j++){
					if (ref_colors[i] == this.colors[j]){
						this.color_weights[j] = 0;
					}
				}
			}
		}
	}
	
	
	/**
	 * 根据URL规则,抽取其中的图片大小信息
	 * @param cover_image_url 图片名
	 * @return 包含 width 与height的数组, 未找到返回null
	 */
	private static int[] getImageSize(String cover_image_url) {
		// Reads a WIDTHxHEIGHT segment from an image name. The part after the last dot is dropped,
		// and the rest is split on underscores and scanned from the end for a segment longer than
		// two characters that splits on 'x' into two parts with a numeric height. Example:
		// photo_640x480.jpg gives [640, 480]. A non-numeric width stays 0, and null comes back
		// when no segment matches or there is no underscore.
		if (StringUtil.isNull(cover_image_url)){
			return null;
		}
		int[] image_size = new int[2];
		String filename = cover_image_url.lastIndexOf(".") > 0 ? cover_image_url
				.substring(0, cover_image_url.lastIndexOf(".")) : cover_image_url;
		String[] result = filename.split("_");
		if (result.length >= 2) {
			for (int i = result.length - 1; i >= 0; i--) {
				if (result[i] != null && result[i].length() > 2) {
					String[] size = result[i].split("x");
					if (size.length == 2){
						if (size[0] != null && size[0].matches("\\d+")) {
							image_size[0] = Integer.parseInt(size[0]);
						}
						if (size[1] != null && size[1].matches("\\d+")) {
							image_size[1] = Integer.parseInt(size[1]);
							System.out.println("width: " + image_size[0] + " height: " + image_size[1]);
							return image_size;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Card layout resources chosen by calculateLayoutWeight and stored in each TypeSetStyle.
	 */
	final int dynamic_item_normal = R.layout.dynamic_item_normal;
	
	final int dynamic_item_full_image = R.layout.dynamic_item_full_image;
	
	final int dynamic_item_full_image_half_text = R.layout.dynamic_item_full_image_half_text;
	
	final int dynamic_item_hori_image_texts = R.layout.dynamic_item_hori_image_text;
	
	final int dynamic_item_hori_text_image = R.layout.dynamic_item_hori_text_image;
	
	final int dynamic_item_vert_image_text = R.layout.dynamic_item_vert_image_text;
	
	final int dynamic_item_vert_text_image = R.layout.dynamic_item_vert_text_image;
	
}
