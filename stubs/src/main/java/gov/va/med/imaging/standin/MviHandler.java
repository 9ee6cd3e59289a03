// Stand-in for the remote Cerner/VA services: MVI SOAP corresponding-ids query (PRPA_IN201309UV02 -> PRPA_IN201310UV02).
package gov.va.med.imaging.standin;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

/**
 * {@code POST /mvi}: reads the ICN from controlActProcess/queryByParameter/parameterList/patientIdentifier/value/@extension
 * and answers a SOAP envelope whose PRPA_IN201310UV02 lists the patient's ids (id^type^station^assigner) as
 * controlActProcess/subject/registrationEvent/subject1/patient/id/@extension; none for an unknown ICN.
 */
class MviHandler
extends StandInHandler
{
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String HL7 = "urn:hl7-org:v3";

	MviHandler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!path.equals("/mvi") || !exchange.getRequestMethod().equals("POST"))
		{
			notFound(exchange);
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
		Node value = request.getElementsByTagNameNS(HL7, "PRPA_IN201309UV02").item(0);
		for (String name : new String[] {"controlActProcess", "queryByParameter", "parameterList", "patientIdentifier", "value"})
			value = value == null ? null : child(value, name);
		JSONObject patient = value == null ? null : findPatient("icn", ((Element) value).getAttribute("extension"));

		Document answer = factory.newDocumentBuilder().newDocument();
		Element envelope = answer.createElementNS(SOAP, "soap:Envelope");
		answer.appendChild(envelope);
		Element element = add(envelope, SOAP, "soap:Body");
		for (String name : new String[] {"PRPA_IN201310UV02", "controlActProcess", "subject", "registrationEvent", "subject1", "patient"})
			element = add(element, HL7, name);
		if (patient != null)
			for (Object id : patient.getJSONArray("mviIds"))
				add(element, HL7, "id").setAttribute("extension", (String) id);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(out));
		send(exchange, 200, "text/xml; charset=utf-8", out.toByteArray());
	}

	private static Node child(Node parent, String localName)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (HL7.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName()))
				return node;
		return null;
	}

	private static Element add(Element parent, String namespace, String name)
	{
		Element element = parent.getOwnerDocument().createElementNS(namespace, name);
		parent.appendChild(element);
		return element;
	}
}
