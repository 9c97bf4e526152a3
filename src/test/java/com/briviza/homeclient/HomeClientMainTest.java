package com.briviza.homeclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.HomeFrame;
import com.briviza.homeclient.ui.components.StatusBar;
import com.briviza.homeclient.ui.toolbar.MainToolbar;
import com.briviza.homeclient.ui.views.ConnectionsView;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.garvatix.tsapi.server.SecureConfigurationSetup;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Runs in app/ with APPDATA set by the pom, as the README's start command does. */
class HomeClientMainTest {

	static final String SESSION_KEY = "test-session";

	static void prepareDataStore() throws Exception {
		Path store = Paths.get(System.getenv("APPDATA"), "Airbus", "Taqto HomeClient");
		Files.createDirectories(store);
		Files.copy(Paths.get("AppData", "Airbus", "Taqto HomeClient", "homeclient-config.cfg"),
				store.resolve("homeclient-config.cfg"), StandardCopyOption.REPLACE_EXISTING);
		SecureConfigurationSetup.main(new String[] { SESSION_KEY, store.toString(), "homeclient" });
	}

	@Test
	void startShowsMainWindowWithItsParts() throws Exception {
		prepareDataStore();
		HomeClientMain.createCore().initialize(SESSION_KEY.getBytes(StandardCharsets.UTF_8));

		AtomicBoolean shown = new AtomicBoolean();
		SwingUtilities.invokeAndWait(() -> {
			HomeFrame frame = HomeClientUiController.getHomeFrame();
			shown.set(frame.isShowing() && contains(frame, MainToolbar.class) && contains(frame, ConnectionsView.class)
					&& contains(frame, TerminalStatusView.class) && contains(frame, StatusBar.class));
		});
		assertTrue(shown.get());
	}

	static boolean contains(Container container, Class<?> type) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) || (child instanceof Container && contains((Container) child, type))) {
				return true;
			}
		}
		return false;
	}
}
