/*
 * Builds a modal dialog where the user picks a file to restore a terminal from and a destination
 * for the result, then passes the restore or close request to a RestoreTerminalController. The
 * constructor puts a table-laid-out panel (the terminal name plus read-from and write-to choosers)
 * above a row of Restore and Cancel buttons. The chooser listeners keep the text fields and the
 * inherited sourceFilePath and resultFilePath in step, then recompute which buttons are enabled.
 * Choosing a source proposes a write-to path that the user can override, and Restore checks that
 * the target's parent directory is writable before it calls the controller.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.controllers.RestoreTerminalController;
import com.garvatix.systemcontrol.framework.SystemControl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * The RestoreTerminalDialog is a modal dialog which allows restoring a selected terminal by selecting the file to
 * read from and defining the path to where the result will be written.
 */
public class RestoreTerminalDialog extends FileTaskDialog {
    private static final long serialVersionUID = 1L;

    private static final int DIALOG_MIN_WIDTH = 650;
    private static final int DIALOG_MIN_HEIGHT = 190;
    /**
     * Component names, applied with setName so that each widget can be found by its name rather
     * than by its place in the layout.
     */
    private static final String READ_FROM_BUTTON_NAME = "btnReadFrom";
    private static final String WRITE_TO_BUTTON_NAME = "btnWriteTo";
    private static final String RESTORE_TERMINAL_BUTTON_NAME = "btnRestore";
    private static final String CANCEL_BUTTON_NAME = "btnCancel";
    private static final String TERMINAL_INFO_FIELD_NAME = "txtFieldTerminalName";
    private static final String READ_FROM_TEXT_FIELD_NAME = "txtFieldReadFrom";
    private static final String WRITE_TO_TEXT_FIELD_NAME = "txtFieldWriteTo";
    /**
     * The empty space in pixels which should be left between the components added to this dialog.
     */
    private static final int EMPTY_SPACE_BETWEEN_COMPONENTS = 5;

    /**
     * Receives string commands from this dialog: "restoreTerminalAction" from Restore and
     * "closeDialogAction" from Cancel.
     */
    private final RestoreTerminalController restoreTerminalController;

    /**
     * Created by the setup methods during construction. The listeners and the enable-state methods
     * read them later, so they are null only while the constructor is running.
     */
    private JTextField readFromTextField = null;
    private JButton writeToButton = null;
    private JTextField writeToTextField = null;

    private JPanel buttonsPanel = null;
    private JButton restoreTerminalButton = null;

    /**
     * Constructor.
     */
    public RestoreTerminalDialog(RestoreTerminalController restoreTerminalController, String terminalDisplayName) {
        // The home frame owns the dialog, so while the dialog is modal it blocks input to that
        // frame.
        super(HomeClientUiController.getHomeFrame());
        this.restoreTerminalController = restoreTerminalController;
        setTitle(SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.title"));
        setMinimumSize(new Dimension(DIALOG_MIN_WIDTH, DIALOG_MIN_HEIGHT));
        setModal(true);
        setResizable(true);

        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new BoxLayout(mainContentPanel, BoxLayout.Y_AXIS));

        JPanel operationInformationPanel = setupOperationInformationPanel(terminalDisplayName);
        mainContentPanel.add(operationInformationPanel);

        // Glue takes up any extra height when the dialog is resized, which keeps the information
        // panel at the top.
        mainContentPanel.add(Box.createGlue());

        // Must run before the buttons panel is added below, because this call is what creates
        // buttonsPanel.
        setupBottomButtons();

        add(mainContentPanel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);

        pack();
        // Setting the preferred size to the size pack just computed makes it explicit, so later
        // layout passes keep it instead of recalculating it.
        setPreferredSize(getPreferredSize());
    }

    /**
     * Setup the main operation information panel.
     */
    private JPanel setupOperationInformationPanel(String terminalName) {
        JPanel operationInformationPanel = new JPanel();
        operationInformationPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Column 0 is as narrow as its widest label or button, and column 1 takes the remaining
        // width. There are three rows, one each for the terminal, the source and the destination.
        double[][] columnAndRowSizes = {{TableLayout.MINIMUM, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}};
        TableLayout tableLayout = new TableLayout(columnAndRowSizes);
        tableLayout.setVGap(EMPTY_SPACE_BETWEEN_COMPONENTS);
        tableLayout.setHGap(EMPTY_SPACE_BETWEEN_COMPONENTS);
        operationInformationPanel.setLayout(tableLayout);

        // The outer empty border is 5 px on top, left and right and 10 px at the bottom. It sits
        // outside a titled gray line border that has its own 5/5/10/5 padding inside.
        Border outerEmptyBorder = BorderFactory
            .createEmptyBorder(EMPTY_SPACE_BETWEEN_COMPONENTS, EMPTY_SPACE_BETWEEN_COMPONENTS,
                EMPTY_SPACE_BETWEEN_COMPONENTS * 2, EMPTY_SPACE_BETWEEN_COMPONENTS);
        Border innerEmptyBorder = BorderFactory
            .createEmptyBorder(EMPTY_SPACE_BETWEEN_COMPONENTS, EMPTY_SPACE_BETWEEN_COMPONENTS,
                EMPTY_SPACE_BETWEEN_COMPONENTS * 2, EMPTY_SPACE_BETWEEN_COMPONENTS);
        CompoundBorder innerBorder = BorderFactory
            .createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), innerEmptyBorder);
        Border headerBorder = BorderFactory.createCompoundBorder(outerEmptyBorder, BorderFactory.createTitledBorder(
            innerBorder, SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.headerOperation")));
        operationInformationPanel.setBorder(headerBorder);

        JLabel terminalInfoLabel = new JLabel(
            SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.lblTerminalInfo"));

        JButton readFromButton = new JButton(
            SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.btnReadFrom"));
        readFromButton.setName(READ_FROM_BUTTON_NAME);
        // The dialog is held here so the lambdas can pass it as the owner of the file chooser
        // dialogs.
        RestoreTerminalDialog restoreTerminalDialog = this;
        // The locale is read once, at construction, and every chooser opened later uses that
        // value.
        final Locale locale = getLocale();
        readFromButton.addActionListener(e -> {
            // The previous source text is passed as the chooser's starting point, so the chooser
            // can reopen where the last choice was made.
            File selectedFile = FileTaskWriteUIUtil
                .displayReadFromFileChooserDialog(restoreTerminalDialog, readFromTextField.getText(), locale);
            if (selectedFile != null) {
                readFromTextField.setText(selectedFile.toString());
                // The destination is derived from the source path and then shown as a proposal,
                // which the write-to button can replace.
                File writeToFile = FileTaskWriteUIUtil.buildWriteToFile(selectedFile.toString());
                writeToTextField.setText(writeToFile.toString());
                sourceFilePath = selectedFile.toPath();
                resultFilePath = writeToFile.toPath();
            }
            else {
                // A null result from the chooser clears the source and the destination together,
                // so a destination never remains after its source is gone.
                readFromTextField.setText("");
                writeToTextField.setText("");
                sourceFilePath = null;
                resultFilePath = null;
            }
            // The write-to button depends only on the source, while Restore depends on both
            // fields, so both are recomputed after the fields change.
            setWriteToButtonEnabledState();
            setRestoreTerminalButtonEnabledState();
        });

        writeToButton = new JButton(
            SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.btnWriteTo"));
        writeToButton.setName(WRITE_TO_BUTTON_NAME);
        // Stays disabled until a source has been chosen, because the destination proposal comes
        // from the source.
        writeToButton.setEnabled(false);
        writeToButton.addActionListener(e -> {
            File selectedFile = FileTaskWriteUIUtil
                .displayWriteToFileChooserDialog(restoreTerminalDialog, writeToTextField.getText(), locale);

            if (selectedFile != null) {
                writeToTextField.setText(selectedFile.toString());
                resultFilePath = selectedFile.toPath();
            }
            else {
                // Cancelling here clears only the destination, leaving the source as it was, and
                // Restore is then disabled until a new destination is chosen.
                writeToTextField.setText("");
                resultFilePath = null;
            }
            setRestoreTerminalButtonEnabledState();
        });

        // TableLayout constraints are "column, row", so "1, 2" places the destination field in the
        // wide column of the third row.
        operationInformationPanel.add(terminalInfoLabel, "0, 0");
        operationInformationPanel.add(setupTerminalInfoField(terminalName), "1, 0");
        operationInformationPanel.add(readFromButton, "0, 1");
        operationInformationPanel.add(setupSourceFileField(), "1, 1");
        operationInformationPanel.add(writeToButton, "0, 2");
        operationInformationPanel.add(setupResultFileField(), "1, 2");
        return operationInformationPanel;
    }

    /**
     * Add the terminal info in a non-editable text field.
     */
    private JTextField setupTerminalInfoField(String terminalName) {
        JTextField terminalInfoField = new JTextField();
        terminalInfoField.setName(TERMINAL_INFO_FIELD_NAME);
        // The width is unbounded but the height is capped at the preferred height, so a stretching
        // layout widens the field without making it taller.
        terminalInfoField.setMaximumSize(new Dimension(Integer.MAX_VALUE, terminalInfoField.getPreferredSize().height));
        terminalInfoField.setEditable(false);
        terminalInfoField.setOpaque(false);
        // Two empty borders give 2 px of vertical and 5 px of horizontal padding with no visible
        // frame. Together with setOpaque(false), this makes the field look like a label whose text
        // can still be selected.
        terminalInfoField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(),
            BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        terminalInfoField.setText(terminalName);
        return terminalInfoField;
    }

    /**
     * Add the source path non-editable text field.
     */
    private JTextField setupSourceFileField() {
        readFromTextField = new JTextField();
        readFromTextField.setName(READ_FROM_TEXT_FIELD_NAME);
        readFromTextField.setEditable(false);
        // The field is neither editable nor enabled, so its text changes only through the
        // read-from chooser listener.
        readFromTextField.setEnabled(false);
        readFromTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, readFromTextField.getPreferredSize().height));
        return readFromTextField;
    }

    /**
     * Add the result path non-editable text field.
     */
    private JTextField setupResultFileField() {
        writeToTextField = new JTextField();
        writeToTextField.setName(WRITE_TO_TEXT_FIELD_NAME);
        writeToTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, writeToTextField.getPreferredSize().height));
        writeToTextField.setEditable(false);
        writeToTextField.setEnabled(false);
        return writeToTextField;
    }

    /**
     * Add the panel containing the bottom buttons (restore and cancel).
     */
    private void setupBottomButtons() {
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout());

        restoreTerminalButton = new JButton();
        restoreTerminalButton.setName(RESTORE_TERMINAL_BUTTON_NAME);
        // Inside the anonymous AbstractAction, this would refer to the action, so the dialog is
        // captured under a separate name to serve as the message dialog's owner.
        RestoreTerminalDialog parent = this;

        restoreTerminalButton.setAction(
            new AbstractAction(SystemControl.getLocalization().getLocalizedString("restoreTerminalDialog.btnRestoreTerminal")) {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // The writability check runs against the directory that will hold the result,
                    // not against the result file itself.
                    File parentDirectory = resultFilePath.getParent().toFile();
                    try {
                        // When the directory is not writable, an error dialog is shown and the
                        // method returns without calling the controller, so the dialog stays open
                        // with its choices intact.
                        if (!parentDirectory.canWrite()) {
                            JOptionPane.showMessageDialog(parent,
                                SystemControl.getLocalization()
                                    .getLocalizedMessage("confirmationDialogCannotWriteToDirectory.message",
                                        new Object[] {parentDirectory.toString()}),
                                SystemControl.getLocalization().getLocalizedString("confirmationDialogCannotWriteToDirectory.title"),
                                JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    catch (SecurityException e) {
                        JOptionPane.showMessageDialog(parent, SystemControl.getLocalization()
                            .getLocalizedMessage("confirmationDialogAccessToDirectoryDenied.message",
                                new Object[] {parentDirectory.toString()}),
                            SystemControl.getLocalization()
                                .getLocalizedString("confirmationDialogAccessToDirectoryDenied.title"),
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Reached only after the parent directory has passed the writability check.
                    restoreTerminalController.action("restoreTerminalAction");
                }
            });
        // Disabled until setRestoreTerminalButtonEnabledState finds that both path fields are
        // non-empty. Set after setAction, which enables the button like its action.
        restoreTerminalButton.setEnabled(false);
        buttonsPanel.add(restoreTerminalButton);

        JButton cancelButton = new JButton();
        cancelButton.setName(CANCEL_BUTTON_NAME);
        cancelButton.setAction(
            new AbstractAction(SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.btnCancel")) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Closing is left to the controller rather than handled by the dialog itself.
                    restoreTerminalController.action("closeDialogAction");
                }
            });
        buttonsPanel.add(cancelButton);
    }

    /**
     * Sets the state of the restore terminal button. Which will be enabled if both source and result paths have
     * a valid string associated to them. Otherwise, it will be disabled.
     */
    private void setRestoreTerminalButtonEnabledState() {
        final String readFromText = readFromTextField.getText();
        final String writeToText = writeToTextField.getText();
        // Requires both fields to be non-null and non-empty. For example, if the source field
        // holds a path but the chooser was cancelled on the destination, writeToText is "", and
        // the button is disabled.
        final boolean isEnabled = readFromText != null && !readFromText.isEmpty() && writeToText != null
            && !writeToText.isEmpty();
        restoreTerminalButton.setEnabled(isEnabled);
    }

    /**
     * Sets the state of the write to file button. Which will be enabled if source path field has a valid string.
     * Otherwise, it will be disabled.
     */
    private void setWriteToButtonEnabledState() {
        final String readFromText = readFromTextField.getText();
        // If the source text is empty, the write-to button is disabled, which also happens after a
        // cancelled read-from chooser clears the field.
        final boolean isEnabled = readFromText != null && !readFromText.isEmpty();
        writeToButton.setEnabled(isEnabled);
    }
}
