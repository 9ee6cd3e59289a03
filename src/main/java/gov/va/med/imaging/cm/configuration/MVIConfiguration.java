/*
 * Holds the MVI service location, store settings and request settings as a serializable bean that
 * create fills through its setters. It also builds a new HL7 v3 PRPAIN201309UV02 request object in
 * getCorrespondingIdsDefault. That static builder reads none of the instance fields. The receiver
 * device id, the sender device id and the patient identifier are left with a null extension for
 * the caller to fill. The message id and the creation time both come from the same Date, so two
 * calls within one millisecond produce the same id.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hl7.v3.CS;
import org.hl7.v3.II;
import org.hl7.v3.MCCIMT000100UV01CommunicationFunction;
import org.hl7.v3.MCCIMT000100UV01Device;
import org.hl7.v3.PRPAIN201309UV02;
import org.hl7.v3.PRPAIN201309UV02QUQIMT021001UV01ControlActProcess;
import org.hl7.v3.PRPAMT201307UV02ParameterList;
import org.hl7.v3.PRPAMT201307UV02PatientIdentifier;
import org.hl7.v3.PRPAMT201307UV02QueryByParameter;
import org.hl7.v3.TS;

/**
 * MVI (Master Veteran Index) section of the configuration: where the corresponding-identifiers
 * service is and the HL7 v3 request (XML) sent to it.
 */
public class MVIConfiguration
implements Serializable
{
	/**
	 * Fixed at 1, so a stream still deserializes after fields are added; fields missing from it
	 * read as null.
	 */
	private static final long serialVersionUID = 1L;

	/** OID of the VA, the assigning authority of ICNs. */
	private final static String VA_ROOT = "2.16.840.1.113883.4.349";
	/** OID of the HL7 interaction ids. */
	private final static String INTERACTION_ROOT = "2.16.840.1.113883.1.6";

	/**
	 * Stored only. getCorrespondingIdsDefault does not read this field or mviRequestSenderId, so
	 * changing either one leaves the default request unchanged.
	 */
	private String mviRequestRoot;
	private String mviRequestSenderId;
	/**
	 * Held as plain text; nothing here parses it or compares it with the object that
	 * getCorrespondingIdsDefault builds.
	 */
	private String mviGetCorrespondingIDsRequest;
	private String mviServiceHttpProtocol;
	private String mviServiceHost;
	/**
	 * The port is kept as a String and is neither parsed nor range-checked here.
	 */
	private String mviServicePort;
	private String mviServicePath;
	private String keystoreUrl;
	/**
	 * Both pass phrases stay in their encrypted wrapper type, and the getters return the same
	 * objects by reference.
	 */
	private EncryptedConfigurationPropertyAttributeString keystorePwd;
	private String truststoreUrl;
	private EncryptedConfigurationPropertyAttributeString truststorePwd;

	public MVIConfiguration()
	{
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order.
	 */
	public static MVIConfiguration create(String mviRequestRoot, String mviRequestSenderId, String mviGetCorrespondingIDsRequest,
			String mviServiceHttpProtocol, String mviServiceHost, String mviServicePort, String mviServicePath,
			String keystoreUrl, EncryptedConfigurationPropertyAttributeString keystorePwd,
			String truststoreUrl, EncryptedConfigurationPropertyAttributeString truststorePwd)
	{
		// Arguments map one-to-one onto setters. With seven String parameters in a row, swapping
		// two of them still compiles and goes unnoticed.
		MVIConfiguration configuration = new MVIConfiguration();
		configuration.setMviRequestRoot(mviRequestRoot);
		configuration.setMviRequestSenderId(mviRequestSenderId);
		configuration.setMviGetCorrespondingIDsRequest(mviGetCorrespondingIDsRequest);
		configuration.setMviServiceHttpProtocol(mviServiceHttpProtocol);
		configuration.setMviServiceHost(mviServiceHost);
		configuration.setMviServicePort(mviServicePort);
		configuration.setMviServicePath(mviServicePath);
		configuration.setKeystoreUrl(keystoreUrl);
		configuration.setKeystorePwd(keystorePwd);
		configuration.setTruststoreUrl(truststoreUrl);
		configuration.setTruststorePwd(truststorePwd);
		return configuration;
	}

	/**
	 * The default HL7 v3 "find corresponding identifiers" request; the patient identifier's
	 * extension (the ICN) is left empty and filled in per query.
	 */
	public static PRPAIN201309UV02 getCorrespondingIdsDefault()
	{
		// The clock is read once, so the id suffix and the creation time describe the same
		// instant; reading it twice could make them differ.
		Date now = new Date();
		PRPAIN201309UV02 request = new PRPAIN201309UV02();
		// The extension is the fixed prefix followed by epoch milliseconds; for example, getTime()
		// of 42 gives "MCID-42".
		request.setId(new II(VA_ROOT, "MCID-" + now.getTime()));
		// A new SimpleDateFormat is made on each call because instances of that class are not
		// thread-safe. The pattern yields 14 digits on a 24-hour clock, in the JVM's default time
		// zone.
		request.setCreationTime(new TS(new SimpleDateFormat("yyyyMMddHHmmss").format(now)));
		request.setInteractionId(new II(INTERACTION_ROOT, "PRPA_IN201309UV02"));
		// These control codes are fixed literals; none of them comes from the configuration
		// fields.
		request.setProcessingCode(new CS("P"));
		request.setProcessingModeCode(new CS("T"));
		request.setAcceptAckCode(new CS("AL"));
		// The receiver and sender devices carry only the root, with a null extension, so any
		// specific device id must be set on the returned object.
		request.setReceiver(new MCCIMT000100UV01CommunicationFunction("RCV", new MCCIMT000100UV01Device(new II(VA_ROOT, null))));
		request.setSender(new MCCIMT000100UV01CommunicationFunction("SND", new MCCIMT000100UV01Device(new II(VA_ROOT, null))));
		// The patient identifier sits at the bottom of the nesting: control act, then query, then
		// parameter list, then identifier. Its extension is the null that is filled in per query.
		request.setControlActProcess(new PRPAIN201309UV02QUQIMT021001UV01ControlActProcess(
				new PRPAMT201307UV02QueryByParameter(
						new PRPAMT201307UV02ParameterList(
								new PRPAMT201307UV02PatientIdentifier(new II(VA_ROOT, null))))));
		// Each call returns a newly built object, so a caller can change it without affecting
		// later calls.
		return request;
	}

	public String getMviRequestRoot()
	{
		return mviRequestRoot;
	}

	public void setMviRequestRoot(String mviRequestRoot)
	{
		this.mviRequestRoot = mviRequestRoot;
	}

	public String getMviRequestSenderId()
	{
		return mviRequestSenderId;
	}

	public void setMviRequestSenderId(String mviRequestSenderId)
	{
		this.mviRequestSenderId = mviRequestSenderId;
	}

	public String getMviGetCorrespondingIDsRequest()
	{
		return mviGetCorrespondingIDsRequest;
	}

	public void setMviGetCorrespondingIDsRequest(String mviGetCorrespondingIDsRequest)
	{
		this.mviGetCorrespondingIDsRequest = mviGetCorrespondingIDsRequest;
	}

	public String getMviServiceHttpProtocol()
	{
		return mviServiceHttpProtocol;
	}

	public void setMviServiceHttpProtocol(String mviServiceHttpProtocol)
	{
		this.mviServiceHttpProtocol = mviServiceHttpProtocol;
	}

	public String getMviServiceHost()
	{
		return mviServiceHost;
	}

	public void setMviServiceHost(String mviServiceHost)
	{
		this.mviServiceHost = mviServiceHost;
	}

	public String getMviServicePort()
	{
		return mviServicePort;
	}

	public void setMviServicePort(String mviServicePort)
	{
		this.mviServicePort = mviServicePort;
	}

	public String getMviServicePath()
	{
		return mviServicePath;
	}

	public void setMviServicePath(String mviServicePath)
	{
		this.mviServicePath = mviServicePath;
	}

	public String getKeystoreUrl()
	{
		return keystoreUrl;
	}

	public void setKeystoreUrl(String keystoreUrl)
	{
		this.keystoreUrl = keystoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getKeystorePwd()
	{
		return keystorePwd;
	}

	public void setKeystorePwd(EncryptedConfigurationPropertyAttributeString keystorePwd)
	{
		this.keystorePwd = keystorePwd;
	}

	public String getTruststoreUrl()
	{
		return truststoreUrl;
	}

	public void setTruststoreUrl(String truststoreUrl)
	{
		this.truststoreUrl = truststoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getTruststorePwd()
	{
		return truststorePwd;
	}

	public void setTruststorePwd(EncryptedConfigurationPropertyAttributeString truststorePwd)
	{
		this.truststorePwd = truststorePwd;
	}
}
