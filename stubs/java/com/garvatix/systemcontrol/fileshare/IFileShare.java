/* Stand-in for the platform's file share interface (not available); HomeClientFileShare implements it. */
package com.garvatix.systemcontrol.fileshare;

import com.garvatix.systemcontrol.framework.SystemResourceStatus;

import java.io.InputStream;

public interface IFileShare {
	void deleteSharedFile(String fileIdentifier) throws FileShareException;

	void fileChanged(FileChangeType changeType, String fileIdentifier) throws FileShareException;

	InputStream getSharedFile(String fileIdentifier) throws FileShareException;

	SharedFileStatus registerAsListener(String fileIdentifier, IFileShareChangeListener listener) throws FileShareException;

	void unregisterListener(String fileIdentifier, IFileShareChangeListener listener) throws FileShareException;

	void registerSharedFile(String fileIdentifier, String data, boolean allowLocalCopy, boolean localCopyEncrypted,
			boolean autorefresh) throws FileShareException;

	SharedFileStatus getSharedFileStatus(String fileIdentifier) throws FileShareException;

	SystemResourceStatus getAvailability();
}
