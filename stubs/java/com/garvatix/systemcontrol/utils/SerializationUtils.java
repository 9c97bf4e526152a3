/*
 * Stand-in for the platform's utilities (not available): Java serialization, optionally
 * GZIP-compressed. No data deserializes to null; data that is not a serialized object throws
 * IllegalArgumentException.
 */
package com.garvatix.systemcontrol.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SerializationUtils {

	private SerializationUtils() {
	}

	public static byte[] serializeObject(Object object) {
		return serialize(object, false);
	}

	public static byte[] serializeAndCompressObject(Object object) {
		return serialize(object, true);
	}

	public static Object deserializeObject(byte[] data) {
		return deserialize(data, false);
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserializeAndDecompressObject(byte[] data) {
		return (T) deserialize(data, true);
	}

	private static byte[] serialize(Object object, boolean compress) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (OutputStream target = compress ? new GZIPOutputStream(bytes) : bytes;
				ObjectOutputStream out = new ObjectOutputStream(target)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	private static Object deserialize(byte[] data, boolean compressed) {
		if (data == null) {
			return null;
		}
		try (InputStream source = compressed ? new GZIPInputStream(new ByteArrayInputStream(data))
				: new ByteArrayInputStream(data); ObjectInputStream in = new ObjectInputStream(source)) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Not a serialized object: " + e.getMessage(), e);
		}
	}
}
