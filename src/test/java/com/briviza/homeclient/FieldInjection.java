package com.briviza.homeclient;

import java.lang.reflect.Field;

/** Sets an @Inject field of a service built by hand in a test, as the injector would. */
public final class FieldInjection {

	private FieldInjection() {
	}

	public static void inject(Object target, String fieldName, Object value) throws ReflectiveOperationException {
		Field field = target.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(target, value);
	}
}
