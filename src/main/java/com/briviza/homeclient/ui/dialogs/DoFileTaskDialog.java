/*
 * Modal, resizable dialog in which the user picks a source file and a result file for a task on a
 * named terminal, then asks the controller to run it or cancel. The constructor builds a read-only
 * terminal row, a source row and a result row, then the bottom buttons. This order matters:
 * setupResultFilePanel calls enableWriteToButton, which reads the source text field, and
 * setupBottomButtons calls enableDoTaskButton, which reads both text fields. Choosing a source
 * fills both fields and the inherited path fields, deriving the result through
 * FileTaskWriteUIUtil.buildWriteToFile; choosing a result replaces only the result. Do Task checks
 * that the result's parent directory is writable before calling the controller.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.controllers.DoFileTaskController;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.border.CompoundBorder;

/**
 * DoFileTaskDialog represents the Do File Task dialog.
 *
 */
public class DoFileTaskDialog extends FileTaskDialog
{

   private static final long		serialVersionUID			= -3295558134329400085L;

   /**
    * Minimum dialog size in pixels; the user can enlarge the dialog but not shrink it below this.
    */
   private static final int		DIALOG_MIN_WIDTH			= 650;
   private static final int		DIALOG_MIN_HEIGHT			= 250;
   /**
    * These names are assigned to the components with setName.
    */
   private static final String	READ_FROM_BUTTON_NAME		= "btnReadFrom";
   private static final String	WRITE_TO_BUTTON_NAME		= "btnWriteTo";
   private static final String	DO_TASK_BUTTON_NAME			= "btnDoTask";
   private static final String	CANCEL_BUTTON_NAME			= "btnCancel";
   private static final String	TERMINAL_NAME_TEXT_FIELD_NAME		= "txtFieldTerminalName";
   private static final String	READ_FROM_TEXT_FIELD_NAME	= "txtFieldReadFrom";
   private static final String	WRITE_TO_TEXT_FIELD_NAME	= "txtFieldWriteTo";
   /**
    * Width in pixels of the fixed gap between the browse button and its text field in each file
    * row.
    */
   private static final int		EMPTY_SPACE_BETWEEN_COMPONENTS		= 5;

   // The trace identifier.
   protected static final String TRACE_IDENTIFIER = "DoFileTaskDialog";

   /** Controller associated from do file task dialog. */
   private DoFileTaskController doFileTaskController;

   /** Do file task panel. */
   private JPanel							upContentPanel;

   /**
    * Every component field stays null until its setup method runs from the constructor; the
    * listeners and the enable methods rely on them existing by then.
    */
   private JPanel							terminalPanel				= null;
   private JLabel							terminalNameLabel			= null;
   private JTextField						terminalNameContentTextField		= null;

   private JPanel							sourceFilePanel				= null;
   private JButton							readFromButton				= null;
   private JTextField						readFromTextField			= null;

   private JPanel							resultFilePanel				= null;
   private JButton							writeToButton				= null;
   private JTextField						writeToTextField			= null;

   private JPanel							bottomButtonsPanel			= null;
   private JButton							doTaskButton				= null;
   private JButton							cancelButton				= null;


   /**
    * Constructor.
    * @param controller associated controller.
    * @param terminalDisplayName The name of the terminal to be displayed in the Terminal panel,
    * since the Terminal panel cannot be accessed by the user.
    */
   public DoFileTaskDialog(DoFileTaskController controller, String terminalDisplayName)
   {
      // The owner is the frame returned by HomeClientUiController; the base constructor also sets
      // the dialog icon.
      super(HomeClientUiController.getHomeFrame());
      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "DoFileTaskDialog(): Creating the Do File Task dialog.");

      // Read later by the Do Task and Cancel actions.
      doFileTaskController = controller;


      setTitle(SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.title"));
      // The minimum size applies even though the dialog is resizable.
      setMinimumSize(new Dimension(DIALOG_MIN_WIDTH, DIALOG_MIN_HEIGHT));
      setModal(true);
      setResizable(true);

      upContentPanel = new JPanel(); // Means the view without the buttons panel.
      upContentPanel.setLayout(new BoxLayout(upContentPanel, BoxLayout.Y_AXIS));

      // Setup Terminal panel in the correct order.
      setupTerminalPanel(terminalDisplayName);
      // Setup the Source file panel in the correct order.
      setupSourceFilePanel();
      // Setup the Result file panel in the correct order.
      setupResultFilePanel();

      upContentPanel.add(terminalPanel);
      upContentPanel.add(sourceFilePanel);
      upContentPanel.add(resultFilePanel);
      // Trailing glue takes extra height when the dialog is enlarged, so the three rows stay at
      // the top.
      upContentPanel.add(Box.createGlue());

      // Must follow the row setup, because enableDoTaskButton reads both file text fields.
      setupBottomButtons();

      // The rows go in CENTER, which receives extra space; SOUTH keeps the buttons at the bottom
      // edge.
      add(upContentPanel, BorderLayout.CENTER);
      add(bottomButtonsPanel, BorderLayout.SOUTH);

      pack();

      // Pins the preferred size to the value computed by pack.
      setPreferredSize(getPreferredSize());

      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "DoFileTaskDialog(): The Do File Task dialog was created.");
   }


   /**
    * Setup the Terminal panel with the corresponding labels and fields.
    * @param terminalName The terminal's name,
    * since the Terminal panel cannot be accessed by the user.
    */
   private void setupTerminalPanel(String terminalName)
   {
      // Controls the terminalPanel layout.
      terminalPanel = new JPanel();
      terminalPanel.setLayout(new BoxLayout(terminalPanel, BoxLayout.X_AXIS));
      // Left alignment lines this row up with the other rows in the vertical box.
      terminalPanel.setAlignmentX(LEFT_ALIGNMENT);


      // 1.) Fill terminalPanel/upContentPanel
      //
      terminalNameLabel = new JLabel(								// Name label
                                     SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.lblName"));

      terminalNameContentTextField = new JTextField();
      // Text field with Terminal name.
      terminalNameContentTextField.setName(TERMINAL_NAME_TEXT_FIELD_NAME);
      // Limit the height to the preferred one, otherwise the text field would occupy all available space.
      terminalNameContentTextField.setMaximumSize(
                                                  new Dimension(Integer.MAX_VALUE,
                                                                terminalNameContentTextField.getPreferredSize().height));
      // The terminal name can only be shown, never typed; it comes from the constructor argument.
      terminalNameContentTextField.setEditable(false);
      // Client panel does not have border.
      terminalNameContentTextField.setBorder(BorderFactory.createEmptyBorder());
      // Background colour shall be the same as the terminalPanel colour.
      terminalNameContentTextField.setOpaque(false);

      terminalNameContentTextField.setText(terminalName);


      // Layout the terminalPanel.
      terminalPanel.add(terminalNameLabel);
      terminalPanel.add(terminalNameContentTextField);              // Name content of the Terminal.


      // 2.) Finish layout the upContentPanel.
      //
      // Set up outline border for terminalPanel.
      CompoundBorder border0 = BorderFactory.createCompoundBorder(
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                                  BorderFactory.createLineBorder(Color.GRAY));
      // The title sits on a compound border: a 5-pixel outer margin around a gray line.
      terminalPanel.setBorder(
                              BorderFactory.createTitledBorder(
                                                               border0,
                                                               SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.headerTerminal")));


      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "setupTerminalPanel(): Done.");
   }


   /**
    * Setup the Source file panel with the corresponding button for browsing and a read-only text field.
    */
   private void setupSourceFilePanel()
   {
      // Controls the sourceFilePanel layout.
      sourceFilePanel = new JPanel();
      sourceFilePanel.setLayout(new BoxLayout(sourceFilePanel, BoxLayout.X_AXIS));
      sourceFilePanel.setAlignmentX(LEFT_ALIGNMENT);


      // 1.) Fill sourceFilePanel/upContentPanel
      //
      // Read From button.
      readFromButton = new JButton(
                                   SystemControl.getLocalization().getLocalizedString(
                                                                                      "doFileTaskDialog.btnReadFrom"));
      readFromButton.setName(READ_FROM_BUTTON_NAME);
      // Keeps a reference to the dialog, because inside the anonymous listener this refers to the
      // listener; it becomes the file chooser's parent.
      final DoFileTaskDialog doFileTaskDialog = this;
      // Add actionListener to the read from button.
      readFromButton.addActionListener(new ActionListener()
      {

         // The method is called when the read from button is pressed.
         public void actionPerformed(ActionEvent e)
         {
            // File to be used for further processing.
            File selectedFile = null;

            // The method returns the file, if the file was selected in the dialog. Otherwise, the method returns null.
            selectedFile = FileTaskWriteUIUtil.displayReadFromFileChooserDialog(doFileTaskDialog, readFromTextField.getText(), getLocale());

            // A chosen source always overwrites the result too: the result path is rebuilt from
            // the source string, replacing any result picked earlier with Write To.
            if (selectedFile != null) // The selectedFile is not null, when the file was selected, not in the other cases.
            {
               // The selected file will be displayed.
               readFromTextField.setText(selectedFile.toString());
               // The outputFile is deduced from the selected file.
               File writeToFile = FileTaskWriteUIUtil.buildWriteToFile(selectedFile.toString());
               // The outputFile will be displayed in the Result file text field.
               writeToTextField.setText(writeToFile.toString());

               // Kept in the inherited fields that getSourceFilePath and getResultFilePath return.
               sourceFilePath = selectedFile.toPath();
               resultFilePath = writeToFile.toPath();

            }
            else // The selectedFile is null, when no file was selected.
            {
               // The Source file field will be empty.
               readFromTextField.setText("");
               // The Result file field will be empty.
               writeToTextField.setText("");

               // A chooser closed without a selection clears both fields and both paths, which
               // disables both Write To and Do Task.
               sourceFilePath = null;
               resultFilePath = null;

            }

            // When the file was selected, the write to button will be enabled.
            enableWriteToButton();
            // When the write to input was changed, the doTask button is checked and if neccessary, it will be enabled.
            enableDoTaskButton();
         }
      });


      // Source file text field.
      readFromTextField = new JTextField();
      // Text field with generated file absolute path.
      readFromTextField.setName(READ_FROM_TEXT_FIELD_NAME);
      // Sets to read-only.
      readFromTextField.setEditable(false);
      // Sets to disable. It is graphic representation.
      readFromTextField.setEnabled(false);
      // Limit the height to the preferred one, otherwise the text field would occupy all available space.
      readFromTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, readFromTextField.getPreferredSize().height));



      // Layout the sourceFilePanel.
      sourceFilePanel.add(readFromButton);
      // Fixed gap of EMPTY_SPACE_BETWEEN_COMPONENTS pixels between the button and the text field.
      sourceFilePanel.add(Box.createRigidArea(new Dimension(EMPTY_SPACE_BETWEEN_COMPONENTS, 0)));
      sourceFilePanel.add(readFromTextField);



      // 2.) Finish layout the upContentPanel.
      //
      // Set up outline border for sourceFilePanel.
      CompoundBorder border0 = BorderFactory.createCompoundBorder(
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                                  BorderFactory.createLineBorder(Color.GRAY));
      // Adds another 5-pixel inner margin inside the gray line, so the row's contents do not touch
      // it.
      CompoundBorder border1 = BorderFactory.createCompoundBorder(
                                                                  border0,
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5));
      sourceFilePanel.setBorder(
                                BorderFactory.createTitledBorder(
                                                                 border1,
                                                                 SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.headerSourceTaskFile")));


      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "setupSourceFilePanel(): Done.");
   }


   /**
    * Setup the Result file panel with the corresponding button for browsing and a read-only text field.
    */
   private void setupResultFilePanel()
   {
      // Controls the resultFilePanel layout.
      resultFilePanel = new JPanel();
      resultFilePanel.setLayout(new BoxLayout(resultFilePanel, BoxLayout.X_AXIS));
      resultFilePanel.setAlignmentX(LEFT_ALIGNMENT);


      // 1.) Fill resultFilePanel/upContentPanel
      //
      // Write To button.
      writeToButton = new JButton(
                                  SystemControl.getLocalization().getLocalizedString(
                                                                                     "doFileTaskDialog.btnWriteTo"));
      writeToButton.setName(WRITE_TO_BUTTON_NAME);
      final DoFileTaskDialog doFileTaskDialog = this;
      // The locale is captured once while the panel is built, whereas the Read From listener asks
      // for it at each click.
      final Locale locale = this.getLocale();
      // Add actionListener to the Write To button to pop up the file chooser dialog.
      writeToButton.addActionListener(new ActionListener()
      {

         // The method is called when the Write To button is pressed.
         public void actionPerformed(ActionEvent e)
         {
            // File to be used for further processing.
            File selectedFile = null;

            // The method returns the file, if the file was selected in the dialog. Otherwise, the method returns null.
            selectedFile = FileTaskWriteUIUtil.displayWriteToFileChooserDialog(doFileTaskDialog, writeToTextField.getText(), locale);

            // Choosing a result replaces only the result field and path; the source stays as it
            // was.
            if (selectedFile != null) // The selectedFile is not null, when the file was selected, not in the other cases.
            {
               // The selected file will be displayed.
               writeToTextField.setText(selectedFile.toString());

               resultFilePath = selectedFile.toPath();
            }
            else // The selectedFile is null, when no file was selected.
            {
               // The Result file field will be empty.
               writeToTextField.setText("");

               // Clearing only the result keeps Write To enabled but makes enableDoTaskButton
               // disable Do Task.
               resultFilePath = null;
            }

            // When the write to input was changed, the doTask button is checked and if neccessary, it will be enabled.
            enableDoTaskButton();
         }
      });



      // Result file text field.
      writeToTextField = new JTextField();
      // Text field with generated file absolute path.
      writeToTextField.setName(WRITE_TO_TEXT_FIELD_NAME);
      // Limit the height to the preferred one, otherwise the text field would occupy all available space.
      writeToTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, writeToTextField.getPreferredSize().height));
      // Sets to read-only.
      writeToTextField.setEditable(false);
      // Sets to disable. It is graphic representation.
      writeToTextField.setEnabled(false);



      // Layout the resultFilePanel.
      resultFilePanel.add(writeToButton);
      resultFilePanel.add(Box.createRigidArea(new Dimension(EMPTY_SPACE_BETWEEN_COMPONENTS, 0)));
      resultFilePanel.add(writeToTextField);


      // 2.) Finish layout the upContentPanel.
      //
      // Set up outline border for resultFilePanel.
      CompoundBorder border0 = BorderFactory.createCompoundBorder(
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                                  BorderFactory.createLineBorder(Color.GRAY));
      // Same border as the source row: outer margin, gray line, inner margin.
      CompoundBorder border1 = BorderFactory.createCompoundBorder(
                                                                  border0,
                                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // At this point the source field is empty, so the enableWriteToButton call that follows
      // leaves Write To disabled.
      resultFilePanel.setBorder(
                                BorderFactory.createTitledBorder(
                                                                 border1,
                                                                 SystemControl.getLocalization().getLocalizedString("doFileTaskDialog.headerResultFile")));

      // At the beggining, the Write To button can not be enabled, because the path of the source file is not selected at that moment.
      enableWriteToButton();

      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "setupResultFilePanel(): Done.");
   }

   /**
    * Setup call buttons in the bottom of the dialog.
    */

   private void setupBottomButtons()
   {
      bottomButtonsPanel = new JPanel();
      // FlowLayout centres the two buttons in the bottom row.
      bottomButtonsPanel.setLayout(new FlowLayout());

      doTaskButton = new JButton();
      doTaskButton.setName(DO_TASK_BUTTON_NAME);
      final DoFileTaskDialog doFileTaskDialog = this;
      doTaskButton.setAction(new AbstractAction(
                                                SystemControl.getLocalization().getLocalizedString(
                                                                                                   "doFileTaskDialog.btnDoTask"))
      {
         // The method is called when the Do Task button is pressed.
         public void actionPerformed(ActionEvent e)
         {
            // The listeners set resultFilePath in the same branch that fills the result field, and
            // this button is enabled only when that field is non-empty.
            File parentDirectory = resultFilePath.getParent().toFile();

            try
            {
               // File.canWrite also returns false when the directory does not exist; the user is
               // then told, the controller is not called, and the dialog stays open.
               if (!parentDirectory.canWrite())
               {
                  SysCtrlUtils.trace(
                                     				   TRACE_IDENTIFIER,
                                     				   TraceLevel.ERROR,
                                     				   "doFileTaskDialog.btnDoTask.actionPerformed(): " +
                                     				   "The action is not able to be performed," +
                                     				   " because cannot write to the result file directory: " +
                                     				   parentDirectory.toString() +
                                     				   ". Advising the user to select an another directory.");

                  // Display an error to the user. The result file directory is not writable.
                  JOptionPane.showMessageDialog(
                                                doFileTaskDialog,
                                                SystemControl.getLocalization().getLocalizedMessage(
                                                                                                    "confirmationDialogCannotWriteToDirectory.message",
                                                                                                    new Object[]
                                                                                                       {parentDirectory.toString()}),
                                                SystemControl.getLocalization().getLocalizedString(
                                                                                                   "confirmationDialogCannotWriteToDirectory.title"),
                                                JOptionPane.ERROR_MESSAGE);

                  // Leaves the dialog open so the user can pick another result file.
                  return;
               }
            }
            catch (SecurityException ex)
            {
               // canWrite can throw SecurityException when access checks deny it; handled like an
               // unwritable directory, but with its own message.
               SysCtrlUtils.trace(
                                  				TRACE_IDENTIFIER,
                                  				TraceLevel.ERROR,
                                  				"doFileTaskDialog.btnDoTask.actionPerformed(): " +
                                  				"The action is not able to be performed," +
                                  				" because the access is denied to the directory: " +
                                  				parentDirectory.toString() +
                                  				". Advising the user to select an another directory.");

               // Display an error to the user. The access to the result file directory is denied.
               JOptionPane.showMessageDialog(
                                             doFileTaskDialog,
                                             SystemControl.getLocalization().getLocalizedMessage(
                                                                                                 "confirmationDialogAccessToDirectoryDenied.message",
                                                                                                 new Object[]
                                                                                                    {parentDirectory.toString()}),
                                             SystemControl.getLocalization().getLocalizedString(
                                                                                                "confirmationDialogAccessToDirectoryDenied.title"),
                                             JOptionPane.ERROR_MESSAGE);

               return;
            }

            // Call the do file task action.
            doFileTaskController.action("doFileTaskAction");
         }
      });

      // Do Task is added before Cancel, so it appears on the left.
      bottomButtonsPanel.add(doTaskButton);
      // Disable at the beginning, because the file to be result writed was not selected.
      enableDoTaskButton();

      cancelButton = new JButton();
      cancelButton.setName(CANCEL_BUTTON_NAME);
      // Cancel only forwards to the controller; the dialog does not hide itself here.
      cancelButton.setAction(new AbstractAction(
                                                SystemControl.getLocalization().getLocalizedString(
                                                                                                   "doFileTaskDialog.btnCancel"))
      {
         // The method is called when the Cancel button is pressed.
         public void actionPerformed(ActionEvent e)
         {
            // Call the cancel action.
            doFileTaskController.action("cancelAction");
         }
      });
      bottomButtonsPanel.add(cancelButton);

      SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.TRACE, "setupBottomButtons(): Done.");
   }

   /**
    * The Write To button shall be enabled or not depending on whether the source file was selected or not.
    */
   private void enableWriteToButton()
   {
      boolean enable = false;

      String readFromText = readFromTextField.getText();

      // Enabled only for a non-empty source text; the source field is set only by the Read From
      // listener.
      if ((readFromText != null) && (!readFromText.isEmpty()))
      {
         enable = true;
      }

      writeToButton.setEnabled(enable);
   }

   /**
    * The Do Task button shall be enabled or not depending on whether the source file and the
    * result file names are not empty.
    */
   private void enableDoTaskButton()
   {
      boolean enable = false;

      String readFromText = readFromTextField.getText();
      String writeToText = writeToTextField.getText();

      // Both texts must be non-empty: for example, with a source set but the result cleared by a
      // cancelled Write To chooser, enable stays false.
      if ((readFromText != null) && (!readFromText.isEmpty()) && (writeToText != null) && (!writeToText.isEmpty()))
      {
         enable = true;
      }

      doTaskButton.setEnabled(enable);
   }

}
