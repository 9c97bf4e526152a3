/*
 * Looks up the printf-style format string for a syslog tag.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.Tag;

public interface FormatStringProvider {

    String getFormatString( Tag syslogTag );
}
