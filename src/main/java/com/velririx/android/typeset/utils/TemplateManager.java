/*
 * Loads every file in the assets "template" folder into a static map keyed by file name, then
 * fills a chosen template by replacing ${tag} placeholders with the values held in a
 * LayoutTemplate. initTemplate must run before generateHTMLContent; until then the map is empty
 * and every generation returns null. The map is static and shared by all callers, and a second
 * initTemplate call overwrites entries with the same names. A failure while listing the folder
 * stops loading but keeps the files already loaded, and a file that cannot be read is stored as an
 * empty string.
 */
package com.velririx.android.typeset.utils;

import android.content.Context;

import com.velririx.android.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/** 
 * @Description: html模板管理
 */
public class TemplateManager {
	/**
	 * 模板根路径
	 */
	private static final String template_root_path = "template";
	/**
	 * 模板内容，key:template name，value:template content
	 */
	private static Map<String, String> templateMap = new HashMap<String, String>();
	/**
	 * 正文内容宽度
	 */
	private static final String tag_body_width = "tag_body_width";
	/**
	 * Each tag name becomes a placeholder through TAG_FORMAT, so tag_title is searched for as the
	 * literal text ${tag_title}.
	 */
	private static final String tag_title = "tag_title";
	private static final String tag_from = "tag_from";
	private static final String tag_publish_time = "tag_publish_time";
	private static final String tag_float_style = "tag_float_style";
	private static final String tag_image_height = "tag_image_height";
	/**
	 * 标签，对应文章内容替换符中的${tag_image}
	 */
	private static final String tag_image = "tag_image";
	/**
	 * 标签，对应文章内容替换符中的${tag_content}
	 */
	private static final String tag_content = "tag_content";
	/**
	 * 标签替换符格式，${%s}
	 */
	private static final String TAG_FORMAT = "${%s}";

	/**
	 * 初始化模板，将所有模板加载到内存中
	 */
	public static void initTemplate(Context context) {
		try {
			// list gives bare entry names, not paths, so the folder prefix is added back before
			// each file is opened.
			String[] templates = context.getResources().getAssets()
					.list(template_root_path);
			for (int i = 0; i < templates.length; i++) {
				// The key is the bare file name, so "template/x.html" is stored as "x.html", and
				// that is the name a LayoutTemplate must carry.
				templateMap.put(templates[i], getFromAssets(context,
						template_root_path + "/" + templates[i]));
			}
		} catch (Exception e) {
			// The exception ends the loop, so the map keeps only the files loaded before the
			// failure.
			e.printStackTrace();
		}
	}

	private static String getFromAssets(Context context, String fileName) {
		String result = "";
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open(fileName);
			// The buffer is sized from available(), which is taken as the whole length of the
			// asset.
			int length = in.available();
			byte[] buffer = new byte[length];
			// A single read may return fewer bytes than available() gave, so reading goes on until
			// the buffer is full or the stream ends.
			int read = 0, n;
			while (read < length && (n = in.read(buffer, read, length - read)) > 0) {
				read += n;
			}
			// Only the bytes actually read are decoded as UTF-8, so a stream that ends early gives
			// shorter text rather than trailing zero bytes.
			result = EncodingUtils.getString(buffer, 0, read, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close errors are ignored so that they cannot replace the text already decoded.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Returns "" when the asset cannot be opened or read.
		return result;
	}

	/**
	 * 生成html内容
	 * 
	 * @param layoutTemplate
	 *            模板名称及各标签内容
	 * @return 替换标签后的html内容；layoutTemplate为null时返回null
	 */
	public static String generateHTMLContent(LayoutTemplate layoutTemplate) {
		// Stays null when layoutTemplate is null or its name is not a key in the map, and null is
		// what gets returned in both cases.
		String template = null;
		if (layoutTemplate != null) {
			template = templateMap.get(layoutTemplate.getTemplateName());
			// The template text is returned unchanged when StringUtil.isNull reports it empty.
			if (!StringUtil.isNull(template)) {
				// String.replace swaps every occurrence as plain text, not as a regex, so the "$"
				// and braces need no escaping and repeated placeholders are all filled.
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_body_width),
								layoutTemplate.getTag_body_width() + "");
				// The order matters: text inserted earlier is searched again by the later
				// replacements. Content containing ${tag_title} is later turned into the title,
				// but a title containing ${tag_content} stays as written.
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_content),
								layoutTemplate.getTag_content() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_float_style),
								layoutTemplate.getTag_float_style() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_from),
								layoutTemplate.getTag_from() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_image),
								layoutTemplate.getTag_image() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_image_height),
								layoutTemplate.getTag_image_height() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_publish_time),
								layoutTemplate.getTag_publish_time() + "");
				template = template
						.replace(String.format(TAG_FORMAT,
								TemplateManager.tag_title),
								layoutTemplate.getTag_title() + "");
			}
		}
		return template;
	}
}
