/*
 * Produces query time ranges from the current system clock, most of them as a two-element {start,
 * end} array of formatted text. Some patterns carry fixed clock text such as 08:00 or 00:00 to pin
 * the time of day. The Calendar is changed only after the end value is formatted, so the end stays
 * the real current time. Other helpers switch between "T" and space separators, because Joda-Time
 * DateTime parses ISO text, and bucket or count whole hours between two times.
 */
package com.synero.fjfxt_v2.common.config;

import java.util.Calendar;
import java.util.Date;

import net.synero.common.androidutils.TimeUtils;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Hours;

public class DateConfig {

	public static String END = ":00";
	public static String EXTREME_LIST_TIME_FORMATE = "HH:mm"; // 时间格式
	public static String LIST_TIME_FORMATE = "yyyy-MM-dd HH时"; // 时间格式

	/**
	 * 默认时间,返回8点(12点前取昨天)和当前时间。
	 * 
	 * */
	public static String[] getDefaulDate() {
		String yestoday = null;
		String todayString = null;
		Calendar calendar = Calendar.getInstance();
			int flag = calendar.get(Calendar.HOUR_OF_DAY);
			// From noon onward the start is today at 08:00; before noon it is yesterday at 08:00,
			// so at 09:30 the result is yesterday 08:00 and today 09:30.
			if(flag>=12){
				yestoday = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd 08:00");
				todayString = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd HH:mm");
			}else{
				todayString = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd HH:mm");
				// The end was already formatted, so rolling the day back changes only the start.
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				yestoday = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd 08:00");
				
			}
		String[] date = { yestoday, todayString };
		return date;
	}
	
	
	//返回6点(12点前取昨天)和当前时间
	public static String[] getTimeAt6AM() {
		String fourlater = null;
		String todayString = null;
		Calendar calendar = Calendar.getInstance();
		int flag = calendar.get(Calendar.HOUR_OF_DAY);
			// Same noon rule as getDefaulDate, but the fixed start time is 06:00.
			if(flag>=12){
				fourlater = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd 06:00");
				todayString = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd HH:mm");
			}else{
				todayString = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd HH:mm");//真正的当前时间
				calendar.add(Calendar.DAY_OF_YEAR, -1);//计算前一天
				fourlater = TimeUtils.date2String(calendar.getTime(),
						"yyyy-MM-dd 06:00");//前一天的6点时间
				
			}
		String[] date = { fourlater, todayString };
		return date;
	}

	
	
	
	

	/**
	 * 取得前一小时
	 */
	public static String[] getFQDefaulDate() {
		String after = null;
		String now = null;
		Calendar calendar = Calendar.getInstance();
		now = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
		// Calendar rolls the date back when needed, so at 00:30 the start is 23:30 of the previous
		// day.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		after = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd HH:mm");
		String[]  hours = {after,now};
		return hours;
	}
	
	/**
	 * 取得今天0点和明天0点
	 */
	public static String[] getXQZYTFDate() {
		String start = null;
		String end = null;
		Calendar calendar = Calendar.getInstance();
		// The end is the next midnight; Calendar handles month and year rollover.
		start = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 00:00:00");
		calendar.add(Calendar.DAY_OF_YEAR,1);
		end = TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd 00:00:00");
		String[]  hours = {start,end};
		return hours;
	}
		


	/**
	 * 将时间中的T替换为空格
	 * 
	 * @param date
	 * @return
	 */
	public static String repalceTime(String date) {
		return StringUtils.replace(date, "T", " ");
	}


	/**
	 * 返回查询极值时的等级
	 * 
	 * @param start_time
	 * @param end_time
	 * @return
	 */
	public static int yqLvlHour(String start_time, String end_time) {
		// Inputs are parsed directly, so they need the ISO "T" separator. Partial hours are
		// dropped, and spans map 0–1 to 1, 2–6 to 6, 7–12 to 12, and anything longer to 24; for
		// example 5 hours gives 6, and a negative span gives 1.
		Hours hours = Hours.hoursBetween(new DateTime(start_time), new DateTime(end_time));
		int temp=hours.getHours();
		if(temp<=1){
			return 1;
		}else if(temp<=6){
			return 6;
		}else if(temp<=12){
			return 12;
		}else if(temp<=24){
			return 24;
		}else{
			return 24;
		}
	}

	/**
	 * 返回两个时间相差的小时数
	 * 
	 * @param start_time
	 * @param end_time
	 * @return
	 */
	public static int getDifferHour(String start_time, String end_time) {
		Hours hours = Hours.hoursBetween(
				new DateTime(DateConfig.doTime(start_time)),
				new DateTime(DateConfig.doTime(end_time)));
		// Whole hours, truncated toward zero; the result is negative when end is before start.
		return hours.getHours();
	}
	
	
	public static String doTime(String time){
		return StringUtils.replace(time, " ", "T");
	}

	/**
	 * 特别显示时间
	 * @param time
	 * @return
	 */
	public static String changeSQTime(Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// An exact hour moves back one minute, so 14:00:30 becomes 13:59:30, while 14:05 is left
		// unchanged.
		if(calendar.get(Calendar.MINUTE)==0){
			calendar.add(Calendar.MINUTE, -1);
		}
		return TimeUtils.date2String(calendar.getTime(),"yyyy-MM-dd HH:mm:ss");
	}
	

	public static String XQZYTimeFormate(String times,String format){
		 times = TimeUtils.changeDateFormat(times, format, "HH时mm分");
		 // Every "00" pair is shortened, so "08时00分" becomes "08时0分" and "00时05分" becomes "0时05分".
		 times = times.replace("00", "0"); 
		 return times;
	}

	public static String[] getDefaultTime(boolean isSkip) {
		// true picks the 08:00-based range, false the 06:00-based one.
		if (isSkip) {
			return DateConfig.getDefaulDate();
		} else {
			return DateConfig.getTimeAt6AM();
		}
	}
	
	/**取下一个整点时间的日期*/
	public static String getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// The time is cut to the hour before adding one, and only the date is printed, so during
		// the 23:00 hour this returns tomorrow's date and otherwise today's.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return TimeUtils.date2String(calendar.getTime(), "yyyy-MM-dd");
	}
}
