/*
 * Shows the restore dialog for a chosen terminal. Once the result file may be written, it closes
 * the dialog and asks the core, on the CoreWorker thread, to restore the terminal from the source
 * file. The terminal and dialog live in fields between opening and the action, so
 * openRestoreDialog must come first.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.dialogs.FileTaskDialog;
import com.briviza.homeclient.ui.dialogs.FileTaskWriteUIUtil;
import com.briviza.homeclient.ui.dialogs.RestoreTerminalDialog;
import com.briviza.homeclient.ui.utils.TerminalDataDisplayUtil;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.briviza.homeclient.ui.workers.CoreWorker;
import com.garvatix.plugins.TerminalBasicInfo;

import java.nio.file.Path;

import javax.swing.JOptionPane;

/**
 * Controller which is responsible of call action from restoreTerminalDialog window
 */
public class RestoreTerminalController extends Controller {
    private TerminalBasicInfo terminalBasicInfo;
    /**
     * Typed as the shared FileTaskDialog, so the action relies only on its path getters and
     * dispose.
     */
    private FileTaskDialog restoreTerminalDialog;

    /**
     * Open restore terminal dialog window
     *
     * @param terminal Selected terminal
     */
    public void openRestoreDialog(TerminalBasicInfo terminal) {
        terminalBasicInfo = terminal;
        restoreTerminalDialog = new RestoreTerminalDialog(this,
                TerminalDataDisplayUtil.parseTerminalDisplayName(terminalBasicInfo));
        restoreTerminalDialog.setLocationRelativeTo(mainController.getView(TerminalStatusView.class));
        restoreTerminalDialog.setLocale(HomeClientUiController.getCore().getLocale());
        restoreTerminalDialog.setVisible(true);
    }

    /**
     * Cancel the dialog window for restoring configuration to the terminal.
     */
    public void closeDialogAction() {
        restoreTerminalDialog.dispose();
    }

    /**
     * Starts restore terminal operation.
     */
    public void restoreTerminalAction() {
        final Path sourceFilePath;
        final Path resultFilePath = restoreTerminalDialog.getResultFilePath();
        // Any result other than OK_OPTION stops the action here, before the source path is read.
        int isWritingOk = FileTaskWriteUIUtil.checkIfResultFileAlreadyExistsAndIsItOkToOverwrite(resultFilePath.toFile(),
                restoreTerminalDialog);
        if (isWritingOk != JOptionPane.OK_OPTION) {
            // Overwrite not approved. Do not close the dialog so the user can still choose a new path.
            return;
        }
        sourceFilePath = restoreTerminalDialog.getSourceFilePath();
        // Disposed only after both paths have been read from the dialog.
        closeDialogAction();

        // execute core.restoreTerminal on CoreWorker thread, for the terminal of this dialog
        final TerminalBasicInfo terminal = terminalBasicInfo;
        CoreWorker.execute(() -> HomeClientUiController.getCore()
                .restoreTerminal(terminal, sourceFilePath, resultFilePath));

    }
}
