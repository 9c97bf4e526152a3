/*
 * Stand-in for the maker's look and feel (not available): the plain Metal look and feel under this
 * name, with the one extra colour that the program reads from the defaults, the highlight of the
 * focused combo box item.
 */
package com.garvatix.taqto.laf;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class OperaLookAndFeel extends MetalLookAndFeel {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
        return "Opera";
    }

    @Override
    public String getID() {
        return "Opera";
    }

    @Override
    public String getDescription() {
        return "Metal look and feel with the program's highlight colour";
    }

    @Override
    public UIDefaults getDefaults() {
        UIDefaults defaults = super.getDefaults();
        defaults.put("opera.combobox.focused.item", new ColorUIResource(0xC8D7E6));
        return defaults;
    }
}
