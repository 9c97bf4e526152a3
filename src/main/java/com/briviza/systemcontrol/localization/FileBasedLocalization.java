/*
 * Loads per-locale "messages" and "taqto_messages" resource bundles from a directory and uses them
 * to translate keys, format messages, and format dates, times and numbers. The initialization
 * method must run before any lookup, because it fills the two locale-keyed maps that every
 * translation reads. The no-locale methods work on the current locale, which starts as the JVM
 * default. Message formatting looks up the template key, translates any String arguments, then
 * fills the placeholders.
 */
package com.briviza.systemcontrol.localization;

import com.garvatix.systemcontrol.framework.SystemResourceStatus;
import com.garvatix.systemcontrol.localization.LocalizationStorage;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.inject.Named;

@Named
public class FileBasedLocalization implements LocalizationStorage {

	
	private static final String TRACE_IDENTIFIER = "FileBasedLocalization";
	private static final String BUNDLE_IDENTIFIER = "messages";
	private static final String TAQTO_BUNDLE_IDENTIFIER = "taqto_messages";
	
	/**
	 * Keys must equal the requested Locale exactly, so a language-only locale does not match a
	 * language-and-country entry.
	 */
	private Map<Locale, ResourceBundle> localeResources = new HashMap<Locale, ResourceBundle>();
	private Map<Locale, ResourceBundle> taqtoLocaleResources = new HashMap<Locale, ResourceBundle>();
	private Locale currentLocale = Locale.getDefault();
	
	public void initializeLocalizationResources(String localizationResourceDir, List<Locale> supportedLocales) {
		File file = new File(localizationResourceDir);
		try {
			URL[] urls = { file.toURI().toURL() };
			// The class loader points only at the given directory, so bundle files are found there
			// rather than on the application classpath.
			URLClassLoader classLoader = new URLClassLoader(urls);
			for (Locale supportedLocale : supportedLocales) {
				// The standard lookup falls back from the requested locale through its parents, so
				// a locale with no file of its own may get a parent locale's bundle.
				ResourceBundle localeBundle = ResourceBundle.getBundle(BUNDLE_IDENTIFIER, supportedLocale, classLoader);
				localeResources.put(supportedLocale, localeBundle);
				ResourceBundle taqtoLocaleBundle = ResourceBundle.getBundle(TAQTO_BUNDLE_IDENTIFIER, supportedLocale, classLoader);
				taqtoLocaleResources.put(supportedLocale, taqtoLocaleBundle);
			}
		} catch (MalformedURLException e) {
			 SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Could not load resource bundles, %s", e.getCause().getMessage());
		} 
	}

	@Override
	public void setLocale(Locale locale) {
		// Not checked against the loaded locales, so any later lookup uses whatever locale is
		// passed here.
		currentLocale = locale;
	}

	@Override
	public Locale getLocale() {
		return currentLocale;
	}
	
	@Override
	public String getLocalizedString(String message) {
		return getLocalizedString(currentLocale, message);
	}

	private String getStringResource(String message, ResourceBundle resourceBundle) {
		if (resourceBundle == null) {
			return null;
		}
		try {
			// A key that is absent, or a locale with no loaded bundle, becomes null here, which
			// lets callers try the next bundle or keep the raw key.
			return resourceBundle.getString(message);
		}
		catch(MissingResourceException e) {
			return null;
		}
	}
	@Override
	public String getLocalizedDateString(Calendar cal) {
		DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.LONG, currentLocale);
		return dateInstance.format(cal.getTime());
	}

	@Override
	public String getLocalizedTimeString(Calendar cal) {
		DateFormat timeInstance = DateFormat.getTimeInstance(DateFormat.SHORT, currentLocale);
		return timeInstance.format(cal.getTime());
	}

	@Override
	public String getLocalizedLongTimeStampString(Calendar cal) {
		DateFormat timeInstance = DateFormat.getTimeInstance(DateFormat.MEDIUM, currentLocale);
		String format = timeInstance.format(cal.getTime());
		// Combines the long date form with the medium time form, which includes seconds, separated
		// by a single space.
		return getLocalizedDateString(cal) + " " + format;
	}

	@Override
	public String getLocalizedNumberString(Double number) {
		// For 1234.5 this gives "1,234.5" in an English locale and "1.234,5" in a German one.
		NumberFormat instance = NumberFormat.getInstance(currentLocale);
		return instance.format(number);
	}
	
	@Override
	public String getLocalizedMessage(String template, Object... arguments) {
		return getLocalizedMessage(currentLocale, template, arguments);
	}
	
	@Override
	public String getLocalizedText(String targetLanguage, String template, Object... arguments) {
		// The language code alone becomes the locale; for example "de" maps to the bundles only if
		// a plain "de" locale was loaded.
		Locale locale = new Locale(targetLanguage);
		return getLocalizedMessage(locale, template, arguments);
	}

	private String getLocalizedMessage(Locale locale, String template,
			Object... arguments) {
		try {
			String localizedTemplate = getLocalizedString(locale, template);
			// This throws IllegalArgumentException on a malformed pattern, and formatting throws
			// it for an argument of the wrong type; both fall through to the catch.
			MessageFormat formatter = new MessageFormat(localizedTemplate, locale);
			ArrayList<Object> localizedArguments = localizeArguments(locale, arguments);
			return formatter.format(localizedArguments.toArray(new Object[localizedArguments.size()]));
		}
		catch(IllegalArgumentException e) {
			 SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Failed to translate %s, %s", template, e.getMessage());
			// The caller gets back the key it passed in, not the translated text.
			return template;
		}
	}
	
	private String getLocalizedString(Locale locale, String message) {
		// The "messages" bundle takes precedence over "taqto_messages" when both define the key.
		ResourceBundle resourceBundle = localeResources.get(locale);
		String localizedText = getStringResource(message, resourceBundle);
		if (localizedText != null) {
			return localizedText;
		}
		ResourceBundle taqtoResourceBundle = taqtoLocaleResources.get(locale);
		localizedText = getStringResource(message, taqtoResourceBundle);
		if (localizedText != null) {
			return localizedText;
		}
		// Returns the key itself when neither bundle has a translation.
		return message;
	}
	
	private ArrayList<Object> localizeArguments(Locale locale, Object... arguments) {
		ArrayList<Object> localizedArguments = new ArrayList<Object>();
		// Arguments are translated only from the "messages" bundle, not from the second bundle.
		ResourceBundle resourceBundle = localeResources.get(locale);
		for (Object object : arguments) {
			if (object instanceof String) {
				String arg = (String) object;
				String localizedArg = getStringResource(arg, resourceBundle);
				localizedArg = (localizedArg != null) ? localizedArg : arg ;
				localizedArguments.add(localizedArg);
			} 
			else {
				// Numbers, dates and other non-String values are left for MessageFormat to format
				// with the locale.
				localizedArguments.add(object);
			}
		}
		return localizedArguments;
	}

	@Override
	public SystemResourceStatus getAvailability() {
		// Always reports full service, whatever bundles were loaded.
		return SystemResourceStatus.FULLSERVICE;
	}
}
