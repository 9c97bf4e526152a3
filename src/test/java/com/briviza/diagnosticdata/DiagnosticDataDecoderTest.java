/*
 * Round-trips syslog records through the generated ASN.1 classes: the tests build entries, encode
 * them back to back with unaligned PER, decode them with DiagnosticDataDecoder.decodeLogEntries
 * and render each with DiagnosticDataUtils.formatLogEntry. The format helper supplies a one-entry
 * hash table and a SyslogTimeHandler whose sync point is 03:04:05 at timer 0, so the expected
 * lines pin the bracketed time, the severity and facility columns padded to eight characters, and
 * the message. Separate tests check the tick arithmetic of the time handler and how SysLogDataFile
 * splits a data file into its sequences.
 */
package com.briviza.diagnosticdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briviza.sysloggenerated.Facility;
import com.briviza.sysloggenerated.Item;
import com.briviza.sysloggenerated.ListOfPayloadItems;
import com.briviza.sysloggenerated.PayloadItem;
import com.briviza.sysloggenerated.Severity;
import com.briviza.sysloggenerated.SyslogEntry;
import com.briviza.sysloggenerated.Tag;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bn.coders.CoderUtils;
import org.bn.coders.ElementInfo;
import org.bn.coders.UniversalTag;
import org.bn.coders.per.PERUnalignedEncoder;
import org.bn.utils.BitArrayOutputStream;
import org.junit.jupiter.api.Test;

class DiagnosticDataDecoderTest {

    /**
     * The one hash that format() puts in its table, mapped to "link %d up on %s"; any other hash,
     * such as the -2 used below, has no format string.
     */
    private static final long HASH_OF_KNOWN_FORMAT = 0xFFFFFFF0L;

    /**
     * Records back to back, one naming its format by hash, one carrying it inline and one with a
     * BMPString item, are decoded and formatted with the time counted from the sync point.
     */
    @Test
    void decodesAndFormatsPerRecords() throws Exception {
        // A BMPString item with non-ASCII characters; it only survives the round trip because
        // encode writes BMPStrings as UTF-16 characters.
        Item ucs2 = new Item();
        ucs2.selectUcs2string_type("Grüße €");
        // Timers 150, 250 and 350 are 1.5, 2.5 and 3.5 seconds after the sync point at ten
        // milliseconds per tick, giving the expected 03:04:06.500, 07.500 and 08.500.
        byte[] data = encode(
                entry(150, Facility.EnumType.network, Severity.EnumType.warning, hashTag(HASH_OF_KNOWN_FORMAT), 7L, "COM3"),
                entry(250, Facility.EnumType.user, Severity.EnumType.info, formatTag("%s done"), "task"),
                entry(350, Facility.EnumType.user, Severity.EnumType.info, formatTag("%s"), ucs2));

        // All three records sit in one buffer with no separators, so the decoder has to find each
        // record's end from the PER data alone.
        List<SyslogEntry> entries = DiagnosticDataDecoder.decodeLogEntries(data, 0, data.length);

        assertEquals(3, entries.size());
        List<String> lines = format(entries);
        // The hash is resolved through the table, and 7 and "COM3" fill %d and %s; "warning" and
        // "network" are padded to eight characters by trailing spaces.
        assertEquals("[2020-01-02T03:04:06.500]\twarning \tnetwork \tlink 7 up on COM3", lines.get(0));
        assertEquals("[2020-01-02T03:04:07.500]\tinfo    \tuser    \ttask done", lines.get(1));
        assertEquals("[2020-01-02T03:04:08.500]\tinfo    \tuser    \tGrüße €", lines.get(2));
    }

    /**
     * Small timer steps add up across a second, and a time before the sync point counts back from
     * the sync point, not from the last time asked for.
     */
    @Test
    void entryTimesCountFromTheSyncPoint() {
        // Timer value 0 is tied to 03:04:05 on the clock.
        CalendarProvider clock = new SyslogTimeHandler(0, 2020, 1, 2, 3, 4, 5);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");

        // 50 ticks give 500 ms, so one tick is ten milliseconds.
        assertEquals("03:04:05.500", df.format(clock.getCorrespondingTime(50, false).getTime()));
        // 149 ticks give 1490 ms past the sync point.
        assertEquals("03:04:06.490", df.format(clock.getCorrespondingTime(149, false).getTime()));
        // With the flag set, 65436 lands one second before the sync point, the same as 100 ticks
        // short of 65536, and the earlier call for 149 does not move it.
        assertEquals("03:04:04.000", df.format(clock.getCorrespondingTime(65436, true).getTime()));
    }

    /** Each sequence of a data file gets its own vector, bytes and MD5 sum. */
    @Test
    void splitsADataFileIntoItsSequences() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Header line; the text after the colon becomes the version string.
        file.write("Syslog version: 2\n".getBytes());
        for (int i = 1; i <= 2; i++) {
            // Each sequence starts with its marker line and a software version line, followed by a
            // 16-byte vector, 5 bytes of sequence data and a 16-byte MD5 sum.
            file.write(("SYSLOG_SEQUENCE\nSW: 4." + i + "\n").getBytes());
            file.write(filled(16, 10 * i));
            file.write(filled(5, 10 * i + 1));
            file.write(filled(16, 10 * i + 2));
        }
        SysLogDataFile dataFile = new SysLogDataFile();

        dataFile.readFromBytes(file.toByteArray());

        assertEquals("2", dataFile.getVersionString());
        assertEquals(2, dataFile.getSyslogSequences().size());
        for (int i = 1; i <= 2; i++) {
            SysLogSequence sequence = dataFile.getSyslogSequences().get(i - 1);
            assertEquals("4." + i, sequence.getTerminalSWVersion());
            // The fill values 10·i, 10·i+1 and 10·i+2 are all different (20, 21 and 22 for the
            // second sequence), so a field read from the wrong offset or the wrong sequence fails.
            assertArrayEquals(filled(16, 10 * i), sequence.getInitializationVector());
            assertArrayEquals(filled(5, 10 * i + 1), sequence.getSysLogSequence());
            assertArrayEquals(filled(16, 10 * i + 2), sequence.getMd5CheckSum());
        }
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /**
     * A hash with no format string, or a format that does not fit its arguments, falls back to
     * the raw dump keyed by the unsigned hash.
     */
    @Test
    void unformattableEntriesAreDumpedRaw() throws Exception {
        // Timer 0 formats as exactly 03:04:05.000; the first record's hash is missing from the
        // table, and the second passes a string to %d.
        byte[] data = encode(
                entry(0, Facility.EnumType.system, Severity.EnumType.error, hashTag(-2L), 5L),
                entry(0, Facility.EnumType.system, Severity.EnumType.error, formatTag("%d"), "x"));

        List<String> lines = format(DiagnosticDataDecoder.decodeLogEntries(data, 0, data.length));

        // The hash -2 is shown as an unsigned 32-bit number, 2^32 − 2 = 4294967294, followed by
        // the payload in brackets.
        assertEquals("[2020-01-02T03:04:05.000]\terror   \tsystem  \tUNFORMATTED:4294967294[5]", lines.get(0));
        // For a format that rejects its arguments, the inline format string itself is dumped
        // together with the raw argument.
        assertEquals("[2020-01-02T03:04:05.000]\terror   \tsystem  \tUNFORMATTED:%d[x]", lines.get(1));
    }

    private static List<String> format(List<SyslogEntry> entries) {
        // A new table and clock on each call, so no state is carried from one test into another;
        // the sync point matches the one in entryTimesCountFromTheSyncPoint.
        Map<Long, String> formats = new HashMap<Long, String>();
        formats.put(HASH_OF_KNOWN_FORMAT, "link %d up on %s");
        FormatStringProvider formatStrings = new HashTableFormatStringProvider(formats);
        CalendarProvider clock = new SyslogTimeHandler(0, 2020, 1, 2, 3, 4, 5);
        return entries.stream().map(e -> DiagnosticDataUtils.formatLogEntry(e, clock, formatStrings, false)).toList();
    }

    private static byte[] encode(SyslogEntry... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes BMPStrings in their standard PER form: the length in characters, then big-endian characters.
        PERUnalignedEncoder encoder = new PERUnalignedEncoder() {
            @Override
            public int encodeString(Object object, OutputStream stream, ElementInfo elementInfo) throws Exception {
                // Every string type other than BMPString keeps the encoder's own handling.
                if (CoderUtils.getStringTagForElement(elementInfo) != UniversalTag.BMPString) {
                    return super.encodeString(object, stream, elementInfo);
                }
                // For "Grüße €" this is 14 bytes, so the length determinant written next is 7
                // characters.
                byte[] value = object.toString().getBytes(StandardCharsets.UTF_16BE);
                int size = encodeLengthDeterminant(value.length / 2, (BitArrayOutputStream) stream);
                stream.write(value);
                // The returned size adds the determinant's size to the bytes of the characters.
                return size + value.length;
            }
        };
        // Each entry goes straight after the previous one into the same buffer.
        for (SyslogEntry entry : entries) {
            encoder.encode(entry, out);
        }
        return out.toByteArray();
    }

    private static Tag hashTag(long hash) {
        Tag tag = new Tag();
        // Selecting one alternative clears the other, so the tag carries only the hash.
        tag.selectHash(hash);
        return tag;
    }

    private static Tag formatTag(String format) {
        Tag tag = new Tag();
        tag.selectFormat_string(format);
        return tag;
    }

    private static SyslogEntry entry(int timer, Facility.EnumType facilityValue, Severity.EnumType severityValue, Tag tag,
            Object... payload) {
        SyslogEntry entry = new SyslogEntry();
        entry.setTimer(timer);
        Facility facility = new Facility();
        facility.setValue(facilityValue);
        entry.setFacility(facility);
        Severity severity = new Severity();
        severity.setValue(severityValue);
        entry.setSeverity(severity);
        entry.setTag(tag);
        ListOfPayloadItems items = new ListOfPayloadItems();
        items.initValue();
        for (Object value : payload) {
            Item item = new Item();
            // A ready Item, used for the BMPString case, replaces the new one; a Long becomes an
            // integer item, and anything else is cast to String, which throws for any other type.
            if (value instanceof Item) {
                item = (Item) value;
            } else if (value instanceof Long) {
                item.selectInteger_type((Long) value);
            } else {
                item.selectString_type((String) value);
            }
            PayloadItem payloadItem = new PayloadItem();
            payloadItem.setItem(item);
            items.add(payloadItem);
        }
        // Items are added in argument order, which is the order in which the format string
        // consumes them.
        entry.setListOfPayloadItems(items);
        return entry;
    }
}
