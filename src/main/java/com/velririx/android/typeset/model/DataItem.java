/*
 * Holds one feed entry, whose source is one of the DataType kinds, together with per-orientation
 * typesetting settings and cached display state. Each presentation decision goes through two
 * TypeSetStyle objects, one for horizontal and one for vertical, and a boolean orientation flag
 * picks between them in each accessor. Two derived values are computed lazily and then cached: the
 * relative publish-time text, built from curr_date and pubTime, and a local file path for the
 * cover image, built from an MD5 of its URL. The thumbnail bitmap is held only through a soft
 * reference and can be recycled explicitly.
 */
package com.velririx.android.typeset.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.velririx.android.typeset.Constants;
import com.velririx.android.util.DateUtil;
import com.velririx.android.util.MD5Util;
import com.velririx.android.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.Date;

public class DataItem extends EmptyDataItem{

	private static final long serialVersionUID = 5019602518251524275L;

	public enum DataType{DATA_TYPE_RSS,DATA_TYPE_SINA_WEIBO, DATA_TYPE_TENCENT_WEIBO, DATA_TYPE_RENREN_SNS};
	public enum LayoutType{SingleColumn, MultiColumn};
	
	protected boolean isCoverData;
	
	private LayoutType layoutType;
	private Date pubTime;

	private String title;
	private String author;
	private String description;
	private String cover_image_url;
	
	private String content;
	private String encoding;
	private String link;
	private String shareLink;
	private String large_image_url;
	private String cover_image_local_path;
	protected String original_id;
	
    private String operation;
    
    int bitmap_width;
    
    int bitmap_height;
    
    private  boolean layout_flag; 
    protected  boolean isReadFlag;
    private  boolean favorite_flag;
    
    private DataItem  retweeted_data; //转发消息的数据实体
    
    private Integer current_position;
     
     private SoftReference<Bitmap> thumbs_bitmap_Reference;
     
     private String ori_image;
     
     private String display_desc;
     
     private DataType dataType;
     /**
      * Defaults to the moment this object was created, so the relative time text measures age
      * against creation unless setCurr_date is called before the first getPubTimeline.
      */
     private Date curr_date = new Date();
     private String pubTimeline;
     
     /**
      * Computes the text on the first call and caches it, so later changes to pubTime or curr_date
      * have no effect until setPubTimeline(null) clears the cache.
      */
     public String getPubTimeline() {
    	 if(pubTimeline == null){
    		pubTimeline = DateUtil.getDifftimeDesc(curr_date, pubTime);
    	 }
 		return pubTimeline;
 	}
     
     
    /**
     * True if either source is non-empty, so an item that has only a local path still counts as
     * having a cover image.
     */
    public boolean hasCoverImage(){
    	return !TextUtils.isEmpty(cover_image_url) || !TextUtils.isEmpty(cover_image_local_path);
    }
    
    /**
     * A null dataType counts as RSS, so an item that never had its type set behaves like an RSS
     * item.
     */
    public boolean isRssDataType(){
    	return dataType == null || dataType ==DataType.DATA_TYPE_RSS;
    }
     
	public boolean isEmptyDesc() {
		return TextUtils.isEmpty(display_desc);
	}

	/**
     * 排版的数据模型
     */
    private TypeSetStyle horiTypeSetStyle;
    private TypeSetStyle verticalTypeSetStyle;
     
    private View convertView;
    
    /**
     * A path already stored is returned unchanged. Otherwise, when
     * StringUtil.startWithHTTPProtocol accepts the URL, the path becomes a directory plus the MD5
     * of the URL and is kept in the field. The favorites directory is used when original_id is
     * set, and the cache directory when it is not. The same URL therefore always maps to the same
     * file name.
     */
    public String getCover_image_local_path() {
    	if(cover_image_local_path == null && !TextUtils.isEmpty(cover_image_url)){
    		if(StringUtil.startWithHTTPProtocol(cover_image_url)){
    			if(!TextUtils.isEmpty(original_id)){
        	    	cover_image_local_path = Constants.FILE_PATH_FAVORITE_DIRECTORY + MD5Util.getStringMD5(cover_image_url);
    	    	}else{
    	    		cover_image_local_path = Constants.FILE_PATH_CACHED_DIRECTORY + MD5Util.getStringMD5(cover_image_url);
    	    	}
    		}else{
    			// 非网络地址直接作为本地路径返回，不缓存
    			return cover_image_url;
    		}
    	}
		return cover_image_local_path;
	}
    
    /**
     * 保存缩略图的位图
     */
    public void setThumbs_bitmap(Bitmap thumbs_bitmap) {
		// A soft reference lets the garbage collector reclaim the bitmap under memory pressure, so
		// getThumbs_bitmap can return null later even after this call.
		this.thumbs_bitmap_Reference = new SoftReference<Bitmap>(thumbs_bitmap);
	}
    
    /**
     * recycle frees the bitmap's pixel memory, and dropping the reference makes getThumbs_bitmap
     * return null afterwards. Callers must not draw the recycled bitmap again.
     */
    public void recycleThumbsBitmap(){
    	if(thumbs_bitmap_Reference != null){
    		Bitmap bitmap = thumbs_bitmap_Reference.get();
			if(bitmap !=null){
				System.out.println("DataItemrecycleThumbsBitmap: "+bitmap);
				bitmap.recycle();
			}
			thumbs_bitmap_Reference = null;
    	}
    	
    }
   
	public Bitmap getThumbs_bitmap() {
		return thumbs_bitmap_Reference != null ? thumbs_bitmap_Reference.get() : null;
	}
    
    /**
     * Returns null when the style for the requested orientation was never set.
     */
    public TypeSetStyle getTypeSetStyle(boolean horizontal_flag) {
    	return horizontal_flag ? horiTypeSetStyle : verticalTypeSetStyle;
	}

	/**
	 * Returns 0 when the style for that orientation is missing. For example, with only a vertical
	 * style, a call with true yields 0, and a call with false yields that style's resource id.
	 */
	public int getLayoutResourceId(boolean horizontal_flag) {
		System.out.println("getLayoutResourceId: "+horiTypeSetStyle+" verticalTypeSetStyle: "+verticalTypeSetStyle);
    	return horizontal_flag && horiTypeSetStyle!=null
    				? horiTypeSetStyle.layout_res_id : 
    					(!horizontal_flag && verticalTypeSetStyle!=null ? verticalTypeSetStyle.layout_res_id:0);
    }
    
    /**
     * Does nothing when the style for that orientation is missing, unlike setHoriLayoutResourceId
     * and setVerticalLayoutResourceId.
     */
    public void setLayoutResourceId(boolean horizontal_flag,int layout_res_id) {
    	if(horizontal_flag && horiTypeSetStyle!=null){
    		horiTypeSetStyle.layout_res_id = layout_res_id;
    	}else if(!horizontal_flag && verticalTypeSetStyle!=null){
    		verticalTypeSetStyle.layout_res_id = layout_res_id;
    	}
	}
	
    /**
     * Both conditions must hold: an image source exists, and the style for this orientation allows
     * the cover. A missing style counts as not allowing it.
     */
    public boolean isDisplayCoverImage(boolean horizontal_flag){
    	return hasCoverImage() 
    			&& isDisplay_cover_image_flag(horizontal_flag);
    }
    
	private boolean isDisplay_cover_image_flag(boolean horizontal_flag) {
		return horizontal_flag && horiTypeSetStyle!=null
		? horiTypeSetStyle.isDisplay_cover_image_flag() :
			(!horizontal_flag && verticalTypeSetStyle!=null ? verticalTypeSetStyle.isDisplay_cover_image_flag():false);
	}
    
    /**
     * Unlike the getter, this has no null check, so the matching style must be set first;
     * otherwise it throws NullPointerException.
     */
    public void setDisplay_cover_image_flag(boolean horizontal_flag,boolean isDisplay) {
    	if(horizontal_flag){
    		this.horiTypeSetStyle.setDisplay_cover_image_flag(isDisplay);
    	}else{
    		verticalTypeSetStyle.setDisplay_cover_image_flag(isDisplay);
    	}
		
	}
    
     
    /**
     * Requires the style for the requested orientation to be non-null, because both branches
     * dereference it directly.
     */
    public boolean isDisplay_desc_flag(boolean horizontal_flag) {
		return horizontal_flag 
				? this.horiTypeSetStyle.isDisplay_desc_flag() : verticalTypeSetStyle.isDisplay_desc_flag();
	}
    
    /**
     * Requires the matching style to be set, the same as setDisplay_cover_image_flag.
     */
    public void setDisplay_desc_flag(boolean horizontal_flag,boolean isDisplay) {
    	if(horizontal_flag){
    		this.horiTypeSetStyle.setDisplay_desc_flag(isDisplay);
    	}else {
    		verticalTypeSetStyle.setDisplay_desc_flag(isDisplay);
    	}
	}

 
    /**
     * After this, getLayoutWeight equals getNoImageLayoutWeight in every style present. Styles
     * that are null are skipped.
     */
    public void clearImageLayoutWeight() {
		if(horiTypeSetStyle!=null){
			horiTypeSetStyle.setImage_layout_weight(0);
		}
		if(verticalTypeSetStyle!=null){
			verticalTypeSetStyle.setImage_layout_weight(0);
		}
	}
    
	/**
	 * True as soon as at least one orientation has a style, even if the other is still null.
	 */
	public boolean isCalculateLayoutWeight() {
		return horiTypeSetStyle!=null || verticalTypeSetStyle!=null;
	}

	public Date getPubTime() {
		return pubTime;
	}

	public Date getCurr_date() {
		return curr_date;
	}
	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}
    

	public String getOriImage() {
		return ori_image;
	}

	public void setOriImage(String image) {
		this.ori_image = image;
	}

	public void setCurrent_position(Integer current_position) {
		this.current_position = current_position;
	}

	public Integer getCurrent_position() {
		return current_position;
	}

	public void setFavorite_flag(boolean favorite_flag) {
		this.favorite_flag = favorite_flag;
	}

	public boolean isFavorite_flag() {
		return favorite_flag;
	}
	


	public void setPubTimeline(String pubTimeline) {
		this.pubTimeline = pubTimeline;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}
	
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public DataType getDataType() {
		return dataType;
	}


	public TypeSetStyle getHoriTypeSetStyle() {
		return horiTypeSetStyle;
	}

	public TypeSetStyle getVerticalTypeSetStyle() {
		return verticalTypeSetStyle;
	}

	public void setHoriTypeSetStyle(TypeSetStyle horiTypeSetStyle) {
		this.horiTypeSetStyle = horiTypeSetStyle;
	}

	public void setVerticalTypeSetStyle(TypeSetStyle verticalTypeSetStyle) {
		this.verticalTypeSetStyle = verticalTypeSetStyle;
	}

	public void setRetweeted_data(DataItem retweeted_data) {
		this.retweeted_data = retweeted_data;
	}

	public DataItem getRetweeted_data() {
		return retweeted_data;
	}


	public boolean isReadFlag() {
		return isReadFlag;
	}

	public void setReadFlag(boolean isReadFlag) {
		this.isReadFlag = isReadFlag;
	}

	public void setLarge_image_url(String large_image_url) {
		this.large_image_url = large_image_url;
	}

	public String getLarge_image_url() {
		return large_image_url;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public void setPubTime(Date pubTime) {
		this.pubTime = pubTime;
	}

	public void setCover_image_local_path(String cover_image_local_path) {
		this.cover_image_local_path = cover_image_local_path;
	}

	public int getBitmap_width() {
		return bitmap_width;
	}

	public void setBitmap_width(int bitmap_width) {
		this.bitmap_width = bitmap_width;
	}

	public int getBitmap_height() {
		return bitmap_height;
	}

	public void setBitmap_height(int bitmap_height) {
		this.bitmap_height = bitmap_height;
	}

	public SoftReference<Bitmap> getThumbs_bitmap_Reference() {
		return thumbs_bitmap_Reference;
	}

	public void setThumbs_bitmap_Reference(
			SoftReference<Bitmap> thumbs_bitmap_Reference) {
		this.thumbs_bitmap_Reference = thumbs_bitmap_Reference;
	}

	public String getOri_image() {
		return ori_image;
	}

	public void setOri_image(String ori_image) {
		this.ori_image = ori_image;
	}

	public void setCurr_date(Date curr_date) {
		this.curr_date = curr_date;
	}

	/**
	 * Writes the package-private field directly and requires verticalTypeSetStyle to be set; a
	 * null style throws NullPointerException.
	 */
	public void setVerticalLayoutResourceId(int layout_res_id) {
		verticalTypeSetStyle.layout_res_id = layout_res_id;
	}
	
	/**
	 * Requires horiTypeSetStyle to be set, the same as the vertical variant.
	 */
	public void setHoriLayoutResourceId(int layout_res_id) {
		horiTypeSetStyle.layout_res_id = layout_res_id;
	}

	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	
	public View getConvertView() {
		return convertView;
	}

	public void setLayout_flag(boolean layout_flag) {
		this.layout_flag = layout_flag;
	}

	public boolean isLayout_flag() {
		return layout_flag;
	}

	public void setDisplay_desc(String display_desc) {
		this.display_desc = display_desc;
	}
	
	public String getDisplay_desc() {
		return display_desc;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public String getEncoding() {
		return encoding;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover_image_url() {
		return cover_image_url;
	}

	public void setCover_image_url(String cover_image_url) {
		this.cover_image_url = cover_image_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isCoverData() {
		return isCoverData;
	}

	public void setCoverData(boolean isCoverData) {
		this.isCoverData = isCoverData;
	}

	public void setLayoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
	}

	public LayoutType getLayoutType() {
		return layoutType;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}



	
	
}
