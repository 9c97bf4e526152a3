/*
 * Stand-in for the platform's configuration framework (not available): a node tree read from and
 * saved to a JSON file; nodes are objects, values strings, lists arrays of strings. A node handed
 * out by getNode shares the tree, so its changes are saved with the root.
 */
package com.garvatix.systemcontrol.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileConfiguration implements Configuration {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private Map<String, Object> root;

	public FileConfiguration() {
		this(new LinkedHashMap<>());
	}

	private FileConfiguration(Map<String, Object> root) {
		this.root = root;
	}

	public void readFromFile(String fileName) throws ConfigurationException {
		try (InputStream in = Files.newInputStream(Paths.get(fileName))) {
			readFromStream(in);
		} catch (IOException e) {
			throw new ConfigurationException("Could not read configuration " + fileName, e);
		}
	}

	public void readFromStream(InputStream in) throws ConfigurationException {
		try {
			Map<String, Object> read = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
			if (read == null) {
				throw new ConfigurationException("Empty configuration");
			}
			root = read;
		} catch (JsonParseException e) {
			throw new ConfigurationException("Bad configuration: " + e.getMessage(), e);
		}
	}

	public void saveToFile(String fileName) throws ConfigurationException {
		try {
			Path path = Paths.get(fileName).toAbsolutePath();
			Files.createDirectories(path.getParent());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeToStream(out);
			Files.write(path, out.toByteArray());
		} catch (IOException e) {
			throw new ConfigurationException("Could not save configuration " + fileName, e);
		}
	}

	public void writeToStream(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		GSON.toJson(root, writer);
		writer.flush();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> node(String keyPath, boolean create) throws ConfigurationException {
		Map<String, Object> current = root;
		if (keyPath == null || keyPath.isEmpty()) {
			return current;
		}
		for (String part : keyPath.split("\\.")) {
			Object child = current.get(part);
			if (child == null && create) {
				child = new LinkedHashMap<String, Object>();
				current.put(part, child);
			}
			if (!(child instanceof Map)) {
				return null;
			}
			current = (Map<String, Object>) child;
		}
		return current;
	}

	private static String parent(String keyPath) {
		int dot = keyPath.lastIndexOf('.');
		return dot < 0 ? "" : keyPath.substring(0, dot);
	}

	private static String last(String keyPath) {
		return keyPath.substring(keyPath.lastIndexOf('.') + 1);
	}

	private Object value(String keyPath) throws ConfigurationException {
		Map<String, Object> parent = node(parent(keyPath), false);
		return parent == null ? null : parent.get(last(keyPath));
	}

	@Override
	public Configuration getNode(String keyPath) throws ConfigurationException {
		return new FileConfiguration(node(keyPath, true));
	}

	@Override
	public void removeNode(String keyPath) throws ConfigurationException {
		Map<String, Object> parent = node(parent(keyPath), false);
		if (parent != null) {
			parent.remove(last(keyPath));
		}
	}

	@Override
	public Set<String> getNodes(String keyPath) throws ConfigurationException {
		return children(keyPath, true);
	}

	@Override
	public Set<String> getKeys(String keyPath) throws ConfigurationException {
		return children(keyPath, false);
	}

	private Set<String> children(String keyPath, boolean nodes) throws ConfigurationException {
		Map<String, Object> node = node(keyPath, false);
		if (node == null) {
			throw new ConfigurationException("No configuration node " + keyPath);
		}
		Set<String> names = new LinkedHashSet<>();
		node.forEach((name, child) -> {
			if ((child instanceof Map) == nodes) {
				names.add(name);
			}
		});
		return names;
	}

	@Override
	public String getString(String keyPath, String defaultValue) throws ConfigurationException {
		Object value = value(keyPath);
		return value instanceof String ? (String) value : defaultValue;
	}

	@Override
	public int getInteger(String keyPath, int defaultValue) throws ConfigurationException {
		String value = getString(keyPath, null);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationException(keyPath + " is not a number: " + value);
		}
	}

	@Override
	public boolean getBoolean(String keyPath, boolean defaultValue) throws ConfigurationException {
		String value = getString(keyPath, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(Class<T> type, String keyPath, List<T> defaultValue) throws ConfigurationException {
		Object value = value(keyPath);
		if (!(value instanceof List)) {
			return defaultValue;
		}
		List<T> list = new ArrayList<>();
		for (Object item : (List<Object>) value) {
			list.add(type.cast(item));
		}
		return list;
	}

	@Override
	public void setProperty(String keyPath, Object value) throws ConfigurationException {
		Object stored;
		if (value instanceof List) {
			List<String> items = new ArrayList<>();
			((List<?>) value).forEach(item -> items.add(String.valueOf(item)));
			stored = items;
		} else {
			stored = String.valueOf(value);
		}
		node(parent(keyPath), true).put(last(keyPath), stored);
	}
}
