/*
 * Shows the result of a finished terminal operation: a bold status line with an OK, warning or
 * error icon, and below it an info line with an optional button that opens the folder of the
 * result file. updateOperationStatus takes a status container, stores its localization keys and
 * result path in fields, and resolves them to text. updateLocalization later resolves the same
 * stored keys again, so the texts follow a language change without a new status. A null key leaves
 * its text untouched, so these fields are the state shared between updating and relocalizing.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;
import com.garvatix.taqto.common.gui.ToolButton;

import info.clearthought.layout.TableLayout;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TerminalOperationCompletedPanel extends TransparentPanel {
    private static final long serialVersionUID = 1L;
    
    /**
     * An instance field initializer, so the icon is loaded before the constructor body reads its
     * height to size a row.
     */
    private ImageIcon iconResultFileButtonPath = new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_offline_task_result_file_path.png"));

    private static final int VGAP = 5;
    private static final Font BOLD_FONT = UIConstants.INFO_TITLE_FONT;
    private static final Font SMALL_FONT  = UIConstants.DEFAULT_FONT;
    
    /**
     * Example: with a 14-point title font the status row is 17 pixels high.
     */
    private static final int BOLD_ROW_HEIGHT = BOLD_FONT.getSize() + 3;

    private JLabel operationStatusLabel;
    private JPanel operationInfoPanel;
    private JLabel operationInfoLabel;
    private ToolButton btnOpenResultFilePath;
    /**
     * Keys, not texts, are stored so updateLocalization can translate them again; each is null
     * while its text is not in use.
     */
    private String operationStatusLocalizationKey;
    private String operationStatusTooltipLocalizationKey;
    private String operationInfoLocalizationKey;
    private String resultFileButtonTooltipLocalizationKey;
    private String resultFilePath;
    
    public TerminalOperationCompletedPanel() {
        // Icon height plus 6 pixels, so a 24-pixel icon gives a 30-pixel row that fits the button.
        int operationInfoRowHeight = iconResultFileButtonPath.getIconHeight() + 6;
        
        final double[][] COLUMN_AND_ROW_SIZES = {
                // columns
                { TableLayout.FILL },
                // rows
                { BOLD_ROW_HEIGHT, operationInfoRowHeight }
                };
        TableLayout layout = new TableLayout(COLUMN_AND_ROW_SIZES);
        layout.setVGap(VGAP);
        setLayout(layout);

        initView();
    }
    
    private void initView() {
        operationStatusLabel = createTextLabel("operationCompletedStatus", BOLD_FONT);
        add(operationStatusLabel, "0, 0");
        
        createOperationInfoPanel();
        add(operationInfoPanel, "0,1");
    }

    private void createOperationInfoPanel() {
        operationInfoPanel = new TransparentPanel();
        operationInfoPanel.setLayout(new BoxLayout(operationInfoPanel, BoxLayout.X_AXIS));
        
        operationInfoLabel = createTextLabel("operationCompletedInfo", SMALL_FONT);
        
        createResultFileButton();
        
        // Glue on both sides centres the label, the 5-pixel strut and the button as one group.
        operationInfoPanel.add(Box.createHorizontalGlue());
        operationInfoPanel.add(operationInfoLabel);
        operationInfoPanel.add(Box.createHorizontalStrut(VGAP));
        operationInfoPanel.add(btnOpenResultFilePath);
        operationInfoPanel.add(Box.createHorizontalGlue());
    }

    private JLabel createTextLabel(String name, Font font) {
        JLabel label = new JLabel();
        label.setName(name);
        label.setFont(font);
        label.setHorizontalAlignment(JLabel.CENTER);
        return label;
    }
    
    private void createResultFileButton() {
        btnOpenResultFilePath = new ToolButton();
        btnOpenResultFilePath.setFocusable(false);
        // A null text keeps the button icon-only; the icon comes from the action set later.
        btnOpenResultFilePath.setText(null);
        btnOpenResultFilePath.setName("btnOpenResultFilePath");
    }

    /**
     * The container must not be null, because both steps use it directly.
     */
    public void updateOperationStatus(TerminalOperationStatusContainer operationStatus) {
        updateStatusLabel(operationStatus);
        updateInfoLabel(operationStatus);
    }

    private void updateStatusLabel(TerminalOperationStatusContainer operationStatusContainer) {
        operationStatusLocalizationKey = operationStatusContainer.getStatus();
        
        // NOT_STARTED clears the icon and tooltip; any other status picks an icon by level, and a
        // level not listed leaves the previous icon and tooltip in place.
        if (operationStatusContainer.getOperationStatus() != OperationStatus.NOT_STARTED) {
            switch (operationStatusContainer.getOperationStatusLevel()) {
                case OK:
                    updateIconAndTooltipToStatusLabel("icons/icon_terminal_status_success.png", operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                case WARNING:
                    updateIconAndTooltipToStatusLabel("icons/icon_terminal_status_warning.png", operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                case ERROR:
                    updateIconAndTooltipToStatusLabel("icons/icon_terminal_status_error.png", operationStatusContainer.getOperationStatusLevelInfo());
                    break;
                default:
                    break;
            }
        } else {
            clearStatusLabelIconAndToolTip();
        }
        
        updateStatusLabelText();
    }

    private void updateIconAndTooltipToStatusLabel(String iconPath, String tooltipLocalizationKey) {
        operationStatusLabel.setIcon(new ImageIcon(UIResourceHandler.getCommonResource(iconPath)));
        // The raw key is set first and then replaced by its localized text in the next call; a
        // null key leaves no tooltip.
        operationStatusLabel.setToolTipText(tooltipLocalizationKey);
        operationStatusTooltipLocalizationKey = tooltipLocalizationKey;
        updateStatusLabelTooltipText();
    }

    private void clearStatusLabelIconAndToolTip() {
        operationStatusLabel.setIcon(null);
        operationStatusLabel.setToolTipText("");
        operationStatusTooltipLocalizationKey = null;
    }

    private void updateInfoLabel(TerminalOperationStatusContainer operationStatus) {
        operationInfoLocalizationKey = operationStatus.getInfo();
        updateInfoLabelText();

        // Hiding the button also nulls its tooltip key and path, so a later updateLocalization
        // does not restore an old tooltip.
        if (displayOpenResultFileButton(operationStatus)) {
            setOpenResultFileButton(operationStatus);
        } else {
            btnOpenResultFilePath.setVisible(false);
            btnOpenResultFilePath.setToolTipText(null);
            resultFileButtonTooltipLocalizationKey = null;
            resultFilePath = null;
        }
    }

    private boolean displayOpenResultFileButton(TerminalOperationStatusContainer operationStatus) {
        // True only for file task operations whose status contains none of the three listed
        // errors.
        return	   operationStatus.isFileTaskOperation() 
               && !operationStatus.containsOperationError(OperationError.UNSUPPORTED_FIRMWARE_DATA_FORMAT) 
               && !operationStatus.containsOperationError(OperationError.UNSUPPORTED_TASK_FILE_FORMAT_VERSION) 
               && !operationStatus.containsOperationError(OperationError.WRITE_RESULT_USER_CANCELLED_OPERATION);
    }

    private void setOpenResultFileButton(
            TerminalOperationStatusContainer operationStatus) {
        btnOpenResultFilePath.setVisible(true);
        resultFilePath = operationStatus.getResultFilePath();

        // Each call installs a new action in place of the previous one; the action reads the
        // resultFilePath field when clicked, so it uses the most recent path.
        btnOpenResultFilePath.setAction(new AbstractAction("openResultFilePathAction",
                iconResultFileButtonPath) {

            @Override
            public void actionPerformed(ActionEvent event) {
                File file = new File(resultFilePath);
                // Opens the folder containing the file in the desktop's file browser, not the file
                // itself.
                File resultFileFolderPath = new File(file.getParent());
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.open(resultFileFolderPath);
                } catch (IOException e) {
                    // A failure is only traced with the folder path; the user sees no message.
                    SysCtrlUtils.trace("HomeClientUI", TraceLevel.ERROR,
                            "Could not open result file path in file explorer. Path was %s",
                            new Object[]{resultFileFolderPath});
                }
            }
        });

        // The localized tooltip message gets resultFilePath as its argument.
        resultFileButtonTooltipLocalizationKey = "terminalStatus.fileTask.success.info.tooltip";
        updateResultFileButtonTooltipText();
    }

    /**
     * Each step does nothing while its key is null, so a call before any status was set changes
     * nothing.
     */
    public void updateLocalization() {
        updateStatusLabelText();
        updateStatusLabelTooltipText();
        updateInfoLabelText();
        updateResultFileButtonTooltipText();
    }

    private void updateStatusLabelText() {
        if (operationStatusLocalizationKey != null) {
            operationStatusLabel.setText(SystemControl.getLocalization().getLocalizedString(
                    operationStatusLocalizationKey));
            // The label is hidden whenever its translation is empty.
            operationStatusLabel.setVisible(!operationStatusLabel.getText().isEmpty());
        }
    }

    private void updateStatusLabelTooltipText() {
        if (operationStatusTooltipLocalizationKey != null) {
            operationStatusLabel.setToolTipText(SystemControl.getLocalization().getLocalizedString(
                    operationStatusTooltipLocalizationKey));
        }
    }
    
    private void updateInfoLabelText() {
        if (operationInfoLocalizationKey != null) {
            operationInfoLabel
                    .setText(SystemControl.getLocalization().getLocalizedString(operationInfoLocalizationKey));
            // As with the status line, the info label is hidden when its translated text is empty.
            operationInfoLabel.setVisible(!operationInfoLabel.getText().isEmpty());
        }
    }
    
    private void updateResultFileButtonTooltipText() {
        if (resultFileButtonTooltipLocalizationKey != null) {
            btnOpenResultFilePath.setToolTipText(SystemControl.getLocalization().getLocalizedMessage(
                    resultFileButtonTooltipLocalizationKey, new Object[]{resultFilePath}));
        }
    }
}
