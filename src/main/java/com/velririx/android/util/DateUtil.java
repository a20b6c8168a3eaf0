/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone: parsing strings in
 * a few fixed patterns, reading fields, day-of-month and weekday arithmetic, and formatting.
 * getDifftimeDesc turns the gap between two dates into a short Chinese relative-time phrase such
 * as "N分钟前". Parsing methods return null on bad input rather than throwing, except dateParse,
 * which splits the string by hand.
 */
package com.velririx.android.util;


import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	public static final String CHINESE_YEAR = "年 ";
	public static final String CHINESE_MONTH = " 月";
	public static final String CHINESE_DAY = " 日 ";
	public static final String STRING_YEAR = "年";
	
     public static String DEFAULT_DATE_PARSE = "yyyy-MM-dd HH:mm:ss";
     public static String DEFAULT_SIMPLE_DATE_PARSE = "yyyy-MM-dd";
     public static String SHORT_DATE_PARSE = "yyyyMMdd";
     public static String DEFAULT_SIMPLE_CHINESE_DATE_PARSE = "yyyy 年 MM 月 dd 日";
     public static String ZH_CN_DATE_FORMAT = "yyyy年MM月dd日  HH时mm分";
     
     /**
      * Indexed by the zero-based Calendar.MONTH; the February entry is never read, because
      * getDayCountOfMonth computes it.
      */
     private static int [] MONTHDAYS =  {31,28,31,30,31,30,31,31,30,31,30,31};
     
     /**
      * Tries "yyyy-MM-dd HH:mm:ss" first, then "yyyy-MM-dd". For example, "2013-05-06" fails the
      * first pattern and parses with the second.
      */
     public static Date parse(String dateStr){
    	 if(StringUtil.isEmpty(dateStr)) return null;
    	 Date ret = parse(dateStr,DEFAULT_DATE_PARSE);
    	 if(null==ret){ 
    		 ret = parse(dateStr,DEFAULT_SIMPLE_DATE_PARSE);
    	 }
    	 if(ret != null ){
    		 // Any year outside 1753..3000 makes the result null, even when the text parsed.
    		 if(getDateFieldValue(ret,Calendar.YEAR) < 1753 || getDateFieldValue(ret,Calendar.YEAR) > 3000){
    			 ret = null;
    		 }
    	 }
    	 return ret;
     }
     
     /**
      * Expects eight digits such as "20130506".
      */
     public static Date parseShortDate(String dateStr){
    	 if(StringUtil.isEmpty(dateStr)) return null;
    	 return parse(dateStr,SHORT_DATE_PARSE);
     }
     
     public static Date dateParse(String dateStr){
 		//year-month-day hh:mm:ss
    	 String year,month,day,hour,min,sec;
    	 // Needs at least one '-'; otherwise indexOf returns -1 and substring throws.
    	 year = dateStr.substring(0,dateStr.indexOf("-"));
    	 month = dateStr.substring(dateStr.indexOf("-")+1, dateStr.lastIndexOf("-"));
    	 hour = min = sec = "";
    	 Calendar calendar = Calendar.getInstance();
    	 if(dateStr.indexOf(":") >-1 ){
    		 // With a time part, the day lies between the last '-' and the first space, so a space
    		 // must separate date and time.
    		 day = dateStr.substring(dateStr.lastIndexOf("-") + 1, dateStr.indexOf(" "));
			 int indexOfHour = dateStr.indexOf(":");
			 int lastColon = dateStr.lastIndexOf(":");
			 // The hour is the two characters before the first colon, so a two-digit hour such as
			 // "08" is expected.
			 hour = dateStr.substring(indexOfHour-2,indexOfHour);
			 min = dateStr.substring(indexOfHour+1,lastColon);
			 sec = dateStr.substring(lastColon+1);
			 calendar.set(StringUtil.toInteger(1900+year, 1900),StringUtil.toInteger(month,1),StringUtil.toInteger(day,1),
					 StringUtil.toInteger(hour, 0),
					 StringUtil.toInteger(min, 0),
					 StringUtil.toInteger(sec, 0));
			 
    	 }else{
    		//day
    		 day = dateStr.substring(dateStr.lastIndexOf("-") + 1);
    	 }
    	 // Calendar months are zero-based, hence the minus one: "2013-05-06 08:09:10" sets year
    	 // 2013, month 4 (May), day 6, 08:09:10.
    	 calendar.set(StringUtil.toInteger(year, 1900),StringUtil.toInteger(month,1)-1,StringUtil.toInteger(day,1),
				 StringUtil.toInteger(hour, 0),
				 StringUtil.toInteger(min, 0),
				 StringUtil.toInteger(sec, 0));
    	 return calendar.getTime();
     }
     
     
     /**
 	 * 返回指定日期中指定的字段值
 	 * 
 	 * @param date
 	 *            指定的日期
 	 * @param field
 	 *            日期字段类型, 可用类型:Calendar.DAY_OF_MONTH,Calendar.MONTH
 	 * @return 日期对应的指定字段的数字
 	 */
 	public static int getDateFieldValue(Date date, int field) {
 		Calendar cal = Calendar.getInstance();
 		cal.setTime(date);
 		return cal.get(field);
 	}
 	
 	/**
     * 将字符串转化成日期形势
     * @param dateStr 字符串输入
     * @param format 格式化参数
     */
    public static Date parse(String dateStr,String format){
    	// Non-lenient, so "2013-02-30" fails. The ParsePosition overload returns null on failure
    	// instead of throwing, and text after the matched part is ignored.
    	if(StringUtil.isEmpty(dateStr)) return null;
    	SimpleDateFormat simpleDateParser = 
    		new SimpleDateFormat(DEFAULT_SIMPLE_DATE_PARSE,Locale.US);
    	// Affects only two-letter year patterns, mapping "13" to 2013 rather than a year near
    	// today.
    	simpleDateParser.set2DigitYearStart(Timestamp.valueOf("2000-01-01 00:00:00.000000000"));
    	simpleDateParser.setLenient(false);
    	simpleDateParser.applyPattern(format);
    	Date date =  simpleDateParser.parse(dateStr,new ParsePosition(0));
    	
    	return date;
    }
    
    
    /**
	 * 返回日期dt所在月份的天数（包含平/闰年的判断）
	 * 
	 * @param date
	 *            指定日期。 不能为 null值
	 * @return 该日期对应的月份的天数
	 */
	public static int getDayCountOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		int days = 28;
		if (month != 1) {
			days = MONTHDAYS[month];
		} else {
			int year = cal.get(Calendar.YEAR);
			
			// Gregorian leap rule: 2000 gives 29, 1900 gives 28, 2012 gives 29.
			days = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
		}
		return days;
	}
    
    /**
	 * 返回指定日期是星期几
	 * 
	 * @param date
	 *            指定日期
	 * 
	 * @return 0:周日..6:周六, date为null时返回-1
	 */
	public static int getWeekDay(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * 返回指定日期是当年的第几周
	 * 
	 * @param date
	 *            指定日期
	 * 
	 * @return 当年的第几周, date为null时返回-1
	 */
	public static int getWeek(Date date) {
		if (date == null) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
	
	public static int getFirstDay(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.get(Calendar.YEAR);
		
		
		return 0;
	}
	
	/**
	 * 将Calendar.DAY_OF_WEEK的类型装换成为数字日历
	 * @param weekNumber
	 * @return
	 */
	public static int getWeekDay(int weekNumber){
		// Any value outside SUNDAY..SATURDAY leaves -1.
		int ret = -1;
		switch(weekNumber){
		case Calendar.SUNDAY:ret = 0;break;//日
		case Calendar.MONDAY:ret = 1;break;
		case Calendar.TUESDAY:ret = 2;break;
		case Calendar.WEDNESDAY:ret = 3;break;
		case Calendar.THURSDAY:ret = 4;break;
		case Calendar.FRIDAY:ret = 5;break;
		case Calendar.SATURDAY:ret = 6;break;
		}
		
		return ret;
	}
	
	/**
	 * 返回当前日期月份的具体日期
	 * 
	 * @param date
	 *            指定日
	 * 
	 * @return 当前月的时间
	 */
	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String getCurrentYearMonthDay(Date dateVal) {
		SimpleDateFormat smf = new SimpleDateFormat(
				DEFAULT_SIMPLE_DATE_PARSE);
		String strDate = smf.format(dateVal);
		int i = strDate.indexOf("-");
		// For 2013-05-06 this builds "2013 年 05 月 06 日 ", splicing the Chinese markers between the
		// formatted parts.
		return strDate.substring(0, i) + " " + CHINESE_YEAR
				+ strDate.substring(i + 1).replace("-", " 月 ")
				+ CHINESE_DAY;
	}
	public static int getYear(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
	/**
	 * 判断指定的date是否是当前日期(getCurrentYearMonthDay 的格式)
	 * 
	 * @param date
	 *            指定日期
	 * @return 是否为当前日期
	 */
	public static boolean isCurrentYearMonth(String date) {
		// Compares the whole year-month-day string for today, so a day in the current month but
		// not today returns false.
		return DateUtil.getCurrentYearMonthDay(new Date()).equals(date);
	}
	
   /**
    * 在位定界面时选中一个日期
    * @param yyyy 指定的年份
    * @param mm 指定的月份
    * @param dd 指定的几天
    * @return 指定的选中的日期
    */
	public static Date getDate(int yyyy,int mm,int dd){
		Date date;
		Calendar cal = Calendar.getInstance();
		// mm is zero-based as in Calendar; the millisecond field keeps the value from
		// Calendar.getInstance.
		cal.set(yyyy, mm, dd, 0, 0, 0);
		date = cal.getTime();
		return date;
	}
	/**
	 * 格式化获取时间字符串
	 * @param date 日期
	 * @return
	 */
	public static String formatDate(Date date) {
		String result;
		if (date == null) {
			result = null;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_PARSE);
			result = dateFormat.format(date);
		}
		return result;
	}
	
	/**
	 * 格式化获取时间字符串
	 * @param date 日期
	 * @return
	 */
	public static String formatDate(Date date,String formatStr) {
		String result;
		if (date == null) {
			result = null;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
			result = dateFormat.format(date);
		}
		return result;
	}
    
	/**
	 * 将数值类型的String转化成Date
	 * @param time_str 时间字符串
	 * @return
	 */
    public static Date parseDynamicTime(String time_str) {
        Date last_date = null;
        try {
            // A numeric string is read as epoch milliseconds. NumberFormatException, an
            // IllegalArgumentException, sends other text, and null, to the pattern parse.
            last_date = new Date(Long.parseLong(time_str));
        } catch (IllegalArgumentException e) {
        	last_date = DateUtil.parse(time_str);
        } catch (NullPointerException ne){
        	throw ne;
        }
        return last_date;
    } 
    
    
    
    /**
     * The difference is divided down step by step with integer truncation. For example, 7,200,000
     * ms becomes 7200 s, then 120 min, then 2 h, giving "2小时前". A comparer later than curr_date
     * gives its absolute formatted time instead.
     */
    public static String getDifftimeDesc(Date curr_date,Date comparer_date){
    	if(null==curr_date || null==comparer_date)
    		return "未知";
    	long d_value = curr_date.getTime() - comparer_date.getTime();
 		if(d_value < 0){
 			return formatDate(comparer_date,ZH_CN_DATE_FORMAT);
 		}
 		d_value /= 1000;
 		if(d_value < 100){
 			return "刚刚";
 		}
 		
 		// 100 to 119 seconds truncates to 1 minute, so "1分钟前" follows "刚刚" directly.
 		d_value /= 60;
 		//半小时内
 		if(d_value < 30){
 			return d_value+"分钟前";
 		}
 		
 		if(d_value < 60){
 			return "半小时前";
 		}
 		
 		d_value /= 60;
 		if(d_value < 24){
 			return d_value+"小时前";
 		}
 		d_value /= 24;
 		if(d_value < 15){
 			return d_value+"天前";
 		}
 		if(d_value < 30){
 			return "半个月前";
 		}
 		// Months are counted as 30-day blocks: 45 days gives 1, and 180 days or more gives "很久以前".
 		d_value /= 30;
 		if(d_value < 6){
 			return d_value+"个月前";
 		}
 		
 		return "很久以前";
    }
    
	
}
