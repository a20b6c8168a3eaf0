/*
 * SAX handler that builds one NewsDataInfo from an article document, together with its photo and
 * album plugin items. An id element starts a new record, top-level elements fill its fields, and
 * items inside a plugin element are gathered into a list attached to the record when the plugin
 * element ends. Only the last record started is kept for getDataInfo.
 */
package com.velririx.android.ndnet.xml;

import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.bean.PluginItemAlbum;
import com.velririx.android.ndnet.bean.PluginItemPhoto;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsDataInfoHandler extends DefaultHandler implements XmlAttrs {

	private NewsDataInfo mData;
	private StringBuffer strBuff = new StringBuffer();
	private boolean flag = false;
	/**
	 * isPlugin is true from a plugin start until the next id start. isRightPlugin is true while
	 * the current item has a supported type.
	 */
	private boolean isPlugin = false;
	private boolean isRightPlugin = false;

	private PluginItemPhoto pluginItem;
	private List<PluginItemPhoto> pluginItems;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		flag = true;
		strBuff.setLength(0);
		// The id must come before the other fields, since they are written to the object made
		// here. Any later id element replaces the record and clears isPlugin.
		if (ID.equals(localName)) {
			isPlugin = false;
			mData = new NewsDataInfo();
		} else if (PLUGIN.equals(localName)) {
			isPlugin = true;
			pluginItems = new ArrayList<PluginItemPhoto>();
		} else if (ITEM.equals(localName)) {
			// The item type comes from its type attribute, so an album item is made as a
			// PluginItemAlbum that is stored in the photo-typed field. Items of any other type get
			// no object, and their children are ignored.
			if (TYPE_PHOTO.equals(atts.getValue(TYPE))) {
				pluginItem = new PluginItemPhoto();
				pluginItem.type = TYPE_PHOTO;
				isRightPlugin = true;
			} else if (TYPE_ALBUM.equals(atts.getValue(TYPE))) {
				pluginItem = new PluginItemAlbum();
				pluginItem.type = TYPE_ALBUM;
				isRightPlugin = true;
			} else
				isRightPlugin = false;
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
		// Shared names such as title or author are checked first, so they always fill the record
		// even inside a plugin item. info alone is divided, going to the record outside a plugin
		// and to the item inside one.
		if (ID.equals(localName)) {
			mData.id = strBuff.toString();
		} else if (TITLE.equals(localName)) {
			mData.title = strBuff.toString();
		} else if (MTITLE.equals(localName)) {
			mData.mtitle = strBuff.toString();
		} else if (SUBTITLE.equals(localName)) {
			mData.subtitle = strBuff.toString();
		} else if (LEADTITLE.equals(localName)) {
			mData.leadtitle = strBuff.toString();
		} else if (INFO.equals(localName) && !isPlugin) {
			mData.info = strBuff.toString();
		} else if (CONTENT.equals(localName)) {
			mData.content = strBuff.toString();
		} else if (AUTHOR.equals(localName)) {
			mData.author = strBuff.toString();
		} else if (FROM.equals(localName)) {
			mData.from = strBuff.toString();
		} else if (TIME.equals(localName)) {
			mData.time = strBuff.toString();
		} else if (PTIME.equals(localName)) {
			mData.ptime = strBuff.toString();
		} else if (LASTMODIFY.equals(localName)) {
			mData.lastmodify = strBuff.toString();
		} else if (KEYWORDS.equals(localName)) {
			mData.keywords = strBuff.toString();
		} else if (isRightPlugin) {
			if (URL.equals(localName))
				pluginItem.url = strBuff.toString();
			else if (INFO.equals(localName) && isPlugin)
				pluginItem.info = strBuff.toString();
			else if (EXTRA.equals(localName))
				pluginItem.extra = strBuff.toString();
			else if (ALBUMPHOTO.equals(localName))
				((PluginItemAlbum) pluginItem).albumPhoto = strBuff.toString();
			else if (ALBUMLINK.equals(localName))
				((PluginItemAlbum) pluginItem).albumLink = strBuff.toString();
			else if (ALBUMID.equals(localName))
				((PluginItemAlbum) pluginItem).albumID = strBuff.toString();
			else if (ALBUMTIME.equals(localName))
				((PluginItemAlbum) pluginItem).albumTime = strBuff.toString();
			else if (ALBUMTITLE.equals(localName))
				((PluginItemAlbum) pluginItem).albumTitle = strBuff.toString();
			else if (ALBUMMTITLE.equals(localName))
				((PluginItemAlbum) pluginItem).albumMTitle = strBuff.toString();
		}
		// An item copies the record's id at its end, so the id element must come before the
		// plugin.
		if (ITEM.equals(localName) && isRightPlugin) {
			pluginItem.id = mData.id;
			pluginItems.add(pluginItem);
		} else if (PLUGIN.equals(localName)) {
			mData.plugins = pluginItems;
		}
	}

	public NewsDataInfo getDataInfo() {
		return mData;
	}

}
