/*
 * Selects syslog entries whose severity is debug; a missing entry, severity or severity value
 * counts as not filtered.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.Severity;
import com.briviza.sysloggenerated.SyslogEntry;

public class DebugSeveritySyslogFilterer implements SyslogFilterer {

    @Override
    public boolean isFiltered( SyslogEntry syslogEntry ) {
        if ( syslogEntry == null ) {
            return false;
        }
        Severity severity = syslogEntry.getSeverity();
        if ( severity == null ) {
            return false;
        }
        Severity.EnumType value = severity.getValue();
        if ( value == null ) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is enough.
        return Severity.EnumType.debug == value;
    }
}
