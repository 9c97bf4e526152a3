/*
 * Terminal event carrying the Connection involved and which way its state changed. The connection
 * is fixed at construction, but the change kind is left empty and must be filled in with
 * setConnectionChange before the event is handed on.
 */
package com.briviza.homeclient.events.terminal;

import com.briviza.homeclient.connectivity.Connection;
import com.garvatix.plugins.TerminalBasicInfo;

/**
 * Event dedicated to inform about a change in the connection state of a Terminal.
 * The terminal basic information and the connection are given along with the event.
 * {@link #connectionChange} holds the connection change.
 * 
 */
public class TerminalConnectionEvent extends AbstractTerminalEvent
{
   /**
    * Null from construction until setConnectionChange is called; a receiver of an event built
    * without that call gets null from getConnectionChange.
    */
   private TerminalConnectionChange connectionChange;
   /**
    * Assigned only in the constructor; no setter exists for it.
    */
   private Connection connection;

   /**
    * Creates a new instance of TerminalConnectionEvent.
    * 
    */
   public TerminalConnectionEvent(final TerminalBasicInfo tbi, Connection connection)
   {
      // The terminal info goes to AbstractTerminalEvent, which owns it and serves it through
      // getTerminalBasicInfo.
      super(tbi);
      this.connection = connection;
   }

   /**
    * Sets the change for this connection
    */
   public void setConnectionChange(TerminalConnectionChange connectionChange)
   {
      // Can be called again to overwrite the change; the last value set is what
      // getConnectionChange returns.
      this.connectionChange = connectionChange;
   }
   
   /**
    * Returns the change of this connection
    * 
    * @return the connectionChange
    */
   public TerminalConnectionChange getConnectionChange()
   {
      return connectionChange;
   }
   
   /**
    * Returns the connection corresponding to this event
    * 
    * @return the connection
    */
   public Connection getConnection()
   {
      return connection;
   }
}
