/*
 * Stand-in for the platform's configuration framework (not available): key-path values read from
 * and saved to a plain text file such as homeclient-config.cfg. The format, in UTF-8, is one entry
 * a line, the key path before the first '=' and the value after it, both trimmed:
 *
 *   # comment
 *   SystemSettings.Server.ip=127.0.0.1
 *   SystemSettings.Language.availableSystemLanguages=en,de
 *
 * Blank lines and lines starting with '#' are skipped; any other line without a key and '=' makes
 * the file bad. A list is its items joined with ','. A node ("SystemSettings.Server") is every key
 * path that starts with its path and a dot; getNode hands out a view on the same entries, so what a
 * node sets is saved with the file it came from. Entries keep the order of the file, and new ones
 * are added at the end. The secure configuration goes through writeToStream/readFromStream in the
 * same format.
 */
package com.garvatix.systemcontrol.configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileConfiguration implements Configuration {

	private final Map<String, String> entries;
	/** "" for the whole configuration, "A.B." for the node A.B. */
	private final String prefix;

	public FileConfiguration() {
		this(new LinkedHashMap<>(), "");
	}

	private FileConfiguration(Map<String, String> entries, String prefix) {
		this.entries = entries;
		this.prefix = prefix;
	}

	public void readFromFile(String fileName) throws ConfigurationException {
		try (InputStream in = Files.newInputStream(Paths.get(fileName))) {
			readFromStream(in);
		} catch (IOException e) {
			throw new ConfigurationException("Could not read configuration " + fileName, e);
		}
	}

	/** Replaces all entries with the ones read. */
	public void readFromStream(InputStream in) throws ConfigurationException {
		Map<String, String> read = new LinkedHashMap<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			int lineNumber = 0;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lineNumber++;
				String text = line.trim();
				if (text.isEmpty() || text.startsWith("#")) {
					continue;
				}
				int separator = text.indexOf('=');
				if (separator <= 0) {
					throw new ConfigurationException("Bad configuration line " + lineNumber + ": " + line);
				}
				read.put(text.substring(0, separator).trim(), text.substring(separator + 1).trim());
			}
		} catch (IOException e) {
			throw new ConfigurationException("Could not read configuration", e);
		}
		entries.clear();
		entries.putAll(read);
	}

	public void saveToFile(String fileName) throws ConfigurationException {
		try (OutputStream out = Files.newOutputStream(Paths.get(fileName))) {
			writeToStream(out);
		} catch (IOException e) {
			throw new ConfigurationException("Could not save configuration " + fileName, e);
		}
	}

	public void writeToStream(OutputStream out) throws IOException {
		StringBuilder text = new StringBuilder();
		entries.forEach((keyPath, value) -> text.append(keyPath).append('=').append(value).append('\n'));
		out.write(text.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private String path(String keyPath) {
		return prefix + keyPath;
	}

	@Override
	public Configuration getNode(String keyPath) throws ConfigurationException {
		return new FileConfiguration(entries, path(keyPath) + ".");
	}

	@Override
	public void removeNode(String keyPath) throws ConfigurationException {
		String node = path(keyPath) + ".";
		entries.keySet().removeIf(entry -> entry.startsWith(node));
	}

	@Override
	public Set<String> getNodes(String keyPath) throws ConfigurationException {
		return children(keyPath, true);
	}

	@Override
	public Set<String> getKeys(String keyPath) throws ConfigurationException {
		return children(keyPath, false);
	}

	/** Names directly below the node: of sub-nodes, or of keys holding a value. */
	private Set<String> children(String keyPath, boolean nodes) throws ConfigurationException {
		String node = path(keyPath) + ".";
		Set<String> names = new LinkedHashSet<>();
		boolean found = false;
		for (String entry : entries.keySet()) {
			if (entry.startsWith(node)) {
				found = true;
				String rest = entry.substring(node.length());
				int dot = rest.indexOf('.');
				if (nodes && dot > 0) {
					names.add(rest.substring(0, dot));
				} else if (!nodes && dot < 0) {
					names.add(rest);
				}
			}
		}
		if (!found) {
			throw new ConfigurationException("No configuration node " + path(keyPath));
		}
		return names;
	}

	@Override
	public String getString(String keyPath, String defaultValue) throws ConfigurationException {
		String value = entries.get(path(keyPath));
		return value == null ? defaultValue : value;
	}

	@Override
	public int getInteger(String keyPath, int defaultValue) throws ConfigurationException {
		String value = entries.get(path(keyPath));
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationException(path(keyPath) + " is not a number: " + value, e);
		}
	}

	@Override
	public boolean getBoolean(String keyPath, boolean defaultValue) throws ConfigurationException {
		String value = entries.get(path(keyPath));
		if (value == null) {
			return defaultValue;
		}
		if (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")) {
			return Boolean.parseBoolean(value.trim());
		}
		throw new ConfigurationException(path(keyPath) + " is not true or false: " + value);
	}

	@Override
	public <T> List<T> getList(Class<T> type, String keyPath, List<T> defaultValue) throws ConfigurationException {
		String value = entries.get(path(keyPath));
		if (value == null) {
			return defaultValue;
		}
		List<T> list = new ArrayList<>();
		if (!value.isEmpty()) {
			for (String item : value.split(",")) {
				list.add(type.cast(item.trim()));
			}
		}
		return list;
	}

	@Override
	public void setProperty(String keyPath, Object value) throws ConfigurationException {
		String stored;
		if (value instanceof List) {
			List<String> items = new ArrayList<>();
			((List<?>) value).forEach(item -> items.add(String.valueOf(item)));
			stored = String.join(",", items);
		} else {
			stored = String.valueOf(value);
		}
		entries.put(path(keyPath), stored);
	}
}
