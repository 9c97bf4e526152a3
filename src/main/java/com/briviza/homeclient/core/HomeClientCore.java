package com.briviza.homeclient.core;

import com.briviza.homeclient.connectivity.ComPort;
import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.ApplicationStartupException;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * HomeClient core logic.
 *
 */
public interface HomeClientCore {

	/**
	 * Method executed to initialize HomeClient and all its required services
	 * @param sessionKey 
	 * 
	 * @throws ApplicationStartupException
	 */
	void initialize(byte[] sessionKey) throws ApplicationStartupException;
	
	/**
	 * Adds new comPorts as ConnectionPoints to HomeClient
	 * @param comPorts
	 * @throws ConfigurationException 
	 */
	void addConnectionPoints(List<ComPort> comPorts) throws ConfigurationException;

	/**
	 * Remove the ConnectionPoint of the given COM port number from HomeClient.
	 * @param portNumber
	 */
	void removeConnectionPoint(int portNumber);
	
	/**
	 * Gets the {@link ConnectionPoint} holding the given {@link TerminalBasicInfo}
	 * 
	 * @param terminal
	 * @return
	 */
	ConnectionPoint getTerminalConnectionPoint(TerminalBasicInfo terminal);

	/**
	 * Gets all the available com (serial) ports of the HostPC that are currently not being used by HomeClient
	 * @return A list of {@link ComPort}
	 */
	List<ComPort> getAvailableComPorts();
	
	/**
	 * Retrieves the amount of configured connection points.
	 * 
	 * @return the amount of configured {@link ConnectionPoint}s.
	 */
	int getAmountOfConfiguredConnectionPoints();

	/**
	 * Check if given terminal has tasks
	 * @param terminal
	 * @return true if terminal has tasks to be executed, false otherwise
	 */
	boolean checkTerminalTasks(TerminalBasicInfo terminal);

	/**
	 * Check if given terminal has tasks and synchronizes it.
	 * @param terminal
	 */
	void checkTerminalTasksAndSynchronize(TerminalBasicInfo terminal);

	/**
	 * Test the given API connection parameteres
	 * @param serverIP
	 * @param serverPort
	 * @return true if the connection was correctly established
	 */
	boolean testAPIConnection(String serverIP, String serverPort);
	
	/**
	 * Updates homeclient with the currently configured API connection parameters
	 */
	void updateAPIConnection();

	/**
	 * Sends command for given terminal to get given file from homeclient host
	 * @param terminal
	 * @param sourcePath
	 * @param fileName
	 */
	void startFileTask(TerminalBasicInfo terminal, File sourcePath, File fileName);
	
	/**
	 * Sends command for given terminal to load given file from homeclient host
	 * @param terminal
	 * @param sourcePath
	 * @param fileName
	 */
	void restoreTerminal(TerminalBasicInfo terminal, Path sourcePath, Path fileName);

	/**
	 * Saves the current HomeClient configuration
	 */
	void saveConfiguration();

	/**
	 * Sets the homeclient cores locale
	 * @param locale
	 */
	void setLocale(Locale locale);
	
	/**
	 * Gets the terminal's operation status
	 * 
	 * @param terminal -
	 *            {@link TerminalBasicInfo}
	 * @return {@link TerminalOperationStatusContainer}
	 */
	TerminalOperationStatusContainer getTerminalOperationStatus(TerminalBasicInfo terminal);
	
	/**
	 * Gets the terminal status information (which contains the operation in progress code, an ad-hoc error message and the error status code)
	 * @param terminal - TerminalBasicInfo
	 * @return TerminalStatusInfo
	 */
	TerminalStatusInfo getTerminalStatusInfo(TerminalBasicInfo terminal);
	
	/**
	 * Determines whether there is an operation in progress on any terminal.
	 * @return true if there is an operation in progress for a terminal; otherwise false.
	 */
	boolean isTerminalOperationInProgress();

	/**
	 * Gets a value whether there is an operation in progress for the terminal represented by the terminal basic info passed as a parameter.
	 * @param terminal {@link TerminalBasicInfo}.
	 * @return true if there is an operation being executed by the terminal; otherwise false.
	 */
	boolean isTerminalOperationInProgress(TerminalBasicInfo terminal);

	/**
	 * @return homeclient cores locale
	 */
	Locale getLocale();
	
	/**
	 * Checks whether homeclient is operating in online mode
	 * @return true if homeclient is online; false otherwise 
	 */
	boolean isOperatingModeOnline();
	
	/**
	 * Gets homeclient uuid
	 * @return homeclient uuid as a string
	 */
	String getHomeClientUUID();

	/**
	 * Gets the version of homeclient as a string
	 * @return
	 */
	String getHomeClientVersion();

	
	
	/**
	 * Brings the UI to front.
	 */
	void bringUIToFront();
	
	/**
	 * Method for stopping HomeClient
	 */
	void shutdown();

}
