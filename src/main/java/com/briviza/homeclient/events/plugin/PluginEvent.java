/*
 * Event tagged with one EventTypes value, given at construction and read back through
 * getEventType, so receivers can tell plugin events apart by that value.
 */
package com.briviza.homeclient.events.plugin;

import com.briviza.homeclient.events.Event;
import com.garvatix.plugins.events.EventTypes;

/**
 * Class used as parent for all the plugin event definition
 * 
 * More information about the events are available from {@link com.garvatix.plugins.events.EventTypes}.
 * 
 */
public class PluginEvent extends Event
{
   /**
    * Final: an instance keeps the EventTypes value it was built with.
    */
   private final EventTypes eventType;
   
   /**
    * Creates a new instance of PluginEvent.
    */
   public PluginEvent(EventTypes eventType)
   {
      this.eventType = eventType;
   }
   
   public EventTypes getEventType()
   {
      return eventType;
   }
   
}
