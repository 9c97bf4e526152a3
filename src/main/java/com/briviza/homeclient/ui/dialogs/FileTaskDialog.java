/*
 * Abstract base for dialogs that track a source path and a result path. The constructor sets the
 * owner frame and window icon. Both paths start null; subclass code assigns them, and callers read
 * them through the two getters.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.ui.UIResourceHandler;

import java.awt.Toolkit;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * FileTaskDialog is the base class for dialogs handling a source file and a result file.
 *
 */
public abstract class FileTaskDialog extends JDialog
{
   /** Dialog icon file name. */
   private static final String DIALOG_ICON_FILE_NAME = "icon_airbus.png";

   /** Dialog file source path. */
   protected Path sourceFilePath = null;

   /** Dialog file result path. */
   protected Path resultFilePath = null;


   /**
    * Constructor.
    * @param parent - parent frame dialog.
    */
   public FileTaskDialog(JFrame parent)
   {
      super(parent);

      // The icon image comes from UIResourceHandler's common resources.
      setIconImage(Toolkit.getDefaultToolkit().createImage(UIResourceHandler.getCommonResource(DIALOG_ICON_FILE_NAME)));
   }

   /**
    * Method for access to the source file selected by the user.
    * @return  Path of the selected source file.
    */
   public Path getSourceFilePath()
   {
      // Null until the subclass records a selection, and again after it clears one.
      return sourceFilePath;
   }

   /**
    * Method for access to the result file selected by the user.
    * @return  Path of the selected result file.
    */
   public Path getResultFilePath()
   {
      // Null until a result is chosen or derived, and again after the subclass clears it.
      return resultFilePath;
   }

}
