/*
 * Shared constants for fonts, colours, border radius, the trace identifier and the localization
 * keys of menu commands. Because interface fields are implicitly static and final, all of them are
 * fixed once the interface is initialized.
 */
package com.briviza.homeclient.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public interface UIConstants {

	public String DEFAULT_FONT_NAME = "Tahoma";
	public int DEFAULT_FONT_SIZE = 11;
	public static final String TRACE_IDENTIFIER = "HomeClientUI";

	public Font DEFAULT_FONT = new Font(DEFAULT_FONT_NAME, Font.PLAIN, DEFAULT_FONT_SIZE);
	public Font BOLD_FONT = new Font(DEFAULT_FONT_NAME, Font.BOLD, DEFAULT_FONT_SIZE);
	/**
	 * Sizes derived from the 11-point base give 10 points for the small font and 16 points for the
	 * info font.
	 */
	public Font SMALL_FONT = new Font(DEFAULT_FONT_NAME, Font.PLAIN, DEFAULT_FONT_SIZE - 1);
	/**
	 * deriveFont(12f) keeps the bold style and sets the size to 12 points.
	 */
	public Font INFO_TITLE_FONT = BOLD_FONT.deriveFont(12f);
	public Font INFO_FONT = new Font(DEFAULT_FONT_NAME, Font.BOLD, DEFAULT_FONT_SIZE + 5);

	// Background colors
	public Color BACKGROUND_GRADIENT_COLOR_1 = Color.WHITE;
	public Color BACKGROUND_GRADIENT_COLOR_2 = Color.decode("#DEE0F4");
	public Color DEFAULT_HILIGHT_COLOR = Color.decode("#487299");
	public Color LIGHT_PANEL_BORDER = Color.LIGHT_GRAY;
	public Color DARK_PANEL_BORDER = DEFAULT_HILIGHT_COLOR;
	public Color PROGRESS_BAR_BORDER = Color.decode("#404040");
	public int DEFAULT_BORDER_RADIUS = 10;
	/**
	 * Read from the UIManager defaults when this interface is initialized, so it depends on the
	 * look and feel installed at that time, and it is null if that key is not defined.
	 */
	public Color COMBOBOX_HIGHLIGHT_COLOR = UIManager.getDefaults().getColor("opera.combobox.focused.item");

	// Menu items
	public static final String VIEW_COMMAND_NAME_ADD_CONNECTION_POINT = "menu.commands.addConnectionPoint";
	/**
	 * These keys are used to look up view commands through HomeFrame.getViewCommand.
	 */
	public static final String VIEW_COMMAND_NAME_CHECK_TASKS = "menu.commands.checkTasks";
	public static final String VIEW_COMMAND_NAME_CHECK_TASKS_AND_SYNCHRONIZE = "menu.commands.checkTasksAndSynchronize";
	public static final String VIEW_COMMAND_NAME_REMOVE_CONNECTION_POINT = "menu.commands.removeConnectionPoint";
	public static final String VIEW_COMMAND_NAME_DO_FILE_TASK = "menu.commands.doFileTask";
	public static final String VIEW_COMMAND_NAME_RESTORE_TERMINAL = "menu.commands.restoreTerminal";
}
