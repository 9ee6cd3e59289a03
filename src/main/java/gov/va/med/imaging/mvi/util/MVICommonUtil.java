package gov.va.med.imaging.mvi.util;

import gov.va.med.imaging.cm.configuration.MVIConfiguration;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.datasource.ProviderConfiguration;
import gov.va.med.imaging.mvi.proxy.MVIjaxbContext;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hl7.v3.PRPAIN201309UV02;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Asks MVI (Master Veteran Index) for a patient's corresponding identifiers, each
 * "id^type^station^assigner", and derives the EDIPI and the white-listed treating sites from them.
 */
public class MVICommonUtil
{
	private final static Logger logger = LogManager.getLogger(MVICommonUtil.class);

	private final static String WHITE_LIST_RESOURCE = "/mviSitesWhiteList.txt";
	private final static String HL7_NAMESPACE = "urn:hl7-org:v3";
	private final static String SOAP_ENVELOPE_START =
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>";
	private final static String SOAP_ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";
	// MVIConfiguration carries no time-outs
	private final static int TIMEOUT_MS = 30000;

	/**
	 * Both stay null until loadWhiteList() runs. Before that, getEdipi and getTreatingSites throw
	 * NullPointerException.
	 */
	private static List<String> whiteList = null;
	private static MVIConfiguration configuration = null;

	/**
	 * Loads the MVI configuration and the white list of sites (one station number a line).
	 */
	public static void loadWhiteList()
	throws IOException
	{
		configuration = (MVIConfiguration)new ProviderConfiguration("MVIConfiguration", 1.0).loadConfiguration();
		try(InputStream in = MVICommonUtil.class.getResourceAsStream(WHITE_LIST_RESOURCE))
		{
			// getResourceAsStream gives null when the resource is absent.
			if(in == null)
				throw new FileNotFoundException(WHITE_LIST_RESOURCE);
			List<String> sites = new ArrayList<String>();
			for(String line : IOUtils.readLines(in, StandardCharsets.UTF_8))
			{
				// Blank lines are skipped and each line is trimmed, so " 500 " matches "500".
				if(!line.isBlank())
					sites.add(line.trim());
			}
			// Assigned only after the whole file is read, so a failed read leaves the previous
			// list in place.
			whiteList = sites;
		}
		logger.debug("MVI sites white list: " + whiteList);
	}

	public static List<String> getWhiteList()
	{
		return whiteList;
	}

	/**
	 * @return the national (NI) id assigned by USDOD, null when the patient has none
	 */
	public static String getEdipi(String icn)
	throws Exception
	{
		for(String[] id : getCorrespondingIds(icn))
		{
			// Each id needs at least four '^' parts or this throws ArrayIndexOutOfBoundsException.
			// split drops trailing empty parts, so "1^NI^^" has only two. For example,
			// "123^NI^200DOD^USDOD" gives "123".
			if("NI".equals(id[1]) && "USDOD".equals(id[3]))
				return id[0];
		}
		return null;
	}

	/**
	 * @return the stations of the patient's PI ids that are on the white list, in MVI's order
	 */
	public static List<String> getTreatingSites(String icn)
	throws Exception
	{
		List<String> sites = new ArrayList<String>();
		for(String[] id : getCorrespondingIds(icn))
		{
			// Each id needs at least three parts. A station listed on several ids is added once.
			if("PI".equals(id[1]) && whiteList.contains(id[2]) && !sites.contains(id[2]))
				sites.add(id[2]);
		}
		return sites;
	}

	/**
	 * POSTs the configured PRPA_IN201309UV02 request for the ICN in a SOAP 1.1 envelope and gives
	 * the patient ids of the PRPA_IN201310UV02 answer split at '^'.
	 */
	private static List<String[]> getCorrespondingIds(String icn)
	throws Exception
	{
		// The configured template is parsed anew on every call, so setting the ICN never changes
		// the shared configuration.
		PRPAIN201309UV02 request = MVIjaxbContext.getHandle().from1309XmlString(configuration.getMviGetCorrespondingIDsRequest());
		request.getControlActProcess().getQueryByParameter().getParameterList().getPatientIdentifier().getValue().setExtension(icn);
		String envelope = SOAP_ENVELOPE_START + MVIjaxbContext.getHandle().to1309XmlString(request) + SOAP_ENVELOPE_END;

		String url = configuration.getMviServiceHttpProtocol() + "://" + configuration.getMviServiceHost() + ":" +
				configuration.getMviServicePort() + "/" + configuration.getMviServicePath();
		HttpURLConnection connection = CMBasicAuthRestGetClient.openConnection("POST", url, TIMEOUT_MS, TIMEOUT_MS);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 expects a SOAPAction header; here it is an empty quoted value.
		connection.setRequestProperty("SOAPAction", "\"\"");
		byte[] answer = CMBasicAuthRestGetClient.exchange(connection, envelope.getBytes(StandardCharsets.UTF_8));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS finds nothing and getLocalName gives
		// null.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
		List<String[]> ids = new ArrayList<String[]>();
		NodeList patients = document.getElementsByTagNameNS(HL7_NAMESPACE, "patient");
		for(int i = 0; i < patients.getLength(); i++)
		{
			// Only the direct "id" children of each patient element count, not ids nested deeper.
			for(Node child = patients.item(i).getFirstChild(); child != null; child = child.getNextSibling())
			{
				if(HL7_NAMESPACE.equals(child.getNamespaceURI()) && "id".equals(child.getLocalName()))
					ids.add(((Element)child).getAttribute("extension").split("\\^"));
			}
		}
		logger.debug("MVI returned " + ids.size() + " ids for the patient");
		return ids;
	}
}
