/*
 * Keeps shared files as byte arrays in a concurrent in-memory map keyed by identifier. Both
 * register methods store or replace an entry, getSharedFile wraps the stored array in a new
 * stream, getSharedFileStatus reports whether the key is present, and deleteSharedFile drops it.
 * Listener and change-notification calls are not supported and throw.
 */
package com.briviza.systemcontrol.fileshare;

import com.garvatix.systemcontrol.fileshare.FileChangeType;
import com.garvatix.systemcontrol.fileshare.FileShareException;
import com.garvatix.systemcontrol.fileshare.IFileShareChangeListener;
import com.garvatix.systemcontrol.fileshare.SharedFileStatus;
import com.garvatix.systemcontrol.framework.SystemResourceStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Named;

@Named
public class HomeClientFileShare implements IHomeClientFileShare {
    private static final String TRACE_IDENTIFIER = "HomeClientFileShare";
    /**
     * A ConcurrentHashMap rejects null keys and values, so a null identifier or null byte array
     * fails on access, and registering an existing identifier overwrites its bytes.
     */
    private Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void deleteSharedFile(final String fileIdentifier) throws FileShareException {
        this.files.remove(fileIdentifier);
    }

    @Override
    public void fileChanged(final FileChangeType changeType, final String fileIdentifier) throws FileShareException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public InputStream getSharedFile(final String fileIdentifier) throws FileShareException {
        final byte[] file = this.files.get(fileIdentifier);
        if (file != null) {
            // Each call gets its own stream over the stored array, so separate readers never share
            // a read position.
            return new ByteArrayInputStream(file);
        }
        throw new FileShareException(String.format("File with identifier %s was not found", fileIdentifier));
    }

    @Override
    public SharedFileStatus registerAsListener(final String fileIdentifier, final IFileShareChangeListener listener) throws FileShareException {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void unregisterListener(final String fileIdentifier, final IFileShareChangeListener listener) throws FileShareException {
        throw new UnsupportedOperationException("Not supported");
    }

	@Override
	public void registerSharedFile(String fileIdentifier, String data,
			boolean allowLocalCopy, boolean localCopyEncrypted,
			boolean autorefresh) throws FileShareException {
		// The text is stored as its UTF-8 bytes, and the three flags have no effect here.
		this.files.put(fileIdentifier, data.getBytes(Charset.forName("UTF-8")));

	}
	@Override
    public SharedFileStatus getSharedFileStatus(String fileIdentifier)  throws FileShareException{
        if (this.files.get(fileIdentifier)!=null) {
            return SharedFileStatus.AVAILABLE;
        }
        else {
        	return SharedFileStatus.MISSING;
        }
    }

  	@Override
 	public SystemResourceStatus getAvailability() {
 		// Always reports full service, whatever the map holds.
 		return SystemResourceStatus.FULLSERVICE;
 	}
     

	@Override
	public void registerSharedFileInMemory(String fileIdentifier, byte[] data,
			boolean allowLocalCopy, boolean localCopyEncrypted,
			boolean autorefresh) throws FileShareException {
		// The array is stored as given, so later changes by the caller to that array show up in
		// getSharedFile.
		this.files.put(fileIdentifier, data);
	}
	
	/**
	 * Returns the identifiers of all shared files that start with the given prefix.
	 */
	public List<String> getSharedFilesStartingWith(final String fileIdentifierPrefix) throws FileShareException {
	    // Scans every key, so cost grows with the number of files, and the list reflects the map
	    // only at the moment of the scan.
	    return this.files.keySet().stream().filter(fid->fid.startsWith(fileIdentifierPrefix)).collect(Collectors.toList());
	}
}
