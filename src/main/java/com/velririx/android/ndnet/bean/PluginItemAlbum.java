/*
 * Adds album id, titles, link, photo and time strings to PluginItemPhoto, so albums fit into the
 * same plugin lists.
 */
package com.velririx.android.ndnet.bean;

public class PluginItemAlbum extends PluginItemPhoto{
	public String albumID;
	public String albumTitle;
	public String albumMTitle;
	public String albumLink;
	public String albumPhoto;
	public String albumTime;
}
