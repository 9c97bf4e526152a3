/*
 * Converts a raw entry timer value into calendar time, relative to a point fixed by syncTime.
 */
package com.briviza.diagnosticdata;

import java.util.Calendar;

public interface CalendarProvider {
    Calendar getCorrespondingTime(int timerValue, boolean calculateTimeBeforeTimeSync);
    void syncTime( int synchTimerValue, long year, long month, long day, long hour, long min, long sec );
}
