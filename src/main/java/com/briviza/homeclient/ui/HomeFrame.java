/*
 * Main application window, built only when createAndShow is called, since the constructor just
 * stores the controller. createAndShow gets the configuration service from
 * HomeClientUiController's static getter and then builds the layout. The toolbar goes at the top
 * and the status bar at the bottom. The centre holds a grey background with a shadow bar above a
 * gradient panel, with the connections view on the left and the terminal status view filling the
 * rest. A progress glass pane is installed, all texts are localized, and the frame is sized,
 * centred and shown. Afterwards the glass pane is shown or hidden to block input during
 * operations, and the file chooser loop asks for task result paths.
 */
package com.briviza.homeclient.ui;

import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.ui.components.CustomGradientPanel;
import com.briviza.homeclient.ui.components.ProgressGlassPane;
import com.briviza.homeclient.ui.components.StatusBar;
import com.briviza.homeclient.ui.dialogs.FileTaskWriteUIUtil;
import com.briviza.homeclient.ui.toolbar.MainToolbar;
import com.briviza.homeclient.ui.views.ConnectionsView;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.localization.LocalizationStorage;
import com.garvatix.taqto.common.gui.ShadowBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class HomeFrame extends JFrame {

	/**
	 * The width and height set both the minimum and the initial frame size; the left panel gets a
	 * fixed preferred width.
	 */
	private static final int VIEW_WIDTH = 730;
	private static final int VIEW_HEIGHT = 600;
	private static final int LEFT_PANEL_WIDTH = 250;

	private MainToolbar menuBar;
	private StatusBar statusBar;
	private ShadowBar shadowBar;
	private JPanel contentBackground;
	private JPanel content;
	/**
	 * Installed as the frame's glass pane and reused for any progress text, not only for plugin
	 * restarts.
	 */
	private ProgressGlassPane pluginRestartingGlassPane;

	private JPanel leftContentPanel;
	private JPanel rightContentPanel;

	private MainController mainController;
	private HomeClientConfigurationService homeClientConfigurationService;

	public HomeFrame(MainController mainController) {
		this.mainController = mainController;
	}

	/**
	 * Must run after HomeClientUiController.display has published the configuration service,
	 * because initStatusBar uses it directly.
	 */
	public void createAndShow() {
		homeClientConfigurationService = HomeClientUiController.getHomeClientConfigurationService();
		initMainView();
		configure();
		setVisible(true);
	}

	private void configure() {
		setTitle(SystemControl.getLocalization().getLocalizedString("application.name"));
		setMinimumSize(new Dimension(VIEW_WIDTH, VIEW_HEIGHT));
		setSize(VIEW_WIDTH, VIEW_HEIGHT);
		// pack() resizes the frame to its preferred size, but the window never goes below the
		// minimum set above.
		pack();
		// Clicking close does nothing by itself; the window listener added in display() hands
		// shutdown to the core.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Passing null centres the frame on the screen.
		setLocationRelativeTo(null);

		setIconImage(Toolkit.getDefaultToolkit().createImage(UIResourceHandler.getCommonResource("icon_airbus.png")));

	}

	private void initMainView() {
		initBaseLayout();
	}

	private void initBaseLayout() {
		initMenuBar();
		initStatusBar();
		initContentPanels();
		// Must come before updateLocalization, which sets the text of the glass pane.
		initGlassPanes();
		// DO NOT add anything to the "content" panel, except in initContentPanels
		updateLocalization();
	}

	private void initMenuBar() {
		menuBar = new MainToolbar(mainController);
		add(menuBar, BorderLayout.NORTH);
	}

	private void initStatusBar() {

		LocalizationStorage localization = SystemControl.getLocalization();

		statusBar = new StatusBar(localization.getLocalizedString("statusBar.mode"));

		try {
			// If the setting is absent it defaults to true, so the status reads online; if the
			// configuration cannot be read, the error is traced and the status text stays unset.
			boolean onlineModeActive = homeClientConfigurationService.getUserConfiguration().getBoolean(
					"SystemSettings.Server.onlineModeActive", true);
			if (onlineModeActive) {
				statusBar.setStatusText(localization.getLocalizedString("operatingMode.online"));
			} else {
				statusBar.setStatusText(localization.getLocalizedString("operatingMode.offline"));
			}
		} catch (ConfigurationException e) {
			SystemControl.getTrace().error("Could not retrieve operation mode from configuration file");
		}

		add(statusBar, BorderLayout.SOUTH);

	}

	private void initContentPanels() {
		contentBackground = new JPanel();
		contentBackground.setBackground(Color.GRAY);
		contentBackground.setLayout(new BorderLayout());
		add(contentBackground, BorderLayout.CENTER);

		shadowBar = new ShadowBar();
		// Keeps the bar's preferred width and forces its height to 4 pixels.
		shadowBar.setPreferredSize(new Dimension(shadowBar.getPreferredSize().width, 4));
		contentBackground.add(shadowBar, BorderLayout.NORTH);

		content = new CustomGradientPanel(UIConstants.BACKGROUND_GRADIENT_COLOR_1,
				UIConstants.BACKGROUND_GRADIENT_COLOR_2);
		content.setLayout(new BorderLayout());

		// Both views come from the controller's registry, which HomeClientUiController fills
		// before this frame exists.
		rightContentPanel = mainController.getView(TerminalStatusView.class);
		content.add(rightContentPanel, BorderLayout.CENTER);

		leftContentPanel = mainController.getView(ConnectionsView.class);
		// Fixes the preferred width at 250 while keeping the view's own preferred height.
		leftContentPanel.setPreferredSize(new Dimension(LEFT_PANEL_WIDTH, leftContentPanel.getPreferredSize().height));
		content.add(leftContentPanel, BorderLayout.WEST);

		contentBackground.add(content, BorderLayout.CENTER);
	}

	private void initGlassPanes() {
		// Starts with empty text; updateLocalization replaces it with the localized plugin restart
		// text.
		pluginRestartingGlassPane = new ProgressGlassPane("");
		setGlassPane(pluginRestartingGlassPane);
	}

	public void setStatusBarStatusText(String statusText) {
		statusBar.setStatusText(statusText);
	}

	/**
	 * Displays the indicated status bar info text.
	 * 
	 * @param infoText
	 */
	public void displayStatusBarInfoText(String infoText) {
		statusBar.displayInfoText(infoText);
	}

	public JMenuItem getViewCommand(String key) {
		// The menu bar is null until createAndShow has built it, so lookups made earlier return
		// null.
		if (menuBar == null) {
			return null;
		}
		return menuBar.getViewCommand(key);
	}

	/**
	 * Updates all interface texts to the locale that is currently set in the
	 * client.
	 */
	public void updateLocalization() {
		// internationalize everything
		this.setTitle(SystemControl.getLocalization().getLocalizedString("application.name"));

		// Every component updated here is created in createAndShow, so this should not be called
		// before the frame has been built.
		mainController.getView(ConnectionsView.class).updateLocalization();
		mainController.getView(TerminalStatusView.class).updateLocalization();
		menuBar.updateLocalization();
		statusBar.updateLocalization();

		pluginRestartingGlassPane.setInfoText(SystemControl.getLocalization().getLocalizedString("plugin.restart.infoText"));
	}

	/**
	 * Displays a glass pane in the client to block all input while plugins are restarted.
	 */
	public void displayPluginRestartingGlassPane() {
		SystemControl.getTrace().info("Displaying plugin restart glass pane");
		displayProgressGlassPane(SystemControl.getLocalization().getLocalizedString("plugin.restart.infoText"));
	}

	/**
	 * Hides a previously shown "plugins are restarting" glass pane.
	 */
	public void hidePluginRestartingGlassPane() {
		SystemControl.getTrace().info("Hiding plugin restart glass pane");
		hideProgressGlassPane();
	}

	/**
	 * Shows the glass pane with the given info text.
	 */
	public void displayProgressGlassPane(String infoText) {
		// The info text is changed only if the installed pane is a ProgressGlassPane, but
		// visibility is switched in either case.
		Component glassPane = getGlassPane();
		if (glassPane instanceof ProgressGlassPane) {
			((ProgressGlassPane) glassPane).setInfoText(infoText);
		}
		getGlassPane().setVisible(true);
		requestFocusInWindow();
	}

	/**
	 * Hides the glass pane.
	 */
	public void hideProgressGlassPane() {
		getGlassPane().setVisible(false);
		requestFocusInWindow();
	}

	public File getNewTaskResultFileWritePath(File previousPath) {
		// previousPath must not be null, because its path is read to open the chooser.
		File writePath = FileTaskWriteUIUtil.displayWriteToFileChooserDialog(this, previousPath.getPath(), getLocale());

		// Any answer other than OK_OPTION opens the chooser again, starting from the path just
		// chosen. For example, picking an existing file and refusing to overwrite it leads to a
		// new chooser at that file, and this repeats until a path is accepted.
		int isWritingOk = FileTaskWriteUIUtil.checkIfResultFileAlreadyExistsAndIsItOkToOverwrite(writePath, this);
		if (isWritingOk == JOptionPane.OK_OPTION) {
			return writePath;
		}

		return getNewTaskResultFileWritePath(writePath);
	}

}
