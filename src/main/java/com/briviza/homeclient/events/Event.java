package com.briviza.homeclient.events;

/**
 * Base class for all the events
 */
public class Event {}
