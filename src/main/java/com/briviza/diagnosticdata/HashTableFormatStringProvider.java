/*
 * Resolves a tag's format string from a map keyed by unsigned 32-bit hash, or takes the inline
 * format string the tag carries.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.Tag;

import java.util.Map;

public class HashTableFormatStringProvider implements FormatStringProvider {

    private Map<Long, String> formatStrings;

    public HashTableFormatStringProvider(Map<Long, String> formatStrings) {
        this.formatStrings = formatStrings;
    }

    @Override
    public String getFormatString( Tag syslogTag ) {
        if ( syslogTag == null ) {
            return null;
        }
        if ( syslogTag.isHashSelected() ) {
            // Masking turns, for example, int -2 into 4294967294, so the map keys must be the
            // unsigned values.
            long hash = syslogTag.getHash().intValue() & 0xFFFFFFFFL;
            return formatStrings.get( hash );
        } else if ( syslogTag.isFormat_stringSelected() ) {
            return syslogTag.getFormat_string();
        }
        return null;
    }

}
