/*
 * Builds the application's top strip: a menu bar with File, Edit, Commands and Help menus on the
 * left and a logo on the right. The constructor runs setup first, then the menu builders in bar
 * order, then the layout. Each builder hands its JMenu to the add(JMenu) overload, which puts it
 * into menuBar rather than onto the panel. Menu actions look up their controller through
 * MainController when clicked. The Commands items are also kept in viewCommands so callers can
 * fetch one by name with getViewCommand. updateLocalization relies on each menu and item name
 * being its localization key.
 */
package com.briviza.homeclient.ui.toolbar;

import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.MainController;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.components.terminalStatus.TransparentPanel;
import com.briviza.homeclient.ui.controllers.AboutController;
import com.briviza.homeclient.ui.controllers.ConnectionsController;
import com.briviza.homeclient.ui.controllers.DoFileTaskController;
import com.briviza.homeclient.ui.controllers.HelpController;
import com.briviza.homeclient.ui.controllers.RestoreTerminalController;
import com.briviza.homeclient.ui.controllers.SystemConfigurationController;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.localization.LocalizationStorage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MainToolbar extends JPanel {
	/**
	 * Holds the menu bar at its top with vertical glue below it, so the bar sits at the panel's
	 * leading edge.
	 */
	private JPanel menuContainer = new TransparentPanel();
	private JMenuBar menuBar = new JMenuBar();
	/**
	 * Commands menu items in the order they are built: add, remove, check tasks, check and
	 * synchronize, do file task, restore terminal; getViewCommand searches this list.
	 */
	private List<JMenuItem> viewCommands = new ArrayList<JMenuItem>();

	public MainToolbar(MainController mainController) {
		// Must run before the menu builders, because each one copies getBackground() onto its
		// JMenu; run later, the menus would take the panel's default background instead of white.
		setup();

		LocalizationStorage localization = SystemControl.getLocalization();

		// The order of these calls is the left-to-right order of the menus in the bar.
		initFileMenu(localization);
		initEditMenu(localization, mainController);
		initViewCommandsMenu(localization, mainController);
		initHelpMenu(localization, mainController);

		initLayout();
	}

	private void initLayout() {
		setLayout(new BorderLayout());

		menuContainer.setLayout(new BorderLayout());
		// NORTH gives the bar only its preferred height; the glue in CENTER takes any extra
		// vertical space so the menus are not stretched.
		menuContainer.add(menuBar, BorderLayout.NORTH);
		menuContainer.add(Box.createVerticalGlue(), BorderLayout.CENTER);

		add(menuContainer, BorderLayout.LINE_START);

		JLabel icon = createIcon();
		add(icon, BorderLayout.LINE_END);
	}

	private void setup() {
		setBorder(BorderFactory.createEmptyBorder());
		setBackground(Color.WHITE);
	}

	private JLabel createIcon() {
		ImageIcon img = new ImageIcon(UIResourceHandler.getCommonResource("logo_airbus.png"));
		JLabel icon = new JLabel(img);
		// Empty border of 8 pixels top and bottom, 65 on the left and 20 on the right spaces the
		// logo from the menus and the window edge.
		icon.setBorder(BorderFactory.createEmptyBorder(8, 65, 8, 20));

		return icon;
	}

	/**
	 * Re-reads the text of every top-level menu and its direct items from the current
	 * localization, using each component's name as the key, so every menu and item needs setName
	 * with its key. Only one level of submenu is visited, and separators are skipped by the
	 * JMenuItem test.
	 */
	public void updateLocalization() {
		LocalizationStorage localization = SystemControl.getLocalization();

		for (Component component : menuBar.getComponents()) {
			if (component instanceof JMenu) {
				// For the File menu the name is "menu.file", so that key is looked up again here.
				String localizedText = localization.getLocalizedString(component.getName());
				((JMenuItem) component).setText(localizedText);

				for (Component subComponent : ((JMenu) component).getMenuComponents()) {
					if (subComponent instanceof JMenuItem) {
						String localizedSubText = localization.getLocalizedString(subComponent.getName());
						((JMenuItem) subComponent).setText(localizedSubText);
					}
				}
			}
		}
	}

	/**
	 * Initialize File menu and its items
	 * 
	 * @param localization
	 */
	private void initFileMenu(LocalizationStorage localization) {
		JMenu menuFile = new JMenu(localization.getLocalizedString("menu.file"));

		menuFile.setMargin(new Insets(0, 3, 0, 0));
		menuFile.setName("menu.file");
		menuFile.setMnemonic(KeyEvent.VK_F);

		JMenuItem actionFileExitItem = new JMenuItem(new AbstractAction(localization.getLocalizedString("menu.file.exit")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Exit hands straight to the core's shutdown; the menu does no cleanup of its own.
				HomeClientUiController.getCore().shutdown();
			}
		});
		actionFileExitItem.setName("menu.file.exit");
		actionFileExitItem.setMnemonic(KeyEvent.VK_E);
		menuFile.add(actionFileExitItem);

		menuFile.setBackground(getBackground());
		// The static type JMenu selects this class's add(JMenu) overload, so the menu goes into
		// menuBar, not onto the JPanel.
		add(menuFile);
	}

	private void initEditMenu(LocalizationStorage localization, final MainController mainController) {
		JMenu menuEdit = new JMenu(localization.getLocalizedString("menu.edit"));

		menuEdit.setMargin(new Insets(0, 4, 0, 0));
		menuEdit.setName("menu.edit");
		menuEdit.setMnemonic(KeyEvent.VK_E);

		JMenuItem actionEditPreferencesItem = new JMenuItem(new AbstractAction(localization.getLocalizedString("menu.edit.preferences")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The controller is looked up on each click rather than when the menu is built.
				SystemConfigurationController configController = mainController.getController(SystemConfigurationController.class);
				configController.openConfigurationDialog();
			}
		});
		actionEditPreferencesItem.setName("menu.edit.preferences");
		actionEditPreferencesItem.setMnemonic(KeyEvent.VK_E);
		menuEdit.add(actionEditPreferencesItem);

		menuEdit.setBackground(getBackground());
		add(menuEdit);
	}

	/**
	 * Initialize Commands menu and its items
	 * 
	 * @param localization
	 */
	private void initViewCommandsMenu(LocalizationStorage localization, final MainController mainController) {
		JMenu menuViewCommands = new JMenu(localization.getLocalizedString("menu.commands"));

		menuViewCommands.setMargin(new Insets(0, 4, 0, 0));
		menuViewCommands.setName("menu.commands");
		menuViewCommands.setMnemonic(KeyEvent.VK_C);

		// Each command uses one key string for its initial text, its setText and its component
		// name, so getViewCommand and updateLocalization find it by that key.
		String addConnectionPointName = "menu.commands.addConnectionPoint";
		JMenuItem actionAddConnectionPointItem = new JMenuItem(new AbstractAction(
				localization.getLocalizedString(addConnectionPointName)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				connectionsController.displayAddConnectionPointsDialog();
			}
		});
		actionAddConnectionPointItem.setText(localization.getLocalizedString(addConnectionPointName));
		actionAddConnectionPointItem.setName(addConnectionPointName);
		// The Commands items take Ctrl+1 through Ctrl+6 in menu order.
		actionAddConnectionPointItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Event.CTRL_MASK));
		actionAddConnectionPointItem.setMnemonic(KeyEvent.VK_A);
		// Registered in viewCommands as well as in the menu so callers can look it up and change
		// its enabled state.
		viewCommands.add(actionAddConnectionPointItem);
		menuViewCommands.add(actionAddConnectionPointItem);

		String removeConnectionPointName = "menu.commands.removeConnectionPoint";
		JMenuItem actionRemoveConnectionPointItem = new JMenuItem(new AbstractAction(
				localization.getLocalizedString(removeConnectionPointName)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				connectionsController.removeConnectionPoint();
			}
		});
		actionRemoveConnectionPointItem.setText(localization.getLocalizedString(removeConnectionPointName));
		actionRemoveConnectionPointItem.setName(removeConnectionPointName);
		actionRemoveConnectionPointItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Event.CTRL_MASK));
		actionRemoveConnectionPointItem.setMnemonic(KeyEvent.VK_R);
		// Adding a connection point is the only command that starts enabled; this and the
		// following commands start disabled until a caller enables them through getViewCommand.
		actionRemoveConnectionPointItem.setEnabled(false);
		viewCommands.add(actionRemoveConnectionPointItem);
		menuViewCommands.add(actionRemoveConnectionPointItem);

		String checkTasksName = "menu.commands.checkTasks";
		JMenuItem actionRefreshTaskItem = new JMenuItem(new AbstractAction(localization.getLocalizedString(checkTasksName)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				connectionsController.checkTasks();
			}
		});
		actionRefreshTaskItem.setText(localization.getLocalizedString(checkTasksName));
		actionRefreshTaskItem.setName(checkTasksName);
		actionRefreshTaskItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Event.CTRL_MASK));
		actionRefreshTaskItem.setMnemonic(KeyEvent.VK_C);
		actionRefreshTaskItem.setEnabled(false);
		viewCommands.add(actionRefreshTaskItem);
		menuViewCommands.add(actionRefreshTaskItem);

		String checkAndSynchronizeName = "menu.commands.checkTasksAndSynchronize";
		JMenuItem checkAndSynchronize = new JMenuItem(new AbstractAction(
				localization.getLocalizedString(checkAndSynchronizeName)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				connectionsController.checkTasksAndSynchronize();
			}
		});
		checkAndSynchronize.setText(localization.getLocalizedString(checkAndSynchronizeName));
		checkAndSynchronize.setName(checkAndSynchronizeName);
		checkAndSynchronize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Event.CTRL_MASK));
		checkAndSynchronize.setMnemonic(KeyEvent.VK_S);
		checkAndSynchronize.setEnabled(false);
		viewCommands.add(checkAndSynchronize);
		menuViewCommands.add(checkAndSynchronize);

		String doFileTaskName = "menu.commands.doFileTask";
		JMenuItem menuItemDoFileTask = new JMenuItem(new AbstractAction(localization.getLocalizedString(doFileTaskName)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				ConnectionPoint connectionPoint = connectionsController.getSelectedConnectionPoint();
				// With no connection point selected, the click does nothing and no dialog opens.
				if (connectionPoint == null) {
					return;
				}

				DoFileTaskController doFileTaskController = mainController.getController(DoFileTaskController.class);
				doFileTaskController.openDoFileTaskDialog(connectionPoint.getConnectedTerminal());
			}
		});
		menuItemDoFileTask.setText(localization.getLocalizedString(doFileTaskName));
		menuItemDoFileTask.setName(doFileTaskName);
		menuItemDoFileTask.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Event.CTRL_MASK));

		// The mnemonic comes from a localized string parsed by KeyStroke.getKeyStroke(String); for
		// example "D" parses to VK_D. If the string does not parse, the call returns null and VK_F
		// is kept.
		String doFileTaskMnemonic = SystemControl.getLocalization().getLocalizedString("menu.commands.doFileTask.mnemonic");
		int doFileTaskMnemonicKeyCode = KeyEvent.VK_F; // default key code
		if(KeyStroke.getKeyStroke(doFileTaskMnemonic) != null) {
			doFileTaskMnemonicKeyCode = KeyStroke.getKeyStroke(doFileTaskMnemonic).getKeyCode();
		}

		menuItemDoFileTask.setMnemonic(doFileTaskMnemonicKeyCode);

		menuItemDoFileTask.setEnabled(false);
		viewCommands.add(menuItemDoFileTask);
		menuViewCommands.add(menuItemDoFileTask);

		JMenuItem menuItemRestoreTerminal = new JMenuItem(new AbstractAction(localization.getLocalizedString("menu.commands.restoreTerminal")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ConnectionsController connectionsController = mainController.getController(ConnectionsController.class);
				ConnectionPoint connectionPoint = connectionsController.getSelectedConnectionPoint();
				if (connectionPoint == null) {
					return;
				}

				RestoreTerminalController restoreTerminalController = mainController.getController(RestoreTerminalController.class);
				restoreTerminalController.openRestoreDialog(connectionPoint.getConnectedTerminal());
			}
		});
		menuItemRestoreTerminal.setText(localization.getLocalizedString("menu.commands.restoreTerminal"));
		menuItemRestoreTerminal.setName("menu.commands.restoreTerminal");
		// KeyStroke accepts both the older CTRL_MASK and CTRL_DOWN_MASK modifiers, so this is
		// Ctrl+6 like the others.
		menuItemRestoreTerminal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_DOWN_MASK));

		String restoreTerminalMnemonic = SystemControl.getLocalization().getLocalizedString("menu.commands.restoreTerminal.mnemonic");
		// Same fallback as for do file task: VK_E is used unless the localized mnemonic string
		// parses to a key stroke.
		int restoreTerminalMnemonicKeyCode = KeyEvent.VK_E; // default key code
		if(KeyStroke.getKeyStroke(restoreTerminalMnemonic) != null) {
			restoreTerminalMnemonicKeyCode = KeyStroke.getKeyStroke(restoreTerminalMnemonic).getKeyCode();
		}

		menuItemRestoreTerminal.setMnemonic(restoreTerminalMnemonicKeyCode);

		menuItemRestoreTerminal.setEnabled(false);
		viewCommands.add(menuItemRestoreTerminal);
		menuViewCommands.add(menuItemRestoreTerminal);

		menuViewCommands.setBackground(getBackground());
		add(menuViewCommands);
	}

	/**
	 * Initialize Help menu and its items
	 * 
	 * @param localization
	 */
	private void initHelpMenu(LocalizationStorage localization, final MainController mainController) {
		JMenu menuHelp = new JMenu(localization.getLocalizedString("menu.help"));

		menuHelp.setMargin(new Insets(0, 4, 0, 0));
		menuHelp.setName("menu.help");
		menuHelp.setMnemonic(KeyEvent.VK_H);

		JMenuItem actionHelpHelpItem = new JMenuItem(new AbstractAction(localization.getLocalizedString("menu.help.help")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				HelpController helpController = mainController.getController(HelpController.class);
				helpController.openHelp("");
			}
		});
		actionHelpHelpItem.setName("menu.help.help");
		// F1 is parsed from its key name, so pressing F1 anywhere the menu bar is active opens
		// help.
		actionHelpHelpItem.setAccelerator(KeyStroke.getKeyStroke("F1"));
		actionHelpHelpItem.setMnemonic(KeyEvent.VK_H);
		menuHelp.add(actionHelpHelpItem);

		// The separator is not a JMenuItem, so updateLocalization passes over it.
		menuHelp.addSeparator();

		JMenuItem actionHelpAboutItem = new JMenuItem(new AbstractAction(localization.getLocalizedString("menu.help.about")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				AboutController aboutController = mainController.getController(AboutController.class);
				aboutController.openAboutDialog();
			}
		});
		actionHelpAboutItem.setName("menu.help.about");
		actionHelpAboutItem.setMnemonic(KeyEvent.VK_A);
		menuHelp.add(actionHelpAboutItem);

		menuHelp.setBackground(getBackground());
		add(menuHelp);
	}

	/**
	 * Overloads JPanel.add so that the menu builders' JMenu arguments land in menuBar; a call
	 * typed as Component would still reach JPanel.add.
	 */
	public void add(JMenu menu) {
		menuBar.add(menu);
	}
	
	/**
	 * Linear search of viewCommands returning the first item whose name equals key, or null when
	 * none matches. Null entries are skipped, and a null key matches only an item with no name;
	 * since every registered item is named, a null key returns null. For example
	 * "menu.commands.doFileTask" returns the fifth item.
	 */
	public JMenuItem getViewCommand(String key) {
		for (JMenuItem command : viewCommands) {
			if (command == null) {
				continue;
			}
			
			String commandName = command.getName();
			
			if(commandName == null && key == null) {
				return command;
			}
			
			if(commandName != null && key != null && commandName.equals(key)) {
				return command;
			}
		}
		
		return null;
	}
}
