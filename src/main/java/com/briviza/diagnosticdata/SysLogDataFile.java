/*
 * Splits a syslog data file into its sequences. readFromBytes takes the version from the first
 * line and finds each SYSLOG_SEQUENCE tag with findSysLogPositions. For each tag it reads an SW
 * version line, a 16-byte initialization vector, the sequence bytes and a 16-byte MD5 sum. The
 * checksum position comes from the next tag or, for the last sequence, from the file end. Each
 * call replaces syslogSequences and versionString.
 */
package com.briviza.diagnosticdata;

import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SysLogDataFile {

	private static final String SYSLOG_VERSION_STR = "Syslog version: ";
	private static final int CHECKSUMLENGTH = 16;
	protected static final byte[] SYSLOG_SEQUENCE_TAG = "SYSLOG_SEQUENCE".getBytes();
	public static final String TERMINAL_SW_VERSION_TAG = "SW: ";
	public static final String TRACE_IDENTIFIER = "SysLogDataFile";
	public static final int INITIALIZATION_VECTOR_LENGTH = 16;
	public static final int VERSION_STRING_START = SysLogDataFile.SYSLOG_SEQUENCE_TAG.length + 1;

	private List<SysLogSequence> syslogSequences;

	private String versionString;

	public List<SysLogSequence> getSyslogSequences() {
		return syslogSequences;
	}

	public String getVersionString() {
		return versionString;
	}

	/**
	 * Returns, for each tag occurrence, the index just after it. On a mismatch after j matched
	 * bytes the scan steps back to one past where the partial match began; for example, in
	 * SYSSYSLOG_SEQUENCE the partial SYS at 0 fails at 3, the scan resumes at 1, and the tag found
	 * at 3 is reported as position 18.
	 */
	protected List<Integer> findSysLogPositions(byte[] sysLogDataFile) {
		// Find the sequence tag positions in the file.
		ArrayList<Integer> positions = new ArrayList<Integer>();

		int j = 0;

		int increment = 1;
		for (int i = 0; i < sysLogDataFile.length; i += increment) {

			if (sysLogDataFile[i] == SysLogDataFile.SYSLOG_SEQUENCE_TAG[j]) {
				j++;
				increment = 1;
			} else {
				// return to the position where the failed tag match started and
				// forward one step
				increment = -j + 1;
				j = 0;
			}
			// If at the end of tag
			if (j >= SysLogDataFile.SYSLOG_SEQUENCE_TAG.length) {
				// +1 to point to the byte right after the tag
				positions.add(i + 1);
				j = 0;
			}
		}

		return positions;
	}

	public void readFromBytes(byte[] sysLogDataFile) throws IOException {

		try (ByteArrayInputStream bis = new ByteArrayInputStream(sysLogDataFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(bis));) {
			// Only the first line is read here; a null or unprefixed line sets a dash placeholder
			// as the version.
			String readLine = reader.readLine();
			parseVersion(readLine);
		}

		List<Integer> sysLogsequencePositions = findSysLogPositions(sysLogDataFile);
		SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.TRACE, "Syslog positions %s", new Object[] { sysLogsequencePositions });
		SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.TRACE, "Amount of syslog sequences found from datafile %d", new Object[] { sysLogsequencePositions.size() });

		// Positions of 16 byte MD5 sums in file. Each MD5 sum precedes the
		// next SYSLOG_SEQUENCE tag.
		List<Integer> md5valuePositions = new ArrayList<Integer>();
		Iterator<Integer> iterator = sysLogsequencePositions.iterator();
		// md5valuePositions[i] belongs to sequence i: the first tag is skipped because that
		// sequence's checksum sits before the second tag. For example, a second tag ending at 500
		// gives 500 - 16 - 15 = 469. With no tags both lists stay empty.
		if (iterator.hasNext()) {
			// Skip first
			iterator.next();
			while (iterator.hasNext()) {
				Integer next = iterator.next();
				// md5sum is stored in the 16 bytes preceding the sequence tag.

				md5valuePositions.add(next - CHECKSUMLENGTH - SYSLOG_SEQUENCE_TAG.length);
			}
			// MD5 sum of the last sequence is stored last CHECKSUMLENGTH:th
			// bytes of the file.
			md5valuePositions.add(sysLogDataFile.length - CHECKSUMLENGTH);
		}

		this.syslogSequences = new ArrayList<SysLogSequence>();

		for (int i = 0; i < sysLogsequencePositions.size(); i++) {

			Integer syslogStartPos = sysLogsequencePositions.get(i);

			Integer md5valuePosition = md5valuePositions.get(i);

			// Read syslog sequence start line: "SW: {swversion}\n".
			SysLogSequence sysLogSequence = new SysLogSequence();

			// Only 40 bytes after the tag end are read, clamped to the array end, so the SW
			// version line must fit within this window.
			int tmpReadBufLengt = 40;

			try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(sysLogDataFile, syslogStartPos, tmpReadBufLengt);
					BufferedReader br = new BufferedReader(new InputStreamReader(byteArrayInputStream))) {
				br.skip(5);// Skip the new line and "SW: "
				String terminalSWVersion = br.readLine();
				sysLogSequence.setTerminalSWVersion(terminalSWVersion);

				// Skipped prefix, version and its terminating new line
				int tmpStartPos = terminalSWVersion.length() + TERMINAL_SW_VERSION_TAG.length() + 2 + syslogStartPos;
				SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.TRACE, "Encrypted start pos: %d MD5 start: %d, length:%d",
						new Object[] { tmpStartPos, md5valuePosition, md5valuePosition - tmpStartPos - INITIALIZATION_VECTOR_LENGTH });
				sysLogSequence.setInitializationVector(Arrays.copyOfRange(sysLogDataFile, tmpStartPos, tmpStartPos + INITIALIZATION_VECTOR_LENGTH));
				// A sequence whose header and vector run past its checksum position is traced and
				// left out of the list.
				if (tmpStartPos + INITIALIZATION_VECTOR_LENGTH <= md5valuePosition) {
					// The sequence bytes start right after the vector and run up to the checksum.
					sysLogSequence.setSysLogSequence(Arrays.copyOfRange(sysLogDataFile, tmpStartPos + INITIALIZATION_VECTOR_LENGTH, md5valuePosition));
					sysLogSequence.setMd5CheckSum(Arrays.copyOfRange(sysLogDataFile, md5valuePosition, md5valuePosition + CHECKSUMLENGTH));
					this.syslogSequences.add(sysLogSequence);
				} else {
					SystemControl.getTrace().write(TRACE_IDENTIFIER, TraceLevel.WARNING,
							"Syslog sequence %d contained invalid amount of data, position:%d, sequence length including initialization vector:%d",
							new Object[] { i, tmpStartPos + INITIALIZATION_VECTOR_LENGTH, md5valuePosition - tmpStartPos });
				}
			}
		}

	}

	private void parseVersion(String readLine) {
		if (readLine != null && readLine.startsWith(SYSLOG_VERSION_STR)) {
			this.versionString = readLine.substring(SYSLOG_VERSION_STR.length());
		} else {
			this.versionString = "-------";
		}
	}

}
