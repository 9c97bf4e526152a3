/*
 * Opens a file task dialog for one terminal and remembers that terminal. On confirmation it checks
 * whether the result file may be overwritten, closes the dialog and hands the task to the core on
 * the CoreWorker thread; cancelling only disposes the dialog. openDoFileTaskDialog must run before
 * either action, since both read the dialog field.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.dialogs.DoFileTaskDialog;
import com.briviza.homeclient.ui.dialogs.FileTaskWriteUIUtil;
import com.briviza.homeclient.ui.utils.TerminalDataDisplayUtil;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.briviza.homeclient.ui.workers.CoreWorker;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.nio.file.Path;

import javax.swing.JOptionPane;

public class DoFileTaskController extends Controller {

    protected static final String TRACE_IDENTIFIER = "DoFileTaskController";

    private DoFileTaskDialog doFileTaskDialog;

    private TerminalBasicInfo terminalBasicInfo;

    /**
     * Show the Do File Task dialog.
     * @param terminalBasicInfo The terminal for which the File Task is initiated
     */
    public void openDoFileTaskDialog(TerminalBasicInfo terminalBasicInfo) {
        // The ternary keeps the trace call from throwing when the terminal is null.
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG,
                "openDoFileTaskDialog(): Requested to open the Do File Task dialog. Terminal basic info: " + (terminalBasicInfo != null ? terminalBasicInfo.toString() : "null"));

        // Kept for doFileTaskAction, which takes no terminal parameter.
        this.terminalBasicInfo = terminalBasicInfo;

        doFileTaskDialog = new DoFileTaskDialog(this, TerminalDataDisplayUtil.parseTerminalDisplayName(terminalBasicInfo));
        // Positioned against the terminal status view from mainController, which must already be
        // set.
        doFileTaskDialog.setLocationRelativeTo(mainController.getView(TerminalStatusView.class));
        doFileTaskDialog.setLocale(HomeClientUiController.getCore().getLocale());
        doFileTaskDialog.setVisible(true);
    }

    /**
     * Cancel button action, close the dialog.
     */
    public void cancelAction() {
        doFileTaskDialog.dispose();
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "cancelAction(): The Do File Task dialog was closed.");
    }

    /**
     * Perform the file task operation according to selected file task settings.
     */
    public void doFileTaskAction() {
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "doFileTaskAction(): The do file task action was called.");

        final Path sourceFilePath;

        final Path resultFilePath = doFileTaskDialog.getResultFilePath();

        // Only OK_OPTION lets the task go ahead.
        int isWritingOk = FileTaskWriteUIUtil.checkIfResultFileAlreadyExistsAndIsItOkToOverwrite(resultFilePath.toFile(),
                doFileTaskDialog);
        if (isWritingOk != JOptionPane.OK_OPTION) {
            // Overwrite not approved. Do not close the dialog so the user can still choose a new path.
            return;
        }

        // Both paths are read before dispose, so the background task needs nothing further from
        // the dialog.
        sourceFilePath = doFileTaskDialog.getSourceFilePath();
        doFileTaskDialog.dispose();
        SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.DEBUG, "doFileTaskAction(): The Do File Task dialog was closed.");

        // The terminal is read from the field now, when the task is queued, so reopening the
        // dialog for another terminal before the task runs does not change it.
        final TerminalBasicInfo terminal = terminalBasicInfo;
        // File task is performed on CoreWorker thread
        CoreWorker.execute(new Runnable() {
            @Override
            public void run() {
                HomeClientUiController.getCore().startFileTask(terminal, sourceFilePath.toFile(),
                        resultFilePath.toFile());
            }
        });
    }

}
