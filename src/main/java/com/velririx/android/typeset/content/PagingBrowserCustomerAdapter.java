/*
 * Splits one data item's HTML into pages of one or two text columns with lazily loaded images. The
 * content is parsed once into nodeWrapperList. Each cached page holder lays out a run of those
 * nodes, and text that does not fit goes back into the list as an appended node, which shifts the
 * node indices of later cached pages. The page count is first estimated from off-screen line
 * measurement and the number of images, then raised by getView as it nears the end of the nodes.
 * New pages start at browser_start_node_idx, which getView moves past each page it builds, so each
 * new page begins right after the last one built.
 */
package com.velririx.android.typeset.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.BoringLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.net.DownloadManager;
import com.velririx.android.net.Event;
import com.velririx.android.net.TransferListener;
import com.velririx.android.typeset.Constants;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.text.NDLinkMovementMethod;
import com.velririx.android.typeset.ui.text.NDTextView;
import com.velririx.android.typeset.utils.HTMLUtils;
import com.velririx.android.ui.NDSingleTapLinearLayout;
import com.velririx.android.ui.dialog.NDHDImageDialog;
import com.velririx.android.ui.dialog.NDProgressDialog;
import com.velririx.android.ui.progress.NDTextProgressBar;
import com.velririx.android.util.Log;
import com.velririx.android.util.MD5Util;
import com.velririx.android.util.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.htmlparser.Node;
import org.htmlparser.nodes.TextNode;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.ParagraphTag;

public class PagingBrowserCustomerAdapter extends PagingBrowserAdapter{

    /**
     * WebView inside the link dialog. It is assigned only when URLClickSpan builds that dialog on
     * the first link tap, so it is null until then; onClick and the dialog's cancel listener use
     * it.
     */
    WebView web_browser_view;
    /**加载 图片 进/度 0 到 100*/
    public static final int MSG_TYPE_UPDATE_PROGRESS = 3;
    /**显示 图片*/
    public static final int MSG_TYPE_DISPLAY_IMAGE = 4;

    /**
     * Page position to page holder. The map is replaced, not cleared, by recycleBitmap,
     * resetViewCache and moveToFloatPosition, so a reference to the old map held elsewhere goes
     * stale.
     */
    private Map<Integer,PagingBrowserViewHolder> viewHolderCache = new HashMap<Integer,PagingBrowserViewHolder>();
    /**
     * Flat list of parsed top-level nodes that all layout indices refer to. Entries flagged as
     * appended are overflow text inserted during layout; cleanupNodeWrapperList removes them
     * again.
     */
    private List<NodeWrapper> nodeWrapperList;

    /**
     * Built once on the first link tap and shown again for later links rather than rebuilt.
     */
    private Dialog webBrowserDialog;
    /**
     * Holds the loading dialog that onClick and the cancel listener close together with the web
     * dialog.
     */
    private WebBrowserClient webBrowserClient;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the adapter; messages posted from download callbacks are handled on that
     * thread.
     */
    private Handler          uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only progress messages are acted on here. msg.obj is an image frame from
            // generateImageView and arg1 is the progress already cast to int.
            if(MSG_TYPE_UPDATE_PROGRESS == msg.what){
                ViewGroup viewGroup = (ViewGroup)msg.obj;
                if(viewGroup != null){
                    Log.printf("MSG_TYPE_UPDATE_PROGRESS  progress: " + msg.arg1 );
                    // The bar is found by the tag set in generateImageView; its max is 100, so
                    // arg1 is a percentage.
                    NDTextProgressBar textProgressBar = (NDTextProgressBar)viewGroup.findViewWithTag("PROGRESS_TAG");
                    textProgressBar.setProgress(msg.arg1);
                }
            }
        }
    };

    /**
     * initContext is run after the superclass constructor, because it reads root_lp and
     * target_data, which must be set by then.
     */
    public PagingBrowserCustomerAdapter(Context mContext, DataItem dataItem,ViewGroup.LayoutParams root_params) {
        super(mContext, dataItem, root_params);
        this.initContext();
    }

    /**
     * Decides the column layout and fills nodeWrapperList. Empty content returns early and leaves
     * the list empty. Any exception is printed and swallowed, leaving the list as far as it got.
     */
    @Override
    protected void initContext() {
        try {
            super.initContext();
            // The multi-column test in confirmMulticolumn compares width with height, so it is
            // only done once a positive width is known.
            if(root_lp.width>0){
                target_data.setLayoutType(confirmMulticolumn(target_data));
            }
            this.nodeWrapperList = new ArrayList<NodeWrapper>();
            long t1 = System.currentTimeMillis();
            String display_content = target_data.getContent();
            if(TextUtils.isEmpty(display_content)){
                return;
            }
            // Threshold is 80% of a full page's character capacity. With single_line_per_size 20
            // and common_line_weights 15 it is 20*15*0.8 = 240 characters; longer text, or any
            // image tag, goes through the HTML parser.
            if (display_content.length() > (single_line_per_size * common_line_weights)*0.8f
                    || HTMLUtils.isContainsImageTag(display_content)) {
                // The parser is a shared instance, and it is reset right after each parse before
                // it is used again.
                nodeWrapperList = HTMLViewParser.getInstance().parserFromHTML(display_content, target_data.getEncoding());
                HTMLViewParser.getInstance().reset();
            }else{
                // Short plain content becomes one TextNode marked not appended, so
                // cleanupNodeWrapperList keeps it.
                this.nodeWrapperList.add(new NodeWrapper(new TextNode(display_content),false));
            }
            Log.printf("PagingBrowserAdapter parser dataItem: " + target_data.getTitle()
                    + " cast : " + (System.currentTimeMillis() - t1));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Landscape means wider than tall; it returns false when no layout params are set.
     */
    private  boolean isHorizontal() {
        return root_lp != null && (root_lp.width > root_lp.height);
    }


    /**
     * Static and synchronized on the class, so the sizes apply to every adapter. Title and
     * publish-time sizes are derived from the content size; for example, with scale 1.2 and size
     * 16 the title becomes 19.2. Views already built are only resized by previewDataSetChanged.
     */
    public synchronized static  void updateTextSize(float font_size){
        content_text_size = font_size;
        title_font_size = title_standard_scale * font_size;
        pubtime_font_size = pubtime_standard_scale * font_size;
    }
    /**
     * Flags every cached page to be rebuilt on its next getView. Pages before the selected one
     * restart from node 0 and pages after it get end index 0; for example, with page 2 selected,
     * pages 0 and 1 get start 0, pages 3 and up get end 0, and page 2 keeps both indices.
     */
    public void updateCompelRefresh(int selected_position) {
        if(viewHolderCache != null){
            Set<Integer> keyset = viewHolderCache.keySet();
            Iterator<Integer> iterator = keyset.iterator();
            while (iterator.hasNext()){
                int position = iterator.next();
                PagingBrowserViewHolder browserViewHolder = viewHolderCache.get(position);
                if(browserViewHolder != null){
                    browserViewHolder.compel_refresh_flag = true;
                    // Positions come from the map's key set, so only cached pages are touched.
                    if(selected_position > position){
                        // begin from 0
                        browserViewHolder.setStartNodeIndex(0);
                    }else if(position > selected_position){
                        browserViewHolder.setEndNodeIndex(0);
                    }
                }
            }
        }
    }
    /**
     * Sets the rebuild flag of one cached page to the given value and zeroes its end index;
     * uncached positions are ignored.
     */
    public void updateRefreshType(int selected_position,boolean refresh_type){
        if(viewHolderCache != null){
            PagingBrowserViewHolder browserViewHolder = viewHolderCache.get(selected_position);
            if(browserViewHolder != null){
                browserViewHolder.compel_refresh_flag = refresh_type;
                browserViewHolder.setEndNodeIndex(0);
            }
        }
    }
    @Override
    public void previewDataSetChanged(int selected_position) {
        if(viewHolderCache != null){
            updateRefreshType(selected_position,true);
            PagingBrowserViewHolder browserViewHolder = viewHolderCache.get(selected_position);
            if(browserViewHolder!=null&&browserViewHolder.root_layout!=null){
                List<NDTextView> textviews = browserViewHolder.getAllTextView();
                Log.printf("previewDataSetChanged: "+textviews);
                // The loop bound is a float, but it is compared against an int index, so each text
                // view is visited once.
                if(!StringUtil.isNull(textviews)){
                    float size = textviews.size();
                    for(int i=0;i<size;i++){
                        NDTextView textView = textviews.get(i);
                        textView.setTextSize(content_text_size);
                    }
                }
                NDTextView retweeted_text_content = (NDTextView)browserViewHolder.root_layout.findViewById(R.id.retweeted_text_content);
                if(retweeted_text_content!=null){
                    retweeted_text_content.setTextSize(title_font_size);
                    retweeted_text_content.postInvalidate();
                }
                NDTextView browser_title_text = (NDTextView)browserViewHolder.root_layout.findViewById(R.id.browser_title_text);
                if(browser_title_text != null){
                    browser_title_text.setTextSize(title_font_size);
                    browser_title_text.postInvalidate();
                }
                TextView browser_title_text_pubtime = (TextView)browserViewHolder.root_layout.findViewById(R.id.browser_title_text_pubtime);
                if(browser_title_text_pubtime != null){
                    browser_title_text_pubtime.setTextSize(pubtime_font_size);
                    browser_title_text_pubtime.postInvalidate();
                }
                View browser_title = browserViewHolder.root_layout.findViewById(R.id.browser_title_layout);
                if(browser_title != null){
                    LinearLayout.LayoutParams time_lp = (LinearLayout.LayoutParams)browser_title_text_pubtime.getLayoutParams();
                    // Pixel height of one text line: text size times 1.23 times the 1.25 spacing
                    // multiplier used by generateTextView; size 16 gives 24.6.
                    float line_spacing = content_text_size*1.23f*1.25f;
                    // Title lines = round(0.4 + title length / characters per title line) times
                    // the title scale. For example, length 30 and 14 per line give 2.14 + 0.4 =
                    // 2.54, which rounds to 3 lines before scaling; an empty title gives 0.
                    float title_weight = Math.round(0.4f+((StringUtil.isNull(target_data.getTitle()) ? 0 : HTMLUtils.calculateLength(target_data.getTitle(),common_line_per_title_size))/(common_line_per_title_size)))*title_standard_scale;
                    // Adds the publish-time margins, the title block padding and one publish-time
                    // line, expressed in content lines. For example, 20 px of spacing plus 12*1.23
                    // = 14.76 px over 24.6 px adds about 1.41 lines.
                    title_weight = title_weight + (time_lp.topMargin+time_lp.bottomMargin+browser_title.getPaddingBottom()+browser_title.getPaddingTop()+pubtime_font_size*1.23f)/line_spacing;
                    ViewGroup.LayoutParams browserParams = browser_title.getLayoutParams();
                    // Weight is converted back to pixels with the same line height, so the title
                    // block matches the weight that paging subtracts.
                    browserParams.height = (int)(title_weight*line_spacing);
                    System.out.println("browserParams.weight: " + title_weight + " height: " + browserParams.height);
                    browser_title.postInvalidate();
                }
                browserViewHolder.root_layout.postInvalidate();
            }
        }
    }

    @Override
    public int notifyDataSetChanged(int position){
        this.resetContext();
        // Appended overflow nodes depend on the old layout, so they are dropped before anything is
        // measured again.
        this.cleanupNodeWrapperList(position);
        // Read before resetViewCache, which discards the holder that stores this index.
        int curr_node_start_index = this.getCurrentNodeIndex(position);
        Log.printf("call calculatePageSize from MSG_TYPE_LAZY_CALCULATE_PAGESIZE");
        this.calculatePageSize();
        this.resetViewCache();
        // Pages are built in order from 0, because each new page starts where the previous one
        // ended.
        if(position>0){
            for(int i = 0;i<this.getCount();i++){
                this.getView(i, null, null);
                // getActualStartNode discounts appended nodes, giving an index into the parsed
                // list. getCount can grow inside this loop, and the second test stops it at the
                // last page.
                if(this.getActualStartNode() >=  curr_node_start_index || i >= this.getCount()-1){
                    return i;
                }
            }
        }else{
            // Only the first page is built eagerly for position 0.
            this.getView(0, null, null);
        }

        return -1;
    }

    @Override
    protected void findAllTextView(List<View> texts, ViewGroup viewGroup) {
        for(int i=0;i<viewGroup.getChildCount();i++){
            View child = viewGroup.getChildAt(i);
            if(child instanceof TextView){
                System.out.println(" child: " + ((TextView)child).getText());
                texts.add(child);
            }else if(child instanceof  ViewGroup){
                findAllTextView(texts,(ViewGroup)child);
            }
        }
    }

    /**
     * Removes every appended overflow node, restoring the list as parsed. The index steps back
     * after each removal so the element shifted into that slot is checked too.
     */
    public void cleanupNodeWrapperList(int selected_position) {
        if(!StringUtil.isNull(nodeWrapperList)){
            for(int i=0;i<nodeWrapperList.size();i++){
                NodeWrapper nodeWrapper = nodeWrapperList.get(i);
                if(nodeWrapper.isAppended()){
                    nodeWrapperList.remove(i);
                    i--;
                }
            }
        }

    }

    /**
     * Start node of the cached page at that position, or 0 when the page is not cached.
     */
    public int getCurrentNodeIndex(int selected_position) {
        PagingBrowserViewHolder browserViewHolder = viewHolderCache.get(selected_position);
        if(browserViewHolder != null){
            return browserViewHolder.getStartNodeIndex();
        }
        return 0;
    }

    @Override
    public void recycleBitmap() {
            try {
                Iterator<Integer> iterator = viewHolderCache.keySet().iterator();
                while (iterator.hasNext()){
                    Integer integer = iterator.next();
                    viewHolderCache.get(integer).recycleBitmap();
                }
                this.viewHolderCache = new HashMap<Integer, PagingBrowserViewHolder>();
            }catch (Exception e){
                e.printStackTrace();
            }

    }

    @Override
    public int calculatePageSize() {
        long t1 = System.currentTimeMillis();
        if(!StringUtil.isNull(nodeWrapperList)){
            // Measurement uses the raw content string, not the node list, so appended nodes do not
            // affect the estimate.
            StringBuffer tag_buffer = new StringBuffer(target_data.getContent());
            this.calculate_page_size = calculatePageSize(tag_buffer,(int)(title_layout_weight * 2));
        }else{
            this.calculate_page_size = 1;
        }
        // When the estimate has reached page_size but nodes remain after the last laid-out node,
        // one more page is allowed.
        if(calculate_page_size >=this.page_size){
            if(this.browser_start_node_idx < nodeWrapperList.size()){
                calculate_page_size++;
            }
        }
        System.out.println("calculatePageSize pagecount: " + calculate_page_size + " cast: " + (System.currentTimeMillis()-t1)+" title: "+target_data.getTitle());
        return this.calculate_page_size;
    }

    /**
     * When the cached page at curr_position starts after node 0, it counts pages before and after
     * that page's first source character separately and stores their sum as the page count; it
     * returns the count of pages before. Otherwise it recomputes the whole count and returns 0.
     */
    public int calculatePageSize(int curr_position){
        int previous_page_count = 0;
        PagingBrowserViewHolder browserViewHolder = this.viewHolderCache.get(curr_position);
        // A missing page, or one starting at node 0, has no split point.
        if(browserViewHolder == null || browserViewHolder.getStartNodeIndex() <= 0){
            this.calculatePageSize();
        }else{
            String target_html = target_data.getContent();
            NodeWrapper nodeWrapper = null;
            // A start index past the end, possible after nodes are removed, falls back to the last
            // node.
            if(this.nodeWrapperList.size()>browserViewHolder.getStartNodeIndex()){
                nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex());
            }else{
                nodeWrapper = this.nodeWrapperList.get(nodeWrapperList.size()-1);
            }
            // An appended node was built from leftover text and has no place in the original HTML,
            // so a neighbour's source position is used instead.
            if(nodeWrapper.isAppended()){
                if(this.nodeWrapperList.size()>browserViewHolder.getStartNodeIndex() + 1){
                    nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex() + 1);
                }else if(browserViewHolder.getStartNodeIndex()>0){
                    nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex() - 1);
                }
            }
            // Character offset of the node in the source HTML; 0 leaves the page count unchanged
            // and returns 0.
            int split_position = nodeWrapper.getNode().getStartPosition();
            if(split_position>0){
                // The title weight is measured on a throwaway layout whose width is the root width
                // less the 20 px side padding, so only page 0's part carries the title.
                this.title_layout_weight = generateTitleLayout(new LinearLayout(_context),new LinearLayout.LayoutParams(root_lp.width-20,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Holds the text from the split onward, which is counted with no title weight.
                String previous_html = target_html.substring(split_position);
                int next_page_count = calculatePageSize(new StringBuffer(previous_html),0);
                // The text before the split gets the doubled title weight, as in
                // calculatePageSize().
                previous_page_count = calculatePageSize(new StringBuffer(target_html.substring(0, split_position)),(int)(title_layout_weight * 2));
                System.out.println("notifyDataSetChanged getCount " + getCount()+ " previous_page_count: " + previous_page_count+ " nexthtml: "+previous_html);
                // For example, 3 pages before and 4 after give 7 pages, and 3 is returned.
                this.calculate_page_size = previous_page_count+next_page_count;
            }
        }
        return previous_page_count;
    }

    /**
     * Pages before the given page = total count minus the pages needed for the text from that
     * page's first source character on. For example, with 10 pages and 4 needed for the rest, it
     * returns 6; it returns 0 for uncached pages or pages starting at node 0.
     */
    public int getPreviousPageCount(int curr_position) {
        int previous_page_count = 0;
        PagingBrowserViewHolder browserViewHolder = this.viewHolderCache.get(curr_position);
        if(browserViewHolder == null || browserViewHolder.getStartNodeIndex() <= 0){
            return previous_page_count;
        }
        String target_html = target_data.getContent();
        NodeWrapper nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex());
        if(nodeWrapper.isAppended()){
            if(this.nodeWrapperList.size()>browserViewHolder.getStartNodeIndex() + 1){
                nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex() + 1);
            }else if(browserViewHolder.getStartNodeIndex()>0){
                nodeWrapper = this.nodeWrapperList.get(browserViewHolder.getStartNodeIndex() - 1);
            }
        }
        int split_position = nodeWrapper.getNode().getStartPosition();
        // A split at offset 0 means nothing precedes the page.
        if(split_position>0){
            String previous_html = target_html.substring(split_position);
            previous_page_count = calculatePageSize(new StringBuffer(previous_html),0);
            System.out.println("notifyDataSetChanged getCount " + getCount()+ " previous_page_count: " + previous_page_count+ " nexthtml: "+previous_html);
            // Subtracted from getCount, so it follows whatever count is current, including one
            // raised by getView.
            previous_page_count = getCount() - previous_page_count;
        }
        return previous_page_count;
    }

    /**
     * Pages = round(0.4 + (images*lines per column*0.9 + text lines + extra lines) / lines per
     * column / 2). Each image counts as 90% of a column, and the division by 2 is for two columns
     * per page. Example: 2 images, 15 lines per column, 40 text lines, 6 extra lines: (27+40+6)/15
     * = 4.87, halved 2.43, plus 0.4 gives 2.83, which rounds to 3 pages.
     */
    int calculatePageSize(StringBuffer html_buffer,int added_weights){
        int image_line_count = 0;
        List<String> image_tags = HTMLUtils.getImageTags(html_buffer.toString());
        if(!StringUtil.isNull(image_tags)){
            // Each image is charged a full column of lines, truncated to int after multiplying.
            image_line_count = (int)(image_tags.size() * common_line_weights);
        }
        // One column's width: the root width less 20 px padding, halved, less 40 px of column
        // padding.
        LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams((root_lp.width-20)/2-40, LinearLayout.LayoutParams.WRAP_CONTENT);
        int text_line_count = calculateTextLineCount(html_buffer, text_lp);
        // Adding 0.4 before rounding rounds up any fraction of at least 0.1 page.
        return  Math.round(0.4f+((image_line_count*0.9f+text_line_count+added_weights)/common_line_weights)/2);
    }

    @Override
    int calculateTextLineCount(StringBuffer tag_buffer,ViewGroup.LayoutParams text_lp){
        long t1 = System.currentTimeMillis();
        int text_count = 0;
        try{
            NDTextView html_calculate_view = generateTextView();
            html_calculate_view.setTextSize(content_text_size);
            // Same spacing multiplier as generateTextView, so measured and displayed line counts
            // agree.
            html_calculate_view.setLineSpacing(1f, 1.25f);
            Spanned spanned = Html.fromHtml(tag_buffer.toString().trim());
            // Html.fromHtml often ends with a blank paragraph break; trimming here the same way
            // appendTextView does keeps the measured text identical to the displayed text.
            if(spanned.length()>=2
                    && spanned.charAt(spanned.length()-1) == '\n'
                    && spanned.charAt(spanned.length()-2) == '\n')
                spanned = new SpannableStringBuilder(spanned.subSequence(0, spanned.length() - 1));
            // A leading newline is dropped as in appendTextView.
            if(spanned.length()>=1&&spanned.charAt(0) == '\n')
                spanned = new SpannableStringBuilder(spanned.subSequence(1, spanned.length()));
            html_calculate_view.setText(spanned);
            int want_w = text_lp.width;
            int hintWant= want_w-40;
            BoringLayout.Metrics boring = NDTextView.UNKNOWN_BORING;
            BoringLayout.Metrics hintBoring = NDTextView.UNKNOWN_BORING;
            System.out.println("calculateTextLineCount before: " + text_count + " cast: " + (System.currentTimeMillis()-t1));
            // Layout width is the given width, and the hint width is 40 px less; the height is
            // taken as given, which in calculatePageSize is WRAP_CONTENT.
            html_calculate_view.makeNewLayout(want_w,hintWant,text_lp.height,boring,hintBoring,want_w,false);
            text_count = html_calculate_view.getLayout().getLineCount();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Requests a collection after every measurement, since each call creates a view and
            // layout that are thrown away.
            System.gc();
        }
        System.out.println("calculateTextLineCount text_line_count: " + text_count + " cast: " + (System.currentTimeMillis()-t1)+" tag_buffer: "+tag_buffer);
        return text_count;
    }


    /**
     * Returns the live list, so changes made by a caller change what every page lays out.
     */
    public List<NodeWrapper> getNodeWrapperList() {
        return nodeWrapperList;
    }

    @Override
    public int getCount() {
        return calculate_page_size > 0 ? (page_size < Integer.MAX_VALUE ? page_size : calculate_page_size) : page_size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the cached holder, or null for a page not built yet.
        return viewHolderCache.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        long t1 = System.currentTimeMillis();
        PagingBrowserViewHolder browserViewHolder;
        try{
            browserViewHolder = this.viewHolderCache.get(position);
            // Fetched before this page is laid out, so its start can be moved right after this
            // page's new end.
            PagingBrowserViewHolder nextViewHolder = this.viewHolderCache.get(position + 1);
            boolean generate_flag = false;
            // New pages start at the first node not yet used by any earlier page.
            if(browserViewHolder == null){
                // End index 0 is a placeholder that layout overwrites.
                browserViewHolder = new PagingBrowserViewHolder(position, browser_start_node_idx, 0);
                browserViewHolder.generateTypeSetView();
                this.viewHolderCache.put(position, browserViewHolder);
                generate_flag = true;
            }else if(browserViewHolder.compel_refresh_flag){
                browserViewHolder.position = position;
                browserViewHolder.regenerateTypeSetView();
                generate_flag = true;
            }
            // Index shifts are only needed when this page was laid out just now.
            if(generate_flag){
                int curr_append_node_size = browserViewHolder.getAppendNodeSize();
                // Overflow nodes inserted by this page sit before every later page's nodes, so
                // each later cached page's start and end move by that count. For example, 2
                // inserted nodes move a page spanning 10 to 14 to 12 to 16.
                if(curr_append_node_size > 0 && viewHolderCache.size()>1){
                    for(int i=position+1;i<calculate_page_size;i++){
                        PagingBrowserViewHolder tempViewHolder = this.viewHolderCache.get(i);
                        if(tempViewHolder != null){
                            tempViewHolder.setStartNodeIndex(tempViewHolder.getStartNodeIndex()+curr_append_node_size);
                            tempViewHolder.setEndNodeIndex(tempViewHolder.getEndNodeIndex()+curr_append_node_size);
                        }
                    }
                    browserViewHolder.clearAppendNodeSize();
                }
                // A flagged next page is rebuilt from right after this page's end.
                if(nextViewHolder != null && nextViewHolder.compel_refresh_flag){
                    nextViewHolder.setStartNodeIndex(browserViewHolder.getEndNodeIndex() + 1);
                }
            }
            // Only moves forward, so revisiting an earlier page does not rewind the next start.
            if(browser_start_node_idx<=browserViewHolder.getEndNodeIndex()){
                browser_start_node_idx = browserViewHolder.getEndNodeIndex()+1;
            }
            // While nodes remain, the count is kept one page ahead of the current page. For
            // example, at position 3 with count 4 it becomes 5; the last test allows this with a
            // zero count only near the end of the list.
            if(calculate_page_size <position +2
                    && browser_start_node_idx < nodeWrapperList.size()
                    && (calculate_page_size>0 || browser_start_node_idx >= (nodeWrapperList.size()-2)) ){
                calculate_page_size = position + 2;
            }
            // Once every node is used and the size is still unbounded, the size is fixed at this
            // page plus one. For example, finishing at position 6 gives page_size 7.
            if(browser_start_node_idx >= nodeWrapperList.size() && this.page_size == Integer.MAX_VALUE){
                page_size=position+1;
                // A cached page after the new last page would never be shown, so it is dropped.
                viewHolderCache.remove(position+1);
            }

            // The holder's root layout is reused across calls, so each page returns the same view
            // object.
            convertView = browserViewHolder.root_layout;
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.printf("PagingBrowserFlingGallery.getView position: "+position+" actual_position: "+position+" count: "+getCount() +" cast: "+(System.currentTimeMillis()-t1));
        return convertView;
    }
    /**
     * Multi-column layout is chosen only for RSS items whose content, or description when content
     * is empty, contains an img or image tag, or in landscape is longer than 80% of a page's
     * character capacity.
     */
    DataItem.LayoutType confirmMulticolumn(DataItem target_data) {
        String content;
        if(StringUtil.isNull(target_data.getContent())){
            content = target_data.getDescription();
        }else{
            content = target_data.getContent();
        }
        // The tag test is a plain substring search and is case-sensitive, so an uppercase IMG tag
        // does not match.
        return target_data.isRssDataType() && !StringUtil.isNull(content)
                && (content.indexOf("<img") >=0 || content.indexOf("<image") >=0
                    || (isHorizontal() &&  content.length()>(single_line_per_size * common_line_weights) * 0.8f )) ?
                DataItem.LayoutType.MultiColumn : DataItem.LayoutType.SingleColumn;
    }

    @Override
    NDTextView generateTextView() {
        NDTextView html_text_view = new NDTextView(_context);
        html_text_view.setTypeface(Typeface.MONOSPACE);
        html_text_view.setTextColor(Color.BLACK);   //修改字体颜色
        html_text_view.setLinkTextColor(Color.BLUE); //修改链接颜色
        html_text_view.setTextSize(content_text_size); //设置文字大小
        // Must match the spacing in calculateTextLineCount and the 1.25 factor used for line
        // heights in previewDataSetChanged.
        html_text_view.setLineSpacing(1f, 1.25f);
        return html_text_view;
    }



    @Override
    public void displayImageView(int position) {
        PagingBrowserViewHolder currViewHolder = this.viewHolderCache.get(position);
        if(currViewHolder != null && !currViewHolder.isImageViewDisplayed()){
            currViewHolder.lazyLoadingImageView();
        }
    }


    /**
     * Resolves a bitmap for one image frame: the given one, then the soft cache by URL, then a
     * file in the cache directory named by the URL's MD5. When found, it shows the image and hides
     * the loading layer. It returns the frame's URL even when no bitmap was found, so
     * lazyLoadingImageView can download it; it returns null for a null frame or an empty URL.
     */
    private String displayImageView(ViewGroup rootGroup,Map<String,SoftReference<Bitmap>> bitmapRefList,Bitmap bitmap){
        String displayed_url = null;
        try {
            if(rootGroup != null && !StringUtil.isNull(((ImageTag)(rootGroup.getTag())).getImageURL())){
                String image_url = ((ImageTag)(rootGroup.getTag())).getImageURL();
                String local_path = Constants.FILE_PATH_CACHED_DIRECTORY + MD5Util.getStringMD5(image_url);
                File image_file = new File(local_path);
                // A cleared soft reference yields null here, which falls through to decoding the
                // file again.
                if(bitmap == null){
                    SoftReference<Bitmap> softbitmap = bitmapRefList.get(image_url);
                    if(softbitmap != null){
                        bitmap = softbitmap.get();
                    }else{
                        bitmap = null;
                    }
                }
                // Decodes from disk only when nothing is held in memory; a missing file leaves the
                // loading layer showing.
                if(image_file.exists() && !image_file.isDirectory() && bitmap == null){
                    bitmap = BitmapFactory.decodeFile(local_path);
                }
                if(bitmap != null){
                    ImageView imageView = (ImageView)rootGroup.findViewWithTag("IMAGE_TAG");
                    SoftReference<Bitmap>  softbitmap = new SoftReference<Bitmap>(bitmap);
                    imageView.setImageBitmap(softbitmap.get());
                    imageView.setVisibility(View.VISIBLE);
                    // Recorded by URL; isImageViewDisplayed compares this map's size with the
                    // frame count.
                    bitmapRefList.put(image_url, softbitmap);
                    rootGroup.findViewWithTag("LOADING_TAG").setVisibility(View.GONE);
                }
                // Returned whether or not a bitmap was shown, so the caller may still start a
                // download.
                displayed_url = image_url;
            }
        }catch (OutOfMemoryError ome){
            ome.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return displayed_url;
    }

    private static final String ND_IMAGE_URL = "http://pics.newsportal.example";
    private static final String ND_HD_URI = "Album";
    private static final String ND_TH_URI = "Thumb";
    /**
     * Rewrites sources on the matching image host to their high-resolution form by replacing every
     * Thumb segment with Album; other sources stay as they are. The list from getImageSrc is
     * modified in place and returned.
     */
    public static List<String> getNDHDImageSrc(String html){
        List<String> list = HTMLUtils.getImageSrc(html);
        if(!StringUtil.isNull(list)){
            int size = list.size();
            for(int i = 0;i<size;i++){
                String link = list.get(i);
                if(link.contains(ND_IMAGE_URL)){
                    link = link.replace(ND_TH_URI, ND_HD_URI);
                    list.set(i,link);
                }
            }
        }
        return list;
    }
    /**
     * One page of the gallery. pageGenerators holds column 0, the left or only column, and column
     * 1, the right column in multi-column mode. The page's start is column 0's start and its end
     * is the last column's end; the image frames it creates and their bitmaps are tracked for lazy
     * loading and recycling.
     */
    public class PagingBrowserViewHolder {
        /**
         * Set by updateCompelRefresh, updateRefreshType and previewDataSetChanged so getView
         * rebuilds the page, and cleared at the end of regenerateTypeSetView.
         */
        private boolean compel_refresh_flag = false;

        private int node_start_index = 0;
        private int node_end_index = 0;
        ViewGroup root_layout;
        /**
         * Keys are 0 and 1 only, so size minus 1 always names the last column.
         */
        private Map<Integer,LayoutPageGenerator> pageGenerators = new HashMap<Integer,LayoutPageGenerator>();
        private int position;
        /**
         * Every image frame appended on this page, in layout order; lazy loading, URL lookup and
         * recycling walk this list.
         */
        private List<ViewGroup> lazyImageList = new ArrayList<ViewGroup>();
        /**
         * Bitmaps by image URL, held softly so memory pressure can clear them; a cleared entry is
         * decoded again from the file cache.
         */
        private Map<String,SoftReference<Bitmap>> bitmapRefList = new HashMap<String,SoftReference<Bitmap>>();
        /**
         * Starts with a single column; generateTypeSetView adds the right column when nodes
         * remain.
         */
        public PagingBrowserViewHolder(int position,int node_start_index, int node_end_index){
            this.position = position;
            this.pageGenerators.clear();
            this.pageGenerators.put(0,new LayoutPageGenerator(node_start_index, node_end_index));
        }

        /**
         * Fails with a NullPointerException if column 0 were missing, which the constructor
         * prevents.
         */
        public int getStartNodeIndex() {
            return this.pageGenerators.get(0).node_start_index;
        }

        /**
         * In two-column mode this is the right column's end, the last node on the page.
         */
        public int getEndNodeIndex() {
            return this.pageGenerators.get(this.pageGenerators.size() - 1).node_end_index;
        }

        public void setStartNodeIndex(int index) {
            this.pageGenerators.get(0).node_start_index = index;
        }


        public void setEndNodeIndex(int index) {
            this.pageGenerators.get(pageGenerators.size() - 1).node_end_index = index;
        }

        public List<NDTextView> getAllTextView(){
            List<NDTextView> ndTextViews = new ArrayList<NDTextView>();
            if(pageGenerators.size()>0){
                for(int i=0;i<pageGenerators.size();i++){
                    ndTextViews.addAll(pageGenerators.get(i).textviews);
                }
            }
            return ndTextViews;
        }
        /**
         * Overflow nodes inserted by both columns; getView shifts later pages by this total.
         */
        public int getAppendNodeSize() {
            int append_node_size =  pageGenerators.get(0).append_node_size;
            append_node_size += pageGenerators.size() > 1 ? pageGenerators.get(1).append_node_size : 0;
            return append_node_size;
        }

        public void clearAppendNodeSize() {
            pageGenerators.get(0).append_node_size = 0;
            if(pageGenerators.size() > 1){
                pageGenerators.get(1).append_node_size = 0;
            }
        }

        /**
         * Rebuilds the page in place. Append counts are cleared, and a column that starts after
         * node 0 has its end collapsed to its start before layout runs again.
         */
        void regenerateTypeSetView() throws Exception {
            if(pageGenerators != null){
                for(int i=0;i<pageGenerators.size();i++){
                    LayoutPageGenerator lPageGenerator = pageGenerators.get(i);
                    lPageGenerator.append_node_size = 0;
                    // Column 0 of page 0 keeps its end index as it is.
                    if(lPageGenerator.node_start_index >0){
                        lPageGenerator.node_end_index = lPageGenerator.node_start_index;
                    }
                }
            }
            // Runs while the flag is still set, so generateTypeSetView creates a fresh right
            // column starting after the new left end.
            this.generateTypeSetView();
            // Cleared only after a rebuild that did not throw; an exception leaves the page
            // flagged.
            this.compel_refresh_flag = false;
        }
        /**
         * Builds or refills the page view. The first call creates a FrameLayout holding one padded
         * LinearLayout; later calls clear and reuse that LinearLayout. Two-column pages halve the
         * width; page 0 places the title above the columns and takes its lines off the column
         * height.
         */
        private View generateTypeSetView() throws Exception {
            long t1 = System.currentTimeMillis();
            LinearLayout base_root_layout = null;
            // root_layout survives rebuilds, so getView keeps returning the same view for this
            // page.
            if(root_layout == null){
                root_layout= new FrameLayout(_context);
                base_root_layout = new LinearLayout(_context);
                base_root_layout.setPadding(10,20,10,0);
                root_layout.addView(base_root_layout,root_lp);
            }else{
                base_root_layout = (LinearLayout)root_layout.getChildAt(0);
                base_root_layout.removeAllViews();
            }

            float line_weights = common_line_weights;
            // 20 px matches the 10 px left and right padding of the inner layout.
            int inner_width = root_lp.width-20;
            int inner_height = root_lp.height-20+0;
            // Multi-column pages lay out the left column, then a right column only while nodes
            // remain.
            if(target_data.getLayoutType() == DataItem.LayoutType.MultiColumn){
                inner_width = inner_width/2;
                base_root_layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams inner_lp;
                // On page 0 the title spans both columns, and the columns go into a horizontal row
                // below it.
                if(position == 0){
                    base_root_layout.setOrientation(LinearLayout.VERTICAL);
                    title_layout_weight = generateTitleLayout(base_root_layout, new LinearLayout.LayoutParams(inner_width*2
                            , LinearLayout.LayoutParams.WRAP_CONTENT,0));
                    line_weights -= title_layout_weight;
                    // The title's line weight in pixels. For example, 3 lines at 24.6 px reduce
                    // the column height by 74 px.
                    inner_height -= Math.round(title_layout_weight*line_spacing);
                    LinearLayout content_layout = new LinearLayout(_context);
                    content_layout.setOrientation(LinearLayout.HORIZONTAL);
                    base_root_layout.addView(content_layout,new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                    base_root_layout = content_layout;
                }
                // Both columns share these params, each half the inner width.
                inner_lp = new LinearLayout.LayoutParams(inner_width, inner_height);
                LayoutPageGenerator leftPageGenerator = this.pageGenerators.get(0);
                if(leftPageGenerator == null){
                    leftPageGenerator = new LayoutPageGenerator(0,0);
                    pageGenerators.put(0, leftPageGenerator);
                }
                ViewGroup typeset_layout = leftPageGenerator.generateLayoutPages(inner_lp,line_weights,false);
                base_root_layout.addView(typeset_layout,inner_lp);

                // The left column may have inserted its overflow text right after its end, so the
                // right column then begins with that leftover text.
                int right_start_index = leftPageGenerator.node_end_index + 1;
                if(right_start_index < PagingBrowserCustomerAdapter.this.nodeWrapperList.size()){
                    LayoutPageGenerator rightPageGenerator = null;
                    if(this.pageGenerators.size()==2) {
                        rightPageGenerator = this.pageGenerators.get(1);
                    }
                    // A flagged rebuild always recreates the right column so it starts after the
                    // new left end instead of its old start.
                    if(rightPageGenerator == null || this.compel_refresh_flag){
                        rightPageGenerator = new LayoutPageGenerator(right_start_index,0);
                        pageGenerators.put(1, rightPageGenerator);
                    }
                    typeset_layout =  rightPageGenerator.generateLayoutPages(inner_lp,line_weights,false);
                    base_root_layout.addView(typeset_layout,inner_lp);
                }else{
                    // With no nodes left, the right column is removed so the page's end index is
                    // the left column's end.
                    this.pageGenerators.remove(1);
                }
            }else{
                base_root_layout.setOrientation(LinearLayout.VERTICAL);
                base_root_layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams title_lp,inner_lp,retweeted_lp;
                if(target_data.isRssDataType()){
                    // RSS items use 90% of the inner width; other items use two-thirds.
                    title_lp = new LinearLayout.LayoutParams((int)(inner_width*0.9f), LinearLayout.LayoutParams.WRAP_CONTENT);
                    inner_lp = new LinearLayout.LayoutParams((int)(inner_width*0.9f), LinearLayout.LayoutParams.FILL_PARENT);
                    retweeted_lp = new LinearLayout.LayoutParams((int)(inner_width*0.9f), LinearLayout.LayoutParams.FILL_PARENT);
                }else{
                    title_lp = new LinearLayout.LayoutParams((int)(inner_width/1.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
                    inner_lp = new LinearLayout.LayoutParams((int)(inner_width/1.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
                    retweeted_lp = new LinearLayout.LayoutParams((int)(inner_width/1.5f), LinearLayout.LayoutParams.FILL_PARENT);
                }

                // Only page 0 carries the title, and its lines come off this page's budget.
                if(position == 0){
                    title_layout_weight = generateTitleLayout(base_root_layout, title_lp);
                    line_weights -= title_layout_weight;
                    inner_height= inner_height- Math.round(title_layout_weight*line_spacing);
                }
                LayoutPageGenerator lPageGenerator = this.pageGenerators.get(0);
                if(lPageGenerator == null){
                    lPageGenerator = new LayoutPageGenerator(0,0);
                    pageGenerators.put(0,lPageGenerator);
                }
                ViewGroup typeset_layout;
                // Items without content yet show a loading layout instead of text.
                if(TextUtils.isEmpty(target_data.getContent())){
                    typeset_layout =  lPageGenerator.generateLoadingLayoutPages(inner_lp);
                }else{
                    typeset_layout =  lPageGenerator.generateLayoutPages(inner_lp,line_weights,true);
                }
                ViewGroup retweeted_view = null;
                // A retweeted item is shown below the text with 20 px side margins.
                if(target_data.getRetweeted_data() != null){
                    retweeted_view = lPageGenerator.generateRetweetLayout(target_data.getRetweeted_data());
                    retweeted_lp.setMargins(20,0,20,0);
                }else{
                    // Without a retweet the text column fills the remaining height.
                    inner_lp.height = LinearLayout.LayoutParams.FILL_PARENT;
                }
                base_root_layout.addView(typeset_layout,inner_lp);
                if(retweeted_view != null){
                    base_root_layout.addView(retweeted_view, retweeted_lp);
                }
            }
            Log.printf("generateTypeSetView().nodeSize: " + (nodeWrapperList == null ? null : nodeWrapperList.size())
                    +" root_width: " + root_lp.width+" root_height:"+root_lp.height
                    + " line_spacing: "+line_spacing + " common_lines: " + common_line_weights
                    + " title_layout_weight: "    + title_layout_weight+ " common_line_per_size： "
                    + " cast: " + (System.currentTimeMillis()-t1));
            return root_layout;
        }


        /**
         * True when the page has no image frames, or when the URL map has as many entries as there
         * are frames.
         */
        public boolean isImageViewDisplayed() {
            return StringUtil.isNull(lazyImageList) || bitmapRefList.size() == lazyImageList.size();
        }

        /**
         * Tries to show every image frame from memory or the file cache, and starts a download
         * into the same cache path for each frame with an http URL; when a download finishes, the
         * frame is filled from that file.
         */
        public void lazyLoadingImageView(){
            try {
                long t1 = System.currentTimeMillis();
                URI[] task_urls = new URI[this.lazyImageList.size()];
                for(int i =0;i<task_urls.length;i++){
                    String image_url = displayImageView(lazyImageList.get(i), bitmapRefList,null);
                    // Frames without a URL, or whose URL fails startWithHTTPProtocol, are not
                    // downloaded.
                    if(!StringUtil.isNull(image_url) && StringUtil.startWithHTTPProtocol(image_url)){
                        task_urls[i] = URI.create(image_url);
                            DownloadManager.createDownloadTask(_context, image_url,
                                    Constants.FILE_PATH_CACHED_DIRECTORY + MD5Util.getStringMD5(image_url),new TransferListener() {
                                        // Resolved lazily on the first progress callback; a finish
                                        // event with no earlier progress callback finds it null
                                        // and displays nothing.
                                        private ViewGroup viewGroup;
                                        @Override
                                        public void handleProgress(String url, float progress) {
                                            // Looked up by URL, so the listener finds its own
                                            // frame even though the loop index is not captured.
                                            if(viewGroup == null){
                                                viewGroup = getImageGroupByURL(url);
                                            }
                                            if(viewGroup != null && uiHandler != null){
                                                Log.printf("handleProgress url: " + url + " progress: " + progress);
                                                // Progress is handed to uiHandler, so the progress
                                                // bar is only touched on that handler's thread.
                                                Message msg = uiHandler.obtainMessage(MSG_TYPE_UPDATE_PROGRESS);
                                                msg.arg1 = (int)progress;
                                                msg.obj = viewGroup;
                                                uiHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void handleEvent(Event event) {
                                            // Only transfer status 104 with a known frame triggers
                                            // display; any other event is ignored.
                                            if(104 == event.getTransferStatus() && viewGroup != null){
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        displayImageView(viewGroup, bitmapRefList,null);
                                                        // Cleared on the handler thread after displaying, so
                                                        // a later event finds no frame.
                                                        viewGroup = null;
                                                    }
                                                });
                                                // The listener for this URL is removed as soon as
                                                // display has been posted.
                                                DownloadManager.removeTransferListener(event.getURL());
                                            }
                                        }
                                    });
                            }
                    }
                Log.printf("lazyLoadingImageView cast: " + (System.currentTimeMillis() - t1));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * First frame whose ImageTag URL equals the given one, or null; the comparison needs a
         * non-null url.
         */
        ViewGroup getImageGroupByURL(String url){
            int size = lazyImageList.size();
            for(int i=0;i<size;i++){
                ViewGroup viewGroup = lazyImageList.get(i);
                if(viewGroup != null && url.equals(((ImageTag)viewGroup.getTag()).getImageURL())){
                    return viewGroup;
                }
            }
            return null;
        }

        /**
         * Puts every frame back in its loading state and recycles the bitmaps still held. Images
         * are detached from their views before recycling, so no view keeps drawing a recycled
         * bitmap; clearing the map afterwards makes isImageViewDisplayed false so images load
         * again.
         */
        public void recycleBitmap() {
            try{
                if(StringUtil.isNull(lazyImageList)){
                    return;
                }
                int size = lazyImageList.size();
                for(int i=0;i<size;i++){
                    ViewGroup viewGroup = lazyImageList.get(i);
                    // Assumes each frame has the image view and loading layer that
                    // generateImageView adds.
                    ImageView imageView = (ImageView)viewGroup.findViewWithTag("IMAGE_TAG");
                    imageView.setImageBitmap(null);
                    imageView.setVisibility(View.GONE);
                    viewGroup.findViewWithTag("LOADING_TAG").setVisibility(View.VISIBLE);
                }
                // Soft references may already be cleared; only bitmaps still reachable are
                // recycled.
                if(bitmapRefList != null && bitmapRefList.size()>0){
                    for (Map.Entry<String,SoftReference<Bitmap>> entry : bitmapRefList.entrySet()) {
                        SoftReference<Bitmap> softReference = entry.getValue();
                        if(softReference != null){
                            Bitmap bitmap = softReference.get();
                            if(bitmap!=null){
                                Log.printf("BrowserAdapter.recycleBitmap: " + bitmap );
                                bitmap.recycle();
                            }
                        }
                    }
                    // A new map instead of clear(), so any callback still holding the old map
                    // keeps it while this page starts empty.
                    bitmapRefList = new HashMap<String,SoftReference<Bitmap>>();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Requests a collection even when an exception was caught.
                System.gc();
            }
        }

        /**
         * Lays out one column: starting at node_start_index, it adds text and image nodes until
         * the column's line weight is used, records the last node placed in node_end_index, and
         * counts the overflow nodes it inserts.
         */
        public class LayoutPageGenerator{
            /**
             * Estimated characters per line: text width over text size, truncated. For example, a
             * 300 px column gives 260 px of text, and at size 16 that is 16 characters.
             */
            public float common_line_per_size;
            public int node_start_index = 0;
            public int node_end_index = 0;
            /**
             * Number of overflow nodes this column inserted into nodeWrapperList; getView uses it
             * to shift later pages, then clears it.
             */
            public int append_node_size = 0;
            /**
             * Text views created for this column, kept so previewDataSetChanged can resize them.
             */
            private   List<NDTextView> textviews =  new ArrayList<NDTextView>();

            public LayoutPageGenerator(){

            }
            public LayoutPageGenerator(int node_start_index, int node_end_index){
                this.node_start_index = node_start_index;
                this.node_end_index = node_end_index;
            }

            /**
             * Placeholder column inflated from a layout resource, with the same 20 px side padding
             * as text columns.
             */
            public synchronized ViewGroup generateLoadingLayoutPages(LinearLayout.LayoutParams layoutParams){
                LinearLayout horizontal_layout = (LinearLayout) layoutInflater.inflate(R.layout.dynamic_typeset_loading, null);
                horizontal_layout.setPadding(20,0,20,0);
                horizontal_layout.setLayoutParams(layoutParams);
                return horizontal_layout;
            }
            /**
             * Walks the nodes from node_start_index, collecting text in a buffer and charging
             * estimated lines against count_line_weights. Images flush the buffer and take the
             * remaining lines, and the walk stops once the lines are used. It throws when no
             * layout params are given.
             */
            public synchronized ViewGroup generateLayoutPages(LinearLayout.LayoutParams layoutParams,float count_line_weights,boolean link_format) throws Exception{
                long t1 = System.currentTimeMillis();
                if(layoutParams == null){
                    throw new Exception("LayoutParams not set.");
                }
                boolean vertical_flag = false;
                // A column at least 1.5 times taller than wide limits each image to half the
                // column's lines.
                if(layoutParams.height*1f/layoutParams.width>=1.5f){
                    vertical_flag = true;
                }
                Node last_node;
                ImageTag last_image_tag;
                int text_width = layoutParams.width - 40;
                // Later text estimates divide an HTML length by this value, so a column narrower
                // than one character would make it 0.
                this.common_line_per_size = (int) (text_width / content_text_size);
                LinearLayout horizontal_layout = new LinearLayout(_context);
                horizontal_layout.setPadding(20,0,20,0);
                horizontal_layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams main_lp;
                float calculated_segment = 0f;
                float text_count_segment = 0f;
                StringBuffer text_buff = new StringBuffer("");

                Node appended_node;
                int size = PagingBrowserCustomerAdapter.this.nodeWrapperList.size();
                for(int i=node_start_index;i<size;i++){
                    last_node = PagingBrowserCustomerAdapter.this.nodeWrapperList.get(i).getNode();
                    try{
                        // Text collected so far is laid out before the image, so the image goes
                        // below it.
                        if(last_node instanceof ImageTag){
                            if(!StringUtil.isNull(text_buff.toString())){
                                float f = calculated_segment < count_line_weights ?
                                        /** 图片如果横跨两列 则铺满文本*/    count_line_weights :
                                        /** 图片如果在第一列，则文本只占用本栏位*/text_count_segment;
                                int layout_line_count = layoutWithTextView(horizontal_layout,layoutParams,text_buff,f,link_format);
                                // If the text took all the lines it was given, no room is left;
                                // the walk stops without placing the image, and node_end_index
                                // keeps the previous node.
                                if(layout_line_count >= (int)f){
                                    break;
                                }
                                calculated_segment = layout_line_count;
                            }

                            // Lines still free in the column after the text.
                            float left_percent = (count_line_weights - (calculated_segment));
                            // The image is skipped and the walk stops when twice the free height
                            // is less than the column width. For example, 4 free lines at 24.6 px
                            // give 196.8 px, under a 300 px column.
                            if(left_percent*line_spacing*2<layoutParams.width){
                                break;
                            }
                            main_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,0.9f);

                            // Tall columns give the image a fixed height of at most half the
                            // column; other columns let it fill with weight 0.9.
                            if(vertical_flag){
                                if(vertical_flag && left_percent>count_line_weights/2f){
                                    left_percent = count_line_weights/2f;
                                }
                                main_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(line_spacing * left_percent));
                            }

                            // Pulls the image 10 px up, closer to the text above it.
                            main_lp.topMargin = -10;

                            last_image_tag = (ImageTag)last_node;
                            appendImageView(horizontal_layout, last_image_tag, main_lp, -1);


                            // The image is charged all the remaining lines.
                            calculated_segment +=left_percent;
                            // When the image filled the column and took more than half of it, a
                            // short following text node may still fit below it. Empty nodes are
                            // skipped, the search stops at the next image, and at most one text
                            // node is tried.
                            if((int)calculated_segment == (int)count_line_weights && left_percent > count_line_weights/2f){
                                for(int k=i+1;k<size;k++){
                                    appended_node = PagingBrowserCustomerAdapter.this.nodeWrapperList.get(k).getNode();
                                    if(appended_node instanceof ImageTag){
                                        break;
                                    }else if(StringUtil.isNull(appended_node.toPlainTextString())){
                                        i=k;
                                        continue;
                                    }else{
                                        // Up to 3 lines, or 4 for a paragraph when the image took
                                        // at least half the column.
                                        int max_line = 3;
                                        StringBuffer appended_html_buffer = new StringBuffer(appended_node.toHtml(true));
                                        // The paragraph test only applies when the image took at
                                        // least half the column.
                                        if(appended_html_buffer.indexOf("</p>")>=0 && left_percent >= (count_line_weights/2f)){
                                            max_line++;
                                        }
                                        // Measured at the real column params, unlike the per-node
                                        // estimate used for ordinary text.
                                        int text_weight = calculateTextLineCount(appended_html_buffer, layoutParams);
                                        // If the text fits, the image switches back to a weighted
                                        // fill so the two share the height, and the text node is
                                        // consumed.
                                        if(text_weight <=max_line){
                                            appendTextView(horizontal_layout, appended_html_buffer, new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT), -1, link_format);
                                            text_count_segment = 0;
                                            // Turns a fixed-height image from the tall-column case
                                            // back into a weighted one.
                                            main_lp.height = LinearLayout.LayoutParams.FILL_PARENT;
                                            main_lp.weight = 0.9f;
                                            i=k;
                                        }
                                        break;
                                    }

                                }
                            }
                            Log.printf("Add ImageView,class: "+String.valueOf(last_node.getClass())+" count_segment: " + calculated_segment+" left_pesent: "+ left_percent + " count_line_weights: " + count_line_weights+" content:  "+last_node.toHtml());
                        }else{
                            StringBuffer tag_html_buffer = new StringBuffer(last_node.toHtml(true));
                            // Nodes with no visible text are marked as placed but take no lines.
                            if(StringUtil.isNull(last_node.toPlainTextString()) || HTMLUtils.isEmptyHTML(tag_html_buffer.toString())){
                                node_end_index = i; //只作标志 所有。
                                continue;
                            }
                            float text_length;
                            long t2 = System.currentTimeMillis();
                            // Lines are estimated from the HTML length, tags included, over
                            // characters per line, truncated and at least 1. For example, 500
                            // characters at 16 per line give 31 lines.
                            text_length = (int) (tag_html_buffer.toString().length() / this.common_line_per_size);
                            if(text_length < 1){
                                text_length = 1;
                            }
                            Log.printf("begin to calculateTextLineCount.case: " + (System.currentTimeMillis() - t2));
                            // The node is buffered in full either way; an overrun is charged only
                            // the lines left. The text that really does not fit is split off later
                            // by layoutWithTextView.
                            if((calculated_segment+text_length) <= count_line_weights){
                                text_buff.append(tag_html_buffer);
                            }else{
                                // Caps the charge so the column total never passes
                                // count_line_weights.
                                text_length = count_line_weights - calculated_segment;
                                text_buff.append(tag_html_buffer);
                            }

                            text_count_segment += text_length;
                            calculated_segment += text_length;

                            Log.printf("Add TextView,class: "+String.valueOf(last_node.getClass()) + " text_length: " + text_length+" count_segment: " + calculated_segment+" left_pesent: "+ text_length + " count_line_weights: " + count_line_weights+" content:  "+tag_html_buffer);
                        }
                        // Recorded after each node is handled, including skipped empty nodes and
                        // an image with its absorbed text.
                        node_end_index = i;
                        // A full column ends the walk; the remaining nodes go to the next column
                        // or page.
                        if(calculated_segment >=  count_line_weights){
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Flushes the text collected after the last image or break.
                if(text_buff!=null&&text_buff.length()>0){
                    float f = calculated_segment < count_line_weights ?
                                        /** 图片如果横跨两列 则铺满文本*/    count_line_weights :
                                        /** 图片如果在第一列，则文本只占用本栏位*/text_count_segment;
                    layoutWithTextView(horizontal_layout,layoutParams,text_buff,f,link_format);
                }
                Log.printf("generateLayoutPages end  cast: " + (System.currentTimeMillis()-t1));
                return horizontal_layout;
            }

            /**
             * Adds the buffered text as one text view and lays it out at the column width less 40
             * px and a height for the given line weight. Text that does not fit is inserted as an
             * appended node right after node_end_index, so the next column or page starts with it.
             * It returns the view's line count, or the weight itself when no text view was added;
             * the buffer is always emptied.
             */
            private int layoutWithTextView(LinearLayout horizontal_layout, LinearLayout.LayoutParams layoutParams ,StringBuffer text_buff,float line_weights,boolean link_format){
                try {
                    long t2 = System.currentTimeMillis();
                    // An empty buffer adds nothing, leaving the last child as it was.
                    appendTextView(horizontal_layout, text_buff, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT), -1, link_format);
                    // Only a text view that ends the column is measured; after an image, nothing
                    // is split.
                    if(horizontal_layout.getChildCount()>0 && horizontal_layout.getChildAt(horizontal_layout.getChildCount()-1) instanceof NDTextView){
                        NDTextView html_text_view = (NDTextView)horizontal_layout.getChildAt(horizontal_layout.getChildCount()-1);
                        int want_w = layoutParams.width-40;
                        int hintWant= want_w-40;
                        int want_h;
                        // A full column uses the fixed column height; otherwise the height is
                        // lines times line spacing, for example 6 lines at 24.6 px give 148 px.
                        if((int)line_weights == (int)common_line_weights){
                            want_h = common_typeset_height;
                        }else{
                            want_h = Math.round(line_spacing * line_weights);
                        }

                        // A zero or negative size skips the split, and the view keeps all its
                        // text.
                        if(want_w>0 && want_h>0){
                            BoringLayout.Metrics boring = NDTextView.UNKNOWN_BORING;
                            BoringLayout.Metrics hintBoring = NDTextView.UNKNOWN_BORING;
                            html_text_view.makeNewLayout(want_w,hintWant,want_h,boring,hintBoring,want_w,false);
                            Log.printf("generateLayoutPages.makeNewLayout.lineCount: "+html_text_view.getLineCount() + " endPosition: "+html_text_view.getEndPosition()
                                    + " want_w: " + want_w + " MeasuredHeight: " + html_text_view.getLineCount() + " LineHeight: " + html_text_view.getLineHeight()
                                    + " want_h: " + want_h + " left: "+html_text_view.getLeftTextSource() + " cast: " + (System.currentTimeMillis()-t2));
                            // Text that did not fit in the laid-out height.
                            CharSequence left_text = html_text_view.getLeftTextSource();
                            if(left_text != null && !StringUtil.isNull(left_text.toString())){
                                // A leftover of at most five characters ending with the (完) marker
                                // is dropped rather than carried to a new page.
                                if(left_text.toString().trim().endsWith("(完)") && left_text.length()<=5){
                                    return html_text_view.getLineCount();
                                }
                                // 未排下的剩余文本作为追加节点插入到下一页
                                String left_html = HTMLUtils.decode(Html.toHtml((Spanned)left_text));
                                Node append_node = new TextNode(left_html);
                                // The appended flag lets cleanupNodeWrapperList and
                                // getActualStartNode tell the insert apart from parsed nodes.
                                PagingBrowserCustomerAdapter.this.nodeWrapperList.add(node_end_index + 1,new NodeWrapper(append_node, true));
                                this.append_node_size++;
                            }
                        }
                        return html_text_view.getLineCount();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Emptied even on failure, so the next run never repeats earlier text.
                    text_buff.delete(0,text_buff.length());
                }

                // Reached when no text view is last or on an exception, so the caller treats the
                // given lines as used.
                return (int)line_weights;
            }

            ViewGroup generateRetweetLayout (DataItem dataItem){
                  long t1 = System.currentTimeMillis();
                  int retweeted_image_visible = View.GONE;
                  LinearLayout horizontal_layout = (LinearLayout) layoutInflater.inflate(R.layout.browser_weibo_retweeted, null);
                  horizontal_layout.setOrientation(LinearLayout.VERTICAL);
                  String content = dataItem.getContent();
                  String image_tag = HTMLUtils.getFirstImageSrc(content);
                  // Empty retweet content leaves the inflated text view untouched; the image and
                  // publish time are still filled in.
                  if(!StringUtil.isNull(content)){
                      if(!StringUtil.isNull(image_tag)){
                            // The first image is shown separately below, so every img tag is
                            // removed from the text.
                            content = content.replaceAll("(\\<img)(.*?)(\\>)","");
                      }
                      NDTextView html_text_view = (NDTextView)horizontal_layout.findViewById(R.id.retweeted_text_content);
                      html_text_view.setTextSize(content_text_size); //设置文字大小
                      html_text_view.setLinkTextColor(Color.BLUE); //修改链接颜色
                      html_text_view.setLinksClickable(true);
                      html_text_view.setAutoLinkMask(Linkify.WEB_URLS);
                      // The author prefix links to "#", which URLClickSpan ignores because it
                      // fails the http check.
                      Spanned spanned = Html.fromHtml(new StringBuilder("<a href=\"#\" >@").append(dataItem.getAuthor()).append("</a>: ").append(content).toString());
                      html_text_view.setText(spanned);
                      CharSequence text   =   html_text_view.getText();
                      if(text instanceof Spanned){
                          int end = content.length();
                          // 将URLSpan替换为自定义的点击处理
                          URLSpan[] urls = spanned.getSpans(0, end, URLSpan.class);
                          // Spans are rebuilt only when the text has links.
                          if(urls != null && urls.length>0){
                              SpannableStringBuilder style=new SpannableStringBuilder(text);
                              style.clearSpans();
                              for(URLSpan url : urls){
                                  URLClickSpan myURLSpan = new URLClickSpan(url.getURL());
                                  style.setSpan(myURLSpan,spanned.getSpanStart(url),spanned.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                              }
                              html_text_view.setText(style);
                              html_text_view.setMovementMethod(NDLinkMovementMethod.getInstance());
                          }
                      }
                  }

                  // The first image is added through appendImageView, so it is lazy-loaded and
                  // recycled with the page's other images.
                  LinearLayout retweeted_image_layout = (LinearLayout)horizontal_layout.findViewById(R.id.retweeted_image_layout);
                  // The image layer uses fit-center here instead of the centre crop set in
                  // generateImageView.
                  if(!StringUtil.isNull(image_tag)){
                      ImageTag imageTag = new ImageTag();
                      imageTag.setImageURL(image_tag);
                      appendImageView(retweeted_image_layout, imageTag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT),-1);
                      ImageView imageView = (ImageView) retweeted_image_layout.findViewWithTag("IMAGE_TAG");
                      if(imageView!=null){
                          imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                      }
                  }else{
                      // The image area is hidden when the retweet has no image.
                      retweeted_image_layout.setVisibility(retweeted_image_visible);
                  }

                  TextView retweeted_text_pubtime = (TextView)horizontal_layout.findViewById(R.id.retweeted_text_pubtime);
                  retweeted_text_pubtime.setText(dataItem.getPubTimeline());
                  Log.printf("generateLayoutPages end  cast: " + (System.currentTimeMillis()-t1));
                  return horizontal_layout;
            }
            /**
             * Creates, fills and adds a text view for the buffered HTML and returns it, or returns
             * null and adds nothing when the buffer is empty. With enable_url, web links become
             * URLClickSpan so they open in the in-app dialog.
             */
            NDTextView appendTextView(LinearLayout root_layout,StringBuffer text_buff,LinearLayout.LayoutParams lp,int index,boolean enable_url){
                NDTextView view = null;
                if(!StringUtil.isNull(text_buff.toString())){
                    view = generateTextView();
                    // Registered so previewDataSetChanged can resize it later.
                    textviews.add(view);
                    view.setFocusable(true);
                    view.setLongClickable(true);
                    if(enable_url){
                        /**启用Link功能*/
                        view.setClickable(true);
                        view.setLinksClickable(true);
                        view.setAutoLinkMask(Linkify.WEB_URLS);
                    }
                    Spanned spanned = Html.fromHtml(text_buff.toString());
                    // A trailing double newline from Html.fromHtml is cut to one, and a leading
                    // newline is cut.
                    if(spanned.length()>=2
                            && spanned.charAt(spanned.length()-1) == '\n'
                            && spanned.charAt(spanned.length()-2) == '\n')
                        spanned=new SpannableStringBuilder(spanned.subSequence(0, spanned.length()-1));
                    if(spanned.length()>=1&&spanned.charAt(0) == '\n')
                        spanned=new SpannableStringBuilder(spanned.subSequence(1, spanned.length()));
                    // A view ending a paragraph is tagged with the ParagraphTag class;
                    // appendImageView then pulls the following image up by one line spacing.
                    if(text_buff.toString().endsWith("p>") || text_buff.toString().trim().endsWith("P>")){
                        view.setTag(ParagraphTag.class);
                    }
                    view.setText(spanned);

                    // Link spans are replaced only when links are enabled, as they are for
                    // single-column pages.
                    if(enable_url){
                        // 将URLSpan替换为自定义的点击处理
                        CharSequence text   =   view.getText();
                        if(text instanceof Spanned){
                            int end = text.length();
                            URLSpan[] urls = spanned.getSpans(0, end, URLSpan.class);
                            if(urls != null && urls.length>0){
                                SpannableStringBuilder style=new SpannableStringBuilder(text);
                                style.clearSpans();
                                for(URLSpan url:urls){
                                    URLClickSpan myURLSpan = new URLClickSpan(url.getURL());
                                    style.setSpan(myURLSpan,spanned.getSpanStart(url),spanned.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                                view.setText(style);
                                view.setMovementMethod(NDLinkMovementMethod.getInstance());
                            }
                        }
                    }
                    // Index -1 appends at the end.
                    root_layout.addView(view, index, lp);
                }
                return view;
            }

            /**
             * Builds an image frame tagged with its ImageTag: the image layer sits under a loading
             * layer with a progress bar. The tags PROGRESS_TAG, IMAGE_TAG and LOADING_TAG are how
             * uiHandler, displayImageView and recycleBitmap find the parts later.
             */
            ViewGroup generateImageView(ImageTag imageTag) {
                FrameLayout frameLayout = new FrameLayout(_context);
                frameLayout.setBackgroundResource(R.drawable.pic_loading);
                // The frame's tag carries the URL used by displayImageView, getImageGroupByURL and
                // the tap listener.
                frameLayout.setTag(imageTag);
                NDSingleTapLinearLayout loadingLayout = new NDSingleTapLinearLayout(_context);
                loadingLayout.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams load_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER);
                NDTextProgressBar progressBar = new NDTextProgressBar(_context);

                progressBar.setMax(100);
                // Max 100 matches progress percentages from uiHandler.
                progressBar.setTag("PROGRESS_TAG");
                loadingLayout.addView(progressBar,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                loadingLayout.setTag("LOADING_TAG");
                NDSingleTapLinearLayout imageLayout = new NDSingleTapLinearLayout(_context);
                ImageView imageView = new ImageView(_context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Centre crop fills the frame; the retweet image overrides it.
                imageView.setTag("IMAGE_TAG");
                imageLayout.addView(imageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                frameLayout.addView(imageLayout,load_lp);
                frameLayout.addView(loadingLayout,load_lp);
                // Both layers share the listener, which reads the ImageTag from the tapped layer's
                // parent, the frame.
                loadingLayout.setOnSingleTapClickListener(onSingleTapClickListener);
                imageLayout.setOnSingleTapClickListener(onSingleTapClickListener);
                return frameLayout;
            }

            /**
             * Adds a new image frame to root_view and to lazyImageList, so lazy loading and
             * recycling cover it, after adjusting spacing against the previous child.
             */
            ViewGroup appendImageView(ViewGroup root_view,ImageTag imageNode,LinearLayout.LayoutParams image_lp,int index){
                ViewGroup viewGroup = generateImageView(imageNode);

                // Registered before it is added to the layout, so even frames whose bitmap never
                // loads count against isImageViewDisplayed.
                lazyImageList.add(viewGroup);
                // Spacing depends only on the last child already in the layout.
                if(root_view.getChildCount()>0){
                    View view = root_view.getChildAt(root_view.getChildCount()-1);
                    if(view instanceof ImageView){
                        image_lp.topMargin=5;
                    }else if(view instanceof TextView){
                        Class clasz =(Class)view.getTag();
                        // A preceding paragraph loses one line spacing of bottom padding, which
                        // closes the gap its trailing break leaves.
                        if(clasz !=null && clasz.equals(ParagraphTag.class)){
                            view.setPadding(0,0,0,-(int)line_spacing);
                        }
                    }
                }

                // A null image_lp adds the frame with default params.
                if(image_lp!=null){
                    root_view.addView(viewGroup,index,image_lp);
                }else{
                    root_view.addView(viewGroup,index);
                }
                return viewGroup;
            }
        }


        /**
         * Opens the high-resolution viewer at the tapped image unless one is already showing.
         * Sources come from the content, or from the retweet when the content has none.
         */
        NDSingleTapLinearLayout.OnSingleTapClickListener onSingleTapClickListener = new NDSingleTapLinearLayout.OnSingleTapClickListener() {
            @Override
            public synchronized void onSingleTapClick(View v) {
                // The shared imageDialog field stops a second tap from stacking another viewer.
                if(imageDialog==null||!imageDialog.isShowing()) {
                    System.out.println("onSingleTapClickListener ");
                    /**支持原图显示*/
                    List<String> hDImageSrcList = getNDHDImageSrc(target_data.getContent());
                    // Falls back to the retweet's images only when the main content yields none.
                    if(StringUtil.isNull(hDImageSrcList) && target_data.getRetweeted_data()!=null ){
                        hDImageSrcList = getNDHDImageSrc(target_data.getRetweeted_data().getContent());
                    }
                    if (!StringUtil.isNull(hDImageSrcList)) {
                        // 将缩略图地址转换为原图地址后定位当前图片，找不到时从第一张开始
                        ImageTag imageTag = (ImageTag) ((View) v.getParent()).getTag();
                        // The tapped thumbnail URL is rewritten the same way as the list, so the
                        // two match; for example, a Thumb path becomes Album.
                        int position = hDImageSrcList.indexOf(imageTag.getImageURL().replace(ND_TH_URI, ND_HD_URI));
                        // An image missing from the list opens the viewer at the first image.
                        if (position == -1) {
                            position = 0;
                        }
                        // The dialog gets the whole list, so the user can page through all the
                        // images.
                        imageDialog = new NDHDImageDialog(_context, hDImageSrcList, position);
                        imageDialog.show();
                        // Attached after show(); on cancel the page's images are loaded again.
                        imageDialog.setOnCancelListener(dialogCancelListener);
                    }
                }
            }
        };
        /**
         * When the viewer is cancelled, the page's images are displayed again and any missing ones
         * downloaded.
         */
        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                lazyLoadingImageView();
            }
        };
    }

    /**
     * Shifts every cached page's key by the offset; for example, key 3 with offset -2 becomes 1. A
     * new map is built so shifted keys cannot overwrite ones not yet moved; keys may become
     * negative.
     */
    public void moveToFloatPosition(int float_position) {
        if(viewHolderCache != null && viewHolderCache.size()>0){
            Map<Integer,PagingBrowserViewHolder> newPositionMap = new HashMap<Integer,PagingBrowserViewHolder>();
            Object[] key_arr = viewHolderCache.keySet().toArray();
            for(int i=0;i<key_arr.length;i++){
                // Holders keep their own position field; only the map key changes.
                newPositionMap.put((Integer)key_arr[i]+float_position,viewHolderCache.get(key_arr[i]));
            }
            viewHolderCache = newPositionMap;
        }
    }
    /**
     * Drops all holders without recycling their bitmaps; recycleBitmap recycles first.
     */
    public void resetViewCache(){
        this.viewHolderCache = new HashMap<Integer,PagingBrowserViewHolder>();
    }
    /**
     * Index of browser_start_node_idx in the list as parsed: appended nodes before it are not
     * counted. For example, index 12 with 3 appended nodes before it gives 9.
     */
    public int getActualStartNode(){
        int append_size = 0;
        // Clamped so an index past the end counts appended nodes in the whole list.
        int size = browser_start_node_idx < nodeWrapperList.size() ? browser_start_node_idx : nodeWrapperList.size();
        for(int i=0;i<size;i++){
            if(nodeWrapperList.get(i).isAppended()){
                append_size++;
            }
        }
        System.out.println(" getActualStartNode . browser_start_node_idx: " + browser_start_node_idx + " append_size: " + append_size);
        return browser_start_node_idx - append_size;
    }

    @Override
    public void setBrowser_start_node_idx(int browser_start_node_idx) {
        this.browser_start_node_idx = browser_start_node_idx;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.web_btn_close){
            if(webBrowserDialog != null && webBrowserDialog.isShowing()){
                webBrowserDialog.cancel();
                web_browser_view.stopLoading();
                web_browser_view.freeMemory();
            }
            // The loading dialog is closed even when the web dialog was not showing.
            if(webBrowserClient != null && webBrowserClient.loadingDialog != null){
                webBrowserClient.loadingDialog.cancel();
            }
        }
    }

    /**
     * Link span that opens http links in the in-app web dialog; other URLs are ignored. The first
     * tap builds the dialog at the display size less small margins; later taps show it again.
     */
    private class URLClickSpan extends ClickableSpan {
        private String mUrl;

        URLClickSpan(String url){
            mUrl	= url;
        }

        @Override
        public void onClick(View widget) {
            // Links such as "#" fail this check and do nothing.
            if(StringUtil.startWithHTTPProtocol(mUrl)){
                // The dialog, WebView and client are created once and reused by later taps.
                if(webBrowserDialog == null){
                    ViewGroup web_browser_layout = (ViewGroup)layoutInflater.inflate(R.layout.web_browser_layout,null);
                    webBrowserDialog = new  Dialog(_context, R.style.no_title_dialog);
                    webBrowserDialog.show();
                    // 设置布局
                    webBrowserDialog.setContentView(web_browser_layout);
                    // _context is cast to Activity to read the display size, so the adapter must
                    // be built with an Activity context.
                    DisplayMetrics dm = _context.getResources().getDisplayMetrics();
                    ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Leaves 25 px across and 10 px down of margin around the web page.
                    web_browser_layout.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels-25,dm.heightPixels-10));

                    Button web_btn_close = (Button)web_browser_layout.findViewById(R.id.web_btn_close);
                    web_browser_view = (WebView)web_browser_layout.findViewById(R.id.web_browser_view);

                    web_browser_view.setVerticalScrollBarEnabled(true);
                    web_browser_view.setHorizontalScrollBarEnabled(true);
                    webBrowserClient = new WebBrowserClient();
                    // Pages load inside this WebView through WebBrowserClient, which shows and
                    // hides the loading dialog.
                    web_browser_view.setWebViewClient(webBrowserClient);
                    WebSettings webSettings = web_browser_view.getSettings();
                    // JavaScript is enabled so scripted pages work in the dialog.
                    webSettings.setJavaScriptEnabled(true);
                    web_btn_close.setOnClickListener(PagingBrowserCustomerAdapter.this);

                    // Cancelling the dialog, for example with the back key, stops loading and
                    // destroys the WebView.
                    webBrowserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(webBrowserDialog != null && webBrowserDialog.isShowing()) {
                                webBrowserDialog.cancel();
                                web_browser_view.stopLoading();
                                web_browser_view.destroy();
                            }
                            if(webBrowserClient != null && webBrowserClient.loadingDialog!=null){
                                webBrowserClient.loadingDialog.cancel();
                            }
                        }
                    });
                }else{
                   // Reuses the existing dialog and WebView.
                   webBrowserDialog.show();
                }
                // Loaded on every tap, whether the dialog was just built or reused.
                web_browser_view.loadUrl(mUrl);
            }
        }
    }

    /**
     * Shows the loading dialog while a page loads and hides it when the page finishes or fails,
     * including on SSL errors.
     */
    private class WebBrowserClient extends WebViewClient{
        /**
         * Created with the client, so it exists from the first page start.
         */
        private NDProgressDialog loadingDialog = new NDProgressDialog(_context);

        public WebBrowserClient(){
            loadingDialog.setMessage(_context.getResources().getString(R.string.dialog_msg_loading));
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
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
            loadingDialog.hide();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError (WebView  view, SslErrorHandler handler, SslError error){
            super.onReceivedSslError(view, handler, error);
            loadingDialog.hide();
        }

    }


}
