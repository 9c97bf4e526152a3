/*
 * Decodes a byte range into syslog entries by reading unaligned PER records back to back until the
 * stream is exhausted, skipping records that fail to decode.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.SyslogEntry;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.bn.coders.per.PERUnAlignedDecoderFix;

public class DiagnosticDataDecoder {

	private static final String TRACE_IDENTIFIER = "DiagnosticDataDecoder";
	static CalendarProvider timeHandler;

	public static List<SyslogEntry> decodeLogEntries(byte[] fileIn, int offset, int len) {

		PERUnAlignedDecoderFix perUnAlignedDecoderFix = new PERUnAlignedDecoderFix();
		List<SyslogEntry> sysLogItems = new ArrayList<SyslogEntry>();

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileIn, offset, len);
		// Counts attempted records from 1, failed ones included, so the traced number locates the
		// bad record.
		int i = 1;
		while (byteArrayInputStream.available() > 0) {
			try {
				SyslogEntry syslogEntry = perUnAlignedDecoderFix.decode(byteArrayInputStream, SyslogEntry.class);

				sysLogItems.add(syslogEntry);

			} catch (Exception e) {
				// A failed record is traced and dropped, and the loop carries on from wherever the
				// decoder left the shared stream.
				SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.ERROR, "Sys log entry decoding failed for record: %d", new Object[] { i });
			}
			i++;
		}
		return sysLogItems;
	}
}
