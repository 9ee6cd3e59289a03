package gov.va.med.imaging.cm.proxy;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.enums.VistaImageType;
import gov.va.med.imaging.exchange.storage.ByteBufferBackedImageInputStream;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Fetches a CAMM document (or image) by the CAMM identifier inside the image URN.
 */
public class CMDocImageProxy
{
	private final static Logger logger = LogManager.getLogger(CMDocImageProxy.class);

	private final CMDataSourceConfiguration configuration;
	private final TransactionContext transactionContext = TransactionContextFactory.get();

	public CMDocImageProxy(CMDataSourceConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * GETs {camm service}/mediaContent/{id}?version=0; the media type is the answer's Content-Type.
	 * The formats and the image type are not used: CAMM keeps one content per document.
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai, ImageFormatQualityList requestFormatQualityList,
			VistaImageType imgType)
	throws MethodException, ConnectionException, URNPayloadBaseDecodingException
	{
		String documentId = CernerURNPayloadFactory.decodePayload(((ImageURN)gai).getImagingIdentifier()).getPayloadData();
		String url = ("cms".equalsIgnoreCase(configuration.getCammProtocol()) ? "https" : "http") + "://" +
				configuration.getCammServiceHost() + ":" + configuration.getCammServicePort() + "/" +
				configuration.getCammServicePath() + "/mediaContent/" +
				URLEncoder.encode(documentId, StandardCharsets.UTF_8) + "?version=0";
		logger.debug("getImage (" + imgType + ") executing " + url);

		CMBasicAuthRestGetClient basicAuthClient = new CMBasicAuthRestGetClient(url,
				configuration.getCammServiceUser(),
				configuration.getCammServicePwd().getValue(),
				MediaType.WILDCARD_TYPE,
				configuration.getCammConnectionTimeoutMs(),
				configuration.getCammMetadataTimeoutMs(),
				configuration.isCammDebug());
		ImageStreamResponse imageStreamResponse;
		try
		{
			imageStreamResponse = new ImageStreamResponse(
					new ByteBufferBackedImageInputStream(basicAuthClient.getInputStreamResponse(), 0));
		}
		catch(MalformedURLException muX)
		{
			throw new MethodException(muX);
		}
		imageStreamResponse.setImageQuality(ImageQuality.DIAGNOSTICUNCOMPRESSED);
		imageStreamResponse.setMediaType(basicAuthClient.getResponseContentType());

		transactionContext.setDataSourceImageFormatReceived(imageStreamResponse.getImageFormat() == null ? "" :
				imageStreamResponse.getImageFormat().toString());
		transactionContext.setDataSourceImageQualityReceived(imageStreamResponse.getImageQuality().toString());
		return imageStreamResponse;
	}
}
