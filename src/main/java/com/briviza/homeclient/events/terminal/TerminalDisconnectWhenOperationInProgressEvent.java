/*
 * Event for a terminal that disconnected while an operation was running. It extends Event
 * directly, so it keeps its own TerminalBasicInfo and getter rather than inheriting them from
 * AbstractTerminalEvent. It optionally records whether the operation was a file task and where its
 * result file lives; these can be given to the second constructor or set afterwards.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.events.Event;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * While a task operation is in progress and the terminal is disconnected, an event is created to make the GUI stop waiting and react appropriately.
 * 
 */
public class TerminalDisconnectWhenOperationInProgressEvent extends Event
{
   /**
    * Final, so unlike the two other fields it cannot change after construction.
    */
   private final TerminalBasicInfo terminalBasicInfo;

   /**
    * Defaults to false, which is what the one-argument constructor leaves it at.
    */
   private boolean isFileTaskOperation;
   /**
    * Null unless passed to the three-argument constructor or set later.
    */
   private String resultFilePath;

   /**
    * Creates a new instance of TerminalDisconnectWhenOperationInProgressEvent. 
    * 
    */
   public TerminalDisconnectWhenOperationInProgressEvent(final TerminalBasicInfo terminalBasicInfo)
   {
      // Only the terminal info is set here, so isFileTaskOperation() returns false and
      // getResultFilePath() returns null until the setters are used.
      super();
      this.terminalBasicInfo = terminalBasicInfo;
   }

   /**
    * Creates a new instance of TerminalDisconnectWhenOperationInProgressEvent. 
    * 
    * @param terminalBasicInfo
    * @param isFileTaskOperation
    * @param resultFilePath
    */
   public TerminalDisconnectWhenOperationInProgressEvent(final TerminalBasicInfo terminalBasicInfo, boolean isFileTaskOperation, String resultFilePath)
   {
      super();
      this.terminalBasicInfo = terminalBasicInfo;
      // Setting both optional values here matches building with the one-argument constructor and
      // calling both setters.
      this.isFileTaskOperation = isFileTaskOperation;
      this.resultFilePath = resultFilePath;
   }

   /**
    * Returns the internal terminalBasicInfo.
    * 
    * @return the terminalBasicInfo
    */
   public TerminalBasicInfo getTerminalBasicInfo()
   {
      return this.terminalBasicInfo;
   }

   /**
    * @return the isFileTaskOperation
    */
   public boolean isFileTaskOperation()
   {
      return isFileTaskOperation;
   }

   /**
    * @param isFileTaskOperation the isFileTaskOperation to set
    */
   public void setFileTaskOperation(boolean isFileTaskOperation)
   {
      // Overwrites whatever the constructor set; the last value wins.
      this.isFileTaskOperation = isFileTaskOperation;
   }

   /**
    * @return the resultFilePath
    */
   public String getResultFilePath()
   {
      return resultFilePath;
   }
   
   /**
    * @param resultFilePath the resultFilePath to set
    */
   public void setResultFilePath(String resultFilePath)
   {
      // No check is made on the path; null or an empty string is stored as given.
      this.resultFilePath = resultFilePath;
   }
}
