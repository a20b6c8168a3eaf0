/*
 * Converts, strips and measures HTML text for typesetting. It pulls img tags and src values out
 * with regexes, rewrites entities and a few tags into a small display subset, wraps content in a
 * full page, and estimates rendered length in line units. wipeOffHTMLTag first runs
 * convertToHTMLTag and then removes the tags; isEmptyHTML, calculateLength and calculateLengths
 * work on its output, and the length estimators add one line per counted p, div, br or h tag.
 * decode, backed by charTable and the ASCII character helpers, turns named and numeric entities
 * into chars, and compact squeezes whitespace. All members are static, sharing only PATTERN and
 * charTable.
 */
package com.velririx.android.typeset.utils;

import android.text.TextUtils;

import com.velririx.android.typeset.dynamic.JudgeElement;
import com.velririx.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML转码工具类
 */
public class HTMLUtils {

	/** 文字内容与标签长度的比例下限,低于该比例时按比例缩减标签长度 */
	private static final float content_html_proportion = 0.25F;

	/**
	 * Matches "<img", at least one whitespace char, then a "src=" with optional spaces around '='.
	 * Group 1 takes everything after that up to, but not including, the next '>' or the end of
	 * input. The greedy [^>]* backtracks from the tag's end, so the last "src=" in the tag wins,
	 * including one inside a name such as data-src. CASE_INSENSITIVE lets "<IMG SRC=" match, and
	 * [^>] also spans newlines, so a tag split across lines still matches.
	 */
	private static final Pattern PATTERN = Pattern.compile("<img\\s+(?:[^>]*)src\\s*=\\s*([^>]+)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	/**
	 * 判断是否包含图片标签
	 */
	public static boolean isContainsImageTag(String html) {

		boolean contain = false;
		// Null or empty input gives false without running the regex. Otherwise one match anywhere
		// is enough, and since PATTERN needs no closing '>', an unterminated "<img src=a" also
		// counts.
		if (html != null && html.length() != 0) {
			Matcher matcher = PATTERN.matcher(html);
			contain = matcher.find();
		}
		return contain;
	}

	/**
	 * 查找图片标签
	 */
	public static List<String> getImageTags(String html) {

		// Unlike PATTERN, this one requires the closing '>', so only complete tags are returned;
		// it is compiled on each call. html must not be null.
		Pattern image_pattern = Pattern.compile("<img\\s+(?:[^>]*)src\\s*=\\s*([^>]+)>", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = image_pattern.matcher(html);
		List<String> image_tags = new ArrayList<String>();
		while (matcher.find()) {
			// group() is the whole match, such as <img src="a.png" alt="">, with attributes and
			// letter case kept as written.
			String group = matcher.group();
			if (group != null) {
				image_tags.add(group);
			}
		}
		return image_tags;
	}

	/**
	 * 查找图片路径
	 */
	public static List<String> getImageSrc(String html) {

		// There is no empty check here, so html must be non-null; getFirstImageSrc is the variant
		// that tolerates null and empty input.
		Matcher matcher = PATTERN.matcher(html);
		List<String> image_srcs = new ArrayList<String>();
		while (matcher.find()) {
			// group(1) holds the src value plus any later attributes. For the tag <img class='x'
			// src="a.png" alt=""> it is "a.png" alt="", whose second double quote sits at index 6,
			// so substring(1, 6) gives a.png.
			String group = matcher.group(1);
			if (group != null) {
				// A quoted value must have its closing quote within group 1; if it does not,
				// indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
				if (group.startsWith("'")) {
					image_srcs.add(group.substring(1, group.indexOf("'", 1)));
				} else if (group.startsWith("\"")) {
					image_srcs.add(group.substring(1, group.indexOf("\"", 1)));
				} else {
					// Unquoted values end at the first whitespace, so a.png width=10 gives a.png;
					// a '/' directly before '>' stays attached, so src=a.png/> gives a.png/.
					image_srcs.add(group.split("\\s")[0]);
				}
			}
		}
		return image_srcs;
	}
	
	/**
	 * 返回第一个图片地址
	 */
	public static String getFirstImageSrc(String html) {

		// Null or empty html returns null before any matching is tried.
		if (TextUtils.isEmpty(html)) {
			return null;
		}
		Matcher matcher = PATTERN.matcher(html);
		while (matcher.find()) {
			String group = matcher.group(1);
			if (group != null) {
				String image_src = null;
				if (group.startsWith("'")) {
					image_src = group.substring(1, group.indexOf("'", 1));
				} else if (group.startsWith("\"")) {
					image_src = group.substring(1, group.indexOf("\"", 1));
				} else {
					image_src = group.split("\\s")[0];
				}
				// An empty value such as src="" is skipped and the search goes on to the next tag,
				// so the first non-empty src in document order is returned.
				if (!TextUtils.isEmpty(image_src)) {
					return image_src;
				}
			}
		}
		return null;
	}

	/**
	 * 判断HTML内容是否为空
	 */
	public static boolean isEmptyHTML(String html) {

		boolean is_empty = true;
		if (!TextUtils.isEmpty(html)) {
			String content = wipeOffHTMLTag(html);
			// Markup with no text, such as "<p></p><br/>", strips to "" (wipeOffHTMLTag returns ""
			// here, not null) and stays empty. Any remaining text is trimmed, and the verdict then
			// comes from StringUtil.isConSpeCharacters.
			if (!TextUtils.isEmpty(content)) {
				is_empty = StringUtil.isConSpeCharacters(content.trim());
			}
		}
		return is_empty;
	}

	/**
	 * 清除HTML标签
	 * 
	 * @param html
	 * @return 去除标签后的内容, html为空时返回null
	 */
	public static String wipeOffHTMLTag(String html) {

		// Null or empty input returns null rather than "", so callers such as isEmptyHTML and the
		// length estimators test the result with TextUtils.isEmpty.
		if (TextUtils.isEmpty(html))
			return null;
		// This runs first so entity-encoded tags such as "&lt;p&gt;" become real tags and are
		// stripped below. Newlines also become "<br/>" here, so they never survive in the result.
		html = convertToHTMLTag(html);
		// 首先去除&nbsp;这样的字符,保证后面的正确
		html = html.replaceAll("&nbsp;", " ");

		// Cuts each opening tag back to '<', its name and any following whitespace, dropping the
		// attributes; for example <img src="a.png" alt="x"> becomes <img >. Closing tags are
		// untouched because \w does not match '/'. With no later '>', [^>]* runs to the end of
		// input, so "1<2 and 3" becomes "1<2 ", and the tag-removal step below leaves that '<' in
		// place.
		html = html.replaceAll("(\\<\\w+\\s*)[^\\>]*", "$1");

		// 去除标签, then the URL escapes that convertToHTMLTag added, in reverse order
		return html.replaceAll("<[^>]*>", "").replaceAll("%3f", "?").replaceAll("%27", "\\\\")
				.replaceAll("%23", "#").replaceAll("%25", "%");
	}

	/**
	 * 清除换行符
	 */
	public static String wipeOffLineBreaker(String content) {

		if (!TextUtils.isEmpty(content)) {
			while (true) {
				// The loop repeats until neither pair remains, because one replaceAll pass works
				// only on non-overlapping matches: "\n\n\n" becomes "\n\n" on the first pass and
				// "\n" on the second. Each pass shortens the string, so the loop ends. Only the
				// exact "<br/>" spelling is collapsed; pairs of "<br>" or "<br />" stay.
				if (content.indexOf("\n\n") >= 0 || content.indexOf("<br/><br/>") >= 0) {
					content = content.replaceAll("\n\n", "\n");
					content = content.replaceAll("<br/><br/>", "<br/>");
				} else {
					break;
				}
			}
			return content;
		}
		// Null or empty content returns null.
		return null;
	}

	/**
	 * 把所有的html标签转换成输出HTML标签
	 * 
	 * @param content
	 * @return 转换后的内容, content为空时返回null
	 */
	public static String convertToHTMLTag(String content) {

		// Null or empty input returns null. Every replaceAll below takes a regex and matches
		// exactly and case-sensitively, so "<STRONG>" or "<li class='a'>" passes through
		// unchanged.
		if (TextUtils.isEmpty(content))
			return null;

		// '%' is escaped first so the '%' inside the later "%23", "%27" and "%3f" codes is not
		// escaped again; wipeOffHTMLTag undoes them in reverse, so "50%#" becomes "50%25%23" and
		// then returns to "50%#". "&amp;" is decoded after the other entities, so "&amp;lt;" ends
		// as the text "&lt;", not "<". The list rewrite runs after the entity pass, so the
		// "&nbsp;&nbsp;&middot;" it inserts for each "<li>" stays as entity text.
		return content
				// 替换url字符
				.replaceAll("%", "%25").replaceAll("#", "%23").replaceAll("\\\\", "%27")
				.replaceAll("\\?", "%3f")

				// 将特殊字符的实体替换成对应字符

				.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&copy;", "©").replaceAll("&reg;", "®")
				.replaceAll("&ldquo;", "“").replaceAll("&rdquo;", "”").replaceAll("&lsquo;", "\"").replaceAll("&rsquo;", "\"").replaceAll("&mdash;", "-")
				.replaceAll("&amp;", "&").replaceAll("&middot;", "·").replaceAll("\\n", "<br/>")
				// 换行符替换成html标签

				.replaceAll("\\t", "      ")
				// 制表符替换成空格

				.replaceAll("<strong>", "<h5>").replaceAll("</strong>", "</h5>").replaceAll("<ul>", "<p>").replaceAll("<li>", "&nbsp;&nbsp;&middot;")
				.replaceAll("</li>", "<br/>").replaceAll("</ul>", "</p>").replaceAll("<wbr>", "");
	}

	/**
	 * 将内容转换为完整的HTML页面
	 * 
	 * @param content
	 * @param content_width 内容宽度(px)
	 * @param encoding 页面编码
	 * @return HTML页面
	 */
	public static String convertToHTML(String content, int content_width, String encoding) {

		// Builds a single string: a doctype, a head whose meta charset is the encoding argument as
		// given, and a style block, then an outer centred div holding a div fixed at content_width
		// px (600 gives width:600px). Neither argument is checked.
		StringBuffer html_content = new StringBuffer("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3.org/TR/html4/loose.dtd'>");
		html_content.append("<html><head>");
		html_content.append("<meta http-equiv='Content-Type' content='text/html;charset=" + encoding + "'>");
		html_content.append("<style type='text/css'><!--  body {font-size: 18px; background-color:#F4F2EF;} ");
		html_content.append(" div { font-size: 20px; line-height: 140%; letter-spacing: 130%; } ");
		html_content.append("--> </style>");
		html_content.append("</head>");
		html_content.append("<body>");

		html_content.append("<div style='width:auto; margin-top:20px; margin-bottom:20px' align='center'>");
		html_content.append("<div style='width:" + content_width + "px; text-align:left;' >");
		// The content goes through convertToHTMLTag, so newlines become <br/> and the listed
		// entities become chars. For null or empty content that call returns null, which
		// StringBuffer.append writes as the text null.
		html_content.append(convertToHTMLTag(content));
		html_content.append("</div>");

		html_content.append("</body></html>");
		return html_content.toString();
	}
	
	/**
	 * 计算html标签所占据的长度
	 * @param html
	 * @param line_per_size 每行的长度
	 * @return
	 */
	public static int calculateTagLength(String html, float line_per_size) {
		// Counts tag-like substrings with String.split and charges a full line_per_size for each
		// one, ignoring the text between them. html must not be null, since split is called on it.
		float length = 0;
		
		// 段落标签,估计一个P标签占用一行
		String[] ps = html.split("p>");
		// split drops trailing empty strings, so the count is one less than the number of
		// occurrences when html ends with the delimiter. "<p>a</p>" splits into "<" and "a</",
		// giving one line, while "<p>a</p>x" gives two. "p>" matches both opening and closing tags
		// and any tag name ending in p, such as "<sup>".
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				length += count * line_per_size;
			}
		}
		// div标签,估计一个div标签占用一行
		ps = html.split("<div");
		// A leading empty string is kept, so html that starts with "<div" still counts. "</div"
		// does not match, so only opening divs add lines.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				length += count * line_per_size;
			}
		}
		// 换行标签,估计一个br标签占用一行
		ps = html.split("<br");
		// "<br" matches "<br>", "<br/>" and "<br />" alike, one line each.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				length += count * line_per_size;
			}
		}
		// 以<h开头的标签,估计占用一行
		ps = html.split("<h");
		// "<h" matches headings and also "<hr", "<head" and "<html"; a closing "</h5>" does not
		// match.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				length += count * line_per_size;
			}
		}

		// For example, line_per_size 20 and "<div>x<br/>y</div>" give 0 + 1 + 1 + 0 lines, so 40;
		// the float sum is rounded to the nearest int.
		return Math.round(length);
	}

	/**
	 * 估算HTML内容的长度,最少为一行
	 * 
	 * @param html
	 * @param line_per_size 每行的长度
	 * @return
	 */
	public static int calculateLength(String html, float line_per_size) {
		// 去除标签后的内容
		String temp = HTMLUtils.wipeOffHTMLTag(html);
		// Null or empty stripped text, for example from html made only of tags, is measured as "",
		// so JudgeElement always gets a non-null string. html itself must still be non-null for
		// the splits below.
		JudgeElement judge = new JudgeElement(TextUtils.isEmpty(temp) ? "" : temp.trim());
		int space_length = judge.getSpaceCount();
		space_length += judge.getNumberCount();
		space_length += judge.getCharCount();
		// The space, number and char counts are weighted 0.61 each and the other count 1, then the
		// int cast truncates: 10 weighted counts and 5 others give (int)(6.1 + 5) = 11.
		float length = (int) ((space_length * 0.61f) + judge.getOtherCount());
		float tag_length = 0;
		
		// 段落标签,估计一个P标签占用一行
		String[] ps = html.split("p>");
		// This and the next three splits compute the same tag sum as calculateTagLength, kept
		// unrounded here so the proportion rule can scale it.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// div标签,估计一个div标签占用一行
		ps = html.split("<div");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 换行标签,估计一个br标签占用一行
		ps = html.split("<br");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 以<h开头的标签,估计占用一行
		ps = html.split("<h");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 含有以<b开头的标签时,文字长度放大1.2倍
		ps = html.split("<b");
		// "<b" also matches "<br" and "<body", so html with any br tag gets the 1.2 factor; for
		// example, 11 becomes 13.2.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				length = length * 1.2f;
			}
		}
		// 文字内容与标签长度的比例低于content_html_proportion时,按比例缩减标签长度
		if (tag_length > 0) {
			// When text is under a quarter of the tag length, tag_length * (length / tag_length)
			// reduces to length, so the tag part is cut to equal the text part. For example,
			// length 4 and tag_length 40 give a ratio of 0.1, so tag_length becomes 4 and the sum
			// 8. With tag_length 0 the division is skipped.
			if ((length / tag_length) < content_html_proportion) {
				tag_length = tag_length * (length / tag_length) * 1;
			}
		}
		length += tag_length;

		// The result is never below one line: a sum of 8 with line_per_size 20 returns 20.
		if (length < line_per_size) {
			length = line_per_size;
		}
		return Math.round(length);
	}

	/**
	 * 按字符估算HTML内容的长度,最少为一行
	 * 
	 * @param html
	 * @param line_per_size 每行的长度
	 * @return
	 */
	public static int calculateLengths(String html, float line_per_size) {
		// 去除标签后的内容
		String content = HTMLUtils.wipeOffHTMLTag(html);
		float length = 0;
		float tag_length = 0;
		// 以字符为单位计算,半角字符按0.61计
		char[] contentArray = TextUtils.isEmpty(content) ? new char[0] : content.toCharArray();
		for (int i = 0; i < contentArray.length; i++) {
			// Printable ASCII 0x20 to 0x7E and the half-width forms 0xFF61 to 0xFF9F weigh 0.61
			// each, and every other char weighs 1, so "ab" plus one Chinese character gives 0.61 +
			// 0.61 + 1 = 2.22. Newlines never reach this point, since wipeOffHTMLTag turns them
			// into <br/> and strips them.
			if ((0xFF61 <= contentArray[i] && contentArray[i] <= 0xFF9F) || (0x20 <= contentArray[i] && contentArray[i] <= 0x7e)) {
				length += 0.61;
			} else
				length += 1;
		}
		
		// 段落标签,估计一个P标签占用一行
		String[] ps = html.split("p>");
		// From here on, the tag counting, the 1.2 factor, the quarter rule and the one-line
		// minimum match calculateLength; only the text measure above differs.
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// div标签,估计一个div标签占用一行
		ps = html.split("<div");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 换行标签,估计一个br标签占用一行
		ps = html.split("<br");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 以<h开头的标签,估计占用一行
		ps = html.split("<h");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				int count = ps.length - 1;
				tag_length += count * line_per_size;
			}
		}
		// 含有以<b开头的标签时,文字长度放大1.2倍
		ps = html.split("<b");
		if (!StringUtil.isNull(ps)) {
			if (ps.length > 1) {
				length = length * 1.2f;
			}
		}
		// 文字内容与标签长度的比例低于content_html_proportion时,按比例缩减标签长度
		if (tag_length > 0) {
			if ((length / tag_length) < content_html_proportion) {
				tag_length = tag_length * (length / tag_length) * 1;
			}
		}
		length += tag_length;

		if (length < line_per_size) {
			length = line_per_size;
		}
		return Math.round(length);
	}

	// ---------------------------------------------------------------------
	// Character table
	// ---------------------------------------------------------------------

	static public final HashMap<String, Character> charTable = new HashMap<String, Character>();
	static {
		// charTable maps entity names, without '&' and ';', to single chars and is filled once
		// when the class loads. decode reads it with a case-sensitive get, and because it is a
		// public HashMap, entries added by callers also become decodable.
		charTable.put("quot", new Character('"'));
		charTable.put("amp", new Character('&'));
		charTable.put("apos", new Character('\''));
		charTable.put("lt", new Character('<'));
		charTable.put("gt", new Character('>'));
		charTable.put("nbsp", new Character('\u00A0'));
		charTable.put("iexcl", new Character('\u00A1'));
		charTable.put("cent", new Character('\u00A2'));
		charTable.put("pound", new Character('\u00A3'));
		charTable.put("curren", new Character('\u00A4'));
		charTable.put("yen", new Character('\u00A5'));
		charTable.put("brvbar", new Character('\u00A6'));
		charTable.put("sect", new Character('\u00A7'));
		charTable.put("uml", new Character('\u00A8'));
		charTable.put("copy", new Character('\u00A9'));
		charTable.put("ordf", new Character('\u00AA'));
		charTable.put("laquo", new Character('\u00AB'));
		charTable.put("not", new Character('\u00AC'));
		charTable.put("shy", new Character('\u00AD'));
		charTable.put("reg", new Character('\u00AE'));
		charTable.put("macr", new Character('\u00AF'));
		charTable.put("deg", new Character('\u00B0'));
		charTable.put("plusmn", new Character('\u00B1'));
		charTable.put("sup2", new Character('\u00B2'));
		charTable.put("sup3", new Character('\u00B3'));
		charTable.put("acute", new Character('\u00B4'));
		charTable.put("micro", new Character('\u00B5'));
		charTable.put("para", new Character('\u00B6'));
		charTable.put("middot", new Character('\u00B7'));
		charTable.put("cedil", new Character('\u00B8'));
		charTable.put("sup1", new Character('\u00B9'));
		charTable.put("ordm", new Character('\u00BA'));
		charTable.put("raquo", new Character('\u00BB'));
		charTable.put("frac14", new Character('\u00BC'));
		charTable.put("frac12", new Character('\u00BD'));
		charTable.put("frac34", new Character('\u00BE'));
		charTable.put("iquest", new Character('\u00BF'));
		charTable.put("Agrave", new Character('\u00C0'));
		charTable.put("Aacute", new Character('\u00C1'));
		charTable.put("Acirc", new Character('\u00C2'));
		charTable.put("Atilde", new Character('\u00C3'));
		charTable.put("Auml", new Character('\u00C4'));
		charTable.put("Aring", new Character('\u00C5'));
		charTable.put("AElig", new Character('\u00C6'));
		charTable.put("Ccedil", new Character('\u00C7'));
		charTable.put("Egrave", new Character('\u00C8'));
		charTable.put("Eacute", new Character('\u00C9'));
		charTable.put("Ecirc", new Character('\u00CA'));
		charTable.put("Euml", new Character('\u00CB'));
		charTable.put("Igrave", new Character('\u00CC'));
		charTable.put("Iacute", new Character('\u00CD'));
		charTable.put("Icirc", new Character('\u00CE'));
		charTable.put("Iuml", new Character('\u00CF'));
		charTable.put("ETH", new Character('\u00D0'));
		charTable.put("Ntilde", new Character('\u00D1'));
		charTable.put("Ograve", new Character('\u00D2'));
		charTable.put("Oacute", new Character('\u00D3'));
		charTable.put("Ocirc", new Character('\u00D4'));
		charTable.put("Otilde", new Character('\u00D5'));
		charTable.put("Ouml", new Character('\u00D6'));
		charTable.put("times", new Character('\u00D7'));
		charTable.put("Oslash", new Character('\u00D8'));
		charTable.put("Ugrave", new Character('\u00D9'));
		charTable.put("Uacute", new Character('\u00DA'));
		charTable.put("Ucirc", new Character('\u00DB'));
		charTable.put("Uuml", new Character('\u00DC'));
		charTable.put("Yacute", new Character('\u00DD'));
		charTable.put("THORN", new Character('\u00DE'));
		charTable.put("szlig", new Character('\u00DF'));
		charTable.put("agrave", new Character('\u00E0'));
		charTable.put("aacute", new Character('\u00E1'));
		charTable.put("acirc", new Character('\u00E2'));
		charTable.put("atilde", new Character('\u00E3'));
		charTable.put("auml", new Character('\u00E4'));
		charTable.put("aring", new Character('\u00E5'));
		charTable.put("aelig", new Character('\u00E6'));
		charTable.put("ccedil", new Character('\u00E7'));
		charTable.put("egrave", new Character('\u00E8'));
		charTable.put("eacute", new Character('\u00E9'));
		charTable.put("ecirc", new Character('\u00EA'));
		charTable.put("euml", new Character('\u00EB'));
		charTable.put("igrave", new Character('\u00EC'));
		charTable.put("iacute", new Character('\u00ED'));
		charTable.put("icirc", new Character('\u00EE'));
		charTable.put("iuml", new Character('\u00EF'));
		charTable.put("eth", new Character('\u00F0'));
		charTable.put("ntilde", new Character('\u00F1'));
		charTable.put("ograve", new Character('\u00F2'));
		charTable.put("oacute", new Character('\u00F3'));
		charTable.put("ocirc", new Character('\u00F4'));
		charTable.put("otilde", new Character('\u00F5'));
		charTable.put("ouml", new Character('\u00F6'));
		charTable.put("divide", new Character('\u00F7'));
		charTable.put("oslash", new Character('\u00F8'));
		charTable.put("ugrave", new Character('\u00F9'));
		charTable.put("uacute", new Character('\u00FA'));
		charTable.put("ucirc", new Character('\u00FB'));
		charTable.put("uuml", new Character('\u00FC'));
		charTable.put("yacute", new Character('\u00FD'));
		charTable.put("thorn", new Character('\u00FE'));
		charTable.put("yuml", new Character('\u00FF'));
		charTable.put("OElig", new Character('\u0152'));
		charTable.put("oelig", new Character('\u0153'));
		charTable.put("Scaron", new Character('\u0160'));
		charTable.put("scaron", new Character('\u0161'));
		charTable.put("fnof", new Character('\u0192'));
		charTable.put("circ", new Character('\u02C6'));
		charTable.put("tilde", new Character('\u02DC'));
		charTable.put("Alpha", new Character('\u0391'));
		charTable.put("Beta", new Character('\u0392'));
		charTable.put("Gamma", new Character('\u0393'));
		charTable.put("Delta", new Character('\u0394'));
		charTable.put("Epsilon", new Character('\u0395'));
		charTable.put("Zeta", new Character('\u0396'));
		charTable.put("Eta", new Character('\u0397'));
		charTable.put("Theta", new Character('\u0398'));
		charTable.put("Iota", new Character('\u0399'));
		charTable.put("Kappa", new Character('\u039A'));
		charTable.put("Lambda", new Character('\u039B'));
		charTable.put("Mu", new Character('\u039C'));
		charTable.put("Nu", new Character('\u039D'));
		charTable.put("Xi", new Character('\u039E'));
		charTable.put("Omicron", new Character('\u039F'));
		charTable.put("Pi", new Character('\u03A0'));
		charTable.put("Rho", new Character('\u03A1'));
		charTable.put("Sigma", new Character('\u03A3'));
		charTable.put("Tau", new Character('\u03A4'));
		charTable.put("Upsilon", new Character('\u03A5'));
		charTable.put("Phi", new Character('\u03A6'));
		charTable.put("Chi", new Character('\u03A7'));
		charTable.put("Psi", new Character('\u03A8'));
		charTable.put("Omega", new Character('\u03A9'));
		charTable.put("alpha", new Character('\u03B1'));
		charTable.put("beta", new Character('\u03B2'));
		charTable.put("gamma", new Character('\u03B3'));
		charTable.put("delta", new Character('\u03B4'));
		charTable.put("epsilon", new Character('\u03B5'));
		charTable.put("zeta", new Character('\u03B6'));
		charTable.put("eta", new Character('\u03B7'));
		charTable.put("theta", new Character('\u03B8'));
		charTable.put("iota", new Character('\u03B9'));
		charTable.put("kappa", new Character('\u03BA'));
		charTable.put("lambda", new Character('\u03BB'));
		charTable.put("mu", new Character('\u03BC'));
		charTable.put("nu", new Character('\u03BD'));
		charTable.put("xi", new Character('\u03BE'));
		charTable.put("omicron", new Character('\u03BF'));
		charTable.put("pi", new Character('\u03C0'));
		charTable.put("rho", new Character('\u03C1'));
		charTable.put("sigmaf", new Character('\u03C2'));
		charTable.put("sigma", new Character('\u03C3'));
		charTable.put("tau", new Character('\u03C4'));
		charTable.put("upsilon", new Character('\u03C5'));
		charTable.put("phi", new Character('\u03C6'));
		charTable.put("chi", new Character('\u03C7'));
		charTable.put("psi", new Character('\u03C8'));
		charTable.put("omega", new Character('\u03C9'));
		charTable.put("thetasym", new Character('\u03D1'));
		charTable.put("upsih", new Character('\u03D2'));
		charTable.put("piv", new Character('\u03D6'));
		charTable.put("ensp", new Character('\u2002'));
		charTable.put("emsp", new Character('\u2003'));
		charTable.put("thinsp", new Character('\u2009'));
		charTable.put("zwnj", new Character('\u200C'));
		charTable.put("zwj", new Character('\u200D'));
		charTable.put("lrm", new Character('\u200E'));
		charTable.put("rlm", new Character('\u200F'));
		charTable.put("ndash", new Character('\u2013'));
		charTable.put("mdash", new Character('\u2014'));
		charTable.put("lsquo", new Character('\u2018'));
		charTable.put("rsquo", new Character('\u2019'));
		charTable.put("sbquo", new Character('\u201A'));
		charTable.put("ldquo", new Character('\u201C'));
		charTable.put("rdquo", new Character('\u201D'));
		charTable.put("bdquo", new Character('\u201E'));
		charTable.put("dagger", new Character('\u2020'));
		charTable.put("Dagger", new Character('\u2021'));
		charTable.put("bull", new Character('\u2022'));
		charTable.put("hellip", new Character('\u2026'));
		charTable.put("permil", new Character('\u2030'));
		charTable.put("prime", new Character('\u2032'));
		charTable.put("Prime", new Character('\u2033'));
		charTable.put("lsaquo", new Character('\u2039'));
		charTable.put("rsaquo", new Character('\u203A'));
		charTable.put("oline", new Character('\u203E'));
		charTable.put("frasl", new Character('\u2044'));
		charTable.put("euro", new Character('\u20AC'));
		charTable.put("image", new Character('\u2111'));
		charTable.put("weierp", new Character('\u2118'));
		charTable.put("real", new Character('\u211C'));
		charTable.put("trade", new Character('\u2122'));
		charTable.put("alefsym", new Character('\u2135'));
		charTable.put("larr", new Character('\u2190'));
		charTable.put("uarr", new Character('\u2191'));
		charTable.put("rarr", new Character('\u2192'));
		charTable.put("darr", new Character('\u2193'));
		charTable.put("harr", new Character('\u2194'));
		charTable.put("crarr", new Character('\u21B5'));
		charTable.put("lArr", new Character('\u21D0'));
		charTable.put("uArr", new Character('\u21D1'));
		charTable.put("rArr", new Character('\u21D2'));
		charTable.put("dArr", new Character('\u21D3'));
		charTable.put("hArr", new Character('\u21D4'));
		charTable.put("forall", new Character('\u2200'));
		charTable.put("part", new Character('\u2202'));
		charTable.put("exist", new Character('\u2203'));
		charTable.put("empty", new Character('\u2205'));
		charTable.put("nabla", new Character('\u2207'));
		charTable.put("isin", new Character('\u2208'));
		charTable.put("notin", new Character('\u2209'));
		charTable.put("ni", new Character('\u220B'));
		charTable.put("prod", new Character('\u220F'));
		charTable.put("sum", new Character('\u2211'));
		charTable.put("minus", new Character('\u2212'));
		charTable.put("lowast", new Character('\u2217'));
		charTable.put("radic", new Character('\u221A'));
		charTable.put("prop", new Character('\u221D'));
		charTable.put("infin", new Character('\u221E'));
		charTable.put("ang", new Character('\u2220'));
		charTable.put("and", new Character('\u2227'));
		charTable.put("or", new Character('\u2228'));
		charTable.put("cap", new Character('\u2229'));
		charTable.put("cup", new Character('\u222A'));
		charTable.put("int", new Character('\u222B'));
		charTable.put("there4", new Character('\u2234'));
		charTable.put("sim", new Character('\u223C'));
		charTable.put("cong", new Character('\u2245'));
		charTable.put("asymp", new Character('\u2248'));
		charTable.put("ne", new Character('\u2260'));
		charTable.put("equiv", new Character('\u2261'));
		charTable.put("le", new Character('\u2264'));
		charTable.put("ge", new Character('\u2265'));
		charTable.put("sub", new Character('\u2282'));
		charTable.put("sup", new Character('\u2283'));
		charTable.put("nsub", new Character('\u2284'));
		charTable.put("sube", new Character('\u2286'));
		charTable.put("supe", new Character('\u2287'));
		charTable.put("oplus", new Character('\u2295'));
		charTable.put("otimes", new Character('\u2297'));
		charTable.put("perp", new Character('\u22A5'));
		charTable.put("sdot", new Character('\u22C5'));
		charTable.put("lceil", new Character('\u2308'));
		charTable.put("rceil", new Character('\u2309'));
		charTable.put("lfloor", new Character('\u230A'));
		charTable.put("rfloor", new Character('\u230B'));
		charTable.put("lang", new Character('\u2329'));
		charTable.put("rang", new Character('\u232A'));
		charTable.put("loz", new Character('\u25CA'));
		charTable.put("spades", new Character('\u2660'));
		charTable.put("clubs", new Character('\u2663'));
		charTable.put("hearts", new Character('\u2665'));
		charTable.put("diams", new Character('\u2666'));

	}

	/**
	 * Translates HTML &amp;entities; into regular characters.<p>
	 *
	 * Only handles the character entities specified in the HTML 3.2
	 * standard, and HTML 4 extensions. The apos (apostrophe) entity,
	 * which is officially part of XHTML, is handled as well.<p>
	 *
	 * If an entity is encountered which can't be mapped to regular
	 * characters (most likely, a custom entity), it is ignored and
	 * the output of the method will contain the custom entity.<p>
	 *
	 * This method can be used on part of a full HTML document - it's
	 * not necessary to parse the whole document.
	 *
	 * @param text plain text possibly containing HTML entities
	 * @return plain text with HTML entities translated into characters
	 */
	static public String decode(String text) {
		// text must not be null. The output is built in one left-to-right pass; sb starts at the
		// input length because decoding never makes the text longer.
		int maxPos = text.length();
		StringBuffer sb = new StringBuffer(maxPos);

		int pos = 0;
		while (pos < maxPos) {
			// Grab current char
			char c = text.charAt(pos++);

			// An entity starts with '&'; if it can't be translated,
			// the '&' is kept and parsing goes on with the next char
			if (c == '&' && pos < maxPos) {
				// scanPos is a lookahead cursor; pos moves to it only when a whole entity is
				// translated. On any failure c stays '&' and pos still points just past it, so the
				// following chars are copied as plain text; "a & b" and "&foo;" both come out
				// unchanged.
				int scanPos = pos;
				char d = text.charAt(scanPos++);

				// Numeric entity?
				if (d == '#') {
					if (scanPos < maxPos) {
						d = text.charAt(scanPos++);

						// Is it a hex number?
						if (d == 'x' || d == 'X') {
							// Must start with a hex digit
							if (scanPos < maxPos && isHexDigit(text.charAt(scanPos++))) {
								// Keep parsing hex number
								while (scanPos < maxPos) {
									d = text.charAt(scanPos++);
									if (!isHexDigit(d)) {
										if (d == ';') {
											// pos points just past '&', so pos + 2 skips "#x":
											// "&#x41;" yields "41", parsed as 65. The first hex
											// digit was already consumed by the check above.
											String h = text.substring(pos + 2, scanPos - 1);
											try {
												int n = Integer.parseInt(h, 16);
												// Only values that fit in a char are used, so
												// "&#x1F600;" is left as written rather than cut to
												// 16 bits.
												if (n >= 0 && n < 65536) {
													c = (char) n;
													pos = scanPos;
												}
											} catch (NumberFormatException e) {
											}
										}
										// Any non-hex char ends the scan; without a ';' at that
										// point, as in "&#x41 ", nothing is translated.
										break;
									}
								}
							}
						} else if (isDigit(d)) {
							// Keep parsing number
							while (scanPos < maxPos) {
								d = text.charAt(scanPos++);
								if (!isDigit(d)) {
									if (d == ';') {
										// pos + 1 skips '#', so "&#169;" yields "169".
										String h = text.substring(pos + 1, scanPos - 1);
										try {
											// Too many digits make parseInt throw; the exception
											// is swallowed, so "&#99999999999;" stays as written.
											int n = Integer.parseInt(h);
											if (n >= 0 && n < 65536) {
												c = (char) n;
												pos = scanPos;
											}
										} catch (NumberFormatException e) {
										}
									}
									break;
								}
							}
						}
					}
				} else if (isLetter(d)) {
					// Keep parsing entity name
					while (scanPos < maxPos) {
						// Names may contain digits after the first letter, which "sup2" and
						// "frac14" need; a name that runs to the end of the text without a ';' is
						// left as written.
						d = text.charAt(scanPos++);
						if (!isLetterOrDigit(d)) {
							if (d == ';') {
								String n = text.substring(pos, scanPos - 1);
								// Lookup is case sensitive, so "&Agrave;" and "&agrave;" map to
								// different chars. Unknown names stay as written.
								Character mapChar = charTable.get(n);
								if (mapChar != null) {
									c = mapChar.charValue();
									pos = scanPos;
								}
							}
							break;
						}
					}
				}
			}

			// c is either the original char or the decoded one; in the second case pos already
			// sits after the ';'.
			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * These tests are ASCII-only: letters outside a to z and A to Z, such as accented ones, end an
	 * entity name, and only 0 to 9 count as digits.
	 */
	static private boolean isLetterOrDigit(char c) {
		return isLetter(c) || isDigit(c);
	}

	static private boolean isHexDigit(char c) {
		return isHexLetter(c) || isDigit(c);
	}

	static private boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	static private boolean isHexLetter(char c) {
		return (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	static private boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * Compacts white space in a string.<p>
	 *
	 * Specifically, consecutive occurrences of white space are 
	 * replaced with a single space.
	 *
	 * @param s plain text to compact, not null.
	 * @return plain text after compaction, not null.
	 */
	static public String compact(String s) {
		// s must not be null. Each whitespace run becomes one space and the ends are not trimmed,
		// so " a\n\tb " becomes " a b "; a single "\n" also turns into " ".
		int length = s.length();
		StringBuffer sb = new StringBuffer(length);

		int pos = 0;
		while (pos < length) {
			char c = s.charAt(pos++);

			if (isWhitespace(c)) {
				while (pos < length) {
					// This peeks without consuming, so the first non-whitespace char after a run
					// is read again by the outer loop and appended.
					c = s.charAt(pos);
					if (!isWhitespace(c))
						break;
					pos++;
				}

				c = ' ';
			}

			sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * U+200B is among the six, so compact turns a zero-width space into a visible ' '.
	 */
	static public boolean isWhitespace(char ch) {
		// Only these six chars count as whitespace. U+00A0, which decode produces for "&nbsp;", is
		// not among them, so compact leaves it in place.
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t' || ch == '\f' || ch == '\u200B';
	}
}
