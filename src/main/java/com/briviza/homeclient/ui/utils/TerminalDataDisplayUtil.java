/*
 * Builds the one-line label for a terminal in the UI. A null terminal yields an empty string, an
 * unknown terminal yields the localized unrecognized-terminal text, and any other terminal yields
 * its type followed by its unique id in parentheses.
 */
package com.briviza.homeclient.ui.utils;

import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.framework.SystemControl;

/**
 * Utility with various methods related to displaying terminal data
 */
public class TerminalDataDisplayUtil {

    private static final String DISPLAY_NAME_TEMPLATE = "%s (%s)";

    /**
     * Returns the terminal display name (terminal type and unique id) as presented in the UI.
     * 
     * @param terminal
     *            - the {@link TerminalBasicInfo} object whose display name is returned.
     * @return the terminal display name.
     */
    public static String parseTerminalDisplayName(TerminalBasicInfo terminal) {
        String shortTerminalName = "";
        if (terminal == null) {
            // use the empty string
        } else if (TerminalBasicInfo.isUnknownTerminal(terminal)) {
            shortTerminalName = SystemControl.getLocalization().getLocalizedString(
                            "terminalInformation.unrecognizedTerminal");
        } else {
            // With type T and unique id 42 the template gives "T (42)".
            shortTerminalName = String.format(DISPLAY_NAME_TEMPLATE, terminal.getTerminalType(),
                            terminal.getUniqueId());
        }
        return shortTerminalName;
    }
}
