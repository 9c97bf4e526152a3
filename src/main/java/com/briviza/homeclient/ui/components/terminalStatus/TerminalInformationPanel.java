/*
 * Displays a terminal's type, version strings, unique id and SSI in a two-column grid inside a
 * rounded border, each value under a localized title. localize runs once at construction to fill
 * the titles and to cache the fallback texts and format strings that displayTerminal uses.
 * updateLocalization repeats that work and re-formats the version lines from the last version map.
 * displayTerminal replaces missing or empty values with the cached fallbacks, and a null terminal
 * blanks every value label. The version map from the last terminal is the state shared by
 * displayTerminal, formatSwVersion and updateLocalization.
 */
package com.briviza.homeclient.ui.components.terminalStatus;

import com.briviza.homeclient.ui.UIConstants;
import com.briviza.homeclient.ui.UIResourceHandler;
import com.garvatix.plugins.Itsi;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.localization.LocalizationStorage;
import com.garvatix.taqto.common.gui.RoundedBorder;

import info.clearthought.layout.TableLayout;

import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TerminalInformationPanel extends TransparentPanel {

    private static final long serialVersionUID = -8029465098174198662L;

    /**
     * Keys looked up in the terminal's software version map; SW1_KEY and SW2_KEY also serve as the
     * component names of their labels.
     */
    private static final String SW1_KEY = "SW1";
    private static final String SW2_KEY = "SW2";
    private static final String LANGPACK_KEY = "LANGPACK";

    /**
     * Static, so the icon is loaded once when the class is initialized and shared by every title
     * label of every instance.
     */
    private static final ImageIcon INFO_TITLE_ICON = new ImageIcon(UIResourceHandler.getCommonResource("icons/icon_info_title.png"));

    private JLabel terminalIdTitleLabel;
    private JLabel lbTerminalId;

    private JLabel ssiTitleLabel;
    private JLabel lbSsi;
    private JLabel terminalTypeTitleLabel;
    private JLabel lbType;
    private JLabel versionInformationTitleLabel;
    private JLabel lbSw1Version;
    private JLabel lbSw2Version;
    private JLabel lbLanguagePack;
    /**
     * Each holds a localized prefix followed by " %s", which formatSwVersion fills with the
     * version.
     */
    private String sw1TextFormat;
    private String sw2TextFormat;
    private String langPackTextFormat;
    /**
     * Fallback texts cached by localize, so displayTerminal and formatSwVersion need no lookup on
     * each update.
     */
    private String notAvailableText;
    private String unrecognizedTerminalText;
    /**
     * Null until displayTerminal first runs with a terminal; formatSwVersion reads it, so it must
     * be set before that method is called.
     */
    private Map<String, String> versionMap;

    public TerminalInformationPanel() {
        initView();
    }

    private void initView() {
        setBorder(new RoundedBorder(UIConstants.DARK_PANEL_BORDER, 1.4f, UIConstants.DEFAULT_BORDER_RADIUS));
        // Column 0 holds type and version data and column 2 holds id and SSI, with the fixed
        // 100-pixel column 1 left empty as a spacer; the four rows alternate title and value.
        double[][] columnAndRowSizes = {
                {
                        TableLayout.MINIMUM, 100, TableLayout.MINIMUM
                },
                {
                        TableLayout.PREFERRED,
                        TableLayout.PREFERRED,
                        TableLayout.PREFERRED,
                        TableLayout.PREFERRED
                } };

        TableLayout layout = new TableLayout(columnAndRowSizes);
        layout.setVGap(5);
        setLayout(layout);

        // initLayout must run before localize, which sets text on the labels it creates.
        initLayout();
        localize();
    }

    private void initLayout() {
        terminalTypeTitleLabel = createTitleLabel("terminalTypeTitle");
        lbType = createInfoTextLabel("type");

        terminalIdTitleLabel = createTitleLabel("terminalIdTitle");
        lbTerminalId = createInfoTextLabel("terminalId");

        versionInformationTitleLabel = createTitleLabel("versionInformationTitle");

        ssiTitleLabel = createTitleLabel("ssiTitle");
        lbSsi = createInfoTextLabel("ssiValue");

        add(terminalTypeTitleLabel, "0, 0");
        add(lbType, "0, 1");
        add(versionInformationTitleLabel, "0, 2");

        // The three version lines share cell 0,3, so they are stacked vertically in a nested
        // panel.
        JPanel versionInformationPanel = new TransparentPanel();
        versionInformationPanel.setLayout(new BoxLayout(versionInformationPanel, BoxLayout.Y_AXIS));

        lbSw1Version = createInfoTextLabel(SW1_KEY);
        lbSw2Version = createInfoTextLabel(SW2_KEY);
        lbLanguagePack = createInfoTextLabel("langPack");

        versionInformationPanel.add(lbSw1Version);
        versionInformationPanel.add(lbSw2Version);
        versionInformationPanel.add(lbLanguagePack);

        add(versionInformationPanel, "0, 3");

        add(terminalIdTitleLabel, "2, 0");
        add(lbTerminalId, "2, 1");
        add(ssiTitleLabel, "2, 2");
        add(lbSsi, "2, 3");
    }

    private JLabel createTitleLabel(String name) {
        JLabel titleLabel = new JLabel();
        titleLabel.setName(name);
        titleLabel.setFont(UIConstants.INFO_TITLE_FONT);
        titleLabel.setIcon(INFO_TITLE_ICON);

        return titleLabel;
    }

    private JLabel createInfoTextLabel(String name) {
        JLabel infoLabel = new JLabel();
        infoLabel.setName(name);
        infoLabel.setFont(UIConstants.DEFAULT_FONT);
        // The 10-pixel left inset indents each value under its title, whose icon sits on the left.
        infoLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        // TOP keeps a short value at the top of its cell when another cell in the same row is
        // taller, such as the version stack beside the SSI.
        infoLabel.setVerticalAlignment(JLabel.TOP);

        return infoLabel;
    }

    private void localize() {
        LocalizationStorage localization = SystemControl.getLocalization();

        terminalIdTitleLabel.setText(localization.getLocalizedString("terminalInformation.terminalId"));
        ssiTitleLabel.setText(localization.getLocalizedString("terminalInformation.SSI"));
        terminalTypeTitleLabel.setText(localization.getLocalizedString("terminalInformation.type"));
        versionInformationTitleLabel.setText(localization.getLocalizedString("terminalInformation.versionInformation"));

        // Example: if the localized text is "SW1:", the format becomes "SW1: %s" and version "2.1"
        // is shown as "SW1: 2.1".
        sw1TextFormat = localization.getLocalizedString("terminalInformation.sw1") + " %s";
        sw2TextFormat = localization.getLocalizedString("terminalInformation.sw2") + " %s";
        langPackTextFormat = localization.getLocalizedString("terminalInformation.languagePackage") + " %s";

        notAvailableText = localization.getLocalizedString("terminalInformation.notAvailable");
        unrecognizedTerminalText = localization.getLocalizedString("terminalInformation.unrecognizedTerminal");
    }

    /**
     * Updates the panel with information of the terminal provided.
     * 
     * @param terminal the terminal.
     */
    public void displayTerminal(TerminalBasicInfo terminal) {
        if (terminal == null) {
            displayNoTerminal();
            return;
        }

        String uniqueId = terminal.getUniqueId();
        // An empty id, or one that TerminalBasicInfo reports as unknown, is shown as the
        // not-available text instead of its raw value.
        if (uniqueId.isEmpty() || TerminalBasicInfo.isUnknownTerminal(terminal)) {
            uniqueId = notAvailableText;
        }
        lbTerminalId.setText(uniqueId);

        String terminalType = terminal.getTerminalType();

        // A null or empty type falls back to the unrecognized-terminal text.
        if (terminalType == null || terminalType.isEmpty()) {
            terminalType = unrecognizedTerminalText;
        }

        lbType.setText(terminalType);

        Itsi itsi = terminal.getItsi();
        String ssi;

        // Without an ITSI the SSI is shown as "0"; otherwise getSsi's result is shown as returned.
        if (itsi == null) {
            ssi = "0";
        } else {
            ssi = itsi.getSsi();
        }

        lbSsi.setText(ssi);

        // Stored so updateLocalization can rebuild the version lines in a new language without
        // needing another terminal.
        versionMap = terminal.getSwVersionsMap();

        lbSw1Version.setText(formatSwVersion(SW1_KEY, sw1TextFormat));
        lbSw2Version.setText(formatSwVersion(SW2_KEY, sw2TextFormat));
        lbLanguagePack.setText(formatSwVersion(LANGPACK_KEY, langPackTextFormat));
    }

    private String formatSwVersion(String versionKey, String versionFormatString) {
        // A key missing from the map yields null and is shown as the not-available text; for
        // example, a map holding only SW1 gives an SW2 line made of its prefix plus that text.
        String version = versionMap.get(versionKey);

        if (version == null) {
            version = notAvailableText;
        }

        return String.format(versionFormatString, version);
    }

    /**
     * Only value labels are blanked; title labels keep their text. versionMap is cleared, so
     * updateLocalization leaves the version lines blank.
     */
    private void displayNoTerminal() {
        versionMap = null;
        lbTerminalId.setText("");
        lbSsi.setText("");
        lbType.setText("");
        lbSw1Version.setText("");
        lbSw2Version.setText("");
        lbLanguagePack.setText("");
    }

    public void updateLocalization() {
        LocalizationStorage localization = SystemControl.getLocalization();

        terminalIdTitleLabel.setText(localization.getLocalizedString("terminalInformation.terminalId"));
        ssiTitleLabel.setText(localization.getLocalizedString("terminalInformation.SSI"));
        terminalTypeTitleLabel.setText(localization.getLocalizedString("terminalInformation.type"));
        versionInformationTitleLabel.setText(localization.getLocalizedString("terminalInformation.versionInformation"));

        sw1TextFormat = localization.getLocalizedString("terminalInformation.sw1") + " %s";
        sw2TextFormat = localization.getLocalizedString("terminalInformation.sw2") + " %s";
        langPackTextFormat = localization.getLocalizedString("terminalInformation.languagePackage") + " %s";

        notAvailableText = localization.getLocalizedString("terminalInformation.notAvailable");
        unrecognizedTerminalText = localization.getLocalizedString("terminalInformation.unrecognizedTerminal");

        // Skipped while no terminal is shown, because formatSwVersion would otherwise read a null
        // map.
        if (versionMap != null) {
            lbSw1Version.setText(formatSwVersion(SW1_KEY, sw1TextFormat));
            lbSw2Version.setText(formatSwVersion(SW2_KEY, sw2TextFormat));
            lbLanguagePack.setText(formatSwVersion(LANGPACK_KEY, langPackTextFormat));
        }

        revalidate();
        repaint();
    }

}
