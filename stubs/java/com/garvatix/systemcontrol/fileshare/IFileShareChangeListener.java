/* Stand-in for the platform's file share (not available): a listener for shared file changes. */
package com.garvatix.systemcontrol.fileshare;

public interface IFileShareChangeListener {
	void fileChanged(FileChangeType changeType, String fileIdentifier);
}
