/*
 * Keeps a set of connection point views and a single selected connection point in step with events
 * from the core, and turns the connections view's button and menu actions into core calls. Each
 * event handler changes the map of connection point to view, rebuilds the view list in comparator
 * order, tells the terminal status controller what to show, and recomputes which toolbar buttons
 * and command menu items are enabled. The selected connection point is shared state: the handlers,
 * the check-task actions and every enable rule read it. Adding connection points
 * needs displayAddConnectionPointsDialog to have created the dialog before
 * addConnectionPointsAction or cancelAddConnectionPointsAction runs.
 */
package com.briviza.homeclient.ui.controllers;

import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.OnEDT;
import com.briviza.homeclient.events.configuration.ConfigurationChangeEvent;
import com.briviza.homeclient.events.connection.ConnectionPointChangeEvent;
import com.briviza.homeclient.events.plugin.PluginEvent;
import com.briviza.homeclient.events.terminal.TerminalBasicInfoUpdateEvent;
import com.briviza.homeclient.events.terminal.TerminalDisconnectWhenOperationInProgressEvent;
import com.briviza.homeclient.events.terminal.TerminalOperationStatusEvent;
import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.briviza.homeclient.operations.OperationStatus;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.briviza.homeclient.ui.HomeClientUiController;
import com.briviza.homeclient.ui.components.AddConnectionPointsDialog;
import com.briviza.homeclient.ui.utils.ConnectionPointUIComparator;
import com.briviza.homeclient.ui.views.ConnectionPointView;
import com.briviza.homeclient.ui.views.ConnectionsView;
import com.briviza.homeclient.ui.workers.CoreWorker;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.SystemControl;
import com.garvatix.systemcontrol.tracing.Tracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Home client ui connections controller. This controller handles the applications event bus and updates
 * the connection view and the connection point views. It also handles all the button actions in the
 * connections view.
 */
public class ConnectionsController extends Controller {

    private static final Tracer TRACER = Tracer.create("ConnectionsController", ConnectionsController.class);
    /**
     * Added to System.nanoTime(), so the unit is nanoseconds: 1,000,000,000 ns is one second
     * after the worker is created.
     */
    private static final int TERMINAL_STATUS_CHECK_TIMEOUT = 1000000000;
    /**
     * Passed to Thread.sleep, so the unit is milliseconds: 100 ms between polls of the core for a
     * terminal's operation status.
     */
    private static final int TERMINAL_STATUS_CHECK_INTERVAL = 100;
    /**
     * Checked in two places: against the number of views before the add dialog opens, and against
     * configured points plus newly chosen ports when the dialog is confirmed.
     */
    private static final int MAXIMUM_NUMBER_OF_CONNECTION_POINTS = 6;
    /**
     * Null means nothing is selected. Read and written on the event dispatch thread; the
     * check-task runnables get the terminal it held when the action fired.
     */
    private ConnectionPoint selectedConnectionPoint = null;
    /**
     * Holds one view per connection point. Its key set feeds the sorted view list, and its size
     * drives the connection point limit and hasConnectionPoints.
     */
    private HashMap<ConnectionPoint, ConnectionPointView> connectionPointViewMap = new HashMap<ConnectionPoint, ConnectionPointView>();
    /**
     * Set only by displayAddConnectionPointsDialog; the add and cancel actions dereference it, so
     * it must be set before they run.
     */
    private AddConnectionPointsDialog addConnectionPointsDialog;

    /**
     * ADDED and INITIALIZED both build a fresh view and put it in the map, so a second event for
     * the same point replaces the earlier view. Change kinds not listed here are ignored.
     */
    @EventHandler
    @OnEDT
    public void handleConnectionPointEvent(final ConnectionPointChangeEvent event) {
        final ConnectionPoint connectionPoint = event.getConnectionPoint();
        switch (event.getChange()) {
        case ADDED:
            initializeConnectionPointView(connectionPoint);
            break;
        case INITIALIZED:
            initializeConnectionPointView(connectionPoint);
            break;
        case REMOVED:
            removeConnectionPointView(connectionPoint);
            break;
        case TERMINAL_CONNECTED:
            terminalConnectedTo(connectionPoint);
            break;
        case TERMINAL_REMOVED:
            terminalDisconnectedFrom(connectionPoint);
            break;
        }
    }

    /**
     * Sends a terminal's operation status to the view of the connection point that holds it. If
     * nothing is selected, the first point in sorted order becomes selected; otherwise the status
     * panel is refreshed only when the terminal sits on the selected point. Button states are
     * recomputed even when no view matches the terminal.
     */
    @EventHandler
    @OnEDT
    public void handleTerminalOperationStatusEvent(final TerminalOperationStatusEvent event) {
        final TerminalBasicInfo terminalBasicInfo = event.getTerminalBasicInfo();
        final TerminalOperationStatusContainer terminalOperationStatus = event.getTerminalOperationStatus();
        traceTerminalOperationStatusEvent(event);
        final ConnectionPointView connectionPointView = getTerminalConnectionPointView(terminalBasicInfo);
        if (connectionPointView != null) {
            connectionPointView.updateStatus(terminalBasicInfo, terminalOperationStatus);
            final ConnectionPoint terminalConnectionPoint = HomeClientUiController.getCore()
                    .getTerminalConnectionPoint(terminalBasicInfo);
            // With no selection, the status update is not forwarded; selecting the first point
            // shows that point in the status panel instead.
            if (selectedConnectionPoint == null) {
                displayFirstConnectionPoint();
            } else if (isSelectedConnectionPoint(terminalConnectionPoint)) {
                TRACER.info("Updating selected terminal %s operation status", terminalBasicInfo.getUniqueId());
                getTerminalStatusController().updateTerminalStatus(terminalBasicInfo, terminalOperationStatus);
            }
        }
        setToolBarButtonAndCommandMenuItemStates();
    }

    @EventHandler
    @OnEDT
    public void handleTerminalDisconnectWhenOperationInProgressEvent(
            final TerminalDisconnectWhenOperationInProgressEvent event) {
        // The dialog text depends on whether the interrupted operation was a file task.
        final TerminalBasicInfo terminalBasicInfo = event.getTerminalBasicInfo();
        TRACER.info("Handling terminal %s disconnected while operation in progress",
                terminalBasicInfo.getUniqueId());
        displayTerminalDisconnecWhenOperationInProgressDialog(terminalBasicInfo, event);
    }

    /**
     * Only PLUGIN_READY is handled. It hides the glass pane shown by addConnectionPointsAction and
     * removeConnectionPoint while the core restarts its plugin.
     */
    @EventHandler
    @OnEDT
    public void handlePluginEvent(final PluginEvent event) {
        switch (event.getEventType()) {
        case PLUGIN_READY:
            TRACER.info("Handling plugin restart event");
            HomeClientUiController.getHomeFrame().hidePluginRestartingGlassPane();
            break;
        }
    }

    /**
     * Only the check-tasks state is refreshed here, because it is the one rule that depends on the
     * core's online operating mode.
     */
    @EventHandler
    @OnEDT
    public void handleConfigurationChangeEvent(final ConfigurationChangeEvent event) {
        TRACER.info("Updating UI after configuration change event");
        setCheckTasksButtonAndMenuItemState();
    }

    /**
     * Reacts only when the terminal's identity changed. The new identity is pushed to the matching
     * view, and to the status panel when that terminal's point is selected.
     */
    @EventHandler
    @OnEDT
    public void handleTerminalBasicInfoUpdateEvent(final TerminalBasicInfoUpdateEvent event) {

        if (!event.isTerminalIdentityChanged()) {
            return;
        }

        TRACER.info("Received terminal identity change event, old TEI: %s, new TEI: %s",
                event.getTerminalBasicInfo().getUniqueId(), event.getNewTerminalIdentity().getUniqueId());

        final TerminalBasicInfo oldIdentity = event.getTerminalBasicInfo();
        final TerminalBasicInfo newIdentity = event.getNewTerminalIdentity();

        // The core may map the terminal under either its old or its new identity, so the view is
        // first looked up by the old one and then by the new one.
        ConnectionPointView connectionPointView = getTerminalConnectionPointView(oldIdentity);
        if (connectionPointView == null) {
            connectionPointView = getTerminalConnectionPointView(newIdentity);
        }

        if (connectionPointView != null) {
            connectionPointView.updateTerminalIdentity(newIdentity);
            ConnectionPoint terminalConnectionPoint = HomeClientUiController.getCore()
                    .getTerminalConnectionPoint(oldIdentity);
            // The connection point is resolved the same way: old identity first, then the new one.
            if (terminalConnectionPoint == null) {
                terminalConnectionPoint = HomeClientUiController.getCore().getTerminalConnectionPoint(newIdentity);
            }
            // As in the operation status handler, no selection leads to selecting the first sorted
            // point, not to an info update.
            if (selectedConnectionPoint == null) {
                displayFirstConnectionPoint();
            } else if (isSelectedConnectionPoint(terminalConnectionPoint)) {
                TRACER.info("Updating selected terminal %s info", newIdentity.getUniqueId());
                getTerminalStatusController().updateTerminalInfo(newIdentity);
            }
        }
    }

    /**
     * Runs on CoreWorker, so the core call happens off the event dispatch thread. The selected
     * terminal is read when the action fires, so a change of selection in between does not change
     * the target.
     */
    public void checkTasks() {
        final TerminalBasicInfo connectedTerminal = getSelectedTerminal();
        CoreWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (connectedTerminal == null) {
                    return;
                }
                TRACER.info("Check task initiated for terminal %s ", connectedTerminal.getUniqueId());
                HomeClientUiController.getCore().checkTerminalTasks(connectedTerminal);
            }
        });
    }

    /**
     * Same flow as checkTasks, but asks the core to check tasks and also synchronize the selected
     * terminal.
     */
    public void checkTasksAndSynchronize() {
        final TerminalBasicInfo connectedTerminal = getSelectedTerminal();
        CoreWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (connectedTerminal == null) {
                    return;
                }
                TRACER.info("Check task and synchronization initiated for terminal %s ",
                        connectedTerminal.getUniqueId());
                HomeClientUiController.getCore().checkTerminalTasksAndSynchronize(connectedTerminal);
            }
        });
    }

    /**
     * Registers a new view for the point and redraws the sorted list. With no selection, the
     * status panel shows the not-connected state; an existing selection is left as it is.
     */
    private void initializeConnectionPointView(final ConnectionPoint connectionPoint) {
        TRACER.info("Handling new connection point %s added", connectionPoint.getConnectionIdentifier());
        final ConnectionPointView connectionPointView = new ConnectionPointView(this, connectionPoint);
        connectionPointViewMap.put(connectionPoint, connectionPointView);
        updateConnectionsView();
        if (getSelectedConnectionPoint() == null) {
            getTerminalStatusController().displayTerminalNotConnected();
        }
    }

    /**
     * Removes the point's view; a point without a view is logged and nothing else changes. The map
     * entry goes first so that hasConnectionPoints and the first-point lookup no longer see the
     * removed point.
     */
    private void removeConnectionPointView(final ConnectionPoint connectionPoint) {
        TRACER.info("Handling connection point %s removed", connectionPoint.getConnectionIdentifier());
        final ConnectionPointView viewToBeRemoved = connectionPointViewMap.remove(connectionPoint);

        if (viewToBeRemoved == null) {
            SystemControl.getTrace().error("ConnectionPointView not found for ConnectionPoint %s ",
                    new Object[] { connectionPoint });
            return;
        }
        // Uses equals here, while terminalDisconnectedFrom compares the selection by reference and
        // other methods compare ids.
        final boolean isCurrentlySelectedConnectionPoint = connectionPoint.equals(getSelectedConnectionPoint());
        if (isCurrentlySelectedConnectionPoint) {
            // If the selected point is removed, the selection moves to the first remaining point
            // in sorted order. If none remain, the selection is cleared and the status panel shows
            // the no-connection-points state.
            if (hasConnectionPoints()) {
                displayFirstConnectionPoint();
            } else {
                setSelectedConnectionPoint(null);
                getTerminalStatusController().displayNoConnectionPoints();
            }
        }
        updateConnectionsView();
    }

    /**
     * The view and terminal are captured now, on the event dispatch thread. A SwingWorker then
     * polls the core for the terminal's operation status in the background, and its done() applies
     * the UI update back on the event dispatch thread.
     */
    private void terminalConnectedTo(final ConnectionPoint connectionPoint) {
        final ConnectionPointView connectionPointView = connectionPointViewMap.get(connectionPoint);
        final TerminalBasicInfo connectedTerminal = connectionPoint.getConnectedTerminal();
        TRACER.info("Handling terminal %s connected to connection point %s", connectedTerminal.getUniqueId(),
                connectionPoint.getConnectionIdentifier());

        final SwingWorker<String, Object> swingWorker = new SwingWorker<String, Object>() {

            // Written in doInBackground and read in done(); SwingWorker calls done() only after
            // doInBackground has finished.
            TerminalOperationStatusContainer terminalOperationStatus = null;
            // The deadline is fixed when the worker is constructed, which is while the connected
            // event is being handled.
            long timeOutTime = System.nanoTime() + TERMINAL_STATUS_CHECK_TIMEOUT;

            protected String doInBackground() throws Exception {
                // Wait for terminal operation status, at most until the deadline
                while (terminalOperationStatus == null && timeOutTime > System.nanoTime()) {
                    terminalOperationStatus = HomeClientUiController.getCore().getTerminalOperationStatus(
                            connectedTerminal);
                    Thread.sleep(TERMINAL_STATUS_CHECK_INTERVAL);
                }
                return null;
            }

            // Runs on the event dispatch thread once polling is over. An exception thrown by the
            // UI update, or by the polling (rethrown by get), is logged.
            protected void done() {
                try {
                    updateUIAfterTerminalConnected(connectionPoint, connectionPointView, connectedTerminal,
                            terminalOperationStatus);
                    get();
                } catch (Exception e) {
                    TRACER.error("Updating UI after terminal %s connected failed", connectedTerminal.getUniqueId());
                    HomeClientExceptionHandler.getInstance().handle(e);
                }
            }
        };

        swingWorker.execute();
    }

    /**
     * A null status is logged but is still passed on to the view. Afterwards, the connected point
     * is shown if it is already selected, or it takes over the selection when the current
     * selection shows no terminal.
     */
    private void updateUIAfterTerminalConnected(final ConnectionPoint connectionPoint,
            final ConnectionPointView connectionPointView, final TerminalBasicInfo connectedTerminal,
            final TerminalOperationStatusContainer terminalOperationStatus) {

        if (terminalOperationStatus == null) {
            TRACER.error("Terminal operation status is null for terminal %s when handling connected event in UI",
                    connectedTerminal.getUniqueId());
        }
        connectionPointView.terminalConnected(connectedTerminal, terminalOperationStatus);
        updateConnectionsView();

        final ConnectionPoint selectedConnectionPoint = getSelectedConnectionPoint();
        // Compares ids rather than references. It is also guarded against there being no
        // selection.
        if (selectedConnectionPoint != null && connectionPoint.getId() == selectedConnectionPoint.getId()) {
            displayConnectionPoint(connectionPoint, connectionPointView);
        } else if (!isTerminalDisplayed()) {
            unsetHighlightFromCurrentlySelectedConnectionPoint();
            displayConnectionPoint(connectionPoint, connectionPointView);
        }

        setToolBarButtonAndCommandMenuItemStates();
    }

    /**
     * Updates the point's view and redraws the list. The status panel changes only when this exact
     * point object is the selection: it shows not-connected, or no-connection-points if the map is
     * empty.
     */
    private void terminalDisconnectedFrom(final ConnectionPoint connectionPoint) {
        TRACER.info("Handling terminal disconnected from %s", connectionPoint.getConnectionIdentifier());
        final ConnectionPointView connectionPointView = connectionPointViewMap.get(connectionPoint);
        connectionPointView.terminalDisconnected();
        updateConnectionsView();
        if (getSelectedConnectionPoint() == connectionPoint) {
            if (!hasConnectionPoints()) {
                getTerminalStatusController().displayNoConnectionPoints();
            } else {
                getTerminalStatusController().displayTerminalNotConnected();
            }
        }
        setToolBarButtonAndCommandMenuItemStates();
    }

    /**
     * Checks two things before opening the dialog: the number of existing views against the cap,
     * and that at least one COM port is free. The dialog is stored so that the confirm and cancel
     * actions can reach it.
     */
    public void displayAddConnectionPointsDialog() {
        if (connectionPointViewMap.size() >= MAXIMUM_NUMBER_OF_CONNECTION_POINTS) {
            displayMaximumAllowedConnectionPointsDialog();
            return;
        }
        final List<ComPort> availableComPorts = getAvailableComPorts();
        if (availableComPorts.isEmpty()) {
            displayNoAvailableComPortsDialog();
            return;
        }
        addConnectionPointsDialog = new AddConnectionPointsDialog(availableComPorts, this);
        addConnectionPointsDialog.setLocationRelativeTo(HomeClientUiController.getHomeFrame());
        addConnectionPointsDialog.setVisible(true);
    }

    /**
     * Returns available com ports.
     *
     * @return the available com ports
     */
    public List<ComPort> getAvailableComPorts() {
        return HomeClientUiController.getCore().getAvailableComPorts();
    }

    /**
     * Reads the ports chosen in the dialog and rejects the whole choice if the total would exceed
     * the cap; that path returns before dispose, so the dialog stays open. A non-empty choice
     * shows the glass pane and asks the core to add the points. A ConfigurationException hides the
     * pane and shows an error; an empty choice just closes the dialog.
     */
    public void addConnectionPointsAction() {
        try {
            List<ComPort> selectedComPorts = addConnectionPointsDialog.getSelectedComPorts();
            if (checkConnectionPointLimit(selectedComPorts)) {
                displayMaximumAllowedConnectionPointsDialog();
                return;
            }

            if (!selectedComPorts.isEmpty()) {
                // The glass pane stays up until handlePluginEvent receives PLUGIN_READY.
                HomeClientUiController.getHomeFrame().displayPluginRestartingGlassPane();
                HomeClientUiController.getCore().addConnectionPoints(selectedComPorts);
            }
        } catch (ConfigurationException e) {
            HomeClientUiController.getHomeFrame().hidePluginRestartingGlassPane();
            displayConnectionPointAddFailedDialog();
        }
        addConnectionPointsDialog.dispose();
    }

    /**
     * Returns true when the limit would be exceeded. For example, 4 configured points plus 3
     * chosen ports is 7 > 6, so it is true; 4 plus 2 is exactly 6, so it is false and the add
     * proceeds.
     */
    private boolean checkConnectionPointLimit(List<ComPort> selectedComPorts) {
        final int amountOfConfiguredConnectionPoints = HomeClientUiController.getCore()
                .getAmountOfConfiguredConnectionPoints();
        return amountOfConfiguredConnectionPoints + selectedComPorts.size() > MAXIMUM_NUMBER_OF_CONNECTION_POINTS;
    }

    /**
     * Closes the dialog without adding anything.
     */
    public void cancelAddConnectionPointsAction() {
        addConnectionPointsDialog.dispose();
    }

    /**
     * Sends the selected point's port to the core, or -1 when nothing is selected, and shows the
     * glass pane until the plugin reports ready.
     */
    public void removeConnectionPoint() {
        final int portNumber = (getSelectedConnectionPoint() != null) ? getSelectedConnectionPoint().getPort() : -1;
        HomeClientUiController.getHomeFrame().displayPluginRestartingGlassPane();
        HomeClientUiController.getCore().removeConnectionPoint(portNumber);
    }

    /**
     * Clears the old highlight, stores the new selection, highlights its view and shows it in the
     * status panel. When nothing was selected before, the map lookup uses a null key, which
     * HashMap accepts and answers with null. The newly selected point must have a view in the map.
     */
    public void connectionPointSelected(final ConnectionPoint selectedConnectionPoint) {
        TRACER.info("Connection point %s selected", selectedConnectionPoint.getConnectionIdentifier());
        final ConnectionPointView currentlySelectedConnectionPointView = connectionPointViewMap
                .get(getSelectedConnectionPoint());
        if (currentlySelectedConnectionPointView != null) {
            currentlySelectedConnectionPointView.unsetHighlight();
        }
        setSelectedConnectionPoint(selectedConnectionPoint);
        final ConnectionPointView connectionPointView = connectionPointViewMap.get(selectedConnectionPoint);
        connectionPointView.setHighLight();
        getTerminalStatusController().displayConnectionPointSelected(selectedConnectionPoint);

        setToolBarButtonAndCommandMenuItemStates();
    }

    /**
     * Asks the core which connection point holds the terminal and returns that point's view. It
     * returns null, after logging, when the core knows no point or the point has no view.
     */
    private ConnectionPointView getTerminalConnectionPointView(final TerminalBasicInfo tbi) {
        final ConnectionPoint terminalConnectionPoint = HomeClientUiController.getCore().getTerminalConnectionPoint(
                tbi);
        final ConnectionPointView connectionPointView = connectionPointViewMap.get(terminalConnectionPoint);
        if (connectionPointView == null) {
            TRACER.error("ConnectionPointView not found for terminal %s with connection point %s", tbi,
                    terminalConnectionPoint);
        }
        return connectionPointView;
    }

    /**
     * Selects and highlights the point but does not clear any previous highlight; callers do that
     * where it is needed. A null point is logged and ignored.
     */
    private void displayConnectionPoint(final ConnectionPoint connectionPoint,
            final ConnectionPointView connectionPointView) {
        if (connectionPoint == null) {
            SystemControl.getTrace().error("Cannot display null connection point");
            return;
        }
        setSelectedConnectionPoint(connectionPoint);
        getTerminalStatusController().displayConnectionPointSelected(connectionPoint);
        connectionPointView.setHighLight();
    }

    /**
     * Assumes the selected point still has a view in the map.
     */
    private void unsetHighlightFromCurrentlySelectedConnectionPoint() {
        final ConnectionPoint currentlySelectedPoint = getSelectedConnectionPoint();
        if (currentlySelectedPoint != null) {
            final ConnectionPointView currentConPointView = connectionPointViewMap.get(currentlySelectedPoint);
            currentConPointView.unsetHighlight();
        }
    }

    /**
     * Pushes the list in comparator order to the connections view, then recomputes every button
     * and menu state.
     */
    private void updateConnectionsView() {
        final List<ConnectionPointView> sortedConnectionPointsViews = getSortedConnectionPointViewList();
        getConnectionsView().setConnectionPointViews(sortedConnectionPointsViews);
        setToolBarButtonAndCommandMenuItemStates();
    }

    /**
     * Walks the sorted points and skips any point without a view, so the result is never longer
     * than the map.
     */
    private List<ConnectionPointView> getSortedConnectionPointViewList() {
        ArrayList<ConnectionPointView> sortedViews = new ArrayList<ConnectionPointView>();
        ArrayList<ConnectionPoint> connectionPoints = getSortedConnectionPointList();
        for (ConnectionPoint connectionPoint : connectionPoints) {
            final ConnectionPointView connectionPointView = connectionPointViewMap.get(connectionPoint);
            if (connectionPointView != null) {
                sortedViews.add(connectionPointView);
            }
        }
        return sortedViews;
    }

    /**
     * Sorts a copy of the key set, so the map itself is not touched; the order comes from
     * ConnectionPointUIComparator.
     */
    private ArrayList<ConnectionPoint> getSortedConnectionPointList() {
        ArrayList<ConnectionPoint> connectionPoints = new ArrayList<ConnectionPoint>(connectionPointViewMap.keySet());
        Collections.sort(connectionPoints, new ConnectionPointUIComparator());
        return connectionPoints;
    }

    /**
     * Selects the first point in comparator order. An empty map is logged and leaves the selection
     * unchanged. A highlight on an earlier selection is not cleared here.
     */
    private void displayFirstConnectionPoint() {
        ArrayList<ConnectionPoint> sortedConnectionPointList = getSortedConnectionPointList();
        if (sortedConnectionPointList.isEmpty()) {
            TRACER.error("Cannot display first connection point, because there are no connection points");
            return;
        }
        ConnectionPoint connectionPoint = sortedConnectionPointList.iterator().next();
        setSelectedConnectionPoint(connectionPoint);
        ConnectionPointView connectionPointView = connectionPointViewMap.get(connectionPoint);
        connectionPointView.setHighLight();
        getTerminalStatusController().displayConnectionPointSelected(connectionPoint);
    }

    /**
     * True only when a point is selected and a terminal is connected to it.
     */
    private boolean isTerminalDisplayed() {
        return getSelectedConnectionPoint() != null && getSelectedConnectionPoint().getConnectedTerminal() != null;
    }

    /**
     * Compares ids, not references. Both the argument and the current selection must be non-null;
     * the callers check the selection first.
     */
    private boolean isSelectedConnectionPoint(final ConnectionPoint connectionPoint) {
        return connectionPoint.getId() == selectedConnectionPoint.getId();
    }

    /**
     * Recomputes all five command states together, so callers need to make only this one call
     * after any change.
     */
    private void setToolBarButtonAndCommandMenuItemStates() {
        setAddButtonAndMenuItemState();
        setRemoveButtonAndMenuItemState();
        setCheckTasksButtonAndMenuItemState();
        setDoFileTaskMenuItemState();
        setRestoreTerminalMenuItemState();
    }

    /**
     * Adding is blocked only while a terminal operation is in progress; the selection plays no
     * part.
     */
    private void setAddButtonAndMenuItemState() {
        final boolean addAllowed = !HomeClientUiController.getCore().isTerminalOperationInProgress();
        getConnectionsView().enableAddButton(addAllowed);
        setCommanMenuItemState("menu.commands.addConnectionPoint", addAllowed);
    }

    /**
     * Removal needs a selected point with no terminal attached and no operation in progress. For
     * example, a selected point with a connected terminal keeps Remove disabled.
     */
    private void setRemoveButtonAndMenuItemState() {
        final TerminalBasicInfo selectedTerminal = getSelectedTerminal();
        final boolean isConnectionPointSelected = getSelectedConnectionPoint() != null;
        final boolean connecttionPointHasConnectedTerminal = selectedTerminal != null;
        final boolean removeAllowed = !HomeClientUiController.getCore().isTerminalOperationInProgress();
        final boolean removeEnabled = isConnectionPointSelected && !connecttionPointHasConnectedTerminal
                && removeAllowed;
        getConnectionsView().enableRemoveButton(removeEnabled);
        setCommanMenuItemState("menu.commands.removeConnectionPoint", removeEnabled);
    }

    /**
     * Offline mode always disables check tasks. Online, it is enabled only for a selected point
     * with a terminal that has no operation in progress, is not REJECTED and is not unknown.
     * Online with no terminal, it stays false from the initial value. Both check-task menu items
     * share the button's state.
     */
    private void setCheckTasksButtonAndMenuItemState() {
        final TerminalBasicInfo selectedTerminal = getSelectedTerminal();
        final boolean operatingModeOnline = HomeClientUiController.getCore().isOperatingModeOnline();
        final boolean isConnectionPointSelected = getSelectedConnectionPoint() != null;
        final boolean terminalConnectedToConnectionPoint = isConnectionPointSelected && selectedTerminal != null;
        boolean checkTaskButtonEnabled = terminalConnectedToConnectionPoint;
        if (!operatingModeOnline) {
            checkTaskButtonEnabled = false;
        } else if (terminalConnectedToConnectionPoint) {
            final boolean terminalOperationsAllowed = isTerminalOperationsAllowed(selectedTerminal);
            final boolean terminalOperationInProgress = HomeClientUiController.getCore().isTerminalOperationInProgress(selectedTerminal);
            checkTaskButtonEnabled = !terminalOperationInProgress && terminalOperationsAllowed
                    && !TerminalBasicInfo.isUnknownTerminal(selectedTerminal);
        }
        getConnectionsView().enableCheckTasksButton(checkTaskButtonEnabled);
        setCommanMenuItemState("menu.commands.checkTasks", checkTaskButtonEnabled);
        setCommanMenuItemState("menu.commands.checkTasksAndSynchronize", checkTaskButtonEnabled);
    }

    /**
     * With no selection, this returns and leaves the menu item in whatever state it had before.
     */
    private void setDoFileTaskMenuItemState() {
        if (getSelectedConnectionPoint() == null) {
            return;
        }
        final TerminalBasicInfo selectedTerminal = getSelectedConnectionPoint().getConnectedTerminal();
        final boolean enable = selectedTerminal != null
                && !HomeClientUiController.getCore().isTerminalOperationInProgress(selectedTerminal)
                && isTerminalOperationsAllowed(selectedTerminal)
                && !TerminalBasicInfo.isUnknownTerminal(selectedTerminal);
        setCommanMenuItemState("menu.commands.doFileTask", enable);
    }

    /**
     * Uses the same conditions as the file task item, except that the terminal must be unknown.
     * For any one terminal, file task and restore are therefore never enabled together.
     */
    private void setRestoreTerminalMenuItemState() {
        if (getSelectedConnectionPoint() == null) {
            return;
        }
        final TerminalBasicInfo selectedTerminal = getSelectedConnectionPoint().getConnectedTerminal();
        final boolean enable = selectedTerminal != null
                && !HomeClientUiController.getCore().isTerminalOperationInProgress(selectedTerminal)
                && isTerminalOperationsAllowed(selectedTerminal) && TerminalBasicInfo.isUnknownTerminal(selectedTerminal);
        setCommanMenuItemState("menu.commands.restoreTerminal", enable);
    }

    /**
     * Only a REJECTED status blocks operations; any other value, null included, allows them.
     */
    private boolean isTerminalOperationsAllowed(TerminalBasicInfo terminal) {
        final TerminalStatusInfo terminalStatus = HomeClientUiController.getCore().getTerminalStatusInfo(terminal);
        return terminalStatus != TerminalStatusInfo.REJECTED;
    }

    /**
     * A command name that the home frame does not know is logged rather than thrown.
     */
    private void setCommanMenuItemState(String viewCommandName, boolean enabled) {
        JMenuItem viewCommand = HomeClientUiController.getHomeFrame().getViewCommand(viewCommandName);
        if (viewCommand != null) {
            viewCommand.setEnabled(enabled);
        } else {
            SystemControl.getTrace().error(
                    "Could not set view command enabled state because view command was null for command %s",
                    viewCommandName);
        }
    }

    /**
     * Resolved through mainController on every call; nothing is cached here.
     */
    private ConnectionsView getConnectionsView() {
        return mainController.getView(ConnectionsView.class);
    }

    private TerminalStatusController getTerminalStatusController() {
        return mainController.getController(TerminalStatusController.class);
    }

    private boolean hasConnectionPoints() {
        return connectionPointViewMap.size() > 0;
    }

    public ConnectionPoint getSelectedConnectionPoint() {
        return selectedConnectionPoint;
    }

    private void setSelectedConnectionPoint(ConnectionPoint selectedConnectionPoint) {
        this.selectedConnectionPoint = selectedConnectionPoint;
    }

    /**
     * Returns null when nothing is selected or when the selected point has no terminal.
     */
    private TerminalBasicInfo getSelectedTerminal() {
        final ConnectionPoint selectedConnectionPoint = getSelectedConnectionPoint();
        TerminalBasicInfo selectedTerminal = null;
        if (selectedConnectionPoint != null) {
            selectedTerminal = selectedConnectionPoint.getConnectedTerminal();
        }
        return selectedTerminal;
    }

    private void displayConnectionPointAddFailedDialog() {
        final String erroMessage = SystemControl.getLocalization().getLocalizedMessage("connections.portAdd.fail");
        final String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
                "connections.addPort.errorDialog.title");
        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), erroMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    private void displayTerminalDisconnecWhenOperationInProgressDialog(final TerminalBasicInfo terminalBasicInfo,
            final TerminalDisconnectWhenOperationInProgressEvent event) {
        final String uniqueId = terminalBasicInfo.getUniqueId();
        String errorMessage = null;

        // File-task operations use the offline-mode message, which also includes the result file
        // path; other operations show only the terminal's unique id.
        if (event.isFileTaskOperation()) {
            errorMessage = SystemControl
                    .getLocalization()
                    .getLocalizedMessage("operationError.terminalDisconnect.offlineMode",
                            uniqueId, event.getResultFilePath());
        } else {
            errorMessage = SystemControl.getLocalization().getLocalizedMessage(
                    "operationError.terminalDisconnect", uniqueId);
        }

        final String errorTitle = SystemControl.getLocalization().getLocalizedString(
                "operationError.errorDialog.title");
        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    private void displayNoAvailableComPortsDialog() {
        final String errorMessage = SystemControl.getLocalization().getLocalizedMessage("connections.noAvailableComPorts");
        final String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
                "connections.addPort.errorDialog.title");
        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The cap is passed as a message argument, so the shown number follows
     * MAXIMUM_NUMBER_OF_CONNECTION_POINTS.
     */
    private void displayMaximumAllowedConnectionPointsDialog() {
        final String errorMessage = SystemControl.getLocalization().getLocalizedMessage(
                "connections.error.maximumNumberOfConnecionPoints", MAXIMUM_NUMBER_OF_CONNECTION_POINTS);
        final String errorTitle = SystemControl.getLocalization().getLocalizedMessage(
                "connections.addPort.errorDialog.title");
        JOptionPane.showMessageDialog(HomeClientUiController.getHomeFrame(), errorMessage, errorTitle,
                JOptionPane.ERROR_MESSAGE);
    }

    private void traceTerminalOperationStatusEvent(TerminalOperationStatusEvent event) {
        final TerminalBasicInfo terminalBasicInfo = event.getTerminalBasicInfo();
        final TerminalOperationStatusContainer terminalOperationStatus = event.getTerminalOperationStatus();
        // In-progress events log the status text and progress. Any other operation status is
        // logged as completed, with the whole terminal info object.
        if (event.getTerminalOperationStatus().getOperationStatus() == OperationStatus.IN_PROGRESS) {
            TRACER.info("Handling operation status event: terminal %s, %s, progress %s",
                    terminalBasicInfo.getUniqueId(), terminalOperationStatus.getStatus(),
                    terminalOperationStatus.getProgress());
        } else {
            TRACER.info("Handling operation completed event for terminal %s", terminalBasicInfo);
        }
    }
}
