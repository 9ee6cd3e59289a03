package gov.va.med.imaging.cm.proxy;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.enums.VistaImageType;

import java.net.MalformedURLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fetches a CAMM document (or image) by the CAMM identifier inside the image URN.
 */
public class CMDocImageProxy
{
	private final static Logger logger = LogManager.getLogger(CMDocImageProxy.class);

	private final CMDataSourceConfiguration configuration;

	public CMDocImageProxy(CMDataSourceConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * Hands the document id on to CMDataSourceProxy.getPatientDocument.
	 * The formats and the image type are not used: CAMM keeps one content per document.
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai, ImageFormatQualityList requestFormatQualityList,
			VistaImageType imgType)
	throws MethodException, ConnectionException, URNPayloadBaseDecodingException
	{
		// The cast only works when the identifier is an ImageURN. The payload data of its decoded
		// imaging identifier is the CAMM document id.
		String documentId = CernerURNPayloadFactory.decodePayload(((ImageURN)gai).getImagingIdentifier()).getPayloadData();
		logger.debug("getImage (" + imgType + ") for CAMM document " + documentId);
		try
		{
			// Only the document id is passed and the other arguments are null. A
			// MalformedURLException from the proxy is rethrown as a MethodException.
			return new CMDataSourceProxy(null, configuration).getPatientDocument(null, null, documentId);
		}
		catch(MalformedURLException muX)
		{
			throw new MethodException(muX);
		}
	}
}
