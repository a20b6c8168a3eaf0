/*
 * Builds a title block for one data item and adds it to this LinearLayout: it inflates the title
 * layout, fills the bold title and a line made of author, operation and publish time, then lays
 * the title text out against a width taken from the given layout params. Everything runs from the
 * constructor, so the font-size fields must hold their values before construction.
 */
package com.velririx.android.ndnet.view;

import android.content.Context;
import android.text.BoringLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.text.NDTextView;
import com.velririx.android.util.StringUtil;
import com.solderel.android.ndnet.R;

//将LinearLayout布局的排版工作统一给这个类去做
public class ContentTitleView extends LinearLayout{
	private Context _context;
	private LayoutInflater _layoutInflater;
	private DataItem _dataItem;
	//title的字体大小
	private float _title_font_size = 24;
	//时间的字体大小
	private float _pubtime_font_size = 12;
	
	/**
	 * The constructor lays out the item's title at once in the given width, with the font-size
	 * fields as they stand at that moment.
	 */
	public ContentTitleView(Context context, DataItem dataItem, LinearLayout.LayoutParams params) {
		super(context);
		_context=context;
		_layoutInflater=LayoutInflater.from(_context);
		_dataItem=dataItem;
		this.generateTitleLayout(params);
	}
	
	/**
	 * 生成Title Layout的方法
	 */
	public void generateTitleLayout(LinearLayout.LayoutParams params) {
  		System.currentTimeMillis();
		//标题布局
		View titleView=_layoutInflater.inflate(R.layout.browser_title, null);
		
		//标题
		final NDTextView nd_tv=(NDTextView)titleView.findViewById(R.id.browser_title_text);
		// The size is set before the text so the title is measured with it.
		nd_tv.setTextSize(_title_font_size);

		// A missing title hides the title view with GONE, so it takes no space and only the
		// author/time line shows.
		if(StringUtil.isNull(_dataItem.getTitle())){
			nd_tv.setVisibility(View.GONE);
		}else{
			nd_tv.setText(_dataItem.getTitle());
			// Boldness is faked on the paint rather than taken from a typeface.
			nd_tv.getPaint().setFakeBoldText(true);
		}
		//作者时间等
		TextView time_tv=(TextView)titleView.findViewById(R.id.browser_title_text_pubtime);
		time_tv.setTextSize(_pubtime_font_size);
		// The three parts are joined with no separator, so any spacing must already be inside the
		// values.
		StringBuilder builder=new StringBuilder();
		builder.append(_dataItem.getAuthor());
		builder.append(_dataItem.getOperation());
		builder.append(_dataItem.getPubTimeline());
		time_tv.setText(builder.toString());
		
		// The block is added with the caller's params, and the same params.width drives the layout
		// below.
		this.addView(titleView, params);
		
		
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)time_tv.getLayoutParams();
		// params.width must be a real pixel width, because MATCH_PARENT or WRAP_CONTENT are
		// negative and would give negative widths here. For example, width 600 with padding 10 and
		// 10 gives w_padding 20, _width 600-20-20 = 560 and _hintWidth 560-20-20 = 520.
		int w_padding = titleView.getPaddingLeft() + titleView.getPaddingRight();
		int _width = params.width - 20 - w_padding;
		int _hintWidth=_width-20-w_padding;
		BoringLayout.Metrics _boring = NDTextView.UNKNOWN_BORING;
		BoringLayout.Metrics _hintBoring = NDTextView.UNKNOWN_BORING;
		// Both widths go to the text view's own layout routine with the shared UNKNOWN_BORING
		// metrics, and _width is passed again as the last width argument.
		nd_tv.makeNewLayout(_width,_hintWidth, -1, _boring, _hintBoring, _width, false);
	}
}
