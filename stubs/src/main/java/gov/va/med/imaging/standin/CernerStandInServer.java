// Stand-in for the remote Cerner/VA services: starts one loopback HTTP server for all seven services.
package gov.va.med.imaging.standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves CAMM, MIL, OAuth2, CCL, FHIR, Cerner imaging and MVI on 127.0.0.1 from one JSON data file.
 * Arguments: port [data file], default data file stubs/standin-data.json.
 */
public class CernerStandInServer
{
	private final HttpServer server;
	private final ExecutorService executor;

	private CernerStandInServer(HttpServer server, ExecutorService executor)
	{
		this.server = server;
		this.executor = executor;
	}

	public static void main(String[] args)
	throws IOException
	{
		Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/standin-data.json");
		CernerStandInServer standIn = start(Integer.parseInt(args[0]), dataFile);
		System.out.println("Cerner stand-in serving " + dataFile + " on 127.0.0.1:" + standIn.getPort());
	}

	public static CernerStandInServer start(int port, Path dataFile)
	throws IOException
	{
		JSONObject data = new JSONObject(Files.readString(dataFile));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		OAuth2Handler oauth2 = new OAuth2Handler(data);
		server.createContext("/camm/", new CammHandler(data));
		server.createContext("/mil/", new MilHandler(data));
		server.createContext("/oauth2/", oauth2);
		server.createContext("/ccl/", new CclHandler(data));
		server.createContext("/fhir/", new FhirHandler(data, oauth2));
		server.createContext("/imaging/", new ImagingHandler(data));
		server.createContext("/mvi", new MviHandler(data));
		ExecutorService executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return new CernerStandInServer(server, executor);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}
}
