/*
 * Data holder for one news article's titles, text, author, source, times and keywords, plus a list
 * of plugin entries.
 */
package com.velririx.android.ndnet.bean;

import java.util.List;

public class NewsDataInfo {
	public String id;
	public String title;
	public String mtitle;
	public String subtitle;
	public String leadtitle;
	
	
	public String info;
	public String content;
	public String author;
	public String from;

	public String time;
	public String ptime;
	public String lastmodify;
	public String keywords;
	
	/**
	 * Declared as PluginItemPhoto, so the list can also hold PluginItemAlbum entries; toString
	 * leaves this list out.
	 */
	public List<PluginItemPhoto> plugins;
	
	
	@Override
	public String toString() {
		return "NewsDataInfo [id=" + id + ", title=" + title + ", mtitle="
				+ mtitle + ", subtitle=" + subtitle + ", leadtitle="
				+ leadtitle + ", info=" + info + ", content=" + content
				+ ", author=" + author + ", from=" + from + ", time=" + time
				+ ", ptime=" + ptime + ", lastmodify=" + lastmodify
				+ ", keywords=" + keywords + "]";
	}

}
