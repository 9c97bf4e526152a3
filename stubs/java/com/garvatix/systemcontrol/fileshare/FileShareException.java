/* Stand-in for the platform's file share (not available): a shared file that can't be had. */
package com.garvatix.systemcontrol.fileshare;

public class FileShareException extends Exception {
	public FileShareException(String message) {
		super(message);
	}
}
