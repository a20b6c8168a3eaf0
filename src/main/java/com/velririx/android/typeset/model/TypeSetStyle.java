/*
 * Holds the typesetting settings for one orientation of an item: a layout resource id, flags that
 * show or hide the description and the cover image, and relative weights for the title,
 * description and image areas. getLayoutWeight and getNoImageLayoutWeight add these weights
 * together. arraySequences and layout_res_id are package-private, so DataItem in the same package
 * writes layout_res_id directly instead of through the setter.
 */
package com.velririx.android.typeset.model;

public class TypeSetStyle{
	
	
	/**
	 * 定义数组中的顺序
	 */
	int arraySequences;
	
	/**
	 * DataItem reads and writes this field directly. DataItem.getLayoutResourceId reports 0 when
	 * no style exists for an orientation.
	 */
	int layout_res_id;
	/** 标题字号 */
	private float title_font_size;
	
	/** 预定义的权重*/
	private Integer cover_image_weight;
	/**
	 * Boxed type, so the getter returns null until it is set; unboxing that null throws
	 * NullPointerException.
	 */
	private Integer title_weight;
	/**
	 * Both display flags default to true, so a new style shows the description and the cover image
	 * until told otherwise.
	 */
	private boolean display_desc_flag = true;
	private boolean display_cover_image_flag = true;
	private float title_layout_weight;
	private float desc_layout_weight;
	private float image_layout_weight;
	
	public TypeSetStyle() {
	}

	/**
	 * The image weight stays at 0 here, so getLayoutWeight equals getNoImageLayoutWeight for
	 * styles built with this constructor.
	 */
	public TypeSetStyle(float title_layout_weight,float desc_layout_weight) {
		this.title_layout_weight = title_layout_weight;
		this.desc_layout_weight = desc_layout_weight;
	}

	public TypeSetStyle(float title_layout_weight, float desc_layout_weight, float image_layout_weight) {
		this.title_layout_weight = title_layout_weight;
		this.desc_layout_weight = desc_layout_weight;
		this.image_layout_weight = image_layout_weight;
	}
	
	public int getArraySequences() {
		return arraySequences;
	}

	public void setArraySequences(int arraySequences) {
		this.arraySequences = arraySequences;
	}

	public int getLayout_res_id() {
		return layout_res_id;
	}

	public void setLayout_res_id(int layout_res_id) {
		this.layout_res_id = layout_res_id;
	}

	public void setDisplay_cover_image_flag(boolean display_cover_image_flag) {
		this.display_cover_image_flag = display_cover_image_flag;
	}

	public boolean isDisplay_cover_image_flag() {
		return display_cover_image_flag;
	}

	public void setDisplay_desc_flag(boolean display_desc_flag) {
		this.display_desc_flag = display_desc_flag;
	}
	
	public boolean isDisplay_desc_flag() {
		return display_desc_flag;
	}

	public void setTitle_layout_weight(float title_layout_weight) {
		this.title_layout_weight = title_layout_weight;
	}
	public float getTitle_layout_weight() {
		return title_layout_weight;
	}
	
	public void setDesc_layout_weight(float desc_layout_weight) {
		this.desc_layout_weight = desc_layout_weight;
	}
	
	public float getDesc_layout_weight() {
		return desc_layout_weight;
	}
	
	public void setImage_layout_weight(float image_layout_weight) {
		this.image_layout_weight = image_layout_weight;
	}

	public float getImage_layout_weight() {
		return image_layout_weight;
	}
	
	/**
	 * Sums all three weights. For example, title 1, description 2 and image 3 give 6.
	 */
	public float getLayoutWeight() {
		return title_layout_weight + desc_layout_weight + image_layout_weight;
	}
	
	/**
	 * Leaves out the image weight. With the same example values, 1 plus 2 gives 3.
	 */
	public float getNoImageLayoutWeight() {
		return title_layout_weight + desc_layout_weight;
	}

	public void setTitle_weight(Integer title_weight) {
		this.title_weight = title_weight;
	}
	public Integer getTitle_weight() {
		return title_weight;
	}
	public void setCover_image_weight(Integer cover_image_weight) {
		this.cover_image_weight = cover_image_weight;
	}
	public Integer getCover_image_weight() {
		return cover_image_weight;
	}

	public void setTitle_font_size(float title_font_size) {
		this.title_font_size = title_font_size;
	}

	public float getTitle_font_size() {
		return title_font_size;
	}

	
}
