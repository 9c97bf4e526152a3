/*
 * Decides whether a syslog entry matches a filter condition.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.SyslogEntry;

public interface SyslogFilterer {

	boolean isFiltered(SyslogEntry syslogEntry);

}
