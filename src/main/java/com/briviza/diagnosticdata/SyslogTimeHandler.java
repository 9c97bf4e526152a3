/*
 * Converts a 16-bit timer counting hundredths of a second into calendar time relative to a
 * synchronization point.
 */
package com.briviza.diagnosticdata;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SyslogTimeHandler implements CalendarProvider {

    /**
     * Mutable calendar that getCorrespondingTime advances and returns as the same instance, so a
     * returned value changes on later calls.
     */
    private Calendar synchronizedTime = null;
    private int synchTimerValue = 0;
    /**
     * Ticks already added to synchronizedTime since the last sync, so each call adds only the whole
     * seconds not yet added, and a time before the sync point counts back from the sync point.
     */
    private int previousIncrement = 0;

    public SyslogTimeHandler( int synchTimerValue, long year, long month, long day, long hour, long min, long sec ) {
        syncTime( synchTimerValue, year, month, day, hour, min, sec);
    }

    @Override
    public synchronized void syncTime(int synchTimerValue, long year, long month, long day, long hour, long min, long sec) {
        this.synchTimerValue = synchTimerValue;
        previousIncrement = 0;
        // Dummy check:
        if ( year <= 0) year = 1;
        if ( month <= 0) month = 1;
        if ( day <= 0) day = 1;
        synchronizedTime = new GregorianCalendar((int) year, ((int) month) - 1, (int) day, (int) hour, (int) min, (int) sec);
    }

    @Override
    public synchronized Calendar getCorrespondingTime( int timerValue, boolean calculateTimeBeforeTimeSync ) {
        if ( calculateTimeBeforeTimeSync ) {
            Calendar timeBeforeSync = new GregorianCalendar();
            timeBeforeSync.setTimeInMillis( synchronizedTime.getTimeInMillis() - previousIncrement * 10 - calculateTimeDifferenceBeforeSync( timerValue ) );
            return timeBeforeSync;
        }
        int increment = 0;
        // A timer below the sync value is taken as having wrapped at 65536: sync 65500 and timer
        // 100 give 136 ticks, which is 1 second plus 360 ms.
        if ( synchTimerValue > timerValue ) {
            increment = ( 0x10000 - synchTimerValue + timerValue );
        } else {
            increment = ( timerValue - synchTimerValue );
        }
        synchronizedTime.add( Calendar.SECOND, ( increment / 100 - previousIncrement / 100 ) );
        previousIncrement = increment;
        synchronizedTime.set( Calendar.MILLISECOND, ( ( increment % 100 ) * 10 ) );
        return synchronizedTime;
    }

    /**
     * Returns milliseconds before the sync point, wrapping the same way: sync 50 and timer 65530
     * give 56 ticks, which is 560 ms.
     */
    private int calculateTimeDifferenceBeforeSync( int timerValue ) {
        int difference = 0;
        if ( synchTimerValue < timerValue ) {
            difference = ( 0x10000 - timerValue + synchTimerValue );
        } else {
            difference = ( synchTimerValue - timerValue );
        }
        return difference * 10;
    }
}
