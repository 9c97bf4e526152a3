/*
 * Holds the constants for the terminal services connection: configuration keys with defaults, TLS
 * and key manager algorithm names, timeouts and URL patterns. It also has mutable fields for
 * master and sub-server addresses and keystore details, which TsApiClientService fills at run
 * time. Ports are kept as strings because they are substituted into the URL patterns through %s.
 */
package com.briviza.homeclient.services;

public class TsApiSettings {

	/**
	 * Milliseconds: 10000 allows 10 seconds to connect, and 2400000 allows 40 minutes to read a
	 * reply.
	 */
	public static final int API_CONNECT_TIMEOUT = 10000;
	public static final int API_READ_TIMEOUT = 2400000;

	public static final String MASTER_SERVER_IP = "SystemSettings.Server.ip";
    public static final String MASTER_SERVER_IP_DEFAULT = "localhost";
	public static final String MASTER_SERVER_PORT = "SystemSettings.Server.port";
    public static final String MASTER_SERVER_PORT_DEFAULT = "8443";

    public static final String API_PROTOCOL = "TLSv1.2";
    
    /**
     * Each pattern takes host then port; the context roots stay private, so callers see only the
     * complete patterns.
     */
    private static final String MASTER_SERVER_CONTEXT_ROOT = "taqto/addressprovider";
	public static final String MASTER_SERVER_API_URL_PATTERN = "https://%s:%s/" + MASTER_SERVER_CONTEXT_ROOT;

	private static final String TS_API_CONTEXT_ROOT = "taqto/terminalservices";
	public static final String TS_API_URL_PATTERN = "https://%s:%s/" + TS_API_CONTEXT_ROOT;
    
	/**
	 * These keys are read from secure configuration; the default file path is relative to the
	 * working directory, and the default provider "BC" is the one TsApiClientService registers.
	 */
	public static final String HC_KEYSTORE_FILE = "SystemSettings.HomeClient.KeyStore";
	public static final String HC_KEYSTORE_FILE_DEFAULT = "data/homeclient.ubr";
	public static final String HC_KEYSTORE_TYPE = "SystemSettings.HomeClient.KeyStoreType";
	public static final String HC_KEYSTORE_DEFAULT = "UBER";
	public static final String HC_KEYSTORE_PROVIDER = "SystemSettings.HomeClient.KeyStoreProvider";
    public static final String HC_KEYSTORE_PROVIDER_DEFAULT = "BC";
    public static final String HC_TRUST_MANAGER_FACTORY_ALGORITHM = "PKIX";
    public static final String HC_KEY_MANAGER_FACTORY_ALGORITHM = "SunX509";
    /**
     * Keys of the two passwords in secure configuration; they have no defaults, and initialization
     * fails unless both are set.
     */
    public static final String HC_KEYSTOREPASS_KEYPATH = "TsApi.KeyStore.Password";
    public static final String HC_TRUSTSTOREPASS_KEYPATH = "TsApi.TrustStore.Password";
    
    /**
     * Null until TsApiClientService sets them; the sub-server values come from the master's
     * address reply.
     */
    private String serverIP;
    private String serverPort;
	private String subServerIP;
	private String subServerPort;
	private String keyStoreFile;
	private String keyStoreType;
	private String keyStoreProvider;
	

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getSubServerIP() {
		return subServerIP;
	}

	public void setSubServerIP(String subServerIP) {
		this.subServerIP = subServerIP;
	}

	public String getSubServerPort() {
		return subServerPort;
	}

	public void setSubServerPort(String subServerPort) {
		this.subServerPort = subServerPort;
	}

	public void setKeyStoreFile(String keyStoreFile) {
		this.keyStoreFile = keyStoreFile;
	}

	public void setKeyStoreType(String keyStoreType) {
		this.keyStoreType = keyStoreType;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public void setKeyStoreProvider(String keyStoreProvider) {
		this.keyStoreProvider = keyStoreProvider;
	}
	
	public String getKeyStoreFile() {
		return keyStoreFile;
	}

	public String getKeyStoreType() {
		return keyStoreType;
	}

	public String getKeyStoreProvider() {
		return keyStoreProvider;
	}
}
