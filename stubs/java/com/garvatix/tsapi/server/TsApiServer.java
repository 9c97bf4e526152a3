/*
 * Stand-in for the maker's TS API server (not available): a small HTTPS (TLSv1.2) server on this
 * machine that answers the address provider with its own address, echoes the connection test,
 * hands out the task files it holds for each terminal (<tasks dir>/<TEI>/*, each a serialized
 * TaskOperationFileContainer, the format of a file task) once each, in name order, and records the
 * task operation results it is sent under <results dir>/<TEI>/. A terminal with no task left gets a
 * task file without operations, built from its request and sealed with its TEI through the native
 * HomeClientSec library (start it with -Djna.library.path=target/native).
 */
package com.garvatix.tsapi.server;

import com.briviza.api.address.Address;
import com.briviza.api.common.requests.ServiceResponse;
import com.briviza.base.ApiResponseCodes;
import com.briviza.base.TaskFileType;
import com.briviza.base.TaskOperationFile;
import com.briviza.base.TaskOperationFileContainer;
import com.briviza.base.TaskOperationResponse;
import com.briviza.base.TaskOperationResult;
import com.briviza.base.TaskOperationResultFile;
import com.briviza.base.TerminalBasicInfoContainer;
import com.briviza.base.TerminalOperationRequest;
import com.briviza.homeclient.security.HomeClientSecNative;
import com.garvatix.data.infomodel.terminalmanagement.TerminalStatusInfo;
import com.garvatix.systemcontrol.utils.SerializationUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class TsApiServer {

	public static final String PROTOCOL = "TLSv1.2";
	public static final String DEFAULT_HOST = "127.0.0.1";
	public static final String SERVED_DIR = "served";

	private static final String ADDRESS_PATH = "/taqto/addressprovider/api/address";
	private static final String API_ROOT = "/taqto/terminalservices/api/";
	private static final String ECHO_PATH = API_ROOT + "connectionTest/";
	private static final String TASK_PATH = API_ROOT + "terminalServiceTask";
	private static final String RESULT_PATH = API_ROOT + "taskOperationResult";

	private static final Gson GSON = new Gson();

	private final String host;
	private final Path tasksDir;
	private final Path resultsDir;
	private HttpsServer server;

	private TsApiServer(String host, Path tasksDir, Path resultsDir) {
		this.host = host;
		this.tasksDir = tasksDir.toAbsolutePath().normalize();
		this.resultsDir = resultsDir.toAbsolutePath().normalize();
	}

	/**
	 * Starts the server on host:port (port 0 picks a free one, see getAddress().getPort()). The
	 * address provider answers host and the bound port, so the client's next calls come back here.
	 */
	public static HttpsServer start(String host, int port, SSLContext sslContext, Path tasksDir, Path resultsDir)
			throws IOException {
		TsApiServer tsApi = new TsApiServer(host, tasksDir, resultsDir);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
			@Override
			public void configure(HttpsParameters params) {
				javax.net.ssl.SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
				sslParameters.setProtocols(new String[] { PROTOCOL });
				sslParameters.setNeedClientAuth(true);
				params.setSSLParameters(sslParameters);
			}
		});
		server.createContext(ADDRESS_PATH, tsApi.handler("POST", tsApi::address));
		server.createContext(ECHO_PATH, tsApi.handler("GET", tsApi::echo));
		server.createContext(TASK_PATH, tsApi.handler("POST", tsApi::terminalServiceTask));
		server.createContext(RESULT_PATH, tsApi.handler("POST", tsApi::taskOperationResult));
		server.setExecutor(Executors.newCachedThreadPool());
		tsApi.server = server;
		server.start();
		return server;
	}

	/**
	 * TLSv1.2 context from the server's key store and the trust store holding the client's
	 * certificate, both PKCS12 with the one password.
	 */
	public static SSLContext createSslContext(Path keyStoreFile, Path trustStoreFile, char[] password)
			throws IOException, GeneralSecurityException {
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(loadKeyStore(keyStoreFile, password), password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(loadKeyStore(trustStoreFile, password));
		SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
		sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return sslContext;
	}

	private static KeyStore loadKeyStore(Path file, char[] password) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}

	/**
	 * Usage: port serverKeyStore.p12 serverTrustStore.p12 tasksDir resultsDir [host]. The stores'
	 * password is read from the environment variable TSAPI_STORE_PASSWORD.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("Usage: TsApiServer port serverKeyStore.p12 serverTrustStore.p12 tasksDir resultsDir [host]"
					+ " (store password in TSAPI_STORE_PASSWORD)");
			System.exit(2);
		}
		String password = System.getenv("TSAPI_STORE_PASSWORD");
		if (password == null) {
			System.err.println("TSAPI_STORE_PASSWORD is not set");
			System.exit(2);
		}
		String host = args.length > 5 ? args[5] : DEFAULT_HOST;
		SSLContext sslContext = createSslContext(Paths.get(args[1]), Paths.get(args[2]), password.toCharArray());
		HttpsServer server = start(host, Integer.parseInt(args[0]), sslContext, Paths.get(args[3]), Paths.get(args[4]));
		System.out.println("TS API server listening on https://" + host + ":" + server.getAddress().getPort());
	}

	private interface Exchange {
		void handle(HttpExchange exchange) throws IOException;
	}

	private HttpHandler handler(String method, Exchange exchange) {
		return httpExchange -> {
			try {
				String path = httpExchange.getRequestURI().getPath();
				String context = httpExchange.getHttpContext().getPath();
				if (!context.endsWith("/") && !path.equals(context)) {
					send(httpExchange, 404, "text/plain", new byte[0]);
				} else if (!method.equals(httpExchange.getRequestMethod())) {
					send(httpExchange, 405, "text/plain", new byte[0]);
				} else {
					exchange.handle(httpExchange);
				}
			} finally {
				httpExchange.close();
			}
		};
	}

	private void address(HttpExchange exchange) throws IOException {
		Address address = new Address();
		address.setAddress(host);
		address.setPort(server.getAddress().getPort());
		sendJson(exchange, address);
	}

	private void echo(HttpExchange exchange) throws IOException {
		String echo = exchange.getRequestURI().getPath().substring(ECHO_PATH.length());
		send(exchange, 200, "text/plain", echo.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Answers the next task file of the terminal named in the request, serialized as the client
	 * reads it. With no task left the answer is a task file without operations.
	 */
	private void terminalServiceTask(HttpExchange exchange) throws IOException {
		ServiceResponse response;
		try {
			TerminalOperationRequest request = GSON.fromJson(readBody(exchange), TerminalOperationRequest.class);
			TerminalBasicInfoContainer tbiContainer = request == null ? null : request.getTerminalBasicInfoContainer();
			Path terminalDir = terminalDir(tasksDir, tbiContainer == null ? null : tbiContainer.getTei());
			if (terminalDir == null) {
				response = status(ApiResponseCodes.GENERIC_ERROR, "No terminal named in the request");
			} else {
				response = nextTask(terminalDir, request);
			}
		} catch (RuntimeException | IOException e) {
			response = status(ApiResponseCodes.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		send(exchange, 200, "application/octet-stream", SerializationUtils.serializeObject(response));
	}

	private synchronized TaskOperationResponse nextTask(Path terminalDir, TerminalOperationRequest request)
			throws IOException {
		TaskOperationResponse response = new TaskOperationResponse();
		response.setResponseStatusCode(ApiResponseCodes.SUCCESS);
		Optional<Path> taskFile = Optional.empty();
		if (Files.isDirectory(terminalDir)) {
			try (Stream<Path> files = Files.list(terminalDir)) {
				taskFile = files.filter(Files::isRegularFile).sorted().findFirst();
			}
		}
		if (taskFile.isPresent()) {
			TaskOperationFileContainer container = (TaskOperationFileContainer) SerializationUtils
					.deserializeObject(Files.readAllBytes(taskFile.get()));
			response.setTaskOperation(container);
			Path servedDir = Files.createDirectories(terminalDir.resolve(SERVED_DIR));
			Files.move(taskFile.get(), servedDir.resolve(taskFile.get().getFileName()),
					StandardCopyOption.REPLACE_EXISTING);
		} else {
			response.setTaskOperation(noTasks(request));
		}
		return response;
	}

	/**
	 * A task file without operations for the requesting terminal: its TEI and basic info, ACTIVE,
	 * and the data format version the request supports. The basic info is opened and sealed again
	 * with the TEI as key, compressed as a task file holds it.
	 */
	private static TaskOperationFileContainer noTasks(TerminalOperationRequest request) throws IOException {
		TerminalBasicInfoContainer tbiContainer = request.getTerminalBasicInfoContainer();
		byte[] key = tbiContainer.getTei().getBytes();
		Object terminalBasicInfo = SerializationUtils.deserializeObject(seal(false, key, tbiContainer.getTerminalBasicInfo()));
		TaskOperationFile task = new TaskOperationFile(tbiContainer.getTei());
		task.setTerminalBasicInfo(seal(true, key, SerializationUtils.serializeAndCompressObject(terminalBasicInfo)));
		task.setTerminalStatusInfo(SerializationUtils.serializeAndCompressObject(TerminalStatusInfo.ACTIVE));
		task.setFwPackageDataFormatVersion(request.getSupportedDataFormatVersion());
		return TaskOperationFileContainer.createDefault(TaskFileType.TASK_OPERATION_FILE,
				SerializationUtils.serializeObject(task));
	}

	/** Seals (encrypt) or opens data with the key through the native HomeClientSec library. */
	private static byte[] seal(boolean encrypt, byte[] key, byte[] data) throws IOException {
		HomeClientSecNative sec = HomeClientSecNative.INSTANCE;
		PointerByReference out = new PointerByReference();
		IntByReference length = new IntByReference();
		int code = encrypt ? sec.DLLFunc1(key, data, data.length, key.length, out, length)
				: sec.DLLFunc2(key, data, data.length, key.length, out, length);
		if (code != 0) {
			throw new IOException("HomeClientSec returned " + code);
		}
		byte[] result = out.getValue().getByteArray(0, length.getValue());
		sec.DLLFunc3(out, length);
		return result;
	}

	/**
	 * Records the result file container under the terminal named in the result file, in the format
	 * a file task's result file has.
	 */
	private void taskOperationResult(HttpExchange exchange) throws IOException {
		ServiceResponse response;
		try {
			TaskOperationResult result = GSON.fromJson(readBody(exchange), TaskOperationResult.class);
			TaskOperationFileContainer container = result == null ? null : result.getResultFileContainer();
			if (container == null || container.getFileData() == null) {
				response = status(ApiResponseCodes.GENERIC_ERROR, "No result file in the request");
			} else {
				TaskOperationResultFile resultFile = (TaskOperationResultFile) SerializationUtils
						.deserializeObject(container.getFileData());
				Path terminalDir = terminalDir(resultsDir, resultFile.getTei());
				if (terminalDir == null) {
					response = status(ApiResponseCodes.GENERIC_ERROR, "No terminal named in the result file");
				} else {
					Files.createDirectories(terminalDir);
					Files.write(Files.createTempFile(terminalDir, System.currentTimeMillis() + "-", ".result"),
							SerializationUtils.serializeObject(container));
					response = status(ApiResponseCodes.SUCCESS, null);
				}
			}
		} catch (RuntimeException | IOException e) {
			response = status(ApiResponseCodes.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		sendJson(exchange, response);
	}

	/** The terminal's folder right under root, or null where the TEI names none. */
	private static Path terminalDir(Path root, String tei) {
		Path terminalDir = tei == null ? null : root.resolve(tei).normalize();
		return terminalDir != null && root.equals(terminalDir.getParent()) ? terminalDir : null;
	}

	private static ServiceResponse status(int code, String text) {
		ServiceResponse response = new ServiceResponse();
		response.setResponseStatusCode(code);
		response.setResponseStatusText(text);
		return response;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void sendJson(HttpExchange exchange, Object body) throws IOException {
		send(exchange, 200, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
