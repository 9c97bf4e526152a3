/*
 * Tests FileBasedLocalization against bundles written into a temp folder: a messages family and a
 * taqto_messages family, each in English and German. Before each test, both languages are loaded
 * and English is selected, so every test starts from the same state. The tests cover switching
 * locale, falling back to the key itself for unknown keys or unloaded languages, and formatted
 * messages whose text arguments are translated and whose numbers follow the language's grouping.
 */
package com.briviza.systemcontrol.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBasedLocalizationTest {

	@TempDir
	Path localizationDir;

	private FileBasedLocalization localization;

	@BeforeEach
	void loadBundles() throws IOException {
		write("messages_en.properties", "systemConfigurationDialog.title=System configuration",
				"tasks.found=Found {0} tasks on {1}", "terminal=terminal", "broken={0");
		write("messages_de.properties", "systemConfigurationDialog.title=Systemkonfiguration",
				"tasks.found={0} Aufgaben auf {1} gefunden", "terminal=Terminal", "broken={0");
		// A second bundle family; strings from both are found by the same lookup, as about.title
		// shows.
		write("taqto_messages_en.properties", "about.title=About");
		write("taqto_messages_de.properties", "about.title=Info");
		localization = new FileBasedLocalization();
		// As HomeClientBase does: the languages of availableSystemLanguages, then the selected one.
		localization.initializeLocalizationResources(localizationDir.toString(),
				List.of(new Locale("en"), new Locale("de")));
		// The locale is chosen only after loading; tests that need German switch again.
		localization.setLocale(new Locale("en"));
	}

	private void write(String bundleFile, String... lines) throws IOException {
		Files.writeString(localizationDir.resolve(bundleFile), String.join("\n", lines));
	}

	@Test
	void switchingTheLanguageSwitchesTheStrings() {
		assertEquals("System configuration", localization.getLocalizedString("systemConfigurationDialog.title"));

		localization.setLocale(new Locale("de"));

		assertEquals("Systemkonfiguration", localization.getLocalizedString("systemConfigurationDialog.title"));
		assertEquals("Info", localization.getLocalizedString("about.title"));
	}

	@Test
	void aKeyInNoBundleOrALanguageNotLoadedStaysAsItIs() {
		assertEquals("statusBar.unknown", localization.getLocalizedString("statusBar.unknown"));
		// fr was never loaded, so the key comes back even though the other languages define it.
		assertEquals("tasks.found", localization.getLocalizedText("fr", "tasks.found", 3, "terminal"));
	}

	@Test
	void messagesTranslateTheirTextArgumentsAndFormatNumbersForTheLanguage() {
		localization.setLocale(new Locale("de"));

		// In German, 1234 is grouped as 1.234, and the argument "terminal" is looked up and
		// replaced by the German "Terminal".
		assertEquals("1.234 Aufgaben auf Terminal gefunden", localization.getLocalizedMessage("tasks.found", 1234, "terminal"));
		// getLocalizedText takes its language explicitly, so it formats in English even while the
		// current locale is German.
		assertEquals("Found 1,234 tasks on terminal", localization.getLocalizedText("en", "tasks.found", 1234, "terminal"));
		assertEquals("broken", localization.getLocalizedMessage("broken", 1));
	}
}
