/*
 * Terminal event that can also carry a replacement terminal identity. A producer builds it with
 * the current TerminalBasicInfo and calls setNewTerminalIdentity only when the identity differs;
 * receivers check the flag before reading the new identity.
 */
package com.briviza.homeclient.events.terminal;

import com.garvatix.plugins.TerminalBasicInfo;

/**
 * Holds a flag to know if the basic information of the represented terminal has changed.
 * If the terminal identity has changed, the new identity is given in newTerminalIdentity attribute
 */
public class TerminalBasicInfoUpdateEvent extends AbstractTerminalEvent
{
   /**
    * Starts false and can only become true; there is no way to clear it.
    */
   private boolean terminalIdentityChanged = false;
   private TerminalBasicInfo newTerminalIdentity;
   
   /**
    * Creates a new instance of TerminalBasicInfoUpdateEvent.
    * 
    */
   public TerminalBasicInfoUpdateEvent(TerminalBasicInfo tbi)
   {
      super(tbi);
   }

   public void setNewTerminalIdentity(TerminalBasicInfo newTerminalIdentity)
   {
      // The flag is set even for a null argument, so setNewTerminalIdentity(null) gives
      // isTerminalIdentityChanged() true and getNewTerminalIdentity() null.
      terminalIdentityChanged = true;
      this.newTerminalIdentity = newTerminalIdentity;
   }
   
   public boolean isTerminalIdentityChanged()
   {
      return terminalIdentityChanged;
   }
   
   /**
    * Null until setNewTerminalIdentity has been called.
    */
   public TerminalBasicInfo getNewTerminalIdentity()
   {
      return newTerminalIdentity;
   }
   
}
