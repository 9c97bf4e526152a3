/*
 * Holds what must be in place before terminal operations run: the task operation's terminal, its
 * security files and the parsed plugin configuration.
 */
package com.briviza.homeclient.operations;

import com.garvatix.data.infomodel.itsimanagement.SecurityFileInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.Configuration;

import java.util.List;

public class TaskOperationPrerequisites {

    /**
     * Fixed at construction; files and plugin configuration are filled in afterwards through the
     * setters and stay null until then.
     */
    private TerminalBasicInfo terminalBasicInfo;
    private List<SecurityFileInfo> files;
    private Configuration pluginConfiguration;

    public TaskOperationPrerequisites(TerminalBasicInfo terminalBasicInfo) {
        this.terminalBasicInfo = terminalBasicInfo;
    }

    public List<SecurityFileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<SecurityFileInfo> files) {
        this.files = files;
    }

    public Configuration getPluginConfiguration() {
        return pluginConfiguration;
    }

    public void setPluginConfiguration(Configuration pluginConfiguration) {
        this.pluginConfiguration = pluginConfiguration;
    }

    public TerminalBasicInfo getTerminalBasicInfo() {
        return terminalBasicInfo;
    }
}
