/*
 * Builds a modal, fixed-size dialog that shows a localized header with a logo, an identifier line
 * and a version line, and a close button. The constructor stores the controller and passes the two
 * strings to initLayout. initLayout builds the header, info and footer panels in turn and only
 * then stacks them top to bottom with separators between them. The close button does not hide the
 * dialog itself; it calls the controller's closeDialog.
 */
package com.briviza.homeclient.ui.dialogs;

import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.briviza.homeclient.ui.controllers.AboutController;
import com.garvatix.systemcontrol.framework.SystemControl;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Dialog to display Home client 'about' informations.
 */
public class AboutDialog extends JDialog
{

   private static final long serialVersionUID = 5073291201827991123L;

   /**
    * Thickness in pixels of the empty margin on all four sides of the header panel.
    */
   private static final int HEADER_BORDER_SIZE        = 10;
   /**
    * Thickness in pixels of the empty margin on all four sides of the footer that holds the close
    * button.
    */
   private static final int CLOSE_BUTTON_BORDER_SIZE  = 10;



   /** Controller associated from about dialog. */
   private AboutController controller;

   /** Content panel. */
   private JPanel contentPanel;

   /** header information panel */
   private JPanel headerPanel;
   private JLabel lbHeaderText;
   private JLabel lbIcon;

   /** information panel */
   private JPanel infoPanel;
   private JLabel lbVersion;
   /**
    * Filled from the identifier passed to the constructor; placed above the version label in the
    * info panel.
    */
   private JLabel lbhomeClientUUID;

   private JPanel footerPanel;
   private JButton btnClose;




   /**
    * Constructor.
    * @param controller associated controller
    */
   public AboutDialog(AboutController controller, JFrame frame, String homeClientVersion, String homeClientUUID)
   {
      // The frame becomes the dialog's owner.
      super(frame);
      this.controller = controller;

      // The version and identifier strings only go into label text here; neither is kept in a
      // field.
      initLayout(homeClientVersion, homeClientUUID);
   }

   /**
    * Initialize layout.
    */
   private void initLayout(String homeClientVersion, String homeClientUUID)
   {
      setLayout(new BorderLayout());
      setTitle(SystemControl.getLocalization().getLocalizedString("aboutDialog.title"));
      // Once shown, setVisible(true) blocks the caller until the dialog is hidden again.
      setModal(true);
      setResizable(false);


      contentPanel = new JPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

      // The three init methods assign headerPanel, infoPanel and footerPanel, so they must run
      // before those fields are added to contentPanel below.
      this.initHeaderPanel();

      this.initInfoPanel(homeClientVersion, homeClientUUID);

      this.initFooterPanel();



      contentPanel.add(this.headerPanel);
      contentPanel.add(new JSeparator());
      contentPanel.add(this.infoPanel);
      contentPanel.add(new JSeparator());
      contentPanel.add(this.footerPanel);

      this.add(contentPanel, BorderLayout.CENTER);

      // pack sizes the dialog to its contents' preferred sizes; the next line then pins the
      // preferred size to that packed value.
      this.pack();
      this.setPreferredSize(this.getPreferredSize());
   }


   /**
    * Initialize header panel and components.
    */
   private void initHeaderPanel()
   {
      this.headerPanel = new JPanel();
      this.headerPanel.setLayout(new BoxLayout(this.headerPanel, BoxLayout.X_AXIS));
      this.headerPanel.setBorder(BorderFactory.createEmptyBorder(HEADER_BORDER_SIZE, HEADER_BORDER_SIZE, HEADER_BORDER_SIZE, HEADER_BORDER_SIZE));
      this.headerPanel.setOpaque(false);


      // The label's component name is the same localization key that supplies its text.
      lbHeaderText = createLabel("aboutDialog.headerText", SystemControl.getLocalization().getLocalizedString("aboutDialog.headerText"),
                                 UIConstants.INFO_TITLE_FONT);

      ImageIcon img = new ImageIcon(UIResourceHandler.getCommonResource("logo_airbus.png"));
      this.lbIcon = new JLabel(img);

      headerPanel.add(this.lbHeaderText);
      // The strut keeps at least 10 pixels between text and logo, and the glue takes any extra
      // width, pushing the logo to the right edge.
      headerPanel.add(Box.createHorizontalStrut(10));
      headerPanel.add(Box.createHorizontalGlue());
      headerPanel.add(this.lbIcon);
   }


   /**
    * Initialize info panel and components.
    */
   private void initInfoPanel(String homeClientVersion, String homeClientUUID)
   {
      this.infoPanel = new JPanel();
      this.infoPanel.setLayout(new BoxLayout(this.infoPanel, BoxLayout.Y_AXIS));
      // The 60-pixel top inset leaves a wide gap between the header separator and the info lines.
      this.infoPanel.setBorder(BorderFactory.createEmptyBorder(60, 5, 5, 5));
      this.infoPanel.setOpaque(false);

      // getLocalizedMessage inserts the version into the localized pattern as its single argument.
      lbVersion = createLabel("aboutDialog.version", SystemControl.getLocalization().getLocalizedMessage("aboutDialog.version", new Object[] {homeClientVersion}), UIConstants.DEFAULT_FONT);
      lbhomeClientUUID = createLabel("aboutDialog.homeClientUUID", SystemControl.getLocalization().getLocalizedMessage("aboutDialog.homeClientUUID", new Object[] {homeClientUUID}), UIConstants.DEFAULT_FONT);


      this.infoPanel.add(Box.createHorizontalGlue());
      // The identifier is added before the version, so it appears above it in this vertical box.
      this.infoPanel.add(this.lbhomeClientUUID);
      this.infoPanel.add(Box.createHorizontalStrut(5));
      this.infoPanel.add(this.lbVersion);
   }


   /**
    * Initialize footer panel and components.
    */
   private void initFooterPanel()
   {
      this.footerPanel = new JPanel();
      this.footerPanel.setLayout(new BorderLayout());
      this.footerPanel.setBorder(BorderFactory.createEmptyBorder(CLOSE_BUTTON_BORDER_SIZE, CLOSE_BUTTON_BORDER_SIZE, CLOSE_BUTTON_BORDER_SIZE, CLOSE_BUTTON_BORDER_SIZE));
      this.footerPanel.setOpaque(false);

      btnClose = new JButton();
      btnClose.setName("aboutDialog.btnClose");
      // The action's name becomes the button's text.
      btnClose.setAction(new AbstractAction(SystemControl.getLocalization().getLocalizedString("aboutDialog.btnClose"))
      {
         public void actionPerformed(ActionEvent e)
         {
            // Closing is left to the controller; this action does not hide or dispose the dialog.
            getController().closeDialog();
         }
      });

      // EAST keeps the button at the right edge of the footer.
      this.footerPanel.add(btnClose, BorderLayout.EAST);
   }


   /**
    * Create a label with (name, text) and return it.
    * @param name name of the label
    * @param text text of the label
    * @param font font of the label
    * @return the visualization component
    */
   private JLabel createLabel(String name, String text, Font font)
   {
      JLabel label;

      // Sets name, font and then text on a new label; createLabel adds it to no panel.
      label = new JLabel();
      label.setName(name);
      label.setFont(font);
      label.setText(text);
      return label;
   }

   /**
    * Return the controller associated with this about dialog.
    * @return controller associated with this about dialog
    */
   private AboutController getController()
   {
      // Used by the close action, where this dialog's controller field is read.
      return this.controller;
   }


}
