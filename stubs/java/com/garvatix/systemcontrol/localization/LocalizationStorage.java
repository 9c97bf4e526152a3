/* Stand-in for the platform's localization interface (not available); FileBasedLocalization implements it. */
package com.garvatix.systemcontrol.localization;

import com.garvatix.systemcontrol.framework.SystemResourceStatus;

import java.util.Calendar;
import java.util.Locale;

public interface LocalizationStorage {
	void setLocale(Locale locale);

	Locale getLocale();

	String getLocalizedString(String message);

	String getLocalizedDateString(Calendar cal);

	String getLocalizedTimeString(Calendar cal);

	String getLocalizedLongTimeStampString(Calendar cal);

	String getLocalizedNumberString(Double number);

	String getLocalizedMessage(String template, Object... arguments);

	String getLocalizedText(String targetLanguage, String template, Object... arguments);

	SystemResourceStatus getAvailability();
}
