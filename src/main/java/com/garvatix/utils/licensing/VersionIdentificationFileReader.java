/*
 * Reads and writes a one-line record of the form variant|version|digest, where the digest is the
 * SHA-256 hex of "variant|version" followed by the salt. read fills variant and version from the
 * file and throws IOException when the line is missing, has fewer than three fields, or carries a
 * wrong digest. The same salt must be set before both write and read, or the digests won't match.
 */
package com.garvatix.utils.licensing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

public class VersionIdentificationFileReader {

	private File file;
	private String version;
	private String variant;
	private String salt;

	public VersionIdentificationFileReader(File file)
			throws FileNotFoundException {
		this.file = file;
		this.salt = "";
	}

	/**
	 * Only the first line is read; any lines after it are ignored.
	 */
	public void read() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line = reader.readLine();
			if (!parse(line)) {
				throw new IOException("File seems to be tampered with");
			}
		} finally {
			reader.close();
		}
	}

	public void write(File writeFile) throws IOException {
		FileWriter writer = new FileWriter(writeFile);
		try {
			String hashContent = getHashContent();
			// the salt only enters the hash, never the written content
			writer.write(hashContent + "|" + hash(hashContent + salt));
			writer.flush();
		} finally {
			writer.close();
		}
	}

	private String getHashContent() {
		return variant + "|" + version;
	}

	private boolean parse(String line) throws IOException {
		if (line == null) {
			return false;
		}
		// split drops trailing empty strings, so "a|b|" yields two parts and fails; fields past
		// the third are ignored.
		String[] split = line.split("\\|");
		if (split.length < 3) {
			return false;
		}
		// Variant and version are stored before the digest check, so they stay changed even when
		// parse returns false.
		setVariant(split[0]);
		setVersion(split[1]);
		return checkHash(split[2]);
	}

	private boolean checkHash(String string) throws IOException {
		return string.equals(hash(getHashContent() + salt));
	}

	private String hash(String string) {
		return DigestUtils.sha256Hex(string.getBytes());
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	/**
	 * Arguments are variant, version and output path; the record is written with the default salt.
	 */
	public static void main(String args[]) throws IOException {
		VersionIdentificationFileReader ref = new VersionIdentificationFileReader(
				null);
		ref.setVariant(args[0]);
		ref.setVersion(args[1]);
		ref.write(new File(args[2]));
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}
}
