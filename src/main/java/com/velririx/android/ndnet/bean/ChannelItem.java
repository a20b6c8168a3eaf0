/*
 * Plain data holder for one item in a channel's list, with public string fields for ids, titles,
 * text, times, links, channel details and comment data. Two booleans start false. toString lists
 * every string field but neither boolean.
 */
package com.velririx.android.ndnet.bean;

/**
 * 频道列表单项
 *
 */
public class ChannelItem {
    public String cateId;
    public String id;

    public String image;
    public String title;
    public String titlelong;

    public String info;
    public String author;
    public String from;

    public String time;
    public String ftime;

    public String link;
    public String sharelink;

    public String channel;
    public String channelename;
    public String channelurl;
    public String channelxml;
    public String channellink;

    public String commentnum;
    public String commentlink;
    
    /**
     * These per-item flags default to false and are not included in toString.
     */
    public boolean favorite_flag = false;
    public boolean isReadFlag = false;

	@Override
	public String toString() {
		return "ChannelItem [cateId=" + cateId + ", id=" + id + ", image="
				+ image + ", title=" + title + ", titlelong=" + titlelong
				+ ", info=" + info + ", author=" + author + ", from=" + from
				+ ", time=" + time + ", ftime=" + ftime + ", link=" + link
				+ ", sharelink=" + sharelink + ", channel=" + channel
				+ ", channelename=" + channelename + ", channelurl="
				+ channelurl + ", channelxml=" + channelxml + ", channellink="
				+ channellink + ", commentnum=" + commentnum
				+ ", commentlink=" + commentlink + "]";
	}
	
	

	
	
	
}
