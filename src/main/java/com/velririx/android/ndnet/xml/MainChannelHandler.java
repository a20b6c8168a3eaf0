/*
 * SAX handler that turns each page element into a MainChannel, filling the page type, category id,
 * child URL and channel URL from child elements. A page is added to the list at its end tag unless
 * its type is one of two literal page types.
 */
package com.velririx.android.ndnet.xml;

import com.velririx.android.ndnet.bean.MainChannel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MainChannelHandler extends DefaultHandler implements XmlAttrs {

	private MainChannel mChannel;
	private List<MainChannel> mChannels;
	private StringBuffer strBuff = new StringBuffer();
	private boolean flag = false;

	/**
	 * A list passed in is added to, and null gives a fresh list.
	 */
	public MainChannelHandler(List<MainChannel> mChannels) {
		this.mChannels = mChannels;
		if (this.mChannels == null) {
			this.mChannels = new ArrayList<MainChannel>();
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		flag = true;
		strBuff.setLength(0);
		if (PAGE.equals(localName)) {
			mChannel = new MainChannel();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (flag)
			strBuff.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		flag = false;
		if (PAGE_TYPE.equals(localName)) {
			mChannel._pageType = strBuff.toString();
		} else if (CATEID.equals(localName)) {
			mChannel.cateId = strBuff.toString();
		} else if (CHILDURL.equals(localName)) {
			// Only line feeds are removed, so a URL written across lines is joined, while carriage
			// returns and spaces stay.
			mChannel._childUrl = strBuff.toString().replace("\n", "");
		} else if (CHANNELURL.equals(localName)) {
			mChannel.channelurl = strBuff.toString().replace("\n", "");
		}
		// Every page must have a _pageType child, because its type is compared by equals. The two
		// listed types are left out of the result.
		if (PAGE.equals(localName) && !mChannel._pageType.equals("首页")&& !mChannel._pageType.equals("视频")) {
			mChannels.add(mChannel);
		}
	}

	/**
	 * 获取XML的内容
	 */
	public List<MainChannel> getChannels() {
		return mChannels;
	}
}
