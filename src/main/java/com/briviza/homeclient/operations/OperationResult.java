/*
 * Mutable holder for a terminal's basic info and a terminal event. Both fields are set through
 * Lombok setters and stay null until then.
 */
package com.briviza.homeclient.operations;

import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.plugins.events.TerminalEvent;

import lombok.Getter;
import lombok.Setter;

public class OperationResult {

    @Getter
    @Setter
    private TerminalBasicInfo terminalBasicInfo;

    @Getter
    @Setter
    private TerminalEvent terminalEvent;
}
