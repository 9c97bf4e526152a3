/* Stand-in for the platform's data model (not available): data format versions of firmware packages. */
package com.garvatix.data.infomodel.systemmanagement;

public enum FirmwarePackageDataFormatVersion {
	VERSION_1(1);

	private final long version;

	FirmwarePackageDataFormatVersion(long version) {
		this.version = version;
	}

	/** The newest format this platform knows. */
	public static FirmwarePackageDataFormatVersion getDefault() {
		FirmwarePackageDataFormatVersion[] versions = values();
		return versions[versions.length - 1];
	}

	public long getVersion() {
		return version;
	}
}
