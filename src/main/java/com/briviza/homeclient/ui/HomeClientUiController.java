/*
 * Builds the client's Swing user interface and passes requests between the core and the main
 * window. The constructor installs the look and feel and a global font, registers the controllers
 * and then the views built from them, registers two controllers as event handlers, and creates the
 * frame without showing it. The core and the configuration service are held in static fields so
 * that other classes can reach them through static getters. display() copies the injected service
 * into its static field on the event thread and then builds the frame, which reads that field.
 * Calls from other threads reach the frame through invokeLater, or through invokeAndWait when an
 * answer is needed.
 */
package com.briviza.homeclient.ui;

import com.briviza.homeclient.HomeClientUi;
import com.briviza.homeclient.configuration.HomeClientConfigurationService;
import com.briviza.homeclient.core.HomeClientCore;
import com.briviza.homeclient.events.EventHandlerRegistry;
import com.briviza.homeclient.ui.controllers.AboutController;
import com.briviza.homeclient.ui.controllers.ConnectionsController;
import com.briviza.homeclient.ui.controllers.DoFileTaskController;
import com.briviza.homeclient.ui.controllers.HelpController;
import com.briviza.homeclient.ui.controllers.RestoreTerminalController;
import com.briviza.homeclient.ui.controllers.SystemConfigurationController;
import com.briviza.homeclient.ui.controllers.TerminalStatusController;
import com.briviza.homeclient.ui.views.ConnectionsView;
import com.briviza.homeclient.ui.views.TerminalStatusView;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

/**
 * Main controller for HomeClientUI.
 */
@Named
public class HomeClientUiController extends MainController implements HomeClientUi {
	/**
	 * These are traced at error level when installing the look and feel fails; the UIManager then
	 * keeps its current look and feel and construction continues.
	 */
	private static final String ERROR_LAF_ACCESSING_CLASS = "Opera L&F Exception: Error accessing the class.";
	private static final String ERROR_LAF_CREATING_CLASS = "Opera L&F Exception: Error instantiating the class.";
	private static final String ERROR_LAF_CLASS_NOT_FOUND = "Opera L&F Exception: Class not found.";
	private static final String ERROR_LAF_SYNTH_NOT_FOUND = "Opera L&F Exception: Synth not found (outdated JRE).";

	/**
	 * Static, so every instance and every caller of the static getters sees the last value
	 * written; each of these three fields is null until it is set.
	 */
	private static HomeClientCore core;
	private static HomeFrame homeFrame;
	private static HomeClientConfigurationService staticHomeClientConfigurationService;
	private static final String TRACE_IDENTIFIER = "HomeClientUiController";

	/**
	 * Injection fills this only after the constructor has run, so the constructor cannot use it;
	 * display() later publishes it through the static field.
	 */
	@Inject
	private HomeClientConfigurationService homeClientConfigurationService;

	/**
	 * The order matters: look and feel and fonts are set before any component is created so that
	 * new components pick them up, and controllers are registered before views because each view
	 * is built from its controller.
	 */
	public HomeClientUiController() {
		initLookAndFeel();
		initControllers();
		initViews();
		initEventListeners();
		homeFrame = new HomeFrame(this);
	}

	/**
	 * Each controller is stored under its runtime class, so registering a second controller of the
	 * same class would replace the first.
	 */
	private void initControllers() {
		registerController(new TerminalStatusController());
		registerController(new ConnectionsController());
		registerController(new SystemConfigurationController());
		registerController(new DoFileTaskController());
		registerController(new RestoreTerminalController());
		registerController(new AboutController());
		registerController(new HelpController());
	}

	/**
	 * getController returns null for a class that was not registered, so this has to run after
	 * initControllers.
	 */
	private void initViews() {
		registerView(new TerminalStatusView(getController(TerminalStatusController.class)));
		registerView(new ConnectionsView(getController(ConnectionsController.class)));
	}

	/**
	 * Only the terminal status and connections controllers are given to the event handler
	 * registry, each under its own class.
	 */
	private void initEventListeners() {
		EventHandlerRegistry.register(getController(TerminalStatusController.class), TerminalStatusController.class);
		EventHandlerRegistry.register(getController(ConnectionsController.class), ConnectionsController.class);
	}

	/**
	 * An instance setter that writes a static field; windowClosing calls core.shutdown(), so this
	 * has to be called before the user closes the window.
	 */
	public void setCore(HomeClientCore core) {
		HomeClientUiController.core = core;
	}

	private void initLookAndFeel() {
		try {
			// On any of the four checked failures the error is traced and the current look and
			// feel stays in place.
			UIManager.setLookAndFeel("com.garvatix.taqto.laf.OperaLookAndFeel");
		} catch (IllegalAccessException e) {
			SysCtrlUtils.trace(UIConstants.TRACE_IDENTIFIER, TraceLevel.ERROR, ERROR_LAF_ACCESSING_CLASS);
		} catch (InstantiationException e) {
			SysCtrlUtils.trace(UIConstants.TRACE_IDENTIFIER, TraceLevel.ERROR, ERROR_LAF_CREATING_CLASS);
		} catch (ClassNotFoundException e) {
			SysCtrlUtils.trace(UIConstants.TRACE_IDENTIFIER, TraceLevel.ERROR, ERROR_LAF_CLASS_NOT_FOUND);
		} catch (UnsupportedLookAndFeelException ulfe) {
			SysCtrlUtils.trace(UIConstants.TRACE_IDENTIFIER, TraceLevel.ERROR, ERROR_LAF_SYNTH_NOT_FOUND);
		}

		// Enable AntiAliasing for Text
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");

		// Replaces every font default of the installed look and feel with one plain 11-point font.
		setUIFont(new FontUIResource(UIConstants.DEFAULT_FONT_NAME, Font.PLAIN, UIConstants.DEFAULT_FONT_SIZE));
	}

	/**
	 * Only values that are FontUIResource are replaced, so any other entries in the defaults table
	 * keep their values.
	 */
	private static void setUIFont(javax.swing.plaf.FontUIResource fontResource) {
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value != null && value instanceof javax.swing.plaf.FontUIResource) {
				UIManager.put(key, fontResource);
			}
		}
	}

	/**
	 * Provides access to the client's main frame.
	 */
	public static HomeFrame getHomeFrame() {
		return homeFrame;
	}

	/**
	 * Provides access to the client's core.
	 */
	public static HomeClientCore getCore() {
		return core;
	}

	public static HomeClientConfigurationService getHomeClientConfigurationService() {
		return staticHomeClientConfigurationService;
	}

	/**
	 * Queued onto the event thread. The static service is assigned before createAndShow because
	 * HomeFrame reads it while building its status bar. The frame ignores close clicks, so this
	 * listener is the only thing that reacts to closing, by asking the core to shut down.
	 */
	public void display() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				staticHomeClientConfigurationService = homeClientConfigurationService;
				homeFrame.createAndShow();
				homeFrame.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(WindowEvent e) {
						core.shutdown();
					}

				});

			}
		});
	}

	/**
	 * Shows a modal error dialog centred on the main frame and returns once the user dismisses it.
	 */
	@Override
	public void informShutdownNotPossibleBecauseTerminalOperationInProgress() {
		String errorMessage = SystemControl.getLocalization().getLocalizedMessage(
				"errorDialogCannotShutdownBecauseTerminalOperationInProgress.message");
		String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
				"errorDialogCannotShutdownBecauseTerminalOperationInProgress.title");
		JOptionPane.showMessageDialog(homeFrame, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Blocks the calling thread until the user has answered. It returns null if the invokeAndWait
	 * call throws or if the user answers No.
	 */
	@Override
	public File getNewTaskResultWritePath(File previousPath) {
		// This should run on the EDT since the core dispatch thread will just
		// wait for the result file
		GetResultWritePathRunnable getResultWritePathRunnable = new GetResultWritePathRunnable(previousPath);
		try {
			SwingUtilities.invokeAndWait(getResultWritePathRunnable);
		} catch (InvocationTargetException | InterruptedException e) {
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR,
					"Swing exception when asking new task result file path from user");
			return null;
		}
		return getResultWritePathRunnable.getResultFileWritePath();
	}

	/**
	 * The result is written on the event thread and read by the caller only after invokeAndWait
	 * has returned.
	 */
	private class GetResultWritePathRunnable implements Runnable {

		private File previousPath;
		private File resultFileWritePath;

		public GetResultWritePathRunnable(File previousPath) {
			this.previousPath = previousPath;

		}

		@Override
		public void run() {
			int showConfirmDialog = JOptionPane.showConfirmDialog(HomeClientUiController.getHomeFrame(),
					SystemControl.getLocalization().getLocalizedString("errorDialogFileTaskResultWriteFailed.message"),
					SystemControl.getLocalization().getLocalizedString("errorDialogFileTaskResultWriteFailed.title"),
					JOptionPane.YES_NO_OPTION);
			// Yes leads into the frame's file chooser loop, and any other answer, including
			// closing the dialog, gives null.
			if (showConfirmDialog == JOptionPane.YES_OPTION) {
				setResultFileWritePath(getHomeFrame().getNewTaskResultFileWritePath(previousPath));
			} else {
				setResultFileWritePath(null);
			}
		}

		public File getResultFileWritePath() {
			return resultFileWritePath;
		}

		public void setResultFileWritePath(File resultFileWritePath) {
			this.resultFileWritePath = resultFileWritePath;
		}

	}

	/**
	 * Can be called from any thread, because the glass pane update is queued onto the event
	 * thread.
	 */
	public void setOperationInProgress(final String infoText) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getHomeFrame().displayProgressGlassPane(infoText);
			}
		});
	}

	public void hideOperationInProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getHomeFrame().hideProgressGlassPane();
			}
		});
	}

	/**
	 * Returns true only for OK; Cancel or closing the dialog gives false.
	 */
	public boolean confirmShutdown() {
		String message = SystemControl.getLocalization().getLocalizedMessage("confirmationDialogConfirmShutDown.message");
		String title = SystemControl.getLocalization().getLocalizedMessage("confirmationDialogConfirmShutDown.title");
		int showConfirmDialog = JOptionPane.showConfirmDialog(getHomeFrame(), message, title, JOptionPane.OK_CANCEL_OPTION);
		return showConfirmDialog == JOptionPane.OK_OPTION;
	}

	public void updateLocalization() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getHomeFrame().updateLocalization();
			}
		});
	}

	/**
	 * setState(NORMAL) restores an iconified frame before toFront() raises it.
	 */
	public void bringToFront() {
		getHomeFrame().setState(Frame.NORMAL);
		getHomeFrame().toFront();
		getHomeFrame().repaint();
	}

}
