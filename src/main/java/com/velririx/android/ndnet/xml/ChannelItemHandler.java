/*
 * SAX handler that turns each item element into a ChannelItem and adds it to a list. The text of
 * each child element is copied into the matching field of the current item. Each item also gets
 * the cateId attribute of the most recent pages element. Element names are matched on localName,
 * so the parser must be namespace-aware, or localName may be empty.
 */
package com.velririx.android.ndnet.xml;

import com.velririx.android.ndnet.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelItemHandler extends DefaultHandler implements XmlAttrs {

	private ChannelItem mChannel;
	private List<ChannelItem> mChannels;

	private StringBuffer strBuff;
	private boolean flag = false;
	private String curCateID;

	/**
	 * A list passed in is added to, so the caller's list gets the new items after what it already
	 * holds. Passing null gives a fresh list.
	 */
	public ChannelItemHandler(List<ChannelItem> netChannelItems) {
		this.strBuff = new StringBuffer();

		this.mChannels = netChannelItems;
		if (this.mChannels == null) {
			mChannels = new ArrayList<ChannelItem>();
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		flag = true;
		// The buffer holds only text from the latest start tag to the next end tag, so text after
		// a closing child tag is dropped.
		strBuff.setLength(0);
		if (PAGES.equals(localName)) {
			curCateID = atts.getValue(CATEID);
		} else if (ITEM.equals(localName)) {
			mChannel = new ChannelItem();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The parser may split one element's text across several calls, which is why the text is
		// appended rather than assigned.
		if (flag)
			strBuff.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		flag = false;
		// Field tags must appear inside an item, because mChannel stays null until the first item
		// starts. Tags that match no name are ignored.
		if (ID.equals(localName)) {
			mChannel.id = strBuff.toString();
		} else if (IMAGE.equals(localName)) {
			mChannel.image = strBuff.toString();
		} else if (TITLE.equals(localName)) {
			mChannel.title = strBuff.toString();
		} else if (TITLELONG.equals(localName)) {
			mChannel.titlelong = strBuff.toString();
		} else if (INFO.equals(localName)) {
			mChannel.info = strBuff.toString();
		} else if (AUTHOR.equals(localName)) {
			mChannel.author = strBuff.toString();
		} else if (FROM.equals(localName)) {
			mChannel.from = strBuff.toString();
		} else if (TIME.equals(localName)) {
			mChannel.time = strBuff.toString();
		} else if (FTIME.equals(localName)) {
			mChannel.ftime = strBuff.toString();
		} else if (LINK.equals(localName)) {
			mChannel.link = strBuff.toString();
		} else if (SHARELINK.equals(localName)) {
			mChannel.sharelink = strBuff.toString();
		} else if (CHANNEL.equals(localName)) {
			mChannel.channel = strBuff.toString();
		} else if (CHANNELENAME.equals(localName)) {
			mChannel.channelename = strBuff.toString();
		} else if (CHANNELURL.equals(localName)) {
			mChannel.channelurl = strBuff.toString();
		} else if (CHANNELXML.equals(localName)) {
			mChannel.channelxml = strBuff.toString();
		} else if (CHANNELLINK.equals(localName)) {
			mChannel.channellink = strBuff.toString();
		} else if (COMMENTNUM.equals(localName)) {
			mChannel.commentnum = strBuff.toString();
		} else if (COMMENTLINK.equals(localName)) {
			mChannel.commentlink = strBuff.toString();
		}
		// This check stands apart from the field chain, so an item end is always noticed.
		// curCateID is null if no pages element or cateId attribute came before it.
		if (ITEM.equals(localName)) {
			// 将当前的categoryId传递。
			mChannel.cateId = curCateID;
			mChannels.add(mChannel);
		}
	}

	/**
	 * 获取XML的内容
	 */
	public List<ChannelItem> getChannels() {
		return mChannels;
	}
}
