/*
 * Talks to a remote terminal services API over mutual TLS. It reads keystore settings and
 * passwords from secure configuration and builds one JAX-RS client. It then asks a master server's
 * address provider for the sub-server address and sends terminal task requests and task results to
 * that sub-server. Calls must run in the order initialize, then resetSubServerConnection, before
 * any task call, because those steps build the client and the base target. Each request carries a
 * serialized header with the client identifier, version and current language, and an operating
 * mode flag, refreshed on configuration change events, gates the task calls.
 */
package com.briviza.homeclient.services;

import com.briviza.api.address.Address;
import com.briviza.api.common.requests.HeaderInformation;
import com.briviza.api.common.requests.ServiceRequest;
import com.briviza.api.common.requests.ServiceResponse;
import com.briviza.base.TaskOperationFileContainer;
import com.briviza.base.TaskOperationResult;
import com.briviza.base.TerminalBasicInfoContainer;
import com.briviza.base.TerminalOperationRequest;
import com.briviza.homeclient.CoreConstants;
import com.briviza.homeclient.configuration.ConfigurationServiceIf;
import com.briviza.homeclient.events.EventHandler;
import com.briviza.homeclient.events.configuration.ConfigurationChangeEvent;
import com.briviza.homeclient.exceptions.HomeClientExceptionHandler;
import com.briviza.homeclient.exceptions.OperatingModeException;
import com.briviza.homeclient.exceptions.ServiceInitializationException;
import com.briviza.homeclient.exceptions.TsApiResponseParsingException;
import com.garvatix.data.infomodel.terminalmanagement.OperationRequestType;
import com.garvatix.plugins.TerminalBasicInfo;
import com.garvatix.pmr.security.SecurityOperationException;
import com.garvatix.systemcontrol.configuration.Configuration;
import com.garvatix.systemcontrol.configuration.ConfigurationException;
import com.garvatix.systemcontrol.tracing.TraceLevel;
import com.garvatix.systemcontrol.utils.SerializationUtils;
import com.garvatix.systemcontrol.utils.SysCtrlUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.URI;
import java.security.Security;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Named;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.glassfish.jersey.SslConfigurator;
import org.glassfish.jersey.client.ClientProperties;

/**
 * One instance keeps the settings, the client, the sub-server target, the language and the mode
 * flag between calls, so whatever each reset step replaces is what later requests use.
 */
@Named
public class TsApiClientService {
	
	private static final String TRACE_IDENTIFIER = "TsApiClientService";
	private static final String ECHO = "Hello";
	private static final String DEFAULT_REQUEST_LANG = "en";
	/** The classes a task answer is made of: the API's own types and the enums' base class. */
	private static final ObjectInputFilter RESPONSE_FILTER =
			ObjectInputFilter.Config.createFilter("com.briviza.**;java.lang.Enum;!*");
	
    static {
		// Registers the Bouncy Castle provider when the class loads, so the "BC" keystore provider
		// named by the default settings can be found when the SSL context is built.
		Security.addProvider(new BouncyCastleProvider());
    }
    
	@Inject
	private SecurityService securityService;
	@Inject
	private ConfigurationServiceIf configurationService;
	
	/**
	 * Filled in stages: keystore values in initialize, master address in resetConnection,
	 * sub-server address in setSubServerAddress; each getter returns null until its stage has run.
	 */
	private TsApiSettings apiSettings = new TsApiSettings();
	private SslConfigurator sslConfig;
	/**
	 * Replaced by every resetConnection; baseTarget is made from it and stays null until
	 * resetSubServerConnection first succeeds.
	 */
	private Client client;
	private WebTarget baseTarget;
	private String identifier;
	private String version;
	/**
	 * False until updateOperatingMode first reads configuration; both task calls refuse to run
	 * while it is false.
	 */
	private boolean operatingModeOnline;
	private String currentLanguage;
	
	/**
	 * Must run before any other call. It loads keystore location, type and provider from secure
	 * configuration, falling back to the TsApiSettings defaults, then builds the SSL settings and
	 * the client and reads language and mode. Configuration or security failures are rethrown as
	 * ServiceInitializationException.
	 */
	public void initialize(String identifier, String version) throws ServiceInitializationException {
		this.identifier = identifier;
		this.version  = version ;
		
		try {
			apiSettings.setKeyStoreFile(configurationService.getSecureConfiguration().getString(TsApiSettings.HC_KEYSTORE_FILE, TsApiSettings.HC_KEYSTORE_FILE_DEFAULT));
			apiSettings.setKeyStoreType(configurationService.getSecureConfiguration().getString(TsApiSettings.HC_KEYSTORE_TYPE, TsApiSettings.HC_KEYSTORE_DEFAULT));
			apiSettings.setKeyStoreProvider(configurationService.getSecureConfiguration().getString(TsApiSettings.HC_KEYSTORE_PROVIDER, TsApiSettings.HC_KEYSTORE_PROVIDER_DEFAULT));
			// Must come before resetConnection, because createClient builds its SSL context from
			// sslConfig, which is null until this runs.
			initializeSslConfig();
			resetConnection();
			updateCurrentLanguage();
			updateOperatingMode();
			
		} catch (ConfigurationException | SecurityOperationException e) {
			throw new ServiceInitializationException(e);
		}
	}

	/**
	 * Both passwords must exist in secure configuration, or a ConfigurationException stops
	 * initialization. The same keystore file, type and provider serve as trust store and key
	 * store, each opened with its own password, so the client both checks the server certificate
	 * and presents its own; the protocol is fixed to TLSv1.2.
	 */
	private void initializeSslConfig() throws SecurityOperationException, ConfigurationException {
		Configuration secureConfiguration = configurationService.getSecureConfiguration();
		
		String trustStorePassword = secureConfiguration.getString(TsApiSettings.HC_TRUSTSTOREPASS_KEYPATH, null);
		String keyStorePassword = secureConfiguration.getString(TsApiSettings.HC_KEYSTOREPASS_KEYPATH, null);
		
		if(trustStorePassword == null || keyStorePassword == null) {
			throw new ConfigurationException("Invalid keystore or truststore password");
		}
		
		sslConfig = SslConfigurator.newInstance()
			.trustStoreFile(apiSettings.getKeyStoreFile())
			.trustStorePassword(trustStorePassword)
			.trustStoreType(apiSettings.getKeyStoreType())
			.trustManagerFactoryAlgorithm(TsApiSettings.HC_TRUST_MANAGER_FACTORY_ALGORITHM)
			.trustStoreProvider(apiSettings.getKeyStoreProvider())
			.keyStoreFile(apiSettings.getKeyStoreFile())
			.keyStorePassword(keyStorePassword)
			.keyStoreType(apiSettings.getKeyStoreType())
			.keyStoreProvider(apiSettings.getKeyStoreProvider())
			.keyManagerFactoryAlgorithm(TsApiSettings.HC_KEY_MANAGER_FACTORY_ALGORITHM)
			.securityProtocol(TsApiSettings.API_PROTOCOL);
	}

	/**
	 * Reads master host and port from user configuration (defaults localhost and 8443) and builds
	 * a fresh client; baseTarget was made from the earlier client and is rebuilt only by
	 * resetSubServerConnection.
	 */
	public void resetConnection() throws ConfigurationException {
		apiSettings.setServerIP(configurationService.getUserConfiguration().getString(TsApiSettings.MASTER_SERVER_IP, TsApiSettings.MASTER_SERVER_IP_DEFAULT));
		apiSettings.setServerPort(configurationService.getUserConfiguration().getString(TsApiSettings.MASTER_SERVER_PORT, TsApiSettings.MASTER_SERVER_PORT_DEFAULT));		
		client = createClient();
		updateOperatingMode();
	}
	
	/**
	 * Get address of TerminalServices API from MasterServer: "/addressprovider" and "api/address"
	 */
	public void resetSubServerConnection(){
		// Errors from the master call propagate unchecked; setSubServerAddress is then not reached
		// and baseTarget keeps its earlier value.
		Address subServerAddress = getAddressFromMaster(apiSettings.getServerIP(),apiSettings.getServerPort());
		setSubServerAddress(subServerAddress);
	}
	
	private void setSubServerAddress(Address address){
	    apiSettings.setSubServerIP(address.getAddress());
	    apiSettings.setSubServerPort(Integer.toString(address.getPort()));
		baseTarget = client.target(getBaseURI());
	}

	/**
	 * Each call builds a new SSLContext from sslConfig, reading the keystore file again; both
	 * timeouts are given in milliseconds.
	 */
	private Client createClient(){
		SSLContext sslContext = sslConfig.createSSLContext();

        Client client = ClientBuilder.newBuilder()
                .sslContext(sslContext)
                .hostnameVerifier(createHostnameVerifier())
                .build();
        client.property(ClientProperties.CONNECT_TIMEOUT, TsApiSettings.API_CONNECT_TIMEOUT);
        client.property(ClientProperties.READ_TIMEOUT, TsApiSettings.API_READ_TIMEOUT);
        return client;
	}
	
	private HostnameVerifier createHostnameVerifier() {
		// the standard HTTPS check: the server's certificate must name the host connected to
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	private URI getBaseURI() {
		String url = String.format(TsApiSettings.TS_API_URL_PATTERN,
				apiSettings.getSubServerIP(),
				apiSettings.getSubServerPort());
		
		return UriBuilder.fromUri(url).build();
	}
	
	private URI getAddressProviderURI(String ip, String port) {
		String url = String.format(TsApiSettings.MASTER_SERVER_API_URL_PATTERN,
				ip,
				port);
		
		return UriBuilder.fromUri(url).build();
	}

	/**
	 * Unlike getBaseURI, this asks the master on every call and leaves the stored sub-server
	 * settings untouched.
	 */
	private URI getTsApiURI(String ip, String port) {
		Address addressFromMaster = getAddressFromMaster(ip, port);
		String url = String.format(TsApiSettings.TS_API_URL_PATTERN,
				addressFromMaster.getAddress(),
				addressFromMaster.getPort());
		
		return UriBuilder.fromUri(url).build();
	}
	
	/**
	 * Posts a JSON ServiceRequest holding only the serialized header and parses the JSON reply
	 * into an Address. A non-success HTTP status makes the post throw a JAX-RS exception instead
	 * of returning a string.
	 */
	private Address getAddressFromMaster(String ip, String port) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "Getting address from Master Server [%s:%s]", apiSettings.getServerIP(), apiSettings.getServerPort());

		Gson gson = new Gson();
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.setHeaderInformation(getRequestHeaderInformation());
		
		String addrRequest = gson.toJson(serviceRequest);
		WebTarget addressProvider = client.target(getAddressProviderURI(ip, port)).path("api").path("address");
		String addressString = addressProvider.request(MediaType.APPLICATION_JSON)
				.post(Entity.entity(addrRequest, MediaType.APPLICATION_JSON), String.class);
		Address address = gson.fromJson(addressString, Address.class);
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "Master returned address: [IP:%s Port:%s]", address.getAddress() ,address.getPort());

		return address;
	}
	
	/**
	 * Checks a candidate master host and port by resolving the sub-server through it, then sending
	 * GET api/connectionTest/Hello; it returns true only when the body equals "Hello", and
	 * connection failures throw rather than return false.
	 */
	public boolean testAPIConnection(String ip, String port) {
		SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.INFO, "API connection");

		boolean connect = false;
		URI testUri = getTsApiURI(ip, port);
		WebTarget connectionTest = client.target(testUri).path("api").path("connectionTest")
				.path(ECHO) ;
		String queryResult = connectionTest.request(MediaType.APPLICATION_JSON).get(String.class);
		if(queryResult.equals(ECHO)){
			connect = true;	 
		}
		
		return connect;
	}
	
	/**
	 * When offline it throws OperatingModeException before any network use. Otherwise it posts the
	 * encrypted request as JSON to api/terminalServiceTask and blocks on the future, so the call
	 * can wait up to the read timeout. The reply is taken as an octet stream holding one
	 * Java-serialized ServiceResponse; interruption or a failed request becomes
	 * TsApiResponseParsingException.
	 */
	public ServiceResponse getTerminalServiceTask(TerminalBasicInfo tbi, OperationRequestType operationRequestType) throws SecurityOperationException, OperatingModeException, TsApiResponseParsingException {
		if(!operatingModeOnline){
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR,
					"Get terminal task called for terminal when operating mode if not online", tbi);
			throw new OperatingModeException("Operating mode not online");
		}
		
		TerminalOperationRequest terminalOperationRequest = createOperationRequest(tbi, operationRequestType);
		
		Gson gson = new Gson();
		String terminalOperationRequestGson = gson.toJson(terminalOperationRequest);

		WebTarget webResource = baseTarget.path("api").path("terminalServiceTask");
		Future<Response> responseFuture = webResource.request(MediaType.APPLICATION_OCTET_STREAM).async()
				.post(Entity.entity(terminalOperationRequestGson, MediaType.APPLICATION_JSON));
		try {
			Response response = responseFuture.get();
			InputStream inputStream = response.readEntity(InputStream.class);
	        return parseTaskOperationResponse(inputStream);
		} catch (InterruptedException | ExecutionException e) {
			throw new TsApiResponseParsingException(e);
		}
	}

	/**
	 * Reads exactly one object. A class the filter rejects raises InvalidClassException, an
	 * IOException, so it also ends as TsApiResponseParsingException. Closing the ObjectInputStream
	 * closes the entity stream as well.
	 */
	private ServiceResponse parseTaskOperationResponse(InputStream inputStream) throws TsApiResponseParsingException {		
        try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(inputStream))) {
             // Installed before readObject so every class met in the stream, nested ones included,
             // is checked against the filter.
             ois.setObjectInputFilter(RESPONSE_FILTER);
             return (ServiceResponse) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new TsApiResponseParsingException(e);
        }
	}

	/**
	 * The terminal info is Java-serialized into a container keyed by its unique id and encrypted
	 * by securityService before it goes into the request; encryption failures propagate as
	 * SecurityOperationException. The request also states the task file and data format versions
	 * this client supports.
	 */
	private TerminalOperationRequest createOperationRequest(TerminalBasicInfo tbi, OperationRequestType operationRequestType) throws SecurityOperationException {
		TerminalBasicInfoContainer tbiContainer = new TerminalBasicInfoContainer(tbi.getUniqueId());
		tbiContainer.setTerminalBasicInfo(SerializationUtils.serializeObject(tbi));
		securityService.encryptTerminalBasicInfoContainer(tbiContainer);

		TerminalOperationRequest terminalOperationRequest = new TerminalOperationRequest();
		terminalOperationRequest.setHeaderInformation(getRequestHeaderInformation());
		terminalOperationRequest.setTerminalBasicInfoContainer(tbiContainer);
		terminalOperationRequest.setSupportedTaskFileVersion(TaskOperationFileContainer.DEFAULT_FILE_FORMAT_VERSION);
		terminalOperationRequest.setSupportedDataFormatVersion(CoreConstants.SUPPORTED_DATA_FORMAT_VERSION);
		terminalOperationRequest.setOperationRequestType(operationRequestType);
		return terminalOperationRequest;
	}
	
	/**
	 * Wraps the result container with the header, posts it as JSON to api/taskOperationResult and
	 * parses a JSON reply, unlike getTerminalServiceTask, whose reply is a serialized object. When
	 * offline it throws before anything is sent.
	 */
	public ServiceResponse postTaskOperationResult(TaskOperationFileContainer taskOperationResultFileContainer) throws OperatingModeException {
		if(!operatingModeOnline){
			SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR,
					"Post task operation result called when operating mode if not online");
			throw new OperatingModeException("Operating mode not online");
		}

		Gson gson = new Gson();
		
		TaskOperationResult taskOperationResult = new TaskOperationResult();
		taskOperationResult.setHeaderInformation(getRequestHeaderInformation());
		taskOperationResult.setResultFileContainer(taskOperationResultFileContainer);
		
		String taskOperationResultGson = gson.toJson(taskOperationResult);
		
		WebTarget webResource = baseTarget.path("api").path("taskOperationResult");
		String response = webResource.request(MediaType.APPLICATION_JSON)
				.post(Entity.entity(taskOperationResultGson, MediaType.APPLICATION_JSON), String.class);
		return gson.fromJson(response, ServiceResponse.class);
	}

	
	/**
	 * The header travels as the byte array of its Java-serialized form, which Gson writes as a
	 * JSON array of numbers; identifier and version are null until initialize sets them.
	 */
	private byte[] getRequestHeaderInformation() {
		HeaderInformation headerInformation = new HeaderInformation();
		headerInformation.setHomeClientUUID(identifier);
		headerInformation.setHomeClientVersion(version);
		headerInformation.setLanguage(currentLanguage);
		
		return SerializationUtils.serializeObject(headerInformation);
	}
	
	/**
	 * Refreshes only mode and language; changes to server host, port or keystore settings take
	 * effect only through resetConnection or initialize.
	 */
	@EventHandler
    public void handleConfigurationChangeEvent(ConfigurationChangeEvent event) {
        updateOperatingMode();
        updateCurrentLanguage();
    }

	/**
	 * Falls back to "en" when the key is absent; on a configuration error the previous language is
	 * kept and the error goes to the shared exception handler.
	 */
	private void updateCurrentLanguage() {
		try{
            Configuration userConfiguration = configurationService.getUserConfiguration();
            currentLanguage = userConfiguration.getString("SystemSettings.Language.selectedLanguage", DEFAULT_REQUEST_LANG);
        } catch(ConfigurationException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Failed to read current language from configuration.");
            HomeClientExceptionHandler.getInstance().handle(e);
        }
	}
	
	/**
	 * Online unless configuration says otherwise; if the read fails the flag keeps its previous
	 * value, which is false before the first successful read.
	 */
	private void updateOperatingMode() {
        try {
        	Configuration userConfiguration = configurationService.getUserConfiguration();
			operatingModeOnline = userConfiguration.getBoolean("SystemSettings.Server.onlineModeActive", true);
		} catch (ConfigurationException e) {
            SysCtrlUtils.trace(TRACE_IDENTIFIER, TraceLevel.ERROR, "Failed to read system operating mode from configuration.");
            HomeClientExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * True once resetSubServerConnection has set a target; nothing in this class sets it back to
	 * null.
	 */
	public boolean isSubServerConnectionInitialized(){
		return baseTarget != null;
	}
}
