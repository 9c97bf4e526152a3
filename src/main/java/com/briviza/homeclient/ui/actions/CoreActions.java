/*
 * Holds Swing action factories; newTestConnectionAction returns a new anonymous AbstractAction on
 * each call, with an empty handler.
 */
package com.briviza.homeclient.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CoreActions {
	private CoreActions() {
	}

	public static AbstractAction newTestConnectionAction() {
		return (new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
			}
		}

		);
	}

}
