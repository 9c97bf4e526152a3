/*
 * Turns decoded syslog entries into text. formatLogEntry pulls the payload items out as Java
 * objects, gets the entry time from a CalendarProvider and a format string for its tag from a
 * FormatStringProvider, then fills the format with the items and prefixes timestamp, severity and
 * facility. When there is no format string, or it does not fit the arguments, a raw dump of tag
 * and items is used instead. prettyprint writes an entry in a value-notation layout for
 * inspection.
 */
package com.briviza.diagnosticdata;

import com.briviza.sysloggenerated.Item;
import com.briviza.sysloggenerated.ListOfPayloadItems;
import com.briviza.sysloggenerated.PayloadItem;
import com.briviza.sysloggenerated.Severity;
import com.briviza.sysloggenerated.SyslogEntry;
import com.briviza.sysloggenerated.Tag;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.time.FastDateFormat;

public class DiagnosticDataUtils {

	public static final String TRACE_IDENTIFIER = "DiagnosticDataUtils";

	/**
	 * Wraps out in a PrintWriter that is flushed but never closed, so the caller keeps ownership
	 * of the stream; recordNumber only names the record in the output.
	 */
	protected static void prettyprint(int recordNumber, SyslogEntry syslogEntry, OutputStream out) throws IOException {

		PrintWriter writer = new PrintWriter(out);
		writer.write("rec" + recordNumber + "value SyslogEntry ::= {\n");
		writer.write("  timer " + syslogEntry.getTimer().intValue() + ",\n");
		writer.write("  facility " + syslogEntry.getFacility().getValue() + ",\n");
		writer.write("  severity " + syslogEntry.getSeverity().getValue() + ",\n");
		writer.write("  tag hash : " + syslogEntry.getTag().getHash() + "\n");

		if (syslogEntry.getListOfPayloadItems() != null) {
			writer.write(",\n");
			Collection<PayloadItem> value = syslogEntry.getListOfPayloadItems().getValue();
			if (value != null) {
				writer.write("  listOfPayloadItems {\n");
				Iterator<PayloadItem> iterator = value.iterator();
				while (iterator.hasNext()) {
					PayloadItem payloadItem = iterator.next();
					writer.write("    {\n");
					writer.write("      " + toString(payloadItem) + "\n");
					if (iterator.hasNext()) {
						writer.write("    },\n");
					} else {
						writer.write("    }\n");
					}
				}
				writer.write("  }");
			}
		} else {
			writer.write("\n");
		}
		writer.write("}\n");
		writer.flush();

	}

	/**
	 * Renders only integer, string and UCS-2 items; any other choice, binary included, prints as
	 * N/A.
	 */
	private static String toString(PayloadItem payloadItem) {
		Item item = payloadItem.getItem();
		if (item.isInteger_typeSelected()) {
			return "item integer-type : " + item.getInteger_type().toString();
		}
		if (item.isString_typeSelected()) {
			return "item string-type : \"" + item.getString_type() + "\"";
		}
		if (item.isUcs2string_typeSelected()) {
			return "item uce2-type : \"" + item.getUcs2string_type() + "\"";
		}

		return "N/A";
	}

	/**
	 * Returns the selected item value, with binary content given as a Base64 string rather than
	 * raw bytes; an unrecognized choice gives null.
	 */
	public static Object getValueAsObject(Item item) {
		if (item.isString_typeSelected()) {
			return item.getString_type();
		}
		if (item.isInteger_typeSelected()) {
			return item.getInteger_type();
		}
		if (item.isUcs2string_typeSelected()) {
			return item.getUcs2string_type();
		}
		if (item.isBinary_typeSelected()) {
			byte[] base64bytes = Base64.encodeBase64(item.getBinary_type());
			return new String(base64bytes);
		}
		return null;
	}

	/**
	 * Returns null for a null list and an empty array for a list without a value; items whose
	 * value is null are dropped, so array positions can shift relative to the payload.
	 */
	public static Object[] getAsJavaObjects(ListOfPayloadItems listOfPayLoadItems) {
		if (listOfPayLoadItems == null) {
			return null;
		}
		List<Object> objects = new ArrayList<Object>();
		Collection<PayloadItem> value = listOfPayLoadItems.getValue();
		if (value != null) {
			for (PayloadItem payloadItem : value) {
				Object valueAsObject = getValueAsObject(payloadItem.getItem());
				if (valueAsObject != null) {
					objects.add(valueAsObject);
				}
			}
		}
		return objects.toArray();
	}

	private static final FastDateFormat DF = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS");
	/**
	 * The date pattern always yields 23 characters (10 for the date, T, 8 for the time, a dot, 3
	 * for millis), which fills the %-23s field; severity and facility are left-aligned in 8-wide
	 * columns, and the four parts are tab-separated.
	 */
	private static final String LOGFORMAT = "[%-23s]\t%-8s\t%-8s\t%s";

	/**
	 * Returns null only for a null entry; severity and facility fall back to UNKNOWN and
	 * NOFACILITY when absent.
	 */
	public static String formatLogEntry(SyslogEntry syslogEntry, CalendarProvider calendarProvider, FormatStringProvider formatStringProvider,
			boolean calculateTimeBeforeTimeSync) {

		if (syslogEntry == null) {
			return null;
		}

		Object[] args = DiagnosticDataUtils.getAsJavaObjects(syslogEntry.getListOfPayloadItems());
		Calendar correspondingTime = calendarProvider.getCorrespondingTime(syslogEntry.getTimer(), calculateTimeBeforeTimeSync);

		String formatString = formatStringProvider.getFormatString(syslogEntry.getTag());

		Severity severity = syslogEntry.getSeverity();
		String severityString = "UNKNOWN";
		if (severity != null && severity.getValue() != null) {
			severityString = severity.getValue().toString();
		}
		String facilityString = "NOFACILITY";
		if (syslogEntry.getFacility() != null && syslogEntry.getFacility().getValue() != null) {
			facilityString = syslogEntry.getFacility().getValue().toString();
		}

		String formattedEntry;
		Tag tag = syslogEntry.getTag();

		// A format whose specifiers do not match the arguments, for example %d given a string,
		// throws IllegalFormatException; that case is traced and falls back to the same debug
		// rendering as a missing format string.
		if (formatString != null) {
			try {
				formattedEntry = String.format(formatString, args);
			} catch (IllegalFormatException e) {
				SystemControl.getTrace().write(DiagnosticDataUtils.TRACE_IDENTIFIER, TraceLevel.ERROR,
						"Illegal format exception when parsing syslog Message: %s, formatString:%s, args:%s", new Object[] { e.getMessage(), formatString, Arrays.toString(args) });
				formattedEntry = getDebugFormattedEntry(args, tag);
			}

		} else {
			formattedEntry = getDebugFormattedEntry(args, tag);
		}
		return String.format(LOGFORMAT, DF.format(correspondingTime), severityString, facilityString, formattedEntry);
	}

	/**
	 * Builds UNFORMATTED: followed by the tag and the argument list; for example, hash -1 with
	 * args [5, x] gives UNFORMATTED:4294967295[5, x].
	 */
	private static String getDebugFormattedEntry(Object[] args, Tag tag) {
		String debugTag = "UNSET_TAG";
		if (tag != null) {
			if (tag.isHashSelected()) {
				if (tag.getHash() != null) {
					// Masking reads the 32-bit hash as unsigned, the same key form
					// HashTableFormatStringProvider looks up.
					debugTag = (tag.getHash().intValue() & 0xFFFFFFFFL) + "";
				} else {
					debugTag = tag.getHash() + "";
				}
			} else if (tag.isFormat_stringSelected()) {
				debugTag = tag.getFormat_string();
			}
		}
		return "UNFORMATTED:" + debugTag + Arrays.toString(args);
	}

}
