/*
 * Plain JUnit checks of DateUtil. They cover parsing milliseconds and two date patterns,
 * February's day count under the leap-year rules, and the relative-time text for each range, plus
 * null and future times.
 */
package com.velririx.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	/**
	 * The month here counts from 1 and Calendar counts from 0, hence month - 1. clear() zeroes the
	 * milliseconds, so the result equals a parsed Date.
	 */
	private static Date at(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar.getTime();
	}

	@Test
	public void parsesMillisTextAndBothDatePatterns() {
		// All-digit text is read as milliseconds; a date with a time, or a date alone at midnight,
		// is read by pattern.
		assertEquals(new Date(1356998400000L), DateUtil.parseDynamicTime("1356998400000"));
		assertEquals(at(2012, 12, 21, 8, 30, 5), DateUtil.parseDynamicTime("2012-12-21 08:30:05"));
		assertEquals(at(2012, 12, 21, 0, 0, 0), DateUtil.parse("2012-12-21"));
		// A year as early as 1700 and text matching no pattern both give null rather than an
		// exception.
		assertNull(DateUtil.parse("1700-01-01"));
		assertNull(DateUtil.parse("not a date"));
	}

	@Test
	public void februaryHas29DaysOnlyInLeapYears() {
		assertEquals(29, DateUtil.getDayCountOfMonth(at(2012, 2, 1, 0, 0, 0)));
		assertEquals(28, DateUtil.getDayCountOfMonth(at(2013, 2, 1, 0, 0, 0)));
		// 2100 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
		// 400, so it is.
		assertEquals(28, DateUtil.getDayCountOfMonth(at(2100, 2, 1, 0, 0, 0)));
		assertEquals(29, DateUtil.getDayCountOfMonth(at(2000, 2, 1, 0, 0, 0)));
	}

	@Test
	public void relativeTimeTextCoversEachRange() {
		Date now = at(2013, 6, 30, 12, 0, 0);
		long second = 1000L, minute = 60 * second, hour = 60 * minute, day = 24 * hour;
		assertEquals("未知", DateUtil.getDifftimeDesc(now, null));
		// 99 seconds ago is still 刚刚 while 100 seconds becomes 1分钟前; each later line picks one
		// time inside a range.
		assertEquals("刚刚", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 99 * second)));
		assertEquals("1分钟前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 100 * second)));
		assertEquals("半小时前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 45 * minute)));
		assertEquals("3小时前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 3 * hour)));
		assertEquals("2天前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 2 * day)));
		assertEquals("半个月前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 20 * day)));
		assertEquals("1个月前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 45 * day)));
		assertEquals("很久以前", DateUtil.getDifftimeDesc(now, new Date(now.getTime() - 180 * day)));
		// A time after now gets no relative text but its date and time in the format shown; here
		// that is now plus one day, with two spaces before the hour.
		assertEquals("2013年07月01日  12时00分", DateUtil.getDifftimeDesc(now, new Date(now.getTime() + day)));
	}
}
