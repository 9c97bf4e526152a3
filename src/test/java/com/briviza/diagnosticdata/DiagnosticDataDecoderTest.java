package com.briviza.diagnosticdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briviza.sysloggenerated.Facility;
import com.briviza.sysloggenerated.Item;
import com.briviza.sysloggenerated.ListOfPayloadItems;
import com.briviza.sysloggenerated.PayloadItem;
import com.briviza.sysloggenerated.Severity;
import com.briviza.sysloggenerated.SyslogEntry;
import com.briviza.sysloggenerated.Tag;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bn.coders.per.PERUnalignedEncoder;
import org.junit.jupiter.api.Test;

class DiagnosticDataDecoderTest {

    private static final long HASH_OF_KNOWN_FORMAT = 0xFFFFFFF0L;

    /**
     * Two records back to back, one naming its format by hash and one carrying it inline, are
     * decoded and formatted with the time counted from the sync point.
     */
    @Test
    void decodesAndFormatsPerRecords() throws Exception {
        byte[] data = encode(
                entry(150, Facility.EnumType.network, Severity.EnumType.warning, hashTag(HASH_OF_KNOWN_FORMAT), 7L, "COM3"),
                entry(250, Facility.EnumType.user, Severity.EnumType.info, formatTag("%s done"), "task"));

        List<SyslogEntry> entries = DiagnosticDataDecoder.decodeLogEntries(data, 0, data.length);

        assertEquals(2, entries.size());
        List<String> lines = format(entries);
        assertEquals("[2020-01-02T03:04:06.500]\twarning \tnetwork \tlink 7 up on COM3", lines.get(0));
        assertEquals("[2020-01-02T03:04:07.500]\tinfo    \tuser    \ttask done", lines.get(1));
    }

    /**
     * A hash with no format string, or a format that does not fit its arguments, falls back to
     * the raw dump keyed by the unsigned hash.
     */
    @Test
    void unformattableEntriesAreDumpedRaw() throws Exception {
        byte[] data = encode(
                entry(0, Facility.EnumType.system, Severity.EnumType.error, hashTag(-2L), 5L),
                entry(0, Facility.EnumType.system, Severity.EnumType.error, formatTag("%d"), "x"));

        List<String> lines = format(DiagnosticDataDecoder.decodeLogEntries(data, 0, data.length));

        assertEquals("[2020-01-02T03:04:05.000]\terror   \tsystem  \tUNFORMATTED:4294967294[5]", lines.get(0));
        assertEquals("[2020-01-02T03:04:05.000]\terror   \tsystem  \tUNFORMATTED:%d[x]", lines.get(1));
    }

    private static List<String> format(List<SyslogEntry> entries) {
        Map<Long, String> formats = new HashMap<Long, String>();
        formats.put(HASH_OF_KNOWN_FORMAT, "link %d up on %s");
        FormatStringProvider formatStrings = new HashTableFormatStringProvider(formats);
        CalendarProvider clock = new SyslogTimeHandler(0, 2020, 1, 2, 3, 4, 5);
        return entries.stream().map(e -> DiagnosticDataUtils.formatLogEntry(e, clock, formatStrings, false)).toList();
    }

    private static byte[] encode(SyslogEntry... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PERUnalignedEncoder encoder = new PERUnalignedEncoder();
        for (SyslogEntry entry : entries) {
            encoder.encode(entry, out);
        }
        return out.toByteArray();
    }

    private static Tag hashTag(long hash) {
        Tag tag = new Tag();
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
            if (value instanceof Long) {
                item.selectInteger_type((Long) value);
            } else {
                item.selectString_type((String) value);
            }
            PayloadItem payloadItem = new PayloadItem();
            payloadItem.setItem(item);
            items.add(payloadItem);
        }
        entry.setListOfPayloadItems(items);
        return entry;
    }
}
