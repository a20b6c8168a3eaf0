/*
 * Base adapter that splits one article into screen-sized pages. It estimates how many content
 * lines fit from the current font size and the root layout params, and it counts lines by laying
 * HTML and titles out in off-screen NDTextView instances. Tapped http links open in a lazily built
 * WebView dialog. The constructor fixes the static font sizes from a saved preference or from
 * dimension resources, then initContext derives line spacing, characters per line and line
 * capacity from root_lp; resetContext clears the paging state and repeats that derivation.
 * Subclasses supply page counting, view rendering, image display and bitmap recycling. Font sizes
 * are static, so all instances share whatever the latest constructor or updateTextSize call set.
 */
package com.velririx.android.typeset.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.preference.NDViewSPManager;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.text.NDTextView;
import com.velririx.android.typeset.utils.HTMLUtils;
import com.velririx.android.ui.dialog.NDHDImageDialog;
import com.velririx.android.ui.dialog.NDProgressDialog;
import com.velririx.android.ui.progress.NDTextProgressBar;
import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PagingBrowserAdapter extends BaseAdapter implements
		View.OnClickListener {

	protected LayoutInflater layoutInflater;

	protected Context _context;

	/**
	 * Width of one character column as a multiple of the content text size, used to turn a pixel
	 * width into a character count.
	 */
	static final float text_column_mult = 1.1f;

	protected DataItem target_data;

	/**
	 * line_spacing is content size × 1.23 × 1.25, so a size of 20 gives 20 × 1.23 × 1.25 = 30.75
	 * pixels per estimated line.
	 */
	static final float text_line_mult = 1.25f;

	static final float standard_text_line_space = 1.23f;

	protected float line_spacing;

	public final static int inner_hori_padding = 20;

	protected final static int root_hori_padding = 10;

	protected final static int root_top_padding = 20;

	protected final static int root_bottom_padding = 0;

	/**
	 * Root height minus the top and bottom padding, in pixels; initContext fills it.
	 */
	protected int common_typeset_height;

	protected static final String ND_IMAGE_URL = "http://pics.news.example";

	protected static final String ND_HD_URI = "Album";

	protected static final String ND_TH_URI = "Thumb";

	protected static final float single_line_percent = 0.9f;

	/**
	 * Estimated characters per content line, e.g. width 720: (720 − 40) × 0.9 = 612, divided by
	 * 1.1 × 20 = 22, gives 27.
	 */
	protected int single_line_per_size;

	protected NDHDImageDialog imageDialog;

	protected String[] colors;

	protected ViewGroup.LayoutParams root_lp;

	/**
	 * Number of content lines that fit the typeset height, e.g. (1200 − 20) / 30.75 ≈ 38.37.
	 */
	protected float common_line_weights;

	protected float common_line_per_title_size;

	public static float standard_title_font_size = 30;

	public static float standard_font_size = 20;

	public static float standard_pubtime_font_size = 16;

	/**
	 * Both scales are computed once at class load from the initial 30/20/16 values (0.8 and 1.5),
	 * so later changes to the standard sizes do not alter them.
	 */
	public static float pubtime_standard_scale = standard_pubtime_font_size / standard_font_size;

	public static float title_standard_scale = standard_title_font_size / standard_font_size;

	/**
	 * Stays 0 until a constructor or updateTextSize sets it.
	 */
	protected static float content_text_size;

	protected static float title_font_size = standard_title_font_size;

	protected static float pubtime_font_size = standard_pubtime_font_size;

	public PagingBrowserAdapter(Context mcontext, DataItem dataItem,
			ViewGroup.LayoutParams root_lp) {
		this.target_data = dataItem;
		this.root_lp = root_lp;
		_context = mcontext;
		layoutInflater = LayoutInflater.from(_context);
		colors = _context.getResources().getStringArray(R.array.item_colors);
		// A missing preference yields 0, which selects the resource dimensions below.
		float text_font_size = NDViewSPManager.getInstance().getFloat("_SHARED_PREFERENCE_TEXT_SIZE", 0f);

		// With no saved size, the three sizes come from dimension resources as pixel sizes;
		// otherwise title and pubtime follow the saved size through the fixed scales, e.g. 24
		// gives a title of 36 and a pubtime of 19.2.
		if (text_font_size <= 0 ) {
			standard_title_font_size =_context.getResources().getDimensionPixelSize(R.dimen.browser_standard_title_font_size);
			standard_font_size = _context.getResources().getDimensionPixelSize(R.dimen.browser_standard_font_size);
			standard_pubtime_font_size = _context.getResources().getDimensionPixelSize(R.dimen.browser_standard_pubtime_font_size);
		}else {
			standard_font_size = text_font_size;
			standard_title_font_size = standard_font_size * title_standard_scale;
			standard_pubtime_font_size = standard_font_size * pubtime_standard_scale;
		}
		
		content_text_size = standard_font_size;
		title_font_size = standard_title_font_size;
		pubtime_font_size = standard_pubtime_font_size;
		// Must run after the sizes above are set, because every metric it derives reads
		// content_text_size.
		initContext();

	}
	  
	/**
	 * Only swaps root_lp and asks a showing image dialog to relayout; the line metrics keep their
	 * old values until initContext or resetContext runs again.
	 */
	public void setLayoutParams(ViewGroup.LayoutParams baseParams) {
		this.root_lp = baseParams;
		try {
			if( imageDialog != null && imageDialog.isShowing())
				imageDialog.onLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
		
	/**
	 * Metrics are derived only when the root width is positive; otherwise, or if root_lp is null
	 * (caught below), the previous values remain.
	 */
	protected void initContext() {
		try {
			if (root_lp.width > 0) {
				line_spacing = (content_text_size * standard_text_line_space
						* text_line_mult);
				single_line_per_size = (int) (((root_lp.width - (inner_hori_padding * 2)) * single_line_percent) / (text_column_mult * content_text_size));
				common_typeset_height = root_lp.height
						- (root_top_padding + root_bottom_padding);
				common_line_weights = common_typeset_height / line_spacing;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves paging back to the first node and marks the page count as unknown (MAX_VALUE with no
	 * computed size) before recomputing the metrics.
	 */
	public void resetContext() {
		browser_start_node_idx = 0;
		page_size = Integer.MAX_VALUE;
		calculate_page_size = 0;
		initContext();
	}

	/**
	 * Link span whose click acts only on URLs that StringUtil.startWithHTTPProtocol accepts. The
	 * first click builds the dialog, WebView and client; later clicks reuse them.
	 */
	private class URLClickSpan extends ClickableSpan {

		private String mUrl;

		URLClickSpan(String url) {

			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			if (StringUtil.startWithHTTPProtocol(mUrl)) {
				if (webBrowserDialog == null) {
					ViewGroup web_browser_layout = (ViewGroup) layoutInflater
							.inflate(R.layout.web_browser_layout, null);
					webBrowserDialog = new Dialog(_context,
							R.style.no_title_dialog);

					// The dialog is shown before its content is set, and the layout is then sized
					// to the display minus 25 by 10 pixels; the cast below requires the context to
					// be an Activity.
					webBrowserDialog.show();
					webBrowserDialog.setContentView(web_browser_layout);
					DisplayMetrics dm = _context.getResources()
							.getDisplayMetrics();
					((Activity) _context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);

					web_browser_layout.setLayoutParams(new FrameLayout.LayoutParams(
							dm.widthPixels - 25, dm.heightPixels - 10));
					Button web_btn_close = (Button) web_browser_layout
							.findViewById(R.id.web_btn_close);

					link_browser_view = (WebView) web_browser_layout
							.findViewById(R.id.web_browser_view);
					link_browser_view.setVerticalScrollBarEnabled(true);
					link_browser_view.setHorizontalScrollBarEnabled(true);
					webBrowserClient = new WebBrowserClient();
					link_browser_view.setWebViewClient(webBrowserClient);

					WebSettings webSettings = link_browser_view.getSettings();
					webSettings.setJavaScriptEnabled(true);
					// The close button is routed to the adapter's onClick.
					web_btn_close.setOnClickListener(PagingBrowserAdapter.this);
					// On cancel, the WebView is stopped and destroyed only while the dialog still
					// reports showing; the page-loading dialog is cancelled either way.
					webBrowserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (webBrowserDialog != null
									&& webBrowserDialog.isShowing()) {
								webBrowserDialog.cancel();
								link_browser_view.stopLoading();
								link_browser_view.destroy();
							}
							if (webBrowserClient != null
									&& webBrowserClient.loadingDialog != null) {
								webBrowserClient.loadingDialog.cancel();
							}
						}
					});
				} else {
					webBrowserDialog.show();
				}
				// Runs for both a fresh and a reused dialog.
				link_browser_view.loadUrl(mUrl);
			}
		}
	}

	/**
	 * Landscape means root width greater than height; a null root_lp counts as portrait.
	 */
	private boolean isHorizontal() {
		return root_lp != null && root_lp.width > root_lp.height;
	}

	/**
	 * Sets all three current sizes from one base size on the class lock, e.g. 20 gives a title of
	 * 30 and a pubtime of 16. Instance metrics only follow on the next initContext.
	 */
	public static synchronized void updateTextSize(float base_size) {
		content_text_size = base_size;
		title_font_size = title_standard_scale * base_size;
		pubtime_font_size = pubtime_standard_scale * base_size;
	}

	/**
	 * Depth-first walk that appends every TextView in child order and descends into nested groups.
	 */
	protected void findAllTextView(List<View> texts, ViewGroup viewGroup) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof TextView) {
				System.out.println(" child: " + ((TextView) child).getText());
				texts.add(child);
			} else if (child instanceof ViewGroup) {
				findAllTextView(texts, (ViewGroup) child);
			}
		}
	}

	/**
	 * Renders the HTML into a fresh off-screen view at the content size and a 1.25 line
	 * multiplier, lays it out at text_lp.width and returns the line count, or 0 if anything
	 * throws. The text is trimmed first: when the spanned text ends in two newlines one is dropped
	 * ("a\n\n" becomes "a\n"), and a single leading newline is removed.
	 */
	int calculateTextLineCount(StringBuffer tag_buffer,
			ViewGroup.LayoutParams text_lp) {
		long t1 = System.currentTimeMillis();
		int text_count = 0;
		try {
			NDTextView html_calculate_view = generateTextView();

			html_calculate_view.setTextSize(content_text_size);
			html_calculate_view.setLineSpacing(1f, 1.25f);
			Spanned spanned = Html.fromHtml(tag_buffer.toString().trim());
			int spanned_length = spanned.length();
			if (spanned_length >= 2) {
				char last = spanned.charAt(spanned_length - 1);
				char last_2 = spanned.charAt(spanned_length - 2);
				if ('\n' == last && '\n' == last_2) {
					spanned = new SpannableStringBuilder(spanned.subSequence(0,
							spanned_length - 1));
				}
			}
			spanned_length = spanned.length();
			if (spanned_length >= 1) {
				char last = spanned.charAt(0);

				if ('\n' == last) {
					spanned = new SpannableStringBuilder(spanned.subSequence(1,
							spanned_length));
				}
			}
			html_calculate_view.setText(spanned);
			int want_w = text_lp.width;
			// The hint width removes 20 pixels per side, the same amount as inner_hori_padding.
			int hintWant = want_w - (2 * 20);
			BoringLayout.Metrics boring = NDTextView.UNKNOWN_BORING;
			BoringLayout.Metrics hintBoring = NDTextView.UNKNOWN_BORING;
			System.out.println("calculateTextLineCount before: " + text_count
					+ " cast: " + (System.currentTimeMillis() - t1));
			html_calculate_view.makeNewLayout(want_w, hintWant, text_lp.height,
					boring, hintBoring, want_w, false);
			text_count = html_calculate_view.getLayout().getLineCount();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// A garbage collection is requested after every measurement, including failed ones.
			System.gc();
		}
		System.out.println("calculateTextLineCount text_line_count: "
				+ text_count + " cast: " + (System.currentTimeMillis() - t1)
				+ " tag_buffer: " + tag_buffer);
		return text_count;
	}

	public abstract void recycleBitmap();

	/**
	 * MAX_VALUE means the page count is not yet known.
	 */
	int page_size = Integer.MAX_VALUE;

	int calculate_page_size = 0;

	public abstract int calculatePageSize();

	/**
	 * Once a size has been calculated, an explicit page_size wins if set, else calculate_page_size
	 * is used; e.g. a calculated 5 with page_size MAX gives 5, and page_size 3 gives 3. Before any
	 * calculation, the raw page_size (MAX_VALUE after a reset) is returned.
	 */
	@Override
	public int getCount() {
		return calculate_page_size > 0 ? page_size < Integer.MAX_VALUE ? page_size
				: calculate_page_size
				: page_size;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new view on each call, with monospace type, black text, blue links and the same size and
	 * spacing as the measurement in calculateTextLineCount.
	 */
	NDTextView generateTextView() {
		NDTextView html_text_view = new NDTextView(_context);
		html_text_view.setTypeface(Typeface.MONOSPACE);
		html_text_view.setTextColor(Color.BLACK);
		html_text_view.setLinkTextColor(Color.BLUE);
		html_text_view.setTextSize(content_text_size);
		html_text_view.setLineSpacing(1f, 1.25f);
		return html_text_view;
	}

	protected List<ViewGroup> lazyImageList = new ArrayList<ViewGroup>();

	protected Map<Integer, Object> viewMapCache = new HashMap<Integer, Object>();

	// Updates the progress bar inside the view group passed as msg.obj
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only progress messages are handled: arg1 is the progress value and the bar is found
			// by PROGRESS_TAG inside msg.obj; other types such as MSG_TYPE_DISPLAY_IMAGE fall
			// through.
			if (MSG_TYPE_UPDATE_PROGRESS == msg.what) {
				ViewGroup viewGroup = (ViewGroup) msg.obj;
				if (viewGroup != null) {
					Log.printf("MSG_TYPE_UPDATE_PROGRESS  progress: " + msg.arg1);
					NDTextProgressBar textProgressBar = (NDTextProgressBar) viewGroup
							.findViewWithTag(PROGRESS_TAG);
					textProgressBar.setProgress(msg.arg1);
				}
			}
		}
	};

	public final static String IMAGE_TAG = "IMAGE_TAG";

	public final static String PROGRESS_TAG = "PROGRESS_TAG";

	public final static String LOADING_TAG = "LOADING_TAG";

	public final static int MSG_TYPE_UPDATE_PROGRESS = 3;

	public final static int MSG_TYPE_DISPLAY_IMAGE = 4;

	public abstract void displayImageView(int position);

	/**
	 * Inflates the title block, adds it to base_root_layout and returns how many content lines it
	 * occupies, rounded. Example: a 2-line title weighs 2 × 1.5 = 3. Margins 10 + 10, paddings 10
	 * + 10 and a pubtime line of 16 × 1.23 = 19.68 sum to 59.68, which over 30.75 gives about
	 * 1.94. The total of about 4.94 rounds to 5.
	 */
	float generateTitleLayout(ViewGroup base_root_layout,
			LinearLayout.LayoutParams layoutParams) {
		long t1 = System.currentTimeMillis();
		ViewGroup browser_title = (ViewGroup) layoutInflater.inflate(
				R.layout.browser_title, null);
		
		// Title characters per line, from the width plus the horizontal padding; it is only logged
		// in this method.
		common_line_per_title_size = (int) ((layoutParams.width + browser_title.getPaddingLeft() + browser_title.getPaddingRight()) / (title_font_size * text_column_mult));

		NDTextView browser_title_text = (NDTextView) browser_title
				.findViewById(R.id.browser_title_text);
		browser_title_text.setTextSize(title_font_size);
		if (StringUtil.isNull(target_data.getTitle())) {
			browser_title_text.setVisibility(View.GONE);
		} else {
			browser_title_text.setText(target_data.getTitle());
			TextPaint tp = browser_title_text.getPaint();
			tp.setFakeBoldText(true);
		}

		TextView browser_title_text_pubtime = (TextView) browser_title
				.findViewById(R.id.browser_title_text_pubtime);
		browser_title_text_pubtime.setTextSize(pubtime_font_size);
		browser_title_text_pubtime.setTextSize(pubtime_font_size);
		// Author, operation and publish time are joined with no separator.
		browser_title_text_pubtime.setText(target_data.getAuthor()
				+ target_data.getOperation() + target_data.getPubTimeline());
		
		base_root_layout.addView(browser_title, layoutParams);

		LinearLayout.LayoutParams time_lp = (LinearLayout.LayoutParams) browser_title_text_pubtime
				.getLayoutParams();

		// measure the title with the native layout to get its line count
		int want_w = layoutParams.width - browser_title.getPaddingLeft()
				- browser_title.getPaddingRight()
				- inner_hori_padding;
		// The hint subtracts the paddings and inner padding a second time, e.g. width 600,
		// paddings 15 each and inner 20 give a width of 550 and a hint of 500; a height of −1 is
		// passed.
		int hintWant = want_w - browser_title.getPaddingLeft()
				- browser_title.getPaddingRight()
				- inner_hori_padding;
		BoringLayout.Metrics boring = NDTextView.UNKNOWN_BORING;
		BoringLayout.Metrics hintBoring = NDTextView.UNKNOWN_BORING;
		browser_title_text.makeNewLayout(want_w, hintWant, -1, boring,
				hintBoring, want_w, false);
		// Title lines are weighted by title_standard_scale because the title font is that many
		// times the content font.
		float title_weight = browser_title_text.getLayout().getLineCount()
				* title_standard_scale;

		// Vertical margins, padding and one pubtime line height are converted into content lines
		// by dividing by line_spacing.
		float blank_weight = (time_lp.topMargin + time_lp.bottomMargin
				+ browser_title.getPaddingBottom() + browser_title
				.getPaddingTop() + (pubtime_font_size * standard_text_line_space))
				/ line_spacing;

		Log.printf("generateTitleLayout.title_weight: " + title_weight
				+ " blank_weight: " + blank_weight + " countweight: "
				+ Math.round(title_weight + blank_weight) + " common_line_per_title_size: "
				+ common_line_per_title_size + " cast: " + (System.currentTimeMillis() - t1)
				+ " title: " + target_data.getTitle());
		return Math.round(title_weight + blank_weight);
	}

	/**
	 * Index of the content node where the current paging starts; resetContext returns it to 0.
	 */
	int browser_start_node_idx = 0;

	/*
	 * return the HD image src list: links on the ND image host are rewritten
	 * from the Thumb path to the Album path
	 */
	public static List<String> getNDHDImageSrc(String html) {
		// The list from HTMLUtils is changed in place. Links containing the image host have every
		// "Thumb" replaced with "Album", e.g. ".../Thumb/a.jpg" becomes ".../Album/a.jpg". A null
		// or empty list is returned unchanged.
		List<String> list = HTMLUtils.getImageSrc(html);
		if (!StringUtil.isNull(list)) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				String link = list.get(i);
				if (link.contains(ND_IMAGE_URL)) {
					link = link.replace(ND_TH_URI, ND_HD_URI);
					list.set(i, link);
				}
			}
			return list;
		}
		return list;

	}

	public void setBrowser_start_node_idx(int browser_start_node_idx) {
		this.browser_start_node_idx = browser_start_node_idx;
	}

	/**
	 * Created on the first link click and shared by every link this adapter shows.
	 */
	private WebView link_browser_view;

	private Dialog webBrowserDialog;

	private WebBrowserClient webBrowserClient;

	public abstract int notifyDataSetChanged(int position);

	public abstract void previewDataSetChanged(int position);

	float title_layout_weight = 0f;

	/**
	 * The close button cancels the dialog, stops loading and frees WebView memory without
	 * destroying the view, and cancels the loading dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.web_btn_close) {
			if (webBrowserDialog != null && webBrowserDialog.isShowing()) {
				webBrowserDialog.cancel();
				link_browser_view.stopLoading();
				link_browser_view.freeMemory();
			}
			if (webBrowserClient != null
					&& webBrowserClient.loadingDialog != null) {
				webBrowserClient.loadingDialog.cancel();
			}
		}
	}

	/**
	 * Keeps navigation inside the WebView by returning false from shouldOverrideUrlLoading, and
	 * shows the loading dialog from page start until the page finishes or an error arrives.
	 */
	private class WebBrowserClient extends WebViewClient {

		private NDProgressDialog loadingDialog;

		public WebBrowserClient() {
			loadingDialog = new NDProgressDialog(_context);
			loadingDialog.setMessage(_context.getResources().getString(
					R.string.dialog_msg_loading));
			loadingDialog.setDisabledCanceled(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.printf("WebViewClient UrlLoading ==>>" + url);

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.printf("WebViewClient onPageStarted true ==" + url);
			loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingDialog.hide();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			loadingDialog.hide();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The default handling cancels the load on an SSL error; afterwards the loading dialog
			// is hidden.
			super.onReceivedSslError(view, handler, error);
			loadingDialog.hide();
		}

	}

}
