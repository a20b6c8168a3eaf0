/*
 * Flattens an HTML string into a list of NodeWrapper entries, splitting large or image-bearing
 * nodes into their children so that each entry is a piece small enough to show on its own.
 * parserFromHTML resets the shared nodeList, parses the string and lets parserNodes recurse,
 * adding a node whole or descending into it. getChildParagraphCount supplies the paragraph test
 * used in that choice. The class is a singleton, so each parse replaces the list left by the
 * previous one, and reset clears it.
 */
package com.velririx.android.typeset.content;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.velririx.android.typeset.R;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.ParagraphTag;
import org.htmlparser.tags.TableRow;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.ObjectFindingVisitor;

public class HTMLViewParser {
	
	private Context _context;
	/**
	 * Created on first getInstance with a null context and kept for the process.
	 */
	private static HTMLViewParser instance;
	private static final long max_node_length = 300;
	
	public synchronized static HTMLViewParser getInstance(){
		if(instance == null){
			instance = new HTMLViewParser(null);
		}
		return instance;
	}
	
	private HTMLViewParser(Context context){
		_context = context;
	}
	
	TextView generateTextView(int text_size){
		TextView textView = new TextView(_context);
		textView.setTextSize(text_size);
		textView.setTextColor(textView.getResources().getColor(R.color.data_content_text));

		return textView;
	}
	
	private List<NodeWrapper> nodeList;
	
	/**
	 * Parse errors are printed, and the partial list built so far is returned rather than null.
	 */
	public List<NodeWrapper> parserFromHTML(String html, String encode){
		nodeList = new ArrayList<NodeWrapper>();
		try {
			Parser parser = Parser.createParser(html, encode);
			NodeList list = parser.parse(null);
			parserNodes(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodeList;
	}
	
	void parserNodes(NodeList list){
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				Node node = list.elementAt(i);
				ObjectFindingVisitor image_visitor = new ObjectFindingVisitor(ImageTag.class);
				node.accept(image_visitor);
				
				boolean nohtml_over_max_length = false;
				String nohtml_text = node.toHtml(true);
				if(!TextUtils.isEmpty(nohtml_text)){
					// Nodes longer than 300 characters of markup count as long; empty markup never
					// does.
					nohtml_over_max_length = (nohtml_text.length() > max_node_length);
				}
				
				// Since && binds before ||, a node with children is split when it is both long and
				// holds more than one paragraph-like descendant, or whenever it holds any image. A
				// 500-character div with two paragraphs is split, while a 200-character div with
				// three paragraphs is kept whole.
				if(node.getChildren() != null && (getChildParagraphCount(node) > 1 && nohtml_over_max_length || image_visitor.getCount() > 0)){
					parserNodes(node.getChildren());
				}else{
					// Leaf entries start with appended false.
					nodeList.add(new NodeWrapper(node, false));
				}
			}
		}
	}
	
	/**
	 * Counts descendants that are paragraphs, divs, headings or table rows, or whose own markup
	 * contains "<br/>"; the recursion adds matches at every depth, so nested matches all add up.
	 */
	int getChildParagraphCount(Node node){
		int count = 0;
		NodeList nodelist = node.getChildren();
		if(nodelist != null){
			for(int i = 0; i < nodelist.size(); i++){
				Node child_node = nodelist.elementAt(i);
				StringBuilder html_text = new StringBuilder(String.valueOf(child_node.toHtml()));
				boolean has_line_break = html_text.indexOf("<br/>") >= 0;
				
				if(child_node instanceof ParagraphTag
						|| child_node instanceof Div 
						|| child_node instanceof HeadingTag
						|| child_node instanceof TableRow
						|| has_line_break
						){
					count += 1;
				}
				if(child_node.getChildren() != null){
					count += getChildParagraphCount(child_node);
				}
			}
		}
		return count;
	}
	
	/**
	 * Counts children plus grandchildren only; deeper levels are ignored.
	 */
	int getChildCount(Node node){
		int count = 0;
		NodeList nodelist = node.getChildren();
		if(nodelist != null){
			for(int i = 0; i < nodelist.size(); i++){
				count ++;
				if(nodelist.elementAt(i).getChildren() != null){
					count += nodelist.elementAt(i).getChildren().size();
				}
			}
		}
		return count;
	}
	
	public void reset(){
		this.nodeList = null;
	}
}
