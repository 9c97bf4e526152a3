/*
 * Contract for locating the application data folder: initialize it once, then read it or build
 * file paths inside it.
 */
package com.briviza.homeclient.services;

import com.briviza.homeclient.exceptions.ServiceInitializationException;

import java.nio.file.Path;

public interface ApplicationDataStoreServiceIf {

    void initDataStorePath() throws ServiceInitializationException;

    Path getAppDataStorePath();

    String getApplicationFilePath(String fileName);
}
