/*
 * Static helpers that convert between Date, epoch milliseconds and strings in the fixed patterns
 * yy-MM-dd, HH:mm and HH:mm:ss, in the device's default time zone. Each method builds its own
 * SimpleDateFormat, so no formatter is shared between callers. The week methods work as a pair:
 * getTodayWeek rewinds to Monday through setToFirstDay and lists eight days, and getNextWeek steps
 * one day off a given date before calling it. Time-only strings parse onto 1 January 1970, so
 * differences between them are plain minute or second counts.
 */
package com.zallelin.nologin.utils;

import android.content.Context;

import com.zallelin.nologin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
	/**
	 * A day is a fixed 24 hours, so every method that adds or subtracts oneDay moves by elapsed
	 * time rather than by calendar day.
	 */
	private static final long oneMinute = 1000 * 60;// 1000ms*60
	public static final long oneDay = oneMinute * 60 * 24;
	//一星期的第一天为星期一
	private final static int FIRST_DAY = Calendar.MONDAY;

	/**
	 * 获取指定时间的周 时间毫秒数为0时 获取今天的周
	 *
	 * @param toDayTime
	 * @return
	 */
	public static String[] getTodayWeek(long toDayTime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		String[] dateArr = new String[8];
		// 创建日历对象
		Calendar calendar = Calendar.getInstance();
		// 根据给定时间设置日历对象
		if (toDayTime != 0) {
			calendar.setTimeInMillis(toDayTime);
		}

		// 设置周第一天
		setToFirstDay(calendar);
		// Eight entries, Monday through the following Monday, so dateArr[7] is the first day of
		// the next week.
		for (int i = 0; i < 8; i++) {
			dateArr[i] = formatter.format(calendar.getTime());
			// 日期递增一天
			calendar.add(Calendar.DATE, 1);
		}
		return dateArr;
	}

	// 设置周第一天
	private static void setToFirstDay(Calendar calendar) {
		// Walks back one day at a time, at most six steps, keeping the time of day; a Monday is
		// left unchanged.
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY)
			calendar.add(Calendar.DATE, -1);
	}
	/**
	 * 获取指定时间的上一周或者下一周
	 * @param toDayTime 时间
	 * @param isBefor 0上一周 1下一周
	 * @return
	 */
	public static String[] getNextWeek(String toDayTime,int isBefor) {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		Date date = null;
		try {
			date =  formatter.parse(toDayTime);
		} catch (Exception e) {
		}
		long nowL;
		// Trace: given dateArr[0] (a Monday) with 0, the day before is a Sunday, which rewinds to
		// the previous Monday; given dateArr[7] with 1, the day after is a Tuesday of the
		// following week, which rewinds to that week's Monday.
		if(isBefor==0){//上一周
			nowL=date.getTime()-oneDay;
		}else{//下一周
			nowL=date.getTime()+oneDay;

		}

		return getTodayWeek(nowL);
	}

	// 获取当前时间的年月日时分秒
	public static String getformatTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String now = formatter.format(new Date());
		return now;
	}
	// 获取指定日期的年月日
	public static String getformatDay(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		String now = formatter.format(date);
		return now;
	}
	public static int getNextDayOfWeek(){
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime() + oneDay);// 第二天的同一时段
	
		return c.get(Calendar.DAY_OF_WEEK);

	}
	public static long getDateLong(String date){
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		Date dates = null;
		try {
			dates = formatter.parse(date);
			return dates.getTime();
		} catch (Exception e) {
			// Returns 0 on a parse failure, so getNextDay and getYesterday then work from the
			// epoch.
			return 0;
		}
	}
	public static String getNextDay(String nowDay) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDateLong(nowDay) + oneDay);// 第二天的同一时段
		return getformatDay(c.getTime());
	}
	public static String getYesterday(String nowDay) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDateLong(nowDay) - oneDay);// 前一天的同一时段
		return getformatDay(c.getTime());
	}
	/**
	 * 获取时段时间
	 *
	 * @param timeBucket 从0:00开始的时间段个数 1 个时间段15分钟
	 * @return
	 */
	public static String timeBucket(int timeBucket) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String todayStr = "00:00";
		Calendar c = Calendar.getInstance();
		Date today = null;
		try {
			today = formatter.parse(todayStr);
			// Example: 5 buckets add 75 minutes, giving 01:15; 96 buckets make a full day and wrap
			// back to 00:00.
			c.setTimeInMillis(today.getTime() + timeBucket * 15 * 60 * 1000L);// 时间
		} catch (Exception e) {
		}
		return formatter.format(c.getTime());
	}
	/**
	 * 获取时段时间	分钟计算00:00
	 *
	 * @param timeBucket 从0:00开始的分钟数
	 * @return
	 */

	public static String getSleepTime(int timeBucket){
		// No zero padding: 485 minutes gives "8:5", not "08:05".
		int hour = timeBucket / 60;
		int min = timeBucket % 60;
		return hour + ":" + min;
	}
	public static String getPeroidTime(String begin, String end){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date beginDate = null;
		Date endDate=null;
		try {
			beginDate = formatter.parse(begin);
			endDate = formatter.parse(end);
			// Example: 08:00 to 09:30 is 90 minutes, returned as 1小时30分钟, while 08:00 to 10:00
			// gives 2小时; null comes back if either string fails to parse.
			int index=(int) ((endDate.getTime() -beginDate.getTime()) / oneMinute);
			int min=index%60;
			if(min==0){
				return index/60+"小时";
			}else{
				return index/60+"小时"+min+"分钟";
			}
		} catch (Exception e) {
		
		}
		return null;
	}
	/**
	 * 获取运动时间
	 *
	 * @return
	 */
	public static int getSportTime(String begin, String end) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date beginDate = null;
		Date endDate=null;
		try {
			beginDate = formatter.parse(begin);
			endDate = formatter.parse(end);
			// An end earlier than begin gives a negative count; 0 is returned on a parse failure.
			return (int) ((endDate.getTime() -beginDate.getTime()) / oneMinute);
		} catch (Exception e) {

		}
		return 0;

	}

	/**
	 * The Date lies on 1 January 1970, so only its time of day is meaningful; unparseable input
	 * gives null.
	 */
	public static Date getTimeDate(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date= formatter.parse(time);
			return date;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	public static Date getHeartTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date date = null;
		try {
			date= formatter.parse(time);
			return date;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getNowIntTime() {
		// Current Unix time in whole seconds, as a decimal string.
		long oldTime=System.currentTimeMillis();
		int now=(int) (oldTime/1000); 
		return String.valueOf(now);
	}

	public static String getNowIntTime(String time) {
		// Gives seconds at local midnight of the given yy-MM-dd day; if parsing fails, the current
		// time is used instead.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		long oldTime=System.currentTimeMillis();
		try {
			oldTime=formatter.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long now=oldTime/1000;
		return String.valueOf(now);
	}
	
	public static boolean AlarmTime(Date date,Context context){
		// The two-digit hour, for example 07, is looked up as an exact string in the alarmarray
		// resource.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");  
		String alarmtime = simpleDateFormat.format(date);
		
		String[] alarmArray = context.getResources().getStringArray(R.array.alarmarray);
		List<String> temp = Arrays.asList(alarmArray);
		if(temp.contains(alarmtime)){
			return true;
		}else{
			return false;
		}
	}

	public static long getAlarmTime(Context context) {
		Calendar calendarNow = Calendar.getInstance();
		int nowH= calendarNow.get(Calendar.HOUR_OF_DAY);
		int nowM=calendarNow.get(Calendar.MINUTE);
		int nowDay=calendarNow.get(Calendar.DAY_OF_MONTH);

		Calendar c = Calendar.getInstance();
		// Rules: before 08:00 gives today 08:00; 12:00 to 13:59 gives today 14:00; from 18:00
		// gives tomorrow 08:00; any other hour gives the next whole hour, so 09:40 gives 10:00 and
		// 15:10 gives 16:00. Milliseconds are not cleared.
		if( nowH < 8){//8点前显示8点
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			System.out.println(c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
			return c.getTimeInMillis();
		}else if(nowH >= 12 && nowH < 14){//中午只有一个值14:00
			c.set(Calendar.HOUR_OF_DAY, 14);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			System.out.println(c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
			return c.getTimeInMillis();
		}else {
			if( nowH >= 18){
				// The lenient Calendar rolls nowDay+1 past the month's end into the next month, so
				// the 31st becomes the 1st.
				c.set(Calendar.DAY_OF_MONTH, nowDay+1);
				c.set(Calendar.HOUR_OF_DAY, 8);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				System.out.println(c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
				return c.getTimeInMillis();
			}else {
				c.set(Calendar.HOUR_OF_DAY, nowH+1);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				System.out.println(c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
				return c.getTimeInMillis();
			}
		}

	}

	/** 10s返回int的时间
	 * @param time "00:02:00"
	 * @return
	 */
	public static int get10Scount(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date timeDate = null;
		Date zeroDate=null;
		try {
			timeDate= formatter.parse(time);
			zeroDate= formatter.parse("00:00:00");
			// Counts 10-second units from midnight: "00:02:00" is 120 seconds, so 12; 0 on a parse
			// failure.
			return (int) ((timeDate.getTime() - zeroDate.getTime())/(1000*10));
		} catch (Exception e) {
			return 0;
		}
	}
	public static String getCountTime(int times){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String time="00:00:00";
		Date zeroDate =null;
		long countTime=0;
		try{
			zeroDate=formatter.parse(time);
			// Inverse of get10Scount: 12 adds 120 seconds and formats back to "00:02:00".
			countTime=zeroDate.getTime()+times*1000*10;
		}catch (Exception e) {
			
		}
		return formatter.format(new Date(countTime));
		
	}
	public static String getFormateTime(int time) {
		String tempTimestr = "";
		if (time < 10) {
			tempTimestr = tempTimestr + "0";
		}
		tempTimestr = tempTimestr + time;
		return tempTimestr;
	}
	
	public static int getBetweenYear(String year) {
		Calendar c = Calendar.getInstance();
		int yearOld = Integer.valueOf(year);
		int yearNow = c.get(Calendar.YEAR);
		// Years since the given year, never negative, so a future year gives 0; Integer.valueOf
		// throws NumberFormatException on non-numeric text.
		if (yearNow - yearOld >= 0) {
			return yearNow - yearOld;
		} else {
			return 0;
		}
	}
	public static boolean isAfterDay(String date){
		// Unlike the other helpers this takes a four-digit year; the date parses to local
		// midnight, so today's date returns false and only later days return true, and a parse
		// failure also gives false.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date current=new Date();
		try {
			Date targetDate=formatter.parse(date);
			return targetDate.after(current);
			
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String timeBucketHistory(int type){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String todayStr = "12:00";
		Calendar c = Calendar.getInstance();
		Date today = null;
		try {
			today = formatter.parse(todayStr);
			// Counts 15-minute buckets from 12:00: type 4 gives 13:00, 48 gives 00:00 and -4 gives
			// 11:00.
			c.setTimeInMillis(today.getTime() + type * 15 * 60 * 1000L);// 时间
		} catch (Exception e) {
		}
		return formatter.format(c.getTime());
	}


}
