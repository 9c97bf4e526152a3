/*
 * Marker Event with no fields or behaviour of its own; only its type tells receivers something
 * happened.
 */
package com.briviza.homeclient.events.configuration;

import com.briviza.homeclient.events.Event;

public class ConfigurationChangeEvent extends Event
{
   
   /**
    * Creates a new instance of ConfigurationChangeEvent.
    */
   public ConfigurationChangeEvent()
   {
   
   }
   
}
