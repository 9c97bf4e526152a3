/*
 * Pairs one ConnectionPointChange kind with the ConnectionPoint it concerns. Both values are fixed
 * in the constructor and only read back through two getters, so an instance never changes after it
 * is built.
 */
package com.briviza.homeclient.events.connection;

import com.briviza.homeclient.connectivity.ConnectionPoint;
import com.briviza.homeclient.events.Event;

/**
 * {@link Event} dedicated to inform about {@link ConnectionPoint} changes
 * 
 */
public class ConnectionPointChangeEvent extends Event
{
   /**
    * Final and assigned once in the constructor; no null check is made, so getConnectionPoint
    * returns whatever was passed, null included.
    */
   private final ConnectionPoint connectionPoint;
   private final ConnectionPointChange change;

   /**
    * Creates a new instance of ConnectionPointChangeEvent.
    * 
    */
   public ConnectionPointChangeEvent(final ConnectionPointChange change, final ConnectionPoint connectionPoint)
   {
      // Runs Event's no-argument constructor before the two final fields are assigned.
      super();
      this.change = change;
      this.connectionPoint = connectionPoint;
   }

   /**
    * Returns the internal connectionPoint.
    * 
    * @return the connectionPoint
    */
   public ConnectionPoint getConnectionPoint()
   {
      return this.connectionPoint;
   }

   /**
    * Returns the change of the connection point.
    * 
    * @return the change
    */
   public ConnectionPointChange getChange()
   {
      return this.change;
   }
}
