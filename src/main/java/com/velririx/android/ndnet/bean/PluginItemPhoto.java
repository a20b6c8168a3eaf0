/*
 * Base plugin record of five public strings: id, type, info, url and extra.
 */
package com.velririx.android.ndnet.bean;

public class PluginItemPhoto {
	public String id;
	public String type;
	public String info;
	public String url;
	public String extra;
	
}
