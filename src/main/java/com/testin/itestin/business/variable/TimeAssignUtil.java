/*
 * Computes a time relative to now and returns one part or format of it as text. getNeedFormateTime
 * maps a localized unit name to a Calendar field and asks getTime to shift the current moment back
 * or forward by a count of that unit. It then picks the output by comparing the requested format
 * name against localized resource strings.
 */
package com.testin.itestin.business.variable;

import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 变量时间计算
 */
public class TimeAssignUtil {
	
	/**
	 * 根据当前时间计算时间
	 * @param field 目标类型
	 * @param value 加的数
	 * @param type 计算类型
	 * @return
	 */
	public static Date getTime(int field,int value,int type)
	{
		// type 1 subtracts value units of field and type 2 adds them. Type 0 returns now directly,
		// and any other type also gives the current time because the calendar is left unshifted.
		Calendar c = new GregorianCalendar();
		Date date = new Date();
		c.setTime(date);
		if(type==1)
		{
			c.add(field, -value);
		}
		else if(type==2)
		{
			c.add(field, value);
		}
		else if(type==0)
		{
			return date;
		}
	    date = c.getTime();
	    return date;
	}
	
	/**
	 * 取得指定格式的时间
	 * @param timeStr 数字
	 * @param timeType 时间单位
	 * @param part 计算类型
	 * @param type 输出格式
	 * @return
	 */
	public static String getNeedFormateTime(String timeStr,String timeType,String part,String type)
	{
		Date time = new Date();
		if(part.equals("current"))
		{
			time=getTime(0, 0, 0);
		}
		else
		{
			int field = 0;
			// Unit names are compared with ResBundleHandler strings, so callers must pass the
			// localized text. Days use the key tian here but the key day for the output below.
			if(timeType.equals(ResBundleHandler.getInternationalString("year")))
			{
				field=Calendar.YEAR;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("month")))
			{
				field=Calendar.MONTH;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("tian")))
			{
				field=Calendar.DAY_OF_MONTH;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("hour")))
			{
				field=Calendar.HOUR_OF_DAY;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("minute")))
			{
				field=Calendar.MINUTE;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("second")))
			{
				field=Calendar.SECOND;
			}
			else if(timeType.equals(ResBundleHandler.getInternationalString("sleep.unit.minsecond")))
			{
				field=Calendar.MILLISECOND;
			}
			// Integer.valueOf throws NumberFormatException for a count that is not an integer. A
			// part other than current, before or after leaves the time at now.
			if(part.equals("before"))
			{
				time=getTime(field, Integer.valueOf(timeStr), 1);
			}
			else if(part.equals("after"))
			{
				time=getTime(field, Integer.valueOf(timeStr), 2);
			}
		}
		String ret= "";
		// Formatting once and splitting on - gives zero-padded fields at indexes 0 to 5: year,
		// month, day, hour, minute, second.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String str = df.format(time);
		String[] temp = str.split("-");
		if(type.equals(ResBundleHandler.getInternationalString("year")))
		{
			ret=temp[0];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("month")))
		{
			ret=temp[1];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("day")))
		{
			ret=temp[2];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("hour")))
		{
			ret=temp[3];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("minute")))
		{
			ret=temp[4];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("second")))
		{
			ret=temp[5];
		}
		else if(type.equals(ResBundleHandler.getInternationalString("time.formate1")))
		{
			df = new SimpleDateFormat("yyyy-MM-dd");
			ret=df.format(time);
		}
		else if(type.equals(ResBundleHandler.getInternationalString("time.formate2")))
		{
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret=df.format(time);
		}
		else if(type.equals(ResBundleHandler.getInternationalString("time.formate3")))
		{
			// time.formate3 gives epoch milliseconds. An unmatched format name returns the empty
			// string.
			ret=time.getTime()+"";
		}
		System.out.println("caculator time is:"+ret);
		return ret;
	}
}
