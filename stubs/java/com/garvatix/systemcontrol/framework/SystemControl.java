/*
 * Stand-in for the platform's framework (not available): the static registry where the start chain
 * puts configuration, trace, log, localization, file share, licensing and identity.
 */
package com.garvatix.systemcontrol.framework;

import com.garvatix.homeclient.licensing.HomeLicensing;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.fileshare.IFileShare;
import com.garvatix.systemcontrol.localization.LocalizationStorage;
import com.garvatix.systemcontrol.log.FileSystemLog;
import com.garvatix.systemcontrol.system.SystemIdentityProvider;
import com.garvatix.systemcontrol.tracing.DummyTrace;

public final class SystemControl {

	private static final SystemControl CONTROL = new SystemControl();
	private static final SystemIdentityProvider IDENTITY = new SystemIdentityProvider();
	private static volatile Configuration configuration;
	private static volatile DummyTrace trace = DummyTrace.getInstance();
	private static volatile DummyTrace traceControl;
	private static volatile FileSystemLog systemLog;
	private static volatile LocalizationStorage localization;
	private static volatile IFileShare fileShare;
	private static volatile HomeLicensing licensing;

	private SystemControl() {
	}

	public static SystemControl getControl() {
		return CONTROL;
	}

	/** Stops the registered services: the log is closed. */
	public void shutdown() {
		if (systemLog != null) {
			systemLog.close();
		}
	}

	public static SystemIdentityProvider getSystemIdentityProvider() {
		return IDENTITY;
	}

	public static Configuration getConfiguration() {
		return configuration;
	}

	public static void setConfiguration(Configuration configuration) {
		SystemControl.configuration = configuration;
	}

	public static DummyTrace getTrace() {
		return trace;
	}

	public static void setTrace(DummyTrace trace) {
		SystemControl.trace = trace;
	}

	public static void setTraceControl(DummyTrace traceControl) {
		SystemControl.traceControl = traceControl;
	}

	public static FileSystemLog getSystemLog() {
		return systemLog;
	}

	/** A log set again (after a configuration change) replaces the old one, which is closed. */
	public static void setSystemLog(FileSystemLog systemLog) {
		FileSystemLog previous = SystemControl.systemLog;
		SystemControl.systemLog = systemLog;
		if (previous != null && previous != systemLog) {
			previous.close();
		}
	}

	public static LocalizationStorage getLocalization() {
		return localization;
	}

	public static void setLocalization(LocalizationStorage localization) {
		SystemControl.localization = localization;
	}

	public static IFileShare getFileShare() {
		return fileShare;
	}

	public static void setFileShare(IFileShare fileShare) {
		SystemControl.fileShare = fileShare;
	}

	public static void setLicensing(HomeLicensing licensing) {
		SystemControl.licensing = licensing;
	}
}
