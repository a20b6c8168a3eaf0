/*
 * Fetches XML feeds over the network (or reads a supplied stream) and turns them into beans
 * through SAX-style handlers: main channels, channel items, or one NewsDataInfo. One shared
 * instance is used, and each getInstance call refreshes the static application reference that
 * getChannelItemsFromNet reads. That method also marks fetched items that match the locally kept
 * favorites. For the first page of the first main channel, it replaces the stored last-read items
 * in the database.
 */
package com.velririx.android.ndnet.utils;

import android.content.Context;

import com.velririx.android.ndnet.NDNetApplication;
import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.ndnet.net.XmlRequest;
import com.velririx.android.ndnet.xml.ChannelItemHandler;
import com.velririx.android.ndnet.xml.MainChannelHandler;
import com.velririx.android.ndnet.xml.NewsDataInfoHandler;
import com.velririx.android.ndnet.xml.XmlAttrs;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NetUtil implements  XmlAttrs{
	private static NetUtil instance;
	private static NDNetApplication mApplication; 
	/**
	 * Creates the shared instance lazily, but overwrites mApplication on every call. getInstance
	 * must run at least once before getChannelItemsFromNet, or mApplication is still null.
	 */
	public static final NetUtil getInstance(Context context){
		if(null==instance){
			instance = new NetUtil();
		}
		mApplication = ((NDNetApplication)context.getApplicationContext());
		return instance;
	}
	
	
	public List<MainChannel> getMainChannelListFromNet(List<MainChannel> channels){
		XmlRequest xmlRequest = new XmlRequest("http://api.news.example/Api/xmldata.php?s=/xmldata/channellist", null);
		MainChannelHandler xmlHandler = new MainChannelHandler(channels);
		xmlRequest.parseXML(xmlHandler);
		return xmlHandler.getChannels();
	}
	/**
	 * Same handler path as getMainChannelListFromNet, but the XML comes from the given stream
	 * through the two-argument parseXML. The URL is still passed to the XmlRequest constructor.
	 */
	public List<MainChannel> getMainChannelListFromStream(List<MainChannel> channels,InputStream stream){
		XmlRequest xmlRequest = new XmlRequest("http://api.news.example/Api/xmldata.php?s=/xmldata/channellist", null);
		MainChannelHandler xmlHandler = new MainChannelHandler(channels);
		xmlRequest.parseXML(xmlHandler,stream);
		return xmlHandler.getChannels();
	}
	/**
	 * namePars go to the request with channelUrl. The returned list is the handler's list,
	 * possibly the channelItems passed in, with favorite_flag set on matches.
	 */
	public List<ChannelItem> getChannelItemsFromNet(List<ChannelItem> channelItems,String channelUrl,HashMap<String,String> namePars){
		XmlRequest xmlRequest = new XmlRequest(channelUrl, namePars);
		ChannelItemHandler xmlHandler = new ChannelItemHandler(channelItems);
		xmlRequest.parseXML(xmlHandler);
		List<ChannelItem> channels = xmlHandler.getChannels(); 
		String id = "";
		if(null!=channels && channels.size() > 0){
			// Only the first item's cateId is used to decide below whether this page belongs to
			// the first main channel.
			id = channels.get(0).cateId;
		}
		// Favorites are kept in the application's localDatas map under the key "0".
		List<ChannelItem> favItems = mApplication.localDatas.get("0");
		if(null!=favItems && favItems.size() > 0){ 
			Iterator<ChannelItem> iterator = favItems.iterator();
			while(iterator.hasNext()){
				ChannelItem channelItem = iterator.next();
				
				Iterator<ChannelItem> netIterator = channels.iterator();
				while(netIterator.hasNext()){
					ChannelItem netchannelItem = netIterator.next();
					 // Items are matched by id; the break stops at the first fetched item with
					 // that id, so a later duplicate stays unflagged.
					 if(channelItem.id.equals(netchannelItem.id)){
						 //标记为已收藏
						 netchannelItem.favorite_flag = true;
						 break;
					 }
				} 
			}
			
			//最新数据或者已经获取到最新数据
			if(id.equals(mApplication.firstMainChannelID) && namePars != null 
					&& namePars.containsKey("page") 
					&& namePars.get("page").equals("1")){
				//删除上一次读取到的一系列内容
				DBUtil.getInstance(mApplication).deleteLastReadedChannels();
				// Runs after the previous set is deleted, so the stored last-read list holds only
				// this page-1 result.
				DBUtil.getInstance(mApplication).saveLastReadedChannels(channels);
			}
			
			return channels;
		}
		
        
		// Reached when there are no favorites: nothing is flagged and the database is not touched.
		return channels;
	}
	
	/**
	 * Fetches channelUrl without parameters and returns the single object built by
	 * NewsDataInfoHandler.
	 */
	public NewsDataInfo getDataInfoFromNet(String channelUrl){
		XmlRequest xmlRequest = new XmlRequest(channelUrl, null);
		NewsDataInfoHandler xmlHandler = new NewsDataInfoHandler();
		xmlRequest.parseXML(xmlHandler);
		return xmlHandler.getDataInfo();
	}
	
}
