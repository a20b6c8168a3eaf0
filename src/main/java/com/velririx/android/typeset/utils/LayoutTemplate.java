/*
 * Holds a template name plus the text to put into each placeholder of that template, and
 * TemplateManager.generateHTMLContent reads it through the getters. Every tag field starts as an
 * empty string, so a tag that is never set removes its placeholder from the output instead of
 * leaving it in place. templateName has no default and is set only by the constructor or its
 * setter.
 */
package com.velririx.android.typeset.utils;

public class LayoutTemplate {

	/** 模板名称 */
	private String templateName;
	/** 正文内容宽度 */
	private String tag_body_width = "";
	/** 正文标题 */
	private String tag_title = "";
	/** 来源 */
	private String tag_from = "";
	/** 发布时间 */
	private String tag_publish_time = "";
	/** 浮动类型 */
	private String tag_float_style = "";
	/** 图片高度 */
	private String tag_image_height = "";
	/**
	 * 标签，对应文章内容替换符中的${tag_image}
	 */
	private String tag_image = "";
	/**
	 * 标签，对应文章内容替换符中的${tag_content}
	 */
	private String tag_content = "";

	/**
	 * The name is the lookup key into TemplateManager's loaded map, so it must equal an asset file
	 * name under the template folder exactly, extension included.
	 */
	public LayoutTemplate(String templateName) {
		super();
		this.templateName = templateName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTag_body_width() {
		return tag_body_width;
	}

	public void setTag_body_width(String tag_body_width) {
		this.tag_body_width = tag_body_width;
	}

	public String getTag_title() {
		return tag_title;
	}

	public void setTag_title(String tag_title) {
		this.tag_title = tag_title;
	}

	public String getTag_from() {
		return tag_from;
	}

	public void setTag_from(String tag_from) {
		this.tag_from = tag_from;
	}

	public String getTag_publish_time() {
		return tag_publish_time;
	}

	public void setTag_publish_time(String tag_publish_time) {
		this.tag_publish_time = tag_publish_time;
	}

	public String getTag_float_style() {
		return tag_float_style;
	}

	public void setTag_float_style(String tag_float_style) {
		this.tag_float_style = tag_float_style;
	}

	public String getTag_image_height() {
		return tag_image_height;
	}

	public void setTag_image_height(String tag_image_height) {
		this.tag_image_height = tag_image_height;
	}

	public String getTag_image() {
		return tag_image;
	}

	/**
	 * A null stored here reaches generateHTMLContent as null + "", which inserts the four
	 * characters "null" into the HTML.
	 */
	public void setTag_image(String tag_image) {
		this.tag_image = tag_image;
	}

	public String getTag_content() {
		return tag_content;
	}

	public void setTag_content(String tag_content) {
		this.tag_content = tag_content;
	}

}
