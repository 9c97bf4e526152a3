/*
 * Extends the file share contract with a way to register a file from raw bytes instead of text.
 */
package com.briviza.systemcontrol.fileshare;

import com.garvatix.systemcontrol.fileshare.FileShareException;
import com.garvatix.systemcontrol.fileshare.IFileShare;

public interface IHomeClientFileShare extends IFileShare {

	void registerSharedFileInMemory(String fileIdentifier, byte[] data,
			boolean allowLocalCopy, boolean localCopyEncrypted,
			boolean autorefresh) throws FileShareException;
	
}
