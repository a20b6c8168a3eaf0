/*
 * Element and attribute names shared, by implementing this interface, by the three XML handlers.
 * Each name is compared with equals against the SAX localName, so case must match the document
 * exactly.
 */
package com.velririx.android.ndnet.xml;

public interface XmlAttrs {

	//频道的根节点
	public static final String PAGES="pages";
	/**
	 * Each page element becomes one main channel.
	 */
	public static final String PAGE="page";
	// 属性
	public static final String PAGE_TYPE="_pageType";
	public static final String CHILDURL="_childUrl";
	public static final String CATEID="cateId";
	public static final String CHANNELURL="channelurl";
	public static final String _FROM="_from";
	
	//频道内容的根节点
	public static final String ITEM="item";
	
	//目录
	public static final String ID="id";
	public static final String IMAGE="image";
	public static final String TITLE="title";
	public static final String TITLELONG="titlelong";
	public static final String MTITLE="mtitle";
	/**
	 * Used for both the article text and a plugin item's text, chosen by whether a plugin element
	 * is open.
	 */
	public static final String INFO="info";
	public static final String URL="url";
	public static final String AUTHOR="author";
	public static final String FROM="from";
	public static final String TIME="time";
	public static final String FTIME="ftime";
	public static final String LINK="link";
	public static final String SHARELINK="sharelink";
	public static final String CHANNEL="channel";
	public static final String CHANNELENAME="channelename";
	public static final String CHANNELLINK="channellink";
	public static final String CHANNELXML="channelxml";
	public static final String COMMENTNUM="commentnum"; // 评论数
	public static final String COMMENTLINK="commentlink"; // 评论URL
	
	// 内容详情
	public static final String CONTENT="content";
	public static final String LEADTITLE="leadtitle";
	public static final String SUBTITLE="subtitle";
	public static final String PTIME="ptime";
	public static final String LASTMODIFY="lastmodify";
	public static final String KEYWORDS="keywords";
	
	//插件
	public static final String PLUGIN="plugin";
	/**
	 * Attribute on plugin items whose value is compared with the two type values below.
	 */
	public static final String TYPE="type";
	public static final String TYPE_PHOTO="photo";
	public static final String TYPE_ALBUM="album";
	public static final String ALBUMPHOTO="albumPhoto";
	public static final String ALBUMLINK="albumLink";
	public static final String ALBUMID="albumID";
	public static final String ALBUMTIME="albumTime";
	public static final String ALBUMTITLE="albumTitle";
	public static final String ALBUMMTITLE="albumMTitle";
	public static final String LISTROWS="listRows";
	public static final String EXTRA = "extra";
	
}
