/*
 * Describes when a scheduled task should run: either a fixed delay in a unit the caller picks, or
 * the next occurrence of a clock time, which is turned into seconds on every call to value().
 */
package com.torletro.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class ScheduleTime {
  private long interval = -1;
  private int hour = -1, minute = -1;
  private TimeUnit unit;

  public ScheduleTime(int hour, int min) {
    this.hour = hour;
    this.minute = min;
    this.unit = TimeUnit.SECONDS;
  }

  public ScheduleTime(long i, TimeUnit t) {
    interval = i;
    unit = t;
  }
  
  /**
   * Clock mode applies only when both hour and minute are set; otherwise the stored interval is
   * returned unchanged, in unit().
   */
  public long value() {
    if(hour != -1 && minute != -1)
      return diff();
    return interval;
  }

  /**
   * Seconds from now until the given hour and minute.
   */
  public long diff() {
    Calendar calendar = new GregorianCalendar();
    // A time of day already past, hour or minute, rolls to tomorrow.
    if(hour < calendar.get(Calendar.HOUR_OF_DAY)
      || (hour == calendar.get(Calendar.HOUR_OF_DAY) && minute < calendar.get(Calendar.MINUTE)))
      calendar.add(Calendar.DATE, 1);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    // At 14:30, a target of 9:00 rolls to tomorrow and gives about 66600. The current seconds and
    // milliseconds stay in the calendar, and integer division drops any leftover milliseconds.
    return (calendar.getTimeInMillis()-System.currentTimeMillis())/1000;
  }
  
  public TimeUnit unit() {
    return unit;
  }
}
