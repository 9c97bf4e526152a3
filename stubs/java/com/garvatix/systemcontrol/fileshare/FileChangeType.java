/* Stand-in for the platform's file share (not available): kinds of change to a shared file; the program names none. */
package com.garvatix.systemcontrol.fileshare;

public enum FileChangeType {
}
