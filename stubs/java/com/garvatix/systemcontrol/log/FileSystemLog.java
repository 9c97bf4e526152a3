/*
 * Stand-in for the platform's system log (not available): appends numbered log events to
 * LogFileName, kept open until close, and keeps at most MaxFiles files of MaxFileSize FileSizeUnit
 * (KB, MB, GB, else bytes) each; MaxFileSize -1 means no limit.
 */
package com.garvatix.systemcontrol.log;

import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.configuration.InvalidConfigurationException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Arrays;

public class FileSystemLog {

	private final Path logFile;
	private final long maxFileSize;
	private final int maxFiles;
	private OutputStream out;

	public FileSystemLog(Configuration configuration) throws InvalidConfigurationException {
		try {
			logFile = Paths.get(configuration.getString("LogFileName", "homeclient.log"));
			String unit = configuration.getString("FileSizeUnit", "MB").toUpperCase();
			long factor = unit.equals("GB") ? 1L << 30 : unit.equals("KB") ? 1L << 10 : unit.equals("MB") ? 1L << 20 : 1;
			long size = Long.parseLong(configuration.getString("MaxFileSize", "-1").trim());
			maxFileSize = size < 0 ? Long.MAX_VALUE : size * factor;
			maxFiles = Math.max(1, configuration.getInteger("MaxFiles", 1));
			Files.createDirectories(logFile.toAbsolutePath().getParent());
		} catch (ConfigurationException | IOException | NumberFormatException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	public synchronized void log(int eventNumber, Object... arguments) {
		String line = String.format("%s %d %s%n", LocalDateTime.now(), eventNumber, Arrays.toString(arguments));
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		try {
			long size = Files.exists(logFile) ? Files.size(logFile) : 0;
			if (size > 0 && size + bytes.length > maxFileSize) {
				rotate();
			}
			if (out == null) {
				out = Files.newOutputStream(logFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			out.write(bytes);
		} catch (IOException e) {
			System.err.println("Could not write log " + logFile + ": " + e.getMessage());
		}
	}

	/** homeclient.log becomes homeclient.log.1, .1 becomes .2 and so on; the oldest beyond MaxFiles is dropped. */
	private void rotate() throws IOException {
		close();
		if (maxFiles == 1) {
			Files.delete(logFile);
			return;
		}
		Files.deleteIfExists(Paths.get(logFile + "." + (maxFiles - 1)));
		for (int i = maxFiles - 2; i >= 1; i--) {
			Path older = Paths.get(logFile + "." + i);
			if (Files.exists(older)) {
				Files.move(older, Paths.get(logFile + "." + (i + 1)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Files.move(logFile, Paths.get(logFile + ".1"), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Closes the open file; a later event opens it again. */
	public synchronized void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				System.err.println("Could not close log " + logFile + ": " + e.getMessage());
			}
			out = null;
		}
	}
}
