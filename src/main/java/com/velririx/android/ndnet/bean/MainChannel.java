/*
 * Data holder for one top-level channel: title, category id, two URLs and an isReserved flag
 * starting false, which RSSOutlineAdapter toggles; toString omits the flag.
 */
package com.velririx.android.ndnet.bean;

public class MainChannel {
	public String _pageType;
	public String cateId;

	public String _childUrl;
	public String channelurl;
	public boolean isReserved = false;

	@Override
	public String toString() {
		return "MainChannel [_pageType=" + _pageType + ", cateId=" + cateId
				+ ", _childUrl=" + _childUrl + ", channelurl=" + channelurl
				+ "]";
	}
	
	
}
