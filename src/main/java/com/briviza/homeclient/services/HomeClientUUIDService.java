/*
 * Makes sure the secure configuration holds a HomeClient UUID: it reads the value and, when the
 * key is absent, generates a random UUID, stores it, and saves the secure configuration. The
 * resulting value is cached for getHomeClientUUID. Separately, the version is read from the
 * Specification-Version attribute of the manifest found on the classpath.
 */
package com.briviza.homeclient.services;

import com.briviza.homeclient.configuration.ConfigurationServiceIf;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.framework.ApplicationStartupException;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.jar.Manifest;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Ensures HomeClient has a UUID set inside its config file.
 */
@Named
public class HomeClientUUIDService {
    private static final String MANIFEST_MF = "/META-INF/MANIFEST.MF";
    private static final String MANIFEST_VERSION = "Specification-Version";
    private static final String HOME_CLIENT_UUID_KEY_NAME = "HomeClient.UUID";
    private static final String TRACE_IDENTIFIER = "HomeClientCore";

    @Inject
    private ConfigurationServiceIf configurationService;

    private String homeClientUUID;

    /**
     * Check if HomeClient UUID is found from config. If not set new UUID to config.
     *
     * @throws ApplicationStartupException - If the UUID cannot be read or stored
     */
    public void checkUUIDExists() throws ApplicationStartupException {
        try {
            Configuration configuration = configurationService.getSecureConfiguration();
            // A null default marks an absent key, so an existing UUID is reused and the
            // configuration is saved only after a new one is generated.
            String uuid = configuration.getString(HOME_CLIENT_UUID_KEY_NAME, null);
            if (uuid == null) {
                SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "UUID not found from config, generating new");
                uuid = UUID.randomUUID().toString();
                configuration.setProperty(HOME_CLIENT_UUID_KEY_NAME, uuid);
                configurationService.saveSecureConfiguration();
            }
            setHomeClientUUID(uuid);
        } catch (ConfigurationException | SecurityOperationException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Application start-up failed in UUID check");
            // Configuration and security failures are both traced and rethrown as
            // ApplicationStartupException, leaving the cached UUID unset.
            throw new ApplicationStartupException("UUID generation failed", e);
        }
    }

    /**
     * Returns null until checkUUIDExists has completed successfully.
     */
    public String getHomeClientUUID() {
        return homeClientUUID;
    }

    private void setHomeClientUUID(String homeClientUUID) {
        this.homeClientUUID = homeClientUUID;
    }

    public String getHomeClientVersion() {
        Manifest manifest = getManifest(getClass());
        // Returns null when the manifest has no Specification-Version main attribute.
        return manifest.getMainAttributes().getValue(MANIFEST_VERSION);
    }

    public static Manifest getManifest(Class<?> clazz) {
        Manifest manifest = null;
        // The leading slash makes this an absolute classpath lookup, so the manifest returned
        // is the first one the class's loader finds.
        try (InputStream is = clazz.getResourceAsStream(MANIFEST_MF)) {
            manifest = new Manifest(is);
        } catch (IOException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Failed to load manifest from JAR");
        }
        // Returns null when reading fails, after tracing the error.
        return manifest;
    }
}
