/*
 * Lays out a paged feed of data items for an Android list or gallery view. Each adapter position
 * is one page, split into two equal halves, and each half is filled with items whose text and
 * cover-image sizes have been turned into weights measured in text rows. getView creates or reuses
 * one TypeSetViewHolder per position. The holder's generateLayout picks items greedily from the
 * shared data list, works out each item's horizontal and vertical TypeSetStyle, groups the items
 * into rows of one or two, and builds a tree of GroupLayoutGenerator and ContentLayoutGenerator
 * objects that produces the views. Chosen sequence numbers are stored both in the holder and in
 * the shared dynamicSequences list, whose size sets where the next page's search starts, so the
 * order in which pages are requested decides their content. Saved styles let a released page be
 * rebuilt the same way, and further methods start, stop and recycle cover image loading page by
 * page.
 */
package com.velririx.android.typeset.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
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
 * The adapter keeps one TypeSetViewHolder per page position and never evicts single entries;
 * memory is handed back through release, recycleCoverBitmap and recycleViewHolderCache, which are
 * public for the hosting view to call.
 */
public class NDNetTypeSetAdapter extends BaseAdapter {

	public final static int horizontal_margin = 0;
	public final static int vertical_margin = 60;
	static final float text_line_mult = 1.2f;
	static final int status_bar_height = 48;
	/**
	 * These font sizes are static, so each constructor call overwrites them for every adapter
	 * instance in the process; the literals here only hold until the first constructor runs.
	 */
	static float dynamic_defaul_title_font_size = 26;
	static float dynamic_bigger_title_font_size = 34;
	static float dynamic_defaul_desc_font_size = 20;
	static float dynamic_publishtime_font_size = 16;

	/**
	 * Page size in pixels: _initAdapter derives the row grid from it once, and generateLayout
	 * reads the orientation from it on every call.
	 */
	private ViewGroup.LayoutParams baseParams;
	public final static int MAX_DATA_SIZE = 100;
	/**
	 * Expected items per page; the page count is the data size divided by this, rounded up, so 10
	 * items give 3 pages.
	 */
	public int estimate_count_per_page = 4;
	/**
	 * Integer.MAX_VALUE marks the page count as not yet computed; getCount and getActualCount
	 * compute it lazily on first use, and both notifyDataSetChanged methods recompute it.
	 */
	private int page_size = Integer.MAX_VALUE;
	private int base_item_padding = 10;
	private float hori_vertical_percent = 1;

	private Context _context;

	private List dataList;

	private LayoutInflater layoutInflater;
	/**
	 * Keyed by page position. getView creates an entry the first time a position is shown and
	 * reuses it later, which is what lets a page come back with the same items.
	 */
	private Map<Integer, TypeSetViewHolder> viewHolderCache = new HashMap<Integer, TypeSetViewHolder>();
	/**
	 * Shared with the caller: every newly generated page appends its chosen sequence numbers here,
	 * and this list's size minus 15 is where the next forward search starts.
	 */
	private List<Integer> dynamicSequences;
	/**
	 * Number of text rows one column holds (the short screen side divided by the description line
	 * height, made even); every layout weight is measured in these rows.
	 */
	private int common_horizontal_columns;
	private float desc_vertical_spacing;
	public float desc_line_spacing;
	private int common_vertical_lines;
	private int vertical_columns_space;
	/**
	 * Tolerance in rows, read from resources: a page half counts as full once its weight is within
	 * this many rows of common_horizontal_columns, and it may go over by the same amount.
	 */
	private int over_portion = 1;
	private Drawable leftDrawable;
	/**
	 * Subtracted from every stored sequence number to get a dataList index; no method here changes
	 * it, so sequence numbers equal dataList indexes.
	 */
	private int removed_redundant_count = 0;
	/**
	 * Moves by one less than the item count of each page generated, up when scrolling forward and
	 * down when going back; only log output reads it.
	 */
	private int dynamic_current_cursor = 0;
	private int cursor_index = 0;

	/**
	 * Starts at -1 so the first getView call, for any position from 0 up, is treated as moving
	 * forward.
	 */
	private int previous_position = -1;
	/**
	 * Highest position getView has been asked for; the zero check only lets the first call set it.
	 */
	private int max_position = 0;
	private boolean calculateActualSize = false;
	private Object sysObject = new Object();
	private int left_clear_index = 0;
	private int right_clear_index = 0;
	/**
	 * Static and filled from resources in _initAdapter, so it is shared by all adapter instances;
	 * color_weights holds one weight per entry.
	 */
	public static String[] colors;

	private int hori_width;
	private int hori_height;
	private int padding_etc_percent = 2;
	private final int publishline_etc_percent = 1;
	private float hori_desc_per_size;
	private float hori_title_per_size;
	final int dynamic_item_normal = R.layout.dynamic_item_normal;
	final int dynamic_item_full_image = R.layout.dynamic_item_full_image;
	final int dynamic_item_full_image_half_text = R.layout.dynamic_item_full_image_half_text;
	final int dynamic_item_hori_image_texts = R.layout.dynamic_item_hori_image_text;
	final int dynamic_item_hori_text_image = R.layout.dynamic_item_hori_text_image;
	final int dynamic_item_vert_image_text = R.layout.dynamic_item_vert_image_text;
	final int dynamic_item_vert_text_image = R.layout.dynamic_item_vert_text_image;
	private final int content_item_padding = 20;
	private Integer[] color_weights;

	private SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener;

	/**
	 * The dimension reads must come before _initAdapter, which derives the row grid from the
	 * description font size. The width and height of baseParams are used as the page's pixel size.
	 */
	public NDNetTypeSetAdapter(Context _context, List<DataItem> dataList, List<Integer> dynamicSequences,
			SingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener, ViewGroup.LayoutParams baseParams) {
		this._context = _context;
		dynamic_defaul_title_font_size = _context.getResources().getDimension(R.dimen.dynamic_title_font_size);
		dynamic_bigger_title_font_size = _context.getResources().getDimension(R.dimen.dynamic_title_bigger_font_size);
		dynamic_defaul_desc_font_size = _context.getResources().getDimension(R.dimen.dynamic_desc_font_size);
		dynamic_publishtime_font_size = _context.getResources().getDimension(R.dimen.dynamic_publishtime_font_size);
		over_portion = _context.getResources().getInteger(R.integer.dynamic_over_portion);
		this.dataList = dataList;
		this.dynamicSequences = dynamicSequences;
		this.onSingleTapClickListener = onSingleTapClickListener;
		this.baseParams = baseParams;
		_initAdapter();
	}

	void _initAdapter() {
		layoutInflater = LayoutInflater.from(_context);

		// The longer side is always taken as the width and the shorter as the height, so the row
		// grid is the same whether the screen starts in portrait or landscape.
		hori_width = Math.max(this.baseParams.width, this.baseParams.height);
		hori_height = Math.min(this.baseParams.width, this.baseParams.height);
		// Height of one description row: font size times 1.25 times 1.2, so a 20 px font gives 30
		// px per row.
		desc_line_spacing = dynamic_defaul_desc_font_size * 1.25f * text_line_mult;
		// The row count must come out at least 2. A value of 0, or 1 made even to 0, makes the
		// integer divisions below throw ArithmeticException. For example, 700 / 30 = 23.3 floors
		// to 23 and is then made even as 22.
		common_horizontal_columns = (int) ((hori_height) / (desc_line_spacing));
		// 向下取整，确保能容纳下
		if (common_horizontal_columns % 2 == 1) {
			// An even row count makes common_percent, half of it, a whole number. For example, 720
			// / 30 = 24 rows.
			common_horizontal_columns = common_horizontal_columns - 1;
		}

		// The division is done on ints before conversion, so with a 1280 px width and 24 rows this
		// is 1260 / 24 = 52, not 52.5.
		desc_vertical_spacing = (hori_width - base_item_padding * 2) / (common_horizontal_columns);
		// Title characters that fit on one line of a half-width column: half the width, minus the
		// outer padding and two content paddings, divided by the font size plus 10 percent. With
		// 1280 px and a 26 px title, 590 / 28.6 is about 20.6.
		hori_title_per_size = ((hori_width / 2) - base_item_padding - content_item_padding * 2)
				/ (dynamic_defaul_title_font_size * 1.1f);
		hori_desc_per_size = ((hori_width / 2) - base_item_padding - content_item_padding * 2)
				/ (dynamic_defaul_desc_font_size * 1.1f);

		vertical_columns_space = (hori_width - base_item_padding * 2) / (common_horizontal_columns);
		// Rows taken by the two content paddings, rounded with a 0.3 bias: 40 / 30 = 1.33, plus
		// 0.3 rounds to 2.
		padding_etc_percent = Math
				.round(((float) content_item_padding * 2) / (desc_line_spacing) + 0.3f);
		Log.printf(" baseParams.hori_width: " + hori_width + " baseParams.hori_height: " + hori_height
				+ " line_spacing:" + desc_line_spacing + " common_horizontal_columns: " + common_horizontal_columns
				+ " common_horizontal_per_size: " + hori_desc_per_size + " hori_title_per_size: " + hori_title_per_size);

		// Every color starts with weight 1; resetColors can later zero some of them.
		colors = _context.getResources().getStringArray(R.array.item_colors);
		if (colors != null) {
			color_weights = new Integer[colors.length];
			for (int i = 0; i < color_weights.length; i++) {
				color_weights[i] = 1;
			}
		}
	}

	public int getMaxPosition() {
		return max_position;
	}

	/**
	 * The direction is set by comparing with the last requested position, and an equal position
	 * counts as forward. convertView is ignored: the returned view is the holder's FrameLayout, or
	 * null when dataList is null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent1) {

		View convertView1 = null;
		long cast = System.currentTimeMillis();
		boolean towards_next = false;
		if (previous_position <= position) {
			towards_next = true;
		}
		// recycleViewHolderCache sets the cache to null, so it is rebuilt here when a page is
		// requested afterward.
		if (viewHolderCache == null) {
			viewHolderCache = new HashMap();
		}
		TypeSetViewHolder viewHolder = viewHolderCache.get(position);
		if (dataList != null) {
			int data_size = dataList.size();
			// When StringUtil.isNull accepts the list, a loading layout is returned instead of a
			// generated page.
			if (StringUtil.isNull(dataList)) {
				convertView1 = layoutInflater.inflate(R.layout.dynamic_typeset_loading, null);
				System.out.println("TypeSetAdapter.getView: " + position + " previous_position: " + previous_position
						+ " towards_next: " + towards_next + " init_index: " + dynamic_current_cursor
						+ " dynamicSequences.size(): " + dynamicSequences.size() + " data_size: " + data_size
						+ " cast: " + (System.currentTimeMillis() - cast));
			} else {
				// A new holder is stored before its layout is generated, so a later call for the
				// same position reuses it together with its saved item selection.
				if (viewHolder == null) {
					viewHolder = new TypeSetViewHolder(position);
					TypeSetViewHolder pre_viewHolder = null;
					if (towards_next) {
						pre_viewHolder = viewHolderCache.get(position - 1);
					} else {
						pre_viewHolder = viewHolderCache.get(position + 1);
					}
					viewHolderCache.put(position, viewHolder);
				}
				System.out.println("TypeSetAdapter.getViewx: " + position + " root_view: " + viewHolder.root_view);
				// Generation reads and appends to dynamicSequences, so the order in which
				// positions are requested changes which items each new page gets.
				convertView1 = viewHolder.generateLayout(position, towards_next);
				if (towards_next) {
					dynamic_current_cursor += (viewHolder.matchedSequences.size() - 1);
				} else {
					dynamic_current_cursor -= (viewHolder.matchedSequences.size() - 1);
				}
				System.out.println("TypeSetAdapter.getView,position: " + position + " previous_position: "
						+ previous_position + " towards_next: " + towards_next + " init_index: "
						+ dynamic_current_cursor + " data_size: " + data_size + " dynamicSequences.size(): "
						+ dynamicSequences.size() + " matchedSequences: " + viewHolder.matchedSequences.size()
						+ " cast: " + (System.currentTimeMillis() - cast));
			}
			// Updated even when the loading layout was returned, so the next call's direction is
			// measured from this position.
			previous_position = position;
			if (this.max_position == 0 || this.max_position < position) {
				this.max_position = position;
			}
		}

		return convertView1;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell pages apart.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (this.viewHolderCache != null && viewHolderCache.containsKey(position)) {
			obj = viewHolderCache.get(position);
		}

		return obj;
	}

	/**
	 * Snapshot of one placed item: its sequence number plus the horizontal and vertical styles it
	 * had when its page was first generated. The replaying generatorLayoutItems copies these
	 * styles back onto the data item, so a page keeps its layout even after the item is re-weighed
	 * for another page.
	 */
	class TypeSetStyleHolder {
		int sequences;

		TypeSetStyle horiTypeSetStyle;
		TypeSetStyle verticalTypeSetStyle;
		long unique_id;

		public TypeSetStyleHolder(long unique_id, int sequences) {
			this.unique_id = unique_id;
			this.sequences = sequences;
		}

		public TypeSetStyleHolder(int sequences, TypeSetStyle horiTypeSetStyle, TypeSetStyle verticalTypeSetStyle) {
			this.sequences = sequences;
			this.horiTypeSetStyle = horiTypeSetStyle;
			this.verticalTypeSetStyle = verticalTypeSetStyle;
		}
	}

	/**
	 * Holds one page: the generator tree that builds its views, the sequence numbers of its items,
	 * and the saved styles for each half. part1Sequences belongs to the first half and
	 * part2Sequences to the second, filled in that order by generatorLayoutItems.
	 */
	public class TypeSetViewHolder {
		/**
		 * Recomputed from baseParams on every generateLayout call.
		 */
		boolean horizontal_flag = true;;// 横屏或者竖屏模式
		private GroupLayoutGenerator iLayoutGenerator;
		// 异步加载封面图
		private boolean display_cover_image_flag = false;
		// 每次调用生成器截取的总序列号,包括（dataList中的序列号和equence中的一起）对应的都是未移除冗余时序列号
		private List<Integer> matchedSequences = new ArrayList<Integer>();
		// 第一组匹配到的typeset
		private List<TypeSetStyleHolder> part1Sequences = new ArrayList<TypeSetStyleHolder>();
		private List<TypeSetStyleHolder> part2Sequences = new ArrayList<TypeSetStyleHolder>();
		/**
		 * The FrameLayout returned to getView; release drops it and generateLayout makes a new
		 * one.
		 */
		ViewGroup root_view;
		/**
		 * displayImageView treats the value 1 as horizontal.
		 */
		int orientation_type;
		/**
		 * Set by release once the page has items; after that, generatorLayoutItems and
		 * fillInItemLayout rebuild from the saved sequences instead of picking new items.
		 */
		private boolean isHoldCachedFlag = false;
		/**
		 * Set by cleanRedundantData so that a page's items are swapped for placeholders at most
		 * once.
		 */
		private boolean cleanRedundantFlag = false;
		private int current_position;
		/**
		 * Description length limits passed to interceptDisplayDesc: 150 characters when the item
		 * has a cover image, 250 when it has none.
		 */
		final int no_image_max_length = 250;
		final int image_max_length = 150;
		/**
		 * Maximum number of times one page half may drop its last pick and retry with a smaller
		 * item.
		 */
		final int max_recycle_count = 5;

		public TypeSetViewHolder(int position) {
			this.current_position = position;
		}

		/**
		 * Linear search of this page's items for the one whose cover URL equals url; url must not
		 * be null, since equals is called on it. Sequence numbers that fall outside dataList after
		 * subtracting removed_redundant_count are skipped, and null is returned when nothing
		 * matches.
		 */
		private DataItem getDataItemByURl(String url) {
			int size = matchedSequences.size();
			for (int i = 0; i < size; i++) {
				Integer position = matchedSequences.get(i);
				if (position != null && (position - removed_redundant_count) >= 0
						&& (position - removed_redundant_count) < dataList.size()) {
					final DataItem data = (DataItem) dataList.get(position - removed_redundant_count);
					if (url.equals(data.getCover_image_url())) {
						return data;
					}
				}
			}
			return null;
		}

		// 中断异步线程
		public void interruptScheduler() {
			// Passing false makes the walk call interruptImageLoader on every content generator in
			// the tree.
			try {
				if (this.iLayoutGenerator != null) {
					scheduleImageLoader(this.iLayoutGenerator, false);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// 启动异步加载封面图
		public void scheduleImageLoader() throws Exception {
			Log.printf("scheduleImageLoader:  display_cover_image_flag: " + display_cover_image_flag + " data: ");
			scheduleImageLoader(this.iLayoutGenerator, true);

		}

		/**
		 * Walks the generator tree depth first. With schedule_interrupt true, content generators
		 * whose cover is not loaded yet start loading and those already loaded get
		 * interruptImageLoader; with false, every content generator is interrupted. Nested groups
		 * are visited recursively.
		 */
		private void scheduleImageLoader(GroupLayoutGenerator iLayoutGenerator, boolean schedule_interrupt)
				throws Exception {
			if (iLayoutGenerator == null || StringUtil.isNull(iLayoutGenerator.getChildViewGenerators())) {
				return;
			}
			List<ILayoutGenerator> iLayoutGenerators = iLayoutGenerator.getChildViewGenerators();
			int size = iLayoutGenerator.getChildViewGenerators().size();
			for (int i = 0; i < size; i++) {
				ILayoutGenerator iLayout = iLayoutGenerators.get(i);
				if (iLayout instanceof ContentLayoutGenerator) {
					if (schedule_interrupt
							&& !((ContentLayoutGenerator) iLayout).isCoverImageLoaded()) {
						((ContentLayoutGenerator) iLayout).scheduleImageLoader();
					} else {
						((ContentLayoutGenerator) iLayout).interruptImageLoader();
					}
				} else if (iLayout instanceof GroupLayoutGenerator
						&& ((GroupLayoutGenerator) iLayout).getChildViewGenerators() != null) {
					scheduleImageLoader((GroupLayoutGenerator) iLayout, schedule_interrupt);
				}
			}

		}

		/**
		 * Frees the views but keeps iLayoutGenerator and the saved sequences, so the next
		 * generateLayout builds a fresh FrameLayout from the same generator tree. The finally
		 * block clears root_view even if the earlier steps throw.
		 */
		public void release() {
			try {
				if (this.root_view != null) {
					this.root_view.removeAllViews();
				}
				if (iLayoutGenerator != null) {
					iLayoutGenerator.releaseViewCache();
				}
				// From here on the page replays its stored items instead of searching dataList
				// again.
				if (!StringUtil.isNull(matchedSequences)) {
					isHoldCachedFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.root_view = null;
				display_cover_image_flag = false;
			}
		}

		public void recycleCoverBitmap() {
			if (iLayoutGenerator != null) {
				recycleCoverBitmap(iLayoutGenerator);
			}
		}

		/**
		 * Goes depth first over the tree, calling recycleCoverBitmap on each content generator and
		 * skipping groups that have no child list. display_cover_image_flag is cleared afterward
		 * even when the tree was null.
		 */
		public void recycleCoverBitmap(GroupLayoutGenerator iLayoutGenerator) {
			long t1 = System.currentTimeMillis();
			if (iLayoutGenerator != null && iLayoutGenerator.getChildViewGenerators() != null) {
				int size = iLayoutGenerator.getChildViewGenerators().size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						ILayoutGenerator iLayout = iLayoutGenerator.getChildViewGenerators()
								.get(i);
						if (iLayout != null) {
							if (iLayout instanceof GroupLayoutGenerator
									&& ((GroupLayoutGenerator) iLayout).getChildViewGenerators() != null) {
								recycleCoverBitmap((GroupLayoutGenerator) iLayout);
							} else if (iLayout instanceof ContentLayoutGenerator) {
								((ContentLayoutGenerator) iLayout).recycleCoverBitmap();
							}
						}
					}
				}
			}
			Log.printf("recycleCoverBitmap: " + display_cover_image_flag + " data: cast: "
					+ (System.currentTimeMillis() - t1));

			this.display_cover_image_flag = false;
		}

		/**
		 * Only bitmaps smaller than the view are scaled: the method returns early when the bitmap,
		 * enlarged by 20 percent, exceeds the view in either direction. A 100 x 80 bitmap in a 200
		 * x 150 view gives 120 and 96, both within bounds, so it is scaled. A view with both sizes
		 * 0 skips scaling.
		 */
		private void scaleCoverBitmap(final ImageView cover_image, DataItem data) {
			Bitmap bitmap = null;
			try {
				Log.printf("begin to scaleCoverBitmap: " + data.getTitle());
				bitmap = data.getThumbs_bitmap();
				int bitmap_w = bitmap.getWidth();
				int bitmap_h = bitmap.getHeight();
				int availableWidth = cover_image.getWidth();
				int availableHeight = cover_image.getHeight();

				Log.printf("scaleCoverBitmap bitmap_w:" + bitmap_w + " bitmap_h: " + bitmap_h + " availableWidth: "
						+ availableWidth + " availableHeight: " + availableHeight);

				if (availableWidth > 0 || availableHeight > 0) {
					if (bitmap_h * 1.2f > availableHeight || bitmap_w * 1.2f > availableWidth) {
						return;
					}
					Log.printf("scheduleTitleImageLoader bitmap_w: " + bitmap_w + " bitmap_h: " + bitmap_h
							+ " availableWidth: " + availableWidth + " availableHeight: " + availableHeight);
					BimapUtils.scaleToMinFit(bitmap, availableWidth, availableHeight, Bitmap.Config.RGB_565);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				System.gc();
			}
		}

		// 生成view
		View generateLayout(int position, boolean towards_next) {
			long l1 = System.currentTimeMillis();
			boolean generator_empty_flag = false;
			// Orientation follows baseParams on each call, so after setLayoutParams swaps width
			// and height, the root generator of the same page is given the other orientation.
			if (baseParams.width > baseParams.height) {
				horizontal_flag = true;
			} else {
				horizontal_flag = false;
			}
			if (root_view == null) {
				root_view = new FrameLayout(_context);
			}
			int size = 0;
			// Only the first call on a holder builds the tree; later calls, including those after
			// release, reuse it and only generate views again.
			if (iLayoutGenerator == null) {
				generator_empty_flag = true;
				iLayoutGenerator = new GroupLayoutGenerator(1, null);
				// 添加居中样式
				iLayoutGenerator.setGravity(Gravity.CENTER);
			}
			Log.printf("horizontal_flag:  " + horizontal_flag + " position: " + position);
			iLayoutGenerator.setHorizontal(horizontal_flag);
			if (generator_empty_flag) {
				// Two halves of equal weight. The first half's groups are passed to the second
				// call as previous_datas, so sortDistinguishingArrays can reorder the second half
				// where it would repeat the first half's pattern.
				GroupLayoutGenerator generator1 = new GroupLayoutGenerator(0.5f, iLayoutGenerator);
				GroupLayoutGenerator generator2 = new GroupLayoutGenerator(0.5f, iLayoutGenerator);
				iLayoutGenerator.addChildView(generator1);
				iLayoutGenerator.addChildView(generator2);

				// An exception in either half is only printed, so a page can end up with a half
				// that has no children.
				try {
					List<List<DataItem>> layout_items = null;
					layout_items = fillInItemLayout(generator1, layout_items, part1Sequences, towards_next);
					size += calculateSize(layout_items);
					layout_items = fillInItemLayout(generator2, layout_items, part2Sequences, towards_next);
					size += calculateSize(layout_items);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			long l2 = System.currentTimeMillis();
			View view_ = iLayoutGenerator.generateView(_context, baseParams);
			// The view is attached only when it has no parent; a view still attached elsewhere is
			// not added again.
			if (view_ != null && view_.getParent() == null) {
				root_view.addView(view_);
			}
			Log.printf("iLayoutGenerator.generateView : " + this + " cast: " + (System.currentTimeMillis() - l1)
					+ " cast2: " + (System.currentTimeMillis() - l2));
			return root_view;
		}

		/**
		 * Counts data items across all groups, so two groups of two and one group of one give 5.
		 */
		private int calculateSize(List<List<DataItem>> layout_items) {
			int count = 0;
			if (layout_items != null) {
				for (int i = 0, size = layout_items.size(); i < size; i++) {
					if (layout_items.get(i) instanceof DataItem) {
						count += 1;
					} else {
						List<DataItem> layout_item = layout_items.get(i);
						count += layout_items.get(i).size();
					}
				}
			}
			return count;
		}

		/**
		 * Strips HTML tags from the description and keeps at most max_length characters as the
		 * display text; a null or empty result is stored as it is.
		 */
		void interceptDisplayDesc(DataItem data, int max_length) {
			String desc = HTMLUtils.wipeOffHTMLTag(data.getDescription());
			if (!StringUtil.isNull(desc) && desc.length() > max_length) {
				data.setDisplay_desc(desc.substring(0, max_length));
			} else {
				data.setDisplay_desc(desc);
			}

		}

		// 估算描述文字长度
		public int getDescLength(String desc_partial, float font_size) {
			// The number, char and space counts from JudgeElement each weigh half a unit (integer
			// division), other characters weigh one, and each line break adds half the font size.
			// The result is at least font_size: 10 chars and 4 others give 5 + 4 = 9, which a 20
			// px font raises to 20.
			if (desc_partial == null) {
				return 0;
			} else {
				JudgeElement judgeElement = new JudgeElement(desc_partial);

				int length = (judgeElement.getNumberCount() + judgeElement.getCharCount()
						+ judgeElement.getSpaceCount()) / 2 + judgeElement.getOtherCount();

				if (judgeElement.getBreaklineCount() > 0) {
					length += ((judgeElement.getBreaklineCount() * (font_size)) / 2);
				}
				return (int) (length >= font_size ? length : font_size);
			}
		}

		/**
		 * Estimates width in full-width character units: printable ASCII and half-width forms
		 * U+FF61 to U+FF9F count 0.61 each, everything else counts 1. The result is at least
		 * font_size, which callers pass as hori_desc_per_size, so anything shorter than one line
		 * counts as a full line: "Hello world" gives 6.71, raised to 26.8 and truncated to 26.
		 * Empty text also returns the truncated font_size.
		 */
		int calculateLength(String desc_partial, float font_size) {

			float length = 0;
			if (!StringUtil.isNull(desc_partial)) {
				char[] chars = desc_partial.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					if ((chars[i]) >= 0xFF61 && (chars[i]) <= 0xFF9F) {

						length += 0.61f;

					} else if ((chars[i]) >= ' ' && (chars[i]) <= '~') {

						length += 0.61f;

					} else {

						length++;
					}
				}

				return Math.round((int) (length >= font_size ? length : font_size));
			} else {
				return (int) font_size;
			}
		}

		/**
		 * Weights are in text rows: one column holds common_horizontal_columns rows, and
		 * common_percent and min_percent are half and a quarter of that. max_weight 0 means no
		 * limit. Otherwise it caps which branches may be taken.
		 */
		DataItem calculateLayoutWeight(DataItem data, float max_weight) {
			System.out.println(" begin to calculateLayoutWeight:  " + data.getTitle() + " data.coverimage: "
					+ data.getCover_image_local_path());

			// Truncation comes first so the lengths below measure the display text, not the full
			// description.
			interceptDisplayDesc(data, data.hasCoverImage() ? image_max_length : no_image_max_length);

			int hori_title_length = 0;
			if (!StringUtil.isNull(data.getTitle())) {
				// The title gets the description line capacity as its one-line floor but is
				// divided by the smaller title capacity below, so even a short title weighs more
				// than one row before padding is added.
				hori_title_length = calculateLength(data.getTitle(), hori_desc_per_size);
			}
			int hori_desc_length = 0;
			if (!StringUtil.isNull(data.getDisplay_desc())) {
				hori_desc_length = calculateLength(data.getDisplay_desc(), hori_desc_per_size);
			}

			// calculate title_weight
			float hori_title_percent = hori_title_length <= 0 ? 0
					: Math.round((float) hori_title_length / hori_title_per_size * 1.5f + 0.4f)
							+ padding_etc_percent;
			// Both title weights are round(length / hori_title_per_size * 1.5 + 0.4) +
			// padding_etc_percent. Take a 30-character title, per size 20.6 and padding 2: 2.18 +
			// 0.4 rounds to 3, plus 2 gives 5. A short title is floored by calculateLength to
			// about one line, which gives about 4.
			float vertical_title_percent = hori_title_length <= 0 ? 0
					: Math.round((float) hori_title_length / hori_title_per_size * 1.5f + 0.4f)
							+ padding_etc_percent;

			// Desc weight is length / hori_desc_per_size, rounded. Items without a title add
			// padding_etc_percent + 1 rows, so 100 characters at 26.8 per line give 4 rows with a
			// title and 7 without.
			float hori_desc_percent = hori_desc_length <= 0 ? 0
					: Math.round((float) hori_desc_length / hori_desc_per_size + 0
							+ (hori_title_length <= 0 ? padding_etc_percent + 1 : 0));
			// hori_vertical_percent is 1 and no method changes it, so the vertical description
			// weight equals the horizontal one.
			float vertical_desc_percent = hori_desc_length <= 0 ? 0
					: Math.round(((float) hori_desc_length / hori_desc_per_size + 0
							+ (hori_title_length <= 0 ? padding_etc_percent + 1 : 0)) / hori_vertical_percent);

			if (data.getTitle().indexOf("派出所被指") >= 0) {
				System.err.println(data.getTitle());
			}
			// With 24 rows, min_percent is 6 and common_percent is 12.
			float min_percent = ((float) common_horizontal_columns) / 4.0f;
			float common_percent = ((float) common_horizontal_columns) / 2.0f;
			System.out.println("calculateLayoutWeight.getCover_image_url: " + data.getCover_image_url()
					+ " data.hasCoverImage(): " + data.hasCoverImage());
			if (data.hasCoverImage()) {
				// Default cover size, used when neither the URL nor the item gives one: a quarter
				// of the long side by half the short side. On 1280 x 720 that is 320 x 360, ratio
				// 0.89, so it counts as portrait.
				int hori_width1 = Math.max(hori_width, hori_height);
				int hori_height1 = Math.min(hori_width, hori_height);
				int bitmap_w = hori_width1 / 4;
				int bitmap_h = hori_height1 / 2;
				// A size parsed from the URL overwrites any stored size; a parsed width of 0 (not
				// numeric) fails the positive check below, and the defaults are kept.
				int[] size = getImageSize(data.getCover_image_url());

				if (size != null && size.length == 2) {
					data.setBitmap_width(size[0]);
					data.setBitmap_height(size[1]);
				}

				if (data.getBitmap_width() > 0 && data.getBitmap_height() > 0) {
					bitmap_w = data.getBitmap_width();
					bitmap_h = data.getBitmap_height();
				}
				float bitmap_ratio = (float) bitmap_w / (float) bitmap_h;

				TypeSetStyle horiTypeSetStyle = new TypeSetStyle();
				horiTypeSetStyle.setDisplay_desc_flag(!data.isEmptyDesc());
				float image_percent = 0;
				// Wide cover at least as wide as the long screen side: the image takes every row
				// the text leaves. With 24 rows, title 5 and description 3, the image gets 16
				// rows; the 8 text rows fit within a third of the column (8), so the larger title
				// font and the half-text layout are used.
				if (bitmap_w >= hori_width1 && bitmap_ratio >= 1
						&& biggerThan(max_weight, common_horizontal_columns)) {
					image_percent = common_horizontal_columns - hori_title_percent - hori_desc_percent;
					if (hori_desc_percent + hori_title_percent <= common_horizontal_columns / 3.0f) {

						horiTypeSetStyle.setTitle_font_size(dynamic_bigger_title_font_size);
						horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image_half_text);

					} else {
						horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);
					}
				} else if (bitmap_h >= hori_height1 / 1.5f && bitmap_ratio < 1
						&& biggerThan(max_weight, common_horizontal_columns)) {

					// Portrait cover at least two thirds of the short side: the image takes 62
					// percent of the column (14.88 of 24 rows) and the description gets what the
					// title leaves. Explicit cover and title weights are set only when title plus
					// description fit in half the column.
					image_percent = 0.62f * common_horizontal_columns;
					hori_desc_percent = common_horizontal_columns - image_percent - hori_title_percent;
					horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);

					if (hori_desc_percent + hori_title_percent <= common_horizontal_columns / 2.0f) {
						horiTypeSetStyle.setCover_image_weight((int) image_percent);
						horiTypeSetStyle.setTitle_weight((int) (hori_desc_percent + hori_title_percent));
					}
				} else if ((bitmap_w >= hori_width1 / 2.0f || hori_desc_percent < common_percent / 4.0f)
						&& bitmap_ratio >= 1 && biggerThan(max_weight, common_percent)) {
					// Landscape cover at least half the long side, or a short description: the
					// item shrinks to half a column, split evenly between image and title, and the
					// description is hidden; 24 rows give 6 and 6.
					hori_desc_percent = 0;
					image_percent = common_percent / 2.0f;
					hori_title_percent = common_percent - image_percent;

					horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					horiTypeSetStyle.setDisplay_desc_flag(false);

				} else if (biggerThan(max_weight, common_percent)) {
					// Any other cover within a half-column budget: the image takes a quarter
					// column, and the description, or the title when there is no description,
					// fills the rest of the half column.
					image_percent = common_percent / 2.0f;
					if (hori_desc_percent > 0) {
						hori_desc_percent = common_percent - hori_title_percent - image_percent;

					} else {
						hori_title_percent = common_percent - image_percent;

					}
					if (horiTypeSetStyle.isDisplay_desc_flag()) {
						horiTypeSetStyle.setLayout_res_id(dynamic_item_hori_image_texts);
					} else {
						horiTypeSetStyle.setLayout_res_id(dynamic_item_normal);
					}
				} else {
					// Budget below half a column: the smallest form, a quarter column split
					// evenly, 3 and 3 rows for 24.
					image_percent = min_percent / 2.0f;
					hori_title_percent = min_percent - image_percent;

					horiTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					horiTypeSetStyle.setDisplay_desc_flag(false);

				}
				horiTypeSetStyle.setTitle_layout_weight(hori_title_percent);
				horiTypeSetStyle.setDesc_layout_weight(hori_desc_percent);
				horiTypeSetStyle.setImage_layout_weight(image_percent);
				data.setHoriTypeSetStyle(horiTypeSetStyle);
				Log.printf("Horizontal layout_weight" + " image_percent:" + image_percent + " hori_percent: "
						+ hori_desc_percent + " hori_title_percent: " + hori_title_percent + " hori_width: " + bitmap_w
						+ " hori_height: " + bitmap_h + " data: " + data.getTitle());

				// The vertical style is chosen separately with its own thresholds. Its first two
				// branches size the image from the full column, although their budget check is
				// against half a column; the remaining branches use half or a quarter column, like
				// the horizontal ones.
				TypeSetStyle vertTypeSetStyle = new TypeSetStyle();
				vertTypeSetStyle.setDisplay_desc_flag(!data.isEmptyDesc());
				if (bitmap_h >= hori_height1 && bitmap_ratio < 1 && biggerThan(max_weight, common_percent)) {
					image_percent = common_horizontal_columns - vertical_title_percent - vertical_desc_percent;
					// A title of at most 2 rows gets the half-text layout; a longer title gets the
					// larger font and the full-image layout.
					if (vertical_title_percent <= 2) {
						vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image_half_text);
					} else {
						vertTypeSetStyle.setTitle_font_size(dynamic_bigger_title_font_size);
						vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					}
					// When title and description take a third of the column or more, the
					// description is hidden, but its weight stays in the style.
					if (vertical_title_percent + vertical_desc_percent >= common_horizontal_columns / 3.0f) {
						vertTypeSetStyle.setDisplay_desc_flag(false);
					}
				} else if (bitmap_h >= hori_height1 / 1.5f && bitmap_ratio > 1
						&& biggerThan(max_weight, common_percent)) {

					image_percent = common_horizontal_columns - vertical_title_percent - vertical_desc_percent;
					// Explicit cover and title weights are set only when the text is under a third
					// of the column.
					if (vertical_desc_percent + vertical_title_percent < common_horizontal_columns / 3.0f) {
						vertTypeSetStyle.setCover_image_weight(Math.round(image_percent));
						vertTypeSetStyle.setTitle_weight((int) (vertical_desc_percent + vertical_title_percent));
					}

					vertTypeSetStyle.setLayout_res_id(dynamic_item_vert_image_text);
				} else if ((bitmap_h >= hori_height1 / 3.0f || vertical_desc_percent < common_percent / 4.0f)
						&& bitmap_ratio <= 1 && biggerThan(max_weight, common_percent)) {

					vertical_desc_percent = 0;
					image_percent = common_percent / 2.0f;
					vertical_title_percent = common_percent - image_percent;

					vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);

					vertTypeSetStyle.setDisplay_desc_flag(false);
				} else if (biggerThan(max_weight, common_percent)) {
					image_percent = common_percent / 2.0f;

					if (vertical_desc_percent > 0) {
						vertical_desc_percent = common_percent - vertical_title_percent - image_percent;
					} else {
						vertical_title_percent = common_percent - image_percent;
					}
					vertTypeSetStyle.setLayout_res_id(dynamic_item_vert_image_text);

				} else {
					image_percent = min_percent / 2.0f;
					vertical_title_percent = min_percent - image_percent;

					vertTypeSetStyle.setLayout_res_id(dynamic_item_full_image);
					vertTypeSetStyle.setDisplay_desc_flag(false);

				}

				vertTypeSetStyle.setTitle_layout_weight(vertical_title_percent);
				vertTypeSetStyle.setDesc_layout_weight(vertical_desc_percent);
				vertTypeSetStyle.setImage_layout_weight(image_percent);
				data.setVerticalTypeSetStyle(vertTypeSetStyle);

				Log.printf("Vertical layout_weight" + " image_percent:" + image_percent + " vertical_percent: "
						+ vertical_desc_percent + " vertical_title_percent: " + vertical_title_percent + " hori_width: "
						+ bitmap_w + " hori_height: " + bitmap_h + "  data: " + data.getTitle());
			} else {

				// Without a cover, text heavier than a third of a column becomes half a column and
				// lighter text a quarter. The description takes up the difference, or the title
				// takes the whole budget when there is no description. With 24 rows, title 5 and
				// description 4 give 9 > 8, so the description becomes 12 - 5 = 7.
				if (hori_desc_percent + hori_title_percent > common_horizontal_columns / 3.0f
						&& biggerThan(max_weight, common_percent)) {
					if (hori_desc_percent > 0) {
						hori_desc_percent = common_percent - hori_title_percent;
					} else {
						hori_title_percent = common_percent;
					}
				} else {
					if (hori_desc_percent > 0) {
						hori_desc_percent = min_percent - hori_title_percent;
					} else {
						hori_title_percent = min_percent;
					}
				}
				TypeSetStyle horiTypeSetStyle = new TypeSetStyle(hori_title_percent, hori_desc_percent);
				horiTypeSetStyle.setLayout_res_id(dynamic_item_normal);
				data.setHoriTypeSetStyle(horiTypeSetStyle);

				if (vertical_desc_percent + vertical_title_percent > common_horizontal_columns / 3.0f
						&& biggerThan(max_weight, common_percent)) {
					if (vertical_desc_percent > 0) {
						vertical_desc_percent = common_percent - vertical_title_percent;
					} else {
						vertical_title_percent = common_percent;
					}
				} else {
					if (vertical_desc_percent > 0) {
						vertical_desc_percent = min_percent - vertical_title_percent;
					} else {
						vertical_title_percent = min_percent;
					}
				}

				TypeSetStyle verticalTypeSetStyle = new TypeSetStyle(vertical_title_percent, vertical_desc_percent);
				verticalTypeSetStyle.setLayout_res_id(dynamic_item_normal);
				data.setVerticalTypeSetStyle(verticalTypeSetStyle);
				Log.printf("NoImage layout_weight," + ".hori_desc_percent: " + hori_desc_percent
						+ " hori_title_percent: " + (hori_title_percent) + " vertical_desc_percent: "
						+ vertical_desc_percent + " vertical_title_percent: " + vertical_title_percent
						+ "  data: " + data.getTitle());
			}
			return data;
		}

		/**
		 * A max_weight of 0 means no budget. Otherwise the budget is truncated first, so 11.9 free
		 * rows do not allow a 12-row half column, and the caller falls through to the
		 * quarter-column branch.
		 */
		private boolean biggerThan(float max_weight, float weight) {
			return max_weight == 0 || ((int) max_weight) >= weight;
		}

		/**
		 * Picks items for one page half by walking dataList from a start index and adding each
		 * item's weight until the half is full. It skips items already placed, may drop its last
		 * pick to try smaller ones, and may re-weigh a refused item to fit the free rows. New
		 * picks are saved in the holder and in dynamicSequences, then grouped into rows and
		 * reordered against the previous half.
		 */
		List<List<DataItem>> generatorLayoutItems(List<List<DataItem>> previous_datas, boolean towards_next,
				boolean horizontal_flag) {
			float weight_count = 0;
			int image_count = 0;
			int recycle_count = 0;
			// With saved picks the loop runs over this page's own sequence list; otherwise it runs
			// over the whole data list.
			int data_size = isHoldCachedFlag ? matchedSequences.size() : dataList.size();
			List<DataItem> matchedDatas = new ArrayList<DataItem>();
			// These locals shadow the holder fields of the same names: this.matchedSequences is
			// the saved list, and the bare name holds this call's picks.
			List<Integer> matchedSequences = new ArrayList<Integer>();
			List<DataItem> mismatchDatas = new ArrayList<DataItem>();
			List<Integer> mismatchSequences = new ArrayList<Integer>();
			boolean recycle_end_flag = false;
			// A new search starts 15 entries before the count of sequences handed out so far when
			// moving forward (15 after when moving back), clamped to the list. With 40 handed out
			// and 100 items, a forward search starts at index 25. Replays start at 0.
			int start_index = isHoldCachedFlag ? 0 : (towards_next ? (dynamicSequences.size() - 15)
					: dynamicSequences.size() + 15);
			if (start_index < 0) {
				start_index = 0;
			} else if (start_index >= data_size) {
				start_index = data_size - 1;
			}
			Log.printf(" generatorLayoutItems.start_index: " + start_index + " isHoldCachedFlag: " + isHoldCachedFlag);
			// Replays always step forward, even when moving back, so for them the loop condition
			// is just i >= 0; the inner check below ends the loop at data_size.
			for (int i = start_index; (towards_next ? i < data_size : i >= 0); i = (towards_next || isHoldCachedFlag ? i + 1
					: i - 1)) {
				DataItem data = null;
				// Reaching the last index in the search direction allows an image item to be
				// shrunk into the leftover space during compensation.
				if (towards_next && i == (data_size - 1)) {
					recycle_end_flag = true;
				} else if (!towards_next && i == 0) {
					recycle_end_flag = true;
				}
				if (towards_next || isHoldCachedFlag ? i < data_size : i >= 0) {
					if (isHoldCachedFlag) {
						data = (DataItem) dataList.get(this.matchedSequences.get(i) - removed_redundant_count);
					} else {
						data = (DataItem) dataList.get(i);
					}
					try {
						// A new search skips items that fillInItemLayout has already marked; a
						// replay takes every saved item.
						if (isHoldCachedFlag || !data.isLayout_flag()) {

							if (data.getTitle().indexOf("近两日晴天有雾") >= 0) {
								System.out.println(data.getTitle());
							}
							// Each item is weighed once with no budget; later shrinking calls
							// overwrite its stored styles.
							if (!data.isCalculateLayoutWeight()) {
								data = calculateLayoutWeight(data, 0);
							}
							float item_weight = data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
							weight_count += item_weight;
							// An item is refused when the half would go past its rows plus
							// over_portion. It is also refused when, as the first pick, it would
							// fill the half on its own (within over_portion) while the first half
							// holds fewer than 2 groups. With 24 rows and over_portion 1, a first
							// item weighing 23.5 is refused after a first half of one group, so
							// the page does not get two single-item halves.
							if ((weight_count > (common_horizontal_columns + over_portion))
									|| (weight_count >= (common_horizontal_columns - over_portion)
											&& weight_count <= (common_horizontal_columns + over_portion)
											&& matchedDatas.size() < 1 && previous_datas != null
											&& previous_datas.size() < 2)) {
								weight_count -= item_weight;
								// 判断是否可以往小的移动
								if (matchedDatas.size() > 1 && matchedDatas.size() <= 3
										&& weight_count >= Math.round((float) common_horizontal_columns * 0.8f)) {
									// The retry happens only while some pick shows no cover image;
									// image_count counts picks that do.
									if (recycle_count < max_recycle_count && image_count < matchedDatas.size()) {

										final DataItem temp_data = matchedDatas.get(matchedDatas.size() - 1);
										// 设置最后一个数据为不匹配，将移除单个元素，重新获取更小的
										if (temp_data.isDisplayCoverImage(horizontal_flag)) {
											image_count--;
										}
										weight_count -= temp_data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
										mismatchSequences.add(matchedSequences.get(matchedDatas.size() - 1));
										matchedSequences.remove(matchedDatas.size() - 1);
										// 移除最后一个匹配元素
										matchedDatas.remove(temp_data);

										mismatchDatas.add(temp_data);
										// 重新遍历
										recycle_count++;
										continue;
									}
									// 达到回收上限,结束匹配
									break;
								} else {
									// Otherwise the overflowing item is kept as a mismatch,
									// together with its sequence number.
									mismatchSequences.add(removed_redundant_count + i);
									mismatchDatas.add(data);

									// Compensation runs when fewer than 3 items fit and either at
									// least 2 were refused or the data ran out with any refused.
									// Each pass re-weighs at most one refused item, using the free
									// rows as its budget, so calculateLayoutWeight picks a smaller
									// form for it.
									if (matchedDatas.size() < 3 && (mismatchDatas.size() >= 2
											|| (i == data_size - 1 && mismatchDatas.size() > 0))) {
										boolean break_flag = true;

										float left_weight = common_horizontal_columns - weight_count;

										// 只补偿第一个符合条件的数据
										for (int j = 0, missSize = mismatchDatas.size(); j < missSize; j++) {

											DataItem temp_data = mismatchDatas.get(j);

											// An image item qualifies only as the last refused
											// item, at the end of the data, with the half at most
											// half full; it is then sized to the remaining rows.
											if (recycle_end_flag && j == missSize - 1 && temp_data.hasCoverImage()
													&& weight_count <= common_horizontal_columns / 2) {
												// 根据剩下的未使用的weight计算
												Log.printf("不够补偿.no_image_weight:  " + " data: " + temp_data.getTitle());
												calculateLayoutWeight(temp_data, left_weight);
												matchedDatas.add(temp_data);
												matchedSequences.add(mismatchSequences.get(j));
												mismatchDatas.remove(temp_data);
												mismatchSequences.remove(j);
												weight_count += temp_data.getTypeSetStyle(horizontal_flag)
														.getLayoutWeight();
												if (weight_count >= common_horizontal_columns - over_portion) {
													break_flag = false;
												}

											} else if ((!temp_data.hasCoverImage()) && left_weight
													- temp_data.getTypeSetStyle(horizontal_flag).getTitle_layout_weight() > 0
													&& !StringUtil.isNull(temp_data.getDisplay_desc())) {
												// A text-only item qualifies when it has a
												// description and its title weight is below the free
												// rows.
												Log.printf("不够补偿.left_weight: " + left_weight + "  data: "
														+ temp_data.getTitle());
												// 根据当前weight判断，从而加入判断计算
												calculateLayoutWeight(temp_data, left_weight);
												matchedDatas.add(temp_data);
												matchedSequences.add(mismatchSequences.get(j));
												mismatchDatas.remove(temp_data);
												mismatchSequences.remove(j);
												weight_count += temp_data.getTypeSetStyle(horizontal_flag)
														.getLayoutWeight();
												if (weight_count >= common_horizontal_columns - over_portion) {
													break_flag = false;
												}
											} else {
												continue;
											}
											break;
										}
										// The search ends once compensation brings the half to its
										// target; otherwise it continues at the next index.
										if (!break_flag) {
											break;
										}
									}
								}
								continue;
							}
							// An accepted item records the page position and its sequence number,
							// which is its dataList index plus removed_redundant_count.
							data.setCurrent_position(current_position);
							matchedDatas.add(data);
							matchedSequences.add(removed_redundant_count + i);
							if (data.isDisplayCoverImage(horizontal_flag)) {
								image_count++;
							}

							// The search stops once the half is within over_portion of full or two
							// picks show cover images.
							if (!(weight_count >= common_horizontal_columns - over_portion) && image_count < 2) {
								continue;
							}
							break;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					break;
				}

			}
			// 使用缓存时不再添加序列号
			if (!isHoldCachedFlag) {

				System.out.println(" add matched sequences: " + matchedSequences.size() + " matchedData:  "
						+ matchedDatas.size());
				// The list is chosen by whether part1Sequences is still empty, so if the first
				// search picked nothing, the second also lands in part1Sequences. Each holder
				// keeps the item's styles as chosen now.
				List<TypeSetStyleHolder> partSequences = part1Sequences.size() <= 0 ? part1Sequences : part2Sequences;
				for (int k = 0; k < matchedSequences.size(); k++) {
					DataItem dataItem = matchedDatas.get(k);
					partSequences.add(new TypeSetStyleHolder(matchedSequences.get(k), dataItem.getHoriTypeSetStyle(),
							dataItem.getVerticalTypeSetStyle()));
				}
				this.matchedSequences.addAll(matchedSequences);
				// The shared list grows by every pick, which moves the start index of the next
				// search.
				dynamicSequences.addAll(matchedSequences);
			}

			List<List<DataItem>> layoutGroupList = generatorLayoutSequence(matchedDatas, horizontal_flag);
			if (!StringUtil.isNull(layoutGroupList) && !StringUtil.isNull(previous_datas)) {
				layoutGroupList = sortDistinguishingArrays(layoutGroupList, previous_datas, horizontal_flag);
			}
			return layoutGroupList;
		}

		/**
		 * Replay: takes each saved item, copies back the styles it had when first placed, then
		 * groups and reorders the items as a new search does. The saved sequence numbers must
		 * still point inside dataList.
		 */
		private List<List<DataItem>> generatorLayoutItems(List<List<DataItem>> previous_datas,
				List<TypeSetStyleHolder> typeSetList, boolean horizontal_flag) {
			float weight_count = 0;
			int data_size = typeSetList.size();
			Log.printf(" generatorLayoutItems.start_index: " + 0 + " isHoldCachedFlag: " + isHoldCachedFlag);
			List<DataItem> matchedDatas = new ArrayList<DataItem>();
			for (int i = 0, size = data_size; i < size; i++) {

				TypeSetStyleHolder typeSetSequences = typeSetList.get(i);

				DataItem data = (DataItem) dataList.get(typeSetSequences.sequences - removed_redundant_count);
				data.setHoriTypeSetStyle(typeSetSequences.horiTypeSetStyle);
				data.setVerticalTypeSetStyle(typeSetSequences.verticalTypeSetStyle);
				float weight = data.getTypeSetStyle(horizontal_flag).getLayoutWeight();
				matchedDatas.add(data);
				weight_count += weight;
			}
			List<List<DataItem>> layoutGroupList = generatorLayoutSequence(matchedDatas, horizontal_flag);
			if (!StringUtil.isNull(layoutGroupList) && !StringUtil.isNull(previous_datas)) {
				layoutGroupList = sortDistinguishingArrays(layoutGroupList, previous_datas, horizontal_flag);
			}
			return layoutGroupList;
		}

		/**
		 * Runs a new search when the page has no saved picks for this half, or replays the saved
		 * ones, then turns each group into a child generator of rootLayoutGenerator. Weights
		 * always come from the horizontal style, even on a portrait page.
		 */
		List<List<DataItem>> fillInItemLayout(GroupLayoutGenerator rootLayoutGenerator,
				List<List<DataItem>> previous_datas, List<TypeSetStyleHolder> typeSetList, boolean towards_next)
				throws Exception {
			List<List<DataItem>> layoutList = null;
			if (!isHoldCachedFlag && StringUtil.isNull(typeSetList)) {
				layoutList = generatorLayoutItems(previous_datas, towards_next, true);
			} else {
				layoutList = generatorLayoutItems(previous_datas, typeSetList, true);
			}
			float count_calculated_weight = 0;
			GroupLayoutGenerator innerLayoutGenerator;
			GroupLayoutGenerator innerLayoutGenerator1;

			int group_size = layoutList.size();
			Log.printf(
					" typeset.count:  " + group_size + " child layout :" + horizontal_flag + " per_width: " + desc_line_spacing + " per_height: "
							+ desc_line_spacing);

			for (int i = 0; i < group_size; i++) {

				List<DataItem> list = layoutList.get(i);
				// add new inner layout
				if (list.size() == 2) {
					DataItem data = list.get(0);
					DataItem data1 = list.get(1);
					// 设置 layout_flag 为true,标记为已排版
					data.setLayout_flag(true);
					data1.setLayout_flag(true);

					float inner_group_weight = data.getTypeSetStyle(true).getLayoutWeight()
							+ data1.getTypeSetStyle(true).getLayoutWeight();
					// The last group takes whatever rows are left, so the group weights add up to
					// the whole column: groups of 10 and 12 in 24 rows become the fractions 10/24
					// and 14/24.
					if (i == group_size - 1 && inner_group_weight != (common_horizontal_columns
							- count_calculated_weight)) {
						inner_group_weight = (common_horizontal_columns - count_calculated_weight);
					}
					innerLayoutGenerator = new GroupLayoutGenerator(1f * inner_group_weight
							/ common_horizontal_columns, rootLayoutGenerator);
					innerLayoutGenerator.setHorizontal(horizontal_flag);

					// A pair is split into two halves of equal weight, one item each, whatever the
					// items' own weights.
					innerLayoutGenerator1 = new GroupLayoutGenerator(0.5f, innerLayoutGenerator);
					GroupLayoutGenerator innerLayoutGenerator2 = new GroupLayoutGenerator(0.5f,
							innerLayoutGenerator);

					ContentLayoutGenerator dataLayoutGenerator1 = new ContentLayoutGenerator(1f, innerLayoutGenerator1,
							data, onSingleTapClickListener);

					innerLayoutGenerator1.addChildView(dataLayoutGenerator1);

					ContentLayoutGenerator dataLayoutGenerator2 = new ContentLayoutGenerator(1f, innerLayoutGenerator2,
							data1, onSingleTapClickListener);

					innerLayoutGenerator2.addChildView(dataLayoutGenerator2);

					innerLayoutGenerator.addChildView(innerLayoutGenerator1);
					innerLayoutGenerator.addChildView(innerLayoutGenerator2);
					count_calculated_weight += inner_group_weight;
				} else {
					DataItem data = list.get(0);
					data.setLayout_flag(true);
					// A single item that comes last follows the same rule and takes the remaining
					// rows.
					float data_weight = data.getTypeSetStyle(true).getLayoutWeight();

					if (i == group_size - 1 && data_weight != (common_horizontal_columns - count_calculated_weight)) {
						data_weight = (common_horizontal_columns - count_calculated_weight);
					}

					innerLayoutGenerator = new GroupLayoutGenerator((float) 1.0 * data_weight
							/ (float) common_horizontal_columns, rootLayoutGenerator);

					ContentLayoutGenerator dataLayoutGenerator1 = new ContentLayoutGenerator(1, innerLayoutGenerator,
							data, onSingleTapClickListener);
					innerLayoutGenerator.addChildView(dataLayoutGenerator1);
					count_calculated_weight += data_weight;
				}

				rootLayoutGenerator.addChildView(innerLayoutGenerator);
			}
			return layoutList;
		}

		/**
		 * Walks the groups that have a counterpart at the same index in the previous half. When
		 * compareLayoutWeight finds the same shape, the group is swapped with the next one, or
		 * with the first when it is last. The list is changed in place and returned. A half of
		 * [pair, single] against [pair, single] becomes [single, pair] at index 0, and index 1
		 * (pair against single) then stays.
		 */
		List<List<DataItem>> sortDistinguishingArrays(List<List<DataItem>> source,
				List<List<DataItem>> recycle_list_array, boolean horizontal) {
			if (StringUtil.isNull(source) || StringUtil.isNull(recycle_list_array)) {
				return source;

			}
			int current_size = source.size();
			int previous_size = recycle_list_array.size();

			for (int i = 0; i < current_size; i++) {
				if (previous_size > i) {
					boolean sort = compareLayoutWeight(source.get(i), recycle_list_array.get(i), horizontal);
					if (sort) {
						// 进行对象之间交换
						int index = i + 1 >= current_size ? 0 : i + 1;
						final List<DataItem> temps = source.get(i);
						source.set(i, source.get(index));
						source.set(index, temps);
					}
				}
			}
			return source;
		}

		// 两个数组比较，如何对象一样，则进行排序交换，
		private boolean compareLayoutWeight(List<DataItem> source, List<DataItem> source1, boolean horizontal) {
			// Same shape means both are pairs, or both are single items that both have, or both
			// lack, a cover image. The horizontal flag is not read.
			if (source == null || source1 == null) {
				return false;
			}

			if (source.size() == 2 && source.size() == source1.size()) {
				return true;
			} else if (source.size() == 1 && source.size() == source1.size()) {

				if (source.get(0).hasCoverImage() == source1.get(0).hasCoverImage()) {
					return true;
				}

			}

			return false;
		}

		/**
		 * Adds up the chosen style's weights. The compound assignment truncates the running total
		 * to int after each addition, so 2.5 + 2.5 gives 4.
		 */
		private int calculateLayoutWeight(List<DataItem> source, boolean horizontal) {
			int totalWidth = 0;
			for (int i = 0; i < source.size(); i++) {
				totalWidth += source.get(i).getTypeSetStyle(horizontal).getLayoutWeight();
			}
			return totalWidth;
		}

		/**
		 * Sorts the picks heaviest first, in place, then walks them and pairs each item with the
		 * next when their weights together are at most 60 percent of the column. With 24 rows the
		 * limit is 14, so weights 12, 6, 6, 4 give the groups [12], [6, 6], [4].
		 */
		List<List<DataItem>> generatorLayoutSequence(List<DataItem> originalList, boolean horizontal) {
			List<List<DataItem>> layoutList = new ArrayList<List<DataItem>>();

			Collections.sort(originalList, new Comparator<DataItem>() {
				public int compare(DataItem object1, DataItem object2) {
					// The difference times 10 is cast to int, so weights closer than 0.1 compare
					// as equal and keep their order, since Collections.sort is stable.
					int result = (int) ((object2.getTypeSetStyle(horizontal).getLayoutWeight()
							- object1.getTypeSetStyle(horizontal).getLayoutWeight()) * 10);
					return result;
				}
			});
			int min_weight = (int) ((float) common_horizontal_columns * 0.6f);
			for (int i = 0, size = originalList.size(); i < size; i++) {

				float totalWidth = 0;
				List<DataItem> temp_list = new ArrayList<DataItem>();

				DataItem item = originalList.get(i);
				temp_list.add(item);
				totalWidth = item.getTypeSetStyle(horizontal).getLayoutWeight();
				if (i < (size - 1)) {

					if ((totalWidth + originalList.get(i + 1).getTypeSetStyle(horizontal).getLayoutWeight()) <= min_weight) {
						temp_list.add(originalList.get(i + 1));
						i++;
					}

				}
				layoutList.add(temp_list);

			}
			return layoutList;
		}

		/**
		 * Shows an item's cover image in its inflated item view. The local file is decoded into
		 * the item's thumbs bitmap on first use, and the progress layout is hidden. Every path
		 * returns false, and an OutOfMemoryError during decoding is swallowed.
		 */
		boolean displayImageView(View root_layout, DataItem temp_data) {
			if (root_layout == null || temp_data == null) {
				System.gc();
				return false;
			}
			try {
				ImageView cover_image = (ImageView) root_layout.findViewById(R.id.title_image_cover);
				if (temp_data.isDisplayCoverImage(this.orientation_type == 1) && cover_image != null) {
					this.display_cover_image_flag = true;
					cover_image.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = cover_image.getLayoutParams();
					// The bitmap is kept on the data item, so later calls reuse it until it is
					// recycled.
					if (temp_data.getThumbs_bitmap() == null
							&& !StringUtil.isNull(temp_data.getCover_image_local_path())) {
						temp_data.setThumbs_bitmap(BitmapFactory.decodeFile(temp_data.getCover_image_local_path()));
					}
					if (temp_data.getThumbs_bitmap() != null) {

						cover_image.setImageBitmap(temp_data.getThumbs_bitmap());
						// 隐藏该view
						View title_image_cover_progress_layout = root_layout
								.findViewById(R.id.title_image_cover_progress_layout);
						if (title_image_cover_progress_layout != null) {
							title_image_cover_progress_layout.setVisibility(View.GONE);
						}

						Log.printf("displayImageView: " + temp_data.getTitle()
								+ " View.width: "
								+ cover_image.getMeasuredWidth() + " View.height: "
								+ cover_image.getMeasuredHeight() + " bitmap.width: "
								+ temp_data.getThumbs_bitmap().getWidth() + " bitmap.height: "
								+ temp_data.getThumbs_bitmap().getHeight());
						return false;
					} else {
						Log.printf("displayImageView: " + temp_data.getTitle() + " View.width: "
								+ cover_image.getWidth() + " View.height: " + cover_image.getHeight());

						// Without a bitmap, the view with id title_image_cover_progress is hidden,
						// not the progress layout that the bitmap case hides.
						View title_image_cover_progress_layout = root_layout
								.findViewById(R.id.title_image_cover_progress);
						if (title_image_cover_progress_layout != null) {
							title_image_cover_progress_layout.setVisibility(View.GONE);
						}

						return false;
					}
				}
			} catch (OutOfMemoryError ex) {

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return false;
		}

	}

	// 计算页数：数据量除以每页预估数量，向上取整
	private int calculateCount() {
		// Rounds up, so 10 items at 4 per page give 3 pages; dataList must not be null here.
		return (int) FloatMath.ceil(dataList.size() * 1.0f / (float) estimate_count_per_page);
	}

	/**
	 * Zero while the list is null or empty; otherwise the lazily computed page count plus
	 * cursor_index.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (dataList != null && dataList.size() != 0) {
			if (page_size == Integer.MAX_VALUE) {
				page_size = calculateCount();
			}
			System.out.println("TypeSetAdapter.getCount: " + (dataList != null ? dataList.size() : null)
					+ " estimate_count_per_page: " + estimate_count_per_page + " count: " + page_size
					+ " cursor_index: " + cursor_index);
			count = (page_size + cursor_index);
		}
		return count;
	}

	/**
	 * The same page count without cursor_index; unlike getCount, it reads dataList without a null
	 * check.
	 */
	public int getActualCount() {
		if (page_size == Integer.MAX_VALUE) {
			page_size = calculateCount();
		}
		System.out.println("TypeSetAdapter.getActualCount: " + dataList.size() + " estimate_count_per_page: "
				+ estimate_count_per_page + " count: " + page_size + " cursor_index: " + cursor_index);
		return page_size;
	}

	/**
	 * Reads width and height from the image name. The extension is dropped and the rest split on
	 * underscores; scanning from the end, the first part longer than two characters that splits on
	 * x into exactly two pieces supplies the size, so "pic_640x480.jpg" gives [640, 480]. A
	 * non-numeric width leaves 0, a non-numeric height moves on to earlier parts, and no match or
	 * no underscore returns null.
	 */
	private static final int[] getImageSize(String cover_image_url) {
		int size[] = null;
		if (!StringUtil.isNull(cover_image_url)) {
			size = new int[2];
			String lastPos = cover_image_url.lastIndexOf(".") > 0
					? cover_image_url.substring(0, cover_image_url.lastIndexOf(".")) : cover_image_url;
			String[] parts = lastPos.split("_");
			// 至少包含一个下划线
			if (parts.length >= 2) {
				for (int i = parts.length - 1; i >= 0; i--) {
					if (parts[i] != null && parts[i].length() > 2) {
						String[] wh = parts[i].split("x");
						if (wh.length == 2) {
							if (wh[0] != null && (wh[0]).matches("\\d+")) {
								size[0] = Integer.parseInt(wh[0]);
							}
							if (wh[1] != null && (wh[1]).matches("\\d+")) {
								size[1] = Integer.parseInt(wh[1]);
								System.out.println("width: " + size[0] + " height: " + size[1]);
								return size;
							}

						}
					}
				}
			}

		}
		return null;
	}

	/**
	 * Starts cover loading for one page's items that are not loaded yet; a position with no holder
	 * does nothing, and exceptions are only printed.
	 */
	public void scheduleImageLoader(int position) {
		try {
			long t1 = System.currentTimeMillis();
			TypeSetViewHolder viewHolder = viewHolderCache.get(position);
			if (viewHolder != null) {
				viewHolder.scheduleImageLoader();
			}
			System.out.println(" scheduleImageLoader.position : " + position + " cast : "
					+ (System.currentTimeMillis() - t1));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 按滑动方向清理冗余数据
	private int cleanRedundantData(boolean towards_next, int gallery_selected_position) {
		// Replaces the items of pages outside the window around the selected page with
		// EmptyDataItem placeholders that keep each item's unique id, and releases those pages.
		// Moving forward it visits pages at least two before the selection; moving back it visits
		// pages after the selection up to page_size - 1. Each holder is cleaned once, and with 100
		// items or fewer only one page is cleaned per call.
		int redundant_count = 0;
		long cast = System.currentTimeMillis();
		try {
			if (towards_next) {
				for (int i = 0; i < gallery_selected_position - 1; i++) {
					TypeSetViewHolder viewHolder = viewHolderCache.get(cursor_index + i);
					if (viewHolder != null && !viewHolder.cleanRedundantFlag
							&& !StringUtil.isNull(viewHolder.matchedSequences)) {
						int size = viewHolder.matchedSequences.size();
						for (int k = 0; k < size; k++) {
							Integer position = viewHolder.matchedSequences.get(k);
							if ((position - removed_redundant_count) >= 0
									&& (position - removed_redundant_count) < dataList.size()) {
								left_clear_index = (position - removed_redundant_count);
								EmptyDataItem data = (EmptyDataItem) dataList.get(left_clear_index);
								// A placeholder already in place ends the scan of that page's
								// items.
								if (data instanceof EmptyDataItem) {
									break;
								}
								dataList.set(left_clear_index, new EmptyDataItem(data.getUnique_id()));
								viewHolder.release();
							}
						}
						viewHolder.cleanRedundantFlag = true;
						// The returned count is the number of sequence numbers on the cleaned
						// pages.
						redundant_count += size;
						if (dataList.size() <= 100) {
							break;
						}
					}
				}
			} else {
				for (int i = page_size - 1; i > gallery_selected_position; i--) {
					TypeSetViewHolder viewHolder = viewHolderCache.get(cursor_index + i);
					if (viewHolder != null && !viewHolder.cleanRedundantFlag
							&& !StringUtil.isNull(viewHolder.matchedSequences)) {
						int size = viewHolder.matchedSequences.size();
						for (int k = 0; k < size; k++) {
							Integer position = viewHolder.matchedSequences.get(k);
							if ((position - removed_redundant_count) >= 0
									&& (position - removed_redundant_count) < dataList.size()) {
								right_clear_index = (position - removed_redundant_count);
								EmptyDataItem data = (EmptyDataItem) dataList.get(right_clear_index);
								if (data instanceof EmptyDataItem) {
									break;
								}
								dataList.set(right_clear_index, new EmptyDataItem(data.getUnique_id()));
								viewHolder.release();
							}
						}
						viewHolder.cleanRedundantFlag = true;
						redundant_count += size;
						if (dataList.size() <= 100) {
							break;
						}
					}
				}
			}
			calculateActualSize = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		Log.printf("cleanRedundantData().redundant_count: " + redundant_count + " removed_redundant_count: "
				+ removed_redundant_count + " dynamic_current_cursor: " + dynamic_current_cursor + " cast: "
				+ (System.currentTimeMillis() - cast));
		return redundant_count;

	}

	/**
	 * Recycles the cover bitmaps of one page, if that position has a holder.
	 */
	public void recycleCoverBitmap(int position) {
		long t1 = System.currentTimeMillis();
		TypeSetViewHolder viewHolder = viewHolderCache.get(position);
		if (viewHolder != null) {
			viewHolder.recycleCoverBitmap();
		}
		Log.printf(" scheduleImageLoader cast : " + (System.currentTimeMillis() - t1));

	}

	/**
	 * The second argument is an exclusive end position, not a count: (3, 6) covers positions 3, 4
	 * and 5. Pages whose generator tree was never built are skipped.
	 */
	public void recycleCoverBitmap(int start_idx, int size) {
		long t1 = System.currentTimeMillis();
		if (viewHolderCache != null) {
			for (int i = start_idx; i < size; i++) {
				TypeSetViewHolder viewHolder = viewHolderCache.get(i);
				if (viewHolder != null) {
					if (viewHolder.iLayoutGenerator != null) {
						viewHolder.recycleCoverBitmap();
					}
				}
			}
		}
		Log.printf(" scheduleImageLoader cast : " + (System.currentTimeMillis() - t1));

	}

	/**
	 * Releases every page up to getCount, then drops the cache and the data list. Afterwards
	 * getCount returns 0 and getView returns null until notifyDataSetChangedNotAppend supplies a
	 * new list.
	 */
	public void recycleViewHolderCache() {
		try {
			recycleViewHolderCache(0, getCount());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			viewHolderCache = null;
			dataList = null;
			System.gc();
		}
	}

	/**
	 * Releases the pages from start_position up to but not including end_position; their holders
	 * and saved picks stay for replay.
	 */
	public void recycleViewHolderCache(int start_position, int end_position) {

		try {
			if (viewHolderCache != null) {
				for (int i = start_position; i < end_position; i++) {
					TypeSetViewHolder viewHolder = viewHolderCache.get(i);
					if (viewHolder != null) {
						viewHolder.release();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Appends items and recomputes the page count as size / estimate_count_per_page + 0.4,
	 * rounded. With 4 per page this equals rounding up: 9 items give 2.25 + 0.4, which rounds to
	 * 3, and 8 items give 2.4, which rounds to 2. Unlike notifyDataSetChangedNotAppend, it does
	 * not call the base class notifyDataSetChanged.
	 */
	public synchronized void notifyDataSetChanged(List<DataItem> appendList) {
		System.out.println("notifyDataSetChanged");
		dataList.addAll(appendList);
		calculateActualSize = false;
		page_size = Math.round((float) dataList.size() / ((float) estimate_count_per_page * 1.0f) + 0.4f);
	}

	/**
	 * Swaps in a new list, recomputes the page count and notifies observers. Existing holders,
	 * dynamicSequences and saved sequence numbers are kept, so they now refer to indexes in the
	 * new list.
	 */
	public synchronized void notifyDataSetChangedNotAppend(List<DataItem> dataList) {
		System.out.println("notifyDataSetChanged");
		this.dataList = dataList;
		calculateActualSize = false;
		page_size = Math.round((float) dataList.size() / ((float) estimate_count_per_page * 1.0f) + 0.4f);
		notifyDataSetChanged();
	}

	/**
	 * Only baseParams changes: generateLayout reads the orientation from it, but the row grid and
	 * per-line sizes computed in _initAdapter stay as they were.
	 */
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams1) {
		this.baseParams = layoutParams1;
		System.out.println("baseParams: " + this.baseParams.width + " height: " + this.baseParams.height);
	}

	/**
	 * Sets every color back to weight 1.
	 */
	private void resetColors() {
		if (StringUtil.isNull(color_weights)) {
			return;
		}
		for (int i = 0; i < color_weights.length; i++) {
			color_weights[i] = 1;
		}
	}

	/**
	 * Sets to 0 the weight of each entry in colors that appears in object; the match uses ==, so
	 * only the same String instances count.
	 */
	private void resetColors(Object[] object) {
		if (StringUtil.isNull(object)) {
			return;
		}
		for (int i = 0; i < object.length; i++) {
			for (int j = 0; j < colors.length; j++) {
				if (object[i] == colors[j]) {
					color_weights[j] = 0;
				}
			}
		}
	}
}
