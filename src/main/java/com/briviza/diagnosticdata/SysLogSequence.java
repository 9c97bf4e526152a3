/*
 * Holds one parsed syslog sequence: terminal SW version, initialization vector, sequence bytes and
 * MD5 sum. The setters store the given arrays by reference.
 */
package com.briviza.diagnosticdata;

import org.apache.commons.codec.binary.Hex;

public class SysLogSequence {

	private String terminalSWVersion;
	private byte[] initializationVector;
	private byte[] sysLogSequence;
	private byte[] md5CheckSum;

	public String getTerminalSWVersion() {
		return terminalSWVersion;
	}

	public void setTerminalSWVersion(String terminalSWVersion) {
		this.terminalSWVersion = terminalSWVersion;
	}

	public byte[] getSysLogSequence() {
		return sysLogSequence;
	}

	public void setSysLogSequence(byte[] sysLogSequence) {
		this.sysLogSequence = sysLogSequence;
	}

	public byte[] getMd5CheckSum() {
		return md5CheckSum;
	}

	public void setMd5CheckSum(byte[] md5CheckSum) {
		this.md5CheckSum = md5CheckSum;
	}

	/**
	 * Needs all three arrays set, otherwise it throws NullPointerException; readFromBytes adds
	 * only sequences where all three are set. The 16-byte checksum prints as 32 hex characters.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("[" + SysLogDataFile.TERMINAL_SW_VERSION_TAG + terminalSWVersion + ", ");
		sb.append("initializationVectorLength:" + initializationVector.length + ", ");
		sb.append("sequence length:" + sysLogSequence.length + ", ");
		sb.append("md5sum:");
		sb.append(Hex.encodeHex(md5CheckSum));
		sb.append("]");
		return sb.toString();

	}

	public byte[] getInitializationVector() {
		return initializationVector;
	}

	public void setInitializationVector(byte[] initializationVector) {
		this.initializationVector = initializationVector;
	}

}
