/*
 * Resolves the per-user application data store folder under the APPDATA environment variable,
 * checks that it exists and already holds the required configuration files, and keeps its path for
 * later callers. Nothing is created on disk: a missing folder or file makes initDataStorePath fail
 * with ServiceInitializationException. The stored path is null until initDataStorePath succeeds,
 * so getAppDataStorePath and getApplicationFilePath depend on that call coming first.
 */
package com.briviza.homeclient.services;

import com.briviza.homeclient.exceptions.ServiceInitializationException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Named;

@Named
public class ApplicationDataStoreService implements ApplicationDataStoreServiceIf {

    /**
     * Two nested folder levels joined with the platform separator, so on Windows this resolves as
     * a sub-folder inside a parent folder under APPDATA.
     */
    private static final String APPLICATION_DATA_STORE_FOLDER_NAMES = String
            .format("Airbus%sTaqto HomeClient", File.separator);

    private static final String APPLICATION_DEFAULT_DATA_STORE_FOLDER_NAME = "AppData";

    /**
     * Relative paths that must all exist under the data store folder: one file at its root and two
     * inside its db sub-folder. The list is unmodifiable, so it cannot change after class loading.
     */
    private static final List<Path> configFilePaths;
    private Path appDataStorePath;

    static {
        List<Path> pathList = new ArrayList<>();
        pathList.add(Paths.get("homeclient-config.cfg"));
        Path dbFolder = Paths.get("db");
        pathList.add(dbFolder.resolve("hck.db"));
        pathList.add(dbFolder.resolve("sconf.dat"));
        configFilePaths = Collections.unmodifiableList(pathList);
    }

    @Override
    public void initDataStorePath() throws ServiceInitializationException {
        Path dataStorePath = initDataStoreFolder();
        setAppDataStorePath(dataStorePath);
    }

    /**
     * Resolves the application data store folder under the APPDATA environment variable
     * and ensures that it is usable.
     *
     * @return - Path to application data store.
     * @throws ServiceInitializationException - If initialization fails
     */
    private Path initDataStoreFolder() throws ServiceInitializationException {
        String userAppDataPath = System.getenv("APPDATA");
        Path dataStorePath = Paths.get(userAppDataPath, APPLICATION_DATA_STORE_FOLDER_NAMES);
        ensureDataStoreIsUsable(dataStorePath);
        return dataStorePath;
    }

    /**
     * Returns normally only when the folder is a directory and every required file is present;
     * either failure raises the same exception.
     */
    private void ensureDataStoreIsUsable(Path dataStorePath) throws ServiceInitializationException {
        if (directoryExists(dataStorePath) && configDataAvailable(dataStorePath)) {
            return;
        }

        throw new ServiceInitializationException("Could not initialize application data store");
    }

    /**
     * Check that given path exists and it is actually a directory.
     *
     * @param directory - Folder to check for.
     * @return - Status of folder validity.
     */
    private boolean directoryExists(Path directory) {
        return Files.exists(directory) && Files.isDirectory(directory);
    }

    /**
     * Iteratively checks that all configuration files are available from given path.
     *
     * @param dataStorePath - Path to check for files.
     * @return - Status of configuration files
     */
    private boolean configDataAvailable(Path dataStorePath) {
        // Stops at the first missing file, so the result is true only when all three paths exist.
        for (Path configFilePath : configFilePaths) {
            if (!Files.exists(dataStorePath.resolve(configFilePath))) {
                return false;
            }
        }
        return true;
    }

    private String getDefaultAppDataStorePath() {
        return Paths.get(".", APPLICATION_DEFAULT_DATA_STORE_FOLDER_NAME).toAbsolutePath().toString();
    }

    @Override
    public Path getAppDataStorePath() {
        return appDataStorePath;
    }

    private void setAppDataStorePath(Path appDataStorePath) {
        this.appDataStorePath = appDataStorePath;
    }

    @Override
    public String getApplicationFilePath(String fileName) {
        // Joins the store path and the given name and makes the result absolute; for example,
        // "logs/a.txt" becomes that file inside the data store folder.
        return Paths.get(getAppDataStorePath().toString(), fileName).toAbsolutePath().toString();
    }

}
